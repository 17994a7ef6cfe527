/*
 * Serves each student the problems of a curriculum from the database in stored sequence order, and
 * on a student's first visit copies the course's problem list into per-student student_problem
 * rows. getProblemSession looks up the student's lowest-numbered unfinished row; if there is none
 * and the student has no rows and initialisation is allowed, createStudentProblemSequence builds
 * the rows in one transaction and the lookup runs again. Each problem found is then filled with
 * its supplemental problems by a second query. updateProblemStatus checks that the row is the
 * student's own, writes the completion code and time, and re-reads the row. Most SQL is built from
 * templates whose _%%_name_%%_ markers are replaced with escaped values, and every method takes
 * its own connection from the shared ConnectionFactory and releases it in a finally block.
 */
package edu.cmu.pact.tutorshop.datalayer;

import edu.cmu.pact.tutorshop.util.LogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * This class presents problems to students in the order specified in the sequence_no column
 * of course_problem.
 */
public class FixedSequenceProblemSessionFactory implements ProblemSessionFactory {
    /**
     * Named after the runtime class. Each method logs the SQL it is about to run at debug level,
     * and passes this logger into every LogException it throws.
     */
    private Logger logger = Logger.getLogger(this.getClass().getName());
    
	// query for all of a student's problems in a curriculum
	private static final String
    QUERY_PROBLEM_SESSIONS =
        "SELECT student_problem_id, " +
        "sp.course_problem_id, " +
        "school_name, " +
        "admit_code, " +
        "curriculum_for_log, " +
        "study_name, " +
        "course_name, " +
        "unit_name, " +
        "section_name, " +
        "problem_name, " +
        "platform, " +
        "student_interface, " +
        "problem_file, " +
        "sp.sequence_no, " + 
        "student_count, " +
        "description, " +
        "end_time, " + 
        "completion_code " +
        "FROM course c, " +
        "problem p, " + 	
        "course_problem cp, " +
        "student_problem sp " +
        "WHERE c.curriculum_name='_%%_curriculum_name_%%_' " +
        "AND sp.student_name='_%%_student_name_%%_' " +
        "AND c.course_id=cp.course_id " +
        "AND p.problem_id=cp.problem_id " +
        "AND cp.course_problem_id=sp.course_problem_id " + 
        "ORDER BY sp.sequence_no";
    
    // query for a single problem
    private static final String
    QUERY_PROBLEM_SESSION = 
    	"SELECT student_problem_id, " +
    	"sp.course_problem_id, " +
    	"school_name, " +
    	"admit_code, " +
    	"curriculum_for_log, " +
    	"study_name, " +
    	"course_name, " +
    	"unit_name, " +
    	"section_name, " +
    	"problem_name, " +
    	"platform, " +
    	"student_interface, " +
    	"problem_file, " +
    	"sp.sequence_no, " +
    	"student_count, " +
    	"description " +
    	"FROM course c, " +
    	"problem p, " +
    	"course_problem cp, " +
    	"student_problem sp " +
    	"WHERE sp.student_problem_id=_%%_student_problem_id_%%_ " +  
    	"AND c.course_id=cp.course_id " +
    	"AND p.problem_id=cp.problem_id " +
    	"AND cp.course_problem_id=sp.course_problem_id";
    
    // query for supplemental problems
    private static final String QUERY_SUPPLEMENTAL =
        "SELECT cppm.problem_id, " +
        "p.problem_name, " +
        "p.platform, " +
        "p.student_interface, " +
        "p.problem_file, " +
        "cppm.sequence_no, " +
        "description " +
        "FROM course c, "
       + "problem p, "
       + "course_problem cp, "
       + "course_problem_problem_map cppm "
       + "WHERE cp.course_problem_id=_%%_course_problem_id_%%_ "
       + "AND c.course_id=cp.course_id "
       + "AND p.problem_id=cppm.problem_id " 
       + "AND cp.course_problem_id=cppm.course_problem_id "
       + "ORDER BY cppm.sequence_no";
    
