<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/common.jspf" %><%
	// Send the browser on to the sign-in method's registration page.
	String url = (String) request.getAttribute("url_for_redirect");
	if (Boolean.TRUE.equals(request.getAttribute("url_is_local")))
		url = request.getContextPath() + url;
	response.sendRedirect(url + (url.indexOf('?') < 0 ? "?" : "&")
			+ "admit_code=" + u(request.getAttribute("admit_code"))
			+ "&url_for_response=" + u(request.getAttribute("url_for_response")));
%>
