package edu.cmu.pact.tutorshop.datalayer;

/**
 * Return the {@link StudentDB} and the {@link ProblemSessionFactory} appropriate to the LMS.
 */
public class LMSFactory {

	public static final String LMS_PARAM = "lms_name";

	
	/**
	 * Static methods only, so no instances.
	 */
	private LMSFactory() { }
	
	
	/** Return {@link StudentDB} appropriate to the LMS. Currently, there's only one kind. */
	public static StudentDB getStudentDB(String lmsName) { return new StudentDB(); }

	
	/**
	 * Return {@link ProblemSessionFactory} appropriate to the LMS. Currently, there's only one kind.
	 */
	public static ProblemSessionFactory getProblemSessionFactory(String lmsName) {
		// Ignores lmsName and returns a new factory on every call.
		return new FixedSequenceProblemSessionFactory();
	}

}
