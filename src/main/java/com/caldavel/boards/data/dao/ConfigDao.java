/*
 * Declares read and update access to configuration: the admin settings object, static boards
 * settings, connections settings keyed by string, the licence key, the activity stream credential
 * and the connected server's release as a string or an enum.
 */
package com.caldavel.boards.data.dao;

import com.caldavel.boards.common.enums.ConnVersion;
import com.caldavel.boards.common.model.AdminConfigurationObject;
import com.caldavel.boards.common.model.BoardsStaticConfigurationObject;
import com.caldavel.boards.common.model.ConnectionsConfigurationObject;
import com.caldavel.boards.common.model.Credential;
import com.caldavel.boards.common.model.Status;

import java.io.IOException;
import java.util.HashMap;

public interface ConfigDao {
	/**
	 * Returns the admin configuration information in one object.
	 */
	public AdminConfigurationObject getAdminConfig();

	/**
	 * Both configuration loaders here declare IOException, so callers must handle a failed read.
	 */
	public BoardsStaticConfigurationObject getBoardsStaticConfig()
			throws IOException;

	public HashMap<String, ConnectionsConfigurationObject> getConnectionsConfig()
			throws IOException;

	public String getLicenceKey();

	public Status updateLicenceKey(String licenceKey);

	public Status updateAdminConfig(AdminConfigurationObject adminConfig);

	public Credential getActivityStreamCredential();

	public void updateActivityStreamCredential(Credential credential);

	public String getConnReleaseStr();

	public ConnVersion getConnVersion();

}
