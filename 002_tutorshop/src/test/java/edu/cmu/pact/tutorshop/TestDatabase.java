package edu.cmu.pact.tutorshop;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

/**
 * The test database (tutorshop_test, made by setup-db.sh), bound in JNDI where
 * PooledConnectionFactory looks it up, and loaded with a small curriculum.
 */
public class TestDatabase implements InitialContextFactory {

	private static final DataSource DATA_SOURCE;

	static {
		try {
			DATA_SOURCE = (DataSource) Class.forName("org.mariadb.jdbc.MariaDbDataSource")
					.getConstructor(String.class)
					.newInstance("jdbc:mariadb://localhost:3306/tutorshop_test?user=tutorshop&password=tutorshop");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestDatabase.class.getName());
	}

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		Context context = mock(Context.class);
		when(context.lookup("java:comp/env/jdbc/TutorshopDS")).thenReturn(DATA_SOURCE);
		return context;
	}

	/**
	 * Empty the tables and load the curriculum "algebra": courses ALG-A (2 assignees), ALG-B (1)
	 * and ALG-Z (weight 0); ALG-A holds solve-x (sequence 1, with the supplementary problems hint
	 * and worked-example) and two-steps (sequence 2), ALG-B holds solve-x. Students: teacher (the
	 * admin of algebra), amy Smith and bob Smythe. The curriculum geometry has 5 students.
	 */
	public static void load() {
		execute("DELETE FROM curriculum", "DELETE FROM course", "DELETE FROM problem", "DELETE FROM course_problem",
				"DELETE FROM course_problem_problem_map", "DELETE FROM student", "DELETE FROM student_problem",
				"DELETE FROM student_response", "DELETE FROM student_login",
				"INSERT INTO curriculum VALUES ('algebra', 0), ('geometry', 5)",
				"INSERT INTO course (course_id, admit_code, curriculum_name, curriculum_for_log, study_name, course_name,"
						+ " assignment_weight, n_assignees) VALUES (1, 'ALG-A', 'algebra', 'Algebra I', 'study1', 'Equations', 1, 2),"
						+ " (2, 'ALG-B', 'algebra', 'Algebra I', 'study1', 'Inequalities', 1, 1),"
						+ " (3, 'ALG-Z', 'algebra', 'Algebra I', 'study1', 'Closed', 0, 0)",
				"INSERT INTO problem VALUES (1, 'solve-x', 'html', '/launchHtml.jsp', '/p/solve-x.html', 'Solve for x.'),"
						+ " (2, 'two-steps', 'HTML', '/launchHtml.jsp', '/p/two-steps.html', 'Two steps.'),"
						+ " (3, 'worked-example', 'video', '/launchVideo.jsp', '/p/example.mp4', 'An example.'),"
						+ " (4, 'hint', 'Flash', '/launchFlashTutor.jsp', '/p/hint.swf', 'A hint.')",
				"INSERT INTO course_problem VALUES (10, 1, 2, 'Unit 1', 'Section 2', 2), (11, 1, 1, 'Unit 1', 'Section 1', 1),"
						+ " (20, 2, 1, 'Unit 1', 'Section 1', 1)",
				"INSERT INTO course_problem_problem_map VALUES (11, 3, 2), (11, 4, 1)",
				"INSERT INTO student VALUES ('teacher', 'Ada', 'Admin', 'ada@example.org', 'algebra'),"
						+ " ('amy', 'Amy', 'Smith', 'amy@example.org', NULL), ('bob', 'Bob', 'Smythe', 'bob@example.org', NULL)");
	}

	public static void execute(String... statements) {
		try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
			for (String sql : statements)
				statement.execute(sql);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the first column of the first row, as text, or null where there is no row */
	public static String query(String sql, Object... params) {
		try (Connection connection = DATA_SOURCE.getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				statement.setObject(i + 1, params[i]);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
