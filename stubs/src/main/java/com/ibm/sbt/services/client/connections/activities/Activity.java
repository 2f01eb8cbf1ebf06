// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.activities.Activity: an activity (a board), read from ACTIVITIES.OA_NODE.
package com.ibm.sbt.services.client.connections.activities;

import com.ibm.sbt.services.client.base.BaseEntity;

public class Activity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private final String activityUuid, title, summary, permissions, communityUuid;

	public Activity(String activityUuid, String title, String summary, String permissions, String communityUuid) {
		this.activityUuid = activityUuid;
		this.title = title;
		this.summary = summary;
		this.permissions = permissions;
		this.communityUuid = communityUuid;
	}

	public String getActivityUuid() {
		return activityUuid;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	/** The caller's role in the activity (null when none is given to the caller directly). */
	public String getPermissions() {
		return permissions;
	}

	/** The community of a community activity, else null. */
	public String getCommunityUuid() {
		return communityUuid;
	}
}
