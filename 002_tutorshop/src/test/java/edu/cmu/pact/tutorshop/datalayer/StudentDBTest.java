/*
 * Checks the student data layer against a freshly loaded test database: recording students, prefix
 * searches, counts per curriculum, admin authorization messages, storing survey answers, and the
 * static SQL text helpers. load() runs TestDatabase.load() before every test, so rows one test
 * writes do not reach the next. query() reads back a single value as text to compare.
 */
package edu.cmu.pact.tutorshop.datalayer;

import static edu.cmu.pact.tutorshop.TestDatabase.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.cmu.pact.tutorshop.TestDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Students and survey answers in the database, and the SQL text helpers.
 */
public class StudentDBTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own data layer
	 * object for "tutoring".
	 */
	private final StudentDB db = LMSFactory.getStudentDB("tutoring");

	@Before
	public void load() {
		TestDatabase.load();
	}

	@Test
	public void recordAddsStudentOnce() {
		// Recording a name that is already stored returns the stored row, not the bare new object.
		// So the last name from the first record comes back and the row count stays 1.
		Student carl = new Student("carl");
		carl.setLastName("O'Neil");
		db.record(carl);
		Student again = db.record(new Student("carl"));
		assertEquals("O'Neil", again.getLastName());
		assertEquals("1", query("SELECT COUNT(*) FROM student WHERE student_name='carl'"));
		// "teacher" is in the loaded data, and record returns its stored curriculum.
		assertEquals("algebra", db.record(new Student("teacher")).getCurriculumName());
	}

	/**
	 * Maps the query results to student names in the order the query returned them, so they
	 * compare directly with Arrays.asList.
	 */
	private List names(Student spec) {
		List students = db.queryStudent(spec);
		String[] names = new String[students.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((Student) students.get(i)).getStudentName();
		return Arrays.asList(names);
	}

	@Test
	public void queryStudentMatchesPrefixesOfEveryGivenField() {
		// Unset fields do not filter, and each set field must match as a prefix. Last name "Sm"
		// gives amy and bob; adding first name "B" keeps only bob.
		Student spec = new Student();
		spec.setLastName("Sm");
		assertEquals(Arrays.asList("amy", "bob"), names(spec));
		spec.setFirstName("B");
		assertEquals(Arrays.asList("bob"), names(spec));
		spec = new Student("te");
		spec.setEmailAddress("ada@");
		assertEquals(Arrays.asList("teacher"), names(spec));
		// Name prefix "te" together with email prefix "amy" matches nobody, so the result is an
		// empty list.
		spec.setEmailAddress("amy");
		assertEquals(Arrays.asList(), names(spec));
	}

	@Test
	public void studentCountAndAdmin() {
		assertEquals(5, db.getStudentCount("geometry"));
		// An unknown curriculum and a null one both give -1, not 0.
		assertEquals(-1, db.getStudentCount("no such curriculum"));
		assertEquals(-1, db.getStudentCount(null));

		Student teacher = db.getStudent("teacher");
		// null means authorized, and any other result is a message. "ALGEBRA" passes for teacher,
		// so the curriculum match ignores case here.
		assertNull(db.authorizedAdmin(teacher, "ALGEBRA"));
		assertEquals("User teacher is not authorized to administer 'geometry'.", db.authorizedAdmin(teacher, "geometry"));
		assertEquals("User amy is not authorized to administer 'algebra'.", db.authorizedAdmin(db.getStudent("amy"), "algebra"));
		// An empty study and a null user each get their own message.
		assertEquals("Unable to check administrative authorization: no study specified.", db.authorizedAdmin(teacher, ""));
		assertEquals("Unable to check administrative authorization: no user specified.", db.authorizedAdmin(null, "algebra"));
	}

	@Test
	public void surveyAnswerIsRecorded() {
		new SurveyDB().record("42", "ts_q1", "a, b", "2026-01-02 03:04:05");
		assertEquals("a, b", query("SELECT student_answer FROM student_response WHERE student_problem_id=42 AND step_name='ts_q1'"));
		assertEquals("2026-01-02 03:04:05", query("SELECT end_time FROM student_response WHERE student_problem_id=42"));
	}

	@Test
	public void sqlTextHelpers() {
		// Single quotes in values are doubled, as SQL string literals need: O'Neil becomes
		// 'O''Neil'.
		assertEquals("SELECT * FROM student WHERE last_name='O''Neil'",
				WhereClause.setWhereClause("SELECT * FROM student", new WhereClause("last_name", "O'Neil")));
		// A third argument replaces '=', and for like a '%' follows the value. Several clauses are
		// joined with AND in list order.
		assertEquals("SELECT * FROM student WHERE last_name like 'O''N%' AND first_name='Amy'",
				WhereClause.setWhereClause("SELECT * FROM student", Arrays.asList(
						new WhereClause("last_name", "O'N", "like"), new WhereClause("first_name", "Amy"))));
		// A null clause or an empty list leaves the query unchanged, with no WHERE.
		assertEquals("SELECT 1", WhereClause.setWhereClause("SELECT 1", (WhereClause) null));
		assertEquals("SELECT 1", WhereClause.setWhereClause("SELECT 1", Arrays.asList()));

		// Every delimiter is doubled, so the pair in "a,b,,c" becomes four commas. Text without
		// the delimiter comes back as it was.
		assertEquals("a,,b,,,,c", SurveyDB.doubleDelimiters("a,b,,c", ','));
		assertEquals("abc", SurveyDB.doubleDelimiters("abc", ','));
	}
}
