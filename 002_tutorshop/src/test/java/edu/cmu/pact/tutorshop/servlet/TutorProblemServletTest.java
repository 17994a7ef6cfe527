/*
 * Exercises each cmd of TutorProblemServlet with no filter, so sign-in uses the servlet's own
 * user_guid and password parameters and needs an open HTTP session. setUp reloads the database and
 * opens amy's ALG-A problems directly through the problem-session factory. It then reads their
 * ids, so first and second name rows that exist before any request. Most tests sign in with
 * signIn, send commands, and check the forward target, request attributes, page text or rows read
 * back with query().
 */
package edu.cmu.pact.tutorshop.servlet;

import static edu.cmu.pact.tutorshop.TestDatabase.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.pact.tutorshop.TestDatabase;
import edu.cmu.pact.tutorshop.datalayer.LMSFactory;
import edu.cmu.pact.tutorshop.datalayer.ProblemSession;
import edu.cmu.pact.tutorshop.datalayer.Student;

import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;

/**
 * Every command of TutorProblemServlet at /NewRegister, with the local sign-in of web.xml.
 */
public class TutorProblemServletTest {

	/**
	 * Tests append the expected admit code, or "null" when the request sent none.
	 */
	private static final String TO_LOGIN = "login.jsp?url_for_response=NewRegister&admit_code=";
	/**
	 * A new Web is made in setUp for each test, so cookies and session never carry between tests.
	 */
	private Web web;
	/** amy's problems in ALG-A: solve-x, then two-steps. */
	private String first, second;

	@Before
	public void setUp() throws Exception {
		TestDatabase.load();
		// This leaves amy's student_problem rows for ALG-A in place, and the two queries below
		// read their ids.
		LMSFactory.getProblemSessionFactory("tutoring").getProblemSession("Hill", "amy", "ALG-A", true);
		first = query("SELECT student_problem_id FROM student_problem WHERE course_problem_id=11");
		second = query("SELECT student_problem_id FROM student_problem WHERE course_problem_id=10");
		web = new Web(new TutorProblemServlet(), "NewRegister", null);
	}

	/** Register and sign in from a page of the app, which has opened the session. */
	private Web.Page signIn(String user) throws Exception {
		// Without an open session the servlet redirects to login, as
		// withoutSignInOrSessionGoesToLogin shows.
		web.session();
		// CreateUser with two matching passwords signs in a new user. For a known user it succeeds
		// only with the stored password, and "pw" is the one every test uses.
		return web.send("user_guid", user, "password1", "pw", "password2", "pw", "cmd", "CreateUser", "admit_code", "ALG-A");
	}

	private static ProblemSession problem(Web.Page page) {
		// The servlet leaves the delivered problem on the request as "problemSession".
		return (ProblemSession) page.attributes.get("problemSession");
	}

	@Test
	public void withoutSignInOrSessionGoesToLogin() throws Exception {
		// With no session at all the redirect keeps the admit code sent.
		assertEquals(TO_LOGIN + "ALG-A", web.send("user_guid", "amy", "admit_code", "ALG-A").redirect);
		web.session();
		assertEquals(TO_LOGIN + "null", web.send("cmd", "resume").redirect);
		// With AJAXRequest=true there is no redirect; the body itself says the user is logged out.
		Web.Page ajax = web.send("cmd", "resume", "AJAXRequest", "true");
		assertNull(ajax.redirect);
		assertTrue(ajax.text().contains("You are logged out."));
	}

	@Test
	public void signInTakesOnlyTheRegisteredPassword() throws Exception {
		signIn("amy");
		// Naming another user_guid on a signed-in session does not switch to teacher; the request
		// goes to login.
		assertEquals(TO_LOGIN + "ALG-A", web.send("user_guid", "teacher", "cmd", "resume", "admit_code", "ALG-A").redirect);
		Web other = new Web(new TutorProblemServlet(), "NewRegister", null);
		other.session();
		// A second browser with its own session: a wrong password is refused by both CreateUser
		// and login, and only "pw" signs amy in.
		assertEquals(TO_LOGIN + "ALG-A", other.send("user_guid", "amy", "password1", "x", "password2", "x",
				"cmd", "CreateUser", "admit_code", "ALG-A").redirect);
		assertEquals(TO_LOGIN + "ALG-A", other.send("user_guid", "amy", "password1", "x", "cmd", "login", "admit_code", "ALG-A").redirect);
		assertEquals("solve-x", problem(other.send("user_guid", "amy", "password1", "pw", "cmd", "login", "admit_code", "ALG-A")).getProblemName());
	}

