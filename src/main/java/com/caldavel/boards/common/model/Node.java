/*
 * Node is one element of a board tree and holds item data, child nodes and fields; Jackson
 * annotations on its accessors decide what is read and written as JSON. Most setters add a
 * NodeInfo key to changedProperties before they store the value. Children that are not fields are
 * kept both in the inherited child list and in childNodesMap, keyed by the common type that the
 * nodeTypeMap bundle gives for the child's dataType. setDataType and setCommonType keep the two
 * type values in step through a forward and a reverse bundle lookup.
 */
package com.caldavel.boards.common.model;

import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.sbt.SBTMember;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class Node extends BaseNodeClass<Node> implements Serializable, Comparable<Node> {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the logger name and as the source-class argument of both logp calls.
	 */
	private static final String clsName = "KudosBoards_Node";
	private static final Logger log = Logger.getLogger(clsName);
	private static final String NODE_TYPE_MAP_BUNDLE_NAME = "com.caldavel.boards.data.utilities.nodeTypeMap";
	private static ResourceBundle nodeTypeMap = null;
	static {
		// The bundle is loaded once, when the class loads. If it is missing, a warning is logged
		// and nodeTypeMap stays null, so both mapping methods return their defaults.
		try {
			nodeTypeMap = ResourceBundle.getBundle(NODE_TYPE_MAP_BUNDLE_NAME);            //Properties file with server-specific types to json field mappings
		} catch (MissingResourceException e) {
			log.logp(Level.WARNING, clsName, "staticInit", "Exception:" + e.getLocalizedMessage(), e);
		}
	}
	
 	/**
 	 * Common type given to a null or unmapped dataType, so such children still share one
 	 * childNodesMap list.
 	 */
 	private static final String DEFAULT_MAPPED_NODE_TYPE = "defaultType";
 	/**
 	 * dataType that setCommonType falls back to when no bundle key maps to the requested common
 	 * type.
 	 */
 	private static final String DEFAULT_MAPPED_NODE_KEY = "activities/entry";

	// start fields
 	private String alias;
	@JsonIgnore
	private Number family;
	private String fieldId;
	@JsonIgnore
	private String dataType;
	@JsonIgnore
	private Number hidden;
	/**
	 * Starts at 0, so getDeletedBool is false for a new node; this starting value is not recorded
	 * as a change.
	 */
	private Number deleted=0;
	private Number priv;
	private Number template;
	private Number children;
	private String name;
	private String description;
	private String descMimeType;
	private String descRefId;
	private Timestamp created;
	@JsonIgnore
	private String createdBy;
	private User createdByUser;
	private Timestamp updated;
	@JsonIgnore
	private Timestamp systemLastmod;
	@JsonIgnore
	private String updatedBy;
	private User updatedByUser;
	@JsonIgnore
	private Timestamp lastAccessed;
	private Number position;
	private String cURI;
	private Timestamp dueDate;
	private Number completed;
	@JsonIgnore
	private String assignedTo;
	private List<AssignedUser> assignedToUsers;
	@JsonIgnore
	private Number internal;
	@JsonIgnore
	private Number flags;
	@JsonIgnore
	private Number mention;
	@JsonIgnore
	private RequestActionType operation;
	// end fields

	private List<Node> fields;

	private List<String> tags;
	@JsonIgnore
	private Status status;
	// The type of Node as mapped by the Mobile Mashup to better suit Boards needs
	private String commonType;
	private ActivitiesMeta activitiesMeta;
	private BoardsMeta boardsMeta;
	@JsonIgnore
	private String templateId;
	@JsonIgnore
	private String communityId;
	@JsonIgnore
	private List<SBTMember> members;
	@JsonIgnore
	private CommunityInfo community;
	/**
	 * Holds NodeInfo keys of the properties that have been set; it stays null until the first
	 * tracked setter runs.
	 */
	@JsonIgnore
	private HashSet<String> changedProperties;
	
	/**
	 * Each list here holds the same Node references as the inherited child list.
	 */
	@JsonIgnore
	private HashMap<String, List<Node>> childNodesMap;

	public Node() {

	}

	@Override
	public String toString() {
		return "Node [id=" + id + ", parentId=" + parentId + ", boardId="
				+ boardId + ", alias=" + alias + ", family=" + family
				+ ", fieldId=" + fieldId + ", dataType=" + dataType
				+ ", hidden=" + hidden + ", deleted=" + deleted + ", priv="
				+ priv + ", template=" + template + ", children=" + children
				+ ", name=" + name + ", description=" + description
				+ ", descMimeType=" + descMimeType + ", created=" + created
				+ ", createdBy=" + createdBy + ", createdByUser="
				+ createdByUser + ", updated=" + updated + ", updatedBy="
				+ updatedBy + ", updatedByUser=" + updatedByUser
				+ ", lastAccessed=" + lastAccessed + ", position=" + position
				+ ", cURI=" + cURI + ", dueDate=" + dueDate + ", completed="
				+ completed + ", assignedTo=" + assignedTo
				+ ", assignedToUsers=" + assignedToUsers + ", internal="
				+ internal + ", flags=" + flags + ", operation=" + operation
				+ ", fields=" + fields + ", tags=" + tags + ", status="
				+ status + ", commonType=" + commonType + ", activitiesMeta="
				+ activitiesMeta + ", boardsMeta=" + boardsMeta
				+ ", templateId=" + templateId + ", communityId=" + communityId
				+ ", members=" + members + ", changedProperties="
				+ changedProperties + ", childNodesMap=" + childNodesMap + "]";
	}

	/**
	 * Orders by position, with null first. Two nulls compare as 0, a null position on this side
	 * gives -1, and two numbers are compared by intValue.
	 */
	@Override
	@JsonIgnore
	public int compareTo(Node o) {
		// This is a reference check, so it only catches two nulls or the same Number object. Equal
		// values held in different objects go on to the subtraction and still give 0.
		if (o.position == position) return 0;

		if (o.position != null && position != null) {
			// For example, positions 3 and 5 give -2, so this node sorts first; intValue drops
			// fractions, so 2.4 and 2.9 compare equal.
			return position.intValue() - o.position.intValue();
		} else return position == null ? -1 : 1;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The id is not recorded in changedProperties.
	 */
	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		// Each tracked setter records its key before assigning, even when the new value equals the
		// old one.
		addChangedProperty(NodeInfo.ALIAS);
		this.alias = alias;
	}

	@JsonProperty(NodeInfo.FAMILY)
	public Number getFamily() {
		return family;
	}

	@JsonIgnore
	public void setFamily(Number family) {
		addChangedProperty(NodeInfo.FAMILY);
		this.family = family;
	}

	@Override
	public String getBoardId() {
		return boardId;
	}

	@Override
	public void setBoardId(String boardId) {
		addChangedProperty(NodeInfo.BOARD_ID);
		this.boardId = boardId;
	}

	@Override
	public String getParentId() {
		return parentId;
	}

	@Override
	public void setParentId(String parentId) {
		addChangedProperty(NodeInfo.PARENT_ID);
		this.parentId = parentId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		addChangedProperty(NodeInfo.FIELD_ID);
		this.fieldId = fieldId;
	}

	@JsonIgnore
	public String getDataType() {
		return dataType;
	}

	/**
	 * Unlike setCommonType, this does not record NodeInfo.TYPE. It only refreshes commonType: a
	 * null or unmapped type gives "defaultType".
	 */
	@JsonIgnore
	public void setDataType(String type) {
		dataType = type;
		commonType = getMappedNodeType(type);//so saved nodes stay in sync
	}

	@JsonIgnore
	public Number getHidden() {
		return hidden;
	}

	@JsonIgnore
	public void setHidden(Number hidden) {
		addChangedProperty(NodeInfo.HIDDEN);
		this.hidden = hidden;
	}

	public Number getDeleted() {
		return deleted;
	}

	public void setDeleted(Number deleted) {
		addChangedProperty(NodeInfo.DELETED);
		this.deleted = deleted;
	}

	public Number getPriv() {
		return priv;
	}

	public void setPriv(Number priv) {
		addChangedProperty(NodeInfo.PRIVATE);
		this.priv = priv;
	}

	public Number getTemplate() {
		return template;
	}

	public void setTemplate(Number template) {
		addChangedProperty(NodeInfo.TEMPLATE);
		this.template = template;
	}

	public Number getChildren() {
		return children;
	}

	public void setChildren(Number children) {
		addChangedProperty(NodeInfo.CHILDREN);
		this.children = children;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		addChangedProperty(NodeInfo.NAME);
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		addChangedProperty(NodeInfo.DESCRIPTION);
		this.description = description;
	}

	public String getDescMimeType() {
		return descMimeType;
	}

	public void setDescMimeType(String descMimeType) {
		addChangedProperty(NodeInfo.DESC_MIME_TYPE);
		this.descMimeType = descMimeType;
	}

	@JsonProperty("descRefId")
	public String getDescRefId() {
		return descRefId;
	}

	@JsonIgnore
	public void setDescRefId(String descRefId) {
		addChangedProperty(NodeInfo.DESC_REF_ID);
		this.descRefId = descRefId;
	}

	public Timestamp getCreated() {
		return created;
	}

	public void setCreated(Timestamp created) {
		addChangedProperty(NodeInfo.CREATED);
		this.created = created;

	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		addChangedProperty(NodeInfo.CREATED_BY);
		this.createdBy = createdBy;
	}

	/**
	 * The user objects, meta objects, status, operation, template and community ids, members and
	 * community are all set without change tracking.
	 */
	public void setCreatedByUser(User createdByUser) {
		this.createdByUser = createdByUser;
	}

	public User getCreatedByUser() {
		return createdByUser;
	}

	public Timestamp getUpdated() {
		return updated;
	}

	public void setUpdated(Timestamp updated) {
		addChangedProperty(NodeInfo.UPDATED);
		this.updated = updated;
	}

	public Timestamp getSystemLastmod() {
		return systemLastmod;
	}

	public void setSystemLastmod(Timestamp systemLastmod) {
		addChangedProperty(NodeInfo.SYSTEM_LASTMOD);
		this.systemLastmod = systemLastmod;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		addChangedProperty(NodeInfo.UPDATED_BY);
		this.updatedBy = updatedBy;

	}

	public void setUpdatedByUser(User updatedByUser) {
		this.updatedByUser = updatedByUser;
	}

	public User getUpdatedByUser() {
		return updatedByUser;
	}

	@JsonProperty(NodeInfo.LAST_ACCESSED)
	public Timestamp getLastAccessed() {
		return lastAccessed;
	}

	@JsonIgnore
	public void setLastAccessed(Timestamp lastAccessed) {
		addChangedProperty(NodeInfo.LAST_ACCESSED);
		this.lastAccessed = lastAccessed;
	}

	public Number getPosition() {
		return position;
	}

	public void setPosition(Number position) {
		addChangedProperty(NodeInfo.POSITION);
		this.position = position;
	}

	public String getcURI() {
		return cURI;
	}

	public void setcURI(String cURI) {
		addChangedProperty(NodeInfo.C_URI);
		this.cURI = cURI;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public void setDueDate(Timestamp dueDate) {
		addChangedProperty(NodeInfo.DUE_DATE);
		this.dueDate = dueDate;
	}

	public Number getCompleted() {
		return completed;
	}

	public void setCompleted(Number completed) {
		addChangedProperty(NodeInfo.COMPLETED);
		this.completed = completed;
	}

	@JsonIgnore
	public String getAssignedTo() {
		return assignedTo;
	}

	@JsonIgnore
	public void setAssignedTo(String assignedTo) {
		addChangedProperty(NodeInfo.ASSIGNED_TO);
		this.assignedTo = assignedTo;
	}

	/**
	 * Uses the same ASSIGNED_TO key as setAssignedTo, so the change set cannot tell the two apart.
	 */
	public void setAssignedToUsers (List<AssignedUser> assignedToUsers) {
		addChangedProperty(NodeInfo.ASSIGNED_TO);
		this.assignedToUsers = assignedToUsers;
	}

	public List<AssignedUser> getAssignedToUsers () {
		return assignedToUsers;
	}

	/**
	 * The user is wrapped with this node's current id; if the id is still null, null is what gets
	 * passed.
	 */
	@JsonIgnore
	public void addAssignedUser(User newUser) {
		addAssignedUser(new AssignedUser(newUser, getId()));
	}

	@JsonIgnore
	public void addAssignedUser (AssignedUser newUser) {
		// The list is created through the setter, so ASSIGNED_TO is recorded only when the first
		// user is added; later additions do not touch changedProperties.
		if (getAssignedToUsers() == null) {
			setAssignedToUsers(new ArrayList<AssignedUser>());
		}

		assignedToUsers.add(newUser);
	}

	@JsonIgnore
	public Number getInternal() {
		return internal;
	}

	@JsonIgnore
	public void setInternal(Number internal) {
		addChangedProperty(NodeInfo.INTERNAL);
		this.internal = internal;
	}

	@JsonIgnore
	public Number getFlags() {
		return flags;
	}

	@JsonIgnore
	public void setFlags(Number flags) {
		addChangedProperty(NodeInfo.FLAGS);
		this.flags = flags;
	}

	@JsonIgnore
	public Number getMention() {
		return mention;
	}

	@JsonIgnore
	public void setMention(Number mention) {
		addChangedProperty(NodeInfo.AT_MENTION);
		this.mention = mention;
	}

	public void setActivitiesMeta(ActivitiesMeta activitiesMeta) {
		this.activitiesMeta = activitiesMeta;
	}

	public ActivitiesMeta getActivitiesMeta() {
		return activitiesMeta;
	}
	public void setBoardsMeta(BoardsMeta boardsMeta) {
		this.boardsMeta = boardsMeta;
	}

	public BoardsMeta getBoardsMeta() {
		return boardsMeta;
	}

	@JsonProperty("templateId")
	public void setTemplateId(String templateId) {
		this.templateId =  templateId;
	}

	@JsonIgnore
	public String getTemplateId() {
		return templateId;
	}

	@JsonProperty("communityId")
	public void setCommunityId(String communityId) {
		this.communityId =  communityId;
	}

	@JsonIgnore
	public String getCommunityId() {
		return communityId;
	}

	public void setFields(List<Node> fields) {
		addChangedProperty(NodeInfo.FIELDS);
		this.fields = fields;
	}

	public void setOperation(RequestActionType operation) {
		this.operation = operation;
	}

	public RequestActionType getOperation() {
		return operation;
	}

	public List<Node> getFields() {
		return fields;
	}

	/**
	 * The list is created on first use, which records FIELDS once. Duplicates are allowed; only
	 * the node itself is refused, and the check is by reference.
	 */
	public void addField(Node field) {
		if (getFields() == null) {
			setFields(new ArrayList<Node>());
		}

		if( this != field )//Do not allow adding field to be the same as itself....
		{
			fields.add(field);
		}
	}
	
	/**
	 * Does nothing when there is no field list or the node is not in it.
	 */
	public void removeField(Node field) {
		if(fields != null){
			fields.remove(field);
		}
	}		

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		addChangedProperty(NodeInfo.TAGS);
		this.tags = tags;
	}

	/**
	 * Works like addField: TAGS is recorded when the list is first created, and duplicate tags are
	 * kept.
	 */
	public void addTag(String tag) {
		if (getTags() == null) {
			setTags(new ArrayList<String>());
		}

		tags.add(tag);
	}

	@JsonIgnore
	public void setStatus(Status status) {
		this.status = status;
	}

	@JsonProperty("status")
	public Status getStatus() {
		return status;
	}

	
	/**
	 * Records NodeInfo.TYPE, then sets dataType by reverse lookup. For example, a common type that
	 * no bundle key maps to leaves dataType as "activities/entry".
	 */
	public void setCommonType(String mappedType) {
		addChangedProperty(NodeInfo.TYPE);
		commonType = mappedType;
		dataType = getMappedNodeKey(mappedType);//so saved nodes stay in sync
	}

	public String getCommonType() {
		return commonType;
	}

	/**
	 * Each Bool setter stores 1 or 0 and records the same key as the matching Number setter.
	 */
	@JsonIgnore
	public void setTemplateBool(boolean template) {
		addChangedProperty(NodeInfo.TEMPLATE);
		this.template = template?1:0;
	}

	/**
	 * Each Bool getter returns true only when intValue is 1; null, 0 or a value such as 2 gives
	 * false.
	 */
	@JsonIgnore
	public boolean getTemplateBool() {
		if( this.template != null ) {
			if( this.template.intValue() == 1 ) 
				return true;
		}
		return false;
	}	
	
	@JsonIgnore
	public void setDeletedBool(boolean deleted) {
		addChangedProperty(NodeInfo.DELETED);
		this.deleted = deleted?1:0;
	}

	@JsonIgnore
	public boolean getDeletedBool() {
		if( this.deleted != null ) {
			if( this.deleted.intValue() == 1 ) 
				return true;
		}
		return false;
	}	

	@JsonIgnore
	public void setCompletedBool(boolean completed){
		addChangedProperty(NodeInfo.COMPLETED);
		this.completed = completed?1:0;
	}

	@JsonIgnore
	public boolean getCompletedBool() {
		if( this.completed != null ) {
			if( this.completed.intValue() == 1 ) 
				return true;
		}
		return false;
	}
	
	@JsonIgnore
	public void setPrivBool(boolean priv) {
		addChangedProperty(NodeInfo.PRIVATE);
		this.priv = priv?1:0;
	}

	@JsonIgnore
	public boolean isPrivate() {
		if( this.priv != null ) {
			if( this.priv.intValue() == 1 ) 
				return true;
		}
		return false;
	}
	
	@JsonIgnore
	public void setChildrenBool(boolean children) {
		addChangedProperty(NodeInfo.CHILDREN);
		this.children = children?1:0;
	}

	@JsonIgnore
	public boolean getChildrenBool() {
		if( this.children != null ) {
			if( this.children.intValue() == 1 ) 
				return true;
		}
		return false;
	}

	/**
	 * Returns the live set rather than a copy, or null if nothing has been tracked yet.
	 */
	public HashSet<String> getChangedProperties() {
		return changedProperties;
	}

	/**
	 * When both sets are non-null, the argument is merged in: {name} plus {tags} gives {name,
	 * tags}. Otherwise the argument replaces the set, so passing null clears all tracking.
	 */
	public void setChangedProperties(HashSet<String> changedProperties) {
		if (changedProperties != null && getChangedProperties() != null) {
			this.changedProperties.addAll(changedProperties);
		} else {
			this.changedProperties = changedProperties;
		}

	}

	/**
	 * On the first call the empty set is stored through the null branch of setChangedProperties.
	 */
	public void addChangedProperty(String property) {
		if (getChangedProperties() == null) {
			setChangedProperties(new HashSet<String>());
		}

		changedProperties.add(property);
	}

	public void removeChangedProperty(String property) {
		if (getChangedProperties() != null) {
			changedProperties.remove(property);
		}
	}
	
    /**
     * Nodes that NodeHelper.isField accepts go only into the field list. Any other node goes into
     * the inherited child list and then into the childNodesMap list for its common type.
     */
    @Override
    public void addChildNode (Node node) {
    	if( NodeHelper.isField(node) ) {
    		addField(node);
    	}
    	else {
	    	super.addChildNode(node);
	    	//Add child node to type specific list
	    	List<Node> typedNodes = getChildNodesByType(getMappedNodeType(node.getDataType()));
	    	typedNodes.add(node);//now map contains same reference
    	}
    }

    /**
     * The node is removed from all three places without checking its kind, and a list that lacks
     * it is left unchanged. Because getChildNodesByType creates missing lists, this can leave an
     * empty list under the node's type.
     */
    @Override
    public void removeChildNode (Node node) {
    	removeField(node);
    	super.removeChildNode(node);
    	
    	//Remove child node from type specific list
    	List<Node> typedNodes = getChildNodesByType(getMappedNodeType(node.getDataType()));
    	typedNodes.remove(node);
    }

	/**
	 * Never returns null: the map, and the list for the type, are created and stored on demand.
	 * Creating the map goes through setChildNodesMap, which also sets an empty child list if none
	 * existed.
	 */
	public List<Node> getChildNodesByType(String type){
		if( this.getChildNodesMap() == null ) {
			this.setChildNodesMap(new HashMap<String, List<Node>>());
		}
		
		List<Node> children = this.getChildNodesMap().get(type);
		if( children == null ) {
			children = new ArrayList<Node>();
			this.getChildNodesMap().put(type, children);
		}
		return children;
	}
	
	/**
	 * The flat list is rebuilt only when none exists, in HashMap value order; an existing flat
	 * list is kept even if it disagrees with the map.
	 */
	public void setChildNodesMap(HashMap<String, List<Node>> childNodesMap){
		this.childNodesMap = childNodesMap; 
		
		if( getChildNodesMap() != null && getChildNodes() == null ) {
			ArrayList<Node> all = new ArrayList<Node>();
			for( List<Node> e: getChildNodesMap().values() ) {
				all.addAll(e);
			}
			setChildNodes(all);
		}
	}

	public HashMap<String, List<Node>> getChildNodesMap() {
		return childNodesMap;
	}


    /**
     * Reverse lookup: it scans the bundle and returns the first key whose value equals type. A
     * null type matches nothing and gives the default. If two keys share a value, the bundle's key
     * order decides which one is returned.
     */
    public static String getMappedNodeKey(String type) {
    	String defaultValue = DEFAULT_MAPPED_NODE_KEY;
    	if (nodeTypeMap == null) return defaultValue;

    	Iterator<String> iter = nodeTypeMap.keySet().iterator();
    	while (iter.hasNext()) {
    		String key = iter.next();
    		String value = nodeTypeMap.getString(key);
    		if (value.equals(type)) return key;
    	}

    	return defaultValue;    	
    }

    /**
     * A missing bundle, a null key or an absent key all give "defaultType"; only the absent key is
     * logged, at FINE.
     */
    public static String getMappedNodeType(String key) {
        if (nodeTypeMap != null && key != null) {
            try {
            	return nodeTypeMap.getString(key);
            }
            catch(MissingResourceException e) {
                log.logp(Level.FINE, clsName, "getMappedNodeType", "No Mapping found for type:"+key);
            }
        }
        return DEFAULT_MAPPED_NODE_TYPE;//Default/Unknown to catch missing mappings
    }

	@JsonProperty("members")
	public void setMembers(List<SBTMember> members) {
		this.members =  members;
	}

	@JsonIgnore
	public List<SBTMember> getMembers() {
		return members;
	}

	@JsonIgnore
	public void setCommunity(CommunityInfo community){
		this.community = community;
	}

	@JsonProperty("community")
	public CommunityInfo getCommunity() {
		return community;
	}

	
}
