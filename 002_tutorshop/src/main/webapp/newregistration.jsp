<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/common.jspf" %>
<html>
<head><title>Register</title></head>
<body>
<h3>New student</h3>
<form method="post" action="<%= h(request.getParameter("url_for_response")) %>">
	<p>User name: <input type="text" name="user_guid"></p>
	<p>Password: <input type="password" name="password1"></p>
	<p>Password again: <input type="password" name="password2"></p>
	<input type="hidden" name="cmd" value="CreateUser">
	<input type="hidden" name="admit_code" value="<%= h(request.getParameter("admit_code")) %>">
	<p><input type="submit" value="Register"></p>
</form>
<p><a href="login.jsp?url_for_response=<%= u(request.getParameter("url_for_response")) %>&amp;admit_code=<%= u(request.getParameter("admit_code")) %>">Already registered? Log in</a></p>
</body>
</html>
