package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.model.ActivitiesMeta;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.DaoUtils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class NodeMemberDaoImpl extends AbstractBaseDaoImpl {

	@Autowired
	UserDao userDao;
	@Autowired
	DaoUtils utils;

	private static final String META_MEMBERID_PARAM = "ACTIVITIESMETA_MEMBERID";

	/**
	 * Get the user's activities meta info (priority, lastAccessed, following,
	 * favorite) and add onto each node
	 * 
	 * @param originalSql
	 *            The original sql that was used to construct the base list of
	 *            nodes
	 * @param paramMap
	 *            the params map for the original sql. Null if params should be
	 *            used instead.
	 * @param params
	 *            the parameter source for the original sql, used when paramMap
	 *            is null
	 * @param nodes
	 *            The list of nodes to add the data to
	 */
	protected void attachActivitiesMeta(String originalSql, Map<String, Object> paramMap, SqlParameterSource params, List<? extends Node> nodes) {

		String userId = userDao.getCurrentUserActivitiesId();

		StringBuilder sql = new StringBuilder("SELECT ").append("NODEUUID").append(", ").append("ININBOX").append(", ");
		sql.append("LASTACCESSED").append(", ").append("FOLLOWING").append(", ").append("FAVORITE");
		sql.append(" FROM ACTIVITIES.OA_NODEMEMBER").append(" where ").append("MEMBERID").append("=:").append(META_MEMBERID_PARAM);
		sql.append(" AND ").append("NODEUUID").append(" in ").append("(");
		// The caller's query is used as a subquery, so it must select a NODEUUID column. Its named
		// parameters are bound in the same statement, so none may be called
		// ACTIVITIESMETA_MEMBERID.
		sql.append("Select ").append("NODEUUID").append(" from (").append(originalSql).append(") subQuery");
		sql.append(")");

		List<Map<String, Object>> results;
		if (paramMap != null) {
			// The caller's map is copied so that adding the member id never changes the map the
			// caller still holds.
			Map<String, Object> metaParamMap = new HashMap<String, Object>(paramMap);
			metaParamMap.put(META_MEMBERID_PARAM, userId);
			results = activitiesNamedJdbcTemplate.queryForList(sql.toString(), metaParamMap);
		} else {
			// When paramMap is null, params is wrapped to add the member id. If params is also
			// null, only the member id can be bound.
			results = activitiesNamedJdbcTemplate.queryForList(sql.toString(), withMemberId(params, userId));
		}

		/*
		 * Build an ActivitiesMeta object for each node id returned, keeping the
		 * first row found per node
		 */
		HashMap<String, ActivitiesMeta> metaByNodeIdMap = new HashMap<String, ActivitiesMeta>();
		Iterator<Map<String, Object>> itr = results.iterator();
		while (itr.hasNext()) {
			Map<String, Object> m = itr.next();
			String nodeId = (String) m.get("NODEUUID");
			// A node may have several member rows. Only the first row returned is kept, and any
			// later ones for that node are ignored.
			if (!metaByNodeIdMap.containsKey(nodeId)) {
				Number priority = (Number) m.get("ININBOX");
				Timestamp lastAccessed = (Timestamp) m.get("LASTACCESSED");
				Number following = (Number) m.get("FOLLOWING");
				Number favourite = (Number) m.get("FAVORITE");

				ActivitiesMeta meta = new ActivitiesMeta();
				meta.setPriority(priority);
				meta.setLastAccessed(lastAccessed);
				meta.setFollowing(following);
				meta.setFavourite(favourite);

				metaByNodeIdMap.put(nodeId, meta);
			}

		}

		// A node with no member row keeps whatever ActivitiesMeta it already had. It is not
		// cleared.
		for (Node node : nodes) {
			String nodeId = node.getId();
			ActivitiesMeta meta = metaByNodeIdMap.get(nodeId);
			if (meta != null)
				node.setActivitiesMeta(meta);
		}

	}

	/**
	 * Answers the member id parameter itself and passes every other name to params. With params
	 * null, any other name is reported as absent, and reading it throws IllegalArgumentException.
	 */
	private SqlParameterSource withMemberId(final SqlParameterSource params, final String memberId) {
		return new SqlParameterSource() {
			public boolean hasValue(String paramName) {
				return META_MEMBERID_PARAM.equals(paramName) || (params != null && params.hasValue(paramName));
			}

			public Object getValue(String paramName) {
				if (META_MEMBERID_PARAM.equals(paramName))
					return memberId;
				if (params == null)
					throw new IllegalArgumentException("No value registered for key '" + paramName + "'");
				return params.getValue(paramName);
			}

			public int getSqlType(String paramName) {
				// The member id has no declared SQL type, so the driver infers it from the String
				// value.
				return META_MEMBERID_PARAM.equals(paramName) || params == null ? TYPE_UNKNOWN : params.getSqlType(paramName);
			}

			public String getTypeName(String paramName) {
				return META_MEMBERID_PARAM.equals(paramName) || params == null ? null : params.getTypeName(paramName);
			}
		};
	}

	/**
	 * Update the last seen date for the current logged in user and this node.
	 * If it doesn't exist, add a new record
	 * 
	 * @param nodeId
	 * @return if the update was successful
	 */
	protected boolean updateMemberMetaLastAccessed(String nodeId) {
		final String funcName = "updateMemberMetaLastAccessed";

		log.logp(Level.FINE, clsName, funcName, "Updating LastAccessed date for Node " + nodeId);

		// A null node id is treated as success, and nothing is written.
		if (nodeId == null)
			return true;

		Timestamp accessDate = new Timestamp(System.currentTimeMillis());

		String userActivitesID = userDao.getCurrentUserActivitiesId();

		/*
		 * Construct a map of all of the parameters, if meta isn't found we
		 * create new nodemember record
		 */
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("NODEUUID", nodeId);
		paramMap.put("MEMBERID", userActivitesID);
		paramMap.put("LASTACCESSED", accessDate);

		String sql = "UPDATE ACTIVITIES.OA_NODEMEMBER SET LASTACCESSED=:LASTACCESSED WHERE MEMBERID=:MEMBERID AND NODEUUID=:NODEUUID";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

		int numUpdated = activitiesNamedJdbcTemplate.update(sql, paramMap);

		// Update first, insert only if no row matched. A new member row starts with priority 1000
		// and with read mark, following and favorite all set to 0.
		if (numUpdated == 0) {
			log.logp(Level.INFO, clsName, funcName, "First visit to Board.  Creating NodeMember meta");
			/* We need to create a new record in the DB */
			paramMap.put("NMEMBERUUID", UUID.randomUUID().toString());
			paramMap.put("CREATED", accessDate);
			paramMap.put("ININBOX", 1000);
			paramMap.put("READMARK", 0);
			paramMap.put("FOLLOWING", 0);
			paramMap.put("FAVORITE", 0);
			sql = "Insert into ACTIVITIES."
					+ "OA_NODEMEMBER (NMEMBERUUID,NODEUUID,MEMBERID,CREATED,ININBOX,READMARK,LASTACCESSED,FOLLOWING,FAVORITE) VALUES (:NMEMBERUUID,:NODEUUID,:MEMBERID,:CREATED,:ININBOX,:READMARK,:LASTACCESSED,:FOLLOWING,:FAVORITE)";
			log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

			numUpdated = activitiesNamedJdbcTemplate.update(sql, paramMap);
		}

		// Success means exactly one row was written. If duplicate member rows were all updated,
		// the count is above one and this returns false.
		if (numUpdated == 1)
			return true;
		else
			return false;

	}

	/**
	 * Update activities meta for the node
	 * 
	 * @param node
	 *            the node to update
	 * @return if the update was successful (or not necessary b/c we had no
	 *         meta)
	 */
	protected boolean updateMeta(Node node) {
		final String funcName = "updateMeta";
		String boardId = node.getBoardId();
		log.logp(Level.FINE, clsName, funcName, "Updating Meta data for Board: " + boardId);

		ActivitiesMeta meta = node.getActivitiesMeta();
		// With no meta on the node there is nothing to save, so this reports success.
		if (meta == null)
			return true;

		String userActivitesID = userDao.getCurrentUserActivitiesId();

		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The member row is matched on the node's board id, not on the node's own id.
		paramMap.put("NODEUUID", boardId);
		paramMap.put("MEMBERID", userActivitesID);
		paramMap.put("ININBOX", meta.getPriority());
		paramMap.put("FAVORITE", meta.getFavourite());
		paramMap.put("FOLLOWING", meta.getFollowing());

		String sql = "UPDATE ACTIVITIES."
				+ "OA_NODEMEMBER SET ININBOX=:ININBOX, FOLLOWING=:FOLLOWING, FAVORITE=:FAVORITE WHERE MEMBERID=:MEMBERID AND NODEUUID=:NODEUUID";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

		// There is no insert fallback here. If the member has no row for this board, this returns
		// false.
		int numUpdated = activitiesNamedJdbcTemplate.update(sql, paramMap);

		if (numUpdated == 1)
			return true;
		else
			return false;

	}

}
