package edu.cmu.pact.tutorshop.servlet;

import edu.cmu.pact.tutorshop.authentication.Auth;
import edu.cmu.pact.tutorshop.authentication.Authenticator;
import edu.cmu.pact.tutorshop.authentication.AuthenticatorFactory;
import edu.cmu.pact.tutorshop.datalayer.CourseAssigner;
import edu.cmu.pact.tutorshop.datalayer.CourseAssignerFactory;
import edu.cmu.pact.tutorshop.datalayer.LMSFactory;
import edu.cmu.pact.tutorshop.datalayer.NoMoreProblemsException;
import edu.cmu.pact.tutorshop.datalayer.ProblemSession;
import edu.cmu.pact.tutorshop.datalayer.ProblemSessionFactory;
import edu.cmu.pact.tutorshop.datalayer.Student;
import edu.cmu.pact.tutorshop.datalayer.StudentDB;
import edu.cmu.pact.tutorshop.datalayer.SurveyDB;
import edu.cmu.pact.tutorshop.util.LogException;
import edu.cmu.pact.tutorshop.util.Util;
import edu.cmu.pact.tutorshop.util.UtilConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Deliver tutor problems to authenticated students, record problem completion and
 * answer queries on student progress.
 */
public class TutorProblemServlet extends HttpServlet {

	private Logger logger = Logger.getLogger(getClass().getName());

	private static final String FLASH_JSP_NAME = "/launchFlashTutor.jsp";
	private static final String VIDEO_JSP_NAME = "/launchVideo.jsp";
	private static final String HTML_JSP_NAME = "/launchHtml.jsp";
	private static final String DONE_COURSE_JSP_NAME = "/doneWithCourse.jsp";
	private static final String QUERY_STUDENT_JSP = "/queryStudent.jsp";
	private static final String QUERY_SINGLE_STUDENT_JSP = "/querySingleStudent.jsp";
	private static final String LOGIN_JSP = "login.jsp";
	private String lmsName;
	private String defaultSchoolName = "unspecified school";
	private ProblemSessionFactory problemSessionFactory;
	private StudentDB studentDB;
	private Authenticator authenticator;
	
	/** Prevent race condition where two requests simultaneously try to set the url_for_response context attribute. */
	private volatile boolean urlForResponseSet = false;
	
	/**
	 * Construct an authenticator object by introspecting the name in class attribute auth_method
	 */
	@Override
	public void init() {
		ServletConfig cfg = getServletConfig();
		String authMethod = cfg.getInitParameter("auth_method");
		authenticator = AuthenticatorFactory.getAuthenticator(authMethod);
		lmsName = cfg.getInitParameter("lms_name");
		problemSessionFactory = LMSFactory.getProblemSessionFactory(lmsName);
		studentDB = LMSFactory.getStudentDB(lmsName);
		String schoolName = cfg.getInitParameter("school_name");
		if (schoolName != null && schoolName.length() > 0)
			defaultSchoolName = schoolName;
        logger.info("TutorProblemServlet.init(): " + authMethod + ", " +
        		    lmsName + ", " + ", " + defaultSchoolName);
	}

	/**
	 * Set a ServletContext attribute to value of issuing request.
	 * @param req servlet request to get base URL from
	 */
	private void setURLForResponse(HttpServletRequest req) {
		if (urlForResponseSet)
			return;
		synchronized (this) {
			if (urlForResponseSet)
				return;
			ServletContext ctx = getServletContext();
			ctx.setAttribute("url_for_response", Util.getServletURL(req));
			urlForResponseSet = true;
		}
	}

