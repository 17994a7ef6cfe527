package edu.cmu.pact.tutorshop.servlet;

import edu.cmu.pact.tutorshop.datalayer.CourseAssigner;
import edu.cmu.pact.tutorshop.datalayer.CourseAssignerFactory;
import edu.cmu.pact.tutorshop.datalayer.DbConstants;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the {@link CourseAssigner} that a request asks for.
 */
public class CourseAssignerServlet {

	/** Static methods only, so no instances. */
	private CourseAssignerServlet() { }

	/**
	 * Return the assigner of the request's curriculum (parameter {@code curriculum_name}) that
	 * allocates by the request's {@code course_assignment_method}, or else by defaultMethod.
	 * @param req servlet request
	 * @param defaultMethod allocation method when the request names none
	 * @param lmsName name of the LMS
	 * @param schoolName name of the school
	 * @return the assigner from {@link CourseAssignerFactory#getCourseAssigner}
	 */
	public static CourseAssigner getCourseAssigner(HttpServletRequest req, String defaultMethod,
			String lmsName, String schoolName) {
		String method = req.getParameter(CourseAssignerFactory.COURSE_ASSIGNER_PARAM);
		if (method == null || method.length() < 1)
			method = defaultMethod;
		String curriculumName = req.getParameter(DbConstants.CURRICULUM_NAME);
		return CourseAssignerFactory.getCourseAssigner(method, lmsName, curriculumName, schoolName);
	}
}
