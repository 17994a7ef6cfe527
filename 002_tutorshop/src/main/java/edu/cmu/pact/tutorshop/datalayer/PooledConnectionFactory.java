/*
 * Supplies container-pooled JDBC connections: each call opens a JNDI naming context, looks up a
 * DataSource under the stored name and asks it for a connection, which the caller must close.
 * Lookup or connection failures become LogException.
 */
package edu.cmu.pact.tutorshop.datalayer;

import edu.cmu.pact.tutorshop.util.LogException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class PooledConnectionFactory extends ConnectionFactory {

	private Logger logger = Logger.getLogger(this.getClass().getName());
	/**
	 * JNDI name used by the no-argument constructor.
	 */
	private static final String DSN = "java:comp/env/jdbc/TutorshopDS";

	public PooledConnectionFactory() {
		this(DSN);
	}
	
	public PooledConnectionFactory(String dsn) {
		super(dsn);
	}
	
	public Connection getConnection() {
		InitialContext ctx = null;
		
		try
		{
			ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup(getDsn());
			Connection cn = ds.getConnection();
			
			return cn;
		}
		catch (NamingException ex)
		{
			String message = 
				getClass().getName() + " : " + "getConnection for dsn(" 
					+ getDsn() + "): " + ex.getMessage();
			throw new LogException(message, ex, logger);

		}
		catch (SQLException ex)
		{
			String message = 
				getClass().getName() + " : " + "getConnection for dsn(" 
					+ getDsn() + "): " + ex.getMessage();
			throw new LogException(message, ex, logger);
		}
		finally
		{
			// Failures closing the context are only logged, so they never replace the returned
			// connection or the exception already thrown.
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (Exception ex) {
				logger.warn("Context close exception: " + ex.getMessage());
			}
		}
	}
}
