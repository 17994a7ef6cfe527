package edu.cmu.pact.tutorshop.datalayer;

import edu.cmu.pact.tutorshop.util.EmptyIterator;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * One problem to present to a student, with its course placement and status. It may also carry the
 * problems available to that student.
 */
public class ProblemSession implements Serializable {

	/**
	 * Includes the time zone, unlike DbConstants.now(). Shared by all threads, so used only
	 * under its own lock.
	 */
	private static final DateFormat dateFmt =
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

	/** attribute name for this object. */
	public static final String PROBLEM_SESSION = "problemSession";

	public static final String FLASH_PLATFORM = "Flash";
	
	public static final String JNLP_PLATFORM = "JNLP";
	
	public static final String VIDEO_PLATFORM = "video";

	public static final String HTML_PLATFORM = "html";

	
	private String admitCode;
	/**
	 * These placeholder values are shown until the setters replace them.
	 */
	private String curriculumName = "Unspecified Curriculum";
	private String courseName = "Unspecified Course";
	private int courseProblemId = 0;
	private String description;
	private Date endTime;
	private String completionCode;
	/**
	 * Flash is also what setPlatform stores for a null or empty platform.
	 */
	private String platform = FLASH_PLATFORM; // default platform
	private String problemName;
	private String problemFile;
	private String unitName = "Unspecified Unit";
	private String sectionName = "Unspecified Section";
	private String schoolName = "Unspecified School";
	private String studyName = "Study1";
	private int studentCount;
	/** id of problem in table {@code student_problem}. */
	private int studentProblemId = 0;
	private String studentInterface;
	
	List availableProblems = null;
	
	/**
	 * Name, interface and file are checked before platform, so a bad name is reported first even
	 * if the platform is also bad.
	 */
	public ProblemSession(String problemName, String platform, String studentInterface, String problemFile)
	{
		setProblemName(problemName);
		setStudentInterface(studentInterface);
		setProblemFile(problemFile);
		setPlatform(platform);
	}

	void setCourseProblemId(int courseProblemId) {
		this.courseProblemId = courseProblemId;
	}
	
	void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	
	void setCurriculumName(String curriculumName) {
		this.curriculumName = curriculumName;
	}
	
	void setPlatform(String platform) {
		// The four known platforms match case-insensitively and are stored as the canonical
		// constant. A name ending in .jsp is kept as given, and that suffix check is
		// case-sensitive. Anything else throws.
		if (platform != null && platform.length() > 0) {
			if(platform.equalsIgnoreCase(ProblemSession.JNLP_PLATFORM))
				this.platform = ProblemSession.JNLP_PLATFORM;
			else if(platform.equalsIgnoreCase(ProblemSession.FLASH_PLATFORM))
				this.platform = ProblemSession.FLASH_PLATFORM;
			else if(platform.equalsIgnoreCase(ProblemSession.VIDEO_PLATFORM))
				this.platform = ProblemSession.VIDEO_PLATFORM;
			else if(platform.equalsIgnoreCase(ProblemSession.HTML_PLATFORM))
				this.platform = ProblemSession.HTML_PLATFORM;
			else if(platform.endsWith(".jsp"))
				this.platform = platform;
			else
				throw new IllegalArgumentException("tutor platform "+platform+" is not supported");
		}
		else {
			this.platform = ProblemSession.FLASH_PLATFORM;
		}
	}
	
	void setProblemFile(String problemFile) {
		if (problemFile == null || problemFile.length() < 1)
			throw new IllegalArgumentException("problem filename is null or empty");
		this.problemFile = problemFile;
	}
	
	void setProblemName(String problemName) {
		if (problemName == null || problemName.length() < 1)
			throw new IllegalArgumentException("problem name is null or empty");
		this.problemName = problemName;
	}

	void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	
	void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	
    void setStudentInterface(String studentInterface) {
    	if (studentInterface == null || studentInterface.length() < 1)
			throw new IllegalArgumentException("student interface filename is null or empty");
		this.studentInterface = studentInterface;
	}
    
    void setStudentProblemId(int studentProblemId) {
    	this.studentProblemId = studentProblemId;
    }
    
