/*
 * Resolves the authenticated caller of the current request into identities used across the
 * application's data sources. The caller's principal comes from WSSubject. The WebSphere user
 * registry, looked up through JNDI under "UserRegistry", supplies the caller's unique ids, display
 * name and groups. getUserProfile matches those ids against EMPINST.EMPLOYEE to build a User. The
 * Activities and Communities member-id lookups query their own tables first; when no row is found,
 * they call the SSO-backed SBT services and query again. The bean is request-scoped behind an
 * interface proxy, so the injected HttpServletRequest and the caller identity belong to the
 * current request.
 */
package com.caldavel.boards.data.utilities;

import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.sbt.services.client.connections.activities.Activity;
import com.ibm.sbt.services.client.connections.activities.ActivityService;
import com.ibm.sbt.services.client.connections.communities.Community;
import com.ibm.sbt.services.client.connections.communities.CommunityService;
import com.ibm.sbt.services.client.connections.communities.Invite;
import com.ibm.sbt.services.client.connections.profiles.Profile;
import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.WSSecurityHelper;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;
import com.ibm.wsspi.security.token.WSSecurityPropagationHelper;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.data.dao.impl.AbstractBaseDaoImpl;
import com.caldavel.boards.properties.PropertiesManager;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * This class contains utility functions to help with User Session
 * 
 * @see UserSessionHelperInterface
 */
@Repository
@Scope(value = "request", proxyMode = ScopedProxyMode.INTERFACES)
public class UserSessionHelper extends AbstractBaseDaoImpl implements UserSessionHelperInterface {

	// Maps Profile User columns to User Bean
	private static final RowMapper<User> PROFILES_USER_MAPPER = new RowMapper<User>() {
		// Maps one EMPLOYEE row to a User, where a PROF_MODE of 1 marks the user as external and
		// any other value as internal; when external users are unsupported, the query selects a
		// constant 0, so every user maps as internal.
		public User mapRow(ResultSet rs, int rowNum) throws SQLException {
			User user = new User();
			user.setUserId(rs.getString("PROF_GUID"));
			user.setEmail(rs.getString("PROF_MAIL"));
			user.setName(rs.getString("PROF_DISPLAY_NAME"));
			user.setExternal(rs.getInt("PROF_MODE") == 1 ? true : false);
			return user;
		};
	};

	/**
	 * Read only by isAdmin, which relies on the container's role mapping of the current request.
	 */
	@Autowired private HttpServletRequest request;
	@Autowired private SBTUtils sbtUtils;
	@Autowired private ConfigServiceInterface configService;

	private boolean isAdmin() {
		return request.isUserInRole("Admin");
	}

	/**
	 * Returns the caller principal name
	 * 
	 * @return String caller principal name, or null if not authenticated
	 */
	private String getUserName() {
		return WSSubject.getCallerPrincipal();
	}

	/**
	 * Returns the User uniqueID
	 * 
	 * @return String User uniqueID, or null if not authenticated or on error
	 */
	public String getCurrentUserUniqueId() {
		final String funcName = "getCurrentUserUniqueId";
		String profSourceUID = null;
		// Any exception from the JNDI lookup or the registry calls is logged, and null is
		// returned.
		try {
			String userName = getUserName();

			if (userName == null) {
				log.logp(Level.FINE, clsName, funcName, "User not authenticated.");
			} else {
				InitialContext ctx = new InitialContext();
				UserRegistry reg = (UserRegistry) ctx.lookup("UserRegistry");

				// Get user's UniqueId
				String realmUniqueID = reg.getUniqueUserId(userName);
				// Converts the realm-qualified registry id into the id that getUserProfile matches
				// against PROF_SOURCE_UID and its lower-case form.
				profSourceUID = WSSecurityPropagationHelper.getUserFromUniqueID(realmUniqueID);
				log.logp(Level.FINE, clsName, funcName,
						"<RealmUniqueId>|<WASUniqueId>: <" + realmUniqueID + ">|<" + profSourceUID + ">");
			}

		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Error Authenticating user: " + e.getLocalizedMessage(), e);
		}

		return profSourceUID;
	}

