// Stand-in for WebSphere com.ibm.websphere.security.Result: the names a user registry search found.
package com.ibm.websphere.security;

import java.util.List;

/**
 * There is no hasMore flag here, unlike WebSphere's Result.
 */
public class Result {

	private final List<String> list;

	public Result(List<String> list) {
		this.list = list;
	}

	public List<String> getList() {
		return list;
	}
}
