/*
 * Serializable aggregate that keeps all configuration pieces in one object: static settings, admin
 * settings, licence info, version info, a licence key string, a connections version string, a map
 * of named configuration objects and two Properties sets. It only stores references. Getters
 * return the same instances the setters received, so changes made through them affect this object.
 * A Credential field is annotated JsonIgnore and starts null. Nothing here fills the fields, so
 * every one is null until its setter is called.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

import org.codehaus.jackson.annotate.JsonIgnore;

public class BoardsConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private BoardsStaticConfigurationObject staticConfig;				//static configuration information
	private AdminConfigurationObject adminConfig;		//admin configuration information
	private BoardsLicenceInfo licenceInfo;				//Licence information
	private AppVersionInfo versionInfo;					//Version information
	private String licenceKey;							//Licence key
	private String connectionsVersion;					//the version of connections
	/**
	 * Declared as HashMap rather than Map, so the setter needs that concrete class. The keys are
	 * strings, and lookups of absent keys return null.
	 */
	private HashMap<String, ConnectionsConfigurationObject> connectionsConfig;			//apps configuration information
	/**
	 * Both Properties fields stay null until set, so readers must check before calling
	 * getProperty.
	 */
	private Properties appProperties;					//app level properties
	private Properties internalProperties;				//internal properties
	
	/**
	 * Starts null, so getActivityStreamCredential returns null until setActivityStreamCredential
	 * has run.
	 */
	@JsonIgnore
	private Credential activityStreamCredential = null;
	
	public BoardsStaticConfigurationObject getStaticConfig() {
		return staticConfig;
	}

	public void setStaticConfig(BoardsStaticConfigurationObject staticConfig) {
		this.staticConfig = staticConfig;
	}

	public AdminConfigurationObject getAdminConfig() {
		return adminConfig;
	}

	public void setAdminConfig(AdminConfigurationObject adminConfig) {
		this.adminConfig = adminConfig;
	}

	public BoardsLicenceInfo getLicenceInfo() {
		return licenceInfo;
	}

	public void setLicenceInfo(BoardsLicenceInfo licenceInfo) {
		this.licenceInfo = licenceInfo;
	}
	
	

	public AppVersionInfo getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(AppVersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	public void setLicenceKey(String licenceKey) {
		this.licenceKey = licenceKey;
	}
	
	public String getLicenceKey() {
		return licenceKey;
	}

    public void setConnectionsVersion(String version)
	{
		this.connectionsVersion = version;
	}

	public String getConnectionsVersion() {
		return connectionsVersion;
	}

	public void setConnectionsConfig(HashMap<String, ConnectionsConfigurationObject> connectionsConfig) {
		this.connectionsConfig = connectionsConfig;
	}

	public HashMap<String, ConnectionsConfigurationObject> getConnectionsConfig() {
		return connectionsConfig;
	}

	public void setAppProperties(Properties appProperties) {
		this.appProperties = appProperties;
	}

	public Properties getAppProperties() {
		return appProperties;
	}
	
	public void setInternalProperties(Properties internalProperties) {
		this.internalProperties = internalProperties;
	}
	
	public Properties getInternalProperties() {
		return internalProperties;
	}

	/**
	 * @param activityStreamCredential the activityStreamCredential to set
	 */
	public void setActivityStreamCredential(
			Credential activityStreamCredential) {
		this.activityStreamCredential = activityStreamCredential;
	}

	/**
	 * @return get the activityStreamCredential
	 */
	public Credential getActivityStreamCredential() {
		return activityStreamCredential;
	}
}
