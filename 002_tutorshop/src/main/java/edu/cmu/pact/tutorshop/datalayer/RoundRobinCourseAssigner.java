package edu.cmu.pact.tutorshop.datalayer;

import java.util.Date;

/**
 * Hands out course admit codes in turn, skipping courses with zero or negative assignment weight.
 * The course list is read once in the constructor and is not refreshed later.
 */
class RoundRobinCourseAssigner implements CourseAssigner {
	public static final String METHOD_NAME = "roundrobin";
	private final String lmsName;
	private final String curriculumName;
	private int lastIndex = 0;
	private Course[] courses = new Course[0];
	private int modulus = courses.length;
	
	/** Set up assignment data for {@link #nextCourse()}.  This constructor
	 *  makes a request to get the list of courses for the
	 *  given <code>aCurriculum</code>.
	 *  @param lmsName code name of the LMS module to connect to queries
	 *  @param aCurriculum combined name of some curriculum(s) */
	RoundRobinCourseAssigner(final String lmsName, final String aCurriculum) {
		this.lmsName = lmsName;
		this.curriculumName = aCurriculum;
		setCourses();
		Date now = new Date();
		// With no course, lastIndex stays 0 and nextCourse and anyCourse give null.
		if (modulus > 0)
			lastIndex = (int)(now.getTime() % modulus);
	}
	
	public String nextCourse() {
		if (modulus < 1)
			return null;
		int index = (lastIndex + 1) % modulus;
		// Wraps past the end of the array. Gives null once every course has been tried and none
		// has positive weight.
		int tried = 0;
		while (courses[index].getAssignmentWeight() <= 0.0) {
			if (++tried >= modulus)
				return null;
			++index;
			index %= modulus;
		}
		lastIndex = index;
		return courses[index].getAdmitCode();
	}

	public String anyCourse() {
		if (modulus < 1)
			return null;
		return courses[0].getAdmitCode();
	}

	/** Set up courses list.  */
	private void setCourses() {
		ProblemSessionFactory psf = LMSFactory.getProblemSessionFactory(lmsName);
		courses = psf.getCourses(curriculumName);
		modulus = courses.length;
	}
	
}
