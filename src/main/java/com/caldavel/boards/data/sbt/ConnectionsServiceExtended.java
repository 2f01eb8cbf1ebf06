/*
 * Builds the HTTP client for Connections requests. It starts from a fresh DefaultHttpClient, wraps
 * it to trust SSL certificates when forced, and turns off Expect: 100-continue when configured. It
 * then wraps the result for a debug proxy if one is set.
 */
package com.caldavel.boards.data.sbt;

import com.ibm.commons.util.StringUtil;
import com.ibm.sbt.service.debug.ProxyDebugUtil;
import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.connections.ConnectionsService;
import com.ibm.sbt.services.endpoints.Endpoint;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConnectionsServiceExtended extends ConnectionsService {
	
	public ConnectionsServiceExtended(Endpoint endpoint) {
		super(endpoint);
	}

	@Override
	public DefaultHttpClient createHttpClient(HttpRequestBase httpRequestBase, ClientService.Args args) throws ClientServicesException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if(this.isForceTrustSSLCertificate()) {
			httpClient = SSLUtilWithTLSDetection.wrapHttpClient(httpClient);
		}

		if(this.isForceDisableExpectedContinue()) {
			this.logger.fine("Disabling Expected Continue Header");
			// Setting this HttpClient parameter to false stops the client sending the Expect:
			// 100-continue header.
			httpClient.getParams().setParameter("http.protocol.expect-continue", Boolean.valueOf(false));
		}

		// The proxy wrapper goes on last, around any SSL wrapper. With an empty proxy setting the
		// client is returned unwrapped.
		return StringUtil.isNotEmpty(this.getHttpProxy())?ProxyDebugUtil.wrapHttpClient(httpClient, this.getHttpProxy()):httpClient;
	}
}
