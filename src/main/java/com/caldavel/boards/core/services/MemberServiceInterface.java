/*
 * Member service contract. It fetches the current board user or a member list through request
 * objects, and creates, edits and deletes members given as SBTMember values.
 */
package com.caldavel.boards.core.services;

import com.caldavel.boards.common.events.request.GetMemberRequest;
import com.caldavel.boards.common.events.request.GetMembersRequest;
import com.caldavel.boards.common.events.response.GetMemberResponse;
import com.caldavel.boards.common.events.response.GetMembersResponse;
import com.caldavel.boards.sbt.SBTMember;

public interface MemberServiceInterface extends ServiceInterface {

	public GetMemberResponse getCurrentBoardUser(GetMemberRequest getMemberRequest);
	
	public GetMembersResponse getMembers(GetMembersRequest getMembersRequest);
	
	public SBTMember createMember(SBTMember newMember);
	
	/**
	 * Editing needs only memberId, while deletion also takes the activityId.
	 */
	public SBTMember editMember(String memberId, SBTMember member);
	
	public void deleteMember(String activityId, String memberId);
}
