package edu.cmu.pact.tutorshop.datalayer;

import edu.cmu.pact.tutorshop.util.LogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * No students are enrolled through this class; it only allocates admit codes
 * from among {@link Course Courses} in a curriculum to assign students to later
 * (possibly by a different program).
 */
public class BalancedCourseAssigner implements CourseAssigner {

	/**
	 * Compared case-insensitively by CourseAssignerFactory to pick this class. Unknown or null
	 * method names also get this class.
	 */
	public static final String METHOD_NAME = "balanced";
	
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private final String lmsName;
	private final String curriculumName;
	
	/**
	 * Rows are sorted by assignee count, so the first row is the least assigned course. The order
	 * among courses with equal counts is left to the database. FOR UPDATE locks the selected rows
	 * until commit, so a concurrent assigner using the same tables waits instead of reading the
	 * same count. Courses with weight 0 or less are never offered. The UPDATE adds 1 in SQL, so it
	 * applies to the row's current stored value.
	 */
	private static final String
		QUERY_COURSE = "SELECT " + DbConstants.ADMIT_CODE + ", " + DbConstants.CURRICULUM_NAME + ", " +
			DbConstants.COURSE_NAME + ", " +  DbConstants.ASSIGNMENT_WEIGHT + ", " +  DbConstants.N_ASSIGNEES +
			" FROM " + DbConstants.COURSE_TABLE + " c" +
			" WHERE c." + DbConstants.CURRICULUM_NAME + "=? " +
			"  AND " + "c." + DbConstants.ASSIGNMENT_WEIGHT + ">0" +
			" ORDER BY c." +  DbConstants.N_ASSIGNEES + " FOR UPDATE",
		UPDATE_N_ASSIGNEES = "UPDATE " + DbConstants.COURSE_TABLE +
			" SET "	+ DbConstants.N_ASSIGNEES + "=" + DbConstants.N_ASSIGNEES + "+1" +
			" WHERE " + DbConstants.ADMIT_CODE + "=?";
	
	/**
	 * Holds at most one Course, from the last query. It is replaced with a new list on every query
	 * and left empty when the curriculum has no course with positive weight.
	 */
	private List courses = null;
	
	private ConnectionFactory connectionFactory = null;

	
	/**
	 * Construct for the specified curriculum that assigns to the courses that are
	 * currently least assigned.
	 */
	BalancedCourseAssigner(String lmsName, String curriculumName) {
		this.lmsName = lmsName;
		this.curriculumName = curriculumName;
		connectionFactory = new PooledConnectionFactory();
	}

	/**
	 * Return the admit code for the least assigned course in the curriculum special to this object.
	 */
	public synchronized String nextCourse() {
		// Always queries, so each call picks and increments whichever course is least assigned at
		// that moment.
		getLeastAssignedCourse(true);	
		if (courses == null || courses.size() < 1) return null;
		Course course = (Course) courses.get(0);
		return course.getAdmitCode();
	}

	/** 
	 * Return the admit code for any (the first) course in the curriculum special 
	 * to this object.
	 */
	public synchronized String anyCourse() {
		// Reuses the course from the last query if there is one, so this may return a course found
		// by an earlier nextCourse call rather than the current least assigned one.
		if (courses == null || courses.size() < 1) { // select but no update
			getLeastAssignedCourse(false);
			if (courses == null || courses.size() < 1) return null;
		}
		Course course = (Course) courses.get(0);
		return course.getAdmitCode();
	}

	
	/**
	 * Loads into {@link #courses} the least assigned course in the curriculum special
	 * to this object among those whose assignment weight is > 0.
	 * Locks the course rows for update within the transaction.
	 * @param doIncrement if true, increment the assignees count of the selected course in the DB.
	 */
	private synchronized void getLeastAssignedCourse(boolean doIncrement) 
		throws LogException {
		// Declared outside the try so the error message reports which of the two statements was
		// running.
		String query = "";

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;

		try {
			connection = 
				connectionFactory.getConnection();
			// With autocommit off, the FOR UPDATE locks last until the commit below, covering the
			// increment.
			connection.setAutoCommit(false);
			
			// find least assigned course in the curriculum
			query = QUERY_COURSE;
			logger.debug("getLeastAssignedCourse(): " + query);
			statement = connection.prepareStatement(query);
			statement.setString(1, curriculumName);
			rs = statement.executeQuery();
			courses = new ArrayList();
			// Only the first row is read, since it has the smallest assignee count.
			if (rs.next())
			{
				String courseName = rs.getString(DbConstants.COURSE_NAME);
				String admitCode  = rs.getString(DbConstants.ADMIT_CODE);
				Course course = new Course(curriculumName,courseName,admitCode);
				double assignmentWeight = rs.getDouble(DbConstants.ASSIGNMENT_WEIGHT);
				course.setAssignmentWeight(assignmentWeight);
				int nAssignees = rs.getInt(DbConstants.N_ASSIGNEES);
				course.setNAssignees(nAssignees);
				courses.add(course);
				logger.debug("getLeastAssignedCourse(" + doIncrement + ") course " + courseName +
						", nAssignees before increment " + nAssignees);
			
				if (doIncrement) {
					// update nAssignees
					query = UPDATE_N_ASSIGNEES;
					logger.debug("getLeastAssignedCourse(): " + query);
					PreparedStatement updateStatement = connection.prepareStatement(query);
					try {
						updateStatement.setString(1, admitCode);
						updateStatement.execute();
						// Only logged; a count of 0 is not treated as an error.
						int rowCount = updateStatement.getUpdateCount();
						logger.debug("getLeastAssignedCourse() course update result " + rowCount);
					} finally {
						connectionFactory.closeStatement(updateStatement);
					}
				}
			}
			// Commits even when no row matched, which releases the row locks.
			connection.commit();
		} catch (SQLException exception) {
			logger.warn("SQLException: " + exception.getMessage());
			logger.warn("SQL: " + query);
			exception.printStackTrace();
			throw new LogException(
				"error on query \"" + query + "\"", exception, logger);
		} finally {
			// Runs on success and on failure.
			connectionFactory.closeEverything(connection, statement, rs);
		}
	}

}
