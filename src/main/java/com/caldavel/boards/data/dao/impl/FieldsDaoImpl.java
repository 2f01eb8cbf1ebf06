package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.model.DaoNode;
import com.caldavel.boards.data.model.NodeFamily;
import com.caldavel.boards.data.utilities.DaoUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class FieldsDaoImpl extends AbstractBaseDaoImpl {

	@Autowired
	DaoUtils daoUtils;
	@Autowired
	UserDao userDao;
	@Autowired
	MemberProfileDaoImpl memberProfileDao;


	/**
	 * This runs once at bean start. Any exception is logged and swallowed, so a failed repair
	 * never stops the context from starting.
	 */
	@PostConstruct
	private void init() {
		try {
			int updated = ensureAllFieldsIdsAreValid();
			if (updated > 0) {
				log.logp(Level.INFO, clsName, "init", 
						"Number of FieldIds successfully updated: " + updated);
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, "init", 
					"Error updating FieldIds data:" + e.getMessage(), e);
		}
	}

	/**
	 * Adds Field nodes as children to existing nodes.
	 * @param originalSql query selecting the parent nodes
	 * @param paramMap parameters of the query, used when not null
	 * @param params parameters of the query, used when paramMap is null
	 * @param nodes parent nodes
	 */
	public void attachFieldNodes(String originalSql, Map<String, Object> paramMap, SqlParameterSource params, List<? extends Node> nodes) {
		String funcName = "attachFieldNodes";
		// Fields are matched to parents by id through this map. A field whose parent is not in
		// nodes is logged and left unattached.
		Map<String, ? extends Node> nodesById = Utils.getMapOfNodeExtensionsById(nodes);
		//Get the Fields as a flattened list
		String sql = 
				"Select * from ACTIVITIES.OA_NODE WHERE NODETYPE = '" + "application/activityfield" + "' AND PARENTUUID in (Select NODEUUID from ("
				+ originalSql + ") subQuery" + ")";
		// originalSql is embedded as a subquery and must return a NODEUUID column. Its named
		// parameters must be in paramMap or params. Ordering by NPOSITION makes each parent
		// receive its fields in position order.
		String orderedSQL = sql + " ORDER BY NPOSITION";
		List<Node> fieldNodes = paramMap != null
				? activitiesNamedJdbcTemplate.query(orderedSQL, paramMap, daoUtils.NODE_MAPPER)
				: activitiesNamedJdbcTemplate.query(orderedSQL, params, daoUtils.NODE_MAPPER)
				;
		for (Node field : fieldNodes) {
			//Add the child to it's parent
			String parentId = field.getParentId();
			Node parentNode = nodesById.get(parentId);
			if (parentNode != null) {
				parentNode.addField(field);
			}
			else {
				log.logp(Level.WARNING, clsName, funcName, 
						"Field parentNode not found: " + parentId);
			}
		}
		//Ensure every node has a fields array, even when it has no fields
		for (Node node : nodes) {
			// Every node ends up with a fields array, including nodes that matched no field rows.
			NodeHelper.ensureFieldsIsArray(node);
		}
		if (fieldNodes.size() > 0) {
			// The user lookup is skipped when no fields were found.
			memberProfileDao.attachUsers(fieldNodes);
		}
	}

	/**
	 * Creates an Field in the DB.
	 * @param field
	 * @param created
	 * @return
	 */
	public boolean createField(Node field, Timestamp created) {
		String funcName = "createField";
		if (log.isLoggable(Level.FINE)) log.logp(Level.FINE, clsName, funcName, 
				"Field received: " + field.toString());
		//Ensure parentId/boardId of children is set to Field Id
		String parentId = field.getParentId();
		String boardId = field.getBoardId();
		// Ids are set before the tree is flattened, so each inserted row carries them. The insert
		// result is returned as is.
		daoUtils.setNodeChildrenIds(field, parentId, boardId);
		List<Node> treeNodes = Utils.flattenNodeTree(field);
		return daoUtils.insertNodesIntoDB(treeNodes, created);
	}

	/**
	 * Updates an Field in the DB.
	 * @param field
	 * @param updated
	 * @return
	 */
	public boolean updateField(Node field, Timestamp updated) {
		String funcName = "updateField";
		if (log.isLoggable(Level.FINE)) log.logp(Level.FINE, clsName, funcName, 
				"Field received: " + field.toString());
		return daoUtils.updateNodeInDB(field, updated);
	}

	/**
	 * Delete an Field.
	 * @param field
	 * @return
	 */
	protected boolean deleteField(Node field) {
		String funcName = "deleteField";
		// A null field counts as a successful delete.
		if (field == null) {
			//No field to delete
			return true;
		}
		String fieldId = field.getId();
		log.logp(Level.INFO, clsName, funcName, "Deleting Field: " + fieldId);
		String sql = "Delete from ACTIVITIES.OA_NODE WHERE NODEUUID = (:NODEUUID) AND PARENTUUID = (:PARENTUUID) AND NODETYPE = (:NODETYPE)";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("NODEUUID", fieldId);
		paramMap.put("PARENTUUID", field.getParentId());
		paramMap.put("NODETYPE", DaoNode.FIELD_NODE_TYPE);
		int numResults = activitiesNamedJdbcTemplate.update(sql, paramMap);
		log.logp(Level.FINE, clsName, funcName, 
				"Successfully deleted " + numResults + " Field");
		// The result is true only when exactly one row matched the id, the parent and the field
		// type. A row under a different parent is not deleted and gives false.
		if (numResults == 1) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Determines what operations (e.g. Create, Update, Delete) need to be executed for each field, 
	 * given the original set of fields and the set of fields that will replace the original set.
	 * @param oldFields
	 * @param updateFields
	 */
	public void determineRequiredOperations(List<Node> oldFields, List<Node> updateFields) {
		// Deleted fields are collected separately and appended after the loops, so a caller
		// walking updateFields in order reaches creates and updates before deletes. updateFields
		// is changed in place.
		List<Node> deletedFields = new ArrayList<Node>();
		List<String> keepIDs = new ArrayList<String>();
		if (oldFields != null) {
			for (Node existing : oldFields) {
				String existingId = existing.getId();
				boolean match = false;
				// updateFields must be non-null even when oldFields is null. An old field's id
				// must be non-null. Matching is by id alone, and the first match wins.
				for (Node setField : updateFields) {
					if (existingId.equals(setField.getId())) {
						//A MATCH: means we need to conditionally update the field 
						keepIDs.add(existingId);
						// A matched field that is unchanged keeps whatever operation it already
						// had.
						if (NodeHelper.isFieldChanged(existing, setField)) {
							setField.setOperation(RequestActionType.UPDATE);
						}
						match = true;
						break;
					}
				}
				if (match == false) {
					//NO MATCH: If no match, we need to delete the Field
					existing.setOperation(RequestActionType.DELETE);
					deletedFields.add(existing);
				}
			}
		}
		//Create the fields that have not been previously specified
		for (Node updateField : updateFields) {
			// A field with no id, or one whose id is not among the old fields, is marked CREATE.
			String updateId = updateField.getId();
			if (updateId == null || !keepIDs.contains(updateId)) {
				updateField.setOperation(RequestActionType.CREATE);
			}
		}
		//Put any Fields that need to be deleted at the end of the list
		updateFields.addAll(deletedFields);
	}

	/**
	 * Sets NODEFIELDUUID to PARENTUUID on all fields where the two differ.
	 * @return number of updated rows
	 */
	private int ensureAllFieldsIdsAreValid() {
		String funcName = "ensureAllFieldsIdsAreValid";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("NODETYPE", DaoNode.FIELD_NODE_TYPE);
		paramMap.put("NODEFAMILY", NodeFamily.FIELD.getValue());
		// This only touches field-family rows of field type whose NODEFIELDUUID differs from
		// PARENTUUID, so a second run updates 0 rows. Under SQL's <> comparison, rows with a NULL
		// in either column do not match.
		String sql = "UPDATE ACTIVITIES.OA_NODE " +
				"SET NODEFIELDUUID=PARENTUUID " + 
				"WHERE NODEFAMILY=:NODEFAMILY AND PARENTUUID<>NODEFIELDUUID AND NODETYPE=:NODETYPE";
		log.logp(Level.FINE, clsName, funcName, 
				"SQL: " + sql);
		return activitiesNamedJdbcTemplate.update(sql, paramMap);
	}


}
