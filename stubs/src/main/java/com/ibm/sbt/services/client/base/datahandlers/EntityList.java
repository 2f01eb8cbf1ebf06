// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.base.datahandlers.EntityList: one page of a feed, with the feed's total.
package com.ibm.sbt.services.client.base.datahandlers;

import java.util.ArrayList;
import java.util.Collection;

public class EntityList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private final int totalResults;
	private final String httpRequest;

	public EntityList(Collection<? extends T> page, int totalResults, String httpRequest) {
		super(page);
		this.totalResults = totalResults;
		this.httpRequest = httpRequest;
	}

	/** The total across all pages. */
	public int getTotalResults() {
		return totalResults;
	}

	/** The request url of this page. */
	public String getHttpRequest() {
		return httpRequest;
	}
}
