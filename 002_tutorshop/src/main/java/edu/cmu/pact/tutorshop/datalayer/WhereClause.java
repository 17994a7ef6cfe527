package edu.cmu.pact.tutorshop.datalayer;

import java.util.Iterator;
import java.util.List;

/** Class for generating SQL "WHERE" clauses and assembling the appropriate
 *  query string.  Construct the clauses, then add them to a query string
 *  with {@link #setWhereClause(java.lang.String, java.util.List)}
 *  or {@link #setWhereClause(java.lang.String, edu.cmu.pact.tutorshop.datalayer.WhereClause)}.
 */
public class WhereClause {

	/**
	 * Builds one "field op value" test. toString() makes it literal SQL text rather than a bind
	 * parameter.
	 */
	private boolean doQuotes = true;
	private String operator = "=";
	private String fieldName;
	private String value;
	
	/** Assign the given WHERE field name and value. 
	 * @param fieldName column name in some table
	 * @param value to test for <code>equality</code>,
	 *  as in <code>fieldName = value</code>
	 */
	WhereClause(String fieldName, String value) {
		this(fieldName, value, "=");
	}

	/** Assign the given WHERE field name, value and operator. 
	 * @param fieldName column name in some table
	 * @param value to test with the operator,
	 *  as in <code>fieldName operator value</code>
	 * @param operator comparison operator, such as "=" or "like"
	 */
	WhereClause(String fieldName, String value, String operator) {
		super();
		this.fieldName = fieldName;
		this.value = value;
		this.operator = operator;
	}
	
	public String toString() {
		// Doubling each single quote keeps value inside one SQL string literal, so O'Neil becomes
		// 'O''Neil'. value must not be null.
		if (doQuotes) {
			// LIKE is matched ignoring case. It gets spaces around the operator and a trailing %
			// for a prefix match, giving name like 'Sm%'. Other operators are joined with no
			// spaces, giving name='Sm'.
			if (operator.equalsIgnoreCase("LIKE"))
				return fieldName + " " + operator+" '"+value.replaceAll("'", "''")+"%'";
			return fieldName + operator+ "'"+value.replaceAll("'", "''") + "'";
		}
		return fieldName + operator+ value;
	}

	/** Append &quot;WHERE&quot; and the field/value test to 
	 *  query string. 
	 *  @param query
	 *  @param test - may be null 
	 *  @return query with &quot;WHERE&quot; and test appended,
	 *  or query unaltered if test is null. */
	public static String setWhereClause(String query, WhereClause test) {
		// A null test leaves the query unchanged.
		if (test == null)
			return query;
		
		StringBuffer result = new StringBuffer(query);
		result.append(" WHERE ").append(test.toString());
		return result.toString();
	}

	/** Append &quot;WHERE&quot; and field/value tests to 
	 *  query string. 
	 *  @param query
	 *  @param tests - may be null (in which case no 
	 *  where clause appended)
	 *  @return query with WHERE clauses appended - may
	 *  be unchanged if tests is null or empty */
	public static String setWhereClause(String query, List tests) {
		// A null or empty list leaves the query unchanged.
		if (tests == null || tests.size() < 1)
			return query;

		StringBuffer result = new StringBuffer(query);
		Iterator it = tests.iterator();
		boolean atStart = true;
		while (it.hasNext()) {
			WhereClause whereClause = (WhereClause) it.next();
			// The first clause opens with WHERE and every later one is joined with AND.
			result.append(atStart?" WHERE ":" AND ");
			result.append(whereClause.toString());
			atStart = false;
		}
		return result.toString();
	}
}
