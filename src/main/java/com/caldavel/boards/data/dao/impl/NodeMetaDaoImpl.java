package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.model.BoardsMeta;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.spring.SpringUtils;
import com.caldavel.boards.data.dao.NodeDao;
import com.caldavel.boards.data.dao.NodeMetaDao;
import com.caldavel.boards.data.model.DaoNode;
import com.caldavel.boards.data.utilities.DaoUtils;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * node implementation of dao
 */
@Repository
/**
 * impl class implements dao interface, contains the actual logic for database
 * and services
 */
public class NodeMetaDaoImpl extends AbstractBaseDaoImpl implements NodeMetaDao {

	@Autowired
	DaoUtils utils;
	@Autowired
	EventsDaoImpl eventsDao;
	@Autowired
	NodeDao nodeDao;

	/**
	 * This handles what to do when we access the node meta data and gets it from the row
	 */
	public final static RowMapper<BoardsMeta> NODE_META_MAPPER = new RowMapper<BoardsMeta>() {

		// The logging variables
		protected final String clsName = this.getClass().getSimpleName();
		// The mapper is static, so it cannot use the instance logger and keeps its own.
		protected final Logger log = Logger.getLogger(this.getClass().getName());

		/**
		 * The rowmapper needs to be able to take a row and turn it into a BoardsMeta objects
		 */
		@Override
		public BoardsMeta mapRow(ResultSet rs, int rowNum) throws SQLException {
			/* Get the Description which is a String JSON for the BoardsMeta */
			String parentId = rs.getString("PARENTUUID");
			String boardsMetaStr = rs.getString("DESCRIPTION");
			BoardsMeta boardsMeta = convertStringToBoardsMeta(boardsMetaStr, parentId);			
			// Returns null when DESCRIPTION is null or cannot be parsed. Result lists may
			// therefore hold nulls, which attachMetaToNodes skips.
			if(boardsMeta != null)
				boardsMeta.setNid(parentId);
			
			return boardsMeta;
		}

		/**
		 * Convert a JSON string into a BoardsMeta object
		 * 
		 * @param boardsMetaStr
		 *            the JSON String
		 * @param nodeId
		 *            The id for the parent
		 * @return The boardsMeta object
		 */
		private BoardsMeta convertStringToBoardsMeta(String boardsMetaStr, String nodeId) {
			final String funcName = "convertStringToBoardsMeta";

			BoardsMeta boardsMeta = null;

			// Parse failures are logged and swallowed, so one bad row never fails the whole query.
			if (boardsMetaStr != null) {
				try {
					boardsMeta = SpringUtils.getObjectFromJson(boardsMetaStr, BoardsMeta.class);
				} catch (JsonGenerationException e) {
					log.logp(Level.SEVERE, clsName, funcName, "Error retrieving BoardsMeta for NodeId: " + nodeId + ". JsonGenerationException:"
							+ e.getLocalizedMessage(), e);
				} catch (JsonMappingException e) {
					log.logp(Level.SEVERE, clsName, funcName, "Error retrieving BoardsMeta for NodeId: " + nodeId + ". JsonMappingException:"
							+ e.getLocalizedMessage(), e);
				} catch (IOException e) {
					log.logp(Level.SEVERE, clsName, funcName, "Error retrieving BoardsMeta for NodeId: " + nodeId + ". IOException:"
							+ e.getLocalizedMessage(), e);
				}
			}
			return boardsMeta;
		}

	};

