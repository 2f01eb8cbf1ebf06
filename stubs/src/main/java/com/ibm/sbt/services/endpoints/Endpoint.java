// Stand-in for IBM SBT SDK com.ibm.sbt.services.endpoints.Endpoint: a configured Connections server and how to authenticate to it.
package com.ibm.sbt.services.endpoints;

import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.connections.ConnectionsService;

public abstract class Endpoint {

	private String url, httpProxy;
	private boolean forceTrustSSLCertificate, forceDisableExpectedContinue;

	/** Services take their ClientService from here for every request. */
	public ClientService getClientService() throws ClientServicesException {
		return new ConnectionsService(this);
	}

	public boolean isAuthenticationValid() throws ClientServicesException {
		return getCallerLogin() != null;
	}

	/** Stand-in only: the login of the directory user this endpoint acts for at this moment, or null when not authenticated. */
	public abstract String getCallerLogin();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHttpProxy() {
		return httpProxy;
	}

	public void setHttpProxy(String httpProxy) {
		this.httpProxy = httpProxy;
	}

	public boolean isForceTrustSSLCertificate() {
		return forceTrustSSLCertificate;
	}

	public void setForceTrustSSLCertificate(boolean forceTrustSSLCertificate) {
		this.forceTrustSSLCertificate = forceTrustSSLCertificate;
	}

	public boolean isForceDisableExpectedContinue() {
		return forceDisableExpectedContinue;
	}

	public void setForceDisableExpectedContinue(boolean forceDisableExpectedContinue) {
		this.forceDisableExpectedContinue = forceDisableExpectedContinue;
	}
}
