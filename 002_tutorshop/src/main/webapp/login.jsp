<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/common.jspf" %>
<html>
<head><title>Log in</title></head>
<body>
<h3>Log in</h3>
<form method="post" action="<%= h(request.getParameter("url_for_response")) %>">
	<p>User name: <input type="text" name="user_guid"></p>
	<p>Password: <input type="password" name="password1"></p>
	<input type="hidden" name="cmd" value="login">
	<input type="hidden" name="admit_code" value="<%= h(request.getParameter("admit_code")) %>">
	<p><input type="submit" value="Log in"></p>
</form>
</body>
</html>
