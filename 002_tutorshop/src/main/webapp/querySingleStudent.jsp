<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/common.jspf" %>
<html>
<head><title>Your progress</title></head>
<body>
<h3>Your progress in <%= h(request.getParameter("curriculum_name")) %></h3>
<%@ include file="/WEB-INF/studentProblems.jspf" %>
</body>
</html>
