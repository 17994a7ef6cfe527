/*
 * Unchecked exception for a student with no problems left; the no-argument form carries a default
 * message.
 */
package edu.cmu.pact.tutorshop.datalayer;

public class NoMoreProblemsException extends RuntimeException {

	public NoMoreProblemsException() {
		super("You have completed all the problems assigned.");
	}

	public NoMoreProblemsException(String message) {
		super(message);
	}

}
