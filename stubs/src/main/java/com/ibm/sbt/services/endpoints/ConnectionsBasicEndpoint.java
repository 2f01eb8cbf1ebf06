// Stand-in for IBM SBT SDK com.ibm.sbt.services.endpoints.ConnectionsBasicEndpoint: a Connections endpoint with a user and password (checked against the realm file).
package com.ibm.sbt.services.endpoints;

import com.ibm.sbt.services.client.base.StubsSupport;

public class ConnectionsBasicEndpoint extends Endpoint implements Cloneable {

	private String user, password;
	private int authenticationErrorCode;

	@Override
	public String getCallerLogin() {
		return StubsSupport.checkPassword(user, password) ? user : null;
	}

	@Override
	public boolean isAuthenticationValid() {
		boolean valid = getCallerLogin() != null;
		authenticationErrorCode = valid ? 0 : 401;
		return valid;
	}

	/** The HTTP status of the last failed authentication check (0 when it passed). */
	public int getAuthenticationErrorCode() {
		return authenticationErrorCode;
	}

	/** The service path probed by the authentication check. */
	public String getAuthenticationService() {
		return "activities/service/atom2/activities";
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
