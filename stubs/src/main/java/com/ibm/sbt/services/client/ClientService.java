// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.ClientService: the transport; here every request is answered in-process by the service's host (BaseService.serve).
package com.ibm.sbt.services.client;

import com.ibm.sbt.services.client.base.BaseService;
import com.ibm.sbt.services.endpoints.Endpoint;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public abstract class ClientService {

	protected final Logger logger = Logger.getLogger(getClass().getName());
	protected final Endpoint endpoint;

	public ClientService(Endpoint endpoint) {
		this.endpoint = endpoint;
	}

	public Endpoint getEndpoint() {
		return endpoint;
	}

	public boolean isForceTrustSSLCertificate() {
		return endpoint.isForceTrustSSLCertificate();
	}

	public boolean isForceDisableExpectedContinue() {
		return endpoint.isForceDisableExpectedContinue();
	}

	public String getHttpProxy() {
		return endpoint.getHttpProxy();
	}

	/** Called for every request, as the real transport does (subclasses configure the client); the stand-in sends nothing over it. */
	protected DefaultHttpClient createHttpClient(HttpRequestBase httpRequestBase, Args args) throws ClientServicesException {
		return new DefaultHttpClient();
	}

	/**
	 * Sends one request: the endpoint's caller must be authenticated (else 401), then the service's in-process host answers.
	 * A status of 400 or more raises a ClientServicesException, as in the real SDK.
	 */
	public Response<?> execute(BaseService service, final Args args) throws ClientServicesException {
		HttpRequestBase request = new HttpRequestBase() {
			@Override
			public String getMethod() {
				return args.getMethod();
			}
		};
		try {
			request.setURI(URI.create(args.getUrl().replace(" ", "%20")));
		} catch (IllegalArgumentException e) {
			throw new ClientServicesException(e, "Bad url " + args.getUrl());
		}
		createHttpClient(request, args).getConnectionManager().shutdown();
		String login = endpoint.getCallerLogin();
		Response<?> response = login == null ? new Response<String>(401, "Unauthorized") : service.serve(args, login);
		logger.fine(args.getMethod() + " " + args.getUrl() + " -> " + response.getStatusCode());
		if (response.getStatusCode() >= 400) {
			throw new ClientServicesException("Request to url " + args.getUrl() + " returned an error response " + response.getStatusCode() + " " + response.getData());
		}
		return response;
	}

	/** One request: method, url (its query included), parameters, headers and body. */
	public static class Args {
		private final String method, url;
		private final Map<String, String> parameters = new HashMap<String, String>(), headers;
		private final Object content;

		public Args(String method, String url, Map<String, String> parameters, Map<String, String> headers, Object content) {
			this.method = method;
			this.url = url;
			this.headers = headers != null ? headers : new HashMap<String, String>();
			this.content = content;
			int q = url.indexOf('?');
			if (q >= 0) {
				for (String pair : url.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) this.parameters.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
				}
			}
			if (parameters != null) this.parameters.putAll(parameters);
		}

		private static String decode(String value) {
			try {
				return URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		public String getMethod() {
			return method;
		}

		public String getUrl() {
			return url;
		}

		/** The url's path after its host part, without the query. */
		public String getPath() {
			String path = url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
			return path.indexOf('?') >= 0 ? path.substring(0, path.indexOf('?')) : path;
		}

		/** The query parameters of the url and those passed separately. */
		public Map<String, String> getParameters() {
			return parameters;
		}

		public Map<String, String> getHeaders() {
			return headers;
		}

		public Object getContent() {
			return content;
		}
	}

	/** One part of a multipart body. */
	public static class ContentPart {
		private final String name, fileName, contentType;
		private final Object data;

		public ContentPart(String name, String data, String contentType) {
			this(name, data, null, contentType);
		}

		public ContentPart(String name, InputStream stream, String fileName, String contentType) {
			this(name, (Object) stream, fileName, contentType);
		}

		private ContentPart(String name, Object data, String fileName, String contentType) {
			this.name = name;
			this.data = data;
			this.fileName = fileName;
			this.contentType = contentType;
		}

		public String getName() {
			return name;
		}

		public Object getData() {
			return data;
		}

		public String getFileName() {
			return fileName;
		}

		public String getContentType() {
			return contentType;
		}
	}
}
