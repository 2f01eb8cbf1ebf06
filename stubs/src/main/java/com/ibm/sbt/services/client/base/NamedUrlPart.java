// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.base.NamedUrlPart: a named value put into a URL pattern.
package com.ibm.sbt.services.client.base;

public class NamedUrlPart {

	private final String name, value;

	public NamedUrlPart(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
