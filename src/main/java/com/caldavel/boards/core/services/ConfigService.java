/*
 * Serves the application configuration and the Connections endpoint credentials. getBoardsConfig
 * builds one BoardsConfig from the DAO and the properties on first use and caches it in a field
 * that every caller shares. The admin update methods write through the DAO, rebuild that cache
 * with reloadConfig, then publish a JMS message that names reloadConfig. Credential updates are
 * first tested on a clone of the environment's Connections endpoint, then applied to the live
 * endpoint, stored and followed by a reload. The version methods compare the stored Connections
 * release against ConnVersion constants to switch behaviour.
 */
package com.caldavel.boards.core.services;

import com.ibm.sbt.services.endpoints.ConnectionsBasicEndpoint;
import com.ibm.sbt.services.endpoints.EndpointFactory;
import com.caldavel.boards.common.enums.ConnVersion;
import com.caldavel.boards.common.events.request.GetConfigRequest;
import com.caldavel.boards.common.events.request.GetCredentialConfigRequest;
import com.caldavel.boards.common.events.request.UpdateAdminConfigRequest;
import com.caldavel.boards.common.events.request.UpdateConfigRequest;
import com.caldavel.boards.common.events.request.UpdateCredentialConfigRequest;
import com.caldavel.boards.common.events.request.UpdateLicenceRequest;
import com.caldavel.boards.common.events.response.GetConfigResponse;
import com.caldavel.boards.common.events.response.GetCredentialConfigResponse;
import com.caldavel.boards.common.events.response.UpdateAdminConfigResponse;
import com.caldavel.boards.common.events.response.UpdateConfigResponse;
import com.caldavel.boards.common.events.response.UpdateCredentialConfigResponse;
import com.caldavel.boards.common.events.response.UpdateLicenceResponse;
import com.caldavel.boards.common.model.AdminConfigurationObject;
import com.caldavel.boards.common.model.AppVersionInfo;
import com.caldavel.boards.common.model.BoardsConfig;
import com.caldavel.boards.common.model.Credential;
import com.caldavel.boards.common.model.Status;
import com.caldavel.boards.core.licence.LicenceManager;
import com.caldavel.boards.core.services.notify.WASMessagePublisherInterface;
import com.caldavel.boards.data.dao.ConfigDao;
import com.caldavel.boards.data.utilities.UserSessionInterface;
import com.caldavel.boards.properties.PropertiesManager;

