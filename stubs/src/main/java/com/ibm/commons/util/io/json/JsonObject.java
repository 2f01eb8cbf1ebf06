// Stand-in for IBM Commons (SBT SDK) com.ibm.commons.util.io.json.JsonObject: a JSON object read by property name.
package com.ibm.commons.util.io.json;

import java.util.Iterator;

public interface JsonObject {

	/** The stored value, unconverted (String, Boolean, byte[], List, JsonObject, ...). */
	Object getJsonProperty(String name);

	Iterator<String> getJsonProperties();
}
