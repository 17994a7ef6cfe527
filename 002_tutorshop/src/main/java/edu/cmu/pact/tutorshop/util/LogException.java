package edu.cmu.pact.tutorshop.util;

import org.apache.log4j.Logger;

/**
 * Unchecked exception of the tutoring web app. The constructors given a {@link Logger} log the message
 * there as they are made, so a caller may also create one only to log it.
 */
public class LogException extends RuntimeException {

	public LogException(String message) {
		super(message);
	}

	public LogException(String message, Logger logger) {
		super(message);
		logger.error(message);
	}

	public LogException(String message, Throwable cause, Logger logger) {
		super(message, cause);
		logger.error(message, cause);
	}

	public LogException(Throwable cause) {
		super(cause);
	}
}
