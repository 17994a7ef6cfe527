<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/common.jspf" %>
<html>
<head><title>Students</title></head>
<body>
<h3>Students of <%= h(request.getParameter("curriculum_name")) %></h3>
<p>Students in the curriculum: <%= h(request.getAttribute("student_count")) %></p>
<form method="post" action="<%= h(request.getAttribute("url_for_response")) %>">
	<p>User name: <input type="text" name="student_name" value="<%= h(request.getParameter("student_name")) %>">
	First name: <input type="text" name="first_name" value="<%= h(request.getParameter("first_name")) %>">
	Last name: <input type="text" name="last_name" value="<%= h(request.getParameter("last_name")) %>">
	Email: <input type="text" name="email_address" value="<%= h(request.getParameter("email_address")) %>"></p>
	<input type="hidden" name="curriculum_name" value="<%= h(request.getParameter("curriculum_name")) %>">
	<input type="hidden" name="cmd" value="queryStudent">
	<p><input type="submit" value="Search"></p>
</form>
<%@ include file="/WEB-INF/studentProblems.jspf" %>
</body>
</html>
