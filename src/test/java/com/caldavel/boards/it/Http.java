/*
 * Wraps one HttpURLConnection exchange with the server under test. send() opens the URL and sets
 * the method, the extra headers, Basic credentials and any body. It then reads the status and the
 * whole body and returns them, keeping the connection for later header lookups. get, delete, post
 * and put are shorthands over send.
 */
package com.caldavel.boards.it;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * One HTTP exchange with the program started for the integration tests (port: system property it.port),
 * signed in with Basic auth as a realm user (password = login + "pass"), or anonymous when the user is null.
 */
public class Http {

	public static final String BASE = "http://127.0.0.1:" + System.getProperty("it.port", "18080") + "/kudosboards";

	public final int status;
	public final String body;
	/**
	 * Kept so that header() can read response headers after the body has already been read.
	 */
	private final HttpURLConnection connection;

	private Http(HttpURLConnection connection, int status, String body) {
		this.connection = connection;
		this.status = status;
		this.body = body;
	}

	public String header(String name) {
		return connection.getHeaderField(name);
	}

	public static Http get(String user, String path) throws IOException {
		return send("GET", user, path, null, null);
	}

	public static Http delete(String user, String path) throws IOException {
		return send("DELETE", user, path, null, null);
	}

	public static Http post(String user, String path, String json) throws IOException {
		return send("POST", user, path, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	public static Http put(String user, String path, String json) throws IOException {
		return send("PUT", user, path, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	/** path is relative to /kudosboards, e.g. "/users/current"; headers: more request headers, name then value. */
	public static Http send(String method, String user, String path, String contentType, byte[] content, String... headers) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setRequestMethod(method);
		// Redirects are not followed, so a 3xx status comes back as it is rather than as the page
		// it points to.
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Accept", "application/json, text/html, */*");
		// Headers are read in name/value pairs; an odd trailing name without a value is ignored.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			c.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (user != null) {
			// The password is the login plus "pass": user bob sends bob:bobpass, Base64-encoded.
			String credentials = user + ":" + user + "pass";
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		if (content != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(content);
			}
		}
		int status = c.getResponseCode();
		// Statuses of 400 and above read the error stream, which can be null when there is no
		// body; the body then stays empty.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream i = in) {
				byte[] buf = new byte[8192];
				for (int n; (n = i.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
			}
		}
		// Bytes are decoded as UTF-8, whatever charset the response declares.
		return new Http(c, status, new String(bytes.toByteArray(), StandardCharsets.UTF_8));
	}
}
