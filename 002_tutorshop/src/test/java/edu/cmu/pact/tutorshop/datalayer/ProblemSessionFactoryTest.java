/*
 * Tests the tutoring problem-session factory against the TestDatabase fixture. It covers creating
 * a student's problem sequence, supplementary problems, recording done and skip until the course
 * runs out, listing a student's problems with end times, formatting end times from two threads,
 * and normalizing platform names. Each test reloads the fixture first, so the tables start empty
 * of student rows.
 */
package edu.cmu.pact.tutorshop.datalayer;

import static edu.cmu.pact.tutorshop.TestDatabase.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cmu.pact.tutorshop.TestDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;

/**
 * Problem delivery, done and skip below the servlet: a student's problem sequence in the fixed-sequence factory.
 */
public class ProblemSessionFactoryTest {

	/**
	 * JUnit creates a new test instance per test, so this lookup runs once for each test.
	 */
	private final ProblemSessionFactory factory = LMSFactory.getProblemSessionFactory("tutoring");

	@Before
	public void load() {
		TestDatabase.load();
	}

	@Test
	public void newStudentGetsSequenceInOrderWithSupplementaryProblems() {
		// With the create flag false and no sequence yet, the factory returns null and writes no
		// rows.
		assertNull(factory.getProblemSession("Hill", "amy", "ALG-A", false));
		assertEquals("0", query("SELECT COUNT(*) FROM student_problem"));

		// Creating the sequence writes one UNTRIED row for each of ALG-A's two course problems and
		// raises the curriculum's student_count from 0 to 1. It returns solve-x (course problem
		// 11, sequence 1) ahead of id 10, so order follows sequence, not id.
		ProblemSession first = factory.getProblemSession("Hill", "amy", "ALG-A", true);
		assertEquals("solve-x", first.getProblemName());
		assertEquals(11, first.getCourseProblemId());
		assertEquals("ALG-A", first.getAdmitCode());
		assertEquals("Algebra I", first.getCurriculumName());
		assertEquals("Section 1", first.getSectionName());
		assertEquals(1, first.getStudentCount());
		assertEquals("1", query("SELECT student_count FROM curriculum WHERE curriculum_name='algebra'"));
		assertEquals("2", query("SELECT COUNT(*) FROM student_problem WHERE student_name='amy'"
				+ " AND completion_code='UNTRIED' AND school_name='Hill'"));

		// Supplementary problems follow the map's third column: hint (1) comes before
		// worked-example (2). Each keeps its stored platform and takes the section of course
		// problem 11.
		assertEquals(2, first.getAvailableProblemsCount());
		assertEquals("hint", first.getAvailableProblem(0).getProblemName());
		assertEquals("Flash", first.getAvailableProblem(0).getPlatform());
		assertEquals("worked-example", first.getAvailableProblem(1).getProblemName());
		assertEquals("Section 1", first.getAvailableProblem(1).getSectionName());

		// asked again, the same problem, and no second sequence
		assertEquals(first.getStudentProblemId(), factory.getProblemSession("Hill", "amy", "ALG-A", true).getStudentProblemId());
		assertEquals("2", query("SELECT COUNT(*) FROM student_problem"));
	}