	@Test
	public void newStudentIsRecordedOnceAndGetsCourseOfCurriculum() throws Exception {
		// A school_name cookie, as RegisterServlet sets it, ends up in the new student's problem
		// row.
		web.cookies().add(new Cookie("school_name", "Oak School"));
		Web.Page page = signIn("carl");
		// carl is new in algebra and is put in ALG-B, raising its assignees and the curriculum's
		// student_count to 2. url_for_response is the full request URL.
		assertEquals("/launchHtml.jsp", page.forward);
		assertEquals("solve-x", problem(page).getProblemName());
		assertEquals("ALG-B", problem(page).getAdmitCode());
		assertEquals("http://localhost:8080/NewRegister", page.attributes.get("url_for_response"));
		assertEquals("2", query("SELECT n_assignees FROM course WHERE admit_code='ALG-B'"));
		assertEquals("2", query("SELECT student_count FROM curriculum WHERE curriculum_name='algebra'"));
		assertEquals("Oak School", query("SELECT school_name FROM student_problem WHERE student_name='carl'"));

		// Resuming returns the same problem row as the first sign-in, and carl still has one
		// student row.
		page = web.send("cmd", "resume", "admit_code", "ALG-B");
		assertEquals(problem(page).getStudentProblemId(), Integer.parseInt(query(
				"SELECT student_problem_id FROM student_problem WHERE student_name='carl'")));
		assertEquals("1", query("SELECT COUNT(*) FROM student WHERE student_name='carl'"));
	}

	@Test
	public void returningStudentGetsNextProblemWithSupplementaryOnes() throws Exception {
		Web.Page page = signIn("amy");
		assertEquals("solve-x", problem(page).getProblemName());
		// Signing in an existing student shows 2 available problems and leaves student_count at 1.
		assertEquals(2, problem(page).getAvailableProblemsCount());
		assertEquals("1", query("SELECT student_count FROM curriculum WHERE curriculum_name='algebra'"));
	}

	@Test
	public void doneAndSkipRecordTheProblem() throws Exception {
		signIn("bob");
		// bob cannot mark amy's problem: the id is reported invalid, with the quotes HTML-escaped,
		// and the row stays UNTRIED.
		assertTrue(web.send("cmd", "done", "student_problem_id", first).text()
				.contains("problem session identifier &quot;" + first + "&quot; missing or invalid"));
		assertEquals("UNTRIED", query("SELECT completion_code FROM student_problem WHERE student_problem_id=" + first));
		signIn("amy");
		// The owner's done gets a one-line page listing the problem name, platform, launch page
		// and file.
		assertEquals("<html><body>Updated record: [solve-x,html,/launchHtml.jsp,/p/solve-x.html].</body></html>",
				web.send("cmd", "done", "student_problem_id", first).text().trim());
		assertEquals("DONE", query("SELECT completion_code FROM student_problem WHERE student_problem_id=" + first));
		web.send("cmd", "skip", "student_problem_id", second);
		assertEquals("SKIP", query("SELECT completion_code FROM student_problem WHERE student_problem_id=" + second));

		// A non-numeric id and a missing one (shown as "null") get the same message.
		assertTrue(web.send("cmd", "done", "student_problem_id", "abc").text()
				.contains("problem session identifier &quot;abc&quot; missing or invalid"));
		assertTrue(web.send("cmd", "skip").text().contains("problem session identifier &quot;null&quot; missing or invalid"));
	}

	@Test
	public void doneNextAndSkipNextDeliverNextProblemThenCourseDonePage() throws Exception {
		signIn("amy");
		// doneNext marks first and forwards to the launch page with the next problem. skipNext on
		// the last one records SKIP and forwards to the course-done page with its text.
		Web.Page page = web.send("cmd", "doneNext", "student_problem_id", first);
		assertEquals("/launchHtml.jsp", page.forward);
		assertEquals("two-steps", problem(page).getProblemName());
		page = web.send("cmd", "skipNext", "student_problem_id", second);
		assertEquals("/doneWithCourse.jsp", page.forward);
		assertEquals("Thank you for working through the course.", page.attributes.get("done_course_page_text"));
		assertEquals("SKIP", query("SELECT completion_code FROM student_problem WHERE student_problem_id=" + second));
	}

	@Test
	public void supplementShowsTheNamedProblemOnItsPlatformsPage() throws Exception {
		signIn("amy");
		// supplement forwards to the given student_interface and copies cmd into the request
		// attributes.
		Web.Page page = web.send("cmd", "supplement", "problem_name", "worked-example", "platform", "video",
				"student_interface", "/launchVideo.jsp", "problem_file", "/p/example.mp4");
		assertEquals("/launchVideo.jsp", page.forward);
		assertEquals("worked-example", problem(page).getProblemName());
		assertEquals("supplement", page.attributes.get("cmd"));

		// An unsupported platform, an interface such as /WEB-INF/web.xml, and a JNLP interface
		// each give an error page and no forward.
		page = web.send("cmd", "supplement", "problem_name", "x", "platform", "Silverlight",
				"student_interface", "/x.jsp", "problem_file", "x");
		assertNull(page.forward);
		assertTrue(page.text().contains("tutor platform Silverlight is not supported"));
		page = web.send("cmd", "supplement", "problem_name", "x", "platform", "html",
				"student_interface", "/WEB-INF/web.xml", "problem_file", "x");
		assertNull(page.forward);
		assertTrue(page.text().contains("Unsupported Interface Type"));
		page = web.send("cmd", "supplement", "problem_name", "x", "platform", "JNLP",
				"student_interface", "/x.jnlp", "problem_file", "x");
		assertNull(page.forward);
		assertTrue(page.text().contains("Unsupported Interface Type"));
	}

