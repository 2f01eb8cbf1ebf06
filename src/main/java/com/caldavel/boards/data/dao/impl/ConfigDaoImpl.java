/*
 * Reads and writes the board application's stored configuration. The admin settings and the
 * activity stream credential are JSON blobs stored under one profile-extension key, each with its
 * own property id; they are read through readBlob and written through
 * profExtensionsDao.createOrUpdateRows. The static and Connections configurations are parsed from
 * strings that PropertiesManager supplies. The Connections version and release are queried once
 * from the activities database and then kept in this instance's fields.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.enums.ConnVersion;
import com.caldavel.boards.common.model.AdminConfigurationObject;
import com.caldavel.boards.common.model.BoardsStaticConfigurationObject;
import com.caldavel.boards.common.model.ConnectionsConfigurationObject;
import com.caldavel.boards.common.model.Credential;
import com.caldavel.boards.common.model.Status;
import com.caldavel.boards.common.spring.SpringUtils;
import com.caldavel.boards.data.dao.ConfigDao;
import com.caldavel.boards.data.utilities.SQL;
import com.caldavel.boards.properties.PropertiesManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.codehaus.jackson.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Repository;

/**
 * Configuration: the Connections version from ACTIVITIES.OA_SCHEMA, the static and Connections config files,
 * and the admin config and activity stream credential kept in EMPINST.PROFILE_EXTENSIONS so every node of a cluster reads the same.
 */
@Repository
public class ConfigDaoImpl extends AbstractBaseDaoImpl implements ConfigDao {

	/**
	 * Key shared by both stored blobs; the two property ids below tell the admin config and the
	 * credential apart under it.
	 */
	private static final String CONFIG_PROF_KEY = "KudosBoardsApplicationConfig";
	private static final String ADMIN_CONFIG_ID = "KudosBoardsAdminConfig1";
	private static final String CREDENTIAL_ID = "KudosBoardsActivityStreamCredential1";

	@Autowired
	ProfExtensionsDaoImpl profExtensionsDao;

	/**
	 * Null until the first getConnVersion call, which also fills connRelease; after that the
	 * database is never queried again.
	 */
	private ConnVersion connVersion;
	private String connRelease;

	@Override
	public AdminConfigurationObject getAdminConfig() {
		AdminConfigurationObject adminConfig = null;
		// Null when no row exists yet, so a first-time read falls through to the defaults below.
		String json = readBlob(ADMIN_CONFIG_ID);
		if (json != null) {
			try {
				adminConfig = SpringUtils.getObjectFromJson(json, AdminConfigurationObject.class);
			} catch (IOException e) {
				// A stored blob that does not parse is logged and treated as absent, so the caller
				// still gets a default object instead of an exception.
				log.logp(Level.WARNING, clsName, "getAdminConfig", e.getLocalizedMessage(), e);
			}
		}
		if (adminConfig == null)
			adminConfig = new AdminConfigurationObject();
		// The flag is forced to false whether it was missing from the stored JSON or the object is
		// new, so the returned object never carries a null for it.
		if (adminConfig.getUseGen4Theme() == null)
			adminConfig.setUseGen4Theme(false);
		return adminConfig;
	}

