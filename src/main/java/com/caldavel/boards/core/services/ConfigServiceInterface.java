/*
 * Configuration service contract. Its request-and-response methods read and update general, admin,
 * credential and licence settings. The remaining methods expose the credentialed endpoint,
 * per-server configuration, application URLs and a set of boolean capability checks that callers
 * can branch on.
 */
package com.caldavel.boards.core.services;

import com.ibm.sbt.services.endpoints.ConnectionsBasicEndpoint;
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
import com.caldavel.boards.common.model.BoardsConfig;

public interface ConfigServiceInterface extends ServiceInterface {
	
	public GetConfigResponse getConfiguration(GetConfigRequest getConfigRequest);
	
	public UpdateConfigResponse updateConfiguration(UpdateConfigRequest updateConfigRequest);
	
	public UpdateLicenceResponse updateLicence(UpdateLicenceRequest updateLicenceRequest);
	
	public UpdateAdminConfigResponse updateAdminConfiguration(UpdateAdminConfigRequest updateAdminConfigRequest);
	
	public UpdateCredentialConfigResponse updateCredentialConfiguration(UpdateCredentialConfigRequest updateCredentialConfigRequest);
	
	public GetCredentialConfigResponse getCredentialConfiguration(GetCredentialConfigRequest getCredentialConfigRequest);
	
	/**
	 * Takes no arguments and returns nothing, so the effect of a reload is seen only through later
	 * calls such as getAuthorisedConnectionsBasicEndpoint.
	 */
	public void reloadEndpointCredentials();
	
	public ConnectionsBasicEndpoint getAuthorisedConnectionsBasicEndpoint();
	
	/**
	 * Keyed by the server name of the incoming request, in the same way as getBoardsLicence on the
	 * licence interface.
	 */
	public BoardsConfig getBoardsConfig(String requestServerName);
	
	/**
	 * The boolean checks take no arguments, so each answer has to come from state the
	 * implementation already holds or looks up for itself.
	 */
	public boolean isConnectionsGTE5();
	
	public boolean isConnectionsPre55();
	
	public boolean isMultiAssigned();
	
	public boolean isMultiAssignmentSupported();
	
	public boolean isExternalSupported();
	
	public boolean isMentionsSupportedInDB();
	
	public boolean isMentionsSupportedInAS();

	public boolean isCommDeleteSupported();
	
	public boolean isNodeTagTimestamped();
	
	public boolean isActivitiesDefaultOrgUsedForPublicACLEntry();
	
	/**
	 * Returns a URL string for the named application; the contract fixes neither the expected name
	 * format nor how the secure flag changes the result.
	 */
	public String getApplicationURL(String application, boolean secure);
	
	public boolean isIE9Required();

	public boolean isCheckForIncorrectPublicACLEntriesRequired();
	
	public boolean isMoveSectionWithAPISupported();
	
	public boolean isMoveWithAPISupported();
	
	public boolean isAssignedToBrokenByActivitiesMove();
	
	public boolean isReplaceDefaultOrgACLsRequired();
}
