package com.caldavel.boards.data.dao;

import com.caldavel.boards.sbt.SBTMember;

import java.util.List;
import java.util.Set;

/**
 * Provides access to people affiliated with a board. Affiliations include being
 * a member of a board, being an owner, or being a privileged user.
 */
public interface MemberManagementDao {
	public SBTMember getBoardUser(String userId, String activityId);

	public List<SBTMember> getBoardMembers(String boardID);

	/**
	 * roleIDs is one String, not a list.
	 */
	public List<SBTMember> getCommunityMembers(String communityID,
			String roleIDs);

	public List<SBTMember> getAllActivityMembers(String activityId);

	public SBTMember createMember(SBTMember member);

	public SBTMember editMember(String memberId, SBTMember member);

	public void deleteMember(String activityId, String memberId);

	/**
	 * AssigneeDaoImpl passes a user id here and only logs any exception, so the member id then
	 * stays unset.
	 */
	public String getActivityMemberIdForEXID(String profGUID);

	public String getCommunityId(String boardId);

	public Set<String> getFollowerGUIDs(String boardId);

}