	@Test
	public void doneAndSkipRecordAndMoveOnUntilCourseIsFinished() {
		ProblemSession first = factory.getProblemSession("Hill", "amy", "ALG-A", true);
		// Marking done stores DONE and sets a real end time, whose year must not be the 1970
		// epoch.
		ProblemSession done = factory.updateProblemStatus(first.getStudentProblemId(), "amy", DbConstants.DONE_CODE);
		assertEquals("solve-x", done.getProblemName());
		assertEquals("DONE", query("SELECT completion_code FROM student_problem WHERE student_problem_id=?", first.getStudentProblemId()));
		assertNotEquals("1970", query("SELECT YEAR(end_time) FROM student_problem WHERE student_problem_id=?", first.getStudentProblemId()));

		ProblemSession second = factory.getProblemSession("Hill", "amy", "ALG-A", false);
		assertEquals("two-steps", second.getProblemName());
		// The stored platform HTML comes back lower-cased.
		assertEquals("html", second.getPlatform());
		assertEquals(0, second.getAvailableProblemsCount());
		factory.updateProblemStatus(second.getStudentProblemId(), "amy", DbConstants.SKIP_CODE);
		assertEquals("SKIP", query("SELECT completion_code FROM student_problem WHERE student_problem_id=?", second.getStudentProblemId()));

		// Once every problem is done or skipped, asking again throws. The message counts the
		// course's 2 problems.
		try {
			factory.getProblemSession("Hill", "amy", "ALG-A", true);
			fail("finished course gave a problem");
		} catch (NoMoreProblemsException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("2 problems"));
		}
		// An unknown student_problem_id gives null.
		assertNull(factory.updateProblemStatus(9999, "amy", DbConstants.DONE_CODE));

		// Results come in sequence order. Finished problems carry a non-empty end time, while an
		// untried one has an empty string.
		List problems = factory.getStudentProblems("amy", "algebra");
		assertEquals(2, problems.size());
		assertEquals("DONE", ((ProblemSession) problems.get(0)).getCompletionCode());
		assertTrue(((ProblemSession) problems.get(0)).getEndTime().length() > 0);
		assertEquals("SKIP", ((ProblemSession) problems.get(1)).getCompletionCode());
	}

	@Test
	public void untriedProblemShowsNoEndTime() {
		factory.getProblemSession("Hill", "amy", "ALG-A", true);
		ProblemSession untried = (ProblemSession) factory.getStudentProblems("amy", "algebra").get(1);
		assertEquals("UNTRIED", untried.getCompletionCode());
		assertEquals("", untried.getEndTime());
	}

	/** Requests format end times at the same time. */
	@Test
	public void endTimesFormattedInTwoThreadsStayRight() throws Exception {
		// Each thread formats its own session's end time 20000 times and compares it with the
		// value formatted in the main thread. The two times differ, so any result from the other
		// session counts as a mismatch.
		ExecutorService pool = Executors.newFixedThreadPool(2);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		for (final long time : new long[] { 1000000000000L, 1500000000000L }) {
			final ProblemSession ps = new ProblemSession("p", "html", "/launchHtml.jsp", "p.html");
			ps.setEndTime(new Date(time));
			final String expected = ps.getEndTime();
			results.add(pool.submit(() -> {
				for (int i = 0; i < 20000; i++)
					if (!expected.equals(ps.getEndTime()))
						return false;
				return true;
			}));
		}
		for (Future<Boolean> result : results)
			assertTrue(result.get());
		pool.shutdown();
	}

	@Test
	public void setPlatformKnowsFourPlatformsAndJspPages() {
		// The expected results are: html and video in lower case, Flash and JNLP capitalized, a
		// .jsp path kept as given, and an empty string giving Flash. A path ending in upper-case
		// .JSP is rejected with the message checked below.
		ProblemSession ps = new ProblemSession("p", "HTML", "/launchHtml.jsp", "p.html");
		assertEquals("html", ps.getPlatform());
		ps.setPlatform("flash");
		assertEquals("Flash", ps.getPlatform());
		ps.setPlatform("jnlp");
		assertEquals("JNLP", ps.getPlatform());
		ps.setPlatform("Video");
		assertEquals("video", ps.getPlatform());
		ps.setPlatform("/custom.jsp");
		assertEquals("/custom.jsp", ps.getPlatform());
		ps.setPlatform("");
		assertEquals("Flash", ps.getPlatform());
		try {
			ps.setPlatform("/custom.JSP");
			fail("unsupported platform accepted");
		} catch (IllegalArgumentException e) {
			assertEquals("tutor platform /custom.JSP is not supported", e.getMessage());
		}
	}
}