    // Query for problems that students have not yet solved
    private static final String
    QUERY_INCOMPLETE =
    	"SELECT student_problem_id, " +
        "sp.course_problem_id, " +
        "school_name, " +
        "c1.curriculum_for_log, " +
        "c1.study_name, " +
        "c1.course_name, " +
        "c1.admit_code, " +
        "unit_name, " +
        "section_name, " +
        "problem_name, " +
        "platform, " +
        "student_interface, " +
        "problem_file, " +
        "sp.sequence_no, " +
        "student_count, " +
        "description " +
        "FROM course c1, " +
        "course c2, " +
        "problem p, " + 	
        "course_problem cp, " +
        "student_problem sp " +
        "WHERE c2.admit_code='_%%_admit_code_%%_' " +
        "AND c2.curriculum_name=c1.curriculum_name " +
        "AND student_name='_%%_student_name_%%_' " +
        "AND end_time='1970/01/01' " +
        "AND c1.course_id=cp.course_id " +
        "AND p.problem_id=cp.problem_id " +
        "AND cp.course_problem_id=sp.course_problem_id " +
        "ORDER BY sp.sequence_no";
    
    /**
     * Counts all of the student's rows, finished or not, across every course that shares a
     * curriculum with the admit code's course. Joining c2 by admit code to c1 by curriculum name
     * is what lets rows from sibling courses count too.
     */
    private static final String
    QUERY_COUNT_ALL =
    	"SELECT COUNT(*) FROM " +
    	"course c1, " +
    	"course c2, " +
    	"course_problem cp, " +
    	"student_problem sp " +
    	"WHERE c2.admit_code='_%%_admit_code_%%_' " +
    	"AND c2.curriculum_name=c1.curriculum_name " +
    	"AND student_name='_%%_student_name_%%_' " +
    	"AND c1.course_id=cp.course_id " +
    	"AND cp.course_problem_id=sp.course_problem_id";
    
    /**
     * An INSERT ... SELECT that copies each course_problem row of the admit code's course into
     * student_problem, keeping its sequence_no. It sets completion code UNTRIED, score '0', and
     * the same end_time value that QUERY_INCOMPLETE filters on, so every new row is found as
     * incomplete. setConstants does not replace the student_count marker, so it is replaced
     * separately.
     */
    private static final String
    INSERT_STUDENT_SEQUENCE =
    	"INSERT INTO student_problem " +
    	"(school_name, " +
    	"student_name, " +
    	"course_problem_id, " +
    	"sequence_no, " +
    	"end_time, " +
    	"completion_code, " +
    	"score, " +
    	"student_count) " +
    	" SELECT '_%%_school_name_%%_', " +
    	"'_%%_student_name_%%_', " +
    	"course_problem_id, " +
    	"sequence_no, " +
    	"'1970/01/01', " +
    	"'UNTRIED', " +
    	"'0', " +
    	"_%%_student_count_%%_" + 
    	" FROM course c, " +
    	"course_problem cp " +
    	"WHERE admit_code='" + 
    	"_%%_admit_code_%%_' " +
    	"AND c.course_id=cp.course_id";
    
    /**
     * FOR UPDATE locks the curriculum row inside the transaction that createStudentProblemSequence
     * opens. Two students starting at the same moment therefore cannot both read the same
     * student_count before either writes it back.
     */
    private static final String
    GET_CURRICULUM_FOR_UPDATE =
    	"SELECT cu.curriculum_name, cu.student_count FROM course c, curriculum cu WHERE " +
    	"c.admit_code='_%%_admit_code_%%_' " +
    	"AND c.curriculum_name=cu.curriculum_name " +
    	"FOR UPDATE";
    
    /**
     * setConstants does not handle either marker here, so the caller fills both with replaceAll.
     */
    private static final String
    UPDATE_STUDENT_COUNT =
    	"UPDATE curriculum SET " +
    	"student_count=_%%_student_count_%%_ " +
    	"WHERE curriculum_name='_%%_curriculum_name_%%_'";
    
