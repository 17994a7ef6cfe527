package edu.cmu.pact.tutorshop.datalayer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The four user-entry text fields are never null, because the setters turn null into "". That lets
 * equals, compareTo and StudentDB call methods on them directly.
 */
public class Student implements Serializable, Comparable {
	// user-entry fields
	private String studentName = "";

	private String emailAddress = "";

	private String firstName = "";

	private String lastName = "";

	/** Name of the study for this student. */
	private String curriculumName;

	private List problems;

	/**
	 * All fields start empty, so isBlank() is true for an instance made this way.
	 */
	public Student() {
		this("");
	}

	public Student(String studentName) {
		setStudentName(studentName);
	}

	/**
	 * @return Returns the emailAddress.
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * @return Returns the firstName.
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @return Returns the lastName.
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @param emailAddress
	 *            The emailAddress to set.
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = (emailAddress == null ? "" : emailAddress);
	}

	/**
	 * @param firstName
	 *            The firstName to set.
	 */
	public void setFirstName(String firstName) {
		this.firstName = (firstName == null ? "" : firstName);
	}

	/**
	 * @param lastName
	 *            The lastName to set.
	 */
	public void setLastName(String lastName) {
		this.lastName = (lastName == null ? "" : lastName);
	}

	/**
	 * 
	 * @return Returns the studentName.
	 */
	public String getStudentName() {
		return studentName;
	}

	/**
	 * 
	 * @param studentName
	 *            The studentName to set.
	 */
	public void setStudentName(String studentName) {
		this.studentName = (studentName == null ? "" : studentName);
	}

	public String toString() {
		StringBuffer result = new StringBuffer("[");
		result.append(getStudentName()).append(",");
		result.append(getFirstName()).append(",");
		result.append(getLastName()).append(",");
		result.append(getEmailAddress()).append("]");
		return result.toString();
	}

	/** Override to compare column values with parameter's values. */
	public boolean equals(Object other) {
		if (!(other instanceof Student)) {
			return false;
		}
		Student o = (Student) other;
		return getStudentName().equalsIgnoreCase(o.getStudentName())
				&& getFirstName().equalsIgnoreCase(o.getFirstName())
				&& getLastName().equalsIgnoreCase(o.getLastName())
				&& getEmailAddress().equalsIgnoreCase(o.getEmailAddress());
	}

	/** Consistent with {@link #equals(Object)}, which ignores case. */
	public int hashCode() {
		return Arrays.hashCode(toString().codePoints()
				.map(c -> Character.toLowerCase(Character.toUpperCase(c))).toArray());
	}

	/** Compare by last name, first name, student name, email. */
	public int compareTo(Object other) {
		int result = 0;
		if (other == null) {
			throw new NullPointerException("null compared to " + this);
		}
		if (!(other instanceof Student)) {
			throw new ClassCastException(other + " compared to " + this);
		}
		Student o = (Student) other;
		if (0 != (result = getLastName().compareToIgnoreCase(o.getLastName()))) {
			return result;
		}
		if (0 != (result = getFirstName().compareToIgnoreCase(o
				.getFirstName()))) {
			return result;
		}
		if (0 != (result = getStudentName().compareToIgnoreCase(o
				.getStudentName()))) {
			return result;
		}
		return getEmailAddress().compareToIgnoreCase(
				o.getEmailAddress());
	}

	/** @return {@link #curriculumName} */
	String getCurriculumName() {
		return curriculumName;
	}

	/** Sets {@link #curriculumName}.
	 * @param curriculumName to set
	 */
	void setCurriculumName(String curriculumName) {
		this.curriculumName = curriculumName;
	}

	/** @return {@link #problems} */
	public List getProblems() {
		return problems;
	}

	/** @param problems to set {@link #problems} */
	public void setProblems(List problems) {
		this.problems = problems;
	}
	
	/** @return true if all user-entry text fields are blank */
	public boolean isBlank() {
		if (getStudentName() != null && getStudentName().length() > 0)
			return false;
		if (getFirstName() != null && getFirstName().length() > 0)
			return false;
		if (getLastName() != null && getLastName().length() > 0)
			return false;
		if (getEmailAddress() != null && getEmailAddress().length() > 0)
			return false;
		return true;
	}

}