import java.io.IOException;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigService extends AbstractBaseService implements ConfigServiceInterface {
	
	@Autowired ConfigDao configDao;
	
	@Autowired LicenceManager licenceManager;
	
	@Autowired UserSessionInterface user;
	
	@Autowired
	private WASMessagePublisherInterface wasMessagePublisher;
	
	@Autowired
	private RequestUtils requestUtils;
	
	/**
	 * Cached configuration, where null means it is rebuilt on the next getBoardsConfig call. Only
	 * reloadConfig clears it, and it does so under this object's lock.
	 */
	private BoardsConfig config = null;
	/**
	 * Endpoint fetched lazily and handed out by getAuthorisedConnectionsBasicEndpoint. Setting it
	 * to null makes the next call fetch the endpoint from the environment again.
	 */
	private ConnectionsBasicEndpoint basicEndpoint = null;

	public GetConfigResponse getConfiguration(GetConfigRequest getConfigRequest) {
		return new GetConfigResponse(getBoardsConfig(getConfigRequest.getRequestServerName()));
	}

	/**
	 * Synchronized so concurrent first calls build the cache once and a reload cannot interleave
	 * with a read. Internal callers pass null, which skips the licence lookup because they only
	 * need the cached settings.
	 */
	public synchronized BoardsConfig getBoardsConfig(String requestServerName) {
		if (config == null) {
			try {
				config = new BoardsConfig();
				
				config.setVersionInfo(getVersionInfo());
				config.setAdminConfig(configDao.getAdminConfig());
				config.setStaticConfig(configDao.getBoardsStaticConfig());
				config.setConnectionsConfig(configDao.getConnectionsConfig());
				config.setAppProperties(PropertiesManager.getAppProperties());
				config.setInternalProperties(PropertiesManager.getInternalProperties());
				config.setActivityStreamCredential(configDao.getActivityStreamCredential());
				config.setConnectionsVersion(configDao.getConnReleaseStr());
			} catch (IOException e) {
				// On IOException the partly filled object stays cached and is returned, and the
				// settings after the failing call remain unset until reloadConfig runs.
				log.logp(Level.SEVERE, clsName, "getConfiguration", e.getLocalizedMessage(), e);
			}
		}
		
		// The licence is refreshed on every call that names a server and is written into the
		// shared cached object. The returned config therefore carries the licence of the most
		// recent requesting server.
		if (requestServerName != null) {
			config.setLicenceInfo(licenceManager.getBoardsLicence(requestServerName));
		}
		
		return config;
	}
	
    /**
     * Goes through getBoardsConfig, so the credential comes from the cache, which is built first
     * if needed.
     */
    private Credential getConfigActivityStreamCredential() {
    	return getBoardsConfig(null).getActivityStreamCredential();
    }

	@SuppressWarnings("static-access")
	public UpdateConfigResponse updateConfiguration(UpdateConfigRequest updateConfigRequest) {
		// Non-admins are refused before anything is read from the request.
		if (!user.isAdmin())
			return UpdateConfigResponse.createNotAllowedResponse();
		
		BoardsConfig config = updateConfigRequest.getConfig();
		boolean reloadRequired = false;
		Status status = null;
		
		UpdateConfigResponse response = new UpdateConfigResponse();
		// Only the admin part of the submitted config is applied, and any other sections in the
		// request are ignored.
		AdminConfigurationObject adminConfig = config.getAdminConfig();

		if (adminConfig != null) {
			status = configDao.updateAdminConfig(adminConfig);
			// Only a successful DAO write triggers the reload, and a failed write leaves the cache
			// as it was.
			reloadRequired = reloadRequired || status.isSuccess();
		}
		
		// Rebuilds locally first, then notifies listeners. The message names this class and its
		// reloadConfig method, whose ObjectMessage parameter fits that call.
		if (reloadRequired) {
			reloadConfig(null);
			sendReloadConfigMessage();
		}
		
		// With no admin config, status is still null here, so a failure status is built to fill
		// the response. For example, a request with only static config set gets success false, the
		// message "No valid config to update" and the bad-request flag.
		if (adminConfig == null) {
			status = new Status(false, "No valid config to update", "");
			response.setBadRequest(true);
		}
		response.setSuccess(status.isSuccess());
		response.setMessage(status.getMessage());
		
		// The returned config is the cached one after any reload, so a failed update shows the
		// unchanged settings.
		response.setConfig(getBoardsConfig(updateConfigRequest.getRequestServerName()));
		
		return response;
	}
	
	@SuppressWarnings("static-access")
	public UpdateLicenceResponse updateLicence(UpdateLicenceRequest updateLicenceRequest) {
		if (!user.isAdmin())
			return UpdateLicenceResponse.createNotAllowedResponse();
		
		String licenceFileContents = updateLicenceRequest.getLicenceFileContents();
		String serverName = updateLicenceRequest.getRequestServerName();
		
		log.logp(Level.FINE, clsName, "updateLicence", "Updating licence key | URL: "+licenceFileContents+" | "+serverName);
		
		// A missing licence text is a bad request. Checking the contents is left to
		// LicenceManager.updateLicence, and its response is returned as is.
		if (licenceFileContents == null)
			return UpdateLicenceResponse.createBadRequestResponse();
		
		return licenceManager.updateLicence(licenceFileContents, serverName);	
	}
	
	/**
	 * Follows the same write, reload and broadcast sequence as updateConfiguration, but the
	 * request carries the admin config alone and the response returns an admin config instead of a
	 * status.
	 */
	public UpdateAdminConfigResponse updateAdminConfiguration(UpdateAdminConfigRequest updateConfigRequest) {
		if (!user.isAdmin())
			return UpdateAdminConfigResponse.createNotAllowedResponse();
		
		AdminConfigurationObject adminConfig = updateConfigRequest.getConfig();
		Status status = null;

		if (adminConfig != null) {
			status = configDao.updateAdminConfig(adminConfig);
			if (status.isSuccess()) {
				reloadConfig(null);
				sendReloadConfigMessage();
			}
		}
		
		// on failure return the currently stored admin config
		if (status == null || !status.isSuccess())
			adminConfig = configDao.getAdminConfig();
				
		return new UpdateAdminConfigResponse(adminConfig);
	}
	
	private void sendReloadConfigMessage() {
		@SuppressWarnings("unused")
		String funcName = "sendReloadConfigMessage";
		
		try {
			// When the publisher gives a null message, nothing is sent. JMS failures are logged
			// and do not undo the local reload the caller has already done.
			ObjectMessage message = wasMessagePublisher.createObjectMessage(null);
			if (message != null)
				wasMessagePublisher.sendMessage(message, this.getClass(), "reloadConfig");
		} catch (JMSException e) {
			log.logp(Level.SEVERE, clsName, "sendReloadConfigMessage", e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Serves both the reload message and local updates, and the argument is not read. Clearing the
	 * cache and calling getBoardsConfig(null) rebuilds it without licence info, then the endpoint
	 * credentials are reapplied from the fresh config.
	 */
	public synchronized void reloadConfig(ObjectMessage obj) {
		config = null;
		getBoardsConfig(null);
		reloadEndpointCredentials();
	}
	
	public synchronized void reloadEndpointCredentials() {
		String funcName = "reloadEndpointCredentials";
		// Reads the credential from the config that was just rebuilt.
		Credential credential = getConfigActivityStreamCredential();
		log.logp(Level.INFO, clsName, funcName, "Loading credential");
		// Does nothing when no credential is stored. Otherwise it drops the cached endpoint, so
		// getAuthorisedConnectionsBasicEndpoint fetches it again, and applies the credential to
		// the endpoint the environment returns now.
		if(credential != null) {
			basicEndpoint = null;
			updateEndpointCredentials(credential);
		}
	}
	
    public GetCredentialConfigResponse getCredentialConfiguration(GetCredentialConfigRequest getCredentialConfigRequest) {
		Credential credential = getConfigActivityStreamCredential();
		Credential responseCred = null;
		// Returns the user copy from getUserCopyOfCredential rather than the stored object. With
		// no stored credential the response holds null.
		if (credential != null)
			responseCred = credential.getUserCopyOfCredential();
		
		return new GetCredentialConfigResponse( responseCred );
	}
	
	/**
	 * Synchronized so that testing, applying and storing a credential cannot interleave with a
	 * reload or with another update.
	 */
	public synchronized UpdateCredentialConfigResponse updateCredentialConfiguration(UpdateCredentialConfigRequest updateCredentialConfigRequest) {
		String funcName = "updateCredentialConfiguration";
		log.logp(Level.INFO, clsName, funcName, "Request to update Activity Stream Credential received");
		// Non-admins get a bad-request response here, not the not-allowed response used by the
		// other update methods.
		if (!user.isAdmin())
			return UpdateCredentialConfigResponse.createBadRequestResponse();
		Credential credential = updateCredentialConfigRequest.getCredential();
		if (credential == null)
			return UpdateCredentialConfigResponse.createBadRequestResponse();
		// The password is encrypted before testing, and authentication reads it back through
		// getDecryptedPassword. The object passed to the DAO later is this encrypted one.
		credential.encryptPassword();
		// The credential is tested on a clone, so a wrong password never overwrites the user and
		// password on the endpoint in use.
		if(testEndpointCredentials(credential)) {
			log.logp(Level.INFO, clsName, funcName, "Saving Activity Stream Credential: " + credential.getUsername());
			updateEndpointCredentials(credential);
			// Drops the cached endpoint, stores the credential and reloads the config. The reload
			// applies the stored credential to the endpoint once more through
			// reloadEndpointCredentials.
			basicEndpoint = null;
			configDao.updateActivityStreamCredential(credential);
			reloadConfig(null);
			return new UpdateCredentialConfigResponse(credential.getUserCopyOfCredential());
		}
		String decryptedPassword = credential.getDecryptedPassword();
		// Only the password length is logged, and it is 0 when decryption gives null. For example,
		// a 9-character password logs "with password length: 9".
		int passwordLength = decryptedPassword != null ? decryptedPassword.length() : 0;
		log.logp(Level.WARNING, clsName, funcName, "Authentication failed for user '" + credential.getUsername() + "'" + " with password length: " + passwordLength);
		return UpdateCredentialConfigResponse.createBadRequestResponse();
	}
	
	private ConnectionsBasicEndpoint getConnectionsBasicEndpoint() {
		@SuppressWarnings("unused")
		String funcName = "getConnectionsEndpoint";
		// Looks up the endpoint named "connections" in the environment on every call. A null
		// result is logged and passed back for the callers to handle.
		ConnectionsBasicEndpoint basicEndpoint = (ConnectionsBasicEndpoint)EndpointFactory.getEndpointFromEnvironment( "connections", null );
		if(basicEndpoint == null) {
			log.logp(Level.SEVERE, clsName, "getConnectionsEndpoint", "Error: ConnectionsBasicEndpoint is Null. Cannot set Credentials");
		}
		return basicEndpoint;
	}
	
	/** Authenticates the credential against a copy of the endpoint, leaving the shared endpoint untouched. */
	private boolean testEndpointCredentials(Credential credential) {
		@SuppressWarnings("unused")
		String funcName = "testEndpointCredentials";
		ConnectionsBasicEndpoint endpoint = getConnectionsBasicEndpoint();
		if (endpoint == null)
			return false;
		ConnectionsBasicEndpoint clone = null;
		try {
			// If cloning fails, clone stays null and authenticateEndpointCredentials returns
			// false, so the credential is treated as invalid.
			clone = (ConnectionsBasicEndpoint)endpoint.clone();
		}
		catch (CloneNotSupportedException e) {
			log.logp(Level.SEVERE, clsName, "testEndpointCredentials", "CloneNotSupportedException: " + e.getLocalizedMessage());
		}
		return authenticateEndpointCredentials(clone, credential);
	}
	
	/**
	 * Applies the credential directly to the environment's endpoint, and the callers here do not
	 * read the boolean result.
	 */
	private boolean updateEndpointCredentials(Credential credential ) {
		ConnectionsBasicEndpoint endpoint = getConnectionsBasicEndpoint();
		return authenticateEndpointCredentials(endpoint, credential);
	}
	
	private boolean authenticateEndpointCredentials(ConnectionsBasicEndpoint endpoint, Credential credential) {
		String funcName = "authenticateEndpointCredentials";
		boolean success = false;
		if (endpoint == null)
			return false;
		
		String user = credential.getUsername();
		String password = credential.getDecryptedPassword();
		// User and password are set only when both are present, and they stay set even if
		// authentication then fails. The method returns false for a null endpoint, a missing user
		// or password, or a failed authentication.
		if(user != null && password != null) {
			endpoint.setUser(user);
			endpoint.setPassword(password);	
			if(endpoint.isAuthenticationValid()) {
				log.logp(Level.INFO, clsName, funcName, "Authentication successful.");
				success = true;
			}
			else
				log.logp(Level.SEVERE, clsName, funcName, "Error authenticating.  Check credentials");
		}	
		return success;
	}
	
	public AppVersionInfo getVersionInfo() {
		// The version comes from the internal property "version" and the release date from
		// LicenceManager.
		return new AppVersionInfo(PropertiesManager.getInternalProperties().getProperty("version"), LicenceManager.getReleaseDate());
	}

	/**
	 * Fetches the endpoint when the cached one is null. Credentials from the stored config are
	 * filled in only when the endpoint's user or password is null or empty, so credentials already
	 * set on it are kept.
	 */
	public synchronized ConnectionsBasicEndpoint getAuthorisedConnectionsBasicEndpoint() {
		if( basicEndpoint == null ) {
			basicEndpoint = getConnectionsBasicEndpoint();
		}
		if( basicEndpoint != null && ((basicEndpoint.getUser() == null || basicEndpoint.getUser().isEmpty()) || (basicEndpoint.getPassword() == null || basicEndpoint.getPassword().isEmpty())) ) {
			Credential credential = getConfigActivityStreamCredential();
			String user = credential != null ? credential.getUsername() : null;
			String password = credential != null ? credential.getDecryptedPassword() : null;
			
			// If the config holds no complete credential, the endpoint is returned without
			// credentials.
			if(user != null && password != null) {
				basicEndpoint.setUser(user);
				basicEndpoint.setPassword(password);
			}
		}
		return basicEndpoint;
	}
	
	public boolean isConnectionsGTE5() {
		return configDao.getConnVersion().gte(ConnVersion.C5);
	}
	
	public boolean isConnectionsPre55() {
		// Compares sequence numbers, so any release ordered before C55 counts. For example, C5
		// gives true and C55 itself gives false.
		if (configDao.getConnVersion().getSequence() < ConnVersion.C55.getSequence())
			return true;
		return false;
	}
	
	// ------------------ Connections specific behaviour
	
	@Override
	public boolean isMultiAssigned() {
		// A null or false value from the admin config means no multi-assignment, and only an
		// explicit true enables it.
		Boolean useMulti = getBoardsConfig(null).getAdminConfig().getUseMultiAssigned();
		if (useMulti != null && useMulti)
			return true;
		return false;
	}
	
	public boolean isMultiAssignmentSupported() {
		return isConnectionsGTE5();
	}
	
	@Override
	public boolean isMentionsSupportedInDB() {
		return isConnectionsGTE5();
	}
	
	public boolean isMentionsSupportedInAS() {
		return configDao.getConnVersion().gte(ConnVersion.C45);
	}
	
	public boolean isExternalSupported() {
		return isConnectionsGTE5();
	}
	
	public boolean isCommDeleteSupported() {
		return isConnectionsGTE5();
	}
	
	public boolean isNodeTagTimestamped() {
		return isConnectionsPre55();
	}
	
	public boolean isActivitiesDefaultOrgUsedForPublicACLEntry() {
		// Matches C5 exactly, unlike the gte checks, so later releases give false.
		return configDao.getConnVersion().equals(ConnVersion.C5);
	}
	
	public boolean isCheckForIncorrectPublicACLEntriesRequired() {
		return configDao.getConnVersion().gte(ConnVersion.C55);
	}

	// ------------------ End Connections specific behaviour
	
	/**
	 * IE9 document mode is required before Connections 5.5 or when forced by the "forceIE9" app property.
	 */
	public boolean isIE9Required() {		
		try {
			// The property is compared with "true" ignoring case and defaults to "false", so an
			// absent property does not force IE9 mode.
			if (isConnectionsPre55() || (PropertiesManager.getAppProperties().getProperty("forceIE9", "false").equalsIgnoreCase("true")))
				return true;
			
			return false;
		} catch (Error e) {
			log.logp(Level.WARNING, clsName, "isIE9Required", "Exception while determining required IE document mode. "+e.getLocalizedMessage());
		}
		
		return false;
	}
	
	/**
	 * 
	 * @param application "activities", "communities" etc
	 * @param secure whether the secure URL is wanted
	 * @return the full URL of the application
	 */
	public String getApplicationURL(String application, boolean secure) {
		// Finds the application's entry in the connections config and builds its URL against the
		// current request's server URL from RequestUtils.
		return getBoardsConfig(null).getConnectionsConfig().get(application).getFullUrl(secure, requestUtils.getServerURL());
	}
	
	public boolean isMoveWithAPISupported() {
		return configDao.getConnVersion().gte(ConnVersion.C55);
	}
	
	public boolean isMoveSectionWithAPISupported() {
		// Returns false whatever the Connections release.
		return false;
	}
	
	public boolean isAssignedToBrokenByActivitiesMove() {
		// Both bounds are inclusive, so releases from C5 through C6 give true.
		if (configDao.getConnVersion().gte(ConnVersion.C5) && configDao.getConnVersion().lte(ConnVersion.C6))
			return true;
		
		return false;
	}
	
	public boolean isReplaceDefaultOrgACLsRequired() {
		// Inclusive range from C55 through C6.
		if (configDao.getConnVersion().gte(ConnVersion.C55) && configDao.getConnVersion().lte(ConnVersion.C6))
			return true;
		
		return false;
	}
}
