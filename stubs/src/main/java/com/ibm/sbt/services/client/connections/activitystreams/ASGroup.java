// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.activitystreams.ASGroup: the group segment of an activity-stream URL.
package com.ibm.sbt.services.client.connections.activitystreams;

public enum ASGroup {
	ALL, FOLLOWING, FRIENDS, SELF, INVOLVED, NOTESFORME, NOTESFROMME, ACTION, SAVED
}
