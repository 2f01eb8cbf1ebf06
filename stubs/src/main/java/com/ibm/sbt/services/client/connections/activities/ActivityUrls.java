// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.activities.ActivityUrls: the Activities API urls.
package com.ibm.sbt.services.client.connections.activities;

import com.ibm.sbt.services.client.base.BaseService;
import com.ibm.sbt.services.client.base.NamedUrlPart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public enum ActivityUrls {
	MY_ACTIVITIES("atom2/activities"),
	ACTIVITY("atom2/activity?activityUuid={activityUuid}"),
	ACTIVITY_NODE("atom2/activitynode?activityNodeUuid={activityNodeUuid}"),
	ACTIVITY_NODE_CHILDREN("atom2/descendants?nodeUuid={activityNodeUuid}"),
	ACTIVITY_ACL("atom2/acl?activityUuid={activityUuid}"),
	ACTIVITY_ACL_MEMBER("atom2/acl?activityUuid={activityUuid}&memberid={memberId}"),
	MOVE_NODE("atom2/moveEntry?activityNodeUuid={activityNodeUuid}&destNodeUuid={destinationUuid}");

	private final String pattern;

	ActivityUrls(String pattern) {
		this.pattern = pattern;
	}

	/** The absolute url on the service's endpoint. */
	public String format(BaseService service, NamedUrlPart... parts) {
		String url = service.getEndpoint().getUrl() + "/activities/service/" + pattern;
		try {
			for (NamedUrlPart part : parts) {
				url = url.replace("{" + part.getName() + "}", URLEncoder.encode(part.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url;
	}

	public static NamedUrlPart activityPart(String activityUuid) {
		return new NamedUrlPart("activityUuid", activityUuid);
	}

	public static NamedUrlPart activityNodePart(String activityNodeUuid) {
		return new NamedUrlPart("activityNodeUuid", activityNodeUuid);
	}

	public static NamedUrlPart destinationPart(String destinationUuid) {
		return new NamedUrlPart("destinationUuid", destinationUuid);
	}

	public static NamedUrlPart memberPart(String memberId) {
		return new NamedUrlPart("memberId", memberId);
	}
}
