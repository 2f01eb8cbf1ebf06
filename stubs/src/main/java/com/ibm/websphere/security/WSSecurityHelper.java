// Stand-in for WebSphere com.ibm.websphere.security.WSSecurityHelper: the caller's single-sign-on cookie (here the container's session cookie).
package com.ibm.websphere.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class WSSecurityHelper {

	/** The current request's session cookie when its caller is signed in, else null. */
	public static Cookie getLTPACookieFromSSOToken() {
		RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = attrs instanceof ServletRequestAttributes ? ((ServletRequestAttributes) attrs).getRequest() : null;
		if (request == null || request.getUserPrincipal() == null || request.getCookies() == null) {
			return null;
		}
		for (Cookie cookie : request.getCookies()) {
			if ("JSESSIONID".equals(cookie.getName())) {
				return cookie;
			}
		}
		return null;
	}
}