	/**
	 * HTTP GET entry point. Delegates to doPost().
	 * @param req (S,P) servlet request from client
	 * @param resp (M) servlet response to client
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		doPost(req, resp);  // Forward GET to POST
	}
	
	/**
	 * @param req (S,P) servlet request from client
	 * @param resp (M) servlet response to client
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		setURLForResponse(req);
		
		String cmd = req.getParameter("cmd");
		logger.info("TutorProblemServlet.doPost begin, parameters=" + Util.dumpParameters(req));
		PrintWriter out = null;
		
		HttpSession session = req.getSession(false);
		Util.setResponseHeader(resp);
		try {
			out = resp.getWriter();			
			Auth auth = authenticator.getAuth(req,resp);
			String admitCode = req.getParameter("admit_code");
			logger.info("admit code = " + admitCode);

			if ((auth == null) || (session == null)) {	
				String isAJAXRequest = req.getParameter("AJAXRequest");

			    req.setAttribute("url_for_response", "NewRegister");
			    if(isAJAXRequest == null) {
				    resp.sendRedirect(LOGIN_JSP+"?"+"url_for_response=NewRegister"+"&admit_code="+req.getParameter("admit_code"));
                    return;
			    }
			    else{
			    	
			    	logout(req, resp, out);
			    	return;
			    }				
			}
			else {
				Student student = authToStudent(auth);
				session.setAttribute("auth", auth);
				logger.info("doPost(): after auth, student=" + student);
				 
				if(cmd != null) {
					if(cmd.equalsIgnoreCase("servlet_stub")) {			
						out.println(getDemoXml(auth.getUserId()));			
					}else if(cmd.equalsIgnoreCase("logout")) {
						logout(req, resp, out);
	
					}else if(cmd.equalsIgnoreCase("done")){
						handleDone(req, resp, auth, "DONE", true);
					}else if(cmd.equalsIgnoreCase("skip")){
						handleDone(req, resp, auth, "SKIP", true);
					}else if(cmd.equalsIgnoreCase("doneNext")){
						ProblemSession problemSession = handleDone(req, resp, auth, "DONE", false);
						deliverProblem(req, resp, auth, problemSession.getAdmitCode());
					}else if(cmd.equalsIgnoreCase("skipNext")){				
						ProblemSession problemSession = handleDone(req, resp, auth, "SKIP", false);
						deliverProblem(req, resp, auth, problemSession.getAdmitCode());
					}else if(cmd.equalsIgnoreCase("resume")){
						deliverProblem(req, resp, auth, admitCode);
					}else if(cmd.equalsIgnoreCase("supplement")){
						deliverSupplement(req, resp, auth);
					}else if(cmd.equalsIgnoreCase("queryStudent")) {
						queryStudent(req, resp, student);
					}else if(cmd.equalsIgnoreCase("querySingleStudent")) {
						querySingleStudent(req, resp, student);
					} else if (cmd.equalsIgnoreCase("storeSurveyResponse")) {
						ProblemSession problemSession = handleDone(req, resp, auth, "DONE", false);
						storeStudentResponse(req);
						deliverProblem(req, resp, auth, problemSession.getAdmitCode());
					}else if(cmd.equalsIgnoreCase("CreateUser") || cmd.equalsIgnoreCase("login")){
						logger.info("deliver problem after createUser & Login");
						deliverProblem(req, resp, auth, admitCode);
					} else {
						throw new LogException("cmd " + cmd + " not supported", logger);
					}
				}
				else{
					logger.debug("doPost(): before deliverProblem");
					deliverProblem(req,resp,auth, admitCode);
				}
			}
		} catch (Exception ex) {
			String message = ex.getMessage();
			logger.warn(getClass().getName() + " : doPost : " + message, ex);
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			if(out != null){		
				out.write("<HTML><BODY>");
				out.write("<P>" + getClass().getName() + "</P>");
				out.write("<P><FONT size+=1 COLOR='#FF3399'><STRONG>");
				out.write("Exception");
				if(message != null && message.length() > 0) {
					out.write(": " + escapeHtml(message));
				}
				out.write("</STRONG></FONT></P>");
				out.write("<P>&nbsp;</P><PRE>" + escapeHtml(sw.toString()) + "</PRE>");
				out.write("<BODY><HTML>");
				out.flush();
			}
		}
		logger.debug("TutorProblemServlet.doPost end");
	}
	
	/**
	 * Escape characters that are special in HTML text.
	 * @param s text to escape, may be null
	 * @return escaped text, or null if s was null
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Handle user logout.  Write "logged out" to the output stream.
	 * Log user out from authentication handler.  Delete all session attributes.
	 * Redirect if the user was logged in.
	 * @param req servlet request 
	 * @param resp servlet response, needed for redirect
	 * @param out output stream to write to
	 * @throws IOException
	 */
	private void logout(HttpServletRequest req, HttpServletResponse resp, PrintWriter out) throws IOException {
		boolean wasLoggedIn = authenticator.logout(req);
		HttpSession session = req.getSession(false);		
		if(session != null) {		
		 session.removeAttribute("problemSession");
	     session.removeAttribute("auth");
	     session.removeAttribute("user_guid");
	     session.removeAttribute("password1");
	     session.removeAttribute("password2");		
		}		
		out.write("<HTML><BODY>");
		out.write("<P>&nbsp;</P>");
		out.write("<P>&nbsp;</P>");
		out.write("<P align=\"center\"><FONT size=+1>");
		if (wasLoggedIn)
			resp.sendRedirect(LOGIN_JSP + "?"+"url_for_response=NewRegister"+"&admit_code="+req.getParameter("admit_code"));
		else
			out.write("You are logged out.");			
		out.write("</FONT></P>");
		out.write("<BODY><HTML>");
		out.flush();
	}
	
	
	/**
	 * Select, retrieve and deliver next problem.
	 * @param req servlet request
	 * @param resp servlet response
	 * @param auth (allegedly) authenticated user info
	 * @param admitCode code that defines select rubric for next course
	 * @throws Exception 
	 */
	private void deliverProblem(HttpServletRequest req, HttpServletResponse resp,
			Auth auth, String admitCode) throws Exception {
		try {
			// ProblemSession params varied: admit_code, school, course_assignment_method
			String schoolName = getSchoolName(req);
			ProblemSession problemSession = problemSessionFactory.getProblemSession(schoolName, auth.getUserId(), admitCode, false);
			if (problemSession == null) {
				CourseAssigner ca = getCourseAssigner(req, admitCode, schoolName);
				String newAdmitCode = ca.nextCourse();
				problemSession = problemSessionFactory.getProblemSession(schoolName, auth.getUserId(), newAdmitCode, true);
				logger.info("deliverProblem() new student: admitCode " + newAdmitCode +
						", courseAssigner " + ca);
			}
			HttpSession session = req.getSession(true);
			session.setAttribute("problemSession", problemSession);
			logger.info("deliverProblem(): before deliveryPage");
			deliveryPage(req,resp,auth,problemSession);	
		}
		catch (NoMoreProblemsException nmpe) {
			String doneCoursePageText = getServletConfig().getInitParameter("done_course_page_text");
			if (doneCoursePageText != null)
				req.setAttribute("done_course_page_text", doneCoursePageText);
			req.setAttribute("url_for_response", Util.getServletURL(req));
			RequestDispatcher disp = getServletContext().getRequestDispatcher(DONE_COURSE_JSP_NAME);
			disp.forward(req, resp);
		}
	}
	