	@Test
	public void adminOfCurriculumQueriesStudents() throws Exception {
		signIn("teacher");
		// teacher may administer algebra, so the matching students come back with their count and
		// loaded problems: amy has 2, bob has 0.
		Web.Page page = web.send("cmd", "queryStudent", "curriculum_name", "algebra", "last_name", "Sm");
		assertEquals("/queryStudent.jsp", page.forward);
		assertEquals(2, page.attributes.get("student_count"));
		List students = (List) page.attributes.get("student");
		assertEquals("amy", ((Student) students.get(0)).getStudentName());
		assertEquals(2, ((Student) students.get(0)).getProblems().size());
		assertEquals("bob", ((Student) students.get(1)).getStudentName());
		assertEquals(0, ((Student) students.get(1)).getProblems().size());
		// With no search field given, the student attribute is not set.
		assertNull(web.send("cmd", "queryStudent", "curriculum_name", "algebra").attributes.get("student"));

		signIn("amy");
		// amy may not administer, so authorizedAdmin's message is shown instead of a forward.
		page = web.send("cmd", "queryStudent", "curriculum_name", "algebra", "last_name", "Sm");
		assertNull(page.forward);
		assertTrue(page.text().contains("User amy is not authorized to administer 'algebra'."));
	}

	@Test
	public void studentQueriesOwnProgressAndIsSignedOut() throws Exception {
		signIn("amy");
		web.send("cmd", "done", "student_problem_id", first);
		// querySingleStudent lists the signed-in student's problems in order, with their
		// completion codes, and then signs the student out.
		Web.Page page = web.send("cmd", "querySingleStudent", "curriculum_name", "algebra");
		assertEquals("/querySingleStudent.jsp", page.forward);
		Student amy = (Student) ((List) page.attributes.get("student")).get(0);
		assertEquals("DONE", ((ProblemSession) amy.getProblems().get(0)).getCompletionCode());
		assertEquals("UNTRIED", ((ProblemSession) amy.getProblems().get(1)).getCompletionCode());
		assertEquals(TO_LOGIN + "null", web.send("cmd", "resume").redirect);
	}

	@Test
	public void surveyAnswersAreStoredAndNextProblemDelivered() throws Exception {
		signIn("amy");
		// ts_q1 and ts_q2 are stored and "other" is not, giving 2 rows. The repeated ts_q2 values
		// are joined with ", ", first is marked DONE, and the next problem is delivered.
		Web.Page page = web.send("cmd", "storeSurveyResponse", "student_problem_id", first,
				"ts_q1", "yes", "ts_q2", "a", "ts_q2", "b", "other", "x");
		assertEquals("yes", query("SELECT student_answer FROM student_response WHERE step_name='ts_q1' AND student_problem_id=" + first));
		assertEquals("a, b", query("SELECT student_answer FROM student_response WHERE step_name='ts_q2'"));
		assertEquals("2", query("SELECT COUNT(*) FROM student_response"));
		assertEquals("DONE", query("SELECT completion_code FROM student_problem WHERE student_problem_id=" + first));
		assertEquals("two-steps", problem(page).getProblemName());
	}

	@Test
	public void logoutSignsOut() throws Exception {
		signIn("amy");
		// After logout, a resume even with an admit code goes to login, so the session's sign-in
		// is gone.
		assertEquals(TO_LOGIN + "null", web.send("cmd", "logout").redirect);
		assertEquals(TO_LOGIN + "ALG-A", web.send("cmd", "resume", "admit_code", "ALG-A").redirect);
	}

	@Test
	public void servletStubAnswersDemoMessageForUser() throws Exception {
		signIn("amy");
		// The answer names the signed-in user in a meta element.
		assertTrue(web.send("cmd", "servlet_stub").text().contains("<meta user_id=\"amy\"/>"));
	}

	@Test
	public void unknownCmdGivesErrorPage() throws Exception {
		signIn("amy");
		// An unknown cmd produces an error page that names it.
		assertTrue(web.send("cmd", "bogus").text().contains("Exception: cmd bogus not supported"));
	}
}
