// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.communities.Member: a community member (a person, or a group without e-mail).
package com.ibm.sbt.services.client.connections.communities;

import com.ibm.sbt.services.client.base.BaseEntity;

public class Member extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private final String userid, name, email, role;
	private final boolean external;

	public Member(String userid, String name, String email, String role, boolean external) {
		this.userid = userid;
		this.name = name;
		this.email = email;
		this.role = role;
		this.external = external;
	}

	/**
	 * Other XPaths give null, unlike the SDK's Atom-backed entity.
	 */
	@Override
	protected Object xpath(String path) {
		return "./a:contributor/snx:isExternal".equals(path) ? external : null;
	}

	/** The profile GUID (a group's id for a group). */
	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	/** null for a group. */
	public String getEmail() {
		return email;
	}

	/** owner or member. */
	public String getRole() {
		return role;
	}
}
