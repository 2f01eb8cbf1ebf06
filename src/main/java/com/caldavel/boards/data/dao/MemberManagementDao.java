package com.caldavel.boards.data.dao;

import com.caldavel.boards.sbt.SBTMember;

import java.util.List;
import java.util.Set;

/**
 * Provides access to people affiliated with a board. Affiliations include being
 * a member of a board, being an owner, or being a privileged user.
 */
public interface MemberManagementDao {
	public SBTMember getBoardUser(String boardId, String userid);

	public List<SBTMember> getBoardMembers(String boardID);

	public List<SBTMember> getCommunityMembers(String communityID,
			String roleIDs);

	public List<SBTMember> getAllActivityMembers(String AID);

	public SBTMember createMember(SBTMember member);

	public SBTMember editMember(String AID, SBTMember member);

	public void deleteMember(String communityId, String profGUID);

	public String getActivityMemberIdForEXID(String profGUID);

	public String getCommunityId(String boardId);

	public Set<String> getFollowerGUIDs(String profGUID);

}
