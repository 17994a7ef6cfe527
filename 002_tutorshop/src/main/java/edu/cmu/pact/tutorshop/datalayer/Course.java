/*
 * Serializable value object for one course row: curriculum, course name and admit code are fixed
 * at construction, while assignment weight and assignee count are filled in from the database.
 */
package edu.cmu.pact.tutorshop.datalayer;

import java.io.Serializable;

/**
 * @see CourseAssigner
 * @see CourseAssignerFactory
 */
public class Course implements Serializable, Cloneable {

	private String curriculumName;
	private String courseName;
	private String admitCode;
	/**
	 * Default used until a weight is read from the database.
	 */
	private double assignmentWeight = 1.0;
	private int nAssignees;
	
	Course (String curriculumName, String courseName, String admitCode)
	{
		this.curriculumName = curriculumName;
		this.courseName = courseName;
		this.admitCode = admitCode;
	}
	
	/**
	 * Gives curriculum, course name and admit code in brackets, e.g. [c,n,a]; weight and count are
	 * left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("[");
		
		sb.append(curriculumName).append(",");
		sb.append(courseName).append(",");
		sb.append(admitCode).append("]");
		
		return sb.toString();
	}
	
	public String getAdmitCode() {
		return admitCode;
	}
	
	public String getCourseName() {
		return courseName;
	}
	
	public String getCurriculumName() {
		return curriculumName;
	}
	
	public double getAssignmentWeight() {
		return assignmentWeight;
	}

	// package visibility: only set by the data layer from the DB
	void setAssignmentWeight(double assignmentWeight) {
		this.assignmentWeight = assignmentWeight;
	}
	
	public int getNAssignees() {
		return nAssignees;
	}
	
	public void setNAssignees(int assignees) {
		nAssignees = assignees;
	}
	
}
