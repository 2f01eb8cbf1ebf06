// Stand-in for IBM Commons (SBT SDK) com.ibm.commons.util.io.json.JsonJavaArray: a JSON array on a list; toString() writes JSON text.
package com.ibm.commons.util.io.json;

import java.util.ArrayList;

public class JsonJavaArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return JsonJavaObject.toJson(this);
	}
}
