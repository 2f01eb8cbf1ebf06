/*
 * Declares CRUD calls on a collection named by a data-item type string, each returning a JSON
 * object.
 */
package acme.interfaces;

import java.util.HashMap;

import org.apache.wink.json4j.JSONObject;

/** 
 *Interface for operation on particular resource
 * 
 */
public interface Operation {
	JSONObject create(String dataItemType, JSONObject attributes, HashMap<String, String> args);
	
	/**
	 * Read entire collection
	 */
	JSONObject read(String dataItemType, HashMap<String, String> args);
	
	/**
	 * Update and delete pick one item by integer ID, and update alone takes no argument map.
	 */
	JSONObject update(String dataItemType, int dataID, JSONObject att);

	JSONObject delete(String dataItemType, int dataID, HashMap<String, String> args);

}
