/*
 * Drives RegisterServlet through Web, with web.xml's init parameters and no filter. Checks the
 * forward target, the attributes set for the registration page, the school cookie, and the
 * course's assignee count in the database.
 */
package edu.cmu.pact.tutorshop.servlet;

import static edu.cmu.pact.tutorshop.TestDatabase.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.pact.tutorshop.TestDatabase;

import org.junit.Before;
import org.junit.Test;

/**
 * Registration: RegisterServlet at /Register, with the local sign-in of web.xml.
 */
public class RegisterServletTest {

	@Before
	public void load() {
		TestDatabase.load();
	}

	@Test
	public void registrationKeepsSchoolAndSendsOnWithAdmitCode() throws Exception {
		Web web = new Web(new RegisterServlet(), "Register", null);
		Web.Page page = web.send("school_name", "Hill School", "curriculum_name", "algebra");
		assertEquals("/forwardToRegistration.jsp", page.forward);
		assertEquals("/newregistration.jsp", page.attributes.get("url_for_redirect"));
		assertEquals(Boolean.TRUE, page.attributes.get("url_is_local"));
		assertEquals("NewRegister", page.attributes.get("url_for_response"));
		assertEquals("ALG-B", page.attributes.get("admit_code"));
		assertEquals("school_name", web.cookies().get(0).getName());
		assertEquals("Hill School", web.cookies().get(0).getValue());
		assertEquals("1", query("SELECT n_assignees FROM course WHERE admit_code='ALG-B'"));
	}

	@Test
	public void registrationWithoutSchoolStillSendsOn() throws Exception {
		Web web = new Web(new RegisterServlet(), "Register", null);
		// Without school_name no cookie is set. With roundrobin this request is given ALG-A.
		Web.Page page = web.send("curriculum_name", "algebra", "course_assignment_method", "roundrobin");
		assertEquals("/forwardToRegistration.jsp", page.forward);
		assertEquals("ALG-A", page.attributes.get("admit_code"));
		assertTrue(web.cookies().isEmpty());
	}
}
