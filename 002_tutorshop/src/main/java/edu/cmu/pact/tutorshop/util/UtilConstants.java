package edu.cmu.pact.tutorshop.util;

/**
 * Names shared by the servlets.
 */
public class UtilConstants {

	/** Name of the cookie that keeps the student's school between requests. */
	public static final String SCHOOL_COOKIE = "school_name";

	/** This is a constants-only class, so don't allow instances. */
	private UtilConstants() { }
}
