// Stand-in for IBM SBT SDK com.ibm.sbt.services.rest.RestClient: a GET with Basic authentication against the in-process Connections host; it serves the activity streams.
package com.ibm.sbt.services.rest;

import com.ibm.commons.util.io.json.JsonJavaObject;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;
import com.ibm.sbt.services.client.base.StubsSupport;
import com.ibm.sbt.services.client.connections.activitystreams.ActivityStreamService;

public class RestClient {

	private final String url;
	private String user, password;

	private RestClient(String url) {
		this.url = url;
	}

	public static RestClient get(String url) {
		return new RestClient(url);
	}

	public RestClient basicAuth(String user, String password) {
		this.user = user;
		this.password = password;
		return this;
	}

	/** 401 unless user/password is a directory user's; the JSON of the activity stream at the url, else 404. */
	public Response<JsonJavaObject> asJson() throws ClientServicesException {
		if (!StubsSupport.checkPassword(user, password)) {
			throw new ClientServicesException("Request to url " + url + " returned an error response 401 Unauthorized");
		}
		JsonJavaObject json = ActivityStreamService.stream(user, url);
		if (json == null) {
			throw new ClientServicesException("Request to url " + url + " returned an error response 404 Not Found");
		}
		return new Response<JsonJavaObject>(200, json);
	}
}
