<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><!DOCTYPE html>
<html lang="<c:out value='${langCode}'/>">
<head>
<meta charset="UTF-8">
<title>Boards</title>
<link rel="stylesheet" href="${pageContext.request.contextPath}/wro/boards.css">
</head>
<body>
<h1>Boards</h1>
<%@ include file="model.jspf" %>
</body>
</html>
