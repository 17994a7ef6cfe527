package edu.cmu.pact.tutorshop.datalayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Table names, column names, and placeholder tokens for query templates.
 */
public class DbConstants {
	
	public static final String UNKNOWN = "unknown";

	/* DATABASE TABLE NAMES */
	public static final String COURSE_TABLE = "course";
	public static final String PROBLEM_TABLE = "problem";
	public static final String COURSE_PROBLEM_TABLE = "course_problem";
	public static final String COURSE_PROBLEM_PROBLEM_MAP_TABLE = 
		"course_problem_problem_map";
	public static final String STUDENT_TABLE = "student";
	public static final String CURRICULUM_TABLE = "curriculum";
	/** name of table relating student to course problems. */
	public static final String STUDENT_PROBLEM_TABLE = "student_problem";
	/** name of table relating students to their activities in course problems. */
	public static final String STUDENT_RESPONSE_TABLE = "student_response";

	/**
	 * DATABASE FIELD NAMES and the placeholders substituted for their values in queries.
	 */
	public static final String STUDENT_COUNT = "student_count" ;
	/**
	 * Each placeholder is its column name between _%%_ markers, e.g. SCHOOL_NAME_VALUE for
	 * SCHOOL_NAME.
	 */
	public static final String STUDENT_COUNT_VALUE = "_%%_student_count_%%_" ;
	public static final String COURSE_ID = "course_id";
	public static final String SCHOOL_NAME = "school_name";
	public static final String SCHOOL_NAME_VALUE = "_%%_school_name_%%_";
	public static final String STUDY_NAME = "study_name";
	public static final String CURRICULUM_NAME = "curriculum_name";
	public static final String CURRICULUM_NAME_VALUE = "_%%_curriculum_name_%%_";
	/** key in logged info giving full name of curriculum in which this problem
	 * is being worked. */
	public static final String CURRICULUM_FOR_LOG = "curriculum_for_log";
	public static final String COURSE_NAME = "course_name";
	public static final String ADMIT_CODE = "admit_code";
	public static final String ADMIT_CODE_VALUE = "_%%_admit_code_%%_";
	public static final String ASSIGNMENT_WEIGHT = "assignment_weight";
	public static final String LAST_ASSIGN_TIME = "last_assign_time";
	public static final String N_ASSIGNEES = "n_assignees";
	public static final String PROBLEM_ID = "problem_id";
	public static final String PROBLEM_NAME = "problem_name";
	public static final String DESCRIPTION = "description";
	public static final String PLATFORM = "platform";
	public static final String STUDENT_INTERFACE = "student_interface";
	public static final String PROBLEM_FILE = "problem_file";
	public static final String COURSE_PROBLEM_ID = "course_problem_id";
	public static final String COURSE_PROBLEM_ID_VALUE = "_%%_course_problem_id_%%_" ;
	public static final String UNIT_NAME = "unit_name";
	public static final String SECTION_NAME = "section_name";
	public static final String SEQUENCE_NO = "sequence_no";
	public static final String STUDENT_PROBLEM_ID = "student_problem_id";
	public static final String STUDENT_PROBLEM_ID_VALUE = "_%%_student_problem_id_%%_" ;
	public static final String STUDENT_NAME = "student_name";
	public static final String STUDENT_NAME_VALUE = "_%%_student_name_%%_";
	public static final String FIRST_NAME = "first_name";
	public static final String FIRST_NAME_VALUE = "_%%_first_name_%%_";
	public static final String LAST_NAME = "last_name";
	public static final String LAST_NAME_VALUE = "_%%_last_name_%%_";
	public static final String EMAIL_ADDRESS = "email_address";
	public static final String EMAIL_ADDRESS_VALUE = "_%%_email_address_%%_";
	public static final String END_TIME = "end_time";
	public static final String END_TIME_VALUE = "_%%_end_time_%%_";
	/**
	 * Sentinel date string; isBeginningOfTime gives the tolerance used when dates are read back.
	 */
	public static final String BEGINNING_OF_TIME = "1970/01/01";
	public static final String COMPLETION_CODE = "completion_code";
	public static final String COMPLETION_CODE_VALUE = "_%%_completion_code_%%_";
	/** value to be used for {@link #COMPLETION_CODE_VALUE} for unfinished problems. */
	public static final String UNTRIED_CODE = "UNTRIED";
	/** code to be recorded as completion code value when student finished the last problem given him. */
	public static final String DONE_CODE = "DONE";
	/** code to be recorded as completion code value when student skipped the problem given him. */
	public static final String SKIP_CODE = "SKIP";
	public static final String SCORE = "score";
	/**
	 * A string, not a number, like the other column values here.
	 */
	public static final String ZERO_SCORE = "0";
	/** student's answer to the problem as a whole. */ 
	public static final String STUDENT_ANSWER = "student_answer";
	public static final String STUDENT_ANSWER_VALUE = "_%%_student_answer_%%_";
	public static final String STUDENT_RESPONSE_ID = "student_response_id";
	public static final String STEP_NAME = "step_name";
	public static final String STEP_NAME_VALUE = "_%%_step_name_%%_";

	
	/** Format according to {@link #dateFmt}. */
	public static String now() {
		// Uses the JVM's default time zone, and the result carries no zone, e.g. 2001-02-03
		// 04:05:06.
		Date result = new Date();
		synchronized (dateFmt) {
			return dateFmt.format(result);
		}
	}
	
	/** Shared by all threads, so used only under its own lock. */
	private static final DateFormat dateFmt = 
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 24*3600*1000+1000 = 86,401,000 ms, one day and one second after the epoch. This is still
	 * within int range. A stored 1970/01/01 in a zone within a day of UTC falls at or before it.
	 */
	private static final Date beginningOfTime = new Date(24*3600*1000+1000);
	
	
	/** True if the date is no later than one day and one second after the epoch. */
	public static boolean isBeginningOfTime(Date date) {
		long d = date.getTime(), b = beginningOfTime.getTime();
		// Inclusive, so a date exactly at the bound counts. A null date throws
		// NullPointerException.
		return d <= b;
	}
	
	
	/** This is a constants-only class, so don't allow instances. */
	private DbConstants() { }
}
