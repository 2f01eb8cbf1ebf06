/*
 * Holds shared constants for board nodes: node type strings, a fixed position for board nodes,
 * lists of excluded and activity node types, and default node property values, all filled once in
 * the static block. getNodeColumnsInfo maps the same logical property names used as keys in
 * DEFAULT_NODE_PROPERTIES to database column names for a given connections DB version.
 */
package com.caldavel.boards.data.model;

import com.caldavel.boards.common.enums.ConnVersion;
import com.caldavel.boards.data.utilities.SQL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Nodes within boards
 * 
 */
public class DaoNode {

	public final static HashMap<String, Object> DEFAULT_NODE_PROPERTIES = new HashMap<String, Object>();
	public static final String META_NODE_TYPE = "boards/meta";
	public static final String FIELD_NODE_TYPE = "application/activityfield";
	public static final String COMMENT_NODE_TYPE = "activities/reply";
	public static final int POSITION_BOARD = 1234; // the position used to store a board node
	public static final List<String> EXCLUSION_NODE_TYPES = new ArrayList<String>();
	public static final List<String> ACTIVITY_NODE_TYPES = new ArrayList<String>();
	/**
	 * This string is computed once from EXCLUSION_NODE_TYPES, so entries added to that list later
	 * are not reflected here.
	 */
	public static final String EXCLUSION_NODE_TYPES_STRING; // build comma separated list with quotes

	static {
		EXCLUSION_NODE_TYPES.add(META_NODE_TYPE);
		String excludedNodes = "";
		// Each type is wrapped in single quotes and joined with commas. One entry gives
		// 'boards/meta', and two would give 'a','b'.
		for(String s : EXCLUSION_NODE_TYPES) {
			if(excludedNodes.length() > 0)
				excludedNodes += ",";
			excludedNodes += "'" + s + "'";
		}
		EXCLUSION_NODE_TYPES_STRING = excludedNodes;
		
		ACTIVITY_NODE_TYPES.add("application/activity");
		ACTIVITY_NODE_TYPES.add("application/community_activity");
		ACTIVITY_NODE_TYPES.add("application/explicit_membership_community_activity");
		
		// The keys match logical names in getNodeColumnsInfo, so each default lines up with a
		// column. Family 1 equals NodeFamily.OTHER's value.
		DEFAULT_NODE_PROPERTIES.put("family", 1);
		DEFAULT_NODE_PROPERTIES.put("hidden", 0);
		DEFAULT_NODE_PROPERTIES.put("deleted", 0);
		DEFAULT_NODE_PROPERTIES.put("priv", 0);
		DEFAULT_NODE_PROPERTIES.put("template", 0);		
		DEFAULT_NODE_PROPERTIES.put("children", 0);
		DEFAULT_NODE_PROPERTIES.put("descMimeType", "text/html");
		DEFAULT_NODE_PROPERTIES.put("completed", 0);
		DEFAULT_NODE_PROPERTIES.put("internal", SQL.Activities.Node.ACCESS_INTERNAL_VALUE);
		DEFAULT_NODE_PROPERTIES.put("flags", 0);
		DEFAULT_NODE_PROPERTIES.put("mention", 0);
	}	

	/**
	 * Returns the columns to retrieve for nodes based on the version of the connections DB
	 * 
	 * @param version
	 * 
	 * @return the map of columns
	 */
	public static HashMap<String, String> getNodeColumnsInfo(ConnVersion version){

		// A new map is built on every call, so a caller can change it without affecting others.
		HashMap<String, String> columnMap = new HashMap<String, String>();

		// A version that passes neither check gets an empty map.
		if(version.gte(ConnVersion.C4)){
			columnMap.put("id", "NODEUUID");
			columnMap.put("alias", "NODEALIAS");
			columnMap.put("family", "NODEFAMILY");
			columnMap.put("boardId", "ACTIVITYUUID");
			columnMap.put("parentId", "PARENTUUID");
			columnMap.put("fieldId", "NODEFIELDUUID");
			columnMap.put("dataType", "NODETYPE");
			columnMap.put("hidden", "ISHIDDEN");
			columnMap.put("deleted", "ISDELETED");
			columnMap.put("priv", "ISPRIVATE");
			columnMap.put("template", "ISPATTERN");
			columnMap.put("children", "HASCHILDREN");
			columnMap.put("name", "NAME");
			columnMap.put("description", "DESCRIPTION");
			columnMap.put("descMimeType", "DESCMIMETYPE");
			columnMap.put("descRefId", "DESCCREFUUID");
			columnMap.put("created", "CREATED");
			columnMap.put("createdBy", "CREATEDBY");
			columnMap.put("updated", "LASTMOD");
			columnMap.put("updatedBy", "LASTMODBY");
			columnMap.put("lastAccessed", "LASTACCESSED");
			columnMap.put("position", "NPOSITION");
			columnMap.put("cURI", "CURI");
			columnMap.put("dueDate", "DUEDATE");
			columnMap.put("completed", "COMPLETESTAT");
			columnMap.put("assignedTo", "ASSIGNEDTO");
			columnMap.put("internal", "ISINTERNAL");	
			columnMap.put("flags", "FLAGS");	
		}

		// The two columns are added on top of the 28 above, so a version passing both checks gets
		// all 30 entries.
		if(version.gte(ConnVersion.C5)){
			columnMap.put("mention", "HASATMENTION");		
			columnMap.put("systemLastmod", "SYSTEM_LASTMOD");
		}

		return columnMap;
	}		
}
