/*
 * Reads and writes node tags in the ACTIVITIES.OA_TAG table, one row per tag with its own TAGUUID.
 * attachTags loads the tags for a whole result set at once by reusing the caller's query as a
 * subquery, then adds them to the matching Node objects. updateTags syncs a node's stored tags to
 * a new list. It lowercases the list, reads the current rows with getTags, deletes rows whose
 * names are gone through deleteTags and inserts new names through createTags. The insert's column
 * set depends on configService.isConnectionsPre55().
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.DaoUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class TagsDaoImpl extends AbstractBaseDaoImpl {
    
    @Autowired
    DaoUtils                utils;

    @Autowired
    UserDao                 userDao;
    
    @Autowired
    private ConfigServiceInterface configService;

    protected void attachTags(final String originalSql, final Map<String, Object> paramMap, final SqlParameterSource params, final List<? extends Node> nodes) {
        List<Map<String, Object>> results;
        final Map<String, ? extends Node> nodesById = Utils.getMapOfNodeExtensionsById(nodes);

        // The caller's SQL must return a NODEUUID column, since only that column is selected from
        // it; its parameters are reused unchanged, which is why both parameter forms are accepted.
        String sql = "Select NODEUUID,NAME from ACTIVITIES.OA_TAG where NODEUUID in (Select NODEUUID from (" + originalSql + ") subQuery" + ")";

        // Sorting by NAME means each node receives its tags from addTag in alphabetical order.
        final String orderedSQL = sql + " ORDER BY " + "NAME";

        // A non-null paramMap wins; params is used only when paramMap is null.
        if (paramMap != null) {
            results = activitiesNamedJdbcTemplate.queryForList(orderedSQL, paramMap);
        } else {
            results = activitiesNamedJdbcTemplate.queryForList(orderedSQL, params);
        }

        String nodeId;
        String tag;
        Node node;
        for (Map<String, Object> m : results) {
            nodeId = (String) m.get("NODEUUID");
            tag = (String) m.get("NAME");
            
            node = nodesById.get(nodeId);
            // Tag rows whose node id is not in the given list are skipped.
            if (node != null) {
                node.addTag(tag);
            }
        }

        // Runs for every node, including nodes that received no tags.
        for (Node n : nodes) {
            NodeHelper.ensureTagsIsArray(n);
        }
    }
    
    /**
     * Lowercases the caller's tags list in place, so the list must be modifiable and the caller
     * sees the change.
     */
    protected void updateTags(final String boardId, final String nodeId, final List<String> tags) {
        final List<String> tagsToCreate = new ArrayList<String>();
        final List<String> tagUUIDsToDelete = new ArrayList<String>();
        final List<String> tagsToIgnore = new ArrayList<String>();

        // set to lowercase for equal comparison
        TagsDaoImpl.lowerCase(tags);

        // Stored names are lowercased before comparing, so a stored Red and a requested red count
        // as the same tag and the stored row is kept. Example: stored {u1: Red, u2: blue} and
        // requested [red, Green] becomes [red, green]; u2 is deleted, green is created, and u1 is
        // left as is.
        final Map<String, String> tagsByUUID = getTags(nodeId);
        String existingTag;
        for (final String tagUUID : tagsByUUID.keySet()) {
            existingTag = tagsByUUID.get(tagUUID).toLowerCase();
            tagsToIgnore.add(existingTag);
            if (!tags.contains(existingTag)) {
                tagUUIDsToDelete.add(tagUUID);
            }
        }

        for (final String tag : tags) {
            if (!tagsToIgnore.contains(tag)) {
                tagsToCreate.add(tag);
            }
        }

        // Deletes run before inserts; the boolean results of both are ignored, so a partial
        // failure is not reported to the caller.
        deleteTags(tagUUIDsToDelete);
        createTags(boardId, nodeId, tagsToCreate);
    }

    /**
     * Replaces each element through the ListIterator so the list changes in place without building
     * a new one; a null element throws a NullPointerException.
     */
    public static void lowerCase(final List<String> strings) {
        ListIterator<String> iterator = strings.listIterator();
        while(iterator.hasNext()) {
            iterator.set(iterator.next().toLowerCase());
        }
    }
    
    /**
     * Returns an empty map when the node has no tags; keys are TAGUUIDs, so two rows with the same
     * name both appear.
     */
    protected Map<String, String> getTags(final String nodeId) {

        final String funcName = "getTags";

        Map<String, String> tagsById = new HashMap<String, String>();

        
        final String sql = "Select TAGUUID,NAME from ACTIVITIES.OA_TAG WHERE NODEUUID=:NODEUUID";
                
        log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

        final Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("NODEUUID", nodeId);
        
        final List<Map<String, Object>> results = activitiesNamedJdbcTemplate.queryForList(sql, paramMap);

        String tagId;
        String tag;
        for (Map<String, Object> m : results) {
            tagId = (String) m.get("TAGUUID");
            tag = (String) m.get("NAME");
            
            tagsById.put(tagId, tag);
        }

        return tagsById;
    }
    
    protected boolean deleteTags(final List<String> tagUUIDsToDelete) {

        final String funcName = "deleteTags";
        log.logp(Level.FINE, clsName, funcName, "Deleting Tags: " + tagUUIDsToDelete);

        // A null or empty list deletes nothing and counts as success.
        if ((tagUUIDsToDelete != null) && (tagUUIDsToDelete.size() != 0)) {
            final String sql = "Delete from ACTIVITIES.OA_TAG WHERE TAGUUID in (:TAGUUID)";
                    
            log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

            final Map<String, Object> paramMap = new HashMap<String, Object>();
            
            final int numResults = utils.updateActivitiesWithPaging(sql, paramMap, "TAGUUID", tagUUIDsToDelete);
            
            log.logp(Level.FINE, clsName, funcName, "Successfully deleted " + numResults + " Tags");
            // Success means the number of deleted rows equals the number of ids given; ids that no
            // longer exist make this false.
            if (numResults == tagUUIDsToDelete.size()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
    
    protected boolean createTags(final String boardId, final String nodeId, final List<String> tags) {

        final String funcName = "createTags";
        log.logp(Level.FINE, clsName, funcName, "Creating Tags on Node " + nodeId + ": " + tags);

        String sql;

        if ((tags != null) && (tags.size() != 0)) {
            final List<Map<String, Object>> paramList = new ArrayList<Map<String, Object>>();

            Map<String, Object> paramMap;

            final Timestamp created = new Timestamp(System.currentTimeMillis());
            final String userActivitesID = userDao.getCurrentUserActivitiesId();
            
            final List<String> tagsToIgnore = new ArrayList<String>();
            
            final boolean preV55 = configService.isConnectionsPre55();
            
            for (final String tag : tags) {
                // Null, empty and repeated names are skipped, so [a, "", a, b] yields two rows.
                // Each kept tag gets a fresh random TAGUUID, and all of them share one created
                // timestamp and the current user's id.
                if ((tag != null) && (tag.length() > 0) && !tagsToIgnore.contains(tag)) {
                    paramMap = new HashMap<String, Object>();

                    paramMap.put("TAGUUID", UUID.randomUUID().toString());
                    paramMap.put("NODEUUID", nodeId);
                    paramMap.put("TAGTYPE", 1);
                    paramMap.put("NAME", tag);
                    paramMap.put("OWNER", userActivitesID);
                    
                    // The pre-5.5 branch binds audit columns while the other binds the board id as
                    // ACTIVITYUUID; the SQL chosen below must use exactly these keys.
                    if (preV55) {
                        paramMap.put("CREATED", created);
                        paramMap.put("CREATEDBY", userActivitesID);
                        paramMap.put("LASTMOD", created);
                        paramMap.put("LASTMODBY", userActivitesID);
                    } else {
                        paramMap.put("ACTIVITYUUID", boardId);
                    }

                    paramList.add(paramMap);
                    
                    tagsToIgnore.add(tag);
                }
            }

            final int tagSize = paramList.size();
            // If every name was filtered out nothing is inserted and false is returned, whereas a
            // null or empty list returns true.
            if (tagSize > 0) {
                if (preV55) {
                    sql = "Insert into ACTIVITIES.OA_TAG (TAGUUID,NODEUUID,TAGTYPE,NAME,OWNER,CREATED,CREATEDBY,LASTMOD,LASTMODBY) VALUES (:TAGUUID,:NODEUUID,:TAGTYPE,:NAME,:OWNER,:CREATED,:CREATEDBY,:LASTMOD,:LASTMODBY)";
                } else {
                    sql = "Insert into ACTIVITIES.OA_TAG (TAGUUID,NODEUUID,TAGTYPE,NAME,OWNER,ACTIVITYUUID) VALUES (:TAGUUID,:NODEUUID,:TAGTYPE,:NAME,:OWNER,:ACTIVITYUUID)";
                }

                log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
                int numResults;

                // All rows run as one batch; the per-row counts are summed and checked against the
                // row count, and that check both sets the log level and is returned.
                final Map<String, Object>[] params = paramList.toArray(new Map[tagSize]);
                final int[] results = activitiesNamedJdbcTemplate.batchUpdate(sql, params);
                numResults = utils.sumResults(results);

                final boolean valid = utils.isValidBatchResponse(numResults, tagSize);
                log.logp(valid ? Level.FINE : Level.WARNING, clsName, funcName, "Tags created: tagSize|result: " + tagSize + "|" + numResults);
                return valid;
            }
            return false;
        }
        return true;
    }
}