	private CourseAssigner getCourseAssigner(HttpServletRequest req, String admitCode, 
			String schoolName){
		String courseAssignmentMethod = req.getParameter("course_assignment_method");
		return CourseAssignerFactory.getAssignerForAdmitCode(courseAssignmentMethod, lmsName, 
				admitCode, schoolName);
	}
	
	/**
	 * Get the student's current school.
	 * <ol>
	 * <li>Check for school cookie, return value if set.</li>
	 * or
	 * <li>Check for a (new) school_name param value, return it unless absent</li>
	 * or
	 * <li>return the default school name</li>
	 * </ol>
	 * @param req servlet request
	 * @return current school, or the default school name if not available
	 */
	private String getSchoolName(HttpServletRequest req) {
		Cookie[] cookies = req.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (UtilConstants.SCHOOL_COOKIE.equals(cookies[i].getName()))
					return cookies[i].getValue();
			}
		}
		String schoolName = req.getParameter("school_name");
		if (schoolName != null)
			return schoolName;
		return defaultSchoolName;
	}

	/**
	 * Mark the problem identified by &quot;student_problem_id&quot; request parameter as complete and write
	 * a short HTML confirmation to the response stream if doResponse is true.
	 * @param req servlet request
	 * @param resp servlet response
	 * @param auth authenticated user info; the problem must be this user's
	 * @param completion <tt>DONE</tt> for normal completion, <tt>SKIP</tt> for skipping the problem
	 * @param doResponse if true, write HTML response to output stream
	 * @return the updated problem session
	 * @throws Exception 
	 */
	private ProblemSession handleDone(HttpServletRequest req, HttpServletResponse resp,
			Auth auth, String completion, boolean doResponse) throws Exception {
		String studentProblemId_s = null;
		int studentProblemId = -1;
		try {
			studentProblemId_s = req.getParameter("student_problem_id");
			studentProblemId = Integer.parseInt(studentProblemId_s);
		} catch (Exception e) {
			throw new LogException("problem session identifier \""+studentProblemId_s+"\" missing or invalid");
		}
		ProblemSession result = problemSessionFactory.updateProblemStatus(studentProblemId, auth.getUserId(), completion);
		if (result == null)
			throw new LogException("problem session identifier \""+studentProblemId_s+"\" missing or invalid");
		if (!doResponse)
			return result;
		PrintWriter out = resp.getWriter();
		resp.setContentType("text/html");
		out.println("<html><body>Updated record: " + result + ".</body></html>");
		out.flush();
		return result;
	}
	
	/**
	 * Dispatch to the appropriate &quot;student interface&quot; page for the problem that is being
	 * delivered. Store Auth and ProblemSession in the request attributes.
	 * @param req servlet request
	 * @param resp servlet response
	 * @param auth authenticated user info
	 * @param problemSession info about problem that is being delivered
	 * @throws Exception 
	 */
	private void deliveryPage(HttpServletRequest req, HttpServletResponse resp, 
			Auth auth, ProblemSession problemSession) throws Exception {
		if(problemSession == null)
			throw new LogException("No problem is defined.", logger);
		req.setAttribute("auth", auth);
		req.setAttribute("problemSession", problemSession);
		req.setAttribute("url_for_response", Util.getServletURL(req));
		String platform = problemSession.getPlatform();
		String studentInterface = problemSession.getStudentInterface();
		if (studentInterface == null)
			studentInterface = "";

		String jsp = null;
		if (platform.equalsIgnoreCase("Flash")) {
			jsp = studentInterface.length() > 0 ? 
					studentInterface : FLASH_JSP_NAME;
		}else if (platform.equalsIgnoreCase("video")) {
			jsp = studentInterface.length() > 0 ? 
					studentInterface : VIDEO_JSP_NAME;
		}else if (platform.equalsIgnoreCase("html")) {
			jsp = studentInterface.length() > 0 ? 
					studentInterface : HTML_JSP_NAME;
		} else if(platform.toLowerCase().endsWith(".jsp"))
			jsp = platform;
		// Only a page of the web app's own: a plain path, not under WEB-INF or META-INF
		if (jsp != null && (!jsp.matches("(/[\\w-][\\w.-]*)+") || jsp.toUpperCase().matches("/(WEB|META)-INF\\b.*")))
			jsp = null;
		logger.info("TutorProblemServlet.deliveryPage() platform=" + platform + ", jsp=" + jsp);
		if (jsp == null || jsp.length() < 1){
			showUnsupportedInterface(resp, platform, problemSession.getStudentInterface());
			return;
		}
		RequestDispatcher disp = getServletContext().getRequestDispatcher(jsp);
		disp.forward(req, resp);
	}
	
	/**
	 * Retrieve supplement problem spec; route to supplement problem display.
	 * Create a synthetic ProblemSession to communicate problem delivery info to JSP.
	 * @param req servlet request
	 * @param resp servlet response
	 * @param auth (allegedly) authenticated user info
	 * @throws Exception 
	 */
	private void deliverSupplement(HttpServletRequest req, HttpServletResponse resp,
			Auth auth) throws Exception {
		String problemName = req.getParameter("problem_name");
		String platform = req.getParameter("platform");
		String studentInterface = req.getParameter("student_interface");
		String problemFile = req.getParameter("problem_file");
		ProblemSession problemSession = new ProblemSession(problemName, platform, studentInterface, problemFile);
		req.setAttribute("problemSession", problemSession);
		req.setAttribute("cmd", "supplement");
		deliveryPage(req,resp,auth,problemSession);
	}
	
	/**
	 * Report a missing or unsupported student interface.
	 * @param resp servlet response, to create output stream
	 * @param platform platform of the problem
	 * @param studentInterface student_interface that was missing or unsupported value
	 */
	private void showUnsupportedInterface(HttpServletResponse resp, String platform, String studentInterface)
			throws IOException {
		PrintWriter pw = resp.getWriter();
		pw.println("<html>");
		pw.println("<head><title>Unsupported Interface Type</title></head>");
		pw.println("<body bgcolor=\"white\">");
		pw.println(" <h3>Unsupported Interface Type</h3>");
		pw.println(" <p>The student interface \"" + escapeHtml(studentInterface) + "\" on platform \"" +
				escapeHtml(platform) + "\" is of a type not yet supported by this site.</p>");
		pw.println("</body>");
		pw.println("</html>");
		pw.flush();
	}
	
	private String getDemoXml(String userId) {
		String metaString="<meta user_id=\"";
		metaString+=userId;
		metaString+="\"/>";
		
		String output="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		
		output+="<tutor_related_message_sequence version_number=\"2\">";

		output+="<tutor_message attempt_id=\"L-3de454d9:10415815534:-7fcf\">";
		output+= metaString;

		output+="<problem_name>Problem1</problem_name>";
		output+="<semantic_event id=\"M-3de454d9:10415815534:-7fb9\" ";
		output+="semantic_event_id=\"M-3de454d9:10415815534:-7fbb\" ";
		output+="name=\"RESULT\" trigger=\"DATA\" />";
		output+="<event_descriptor event_id=\"M-3de454d9:10415815534:-7fb9\">";
		output+="<action>UpdateTextField</action><selection>dorminTextField2</selection>";
		output+="<input>1</input></event_descriptor>";
		output+="<action_evaluation>NOT AT ALL CORRECT</action_evaluation>";
		output+="</tutor_message>";
		output+="</tutor_related_message_sequence>";
		return output;
	}

	/**
	 * Create Student object to represent user info and record in database.
	 * @param auth user info received from client
	 * @return Student object stored in student database
	 */
	private Student authToStudent(Auth auth) {
		Student student = new Student(auth.getUserId());
		student.setFirstName(auth.getFirstName());
		student.setLastName(auth.getLastName());
		student.setEmailAddress(auth.getEmailAddress());
		if (studentDB != null)
			student = studentDB.record(student);
		return student;
	}
	
	/**
	 * Queries for ONE student.
	 * @param req servlet request input stream
	 * @param resp servlet response output stream
	 * @throws Exception 
	 */
	private void querySingleStudent(HttpServletRequest req, HttpServletResponse resp, Student user) throws Exception {
		String curriculumName = req.getParameter("curriculum_name");
		
		List students = new ArrayList();
		students.add(user);
		students = deliverStudentResults(students, curriculumName);
		
		req.setAttribute("cmd", "querySingleStudent");
		req.setAttribute("url_for_response", Util.getServletURL(req));
		req.setAttribute("student", students);
		
		RequestDispatcher disp = getServletContext().getRequestDispatcher(QUERY_SINGLE_STUDENT_JSP);
		disp.forward(req, resp);	
		this.authenticator.logout(req);
	}
	
	/**
	 * Queries for MULTIPLE students.
	 * @param req servlet request input stream
	 * @param resp servlet response output stream
	 * @throws Exception 
	 */
	private void queryStudent(HttpServletRequest req, HttpServletResponse resp, Student user) throws Exception {
		String curriculumName = req.getParameter("curriculum_name");

		if (!authorizedAdmin(user, curriculumName, resp))
			return;
		
		// If requester is authorized admin, then continue.
		
		// get the number of students involved in this curriculum
		int studentCount = studentDB.getStudentCount(curriculumName);
		req.setAttribute("student_count", new Integer(studentCount));

		// parse the query parameters typed in to the student query form
		// if parameter has a value, it is incorporated in the query
		Student inputStudent = new Student();
		inputStudent.setStudentName(req.getParameter("student_name"));
		inputStudent.setFirstName(req.getParameter("first_name"));
		inputStudent.setLastName(req.getParameter("last_name"));
		inputStudent.setEmailAddress(req.getParameter("email_address"));
		
		// don't bother querying if all fields are blank
		if (!inputStudent.isBlank()) {
			// Use this to query the database and get back a list of students
			// Whoever the query returns is who you want to pass in the attribute
			// for displaying to the screen.
			List students = studentDB.queryStudent(inputStudent);
			students = deliverStudentResults(students, curriculumName);
			req.setAttribute("student", students);
		}

		req.setAttribute("cmd", "queryStudent");
		req.setAttribute("url_for_response", Util.getServletURL(req));
		
		RequestDispatcher disp = getServletContext().getRequestDispatcher(QUERY_STUDENT_JSP);
		disp.forward(req, resp);
	}
	
	/**
	 * Verify that user is authorized to view student data in this context.
	 * @param user data on user from DB
	 * @param curriculumName name of Curriculum specified in request
	 * @param resp servlet response output stream, for reporting error if any
	 * @return true if user is authorized administrator for this curriculum
	 * @throws LogException if no student DB to report admin status from
	 */
	private boolean authorizedAdmin(Student user, String curriculumName, HttpServletResponse resp) throws IOException {
		if (studentDB == null)
			throw new LogException("Cannot check authorization for viewing student data: no student database.", logger);
		
		String errMsg = studentDB.authorizedAdmin(user, curriculumName);
		if (errMsg == null)
			return true;
		
		PrintWriter pw = resp.getWriter();
		pw.println("<html>");
		pw.println("<head><title>Error Getting Student Data</title></head>");
		pw.println("<body bgcolor=\"white\">");
		pw.println(" <h3>Error getting student data:</h3>");
		pw.println(" <p>" + errMsg + "</p>");
		pw.println("</body>");
		pw.println("</html>");
		pw.flush();
		return false;
	}
	
	/**
	 * Calls Problem Session and implements  getStudentProblems for students and stores results into student objects.
	 * @param students list of students to attach problem attempt history to
	 * @param curriculumName name of Curriculum to view
	 * @return list of student objects with problem attempt history included
	 */
	private List deliverStudentResults(List students, String curriculumName) {
		if (problemSessionFactory == null)
			throw new LogException("Cannot view student data: no problem database.", logger);
		
		Iterator it = students.iterator();
		while (it.hasNext()) {
		    Student s = (Student)it.next();
		    List sProblems = problemSessionFactory.getStudentProblems(s.getStudentName(), curriculumName);
		    s.setProblems(sProblems);
		}
		return students;
	}
	
	/**
	 * Store the set of parameters that the student entered in HTML form responses
     * @param req servlet request input stream
	 */
	private void storeStudentResponse(HttpServletRequest req) {
	    String studentProblemId_s = null;
	    String[] studentAnswerArray = null;
	    String studentAnswer = null;
	    Date now = new Date();
        SimpleDateFormat sdf = null;
	    String endTime = null;
	    
	    String prefix = "ts_";
		try {
            // try to retrieve the student problem id
			studentProblemId_s = req.getParameter("student_problem_id");
		
			String strParamName = "";
            // try to retrieve the various student entered answers
            Enumeration e = req.getParameterNames();
            while(e.hasMoreElements()) {
                studentAnswer = ""; // reset this field to make sure we don't have increasing "student responses"
            	strParamName = (String)e.nextElement();            	
            	if (strParamName.startsWith( prefix )) {
            		studentAnswerArray = req.getParameterValues( strParamName );
            		// if this set of student answers has more than one answer for this element, separate by comma
            		for (int i = 0; i < studentAnswerArray.length; i++) { 
            			studentAnswer += studentAnswerArray[i];
            			if ((i+1) < studentAnswerArray.length) {
            				studentAnswer += ", ";
            			}
            		}
            		sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
            		endTime = sdf.format(now);
            		
            		// store student responses
            		SurveyDB db = new SurveyDB();
            		logger.debug("in storeStudentResponse, about to record");
            		db.record(studentProblemId_s, strParamName, studentAnswer, endTime);
        		}
            }
		} catch (Exception e) {
			throw new LogException(e);
		}
	}
}
