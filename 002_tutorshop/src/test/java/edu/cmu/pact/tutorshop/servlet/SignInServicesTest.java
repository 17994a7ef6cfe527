/*
 * Runs TutorProblemServlet and RegisterServlet behind LoginFilter, with auth_method passed as an
 * init parameter over web.xml's value. A request with no sign-in is redirected to TO_LOGIN plus
 * the admit code sent, or "null" when none was sent. A sign-in lasts across the requests of one
 * Web until cmd=logout.
 */
package edu.cmu.pact.tutorshop.servlet;

import static edu.cmu.pact.tutorshop.TestDatabase.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beginmind.login.web.LoginFilter;

import edu.cmu.pact.tutorshop.TestDatabase;
import edu.cmu.pact.tutorshop.datalayer.ProblemSession;

import org.junit.Before;
import org.junit.Test;

/**
 * Registration and sign-in under the OLI and DataShop sign-in, through the login service's filter as the Jetty
 * run configurations set it up.
 */
public class SignInServicesTest {

	/**
	 * Every redirect to the login page starts with this prefix; tests append the expected admit
	 * code.
	 */
	private static final String TO_LOGIN = "login.jsp?url_for_response=NewRegister&admit_code=";

	@Before
	public void load() {
		TestDatabase.load();
	}

	private static Web tutor(String method) throws Exception {
		// The auth_method pair overrides web.xml, so the same servlet runs under OLI or datashop
		// sign-in.
		return new Web(new TutorProblemServlet(), "NewRegister", new LoginFilter(), "auth_method", method);
	}

	@Test
	public void oliSignInLastsUntilLogout() throws Exception {
		Web web = tutor("OLI");
		assertEquals(TO_LOGIN + "ALG-A", web.send("admit_code", "ALG-A").redirect);

		// Basic credentials make olga a student on first use. Once they are cleared the next
		// request still passes, so the sign-in is held beyond the header.
		web.basic("olga", "secret");
		assertEquals("/launchHtml.jsp", web.send("admit_code", "ALG-A").forward);
		assertEquals("1", query("SELECT COUNT(*) FROM student WHERE student_name='olga'"));
		web.basic(null, null);
		assertEquals("/launchHtml.jsp", web.send("cmd", "resume", "admit_code", "ALG-B").forward);

		assertEquals(TO_LOGIN + "null", web.send("cmd", "logout").redirect);
		assertEquals(TO_LOGIN + "ALG-B", web.send("cmd", "resume", "admit_code", "ALG-B").redirect);
	}

	@Test
	public void datashopLoginOpensSessionForLaterRequests() throws Exception {
		Web web = tutor("datashop");
		web.session();
		// An empty password1 is refused, and no student row is made for dana.
		assertEquals(TO_LOGIN + "ALG-A", web.send("cmd", "login", "user_guid", "dana", "password1", "", "admit_code", "ALG-A").redirect);
		assertNull(query("SELECT student_name FROM student WHERE student_name='dana'"));

		Web.Page page = web.send("cmd", "login", "user_guid", "dana", "password1", "pw", "admit_code", "ALG-A");
		ProblemSession problem = (ProblemSession) page.attributes.get("problemSession");
		assertEquals("solve-x", problem.getProblemName());
		// doneNext on the problem from the login request leads to the course-done page, in the
		// same session.
		page = web.send("cmd", "doneNext", "student_problem_id", "" + problem.getStudentProblemId());
		assertEquals("/doneWithCourse.jsp", page.forward);

		assertEquals(TO_LOGIN + "null", web.send("cmd", "logout").redirect);
		assertEquals(TO_LOGIN + "null", web.send("cmd", "resume").redirect);
	}

	@Test
	public void oliRegistrationGoesToOliOverHttps() throws Exception {
		Web web = new Web(new RegisterServlet(), "Register", new LoginFilter(), "auth_method", "OLI");
		Web.Page page = web.send("school_name", "OLI school", "curriculum_name", "algebra");
		assertEquals("/jcourse/webui/register.do", page.attributes.get("url_for_redirect"));
		assertEquals(Boolean.FALSE, page.attributes.get("url_is_local"));
		assertEquals("/forwardToRegistration.jsp", page.forward);

		// With oli.enabled set, the request is redirected to https at the same URL, with every
		// parameter re-encoded in order. Repeated names are kept and '&' becomes %26. The property
		// is cleared in finally so later tests see it unset.
		System.setProperty("oli.enabled", "true");
		try {
			page = web.send("school_name", "OLI school", "curriculum_name", "algebra", "curriculum_name", "a&b");
			assertEquals("https://localhost:8080/Register?school_name=OLI+school&curriculum_name=algebra&curriculum_name=a%26b",
					page.redirect);
			assertNull(page.forward);
		} finally {
			System.clearProperty("oli.enabled");
		}
	}
}
