// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.common.Person: the contributor of an entry (an ACL member's person, group or community).
package com.ibm.sbt.services.client.connections.common;

import com.ibm.sbt.services.client.base.AtomXPath;
import com.ibm.sbt.services.client.base.BaseEntity;

public class Person extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String userid, name, email, communityUuid;
	private boolean external;

	public Person(String userid, String name, String email, boolean external, String communityUuid) {
		this.userid = userid;
		this.name = name;
		this.email = email;
		this.external = external;
		this.communityUuid = communityUuid;
	}

	@Override
	protected Object xpath(String path) {
		switch (path) {
		case AtomXPath.personEmail: return email;
		case "./snx:isExternal": return external;
		case "./snx:communityUuid": return communityUuid; // CommunityXPath.communityUuid
		default: return null;
		}
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}
}
