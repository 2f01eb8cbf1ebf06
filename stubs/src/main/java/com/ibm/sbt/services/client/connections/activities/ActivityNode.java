// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.activities.ActivityNode: a node (entry, to-do, ...) of an activity, read from ACTIVITIES.OA_NODE.
package com.ibm.sbt.services.client.connections.activities;

import com.ibm.sbt.services.client.base.BaseEntity;
import com.ibm.sbt.services.client.connections.common.Link;

public class ActivityNode extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private final String activityNodeUuid, activityUuid, type, title;
	private String summary, content, contentType;
	private final Link enclosureLink;

	public ActivityNode(String activityNodeUuid, String activityUuid, String type, String title, String summary, String content, String contentType, Link enclosureLink) {
		this.activityNodeUuid = activityNodeUuid;
		this.activityUuid = activityUuid;
		this.type = type;
		this.title = title;
		this.summary = summary;
		this.content = content;
		this.contentType = contentType;
		this.enclosureLink = enclosureLink;
	}

	public String getActivityNodeUuid() {
		return activityNodeUuid;
	}

	/** The Atom id. */
	public String getId() {
		return "urn:lsid:ibm.com:oa:" + activityNodeUuid;
	}

	public String getActivityUuid() {
		return activityUuid;
	}

	/** entry, todo, reply, section, activity, ... */
	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** html or text. */
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** Nodes of the stand-in carry no file attachments. */
	public boolean hasAttachments() {
		return false;
	}

	/** The full (long) description, when the node has one in the content store; else null. */
	public Link getEnclosureLink() {
		return enclosureLink;
	}
}
