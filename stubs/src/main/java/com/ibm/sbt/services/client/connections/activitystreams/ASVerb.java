// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.activitystreams.ASVerb: the verbs of activity-stream entries.
package com.ibm.sbt.services.client.connections.activitystreams;

public enum ASVerb {
	POST, UPDATE, ADD, COMPLETE, UNCOMPLETE, MENTION, FOLLOW, COMMENT
}
