/*
 * Stores and reads one text value per (profile key, property id) pair in the
 * EMPINST.PROFILE_EXTENSIONS table, kept as UTF-8 bytes in the PROF_VALUE_EXTENDED blob column.
 * Writes go through createOrUpdateRows, which tries an UPDATE and falls back to an INSERT. Reads
 * turn the blob back into a string through BLOB_STRING_MAPPER. Every SQL method skips the database
 * and returns 0 or null when either key is null, and all of them build their named parameters
 * through the two getParamMap overloads.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.spring.SpringUtils;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.DaoUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.stereotype.Repository;

@Repository
public class ProfExtensionsDaoImpl extends AbstractBaseDaoImpl {

    @Autowired
    DaoUtils              utils;

    @Autowired
    UserDao               userDao;

    /** Reads the PROF_VALUE_EXTENDED blob column as a UTF-8 string. */
    public static final RowMapper<String> BLOB_STRING_MAPPER = new RowMapper<String>() {

        @Override
        public String mapRow(final ResultSet rs, final int rowNum) throws SQLException {
            String blobStr = null;

            final String cls = "RowMapper<Node>";
            final String func = "mapRow";
            final Logger log = Logger.getLogger(cls);

            // The blob is read through a DefaultLobHandler so the column comes back as a plain
            // byte array; if UTF-8 decoding fails the error is logged and null is returned instead
            // of throwing.
            final LobHandler lobHandler = new DefaultLobHandler();
            final byte[] blobBytes = lobHandler.getBlobAsBytes(rs, "PROF_VALUE_EXTENDED");
            try {
                blobStr = new String(blobBytes, "UTF-8");
            }
            catch (final UnsupportedEncodingException e) {
                log.logp(Level.SEVERE, cls, func, "Unable to convert Blob Bytes to string." + e.getLocalizedMessage(), e);
            }

            return blobStr;
        }
    };

    /**
     * Serializes the object to JSON through SpringUtils and stores that text, so callers can save
     * any serializable value; JSON errors propagate before any SQL runs.
     */
    protected int createOrUpdateRows(final String profKey, final String profPropertyId, final Serializable serialObj)
                throws JsonGenerationException, JsonMappingException, IOException {

        final String blobStr = SpringUtils.getJSONFromObject(serialObj);

        return createOrUpdateRows(profKey, profPropertyId, blobStr);
    }

    protected int createOrUpdateRows(final String profKey, final String profPropertyId, final String blobStr) {

        final String funcName = "createOrUpdateRows";

        // An UPDATE is tried first and an INSERT only when it touched no rows, so an existing pair
        // is overwritten rather than duplicated. Example: with no row for (k, p) the update
        // returns 0, then the insert returns 1, which is returned. With a null key both steps
        // return 0.
        int numUpdated = updateRowBlobData(profKey, profPropertyId, blobStr);
        if (numUpdated == 0) {
            log.logp(Level.FINE, clsName, funcName, "First row for: " + profKey + "|"
                        + profPropertyId + ".  Creating UserMetaData");
            numUpdated = createRows(profKey, profPropertyId, blobStr);
        }

        return numUpdated;
    }

    protected int createRows(final String profKey, final String profPropertyId, final String blobStr) {

        final String funcName = "createRows";

        if ((profKey != null) && (profPropertyId != null)) {
            final String sql = "Insert into EMPINST.PROFILE_EXTENSIONS (PROF_KEY,PROF_PROPERTY_ID,PROF_VALUE_EXTENDED) VALUES (:PROF_KEY,:PROF_PROPERTY_ID,:PROF_VALUE_EXTENDED)";

            log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
            // Returns the affected row count reported for the insert.
            final int numResults = profilesNamedJdbcTemplate.update(sql, getParamMap(profKey, profPropertyId, blobStr));

            log.logp(Level.FINE, clsName, funcName, "Successfully created " + numResults + " Rows");

            return numResults;
        }

        return 0;
    }

    protected String getRowBlobString(final String profKey, final String profPropertyId) throws EmptyResultDataAccessException {

        final String funcName = "getRowBlobString";

        if ((profKey != null) && (profPropertyId != null)) {
            final String sql = "Select PROF_VALUE_EXTENDED from EMPINST.PROFILE_EXTENSIONS WHERE PROF_KEY=:PROF_KEY AND PROF_PROPERTY_ID=:PROF_PROPERTY_ID";

            log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
            // queryForObject expects exactly one row: no match raises
            // EmptyResultDataAccessException and more than one match raises a Spring result-size
            // exception, so callers must handle the empty case.
            return profilesNamedJdbcTemplate.queryForObject(sql, getParamMap(profKey, profPropertyId), BLOB_STRING_MAPPER);
        }

        return null;
    }

    protected int updateRowBlobData(final String profKey, final String profPropertyId, final String blobStr) {

        final String funcName = "updateRowBlobData";

        if ((profKey != null) && (profPropertyId != null)) {
            final String sql = "UPDATE EMPINST.PROFILE_EXTENSIONS SET PROF_VALUE_EXTENDED=:PROF_VALUE_EXTENDED WHERE PROF_KEY=:PROF_KEY AND PROF_PROPERTY_ID=:PROF_PROPERTY_ID";

            log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
            final int numResults = profilesNamedJdbcTemplate.update(sql, getParamMap(profKey, profPropertyId, blobStr));

            log.logp(Level.FINE, clsName, funcName, "Successfully updated " + numResults + " Rows");

            return numResults;
        }
        return 0;
    }

    protected int deleteRows(final String profKey, final String profPropertyId) {

        final String funcName = "deleteRows";
        // The pair is logged before the null check, so a call with a null key is still logged even
        // though nothing is deleted.
        log.logp(Level.FINE, clsName, funcName, "Deleting Rows: " + profKey + "|" + profPropertyId);

        if ((profKey != null) && (profPropertyId != null)) {
            final String sql = "Delete from EMPINST.PROFILE_EXTENSIONS WHERE PROF_KEY=:PROF_KEY AND PROF_PROPERTY_ID=:PROF_PROPERTY_ID";

            log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
            final int numResults = profilesNamedJdbcTemplate.update(sql, getParamMap(profKey, profPropertyId));

            log.logp(Level.FINE, clsName, funcName, "Successfully deleted " + numResults + " Rows");

            return numResults;
        }

        return 0;
    }

    private Map<String, Object> getParamMap(final String profKey, final String profPropertyId) {
        final Map<String, Object> paramMap = new HashMap<String, Object>();

        paramMap.put("PROF_KEY", profKey);
        paramMap.put("PROF_PROPERTY_ID", profPropertyId);

        return paramMap;
    }

    private Map<String, Object> getParamMap(final String profKey, final String profPropertyId, final String blobStr) {

        final String funcName = "getParamMap";

        final Map<String, Object> paramMap = getParamMap(profKey, profPropertyId);
        // The value entry is always present and starts as null, so the :PROF_VALUE_EXTENDED
        // placeholder is bound even when blobStr is null; a null string stores a null blob.
        paramMap.put("PROF_VALUE_EXTENDED", null);

        if (blobStr != null) {
            byte[] bytes = null;
            try {
                bytes = blobStr.getBytes("UTF-8");
            }
            catch (final UnsupportedEncodingException e) {
                log.logp(Level.SEVERE, clsName, funcName,
                            "Unable to convert Blob String to Bytes. " + e.getLocalizedMessage(), e);
            }
            // If UTF-8 encoding failed, bytes is still null here and a null blob is written after
            // the error is logged.
            paramMap.put("PROF_VALUE_EXTENDED", bytes);
        }

        return paramMap;
    }
}