	/**
	 * Runs once after injection. Any failure is only logged, so a problem hiding meta rows does
	 * not stop the bean from starting.
	 */
	@PostConstruct
	private void init() {
		try {
			int hidden = ensureAllBoardsMetaHidden();

			if (hidden > 0)
				log.logp(Level.INFO, clsName, "init", "Number of NodeMeta successfully hidden: " + hidden);
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, "init", "Error hiding BoardsMeta data:" + e.getMessage(), e);
		}
	}

	/**
	 * Set boards meta on a node and it's children
	 * 
	 * @param node
	 *            The node to attach boards meta to
	 */
	public void attachNodeMetaToBoard(Node node) {
		if (node == null)
			return;

		String boardId = node.getBoardId();

		/* get all of the boardMeta data in the board */
		List<BoardsMeta> metaList = getBoardsMetaForBoard(boardId);
		// The list is null only when the board id is null.
		if (metaList != null) {
			List<Node> allNodes = Utils.flattenNodeTree(node);
			attachMetaToNodes(metaList, allNodes);
		}

	}

	/**
	 * Attach NodeMeta to a single node and all of it's children
	 * 
	 * @param rootNode The node to get meta for
	 */
	public void attachNodeMetaToNode(Node rootNode) {
		if (rootNode == null)
			return;
		
		List<Node> allNodes = Utils.flattenNodeTree(rootNode);
		attachNodeMetaToNodes(allNodes);

	}
	
	/**
	 * Attach NodeMeta to all nodes listed
	 * 
	 * @param nodes
	 *            List of nodes to attach meta too
	 */
	public void attachNodeMetaToNodes(List<? extends Node> nodes){
		final String funcName = "attachNodeMetaToNodes";
		
		if(nodes == null){
			return;
		}
		// An empty list of nodes gives an empty id list, so getBoardsMetaForNodeIds returns null
		// and nothing is attached.
		List<String> nodeIds = new ArrayList<String>();
		for(Node node: nodes){
			nodeIds.add(node.getId());
		}
		
		log.logp(Level.FINE, clsName, funcName, "Attaching meta for nodeids: " + nodeIds);
		
		List<BoardsMeta> metaList = getBoardsMetaForNodeIds(nodeIds);
		log.logp(Level.FINE, clsName, funcName, "boardMeta retrieved: " + metaList);
		
		attachMetaToNodes(metaList, nodes);

	}

	/**
	 * Get all of the boards meta information for a board
	 * 
	 * @param boardId
	 * @return
	 */
	private List<BoardsMeta> getBoardsMetaForBoard(String boardId) {
		if(boardId == null)
			return null;
		final String funcName = "getBoardsMetaForBoard";
		/* Get all of the nodes for this board that are node meta */
		String sql = "SELECT " + "PARENTUUID" + ", " + "DESCRIPTION" + " from " + "ACTIVITIES." + "OA_NODE " + "WHERE " + "NODETYPE" + "=:NODETYPE AND " + "ACTIVITYUUID" + "=:ACTIVITYUUID";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ACTIVITYUUID", boardId);
		paramMap.put("NODETYPE", DaoNode.META_NODE_TYPE);

		return activitiesNamedJdbcTemplate.query(sql, paramMap, NODE_META_MAPPER);
	}
	
	/**
	 * Get all of the boards meta information for a list of node Ids
	 * 
	 * @param nodeIds The List of Node Ids to return meta for (null if we shouldn't return boardsMeta)
	 * @return List of BoardsMeta or null if not found for nodeids
	 */
	private List<BoardsMeta> getBoardsMetaForNodeIds(List<String> nodeIds) {
		// Returning early avoids building an IN clause with no values.
		if(nodeIds == null || nodeIds.size() ==0)
			return null;
		final String funcName = "getBoardsMetaForNodeIds";
		
		/*
		 * Construct the sql for getting node metadata for all of the nodeIds we
		 * need data for
		 */
		String sql = "SELECT " + "PARENTUUID" + ", " + "DESCRIPTION" + " from " + "ACTIVITIES." + "OA_NODE " + "WHERE " + "NODETYPE" + "=:NODETYPE AND " + "PARENTUUID" + " in (:PARENTUUID)";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("NODETYPE", DaoNode.META_NODE_TYPE);
		/*
		 * Pass PARENTUUID as a special param so we can construct the IN clause
		 * separately
		 */
		String idParam = "PARENTUUID";

		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		log.logp(Level.FINE, clsName, funcName, "PARAMS: " + paramMap);
		/*
		 * Attach the IN array separately so that we can construct a query that
		 * iterates in the database
		 */
		List<BoardsMeta> metaList =  utils.queryActivitiesWithPaging(sql, paramMap, idParam, nodeIds, NODE_META_MAPPER);
		if (log.isLoggable(Level.FINE)){
			log.logp(Level.FINE, clsName, funcName, "RETURN: " + metaList.toString());
		}
		
		return metaList;
	}

	/**
	 * Attach the BoardsMeta objects to Nodes as needed
	 * 
	 * @param metaList
	 *            List of boardsMeta data
	 * @param allNodes
	 *            List of nodes to attach the meta data to
	 */
	private void attachMetaToNodes(List<BoardsMeta> metaList, List<? extends Node> allNodes) {
		final String funcName = "attachMetaToNodes";

		// An empty result leaves every node's existing BoardsMeta untouched.
		if (metaList == null || metaList.size() == 0 || allNodes == null)
			return;

		/*
		 * build a map of node and NodeMeta so that we can do lookups quicker
		 */
		Map<String, Node> nodeMap = new HashMap<String, Node>();
		for (Node node : allNodes) {
			// If two nodes share an id, the later one in the list replaces the earlier and is the
			// only one updated.
			nodeMap.put(node.getId(), node);
		}

		// For each metaObject, find the proper node and set it's meta data
		for (BoardsMeta meta : metaList) {
			if (meta != null) {
				String nodeId = meta.getNid();
				if (nodeMap.containsKey(nodeId)) {
					// If several meta rows name the same parent, the last one in the list wins.
					nodeMap.get(nodeId).setBoardsMeta(meta);
					log.logp(Level.FINE, clsName, funcName, "Set boardMeta for " + nodeId + ": " + meta);
				}
			}
		}

	}

	@Override
	/**
	 * Update the metaData for a node and all of its children in the OA_Nodes
	 * table
	 * 
	 * @param nodes
	 *            The node(s) to update
	 */
	public void editNodeMetaData(List<Node> nodes) {
		final String funcName = "editNodeMetaData";

		/* Hold any meta nodes that need to be created */
		List<Node> metaNodesToCreate = new ArrayList<Node>();
		/* Get the current time for creating nodes/updating dates */
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());

		List<Node> allNodes = new ArrayList<Node>();
		for (Node node : nodes) {
			// Children are included, so every node in each tree gets its meta saved, not only the
			// roots.
			allNodes.addAll(Utils.flattenNodeTree(node));
		}

		/*
		 * Loop through all of the nodes to be updated including their children
		 */
		for (Node parentNode : allNodes) {

			BoardsMeta boardsMeta = parentNode.getBoardsMeta();
			if (boardsMeta != null) {

				/* convert the object to a string to save to database */
				String boardsMetaStr = null;
				try {
					boardsMetaStr = SpringUtils.getJSONFromObject(boardsMeta);
				} catch (JsonGenerationException e) {
					log.logp(Level.SEVERE, clsName, funcName,
							"Error converting BoardsMeta to String. JsonGenerationException:" + e.getLocalizedMessage(), e);
				} catch (JsonMappingException e) {
					log.logp(Level.SEVERE, clsName, funcName,
							"Error converting BoardsMeta to String. JsonMappingException:" + e.getLocalizedMessage(), e);
				} catch (IOException e) {
					log.logp(Level.SEVERE, clsName, funcName, "Error converting BoardsMeta to String. IOException:" + e.getLocalizedMessage(),
							e);
				}

				// A node whose meta could not be serialized is skipped after the error is logged.
				// No row is written or created for it.
				if (boardsMetaStr != null) {
					String parentId = parentNode.getId();

					String boardId = parentNode.getBoardId();
					// The board id is needed to match the existing meta row, so it is fetched when
					// the node does not carry it.
					if (boardId == null) {
						log.logp(Level.WARNING, clsName, funcName, "boardId wasn't set on the node we're updating meta for: \n" + parentNode.toString());
						
						/**
						 * Retrieve the board ID from the database
						 */
						boardId = nodeDao.getBoardIdByNodeId(parentId);
					}

					log.logp(Level.FINE, clsName, funcName, "Updating node meta [" + boardsMetaStr + "]" + " boardId[" + boardId + "]");

					/* Create a node object to update the meta data for */
					Node boardMetaNode = new Node();
					// The meta node's parent is the node it describes and its board is that node's
					// board. This is the key that updates and later reads use.
					utils.setNodeChildrenIds(boardMetaNode, parentId, boardId);
					boardMetaNode.setHidden(1);
					boardMetaNode.setName("boardMeta");

					// Only an update of exactly one row counts. Any other count queues the node
					// for insertion below.
					boolean updated = updateBoardsMetaDataInDB(boardMetaNode, boardsMetaStr, currentTime);

					if (!updated) {

						/*
						 * No node for this object has been created yet, so we
						 * need to do it.
						 */
						boardMetaNode.setDataType(DaoNode.META_NODE_TYPE);
						boardMetaNode.setDescription(boardsMetaStr);
						boardMetaNode.setPosition(DaoNode.POSITION_BOARD);
						metaNodesToCreate.add(boardMetaNode);

						log.logp(Level.FINE, clsName, funcName, "No existing boardMeta. Prepare to create: " + boardMetaNode);
					}
				}
			}
		}

		// Inserts are done together after the loop. They share currentTime with the updates, so
		// all touched rows get the same timestamp.
		if (metaNodesToCreate.size() > 0) {
			utils.insertNodesIntoDB(metaNodesToCreate, currentTime);
		}

	}

	@Override
	public void moveBoardsMeta(List<String> ids, String activityId) {
		final String funcName = "moveBoardsMeta";

		/*
		 * Construct the params for updating all of the nodemeta that has the
		 * nodeid/activityid that we're moving from to the new activity we're
		 * moving to
		 */
		log.logp(Level.INFO, clsName, funcName, "activityId: " + activityId + "IDS: [" + ids.toString() + "]");

		// One parameter map per id for a single batch call. An empty id list gives an empty batch.
		Map<String, Object>[] paramMaps = new HashMap[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("PARENTUUID", ids.get(i));
			paramMap.put("ACTIVITYUUID", activityId);
			paramMap.put("NODETYPE", DaoNode.META_NODE_TYPE);
			paramMaps[i] = paramMap;
		}

		/*
		 * Run the batch update, to get all of the boardsMeta information to
		 * point at the correct board
		 */
		String sql = "UPDATE ACTIVITIES." + "OA_NODE SET " + "ACTIVITYUUID" + "=:" + "ACTIVITYUUID" + " WHERE PARENTUUID=:PARENTUUID AND NODETYPE=:NODETYPE";
		log.logp(Level.INFO, clsName, funcName, "SQL: " + sql);

		int[] results = activitiesNamedJdbcTemplate.batchUpdate(sql, paramMaps);
		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName, "Number updated: " + utils.sumResults(results));
		}
	}

	/**
	 * Update the boards meta in the node table
	 * 
	 * @param boardMetaNode
	 *            The boardMetaNode with activityId and parentId set
	 * @param boardsMetaStr
	 *            The new description
	 * @param currentTime
	 *            the time to note as modification from
	 * @return if the update was successful
	 */
	private boolean updateBoardsMetaDataInDB(Node boardMetaNode, String boardsMetaStr, Timestamp currentTime) {
		final String funcName = "updateNodeMetaDataInDB";
		/**
		 * Construct the params for running the update statement
		 */
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("DESCRIPTION", boardsMetaStr);
		paramMap.put("PARENTUUID", boardMetaNode.getParentId());
		paramMap.put("ACTIVITYUUID", boardMetaNode.getBoardId());
		paramMap.put("NODETYPE", DaoNode.META_NODE_TYPE);
		paramMap.put("LASTMOD", currentTime);

		// The row is matched on board, parent and node type together, so a meta row filed under
		// another board is not found and a new one gets created.
		String sql = "UPDATE ACTIVITIES." + "OA_NODE" + " SET " + "DESCRIPTION" + "=:" + "DESCRIPTION" + ", " + "LASTMOD" + "=:" + "LASTMOD" + " WHERE " + "ACTIVITYUUID" + "=:" + "ACTIVITYUUID"
				+ " AND " + "PARENTUUID" + "=:" + "PARENTUUID" + " AND " + "NODETYPE" + "=:" + "NODETYPE";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		log.logp(Level.FINE, clsName, funcName, "PARAMS: " + paramMap);

		/* Run the update */
		int numUpdated = activitiesNamedJdbcTemplate.update(sql, paramMap);
		log.logp(Level.FINE, clsName, funcName, "UPDATED: " + numUpdated);
		if (numUpdated == 1) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Ensure all Boards Meta nodes are hidden
	 * 
	 * @return Number of nodes that needed updating
	 */
	private int ensureAllBoardsMetaHidden() {
		final String funcName = "ensureAllBoardsMetaHidden";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("NODETYPE", DaoNode.META_NODE_TYPE);
		paramMap.put("ISHIDDEN", 1);

		// The <> filter skips rows that are already hidden, so the count returned covers only rows
		// that actually changed.
		String sql = "UPDATE ACTIVITIES." + "OA_NODE" + " SET " + "ISHIDDEN" + "=:" + "ISHIDDEN" + " WHERE " + "NODETYPE" + "=:" + "NODETYPE" + " AND "
				+ "ISHIDDEN" + "<>:" + "ISHIDDEN";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		return activitiesNamedJdbcTemplate.update(sql, paramMap);

	}

}
