// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.files.model.FileRequestParams: the query parameters of the Files feeds.
package com.ibm.sbt.services.client.connections.files.model;

public enum FileRequestParams {
	PAGE("page"), PS("ps"), SEARCH("search"), SORTBY("sortBy"), SORTORDER("sortOrder"), CREATOR("creator"),
	SHAREDWITHME("sharedWithMe"), DIRECTION("direction"), VISIBILITY("visibility"), CATEGORY("category");

	private final String name;

	FileRequestParams(String name) {
		this.name = name;
	}

	/** The query parameter name. */
	public String getFileRequestParams() {
		return name;
	}
}
