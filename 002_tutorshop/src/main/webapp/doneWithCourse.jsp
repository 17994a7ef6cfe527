<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/common.jspf" %>
<html>
<head><title>Course finished</title></head>
<body>
<h3>You have finished the course.</h3>
<p><%= h(request.getAttribute("done_course_page_text")) %></p>
<p><a href="<%= h(request.getAttribute("url_for_response")) %>?cmd=logout&amp;admit_code=<%= u(request.getParameter("admit_code")) %>">Log out</a></p>
</body>
</html>
