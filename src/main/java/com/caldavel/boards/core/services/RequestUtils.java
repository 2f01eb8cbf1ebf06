package com.caldavel.boards.core.services;

import com.caldavel.boards.common.model.Credential;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** Reads the HTTP request the current thread serves. */
@Component
public class RequestUtils implements RequestUtilsInterface {

	/**
	 * Matched case-insensitively against the start of the Authorization header, so "basic " is
	 * accepted as well.
	 */
	private static final String BASIC = "Basic ";

	/** @return scheme://host:port of the current request */
	@Override
	public String getServerURL() {
		HttpServletRequest request = getRequest();
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
	}

	/**
	 * @return the user and plain password of the request's Basic Authorization header, null when there is none or when it is the
	 *         container's own sign-in (the stand-in for WebSphere's SSO sign-in, so Connections is called through the SSO endpoint)
	 */
	@Override
	public Credential getBasicAuthCredential() {
		HttpServletRequest request = getRequest();
		String header = (request == null) ? null : request.getHeader("Authorization");
		// A request the container itself authenticated with Basic yields null even though the
		// header is present.
		if (header == null || !header.regionMatches(true, 0, BASIC, 0, BASIC.length()) || HttpServletRequest.BASIC_AUTH.equals(request.getAuthType()))
			return null;
		String userPass = new String(Base64.decodeBase64(header.substring(BASIC.length()).trim()), StandardCharsets.UTF_8);
		int colon = userPass.indexOf(':');
		// Splits at the first colon, so the password may hold colons: "ann:a:b" gives user "ann",
		// password "a:b". Without a colon, null.
		return (colon < 0) ? null : new Credential(userPass.substring(0, colon), userPass.substring(colon + 1));
	}

	private HttpServletRequest getRequest() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Null when the current thread has no servlet request bound.
		return (attributes instanceof ServletRequestAttributes) ? ((ServletRequestAttributes) attributes).getRequest() : null;
	}
}