	/**
	 * Get WAS groups for the current user
	 * 
	 * @return List of groups User belongs to, empty if not authenticated or on
	 *         error.
	 */
	public List<String> getCurrentUserGroups() {
		final String funcName = "getCurrentUserGroups";

		// Created up front so that an unauthenticated caller or any caught exception yields an
		// empty list rather than null.
		List<String> groups = new ArrayList<String>();

		try {
			// Get Authenticated User
			String userName = getUserName();
			if (userName != null) {
				InitialContext ctx = new InitialContext();
				UserRegistry reg = (UserRegistry) ctx.lookup("UserRegistry");

				// Get User's Groups
				List<String> groupList = reg.getGroupsForUser(userName);
				String groupId;
				// Copies the registry's entries into this method's own list, so callers receive an
				// ArrayList they can modify.
				ListIterator<String> litr = groupList.listIterator();
				while (litr.hasNext()) {
					groupId = litr.next();
					groups.add(groupId);
				}
				return groups;
			} else {

				log.logp(Level.SEVERE, clsName, funcName, "No User authenticated.  Please login.");
			}
		} catch (WSSecurityException e) {
			log.logp(Level.SEVERE, clsName, funcName, "WSSecurityException: " + e.getLocalizedMessage());
		} catch (RemoteException e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"RemoteException: " + e.getLocalizedMessage());
		} catch (NamingException e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"NamingException: " + e.getLocalizedMessage());
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Exception: " + e.getLocalizedMessage());
		}

		return groups;
	}

	/**
	 * Static cache shared by all request-scoped instances. Once set, including to an empty array,
	 * the property is not read again for the life of the class.
	 */
	private static String[] loginCols = null;

	/**
	 * Get potential customised column names for Login Employee
	 */
	private String[] getCustomisedLoginEmployeeColumns() {
		final String funcName = "getCustomisedLoginEmployeeColumns";

		try {
			if (loginCols == null) {
				String loginColsStr = PropertiesManager.getAppProperties()
						.getProperty("loginEmployeeColumns", "");
				// Splits on any run of commas and/or whitespace, so "EMAIL, ALT_ID  UID" gives
				// three columns. A missing or empty property gives an empty array, which is cached
				// like any other result.
				loginCols = loginColsStr != null && !loginColsStr.isEmpty() ? loginColsStr.split("[,\\s]+")
						: new String[] {};
				if (loginCols.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (String col : loginCols) {
						sb.append("[").append(col).append("]");
					}
					log.logp(Level.INFO, clsName, funcName,
							"User mapping login columns customised: " + sb.toString());
				}
			}

			return loginCols;
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName, "", e);
		}
		// Reached only after an exception; this empty array is returned without being cached, so
		// the next call reads the property again.
		return new String[] {};
	}

	/**
	 * Returns null without querying when uniqueId is null. queryForObject needs exactly one
	 * matching row, so zero or several matches throw, get logged with the caller's details, and
	 * give null.
	 */
	public User getUserProfile(String uniqueId) {
		User user = null;
		if (uniqueId != null) {
			// Create EMPLOYEE SQL

			// If External users are allowed => get PROF_MODE from database
			String sql = configService.isExternalSupported()
					? "SELECT PROF_GUID,PROF_MAIL,PROF_DISPLAY_NAME,PROF_MODE FROM EMPINST.EMPLOYEE WHERE PROF_STATE=0 "
					: "SELECT PROF_GUID,PROF_MAIL,PROF_DISPLAY_NAME, 0 as PROF_MODE FROM EMPINST.EMPLOYEE WHERE PROF_STATE=0 ";

			// Set Named Parameters
			Map<String, String> paramMap = new HashMap<>();

			// Each id is bound both as given and lower-cased, matching the *_LOWER columns in the
			// WHERE clause below.
			paramMap.put("PROF_SOURCE_UID", uniqueId);
			paramMap.put("PROF_SRC_UID_LOWER", uniqueId.toLowerCase());

			// Caller principal name
			String profUID = getUserName();
			// The caller's login name is matched too, so a row can be found by either the
			// registry-derived id or the principal name.
			paramMap.put("PROF_UID", profUID);
			paramMap.put("PROF_UID_LOWER", profUID.toLowerCase());

			// Match the unique id as well as the login name
			String whereUserConditions = "PROF_SOURCE_UID=:PROF_SOURCE_UID OR PROF_SRC_UID_LOWER=:PROF_SRC_UID_LOWER OR PROF_UID=:PROF_UID OR PROF_UID_LOWER=:PROF_UID_LOWER";

			// Get customised login columns
			String[] loginColumns = getCustomisedLoginEmployeeColumns();
			if (loginColumns != null) {
				for (String loginCol : loginColumns) {
					// Every customised column is compared with the same unique-id parameter. For
					// example, a loginEmployeeColumns value of "ALT_ID" appends " OR
					// ALT_ID=:PROF_SOURCE_UID".
					whereUserConditions += " OR " + loginCol + "=:" + "PROF_SOURCE_UID";
				}
			}

			// Add user condition to SQL
			sql += " AND (" + whereUserConditions + ")";
			try {
				// This template is not declared here; it comes from AbstractBaseDaoImpl.
				user = profilesNamedJdbcTemplate.queryForObject(sql, paramMap, PROFILES_USER_MAPPER);

				// The admin flag comes from the request's role membership, not from the database
				// row.
				if (user != null) {
					// Admin or not
					user.setAdmin(isAdmin());
				}
			} catch (Exception e) {
				// Passing null builds the user-details text for this message without logging it a
				// second time.
				log.logp(Level.SEVERE, clsName, "getUserProfile",
						"Exception: " + e.getLocalizedMessage() + ". Error getting user:" + logCurrentUserDetailsStr(null),
						e);
			}

		}
		return user;
	}

	/**
	 * Builds details about the current user and logs them at the given level
	 * 
	 * @param level
	 *            log level, or null to skip logging
	 * @return the user details, or null if not authenticated
	 */
	public String logCurrentUserDetailsStr(Level level) {
		// The result stays null for an unauthenticated caller. If a registry call fails, the
		// result keeps only the lines appended before the failure.
		final String funcName = "logCurrentUserDetailsStr";
		String userDetails = null;

		try {
			String userName = getUserName();
			if (userName != null) {
				userDetails = "\n";
				userDetails += "userName:" + userName + "\n";

				InitialContext ctx = new InitialContext();
				UserRegistry reg = (UserRegistry) ctx.lookup("UserRegistry");

				userDetails += "userUniqueIdWRealm:" + reg.getUniqueUserId(userName) + "\n";

				userDetails += "userDisplayName:" + reg.getUserDisplayName(userName) + "\n";

				// Repeats the registry's getUniqueUserId call and converts the result the same way
				// getCurrentUserUniqueId does.
				userDetails += "userUniqueId:"
						+ WSSecurityPropagationHelper.getUserFromUniqueID(reg.getUniqueUserId(userName)) + "\n";
			}
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Error Authenticating user: " + e.getLocalizedMessage(), e);
		}

		// A non-null level logs the details even when they are null, which prints "Current user
		// details: null".
		if (level != null) {
			log.logp(level, clsName, funcName,
					"Current user details: " + userDetails);
		}

		return userDetails;
	}

	/**
	 * Gets the User ActivitiesID for the given GUID Assumes the user has
	 * authenticated into the Application via IBM SSO.
	 * 
	 * @param userGUID
	 * @return
	 */
	public String getUserActivitiesId(String userGUID) {
		// Looks up the Activities member id, stored against the user's GUID in the EXID column. On
		// a miss, it calls getMyActivities through SSO and queries once more; the second query can
		// only find a row that appeared after that call. Only the empty-result case is caught, so
		// other data-access errors, such as several matching rows, propagate.
		final String funcName = "getUserActivitiesId";
		String activitiesId = null;
		if (userGUID != null) {
			String sql = "Select MEMBERID from ACTIVITIES.OA_MEMBERPROFILE where EXID=:EXID";
			// Set Named Parameters
			Map<String, String> paramMap = new HashMap<>();

			paramMap.put("EXID", userGUID);
			try {

				activitiesId = activitiesNamedJdbcTemplate.queryForObject(sql, paramMap, String.class);

			} catch (EmptyResultDataAccessException e) {
				log.logp(Level.WARNING, clsName, funcName,
						"ActivitiesID not found for GUID: '" + userGUID
								+ "'.  This can occur when User has never logged into Activities");

				// Traces
				checkUserProfileExists();

				ActivityService svc = sbtUtils.getSSOActivityService();
				try {
					// Attempt to load Activities through SSO, then retry the lookup
					log.logp(Level.INFO, clsName, funcName, "Attempting to access Activities through the SBT via SSO");
					// A null service means SSO is unavailable; the method then returns null
					// without retrying the query.
					if (svc != null) {
						EntityList<Activity> activities = svc.getMyActivities();
						log.logp(Level.INFO, clsName, funcName,
								"User now authenticated in Activities. Found " + activities.getTotalResults() + " Activities");

						// Retry Activities ID
						log.logp(Level.INFO, clsName, funcName,
								"Retrying Activities ID retrieval for GUID: '" + userGUID + "'");
						// The retry shares the try block with getMyActivities, so a
						// ClientServicesException from that call skips the retry.
						activitiesId = activitiesNamedJdbcTemplate.queryForObject(sql, paramMap, String.class);

						log.logp(Level.INFO, clsName, funcName,
								"Activities ID now found: '" + activitiesId + "'");
					} else {
						log.logp(Level.WARNING, clsName, funcName,
								"IBM SBT SSO Authentication NOT Valid. Cannot determine UserID");
					}

				} catch (ClientServicesException clientEx) {
					log.logp(Level.SEVERE, clsName, funcName,
							"ClientServicesException: " + clientEx.getLocalizedMessage(), clientEx);
				} catch (EmptyResultDataAccessException notFoundEx) {
					log.logp(Level.SEVERE, clsName, funcName,
							"No Activities ID could be found for GUID: '" + userGUID + "'.",
							notFoundEx);
				}
			}
		}
		return activitiesId;
	}

	/**
	 * Gets the User CommunitiesID for the given GUID Assumes the user has
	 * authenticated into the Application via IBM SSO.
	 * 
	 * @param userGUID
	 * @return
	 */
	public String getUserCommunitiesId(String userGUID) {
		// Follows the same pattern as getUserActivitiesId, with one difference: here the retry
		// runs in a finally block. So the query is repeated even when the SSO service is null or
		// the SBT calls throw ClientServicesException.
		final String funcName = "getUserCommunitiesId";
		String communitiesId = null;
		if (userGUID != null) {
			String sql = "Select MEMBER_UUID from SNCOMM.MEMBERPROFILE where DIRECTORY_UUID=:DIRECTORY_UUID";
			// Set Named Parameters
			Map<String, String> paramMap = new HashMap<>();

			paramMap.put("DIRECTORY_UUID", userGUID);

			try {

				communitiesId = communitiesNamedJdbcTemplate.queryForObject(sql, paramMap, String.class);

			} catch (EmptyResultDataAccessException e) {
				log.logp(Level.WARNING, clsName, funcName,
						"communitiesId not found for GUID: '" + userGUID
								+ "'.  This can occur when User has never logged into Communities");

				// Traces
				checkUserProfileExists();

				CommunityService svc = sbtUtils.getSSOCommunityService();
				try {
					// Attempt to load Public Communities, My Communities & Invites through SSO,
					// then retry the lookup
					log.logp(Level.INFO, clsName, funcName,
							"Attempting to access Communities through the SBT via SSO");
					if (svc != null) {
						// All three SBT reads run in order, and each result count is logged along
						// with the HTTP request that produced it.
						EntityList<Community> publicCommunities = svc.getPublicCommunities();
						log.logp(Level.INFO, clsName, funcName,
								"Public Communitites: Found " + publicCommunities.getTotalResults() + ". "
										+ publicCommunities.getHttpRequest());

						EntityList<Community> myCommunities = svc.getMyCommunities();
						log.logp(Level.INFO, clsName, funcName,
								"My Communities: Found " + myCommunities.getTotalResults() + ". "
										+ myCommunities.getHttpRequest());

						EntityList<Invite> invites = svc.getMyInvites();
						log.logp(Level.INFO, clsName, funcName,
								"Invites: Found " + invites.getTotalResults() + ". " + invites.getHttpRequest());
					} else {
						log.logp(Level.WARNING, clsName, funcName,
								"IBM SBT SSO Authentication NOT Valid. Cannot determine UserID");
					}

				} catch (ClientServicesException clientEx) {
					log.logp(Level.SEVERE, clsName, funcName,
							"ClientServicesException: " + clientEx.getLocalizedMessage(), clientEx);
				} finally {
					// Retry Communities ID
					try {
						log.logp(Level.INFO, clsName, funcName,
								"Retrying Communities ID retrieval for GUID: '" + userGUID + "'");
						// Still returns null if the row is absent; only an empty result is caught
						// here.
						communitiesId = communitiesNamedJdbcTemplate.queryForObject(sql, paramMap, String.class);

						log.logp(Level.INFO, clsName, funcName,
								"Communities ID now found: '" + communitiesId + "'");
					} catch (EmptyResultDataAccessException notFoundEx) {
						log.logp(Level.SEVERE, clsName, funcName,
								"No Communities ID could be found for GUID: '" + userGUID + "'.",
								notFoundEx);
					}
				}

			}
		}
		return communitiesId;
	}

	/**
	 * Builds a "name=value" pair from the LTPA cookie of the current SSO token. Returns null when
	 * no cookie exists or when an exception is logged.
	 */
	private String getAuthenticationCookie() {
		final String funcName = "getAuthenticationCookie";
		Cookie ltpaCookie = null;
		String authCookie = null;
		try {
			ltpaCookie = WSSecurityHelper.getLTPACookieFromSSOToken();
			if (ltpaCookie != null)
				authCookie = ltpaCookie.getName() + "=" + ltpaCookie.getValue();

		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Exception: " + e.getLocalizedMessage(), e);
		}
		return authCookie;
	}

	private void checkUserProfileExists() {
		final String funcName = "checkUserProfileExists";
		try {
			// A null profile raises an exception here, which is logged as a warning like any other
			// failure.
			Profile profile = sbtUtils.getCurrentUserProfile();
			log.logp(Level.INFO, clsName, funcName,
					"Profile: " + profile.getName() + "|" + profile.getUserid());
		} catch (Exception ex) {
			log.logp(Level.WARNING, clsName, funcName, "Checking Profiles failed", ex);
		}
	}

	/**
	 * Get some user info about the current caller as HTML
	 * 
	 * @return
	 */
	private String getUserInfo() {
		// Builds an HTML fragment of "<br>"-separated lines. On an exception, it returns whatever
		// was appended before the failure.
		final String funcName = "getUserInfo";

		String strReturn = "<br>USER INFO:";
		try {
			// Principal
			String userName = WSSubject.getCallerPrincipal();
			strReturn += "<br>UserName is: " + userName;

			// Credentials Get Custom Properties From User
			Subject subject = WSSubject.getCallerSubject();
			Set credSet = subject.getPublicCredentials(WSCredential.class);
			Iterator iter = credSet.iterator();
			// Takes the first WSCredential in the caller's public credentials. An empty set throws
			// NoSuchElementException, which the outer catch handles.
			WSCredential creds = (WSCredential) iter.next();

			// Get Groups
			List<?> credsList = creds.getGroupIds();
			ListIterator<?> litr = credsList.listIterator();
			strReturn += "<br>Member of groups:";
			int count = 0;
			while (litr.hasNext()) {
				// Numbering starts at 1 because count is incremented before each line is appended.
				count++;
				String element = (String) litr.next();
				strReturn += ("<br>" + count + ". " + element);
			}

			strReturn += getUserRegistryInfo(userName);
			return strReturn;
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Exception: " + e.getMessage(), e);
		}
		return strReturn;
	}

	/**
	 * Searches registry groups whose names start with the given text, since "*" is appended as a
	 * wildcard, returning at most 100 entries. A NamingException yields an empty list. Registry
	 * and remote exceptions propagate to the caller, as the method declares.
	 */
	public List<String> getLDAPGroups(String search) throws CustomRegistryException, RemoteException {
		final String funcName = "getLDAPGroups";

		List<String> groups = new ArrayList<String>();
		try {
			InitialContext ctx = new InitialContext();
			UserRegistry reg = (UserRegistry) ctx.lookup("UserRegistry");

			// Search for Groups
			Result groupResults = reg.getGroups(search + "*", 100);
			groups = groupResults.getList();

		} catch (NamingException e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Exception: " + e.getMessage(), e);
		}
		return groups;
	}

	/**
	 * Appends registry details for the named user to an HTML fragment. On an exception, it returns
	 * the partial text.
	 */
	private String getUserRegistryInfo(String userName) {
		final String funcName = "getUserRegistryInfo";

		String strReturn = "";
		try {

			InitialContext ctx = new InitialContext();
			UserRegistry reg = (UserRegistry) ctx.lookup("UserRegistry");

			// Get UniqueId
			String uniqueID = reg.getUniqueUserId(userName);
			strReturn += "<br>uniqueID is: " + uniqueID;

			String uid = WSSecurityPropagationHelper.getUserFromUniqueID(uniqueID);
			strReturn += "<br>Real uniqueID is: " + uid;

			// The security-name lookup uses the converted id, while the other registry calls here
			// use the login name.
			String securityName = reg.getUserSecurityName(uid);
			strReturn += "<br>securityName is: " + securityName;

			// Display name from the user registry
			String userDisplayName = reg.getUserDisplayName(userName);
			strReturn += "<br>User Registry display name is: " + userDisplayName;

			// Get Groups
			List<?> groupList;
			ListIterator<?> litr;
			strReturn += "<br>Member of groups:";
			int count = 0;
			groupList = reg.getGroupsForUser(userName);
			litr = groupList.listIterator();
			while (litr.hasNext()) {
				count++;
				String element = (String) litr.next();
				strReturn += ("<br>" + count + ". " + element);
			}

			// Get first 100 Groups and Users
			Result groups = reg.getGroups("*", 100);
			Result users = reg.getUsers("*", 100);

			// Groups
			// ------
			strReturn += "<br>First 100 groups from registry:";
			// The counter is reset before each list, so each list is numbered from 1.
			count = 0;
			groupList = groups.getList();
			litr = groupList.listIterator();
			while (litr.hasNext()) {
				count++;
				String element = (String) litr.next();
				strReturn += ("<br>" + count + ". " + element);
			}

			// Users
			// -----
			strReturn += "<br>First 100 users from registry:";
			count = 0;
			List<?> userList = users.getList();
			litr = userList.listIterator();
			while (litr.hasNext()) {
				count++;
				String element = (String) litr.next();
				strReturn += ("<br>" + count + ". " + element);
			}
			return strReturn;
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Exception: " + e.getMessage(), e);
		}
		return strReturn;
	}
}
