/*
 * Tests how the balanced and round-robin assigners hand out algebra admit codes, and how the
 * factory picks and caches assigners. Each test first reloads the fixture from TestDatabase, where
 * ALG-A has 2 assignees, ALG-B has 1 and ALG-Z has weight 0.
 */
package edu.cmu.pact.tutorshop.datalayer;

import static edu.cmu.pact.tutorshop.TestDatabase.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.cmu.pact.tutorshop.TestDatabase;

import org.junit.Before;
import org.junit.Test;

/**
 * How admit codes of a curriculum are handed out.
 */
public class CourseAssignerTest {

	@Before
	public void load() {
		TestDatabase.load();
	}

	private static String assignees(String admitCode) {
		return query("SELECT n_assignees FROM course WHERE admit_code=?", admitCode);
	}

	@Test
	public void balancedPicksLeastAssignedAndNeverWeightZero() {
		CourseAssigner assigner = new BalancedCourseAssigner("tutoring", "algebra");
		// anyCourse returns the least-assigned course, ALG-B, without raising its count.
		// nextCourse then raises ALG-B from 1 to 2.
		assertEquals("ALG-B", assigner.anyCourse());
		assertEquals("1", assignees("ALG-B"));

		assertEquals("ALG-B", assigner.nextCourse());
		assertEquals("2", assignees("ALG-B"));
		for (int i = 0; i < 3; i++)
			assertNotEquals("ALG-Z", assigner.nextCourse());
		// The sum starts at 2 + 1 = 3, and each of the four nextCourse calls adds one, giving 7.
		// The weight-0 ALG-Z stays at 0.
		assertEquals(7, Integer.parseInt(assignees("ALG-A")) + Integer.parseInt(assignees("ALG-B")));
		assertEquals("0", assignees("ALG-Z"));
		// A curriculum with no courses gives null rather than an exception.
		assertEquals(null, new BalancedCourseAssigner("tutoring", "no such curriculum").nextCourse());
	}

	@Test
	public void roundRobinTakesTurnsSkippingWeightZero() {
		CourseAssigner assigner = new RoundRobinCourseAssigner("tutoring", "algebra");
		// Every call must give ALG-A or ALG-B, and never the same code twice in a row.
		String previous = assigner.nextCourse();
		for (int i = 0; i < 4; i++) {
			String next = assigner.nextCourse();
			assertTrue(next, next.equals("ALG-A") || next.equals("ALG-B"));
			assertNotEquals(previous, next);
			previous = next;
		}
		assertEquals("ALG-A", assigner.anyCourse());
	}

	@Test
	public void factoryChoosesByMethodAndKeepsOneAssignerPerSchoolAndCurriculum() {
		// Each assertion uses its own school name, so assigners cached under one school don't
		// affect the others.
		CourseAssigner roundRobin = CourseAssignerFactory.getCourseAssigner("RoundRobin", "tutoring", "algebra", "factory 1");
		assertTrue(roundRobin instanceof RoundRobinCourseAssigner);
		// The first call for a school and curriculum fixes the assigner. A later call naming a
		// different method still gets the same object.
		assertSame(roundRobin, CourseAssignerFactory.getCourseAssigner("balanced", "tutoring", "algebra", "factory 1"));
		// A null or unknown method gives a balanced assigner.
		assertTrue(CourseAssignerFactory.getCourseAssigner(null, "tutoring", "algebra", "factory 2") instanceof BalancedCourseAssigner);
		assertTrue(CourseAssignerFactory.getCourseAssigner("other", "tutoring", "algebra", "factory 3") instanceof BalancedCourseAssigner);
		// ALG-B is looked up to its curriculum, algebra, which returns the assigner already cached
		// for factory 1.
		assertSame(roundRobin, CourseAssignerFactory.getAssignerForAdmitCode(null, "tutoring", "ALG-B", "factory 1"));
	}
}
