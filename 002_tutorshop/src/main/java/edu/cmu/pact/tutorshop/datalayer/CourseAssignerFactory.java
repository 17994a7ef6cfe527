package edu.cmu.pact.tutorshop.datalayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Get {@link CourseAssigner CourseAssigners} that allocate admit codes.
 * The allocation modes are "balanced" ({@link BalancedCourseAssigner#METHOD_NAME}),
 * the default, and "roundrobin".
 */
public class CourseAssignerFactory {

	/** Name of property for admit code allocation method. */
	public static final String COURSE_ASSIGNER_PARAM = "course_assignment_method" ;
	
	/* 
	 * Factory with static methods only, so don't allow instances.
	 */
	private CourseAssignerFactory() {}
	
	/** Map ("school curriculum") to {@link CourseAssigner} for each known name pair. */
	private static Map courseAssignerMap = new HashMap();
	
	
	/**
	 * Return the CourseAssigner appropriate to the method
	 * and curriculum. It's intended that each LMS will have only
	 * one {@code CourseAssigner} for each curriculum in it. Create
	 * other CourseAssigners varying the allocation method; gives 
	 * each LMS the ability to allocate following any of several 
	 * different methods.
	 * @param courseAssignmentMethod name of method for all allocation
	 *  using this CourseAssigner; see {@link BalancedCourseAssigner#METHOD_NAME}.
	 * @param lmsName name this CourseAssigner's LMS
	 * @param curriculumName name of curriculum containing admit codes
	 * @param schoolName name of school; with curriculumName, the key for the cached assigner
	 * @return the cached or newly created assigner
	 */
	public static CourseAssigner getCourseAssigner(String courseAssignmentMethod,
			String lmsName, String curriculumName, String schoolName) {
		CourseAssigner ca ;
		// Lookup and insert happen under one lock, so two threads cannot create separate assigners
		// for the same key.
		synchronized(courseAssignerMap) {
			// The key is school and curriculum joined by a space. The method and LMS are not part
			// of it, so a later call with another method for the same pair gets the assigner
			// created first.
			String caKey = schoolName + " " + curriculumName;
			ca = (CourseAssigner) courseAssignerMap.get(caKey);
			if (ca == null) {
				// Only "balanced" and "roundrobin" are recognized; anything else, including null,
				// gets a balanced assigner.
				if (BalancedCourseAssigner.METHOD_NAME.equalsIgnoreCase(courseAssignmentMethod))
					ca = new BalancedCourseAssigner(lmsName, curriculumName);
				else if ("roundrobin".equalsIgnoreCase(courseAssignmentMethod))
						ca = new RoundRobinCourseAssigner(lmsName, curriculumName);
				else
					ca = new BalancedCourseAssigner(lmsName, curriculumName);
				courseAssignerMap.put(caKey, ca);
			}
		} // synch on courseAssignerMap

		return ca;
	}





	/**
	 * Return the CourseAssigner appropriate to the method
	 * and to the curriculum of the given admit code.
	 * @param courseAssignmentMethod name of method for all allocation
	 *  using this CourseAssigner; see {@link BalancedCourseAssigner#METHOD_NAME}.
	 * @param lmsName name this CourseAssigner's LMS
	 * @param admitCode admit code in a curriculum to which students are assigned
	 * @param schoolName name of school
	 * @return the assigner, or null if the course has no curriculum name
	 */
	public static CourseAssigner getAssignerForAdmitCode(String courseAssignmentMethod,
			String lmsName, String admitCode, String schoolName) {
		// Looks up the course only to find its curriculum. The resulting assigner is shared by
		// every admit code in that curriculum and school.
		ProblemSessionFactory psf = LMSFactory.getProblemSessionFactory(lmsName);
		Course course = psf.getCourse(admitCode);
		String curriculumName = course.getCurriculumName();
		if (curriculumName == null) return null;
		return getCourseAssigner(courseAssignmentMethod, lmsName, curriculumName, schoolName);
	}

}
