package edu.cmu.pact.tutorshop.datalayer;

/**
 * Assigns admit codes to students (on request). In this implementation, the admit
 * code is within a curriculum. Thus, construct one CourseAssigner for each curriculum
 * in the LMS.
 * Each LMS has only one {@code CourseAssigner} for each curriculum in it. 
 * Create other CourseAssigners
 * varying the allocation method; gives each LMS the ability to allocate
 * any of several different methods. Allocation methods for admit codes
 * are in BalancedCourseAssigner, which uses number of assignments, and RoundRobinCourseAssigner.
 * @see CourseAssignerFactory
 */
public interface CourseAssigner {

	/**
	 * Returns the admit code for the least enrolled admit code in the class.
	 * Increments the number of assignees for the course of the returned admit code
	 * by 1.
	 */
	public String nextCourse();

	/** 
	 * Returns the admit code for any admit code in the class. Does NOT 
	 * change any record in the DB.
	 */
	public String anyCourse();
}
