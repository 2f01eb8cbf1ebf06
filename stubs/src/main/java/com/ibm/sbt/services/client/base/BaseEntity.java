// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.base.BaseEntity: an Atom entity; getAsString/getAsBoolean answer XPaths from the entity's own fields.
package com.ibm.sbt.services.client.base;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The value the entity holds for an XPath the project asks (AtomXPath, ./snx:..., ...), or null. Subclasses answer theirs. */
	protected Object xpath(String path) {
		return null;
	}

	public String getAsString(String path) {
		Object value = xpath(path);
		return value == null ? null : String.valueOf(value);
	}

	/** false when the field is absent. */
	public boolean getAsBoolean(String path) {
		return Boolean.parseBoolean(getAsString(path));
	}
}
