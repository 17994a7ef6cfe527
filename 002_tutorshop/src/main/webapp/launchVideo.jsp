<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/common.jspf" %><%@ include file="/WEB-INF/problem.jspf" %>
<video src="<%= h(ps.getProblemFile()) %>" controls width="640"></video>
<%@ include file="/WEB-INF/problemEnd.jspf" %>
