// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.common.Link: a link of an Atom entry.
package com.ibm.sbt.services.client.connections.common;

import java.io.Serializable;

public class Link implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String href;

	public Link(String href) {
		this.href = href;
	}

	public String getHref() {
		return href;
	}
}