    /**
     * Whatever completion code is written, the score is set to 'unknown'.
     */
    private static final String
    UPDATE_STUDENT_PROBLEM_STATUS = 
    	"UPDATE student_problem SET " +
    	"completion_code='_%%_completion_code_%%_', " +
    	"end_time='_%%_end_time_%%_', " +
    	"score='unknown' " +
    	"WHERE student_problem_id=_%%_student_problem_id_%%_";
    
    // query for whether a student_problem row is the student's own
    private static final String
    QUERY_STUDENT_PROBLEM_OWNER =
        "SELECT COUNT(*) FROM student_problem WHERE student_problem_id=? AND student_name=?";
    
    // query for the courses of a curriculum, with admit code and assignment weight
	private static final String
    QUERY_COURSE =
        "SELECT admit_code, " +
        "curriculum_name, " +
        "course_name, " +
        "assignment_weight " +
        "FROM course c " +
        "WHERE c.curriculum_name='_%%_curriculum_name_%%_' " +
        "ORDER BY c.admit_code";
	
	// query for getting course name and assignment weight for a given admit code
	private static final String
    QUERY_ADMIT_CODE =
        "SELECT admit_code, " +
        "curriculum_name, " +
        "course_name, " +
        "assignment_weight " +
        "FROM course c " +
        "WHERE c.admit_code='_%%_admit_code_%%_'";
    
    /**
     * Set once by a constructor. Each query method gets a fresh connection from it and hands that
     * connection back through closeEverything.
     */
    private ConnectionFactory connectionFactory = null;

    /**
     * Use the default {@link PooledConnectionFactory} for database connections.
     */
    public FixedSequenceProblemSessionFactory() {
        // Delegates to the other constructor, so both construction paths end with the factory
        // stored in a single place.
        this(new PooledConnectionFactory());
    }

    /**
     * Supply a {@link ConnectionFactory} for database connections.
     * 
     * @param connectionFactory
     */
    public FixedSequenceProblemSessionFactory(ConnectionFactory connectionFactory) {
        // A null factory is stored as is and only fails, with a NullPointerException, at the first
        // query.
        this.connectionFactory = connectionFactory;
    }
    
    /**
     * Returns the student's next unfinished problem, building the student's sequence first when
     * the student has none. It returns null when there is no unfinished row, the student has no
     * rows at all and initOk is false. It also returns null when creating the sequence inserted
     * nothing.
     */
    public ProblemSession getProblemSession(String schoolName, String studentName,
                                            String admitCode, boolean initOk) throws NoMoreProblemsException {
        ProblemSession result = getNextIncompleteProblem(studentName, admitCode, QUERY_INCOMPLETE);
        if (result == null) {
            // student has no incomplete problems. Do they have any problems at all?
            int nProblems = countStudentProblems(studentName, admitCode);
            // Rows exist, but none is incomplete. For example, a student with 5 finished rows gets
            // the message "You worked on 5 problems."
            if (0 < nProblems) {
                throw new NoMoreProblemsException(
                        "You have finished the course. You worked on "+nProblems+" problems.");
            } else if ( initOk) {
                // student never worked this curriculum. Build their problem sequence and query again.
                createStudentProblemSequence(schoolName, studentName, admitCode);
                // createStudentProblemSequence commits before it returns, so this second query, on
                // a new connection, sees the inserted rows.
                result = getNextIncompleteProblem(studentName, admitCode, QUERY_INCOMPLETE);
            }
        } // if
        
        return result;
    }
    
