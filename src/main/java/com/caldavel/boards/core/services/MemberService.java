/*
 * Reports board membership and manages members for the current user. The read methods build a
 * throw-away Node that carries the requested id as both id and board id, then check RETRIEVE
 * privilege through UserAuthorisation. In development mode they serve the request even when that
 * check fails. Member changes go to MemberManagementDao, and creation also mirrors the change into
 * the activity stream, where failures are logged without undoing the stored member.
 */
package com.caldavel.boards.core.services;

import com.caldavel.boards.activitystream.ActivityActionsInterface;
import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.common.events.request.GetMemberRequest;
import com.caldavel.boards.common.events.request.GetMembersRequest;
import com.caldavel.boards.common.events.response.GetMemberResponse;
import com.caldavel.boards.common.events.response.GetMembersResponse;
import com.caldavel.boards.common.model.BoardMember;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.data.dao.MemberManagementDao;
import com.caldavel.boards.data.dao.NodeDao;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.UserAuthorisation;
import com.caldavel.boards.sbt.SBTMember;

import java.util.List;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemberService extends AbstractBaseService implements MemberServiceInterface {
	@Autowired private UserAuthorisation authUtil;
	
	@Autowired MemberManagementDao memberManagementDao;
	
	@Autowired ActivityActionsInterface streamActions;
	
	@Autowired UserDao userDao;
	
	@Autowired NodeDao nodeDao;

	@SuppressWarnings("static-access")
	public GetMemberResponse getCurrentBoardUser(GetMemberRequest getMemberRequest) {
		
		String boardId = getMemberRequest.getBoardId();
		
		if (boardId != null && boardId.length() != 0) { 
			// Only id and board id are set, because the node exists just for the privilege check.
			Node node = new Node();
			node.setBoardId(boardId);
			node.setId(boardId);
			
			boolean allowed = authUtil.verifyCurrentUserPrivilege(node, RequestActionType.RETRIEVE);
			
			// The check always runs, but development mode ignores a denial.
			if (!Utils.isDevelopmentMode() && !allowed)
				return GetMemberResponse.createNotAllowedResponse();
			
			// Role and public role are looked up for the current user on this board.
			BoardMember member = new BoardMember(userDao.getCurrentUser());
			member.setRole(authUtil.getCurrentUserRole(boardId));
			member.setPublicRole(authUtil.getPublicRole(boardId));
			
			// determine if the board belongs to a community
			member.setCommunityBoard(NodeHelper.isCommunityActivity(nodeDao.getNodeById(boardId)));
			
			return new GetMemberResponse(member);
		}

		return GetMemberResponse.createBadRequestResponse();
	}
	
	@SuppressWarnings("static-access")
	public GetMembersResponse getMembers(GetMembersRequest getMembersRequest) {
		String nodeId = getMembersRequest.getNodeId();
		
		if (nodeId != null && nodeId.length() != 0) { 
			Node node = new Node();
			node.setBoardId(nodeId);
			node.setId(nodeId);
			
			boolean allowed = authUtil.verifyCurrentUserPrivilege(node, RequestActionType.RETRIEVE);

			if (!Utils.isDevelopmentMode() && !allowed)
				return GetMembersResponse.createNotAllowedResponse();
			
			List<SBTMember> members = null;
			
			// The expand flag chooses getAllActivityMembers, which returns every activity member;
			// otherwise only getBoardMembers is used.
			if (getMembersRequest.isExpand())
				members = memberManagementDao.getAllActivityMembers(nodeId);
			else
				members = memberManagementDao.getBoardMembers(nodeId);
			
			return new GetMembersResponse(members);
		}
		return GetMembersResponse.createBadRequestResponse();
	}
	
	@SuppressWarnings("static-access")
	public SBTMember createMember(SBTMember member) {
		String funcName = "createMember";
		// The DAO's returned member replaces the argument, and its activity id and user id drive
		// the stream update.
		member = memberManagementDao.createMember(member);
		
		try {
			// A user id of "*" calls makeActivityPublic instead of adding a member. Any exception
			// here is logged as a warning and the created member is still returned.
			Node node = new Node();
			node.setBoardId(member.getActivityId());
			
			// "*" as user id stands for public access
			if (member.getUserId().equals("*"))
				streamActions.makeActivityPublic(node);
			else
				streamActions.addActivityMember(node, member.getUserId());
		} catch (Exception e) {
			Utils.logShortStackTrace(log, Level.WARNING, e, clsName, funcName);
		}
		
		return member;
	}
	
	public SBTMember editMember(String memberId, SBTMember member) {
		// Edit and delete go straight to the DAO, with no privilege check or stream update in this
		// class.
		return memberManagementDao.editMember(memberId, member);
	}

	public void deleteMember(String activityId, String memberId) {
		memberManagementDao.deleteMember(activityId, memberId);
	}
}
