package com.caldavel.boards.common.model;

import java.io.Serializable;

/** Where a Connections application lives (connectionsConfig.json, one per application). */
public class ConnectionsConfigurationObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String url;
	private String secureUrl;
	private String contextRoot;

	/** @return the http base URL, no trailing slash */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** @return the https base URL, no trailing slash */
	public String getSecureUrl() {
		return secureUrl;
	}

	public void setSecureUrl(String secureUrl) {
		this.secureUrl = secureUrl;
	}

	/** @return the context root, starting with "/" */
	public String getContextRoot() {
		return contextRoot;
	}

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	/**
	 * @param secure whether the secure base URL is wanted
	 * @param currentServer scheme://host:port of the current request, the base when none is configured
	 * @return the base URL followed by the context root
	 */
	public String getFullUrl(boolean secure, String currentServer) {
		// A null or empty configured base falls back to currentServer. If that is null too, the
		// result begins with "null".
		String base = secure ? secureUrl : url;
		if (base == null || base.isEmpty())
			base = currentServer;
		// A null context root adds nothing. Example: base "B" with root "/r" gives "B/r"; empty
		// secureUrl, currentServer "S" and root "/r" give "S/r".
		return base + (contextRoot == null ? "" : contextRoot);
	}
}
