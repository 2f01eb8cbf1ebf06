// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.communities.Community: one SNCOMM.COMMUNITY row.
package com.ibm.sbt.services.client.connections.communities;

import com.ibm.sbt.services.client.base.BaseEntity;

public class Community extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and set only here, unlike the SDK Community, whose setters such as setTitle this stub
	 * lacks.
	 */
	private final String communityUuid, title, communityType, communityTheme;
	private final boolean external;

	public Community(String communityUuid, String title, String communityType, String communityTheme, boolean external) {
		this.communityUuid = communityUuid;
		this.title = title;
		this.communityType = communityType;
		this.communityTheme = communityTheme;
		this.external = external;
	}

	@Override
	protected Object xpath(String path) {
		return "./snx:isExternal".equals(path) ? external : null;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

	public String getTitle() {
		return title;
	}

	/** public, publicInviteOnly or private. */
	public String getCommunityType() {
		return communityType;
	}

	public String getCommunityTheme() {
		return communityTheme;
	}
}
