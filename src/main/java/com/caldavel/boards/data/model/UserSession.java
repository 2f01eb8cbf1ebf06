/*
 * Keeps the current user's identity for one web session; Spring makes one instance per session,
 * reached through a class-based proxy. init copies the unique id and groups from the helper, then
 * the profile's GUID, name, email, flags and activities id. Each getter except isAuthenticated
 * first calls ensureInitialised, which reruns init while no unique id is set. That way, a session
 * created before a user was known fills itself in on a later read.
 */
package com.caldavel.boards.data.model;

import com.caldavel.boards.common.model.User;
import com.caldavel.boards.data.utilities.UserSessionHelperInterface;
import com.caldavel.boards.data.utilities.UserSessionInterface;

import java.util.List;
import java.util.logging.Level;

import javax.annotation.PostConstruct;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Repository;

/**
 * The user session containing user details
 */
@Repository
@Scope(value="session", proxyMode= ScopedProxyMode.TARGET_CLASS)
public class UserSession implements UserSessionInterface {
	private static final long serialVersionUID = 1L;

	@Autowired
	UserSessionHelperInterface helper;
	private String uniqueId;	// the user's unique ID
	private List<String> groups;// the user's groups
	private String profGUID; // the user's profile GUID
	private String name; // the user's name
	private String email; // the user's email
	private String activitiesId; // the user's activities ID
	private boolean admin;
	private boolean external;

	/**
	 * After construction, initialise the fields
	 */
	@PostConstruct
	public void init() { 
		helper.logCurrentUserDetailsStr(Level.FINE); // Logging info
		String id = helper.getCurrentUserUniqueId();
		// With no current user, every field stays null or false, and each later getter call
		// retries init.
		if (id != null) {
			setUniqueId(id);
			setGroups(helper.getCurrentUserGroups());
			// Because the unique id is already stored, a missing profile leaves the fields below
			// unset, and ensureInitialised never retries them.
			User user = helper.getUserProfile(id);
			if(user != null){
				String userGUID = user.getUserId();
				setProfGUID(userGUID);
				setName(user.getName());
				setEmail(user.getEmail());
				setAdmin(user.isAdmin());
				setExternal(user.isExternal());
				// The activities id is looked up by profile GUID, not unique id, so it is fetched
				// only when a profile exists.
				setActivitiesId(helper.getUserActivitiesId(userGUID));			
			}
		}
	}

	/**
	 * The admin and external flags are left out.
	 */
	@Override
	public String toString() {
		return "UserSession [uniqueId=" + uniqueId + ", groups=" + groups
				+ ", profGUID=" + profGUID + ", name=" + name + ", email="
				+ email + ", activitiesId=" + activitiesId + "]";
	}	
	
	/**
	 * Indicates whether a user session is authenticated
	 */
	@Override
	@JsonIgnore
	public boolean isAuthenticated(){	
		// This reads the field directly without ensureInitialised, so it reports false until init
		// or a getter has found a user.
		if(uniqueId != null)
			return true;
		else
			return false;
	}

	/**
	 * If the session hasn't been initialized, but needs data, then initialize it first with all known data
	 */
	@JsonIgnore
	private void ensureInitialised(){
		if(uniqueId == null)
			init();
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getUniqueId() {
		ensureInitialised();
		return uniqueId;
	}

	@Override
	public List<String> getGroups() {
		ensureInitialised();
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	@Override
	public String getActivitiesId() {
		ensureInitialised();
		return activitiesId;
	}

	public void setActivitiesId(String activitiesId) {
		this.activitiesId = activitiesId;
	}

	@Override
	public String getProfGUID() {
		ensureInitialised();
		return profGUID;
	}

	public void setProfGUID(String profGUID) {
		this.profGUID = profGUID;
	}

	@Override
	public String getName() {
		ensureInitialised();
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getEmail() {
		ensureInitialised();
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public boolean isAdmin() {
		ensureInitialised();
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
	
	public void setExternal(boolean external) {
		this.external = external;
	}
	
	@Override
	public boolean isExternal() {		
		ensureInitialised();
		return external;
	}

}