	@Override
	public Status updateAdminConfig(AdminConfigurationObject adminConfig) {
		try {
			// Success only when exactly one row is reported; a count of 0 or 2 gives a failed
			// Status with the "not updated" message.
			boolean success = profExtensionsDao.createOrUpdateRows(CONFIG_PROF_KEY, ADMIN_CONFIG_ID, adminConfig) == 1;
			return new Status(success, success ? "Admin config updated" : "Admin config not updated", "update");
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, "updateAdminConfig", e.getLocalizedMessage(), e);
			return new Status(false, e.getLocalizedMessage(), "update");
		}
	}

	@Override
	public BoardsStaticConfigurationObject getBoardsStaticConfig() throws IOException {
		// Comments in the file are stripped by Utils.cleanJSONStr before parsing; a parse error
		// surfaces as IOException.
		return SpringUtils.getObjectFromJson(Utils.cleanJSONStr(PropertiesManager.getBoardsStaticConfigStr()), BoardsStaticConfigurationObject.class);
	}

	@Override
	public HashMap<String, ConnectionsConfigurationObject> getConnectionsConfig() throws IOException {
		// The TypeReference subclass keeps the generic type, so each map value binds as a
		// ConnectionsConfigurationObject rather than a plain map.
		return SpringUtils.getObjectFromJson(PropertiesManager.getConnectionsConfigStr(), new TypeReference<HashMap<String, ConnectionsConfigurationObject>>() {});
	}

	/** Legacy: the licence is file based; nothing is stored here. */
	@Override
	public String getLicenceKey() {
		return null;
	}

	/** Legacy: the licence is file based; nothing is stored here. */
	@Override
	public Status updateLicenceKey(String licenceKey) {
		return new Status(false, "Licence keys are not stored", "update");
	}

	@Override
	@SuppressWarnings("unchecked")
	public Credential getActivityStreamCredential() {
		String json = readBlob(CREDENTIAL_ID);
		if (json == null)
			return null;
		try {
			// Only the username and password keys are read; a missing key leaves that field null,
			// and the password is passed on as stored.
			Map<String, String> values = SpringUtils.getObjectFromJson(json, HashMap.class);
			Credential credential = new Credential();
			credential.setUsername(values.get("username"));
			credential.setPassword(values.get("password"));
			return credential;
		} catch (IOException e) {
			// A blob that does not parse gives null, the same as no stored row.
			log.logp(Level.WARNING, clsName, "getActivityStreamCredential", e.getLocalizedMessage(), e);
			return null;
		}
	}

	/** Stores the user name and the (already encrypted) password. */
	@Override
	public void updateActivityStreamCredential(Credential credential) {
		// The keys written here are the ones getActivityStreamCredential reads back.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("username", credential.getUsername());
		values.put("password", credential.getPassword());
		try {
			// The row count is not checked, and an IOException is logged and not rethrown.
			profExtensionsDao.createOrUpdateRows(CONFIG_PROF_KEY, CREDENTIAL_ID, values);
		} catch (IOException e) {
			log.logp(Level.SEVERE, clsName, "updateActivityStreamCredential", e.getLocalizedMessage(), e);
		}
	}

	@Override
	public String getConnReleaseStr() {
		// Called for its side effect: the first call fills connRelease, and afterwards it is never
		// null.
		getConnVersion();
		return connRelease;
	}

	/** The version from ACTIVITIES.OA_SCHEMA, read once; Connections 6 when no row is found. */
	@Override
	public ConnVersion getConnVersion() {
		if (connVersion == null) {
			ConnVersion version = null;
			try {
				// The query takes no parameters, and only the first row returned is used.
				List<Map<String, Object>> rows = activitiesNamedJdbcTemplate.queryForList(SQL.Activities.Schema.SELECT_CONNECTIONS_VERSION, new HashMap<String, Object>());
				if (!rows.isEmpty()) {
					// If getVersion yields null for the stored number, the C6 default below
					// applies.
					version = ConnVersion.getVersion((Number) rows.get(0).get(SQL.Activities.Schema.DBSCHEMAVER));
					connRelease = (String) rows.get(0).get(SQL.Activities.Schema.RELEASEVER);
				}
			} catch (Exception e) {
				log.logp(Level.SEVERE, clsName, "getConnVersion", e.getLocalizedMessage(), e);
			}
			if (version == null) {
				log.logp(Level.WARNING, clsName, "getConnVersion", "No Connections version found, using " + ConnVersion.C6.getRelease());
				version = ConnVersion.C6;
			}
			// Example: when no row is found, version becomes C6 and connRelease becomes
			// C6.getRelease().
			if (connRelease == null)
				connRelease = version.getRelease();
			connVersion = version;
		}
		return connVersion;
	}

	/**
	 * Maps "no row" (EmptyResultDataAccessException) to null; any other data-access exception
	 * propagates.
	 */
	private String readBlob(String propertyId) {
		try {
			return profExtensionsDao.getRowBlobString(CONFIG_PROF_KEY, propertyId);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}
}
