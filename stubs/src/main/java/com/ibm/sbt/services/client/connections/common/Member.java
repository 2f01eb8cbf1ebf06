// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.common.Member: one entry of an activity's ACL.
package com.ibm.sbt.services.client.connections.common;

import com.ibm.sbt.services.client.base.AtomXPath;
import com.ibm.sbt.services.client.base.BaseEntity;

public class Member extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String id, name, role, category, permissions;
	private Person contributor;

	/** category person|group|community, userid a profile GUID, group name, community uuid or "*" (public), role owner|member|reader. */
	public Member(String category, String userid, String role) {
		this.category = category;
		this.role = role;
		this.contributor = new Person(userid, null, null, false, null);
	}

	public Member(String id, String name, String role, String category, String permissions, Person contributor) {
		this.id = id;
		this.name = name;
		this.role = role;
		this.category = category;
		this.permissions = permissions;
		this.contributor = contributor;
	}

	@Override
	protected Object xpath(String path) {
		switch (path) {
		case AtomXPath.categoryTerm: return category;
		case "./snx:permissions": return permissions;
		default: return null;
		}
	}

	/** The Activities member id (OA_ACLENTRY.MEMBERID). */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getCategory() {
		return category;
	}

	public Person getContributor() {
		return contributor;
	}
}
