/*
 * Maintains ACL rows in ACTIVITIES.OA_ACLENTRY through the inherited activities template.
 * createACLEntry batch-inserts one row per usable member. Two repair routines run once from init
 * after injection and fix existing rows: the first looks up private community UUIDs through the
 * communities template, then deletes entries held by either of two fixed member ids on objects
 * linked to those communities' owner profiles; the second rewrites one fixed member id and type to
 * another. Each repair is switched on by its own configService flag, and logs and swallows any
 * exception so bean startup still completes.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.model.Member;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.DaoUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class ACLDaoImpl extends AbstractBaseDaoImpl {

    @Autowired
    DaoUtils utils;

    @Autowired
    UserDao userDao;

    @Autowired
    private ConfigServiceInterface configService;

    /**
     * Turns each result row into a map keyed by the driver's column names, so SELECT * callers get
     * every column without a fixed row class; if two columns share a name, the later one
     * overwrites the earlier.
     */
    public static final RowMapper<Map<String, Object>> ACL_ROW_MAPPER = new RowMapper<Map<String, Object>>() {
		public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
			Map<String, Object> rowOutput = new HashMap<String, Object>();
			ResultSetMetaData rsmd = rs.getMetaData();
	        // JDBC columns are numbered from 1 to getColumnCount inclusive, hence the bounds.
	        for(int i=1;i<=rsmd.getColumnCount();++i) {
	        	rowOutput.put(rsmd.getColumnName(i), rs.getObject(i));
	        }
			return rowOutput;
		}
	};

    /**
     * Runs once, after Spring has injected configService and the templates that both repairs need;
     * the delete pass runs before the rewrite pass.
     */
    @PostConstruct
    private void init() {
    	deletePublicACLForRestrictedActivity();
    	this.replaceDefaultOrgWithPublic();
    }

	/**
	 * Returns true for a null or empty list, since there is nothing to insert. Otherwise it
	 * returns utils' verdict on the summed batch counts against the number of prepared rows. It
	 * returns false when every member was skipped.
	 */
	protected boolean createACLEntry(String nodeId, List<Member> members, Timestamp created) {
		String funcName = "createACLEntry";
		log.logp(Level.FINE, clsName, funcName,
				"Creating ACLEntries for Node " + nodeId + ": " + members);
		if (members == null || members.size() == 0) {
			return true;
		}
		List<Map<String, Object>> paramList = new ArrayList<Map<String, Object>>();
		// One timestamp is shared by all rows written in this call.
		if (created == null) {
			created = new Timestamp(System.currentTimeMillis());
		}
		String userActivitesID = this.userDao.getCurrentUserActivitiesId();
		// This flag decides both whether CREATEDBY goes into each map and which INSERT is used;
		// the two must agree, because the chosen statement reads its named parameters from these
		// maps.
		boolean preV55 = configService.isConnectionsPre55();
		for (Member member : members) {
			if (member == null) {
				continue;
			}
			User user = member.getUser();
			// Members without a user or user id are dropped silently, e.g. three members where one
			// lacks a user give two rows and memberSize 2.
			if (user == null || user.getUserId() == null ) {
				continue;
			}
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("ACLENTRYUUID", UUID.randomUUID().toString());
			paramMap.put("OBJECTUUID", nodeId);
			paramMap.put("MEMBERID", user.getUserId());
			paramMap.put("MEMBERTYPE", member.getMemberType());
			paramMap.put("MASK", member.getMask());
			paramMap.put("CREATED", created);
			if (preV55) {
				paramMap.put("CREATEDBY", userActivitesID);
			}
			paramMap.put("ROLEID", member.getRoleId());
			// Entries created here are never marked as business owner.
			paramMap.put("ISBUSOWNER", 0);
			paramList.add(paramMap);
		}
		int memberSize = paramList.size();
		if (memberSize > 0) {
			String sql = preV55 ? "Insert into ACTIVITIES.OA_ACLENTRY (ACLENTRYUUID,OBJECTUUID,MEMBERID,MEMBERTYPE,MASK,CREATED,CREATEDBY,ROLEID,ISBUSOWNER) VALUES (:ACLENTRYUUID,:OBJECTUUID,:MEMBERID,:MEMBERTYPE,:MASK,:CREATED,:CREATEDBY,:ROLEID,:ISBUSOWNER)"
					: "Insert into ACTIVITIES.OA_ACLENTRY (ACLENTRYUUID,OBJECTUUID,MEMBERID,MEMBERTYPE,MASK,CREATED,ROLEID,ISBUSOWNER) VALUES (:ACLENTRYUUID,:OBJECTUUID,:MEMBERID,:MEMBERTYPE,:MASK,:CREATED,:ROLEID,:ISBUSOWNER)";
			log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
			@SuppressWarnings("unchecked")
			Map<String, Object>[] params = paramList
					.toArray(new Map[memberSize]);
			// Sends one statement per map as a single JDBC batch; the array holds one update count
			// per map.
			int[] results =  activitiesNamedJdbcTemplate.batchUpdate(sql, params);
			int numResults = utils.sumResults(results);
			boolean valid = utils.isValidBatchResponse(numResults, memberSize);
			log.logp(valid ? Level.FINE : Level.WARNING, clsName, funcName,
					"ACL Entries created: memberSize|result: " + memberSize
					+ "|" + numResults);
			return valid;
		}
		return false;
	}

	private void deletePublicACLForRestrictedActivity() {
		String funcName = "deletePublicACLForRestrictedActivity";
		try {
			if (!this.configService.isCheckForIncorrectPublicACLEntriesRequired()) {
				return;
			}

			// find private communities
			List<String> privateCommunities = communitiesNamedJdbcTemplate.queryForList("Select COMMUNITY_UUID from SNCOMM.COMMUNITY where COMMUNITY_TYPE ='private'", new HashMap<String,Object>(), String.class);

			// find acl entries
			List<Map<String, Object>> acls = utils.queryActivitiesWithPaging("SELECT * FROM ACTIVITIES.OA_ACLENTRY WHERE (MEMBERID='000000000000000000000000000000000005' OR MEMBERID='000000000000000000000000000000000001') AND OBJECTUUID IN (\tSELECT OBJECTUUID \tFROM ACTIVITIES.OA_ACLENTRY \tWHERE MEMBERID IN (\t\tSELECT MEMBERID\t\tFROM ACTIVITIES.OA_MEMBERPROFILE \t\tWHERE EXID IN (\t\t\tSELECT MEMBERID||'+owner'\t\t\tFROM ACTIVITIES.OA_MEMBERPROFILE\t\t\tWHERE EXID IN (:COMMUNITY_UUID)\t\t)\t))", new HashMap<String, Object>(), "COMMUNITY_UUID", privateCommunities, ACL_ROW_MAPPER);
			if (acls.size() == 0) {
				return;
			}
			log.logp(Level.INFO, clsName, funcName,"Found " + acls.size()+" ACL entries to remove: \n " + acls.toString());

			// delete entries
			int numResults = utils.updateActivitiesWithPaging("DELETE FROM ACTIVITIES.OA_ACLENTRY WHERE (MEMBERID='000000000000000000000000000000000005' OR MEMBERID='000000000000000000000000000000000001') AND OBJECTUUID IN (\tSELECT OBJECTUUID \tFROM ACTIVITIES.OA_ACLENTRY \tWHERE MEMBERID IN (\t\tSELECT MEMBERID\t\tFROM ACTIVITIES.OA_MEMBERPROFILE \t\tWHERE EXID IN (\t\t\tSELECT MEMBERID||'+owner'\t\t\tFROM ACTIVITIES.OA_MEMBERPROFILE\t\t\tWHERE EXID IN (:COMMUNITY_UUID)\t\t)\t))", new HashMap<String, Object>(), "COMMUNITY_UUID", privateCommunities);
			if (numResults > 0) {
				log.logp(Level.INFO, clsName, funcName, "ACL entries removed: " + numResults);
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName, e.getMessage(), e);
		}
	}

	private void replaceDefaultOrgWithPublic() {
		String funcName = "replaceDefaultOrgWithPublic";
		try {
			if (!this.configService.isReplaceDefaultOrgACLsRequired()) {
				return;
			}

			// find acl entries
			List<Map<String, Object>> defaultOrgEntries = this.activitiesNamedJdbcTemplate.queryForList("SELECT * FROM ACTIVITIES.OA_ACLENTRY WHERE MEMBERID='000000000000000000000000000000000005' AND MEMBERTYPE=8", new HashMap<String, Object>());
			if (defaultOrgEntries.size() > 0) {
				log.logp(Level.INFO, clsName, funcName,"Found " + defaultOrgEntries.size()+" Default Org ACL entries to change member on. Will set MEMBERID='000000000000000000000000000000000001' MEMBERTYPE=1: \n " + defaultOrgEntries.toString());
			}

			// update
			int numResults = this.activitiesNamedJdbcTemplate.update("UPDATE ACTIVITIES.OA_ACLENTRY SET MEMBERID='000000000000000000000000000000000001', MEMBERTYPE=1 WHERE MEMBERID='000000000000000000000000000000000005' AND MEMBERTYPE=8", new HashMap<String, Object>());
			if (numResults > 0) {
				log.logp(Level.INFO, clsName, funcName, "Number ACL entries updated: " + numResults);
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName, e.getMessage(), e);
		}
	}

}
