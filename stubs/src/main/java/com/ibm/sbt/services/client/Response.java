// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.Response: the status and the data of one (in-process) Connections request.
package com.ibm.sbt.services.client;

public class Response<T> {

	private final int statusCode;
	private final T data;

	public Response(int statusCode, T data) {
		this.statusCode = statusCode;
		this.data = data;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** The body: text, a parsed JSON object or, in-process, the entity / entity list the host answered. */
	public T getData() {
		return data;
	}
}
