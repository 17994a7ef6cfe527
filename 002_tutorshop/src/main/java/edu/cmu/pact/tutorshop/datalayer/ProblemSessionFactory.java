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
	 * @param studentName
	 * @param courseName
	 * @param platformUsed
	 * @param getAvailableProblemsIndicator true if this is the first query for all of the 
	 * student's problems. false when we're just looking for the next [problem selected]  to
	 * display.
	 */
	public ProblemSession getProblemSession(String studentName, String courseName, String platformUsed,
			boolean getAvailableProblemsIndicator);
	
	/**
	 * @param studentSessionId
	 * @param studentName the student whose problem it must be
	 * @param completionCode if not <code>null</code>, overwrites the current completion code
	 * value in the DB.
	 * @return the {@link ProblemSession} for the given id after the status update, or null if
	 * the student has no problem of that id.
	 */
	public ProblemSession updateProblemStatus(int studentSessionId, String studentName, String completionCode);
	
	/**
	 * Get the list of all problems available in course <code>admitCode</code> to the student
	 * by the student's name.
	 * @param admitCode admit code to which student has set
	 * @param studentName name of student
	 * @return students problems for that admit code
	 */
	public List getStudentProblems(String admitCode, String studentName);

	/**
	 * Returns an array with all the courses containing a problem <code>problemName</code>.
	 * @param problemName id of problem queried
	 * @return courses for this problem
	 */
	public Course [] getCourses(String problemName);

	/**
	 * Returns the POJO for the course given the specified admit code.
	 * @param admitCode admit code queried
	 * @return course POJO for the admit code.
	 */
	public Course getCourse(String admitCode);

}
