// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.communities.Invite: an invitation to a community.
package com.ibm.sbt.services.client.connections.communities;

import com.ibm.sbt.services.client.base.BaseEntity;

public class Invite extends BaseEntity {

	private static final long serialVersionUID = 1L;
}
