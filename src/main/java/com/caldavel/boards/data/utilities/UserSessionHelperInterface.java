/*
 * Declares user lookups keyed by a unique id string, queries for the current user's id and groups,
 * and a call that takes a logging level and returns a string.
 */
package com.caldavel.boards.data.utilities;

import com.ibm.websphere.security.CustomRegistryException;
import com.caldavel.boards.common.model.User;

import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;

public interface UserSessionHelperInterface {

	String getCurrentUserUniqueId();

	List<String> getCurrentUserGroups();

	User getUserProfile(String uniqueId);

	String getUserActivitiesId(String uniqueId);

	String getUserCommunitiesId(String uniqueId);

	/**
	 * The only method here that declares checked exceptions, so callers must handle
	 * CustomRegistryException and RemoteException.
	 */
	List<String> getLDAPGroups(String uniqueId) throws CustomRegistryException, RemoteException;

	String logCurrentUserDetailsStr(Level level);
}
