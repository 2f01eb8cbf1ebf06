/*
 * Keeps the mention rows of one node in ACTIVITIES.OA_MENTION in step with a given set of member
 * IDs. updateMentions reads the current rows and diffs them against the wanted set. It then
 * deletes the rows no longer wanted and inserts one row per newly mentioned member, each keyed by
 * a fresh random UUID.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.data.dao.MentionsDao;
import com.caldavel.boards.data.utilities.DaoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class MentionsDaoImpl extends AbstractBaseDaoImpl implements MentionsDao {

	@Autowired
	DaoUtils utils;

	@Override
	public void updateMentions(final String nodeId, final Set<String> memberActivitiesIDs) {
		// Example: existing rows m1→a and m2→b with wanted set {b, c} delete m1, keep m2 and
		// insert c; a null set deletes every current mention.
		Set<String> mentionsToCreate = new HashSet<String>();
		Set<String> mentionUUIDsToDelete = new HashSet<String>();
		Set<String> membersToIgnore = new HashSet<String>();

		Map<String, String> membersByMentionID = getMembersByMentionID(nodeId);
		// iterate over current Mentions to determine which to delete
		for (final String mentionUUID : membersByMentionID.keySet()) {
			final String memberID = membersByMentionID.get(mentionUUID);
			// Every member already mentioned is recorded so the insert step skips it.
			membersToIgnore.add(memberID);
			if (memberActivitiesIDs != null && memberActivitiesIDs.contains(memberID)) {
				// still mentioned, keep it
			} else {
				// not found in new mentions, so mark to delete
				mentionUUIDsToDelete.add(mentionUUID);
			}
		}
		// iterate over current Users to mention to determine which ones to
		// mention
		if (memberActivitiesIDs != null) {
			for (final String memberId : memberActivitiesIDs) {
				if (!membersToIgnore.contains(memberId)) {
					// add mentions
					mentionsToCreate.add(memberId);
				}
			}
		}
		// Deletes run before inserts, and both return values are ignored, so a partial delete or
		// insert is not reported to the caller.
		deleteMentions(mentionUUIDsToDelete);
		createMentions(nodeId, mentionsToCreate);
	}

	/**
	 * Return map of Members Mentioned indexed by Mention ID
	 * 
	 * @param nodeId
	 * @return
	 */
	protected Map<String, String> getMembersByMentionID(final String nodeId) {
		final String funcName = "getMembersByMentionID";
		
		final Map<String, String> membersByMentionID = new HashMap<String, String>();
		
		// Each row comes back from queryForList as a map read by column name; a node with no
		// mentions yields an empty map.
		String sql = "Select MENTIONUUID,MEMBERID from ACTIVITIES.OA_MENTION WHERE NODEUUID=:NODEUUID";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		final Map<String, Object> paramMap = new HashMap<String, Object>();
		
		paramMap.put("NODEUUID", nodeId);

		final List<Map<String, Object>> results = activitiesNamedJdbcTemplate.queryForList(sql, paramMap);
		for (final Map<String, Object> m : results) {
			// The casts assume both columns come back as strings.
			final String mentionUUID = (String) m.get("MENTIONUUID");
			final String memberId = (String) m.get("MEMBERID");
			membersByMentionID.put(mentionUUID, memberId);
		}
		return membersByMentionID;
	}

	protected boolean deleteMentions(final Set<String> mentionUUIDsToDelete) {
		final String funcName = "deleteMentions";
		
		log.logp(Level.FINE, clsName, funcName, "Deleting Mentions: " + mentionUUIDsToDelete);
		// Nothing to delete counts as success.
		if (mentionUUIDsToDelete == null || mentionUUIDsToDelete.isEmpty())
			return true;

		final String sql = "Delete from ACTIVITIES.OA_MENTION WHERE MENTIONUUID in (:MENTIONUUID)";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		final Map<String, Object> paramMap = new HashMap<String, Object>();

		final int numResults = utils.updateActivitiesWithPaging(sql, paramMap, "MENTIONUUID", new ArrayList<String>(mentionUUIDsToDelete));
		log.logp(Level.FINE, clsName, funcName, "Successfully deleted " + numResults + " Mentions");
		// True only when the total of affected rows across all pages equals the number of UUIDs
		// requested.
		if (numResults == mentionUUIDsToDelete.size())
			return true;
		else
			return false;
	}

	protected boolean createMentions(final String nodeId, final Set<String> memberIDs) {
		final String funcName = "createMentions";
		
		log.logp(Level.FINE, clsName, funcName, "Creating Mentions on Node " + nodeId + ": " + memberIDs);
		if (memberIDs == null || memberIDs.isEmpty())
			return true;

		final List<Map<String, Object>> paramList = new ArrayList<Map<String, Object>>();
		for (final String memberId : memberIDs) {
			// Null or empty member IDs are skipped, so a set holding only such IDs ends with
			// nothing to insert and returns false.
			if (memberId == null || memberId.isEmpty())
				continue;

			final Map<String, Object> paramMap = new HashMap<String, Object>();

			paramMap.put("MENTIONUUID", UUID.randomUUID().toString());
			paramMap.put("NODEUUID", nodeId);
			paramMap.put("MEMBERID", memberId);

			paramList.add(paramMap);
		}
		final int mentionSize = paramList.size();
		if (mentionSize > 0) {
			final String sql = "Insert into ACTIVITIES.OA_MENTION (MENTIONUUID,NODEUUID,MEMBERID) VALUES (:MENTIONUUID,:NODEUUID,:MEMBERID)";

			log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

			@SuppressWarnings("unchecked")
			final Map<String, Object>[] params = paramList.toArray(new Map[mentionSize]);
			final int[] results = activitiesNamedJdbcTemplate.batchUpdate(sql, params);
			// Per-statement counts are summed and checked against the number of rows sent; a
			// mismatch is logged as a warning and returned as false.
			final int numResults = utils.sumResults(results);
			final boolean valid = utils.isValidBatchResponse(numResults, mentionSize);
			
			log.logp(valid?Level.FINE:Level.WARNING, clsName, funcName, "Mentions created: mentionSize|result: " + mentionSize + "|" + numResults);
			return valid;
		}
		return false;
	}
}
