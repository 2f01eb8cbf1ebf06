/*
 * Defines membership roles, each carrying a numeric level, a community level and a string name,
 * with lookups from any of the three back to a role.
 */
package com.caldavel.boards.common.enums;

public enum Role
{
	/**
	 * STANDALONE has no level, and only MEMBER and OWNER have a community level, so community
	 * level 0 maps to MEMBER and 1 maps to OWNER.
	 */
	UNKNOWN(-1, null, ""), READER(0, null, "reader"), MEMBER(1, 0, "member"), OWNER(2, 1, "owner"), STANDALONE(null, null, "standalone");
	
	private Integer level;
	private Integer communityLevel;
	private String roleStr;

	private Role(Integer level, Integer communityLevel, String roleStr)
	{
		this.level = level;
		this.communityLevel = communityLevel;
		this.roleStr = roleStr;
	}

	public Integer getLevel()
	{
		return level;
	}
	
	public Integer getCommunityLevel()
	{
		return communityLevel;
	}

	public String getRoleStr()
	{
		return roleStr;
	}

	public static Role getRoleByLevel(int level)
	{
		for (Role role : values())
		{
			// Null levels are skipped before the comparison so that unboxing STANDALONE's level
			// cannot throw.
			if (role.getLevel() != null && role.getLevel() == level)
				return role;
		}
		
		return null;
	}
	
	public static Role getRoleByCommunityLevel(int communityLevel)
	{
		for (Role role : values())
		{
			if (role.getCommunityLevel() != null && role.getCommunityLevel() == communityLevel)
				return role;
		}
		
		return null;
	}
	
	public static Role getRoleByRoleStr(String roleStr)
	{
		for (Role role : values())
		{
			if (role.getRoleStr().equals(roleStr))
				return role;
		}
		
		return null;
	}
}
