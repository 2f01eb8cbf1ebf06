/*
 * Tests RequestUtils against a mock servlet request bound to the current thread through
 * RequestContextHolder, covering how Basic Authorization is parsed into a Credential and how the
 * server URL is built. Each test binds its own request and the @After method unbinds it, so no
 * request leaks into the next test, including the test that expects no bound request.
 */
package com.caldavel.boards.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldavel.boards.common.model.Credential;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestUtilsTest {

	private final RequestUtils requestUtils = new RequestUtils();

	@After
	public void unbindRequest() {
		RequestContextHolder.resetRequestAttributes();
	}

	private MockHttpServletRequest bindRequest(String authorization) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		if (authorization != null)
			request.addHeader("Authorization", authorization);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		return request;
	}

	/**
	 * Builds a Basic header value: Base64 of the UTF-8 bytes of user:password.
	 */
	private static String basic(String userPass) {
		return "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void basicHeaderGivesUserAndPlainPassword() {
		// Only the first colon splits, so "alice:pa:ss" gives the user alice and the password
		// pa:ss, returned as plain text.
		bindRequest(basic("alice:pa:ss"));
		Credential credential = requestUtils.getBasicAuthCredential();
		assertEquals("alice", credential.getUsername());
		assertEquals("pa:ss", credential.getPassword());
	}

	@Test
	public void noCredentialWithoutABasicHeaderOrARequest() {
		// Four null cases: no bound request, no header, another scheme, and decoded text without a
		// colon.
		assertNull(requestUtils.getBasicAuthCredential());
		bindRequest(null);
		assertNull(requestUtils.getBasicAuthCredential());
		bindRequest("Bearer abc");
		assertNull(requestUtils.getBasicAuthCredential());
		bindRequest(basic("no-colon"));
		assertNull(requestUtils.getBasicAuthCredential());
	}

	@Test
	public void serverUrlIsSchemeHostAndPort() {
		MockHttpServletRequest request = bindRequest(null);
		request.setScheme("https");
		request.setServerName("boards.example.com");
		request.setServerPort(8443);
		assertEquals("https://boards.example.com:8443", requestUtils.getServerURL());
	}
}