    /**
     * Returns null when no course has this admit code. If several rows match, only the first is
     * used.
     */
    public Course getCourse(String admitCode) throws LogException {
        
        // Only the admit code marker appears in QUERY_ADMIT_CODE, so the school and student
        // arguments are left null.
        String query = setConstants(QUERY_ADMIT_CODE, null, null, admitCode);
            
       
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            connection = connectionFactory.getConnection();
            statement = connection.prepareStatement(query);
            logger.debug("query is " + query);
            rs = statement.executeQuery();
            Course course = null;
            if (rs.next()) {
            	String courseName = rs.getString("course_name");
                String curriculumName = rs.getString("curriculum_name");
            	course = new Course(curriculumName, courseName, admitCode);
            	// By JDBC rules, getDouble returns 0 for a SQL NULL weight.
            	double assignmentWeight = rs.getDouble("assignment_weight");            	
            	course.setAssignmentWeight(assignmentWeight);            	
            }
            logger.debug("getCourse("+admitCode+") returns "+course);
            return course;
        } catch (SQLException ex) {
            String message = getClass().getName() + " : " + "getItemList : " + ex.getMessage();
            throw new LogException(message, ex, logger);
        } finally {
            // Runs on both the success path and the failure path, so the connection is always
            // handed back.
            connectionFactory.closeEverything(connection, statement, rs);
        }
    }

	/**
	 * Builds a ProblemSession from the current row. When doLoggingParameters is false, only the
	 * problem columns are read. This matters for QUERY_SUPPLEMENTAL rows, which have no school,
	 * course, unit or section columns: asking for them would raise SQLException.
	 */
	private ProblemSession fetchedRowToProblemSession(ResultSet rs, boolean doLoggingParameters)
			throws SQLException {
		String problemName = rs.getString("problem_name");
		String platform = rs.getString("platform");
		String studentInterface = rs.getString("student_interface");
		String problemFile = rs.getString("problem_file");
		ProblemSession result = new ProblemSession(problemName,
		                            platform,
		                            studentInterface,
		                            problemFile);
		String description = rs.getString("description");
		result.setDescription(description);

		// Supplemental problems stop here and carry no course context.
		if (!doLoggingParameters)
		    return result;
		
		String schoolName = rs.getString("school_name");
		result.setSchoolName(schoolName);
		// The session's curriculum name comes from curriculum_for_log, not from curriculum_name.
		String curriculumName = rs.getString("curriculum_for_log");
		result.setCurriculumName(curriculumName);
		String studyName = rs.getString("study_name");
		result.setStudyName(studyName);
		String courseName = rs.getString("course_name");
		result.setCourseName(courseName);
		String unitName = rs.getString("unit_name");
		result.setUnitName(unitName);
		String sectionName = rs.getString("section_name");
		result.setSectionName(sectionName);
		return result;
	}

    /**
     * @return null if no more problems, else the student's next problem in the sequence.
     * @throws LogException 
     */
    private ProblemSession getNextIncompleteProblem(String studentName, String admitCode,
                                                    String origQuery) throws LogException {
        
        // The school name is not used by the incomplete-problem query, so it is passed as null.
        // origQuery must be ordered by sequence_no, because only the first row is taken.
        String query = setConstants(origQuery, null, studentName, admitCode);
            
       
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        ProblemSession result = null;
        try {
            connection = connectionFactory.getConnection();
            statement = connection.prepareStatement(query);
            logger.debug("query is " + query);
            rs = statement.executeQuery();
            // Only the first row is used: the unfinished problem with the lowest sequence_no.
            if (rs.next()) {
                result = fetchedRowToProblemSession(rs, true);
                int studentProblemId = rs.getInt("student_problem_id");
                result.setStudentProblemId(studentProblemId);
                int courseProblemId = rs.getInt("course_problem_id");
                result.setCourseProblemId(courseProblemId);
                // The admit code is read from the database. It can differ from the caller's
                // argument, because the query matches rows in any course of the same curriculum.
                String dbAdmitCode = rs.getString("admit_code");
                result.setAdmitCode(dbAdmitCode);
                int studentCount = rs.getInt("student_count");
                result.setStudentCount(studentCount);
            }
            logger.debug("getNextIncompleteProblem("+studentName+","+admitCode+") result "+(result == null ? "(null)" : result.toString()));
        } catch (SQLException ex) {
            String message = getClass().getName() + " : " + "getItemList : " + ex.getMessage();
            throw new LogException(message, ex, logger);
        } finally {
            connectionFactory.closeEverything(connection, statement, rs);
        }
        // Supplemental problems are fetched only after this connection is closed, so the two
        // queries never hold two connections at once.
        if (result != null)
            getAvailableProblems(result);
        return result;
    }

	/**
	 * Fill in the <code>availableProblems</code> list in the specified problem.
	 * @param problemSession
     * @throws LogException 
	 */
	private void getAvailableProblems(ProblemSession problemSession) throws LogException {
		// The id is substituted as a plain integer. Rows come back ordered by cppm.sequence_no,
		// and are added to the session in that order.
		String query = QUERY_SUPPLEMENTAL.replaceAll("_%%_course_problem_id_%%_", Integer.toString(problemSession.getCourseProblemId()));
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
		try {
		    connection = connectionFactory.getConnection();
		    statement = connection.prepareStatement(query);
		    logger.debug("query is " + query);
		    rs = statement.executeQuery();
		    int nAvlProblems = 0;
		    // If there are no supplemental rows, the session's list is left untouched and 0 is
		    // logged.
		    while (rs.next()) {
			    ProblemSession ps = fetchedRowToProblemSession(rs, false);
			    problemSession.addAvailableProblem(ps);
			    nAvlProblems++;
		    }
		    logger.debug("getAvailableProblems("+problemSession.toString()+") returns "+nAvlProblems+" problems");
		} catch (SQLException ex) {
		    String message = getClass().getName() + " : " + "getAvailableProblems : " + ex.getMessage();
		    throw new LogException(message, ex, logger);
		} finally {
		    connectionFactory.closeEverything(connection, statement, rs);
		}
	}

    /**
     * Build a problem sequence for a student.
     * @param schoolName
     * @param studentName
     * @param admitCode
     * @return the number of rows created.
     * @throws LogException
     */
    private int createStudentProblemSequence(String schoolName, String studentName, String admitCode)
            throws LogException {
        
        // Declared outside the try block so that the catch block can log whichever statement
        // failed.
        String query = "";
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        try {
            connection = connectionFactory.getConnection();
            // Turning autocommit off groups the student_count update and the insert. Commit
            // happens only after both succeed; an exception skips the commit.
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            // Get the current curriculum name and student_count
            query = setConstants(GET_CURRICULUM_FOR_UPDATE, schoolName, studentName, admitCode);
            logger.debug("createStudentProblemSequence(): " + query);
            rs = statement.executeQuery(query);
            // If the admit code matches no curriculum, the update is skipped and the inserted rows
            // carry student_count 0.
            String curriculumName = "";
            int studentCount = 0;
            if (rs.next()) {
                // we keep track of the curriculum for purpose of updating the student_count
                curriculumName = rs.getString("curriculum_name");
                studentCount = rs.getInt("student_count");
                logger.debug("createStudentProblemSequence() curriculum "+curriculumName+", studentCount "+studentCount);
                // Increment the number of students in this curriculum
                studentCount++;
                // The curriculum name is escaped before substitution because it comes from a query
                // result, and it may contain quotes.
                query = UPDATE_STUDENT_COUNT.replaceAll("_%%_curriculum_name_%%_", escapeSqlValue(curriculumName));
                query = query.replaceAll("_%%_student_count_%%_", Integer.toString(studentCount));
                logger.debug("createStudentProblemSequence(): " + query);
                statement.execute(query);
                int rowCount = statement.getUpdateCount();
                logger.debug("createStudentProblemSequence() curriculum update result "+rowCount);
            }

            // Assign the problem sequence to the student
            query = setConstants(INSERT_STUDENT_SEQUENCE, schoolName, studentName, admitCode);
            // The same incremented count is used here, so each new row records the student's
            // ordinal within the curriculum.
            query = query.replaceAll("_%%_student_count_%%_", Integer.toString(studentCount));
            logger.debug("createStudentProblemSequence() "+query);
            statement.execute(query);
            int rowCount = statement.getUpdateCount();
            logger.debug("createStudentProblemSequence("+studentName+","
                        +admitCode+") result "+rowCount);
            connection.commit();
            // This is the number of course_problem rows copied. For a course with 12 problems it
            // is 12. getProblemSession does not use the value.
            return rowCount;
        }
        catch (SQLException exception) {
            logger.warn("SQLException: " + exception.getMessage());
            logger.warn("SQL: " + query);
            exception.printStackTrace();
            throw new LogException("error on query \"" + query + "\"", exception, logger);
        }
        finally {
            connectionFactory.closeEverything(connection, statement, rs);
        }
    }

    /**
     * Return the number of problems this student has worked on.
     * @param studentName
     * @param admitCode
     * @return the number of problems in the student's sequence.
     * @throws LogException
     */
    private int countStudentProblems(String studentName, String admitCode)
            throws LogException {
        
        // The school name does not appear in QUERY_COUNT_ALL, so it is passed as null.
        String query = setConstants(QUERY_COUNT_ALL, null, studentName, admitCode);
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        int rowCount = 0;
        try {
            connection = connectionFactory.getConnection();
            statement = connection.createStatement();
            logger.debug("query is " + query);
            statement.execute(query);
            // The count comes back through execute and getResultSet instead of executeQuery.
            rs = statement.getResultSet();
            if (rs.next()) {
                // COUNT(*) returns exactly one row, so the initial 0 stays only when the row is
                // somehow missing.
                rowCount = rs.getInt(1); // column 1 is the count
            }
            logger.debug("countStudentProblems("+studentName+","+admitCode+") result "+rowCount);
            return rowCount;
        }
        catch (SQLException exception) {
            logger.warn("SQLException: " + exception.getMessage());
            logger.warn("SQL: " + query);
            exception.printStackTrace();
            throw new LogException("error on query \"" + query + "\"", exception, logger);
        }
        finally {
            connectionFactory.closeEverything(connection, statement, rs);
        }
    }

    /**
     * Record the completion status of a problem of the student's own.
     * @param problemSessionId
     * @param studentName
     * @param completion
     * @return the updated problem, or null if no row was updated.
     */
    public ProblemSession updateProblemStatus(int problemSessionId, String studentName, String completion) throws LogException {
        // The status is written first, then the row is re-read. An id that matches no
        // student_problem row of the student's updates no row and yields null without a second query.
        if (isStudentProblem(problemSessionId, studentName) && updateStudentProblemStatus(problemSessionId, completion) > 0)
            return getProblemSession(problemSessionId);
        else
            return null;
    }
    
    /**
     * @return true if the student_problem row belongs to the student.
     * @throws LogException
     */
    private boolean isStudentProblem(int problemSessionId, String studentName) throws LogException {
        // The only query here that uses real bind parameters: the id and name are set with setInt
        // and setString, not spliced into the text.
        String query = QUERY_STUDENT_PROBLEM_OWNER;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            connection = connectionFactory.getConnection();
            statement = connection.prepareStatement(query);
            statement.setInt(1, problemSessionId);
            statement.setString(2, studentName);
            rs = statement.executeQuery();
            // True when at least one row matches both the id and the student name.
            return rs.next() && rs.getInt(1) > 0;
        }
        catch (SQLException exception) {
            logger.warn("SQLException: " + exception.getMessage());
            throw new LogException("error on query \"" + query + "\"", exception, logger);
        }
        finally {
            connectionFactory.closeEverything(connection, statement, rs);
        }
    }
    
    /**
     * Returns the driver's update count. updateProblemStatus treats 0 as "nothing updated".
     */
    private int updateStudentProblemStatus(int problemSessionId, String completion) throws LogException {
        String query =
            UPDATE_STUDENT_PROBLEM_STATUS.replaceAll("_%%_student_problem_id_%%_", Integer.toString(problemSessionId));
        // The completion code is escaped because the template places it inside a quoted SQL
        // literal.
        query = query.replaceAll("_%%_completion_code_%%_", escapeSqlValue(completion));
        // The end time is substituted exactly as DbConstants.now() returns it.
        query = query.replaceAll("_%%_end_time_%%_", DbConstants.now());
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        try {
            connection = connectionFactory.getConnection();
            statement = connection.createStatement();
            logger.debug("query is " + query);
            statement.execute(query);
            int rowCount = statement.getUpdateCount();
            logger.debug("updateStudentProblemStatus("+problemSessionId+") result "+rowCount);
            return rowCount;
        }
        catch (SQLException exception) {
            logger.warn("SQLException: " + exception.getMessage());
            logger.warn("SQL: " + query);
            exception.printStackTrace();
            throw new LogException("error on query \"" + query + "\"", exception, logger);
        }
        finally {
            connectionFactory.closeEverything(connection, statement, rs);
        }
    }
    
    /**
     * Replace strings in a prepared query with run-time specifics.
     * Any parameter can be null, in which case it does not need to be replaced.
     * @param schoolName
     * @param studentName
     * @param admitCode
     * @return a query with substitutions done.
     */
    private String setConstants(String query, String schoolName, String studentName, String admitCode) {
        // A null argument leaves its marker in the query, so a caller must pass every value that
        // its template uses. For example, the name O'Brien is written into the query as O''Brien.
        if (schoolName != null)
            query = query.replaceAll("_%%_school_name_%%_", escapeSqlValue(schoolName));
        if (studentName !=  null)
            query = query.replaceAll("_%%_student_name_%%_", escapeSqlValue(studentName));
        if (admitCode != null)
            query = query.replaceAll("_%%_admit_code_%%_", escapeSqlValue(admitCode));
        return query;
    }

    /**
     * Escape a value for use inside a quoted SQL literal and as a regex replacement string.
     */
    private static String escapeSqlValue(String value) {
        // Doubles backslashes and single quotes for the SQL literal. quoteReplacement then escapes
        // the result again, so that replaceAll writes it out literally instead of reading $ or \
        // as group syntax. For example, a'b\c becomes a''b\\c for SQL and a''b\\\\c for the regex.
        // replaceAll undoes the second layer and writes a''b\\c. A null value throws a
        // NullPointerException at the first replace.
        String escaped = value.replace("\\", "\\\\").replace("'", "''");
        return Matcher.quoteReplacement(escaped);
    }

    /**
     * Get back a single problem.
     * @param problemSessionId
     * @return a presentation of the problem associated with the supplied problem session ID.
     * @throws LogException 
     */
    private ProblemSession getProblemSession(int problemSessionId) throws LogException {
        // Looks the row up by id alone; the ownership check is done by the caller. Returns null
        // when the id matches no row.
        String query =
            QUERY_PROBLEM_SESSION.replaceAll("_%%_student_problem_id_%%_", Integer.toString(problemSessionId));
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        ProblemSession result = null;
        try {
            connection = connectionFactory.getConnection();
            statement = connection.prepareStatement(query);
            logger.debug("query is " + query);
            rs = statement.executeQuery();
            if (rs.next()) {
                result = fetchedRowToProblemSession(rs, true);
                int studentProblemId = rs.getInt("student_problem_id");
                result.setStudentProblemId(studentProblemId);
                int courseProblemId = rs.getInt("course_problem_id");
                result.setCourseProblemId(courseProblemId);
                String admitCode = rs.getString("admit_code");
                result.setAdmitCode(admitCode);
                int studentCount = rs.getInt("student_count");
                result.setStudentCount(studentCount);
            }
            logger.debug("getProblemSession("+problemSessionId+") returns "+result);
            return result;
        } catch (SQLException ex) {
            String message = getClass().getName() + " : " + "getItemList : " + ex.getMessage();
            throw new LogException(message, ex, logger);
        } finally {
            connectionFactory.closeEverything(connection, statement, rs);
        }
    }

    /* (non-Javadoc)
     * @see edu.cmu.pact.tutorshop.datalayer.ProblemSessionFactory#getCourses(java.lang.String)
     */
    public Course[] getCourses(String curriculumName) throws LogException {
        // A null or empty name is rejected before any query is run.
        if (curriculumName == null || curriculumName.length() < 1) {
            throw new LogException("curriculum name was missing or empty when trying to list courses.");
        }
        String query = QUERY_COURSE;
        query = query.replaceAll("_%%_curriculum_name_%%_", escapeSqlValue(curriculumName));
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            connection = connectionFactory.getConnection();
            statement = connection.prepareStatement(query);
            logger.debug("query is " + query);
            rs = statement.executeQuery();
            List courses = new ArrayList();
            while (rs.next()) {
            	String courseName = rs.getString("course_name");
            	String admitCode = rs.getString("admit_code");
            	// Each Course gets the curriculum name passed in, not one read from the row. The
            	// admit code does come from the row, and rows arrive ordered by it.
            	Course course = new Course(curriculumName, courseName, admitCode);
            	double assignmentWeight = rs.getDouble("assignment_weight");            	
            	course.setAssignmentWeight(assignmentWeight);            	
            	courses.add(course);
            }
            // With no matching rows the result is a zero-length array, never null.
            Course[] result = new Course[courses.size()];
            result = (Course[])courses.toArray(result);
            logger.debug("getCourses("+curriculumName+") returns "+result.length+" courses");
            return result;
        } catch (SQLException ex) {
            String message = getClass().getName() + " : " + "getItemList : " + ex.getMessage();
            throw new LogException(message, ex, logger);
        } finally {
            connectionFactory.closeEverything(connection, statement, rs);
        }
    }

	/**
	 * Lists every problem row of the student in the curriculum, ordered by sequence_no, whether
	 * finished or not. A null studentName or curriculumName fails with a NullPointerException
	 * inside escapeSqlValue. Supplemental problems are not filled in here.
	 */
	public List getStudentProblems(String studentName, String curriculumName) {
		String query = QUERY_PROBLEM_SESSIONS.replaceAll("_%%_student_name_%%_", escapeSqlValue(studentName));
		query = query.replaceAll("_%%_curriculum_name_%%_", escapeSqlValue(curriculumName));
	    Connection connection = null;
	    PreparedStatement statement = null;
	    ResultSet rs = null;
	    List results = new ArrayList();
	    try {
	        connection = connectionFactory.getConnection();
	        statement = connection.prepareStatement(query);
	        logger.debug("query is " + query);
	        rs = statement.executeQuery();
	        while (rs.next()) {
                ProblemSession ps = fetchedRowToProblemSession(rs, true);
                int studentProblemId = rs.getInt("student_problem_id");
                ps.setStudentProblemId(studentProblemId);
                int courseProblemId = rs.getInt("course_problem_id");
                ps.setCourseProblemId(courseProblemId);
                String admitCode = rs.getString("admit_code");
                ps.setAdmitCode(admitCode);
                int studentCount = rs.getInt("student_count");
                ps.setStudentCount(studentCount);
                // Unlike the other mappers, this one also copies the completion code and end time.
                // Only QUERY_PROBLEM_SESSIONS selects those two columns.
                String completionCode = rs.getString("completion_code");
                ps.setCompletionCode(completionCode);
                // getTimestamp returns a java.sql.Timestamp, which is a subclass of Date, so it
                // can be stored directly.
                Date endTime = rs.getTimestamp("end_time");
                ps.setEndTime(endTime);
                results.add(ps);
	        }
	        logger.debug("getStudentProblems("+studentName+","+curriculumName+") row count "+results.size());
	        return results;
	    } catch (SQLException ex) {
	        String message = getClass().getName() + " : " + "getItemList : " + ex.getMessage();
	        throw new LogException(message, ex, logger);
	    } finally {
	        connectionFactory.closeEverything(connection, statement, rs);
	    }
	}
}
