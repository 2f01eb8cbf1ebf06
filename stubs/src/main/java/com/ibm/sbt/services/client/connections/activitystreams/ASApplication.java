// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.activitystreams.ASApplication: the application segment of an activity-stream URL.
package com.ibm.sbt.services.client.connections.activitystreams;

public enum ASApplication {
	ALL, ACTIVITIES, BLOGS, COMMUNITIES, FILES, PROFILES
}