    void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	
	void addAvailableProblem(ProblemSession problemSession)
	{
		if (problemSession == null)
			throw new IllegalArgumentException("trying to attach null problem as available problem for " +
					getProblemName());
		if (availableProblems == null) {
			availableProblems = new ArrayList();
		}
		// The added session takes this session's school, curriculum, unit and section, overwriting
		// its own. Course name, admit code and ids are not copied.
		problemSession.setSchoolName(getSchoolName());
		problemSession.setCurriculumName(getCurriculumName());
		problemSession.setUnitName(getUnitName());
		problemSession.setSectionName(getSectionName());
        availableProblems.add(problemSession);
    }

	public int getCourseProblemId() { return courseProblemId; }

	public String getCourseName() { return courseName; }
	
	public String getCurriculumName() { return curriculumName; }
	
	public String getPlatform() { return platform; }
	
	public String getProblemFile() { return problemFile; }

	public String getProblemName() { return problemName; }

	public String getSchoolName() { return schoolName; }
	
	public String getSectionName() { return sectionName; }
	
	public String getStudentInterface() { return studentInterface; }
	
	public int getStudentProblemId() { return studentProblemId; }
	
	public String getUnitName() { return unitName; }

	public Iterator getAvailableProblems() {
		if (availableProblems == null)
			return EmptyIterator.instance();
		return availableProblems.iterator();
	}
	
	public int getAvailableProblemsCount() {
		if (availableProblems == null)
			return 0;
		return availableProblems.size();
	}
	
	public ProblemSession getAvailableProblem(int index) {
		// Also throws when no problem was ever added, whatever the index.
		if (availableProblems == null || index < 0 || availableProblems.size() <= index)
			throw new IllegalArgumentException("bad index " + index + " where availableProblems list " + 
					(availableProblems == null ? 
							"is empty" : "size is " + availableProblems.size()));
		return (ProblemSession) availableProblems.get(index);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("[");
		
		sb.append(getProblemName()).append(",");
		sb.append(getPlatform()).append(",");
		sb.append(getStudentInterface()).append(",");
		sb.append(getProblemFile()).append("]");
		
		return sb.toString();
	}
	
	public String getAdmitCode(){
		return admitCode;
	}
	
	void setAdmitCode(String admitCode)
	{
		this.admitCode = admitCode;
	}

	/** 
	 * Get number of students, as recorded in {@code student_problem} table when problem was assigned.
	 * Note	that the student count includes self in its total, so actual class size is one less
	 * than this value. 
	 * @return	student count; at least 1 once set by {@link #setStudentCount(int)}, 0 if never set.
	 */
	public int getStudentCount() { return studentCount; }
	
	
	/**
	 * Set student count as recorded in student_problem table when problem was assigned.
	 * Note	that the student count includes self.
	 * @param studentCount the student count including self; becomes field {@link #studentCount} 
	 * after sanity check. Minimum is 1.
	 */ 
	void setStudentCount(int studentCount) {
		// Values below 1 become 1, because the count includes the student, e.g. 0 -> 1, -3 -> 1,
		// 25 -> 25.
		this.studentCount = studentCount < 1 ? 1 : studentCount;
	}
	
	public String getDescription() { return description; }
	
	public void setDescription(String description) { this.description = description; }
	
	
	public String getEndTime() {
		// A missing end time and one at or before the epoch sentinel both come out as an empty
		// string.
		if (endTime == null)
			return "";
		if (DbConstants.isBeginningOfTime(endTime))
			return "";
		synchronized (dateFmt) {
			return dateFmt.format(endTime);
		}
	}
	
	/**
	 * Set Java Date object from the field value from DB. If the value is at or near the
	 * beginning of time (see {@link DbConstants#isBeginningOfTime(Date)}),
	 * it is given out as an empty string by {@link #getEndTime()}.
	 */
	void setEndTime(Date endTime) { this.endTime = endTime; }
	

	public String getCompletionCode() { return completionCode; }
	
	public void setCompletionCode(String completionCode) { 
		this.completionCode = completionCode; 
	}

	public String getStudyName() { return studyName; }
	
	public void setStudyName(String studyName) { this.studyName = studyName; }
	
}
