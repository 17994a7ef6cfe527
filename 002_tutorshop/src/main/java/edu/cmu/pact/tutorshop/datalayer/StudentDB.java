package edu.cmu.pact.tutorshop.datalayer;

import edu.cmu.pact.tutorshop.util.LogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Each query method takes a connection from connectionFactory and passes it to closeEverything in
 * finally, even when the statement throws. Any SQLException is rethrown as LogException with the
 * class name prefixed.
 */
public class StudentDB {

	private Logger logger = Logger.getLogger(this.getClass().getName());

	private final String QUERY_STUDENT_COUNT = 
		"SELECT student_count, curriculum_name FROM curriculum WHERE curriculum_name=?";

	private final String INSERT_STUDENT = 
		"INSERT INTO student (student_name, first_name, last_name, email_address) "
			+ " VALUES (?, ?, ?, ?)";

	private final String INSERT_LOGIN = 
		"INSERT INTO student_login (student_name, password_hash) VALUES (?, ?)";

	private final String QUERY_LOGIN = 
		"SELECT password_hash FROM student_login WHERE student_name=?";

	private ConnectionFactory connectionFactory = null;

	public StudentDB() {
		this(new PooledConnectionFactory());
	}

	public StudentDB(ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	private final String QUERY_STUDENT = 
		"SELECT student_name, first_name, last_name, email_address, curriculum_name FROM student";

	/** Convert the current row of an SQL query result set to a Student object.
	 * @param rs with a complete row from the query
	 * @return result with columns' data as properties
	 */
	private Student fetchedRowToStudent(ResultSet rs)
			throws SQLException {
		// Null text columns become "" through the Student setters, but a null curriculum_name
		// stays null.
		String studentName = rs.getString("student_name");
		Student result = new Student(studentName);
		result.setFirstName(rs.getString("first_name"));
		result.setLastName(rs.getString("last_name"));
		result.setEmailAddress(rs.getString("email_address"));
		result.setCurriculumName(rs.getString("curriculum_name"));
		return result;
	}

	/**
	 * gets Student off the DB.
	 * 
	 * @param studentName
	 *            of student to get.
	 * 
	 * @return the Student or null.
	 * @throws LogException
	 *             on any SQLException.
	 */
	public Student getStudent(String studentName) {

		String query = QUERY_STUDENT + " WHERE student_name=?";
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		Student result = null;
		try {
			connection = connectionFactory.getConnection();

			statement = connection.prepareStatement(query);
			statement.setString(1, studentName);
			logger.debug("query is " + query);
			rs = statement.executeQuery();
			// Only the first row is used if several share the student name.
			if (rs.next()) {
				result = fetchedRowToStudent(rs);
			}
			logger.debug("getStudent(" + studentName + ") returns " + result);
			return result;
		} catch (SQLException ex) {
			String message = getClass().getName() + " : " + ex.getMessage();
			throw new LogException(message, ex, logger);
		} finally {
			connectionFactory.closeEverything(connection, statement, rs);
		}
	}

	/**
	 * gets Students like this one off the DB.
	 * 
	 * @param spec
	 *            for student to get.
	 * 
	 * @return the Students, if any (never null).
	 * @throws LogException
	 *             on any SQLException.
	 */
	public List queryStudent(Student spec) {
		// values holds the bind parameters in the same order as the ? markers appended to query,
		// and the setString loop below depends on that order. A spec with every field empty adds
		// no test and so matches all students.
		List values = new ArrayList();
		StringBuffer query = new StringBuffer(QUERY_STUDENT);
		if (spec.getStudentName().length() > 0) {
			addLikeTest(query, values, "student_name", spec.getStudentName());
		}
		if (spec.getFirstName().length() > 0) {
			addLikeTest(query, values, "first_name", spec.getFirstName());
		}
		if (spec.getLastName().length() > 0) {
			addLikeTest(query, values, "last_name", spec.getLastName());
		}
		if (spec.getEmailAddress().length() > 0) {
			addLikeTest(query, values, "email_address", spec.getEmailAddress());
		}
		query.append(" ORDER BY ").append("last_name");
		query.append(", ").append("first_name");
		query.append(", ").append("student_name");
		query.append(", ").append("email_address");

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		List result = new ArrayList();
		try {
			connection = connectionFactory.getConnection();

			statement = connection.prepareStatement(query.toString());
			// JDBC parameter indexes start at 1.
			for (int i = 0; i < values.size(); i++) {
				statement.setString(i + 1, (String) values.get(i));
			}
			logger.debug("query is " + query);
			rs = statement.executeQuery();
			while (rs.next()) {
				result.add(fetchedRowToStudent(rs));
			}
			logger.debug("getStudent(" + spec + ") returns " + result);
			return result;
		} catch (SQLException ex) {
			String message = getClass().getName() + " : " + ex.getMessage();
			throw new LogException(message, ex, logger);
		} finally {
			connectionFactory.closeEverything(connection, statement, rs);
		}
	}	
	
	/** Append a prefix-match test on fieldName to query and its value to values. */
	private static void addLikeTest(StringBuffer query, List values,
			String fieldName, String value) {
		// The first test opens the WHERE clause and later ones join with AND, so values must be
		// empty only before the first test. For example, "Sm" for last_name gives "last_name like
		// ?" bound to "Sm%". Any % or _ already in value also acts as a wildcard.
		query.append(values.isEmpty() ? " WHERE " : " AND ");
		query.append(fieldName).append(" like ?");
		values.add(value + "%");
	}

	public int getStudentCount(String curriculumName) {
		
		// -1 means a null curriculum name or no matching curriculum row, which callers can tell
		// apart from a real count of 0.
		int result = -1;
		
		if (curriculumName == null) {
			logger.debug("null curriculum name to getStudentCount() returns " + result);
			return result;
		}

		String query = QUERY_STUDENT_COUNT;

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;

		try {
			connection = connectionFactory.getConnection();

			statement = connection.prepareStatement(query);
			statement.setString(1, curriculumName);
			logger.debug("query is " + query);
			rs = statement.executeQuery();

			if (rs.next()) {
				result = rs.getInt("student_count");
			}

			logger.debug("getStudentCount(" + curriculumName + ") returns "
					+ result);
			return result;
		} catch (SQLException ex) {
			String message = getClass().getName() + " : " + ex.getMessage();
			throw new LogException(message, ex, logger);
		} finally {
			connectionFactory.closeEverything(connection, statement, rs);
		}
	}

	/** @return null if ok to do admin of curriculumName;
	 *  otherwise message indicating problem 
	 */
	public String authorizedAdmin(Student user, String curriculumName) {
		
		// Returns null when authorized. The study names are compared ignoring case. A user whose
		// curriculumName is null is never authorized, because equalsIgnoreCase(null) is false.
		if (user == null)
			return "Unable to check administrative authorization: no user specified.";
		if (curriculumName == null || curriculumName.length() < 1)
			return "Unable to check administrative authorization: no study specified.";

		if (!curriculumName.equalsIgnoreCase(user.getCurriculumName()))
			return "User "+user.getStudentName()+
					" is not authorized to administer '"+curriculumName+"'.";
		return null;
	}

	/**
	 * adds Student to DB if not already there (checked by student_name).
	 * 
	 * @param student to add to DB.
	 * 
	 * @return the Student, whether new or already in DB.
	 * @throws LogException
	 *             on any SQLException.
	 */
	public Student record(Student student) {
		// This unlocked check returns an existing student as stored in the database, not the
		// argument passed in.
		Student result = getStudent(student.getStudentName());
		if (result != null) {
			return result;
		}
		// Only allow one record method to be active at any given time
		// to deal with the (unlikely) case that two users submit at
		// same time
		// This solution can cause repeated entries if one and two
		// submit at the same time and one has just gone through the
		// synchronized portion, because two will then add it's
		// information too. This is handled by double checking to
		// see if the student name already exists. We will need to
		// build a more extensive solution if this becomes a frequent
		// issue.
		synchronized (this) {
			// Checks again under the lock, since another caller on this same instance may have
			// inserted the name after the first check.
			result = getStudent(student.getStudentName());
			if (result != null) {
				return result;
			}

			String query = INSERT_STUDENT;

			Connection connection = null;
			PreparedStatement statement = null;
			ResultSet rs = null;

			try {
				connection = connectionFactory.getConnection();

				statement = connection.prepareStatement(query);
				// curriculumName is not written by this insert.
				statement.setString(1, student.getStudentName());
				statement.setString(2, student.getFirstName());
				statement.setString(3, student.getLastName());
				statement.setString(4, student.getEmailAddress());
				logger.debug("query is " + query);
				statement.execute();
				int rowCount = statement.getUpdateCount();
				logger.debug("record(" + student + ") result " + rowCount);
				// Returns the argument itself, not a row re-read from the database.
				return student;
			} catch (SQLException ex) {
				String message = getClass().getName() + " : " + ex.getMessage();
				throw new LogException(message, ex, logger);
			} finally {
				connectionFactory.closeEverything(connection, statement, rs);
			}
		}
	}

	/**
	 * gives a student name its password for the local sign-in, unless it has one.
	 * 
	 * @param studentName
	 *            name to sign in with.
	 * @param passwordHash
	 *            the password as LocalAuthenticator stores it.
	 * 
	 * @return false if the name has a password already.
	 * @throws LogException
	 *             on any other SQLException.
	 */
	public boolean addLogin(String studentName, String passwordHash) {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = connectionFactory.getConnection();
			statement = connection.prepareStatement(INSERT_LOGIN);
			statement.setString(1, studentName);
			statement.setString(2, passwordHash);
			statement.execute();
			return true;
		} catch (SQLIntegrityConstraintViolationException ex) {
			logger.info("addLogin(" + studentName + "): name has a password already");
			return false;
		} catch (SQLException ex) {
			String message = getClass().getName() + " : " + ex.getMessage();
			throw new LogException(message, ex, logger);
		} finally {
			connectionFactory.closeEverything(connection, statement, null);
		}
	}

	/**
	 * gets the stored password of a student name for the local sign-in.
	 * 
	 * @param studentName
	 *            name to sign in with.
	 * 
	 * @return the password as {@link #addLogin(String, String)} stored it, or null.
	 * @throws LogException
	 *             on any SQLException.
	 */
	public String getPasswordHash(String studentName) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connectionFactory.getConnection();
			statement = connection.prepareStatement(QUERY_LOGIN);
			statement.setString(1, studentName);
			rs = statement.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException ex) {
			String message = getClass().getName() + " : " + ex.getMessage();
			throw new LogException(message, ex, logger);
		} finally {
			connectionFactory.closeEverything(connection, statement, rs);
		}
	}

}
