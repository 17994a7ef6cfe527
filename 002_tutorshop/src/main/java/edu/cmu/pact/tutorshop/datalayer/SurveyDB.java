package edu.cmu.pact.tutorshop.datalayer;

import edu.cmu.pact.tutorshop.util.LogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Writes student responses through connections from connectionFactory, always closing them in
 * finally.
 */
public class SurveyDB {
    private Logger logger = Logger.getLogger(this.getClass().getName());
    private ConnectionFactory connectionFactory = null;

    public SurveyDB() {this(new PooledConnectionFactory());}

    public SurveyDB(ConnectionFactory connFactory) {
        connectionFactory = connFactory;
    }
	
    private final String INSERT_STUDENT_RESPONSE =
        "INSERT INTO student_response (student_problem_id, step_name, student_answer, end_time) "+
        " VALUES (?, ?, ?, ?)";
    
    /**
     * add a student's open-ended responses to an interface
     *
     */
    public void record(String studentProblemID, String stepName, String studentAnswer, String endTime) {
    	// Only allow one record method to be active at any given time
    	// to deal with the (unlikely) case that two users submit at
    	// same time
		synchronized(this) {

			logger.debug("old student answer is: " + studentAnswer);
								
			String query = INSERT_STUDENT_RESPONSE;
			
			Connection connection = null;
			PreparedStatement statement = null;
			ResultSet rs = null;
			
			try {
				connection = connectionFactory.getConnection();

				statement = connection.prepareStatement(query);
				statement.setString(1, studentProblemID);
				statement.setString(2, stepName);
				statement.setString(3, studentAnswer);
				statement.setString(4, endTime);
				logger.debug("query is " + query);
				statement.execute();
			} catch (SQLException ex) {
				// The failing SQL text is added to the message.
				String message = getClass().getName() + " : " + ex.getMessage() +" query is: "+query;
				throw new LogException(message, ex, logger);
			} finally {
			    connectionFactory.closeEverything(connection, statement, rs);
			}
		}
	}
    
    /** Translate occurrences of the delimiter to two of them.
     * @param s to be translated
     * @param delim occurrences to be doubled
	 * @return s with each occurrence of delim doubled.
	 */
	public static String doubleDelimiters(String s, char delim) {
		StringBuffer sb = new StringBuffer();
		String d = new Character(delim).toString();
		// With returnDelims true, each delimiter comes back as its own token and is appended
		// twice, while other text is appended once. For example, "a,b" with ',' gives "a,,b", and
		// an empty s gives "".
		StringTokenizer st = new StringTokenizer(s, d, true);
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			if (t.equals(d))
				sb.append(t);
			// need to double any delimiters
			sb.append(t);
		}
		return sb.toString();
	}

	
}
