<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/common.jspf" %><%@ include file="/WEB-INF/problem.jspf" %>
<embed src="<%= h(ps.getProblemFile()) %>" type="application/x-shockwave-flash" width="800" height="600">
<%@ include file="/WEB-INF/problemEnd.jspf" %>
