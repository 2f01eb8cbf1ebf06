package com.caldavel.boards.data.model;

import com.caldavel.boards.common.enums.Role;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A data model containing various access levels
 *  
 */
public class AccessCollection  implements Serializable {
	private static final long serialVersionUID = 1L;
	private Role everyoneRole;					// private or a specific role (role does no inc role via any other org groups)
	private Map<String, Role> userRoles;		// list of userID/role pairs
	private Map<String, Role> groupRoles;		// list of directly associated group ID / role (not roles via any community)
	/**
	 * Unlike the user and group maps, this map is created up front and has no setter, so
	 * getCommunityRoles never returns null and addCommunityRole needs no null check.
	 */
	private Map<String, Role> communityRoles = new HashMap<String, Role>(); // list of community EX ID / role
	
	@Override
	public String toString() {
		return "AccessCollection [everyoneRole=" + everyoneRole
				+ ", userRoles=" + userRoles + ", groupRoles=" + groupRoles
				+ ", communityRoles=" + communityRoles + "]";
	}
	
	public void setEveryoneRole(Role everyoneRole) {
		this.everyoneRole = everyoneRole;
	}
	public Role getEveryoneRole() {
		return everyoneRole;
	}
	public Map<String, Role> getUserRoles() {
		return userRoles;
	}
	public Role getUserRole(String userId) {
		// Returns null when there is no entry for the user, when no user map exists yet, or when
		// userId is null.
		return userRoles != null && userId != null ? userRoles.get(userId) : null;
	}
	public void setUserRoles(Map<String, Role> users) {
		this.userRoles = users;
	}
	public Map<String, Role> getGroupRoles() {
		return groupRoles;
	}
	public void setGroupRoles(Map<String, Role> groups) {
		this.groupRoles = groups;
	}	
	/**
	 * The user map is created on first add, so getUserRoles returns null until a role is added or
	 * a map is set.
	 */
	public void addUserRole(String id, Role role){
		if(getUserRoles() == null)
			setUserRoles(new HashMap<String, Role>());
		userRoles.put(id, role);
	}	
	public void addGroupRole(String id, Role role){
		if(getGroupRoles() == null)
			setGroupRoles(new HashMap<String, Role>());
		groupRoles.put(id, role);
	}		
	public Map<String, Role> getCommunityRoles() {
		return communityRoles;
	}
	public void addCommunityRole(String exid, Role role){
		communityRoles.put(exid, role);
	}
	
	/**
	 * Splits on a literal plus sign, so "abc+owner" gives "abc". Any other part count gives null,
	 * and split drops trailing empties, so "abc+" also gives null. A null id throws.
	 */
	public static String getIdFromCommunityGroupId(String id){ 
		String[] parts = id.split("\\+");
		if(parts.length == 2)
			return parts[0];
		else
			return null;
	}
	
	/**
	 * Same split as above, but returns the part after the plus sign, or null.
	 */
	public static String getRoleFromCommunityGroupId(String id){ 
		String[] parts = id.split("\\+");
		if(parts.length == 2)
			return parts[1];
		else
			return null;
	}	
}
