// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.search.Result: one search hit (an activity node, community, person or file).
package com.ibm.sbt.services.client.connections.search;

import com.ibm.sbt.services.client.base.BaseEntity;

public class Result extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private final String id, title;

	public Result(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
