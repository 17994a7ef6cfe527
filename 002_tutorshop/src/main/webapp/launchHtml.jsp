<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/common.jspf" %><%@ include file="/WEB-INF/problem.jspf" %>
<iframe src="<%= h(ps.getProblemFile()) %>" width="100%" height="500"></iframe>
<%@ include file="/WEB-INF/problemEnd.jspf" %>
