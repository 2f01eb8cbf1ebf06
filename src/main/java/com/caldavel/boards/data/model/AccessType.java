package com.caldavel.boards.data.model;

/**
 * The different access types for boards
 */
public enum AccessType{
	/**
	 * The levels are not contiguous, so 4 to 7 match no type.
	 */
	PRIVATE(0), PUBLIC(1), COMMUNITY(2), COMMUNITY_MEMBER(3/* used for updating user access via client */), ACT_DEFAULT_ORG(8/* used for board creation */);

	private int level;

	private AccessType(int level) {
		setLevel(level);
	}

	private void setLevel(int level) {
		this.level = level;
	}
	public int getLevel() {
		return level;
	}

	/**
	 * Returns null for a level that no type carries, so callers must handle null.
	 */
	public static AccessType getAccessByLevel(int level){
		for(AccessType access : AccessType.values()){
			if (access.getLevel() == level){
				return access;
			}
		}
		return null;
	}
}
