// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.communities.model.CommunityXPath: XPaths of community fields, answered by the entities' getAsString.
package com.ibm.sbt.services.client.connections.communities.model;

public class CommunityXPath {

	/** On a contributor (Person): the community uuid of a community member entry. */
	public static final String communityUuid = "./snx:communityUuid";
}
