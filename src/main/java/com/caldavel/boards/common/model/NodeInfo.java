/*
 * Constant property keys, mostly equal to Node field names, that Node's setters add to
 * changedProperties and that some Node getters use as JSON property names.
 */
package com.caldavel.boards.common.model;

public abstract class NodeInfo {
	// start fields
	public static final String ID = "id";
	public static final String ALIAS = "alias";
	public static final String FAMILY = "family";
	public static final String BOARD_ID = "boardId";
	public static final String PARENT_ID = "parentId";
	public static final String FIELD_ID = "fieldId";
	/**
	 * Named TYPE but holds "dataType"; Node records it from setCommonType, not from setDataType.
	 */
	public static final String TYPE = "dataType";
	public static final String HIDDEN = "hidden";
	public static final String DELETED = "deleted";
	public static final String PRIVATE = "priv";
	public static final String TEMPLATE = "template";
	public static final String CHILDREN = "children";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String DESC_MIME_TYPE = "descMimeType";
	public static final String DESC_REF_ID = "descRefId";
	public static final String CREATED = "created";
	public static final String CREATED_BY = "createdBy";
	public static final String UPDATED = "updated";
	public static final String UPDATED_BY = "updatedBy";
	public static final String LAST_ACCESSED = "lastAccessed";
	public static final String POSITION = "position";
	public static final String C_URI = "cURI";
	public static final String DUE_DATE = "dueDate";
	public static final String COMPLETED = "completed";
	/**
	 * Recorded by both setAssignedTo and setAssignedToUsers.
	 */
	public static final String ASSIGNED_TO = "assignedTo";
	public static final String INTERNAL = "internal";
	public static final String FLAGS = "flags";
	public static final String AT_MENTION = "mention";
	public static final String SYSTEM_LASTMOD = "systemLastmod";
	// start sub-models
	public static final String FIELDS = "fields";
	public static final String TAGS = "tags";
}
