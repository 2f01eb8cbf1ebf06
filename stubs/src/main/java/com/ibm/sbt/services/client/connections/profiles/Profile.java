// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.profiles.Profile: one EMPINST.EMPLOYEE person.
package com.ibm.sbt.services.client.connections.profiles;

import com.ibm.sbt.services.client.base.BaseEntity;

public class Profile extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private final String userid, name, email;
	private final boolean external;

	public Profile(String userid, String name, String email, boolean external) {
		this.userid = userid;
		this.name = name;
		this.email = email == null ? "" : email;
		this.external = external;
	}

	@Override
	protected Object xpath(String path) {
		return "./a:contributor/snx:isExternal".equals(path) ? external : null;
	}

	/** The profile GUID (EMPLOYEE.PROF_GUID). */
	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	/** Never null ("" when the person has none). */
	public String getEmail() {
		return email;
	}
}
