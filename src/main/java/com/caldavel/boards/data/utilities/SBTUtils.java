/*
 * Builds authenticated Connections service clients for the current request and uses them to answer
 * questions about the current user, activities (boards) and communities. Every service getter asks
 * getConnectionsEndpoint for an endpoint: basic auth when the request utilities supply a
 * credential, otherwise one SSO endpoint created lazily from the environment and app properties
 * and kept in a static field. When no endpoint is available, or it fails the authentication check,
 * the getters return null. The query methods then call a service, catch any exception, log it and
 * return null or false, so callers get a fallback value instead of an exception.
 */
package com.caldavel.boards.data.utilities;

import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.connections.activities.Activity;
import com.ibm.sbt.services.client.connections.activities.ActivityService;
import com.ibm.sbt.services.client.connections.activitystreams.ActivityStreamService;
import com.ibm.sbt.services.client.connections.common.Member;
import com.ibm.sbt.services.client.connections.communities.Community;
import com.ibm.sbt.services.client.connections.communities.CommunityService;
import com.ibm.sbt.services.client.connections.files.FileService;
import com.ibm.sbt.services.client.connections.profiles.Profile;
import com.ibm.sbt.services.client.connections.profiles.ProfileService;
import com.ibm.sbt.services.client.connections.search.SearchService;
import com.ibm.sbt.services.endpoints.ConnectionsBasicEndpoint;
import com.ibm.sbt.services.endpoints.ConnectionsSSOEndpoint;
import com.ibm.sbt.services.endpoints.Endpoint;
import com.ibm.sbt.services.endpoints.EndpointFactory;
import com.caldavel.boards.common.model.Credential;
import com.caldavel.boards.core.services.RequestUtilsInterface;
import com.caldavel.boards.data.dao.impl.AbstractBaseDaoImpl;
import com.caldavel.boards.data.sbt.ActivityServiceFixed;
import com.caldavel.boards.data.sbt.ConnectionsSSOEndpointExtended;
import com.caldavel.boards.properties.PropertiesManager;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class SBTUtils extends AbstractBaseDaoImpl implements
		SBTUtilsInterface {

	// Special member IDs for public members
	public static final String PUBLIC_MEMBER_ID = "000000000000000000000000000000000001";
	public static final String ACTIVITIES_DEFAULT_ORG_MEMBER_ID = "000000000000000000000000000000000005";

	/**
	 * Injected by Spring and read on every endpoint lookup, so it must be set before any getter is
	 * called, or getConnectionsEndpoint throws a NullPointerException.
	 */
	@Autowired
	public RequestUtilsInterface requestUtils;


	// A singleton SSO endpoint, reused across calls
	private static ConnectionsSSOEndpoint ssoEndpoint = null;

	public SBTUtils() {
	}

	/**
	 * Returns null when the endpoint could not be built or isAuthenticationValid reports false. If
	 * that check itself throws ClientServicesException, the unchecked endpoint is still returned,
	 * so callers may receive an endpoint whose credentials were never confirmed.
	 */
	private synchronized Endpoint getConnectionsEndpoint() {
		String funcName = "getConnectionsEndpoint";
		boolean isBasicAuth = false;
		// Get back an authentication credential if there is one
		Credential credential = requestUtils.getBasicAuthCredential();
		// A credential from the request means basic auth; its absence falls back to SSO.
		if (credential == null) {
			isBasicAuth = false;
		} else {
			isBasicAuth = true;
		}
		
		// Could be SSO or basic, depending on whether a user credential exists
		Endpoint endpoint = null;
		if (isBasicAuth == false) {
			endpoint = getConnectionsSSOEndpoint();
		} else {
			endpoint = getConnectionsBasicEndpoint(credential);
		}
		// Check whether the user is authenticated
		try {
			// The null test comes first, so a factory that returned no endpoint does not cause a
			// NullPointerException on the validity call.
			if ( (endpoint == null) || endpoint.isAuthenticationValid() == false) {
				log.logp(Level.WARNING, clsName, funcName, "Authentication failed");
				endpoint = null;
			}
		} catch (ClientServicesException e) {
			log.logp(Level.WARNING, clsName, funcName, "Authentication failed", e);
			// The endpoint is still returned in this case
		}		

		return endpoint;
	}

	
	/**
	 * The SSO endpoint is assigned only while the static field is null. If the factory returns
	 * null, the next call tries again, but once an endpoint exists it is reused and the property
	 * overrides below are never re-read.
	 */
	private synchronized ConnectionsSSOEndpoint getConnectionsSSOEndpoint() {
		String funcName = "getConnectionsSSOEndpoint";

	  	// Reuse a single SSO endpoint

	  	if (ssoEndpoint == null) {

			log.logp(Level.INFO, clsName, funcName, "Initialising SBT SSO Endpoint");
		    // Take from the environment defaults

		    ssoEndpoint = (ConnectionsSSOEndpointExtended) EndpointFactory.getEndpointFromEnvironment("connectionsSSO", null);
	
			// The cast above throws ClassCastException if the "connectionsSSO" environment entry
			// is another endpoint type. Nothing here catches it, so it propagates out of every
			// service getter.
			if (ssoEndpoint == null) {
				log.logp(Level.WARNING, clsName, funcName, "Service SSOEndpoint is null");
			} else {

				// Each override is optional: a missing property yields null and leaves the
				// environment's value in place.
				Properties appProperties = PropertiesManager.getAppProperties();
				String ssoUrl = appProperties.getProperty("sbtForceSSOUrl", null);
				String ssoDomain = appProperties.getProperty("sbtForceSSODomain", null);
				
				// Optionally force the url of Connections from the app properties
				if ( ssoUrl != null ) {
					log.logp(Level.INFO, clsName, funcName, "Forcing url: " + ssoUrl);
					ssoEndpoint.setUrl(ssoUrl);
				}

				// Same with domain
				if ( ssoDomain != null ) {
					log.logp(Level.INFO, clsName, funcName, "Forcing domain: " + ssoDomain);
					ssoEndpoint.setDomain(ssoDomain);
				}
	
				// Certificates are not force-trusted, so SSL connections rely on the JVM's normal
				// certificate validation.
				ssoEndpoint.setForceTrustSSLCertificate(false);
			}
	  	}

	  	return ssoEndpoint;		
	}
	
	
	/**
	 * Not cached in this class. Each basic-auth lookup fetches the "connections" environment
	 * endpoint and sets the user and password from the credential. A null endpoint is returned
	 * unchanged.
	 */
	private synchronized ConnectionsBasicEndpoint getConnectionsBasicEndpoint(Credential credential) {
		    // Take from the environment defaults
		    
		    ConnectionsBasicEndpoint basicEndpoint = (ConnectionsBasicEndpoint) EndpointFactory.getEndpointFromEnvironment("connections", null);
	    
		    if (basicEndpoint != null && credential != null ) {
		    	basicEndpoint.setUser(credential.getUsername());
		    	basicEndpoint.setPassword(credential.getPassword());
		    }
		    
		    return basicEndpoint;
	}
	
	
	/**
	 * This and the getters below share one pattern. Each call resolves the endpoint again and
	 * wraps it in a new service object, returning null when no usable endpoint exists.
	 */
	@Override
	public ActivityServiceFixed getSSOActivityService() {
		Endpoint endpoint = this.getConnectionsEndpoint();
		return endpoint != null?new ActivityServiceFixed(endpoint):null;
	}
	
	public CommunityService getSSOCommunityService() {
		Endpoint endpoint = this.getConnectionsEndpoint();
		return endpoint != null?new CommunityService(endpoint):null;
	}
	
	public SearchService getSSOSearchService() {
		Endpoint endpoint = this.getConnectionsEndpoint();
		return endpoint != null?new SearchService(endpoint):null;
	}
	
	public ProfileService getSSOProfileService() {
		Endpoint endpoint = this.getConnectionsEndpoint();
		return endpoint != null?new ProfileService(endpoint):null;
	}
	
	public FileService getSSOFilesService() {
		Endpoint endpoint = this.getConnectionsEndpoint();
		return endpoint != null?new FileService(endpoint):null;
	}
	
	public ActivityStreamService getSSOActivityStreamService() {
		Endpoint endpoint = this.getConnectionsEndpoint();
		return endpoint != null?new ActivityStreamService(endpoint):null;
	}
	
	
	/**
	 * Returns null both when no profile service is available and when the lookup throws, so
	 * callers cannot tell the two apart.
	 */
	public String getCurrentUserId() {
		String funcName = "getCurrentUserId";
		String userId = null;
		try {
			ProfileService svc = this.getSSOProfileService();
			if (svc == null) 
				return userId;
			
			userId = svc.getMyUserId();
		}
		catch (Exception e) {
			log.logp(Level.WARNING, clsName, funcName, e.getLocalizedMessage(), e);
			userId = null;
			
		}
		return userId;
	}


	/**
	 * Same fallback as getCurrentUserId: null for a missing service or any exception.
	 */
	public Profile getCurrentUserProfile() {
		String funcName = "getCurrentUserProfile";
		Profile userProfile = null;
		try {
			ProfileService svc = this.getSSOProfileService();
			if (svc == null) 
				return userProfile;
			
			userProfile = svc.getMyProfile();
		}
		catch (Exception e) {
			log.logp(Level.WARNING, clsName, funcName, e.getLocalizedMessage(), e);
			userProfile = null;
			
		}
		return userProfile;
	}




	/**
	 * With gteC5 the public member is fetched directly by its fixed ID and counts only if its name
	 * is "public" in any case. Otherwise every member is scanned, and a member must match both the
	 * name and the ID. For example, a member named "Public" with PUBLIC_MEMBER_ID gives true,
	 * while one named "public" with any other ID gives false.
	 */
	public boolean isActivityPublic(String activityId, boolean gteC5) {
		String funcName = "isActivityPublic";
		// We assume the board isn't public unless/until we determine otherwise
		boolean isPublicBoard = false;
		
		try {
 			ActivityServiceFixed svc = this.getSSOActivityService();
 			if (svc == null) 
 				return isPublicBoard;
 				
 			// With gteC5, look up the public member directly by its ID
 			if ( gteC5 == true ) {
 				Member publicMember = svc.getMember(activityId, SBTUtils.PUBLIC_MEMBER_ID);
 				if ( publicMember != null ) {
 					// We explicitly check that the name is that of the public member
 					isPublicBoard = "public".equalsIgnoreCase(publicMember.getName()); 
 				}
 			}
 			// Otherwise scan all members for the public member
			else {
				List<Member> members = svc.getAllMembers(activityId);
				if (members != null) {
					// The loop does not stop at a match; later members cannot reset the flag to
					// false.
					for(int i=0; i<members.size(); i++) {
	 					Member thisMem = members.get(i);
	 					// If we find the public name and ID, this is a public board
	 					if ( "public".equalsIgnoreCase(thisMem.getName()) == true  && SBTUtils.PUBLIC_MEMBER_ID.equals(thisMem.getId()) == true )
	 						isPublicBoard = true;
					}
				}
			}
			
    	} catch (Exception e) {
    		// Any failure, from the endpoint or the member lookup, reports the board as not
    		// public.
    		log.logp(Level.WARNING, clsName, funcName, "Exception determining if Board '" + activityId + "' is Public: " + e.getLocalizedMessage(), e);
    		isPublicBoard = false;
    	}
    	return isPublicBoard;		
	}



	/**
	 * Returns null for a null boardId or when no service is available. If getActivity returns
	 * null, the resulting NullPointerException is caught and logged, and null is returned.
	 */
	public String getCommunityId(String boardId) {
		String funcName = "getCommunityId"; 
		String communityId = null;
		try {
			ActivityService as = this.getSSOActivityService();
			if (as == null || boardId == null) 
				return communityId;
 				
			Activity activity = as.getActivity(boardId);
			// Whatever the activity holds is passed through; an activity outside any community
			// yields the value its getter gives.
			communityId = activity.getCommunityUuid();
		}
		catch (Exception e) {
			log.logp(Level.WARNING, clsName, funcName, e.getLocalizedMessage(), e);
		}
		
		return communityId;
	}
	
	/**
	 * Mirrors getCommunityId: a null id, missing service or failed lookup all yield null after
	 * logging.
	 */
	public String getCommunityName(String communityId) {
		String funcName = "getCommunityName"; 
		String communityName = null;
		try {
			CommunityService cs = this.getSSOCommunityService();
			if (cs == null || communityId == null) 
				return communityName;
 			
			Community community = cs.getCommunity(communityId);
			
			communityName = community.getTitle();
		}
		catch (Exception e) {
			log.logp(Level.WARNING, clsName, funcName, e.getLocalizedMessage(), e);
		}
		
		return communityName;
	}
	
	
	/**
	 * Any community type beginning with "public" counts as public. A null community or type throws
	 * inside the try, which is logged and reported as false.
	 */
	public boolean isCommunityPublic(String communityId) {
		String funcName = "isCommunityPublic";
		try {
			CommunityService cs = this.getSSOCommunityService();
			if (cs == null || communityId == null) 
				return false;
 			
			Community community = cs.getCommunity(communityId);
			// Type will be public or public-inviteonly
			return (community.getCommunityType().startsWith("public"));
		}
		catch (Exception e) {
			log.logp(Level.WARNING, clsName, funcName, e.getLocalizedMessage(), e);
		}
		
		return false;
	}
	
}
