/*
 * Abstract base that holds a data source name and optional credentials for subclasses, which
 * supply getConnection; the shared close helpers release JDBC objects and rethrow any SQLException
 * as LogException, with the class name and step in its message.
 */
package edu.cmu.pact.tutorshop.datalayer;

import edu.cmu.pact.tutorshop.util.LogException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public abstract class ConnectionFactory {
	/**
	 * Static, so one flag is shared by every factory instance; closeEverything resets it whenever
	 * it closes a connection.
	 */
	private static boolean isOpen = false;
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private String dsn;
	private String userId = null;
	private String password = null;

	
	/**
	 * After creating the object call {@link #setDsn(String)}.
	 */
	protected ConnectionFactory() {}
	
	protected ConnectionFactory(String dsn) {
		this.dsn = dsn;
	}
	
	protected ConnectionFactory(String dsn, String userId, String password) {
		this.dsn = dsn;
		this.userId = userId;
		this.password = password;
	}
	
	/**
	 * Trims the value, so a null argument throws NullPointerException.
	 */
	protected void setDsn(String value) { dsn = value.trim(); }
	
	protected void setUserId(String value) { userId = value.trim(); }

	protected void setPassword(String value) { password = value.trim(); }

	protected String getDsn() { return dsn; }
	
	protected String getUserId() { return userId; }
	
	protected String getPassword() { return password; }
	
	public abstract Connection getConnection();
	
	public void closeStatement(Statement stmt) { 
		try {
			if (stmt != null)
				stmt.close();
		} catch (SQLException ex) {
			String message = 
				getClass().getName() + " : " + "closeStatement : " + ex.getMessage();
			throw new LogException(message, ex, logger);
		}
	}
	
	/**
	 * Closes in reverse order of use: result set, then statement, then connection; null arguments
	 * are skipped, and an SQLException from one close skips the closes after it.
	 */
	public void closeEverything(Connection cxn, Statement stmt, ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (cxn != null) {
				isOpen = false;
				logger.debug("                   CLOSING CONNECTION");
				cxn.close();	
			}
				
		} catch (SQLException ex) {
			String message = 
				getClass().getName() + " : " + "closeEverything : " + ex.getMessage();
			throw new LogException(message, ex, logger);
		}
	}

}
