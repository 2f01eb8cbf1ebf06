// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.base.BaseService: the base of the Connections services; requests go through endpoint.getClientService() to the service's in-process host (serve).
package com.ibm.sbt.services.client.base;

import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;
import com.ibm.sbt.services.endpoints.Endpoint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseService implements Serializable {

	private static final long serialVersionUID = 1L;

	protected transient Endpoint endpoint;

	public BaseService(Endpoint endpoint) {
		this.endpoint = endpoint;
	}

	public Endpoint getEndpoint() {
		return endpoint;
	}

	protected Map<String, String> getAtomHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/atom+xml");
		return headers;
	}

	protected Map<String, String> getMultipartHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "multipart/related;type=\"application/atom+xml\"");
		return headers;
	}

	/** GET; the url may be absolute. */
	public Response<?> retrieveData(String url, Map<String, String> parameters) throws ClientServicesException {
		return send("GET", url, parameters, null, null);
	}

	protected Response<?> createData(String url, Map<String, String> parameters, Map<String, String> headers, Object content) throws ClientServicesException {
		return send("POST", url, parameters, headers, content);
	}

	protected Response<?> createData(String url, Map<String, String> parameters, Map<String, String> headers, Object content, String uniqueId) throws ClientServicesException {
		return send("POST", url, parameters, headers, content);
	}

	protected Response<?> putData(String url, Map<String, String> parameters, Map<String, String> headers, Object content, String uniqueId) throws ClientServicesException {
		return send("PUT", url, parameters, headers, content);
	}

	protected Response<?> deleteData(String url, Map<String, String> parameters, String uniqueId) throws ClientServicesException {
		return send("DELETE", url, parameters, null, null);
	}

	protected Response<?> send(String method, String url, Map<String, String> parameters, Map<String, String> headers, Object content) throws ClientServicesException {
		return endpoint.getClientService().execute(this, new ClientService.Args(method, url, parameters, headers, content));
	}

	protected void checkResponseCode(Response<?> response, CommonConstants.HTTPCode code) throws ClientServicesException {
		if (response.getStatusCode() != code.getCode()) {
			throw new ClientServicesException("Expected HTTP " + code.getCode() + " but got " + response.getStatusCode());
		}
	}

	/**
	 * Stand-in only: the in-process Connections host of this service. Answers one request made by the directory user
	 * {@code login} (already authenticated by the endpoint); called by ClientService.execute. Statuses >= 400 become errors.
	 */
	public Response<?> serve(ClientService.Args args, String login) throws ClientServicesException {
		return new Response<String>(404, "Not found: " + args.getPath());
	}
}
