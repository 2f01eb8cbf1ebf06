// Stand-in for IBM SBT SDK com.ibm.sbt.services.endpoints.ConnectionsSSOEndpoint: a Connections endpoint acting for the signed-in user of the current request (no per-user state).
package com.ibm.sbt.services.endpoints;

import com.ibm.websphere.security.auth.WSSubject;

public class ConnectionsSSOEndpoint extends Endpoint {

	private String domain;

	@Override
	public String getCallerLogin() {
		return WSSubject.getCallerPrincipal();
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
