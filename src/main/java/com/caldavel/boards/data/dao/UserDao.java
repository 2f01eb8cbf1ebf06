/*
 * Declares user lookups: paged type-ahead searches for users, communities and registry groups,
 * member lists by board or community, and facts about the current user such as its IDs,
 * authentication and external status.
 */
package com.caldavel.boards.data.dao;

import com.caldavel.boards.common.model.Member;
import com.caldavel.boards.common.model.TypeAheadEntry;
import com.caldavel.boards.common.model.User;

import java.util.List;

public interface UserDao {
	/**
	 * Only the user search is also scoped by a board ID.
	 */
	public List<TypeAheadEntry> getUsersBySearchString(String term,
			int page, int ps, String boardId);

	public List<TypeAheadEntry> getCommunitiesBySearchString(String term,
			int page, int ps);

	public List<TypeAheadEntry> getRegistryGroupsBySearchString(String term,
			int page, int ps);

	/**
	 * Returns both users and GUIDs, and sorts members using title string.
	 * 
	 * @param boardID
	 * @return
	 */
	public List<Member> getMembersByBoardId(String boardID);

	public List<Member> getMembersByCommunityId(String communityId);

	public User getCurrentUser();

	public String getCurrentUserActivitiesId();

	public String getCurrentUserProfGUID();

	public boolean isAuthenticated();

	public boolean isExternal();
}
