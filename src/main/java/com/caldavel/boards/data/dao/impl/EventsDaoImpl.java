/*
 * Writes audit rows into the event log table, one row per node. The three entry points only fix
 * the event type code for create, update or delete and pass on to a shared batch writer. That
 * writer looks up the acting member once, builds one named-parameter map per node and runs a
 * single batch insert. It then reports whether the summed row counts pass the batch check.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.DaoUtils;
import com.caldavel.boards.data.utilities.SQL;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class EventsDaoImpl extends AbstractBaseDaoImpl  {

	@Autowired
	DaoUtils utils;
	@Autowired
	UserDao userDao;

	/**
	 * The caller supplies the timestamp, so every row written by one call carries the same CREATED
	 * time.
	 */
	protected boolean createCreateEvents(List<Node> treeNodes, Timestamp created) {
		return createEvents(SQL.Activities.Event.TYPE_CREATE, treeNodes, created);
	}

	protected boolean createUpdateEvents(List<Node> treeNodes, Timestamp created) {
		return createEvents(SQL.Activities.Event.TYPE_UPDATE, treeNodes, created);
	}

	protected boolean createDeleteEvents(List<Node> treeNodes, Timestamp created) {
		return createEvents(SQL.Activities.Event.TYPE_DELETE, treeNodes, created);
	}

	/**
	 * Inserts one event log entry per node.
	 * @param eventType event type code
	 * @param treeNodes nodes the events are about
	 * @param created event timestamp
	 * @return true if every event was inserted
	 */
	private boolean createEvents(int eventType, List<Node> treeNodes, Timestamp created) {
		String funcName = "createEvents";
		int numNodes = treeNodes.size();
		@SuppressWarnings("unchecked")
		Map<String, Object>[] paramMaps = new Map[numNodes];
		// This is looked up once, outside the loop, so every row in the batch records the same
		// member.
		String memberId = userDao.getCurrentUserActivitiesId();
		for (int i=0; i<numNodes; i++) {
			Node node = treeNodes.get(i);
			String boardId = node.getBoardId();
			String id = node.getId();
			// A node without a board id is logged against itself, so its own id goes into
			// OBJECTUUID. Otherwise OBJECTUUID holds the board and OBJECTDATA holds the node id.
			if (boardId == null) {
				//Is an Activity
				boardId = id;
			}
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("EVENTUUID", UUID.randomUUID().toString());
			paramMap.put("EVENTTYPE", eventType);
			paramMap.put("OBJECTUUID", boardId);
			paramMap.put("CREATED", created);
			paramMap.put("MEMBERID", memberId);
			paramMap.put("OBJECTDATA", id);
			paramMap.put("OBJECTMSG", node.getName());
			paramMap.put("ISPRIVATE", 0);
			paramMaps[i] = paramMap;
		}
		String sql = "Insert into ACTIVITIES.OA_EVENTLOG (EVENTUUID,EVENTTYPE,OBJECTUUID,CREATED,MEMBERID,OBJECTDATA,OBJECTMSG,ISPRIVATE) " +
				"VALUES (:EVENTUUID,:EVENTTYPE,:OBJECTUUID,:CREATED,:MEMBERID,:OBJECTDATA,:OBJECTMSG,:ISPRIVATE)";
		int [] results = activitiesNamedJdbcTemplate.batchUpdate(sql, paramMaps);
		// The per-statement counts are summed and compared with the node count. For 3 nodes that
		// each insert one row, the pair judged is 3 and 3.
		int sum = utils.sumResults(results);
		boolean valid = utils.isValidBatchResponse(sum, numNodes);
		// A failed check is only logged at WARNING and not thrown, so callers must act on the
		// returned false.
		log.logp(valid ? Level.FINE : Level.WARNING, clsName, funcName, 
				"Events created: numEvents|result: " + numNodes + "|" + sum);
		return valid;
	}


}
