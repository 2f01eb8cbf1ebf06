/*
 * Declares per-user session state with getters and setters for unique ID, groups, activities ID,
 * profile GUID, name, email, and admin and external flags.
 */
package com.caldavel.boards.data.utilities;

import java.io.Serializable;
import java.util.List;

/**
 * Extending Serializable lets implementations be serialized with a session, which requires their
 * fields to be serializable as well.
 */
public interface UserSessionInterface extends Serializable {
	public boolean isAuthenticated();

	public void setUniqueId(String id);

	public String getUniqueId();

	public List<String> getGroups();

	public void setGroups(List<String> groups);

	public String getActivitiesId();

	public void setActivitiesId(String id);

	public String getProfGUID();

	public void setProfGUID(String guid);

	public String getName();

	public void setName(String name);

	public String getEmail();

	public void setEmail(String email);

	public boolean isAdmin();

	public void setAdmin(boolean admin);

	public void setExternal(boolean external);

	public boolean isExternal();

}
