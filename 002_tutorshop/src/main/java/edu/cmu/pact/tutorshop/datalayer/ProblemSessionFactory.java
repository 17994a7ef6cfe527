package edu.cmu.pact.tutorshop.datalayer;

import java.util.List;

/**
 * Data access for problem sessions and courses. LMSFactory currently returns a
 * FixedSequenceProblemSessionFactory for every LMS. The curriculum name of the Course returned by
 * getCourse selects the shared assigner in CourseAssignerFactory.getAssignerForAdmitCode.
 */
public interface ProblemSessionFactory {

	/**
	 * Select parameters needed to construct the student's next {@link ProblemSession}.
	 * @param schoolName
	 * @param studentName
	 * @param admitCode
	 * @param initOk true if this is the first query for all of the 
	 * student's problems. false when we're just looking for the next [problem selected]  to
	 * display.
	 */
	public ProblemSession getProblemSession(String schoolName, String studentName, String admitCode,
			boolean initOk);
	
	/**
	 * @param problemSessionId
	 * @param studentName the student whose problem it must be
	 * @param completionCode if not <code>null</code>, overwrites the current completion code
	 * value in the DB.
	 * @return the {@link ProblemSession} for the given id after the status update, or null if
	 * the student has no problem of that id.
	 */
	public ProblemSession updateProblemStatus(int problemSessionId, String studentName, String completionCode);
	
	/**
	 * Get the list of all problems available in curriculum <code>curriculumName</code> to the
	 * student by the student's name.
	 * @param studentName name of student
	 * @param curriculumName curriculum of the student's courses
	 * @return students problems for that curriculum
	 */
	public List getStudentProblems(String studentName, String curriculumName);

	/**
	 * Returns an array with all the courses of curriculum <code>curriculumName</code>.
	 * @param curriculumName name of curriculum queried
	 * @return courses of this curriculum
	 */
	public Course [] getCourses(String curriculumName);

	/**
	 * Returns the POJO for the course given the specified admit code.
	 * @param admitCode admit code queried
	 * @return course POJO for the admit code.
	 */
	public Course getCourse(String admitCode);

}
