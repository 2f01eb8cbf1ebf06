/*
 * Serves board listings and board-title type-ahead for the current user, first working out which
 * board IDs apply and then asking BoardDao for board data. getBoards maps the request type to a
 * BoardGroup and gathers IDs from pinned, community, categorised or ACL-derived sources. It then
 * loads the nodes and attaches user roles and community names, but a failure during that step is
 * only logged and the boards are still returned. getAccessibleBoardIds merges the user's own
 * boards with public boards for internal users, minus IDs the authorisation layer marks as
 * excluded. fixExternalBoards finds boards flagged external that no external community owns and
 * marks them internal when confirmed.
 */
package com.caldavel.boards.core.services;

import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.enums.Role;
import com.caldavel.boards.common.events.request.GetBoardsRequest;
import com.caldavel.boards.common.events.request.TypeAheadRequest;
import com.caldavel.boards.common.events.response.GetBoardsResponse;
import com.caldavel.boards.common.events.response.TypeAheadResponse;
import com.caldavel.boards.common.model.BoardNode;
import com.caldavel.boards.common.model.CommunityInfo;
import com.caldavel.boards.common.model.TypeAheadEntry;
import com.caldavel.boards.common.model.TypeAheadPage;
import com.caldavel.boards.data.dao.BoardDao;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.dao.UserMetaDao;
import com.caldavel.boards.data.utilities.UserAuthorisation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.ejb.Stateless;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Stateless
@Service
public class BoardService extends AbstractBaseService implements BoardServiceInterface {

	@Autowired
	private UserDao userDao;
	@Autowired
	private UserMetaDao userMetaDao;
	@Autowired
	private UserAuthorisation userAuth;
	@Autowired
	private BoardDao boardDao;

	/**
	 * An unknown type string and a null list from the DAO both produce a not-found response; an
	 * empty list produces a normal response with no boards.
	 */
	public GetBoardsResponse getBoards(final GetBoardsRequest getBoardsRequest) {
		final String funcName = "getBoards";
		List<String> boardIds = null;
		List<BoardNode> boards;

		final BoardGroup requestGroup = BoardGroup.getGroupByValue(getBoardsRequest.getType());
		if (requestGroup == null) {
			return GetBoardsResponse.createNotFoundResponse();
		}

		// Get board IDs as appropriate
		switch (requestGroup) {
		case PINNED:
			// Pinned IDs come from the user's own metadata and, unlike categories, are not
			// filtered through the ACL here.
			boardIds = userMetaDao.getPinnedBoardIds(userDao.getCurrentUserProfGUID());
			break;
		case COMMUNITY:
			final String communityUUID = getBoardsRequest.getId();
			// Community boards come from the community's access list rather than from the current
			// user's.
			boardIds = userAuth.getBoardIDsAccessibleToCommunity(communityUUID);
			break;
		case CATEGORIES:
			boardIds = userMetaDao.getCategorisedBoardIds(userDao.getCurrentUserProfGUID());
			// Check ACL allows access
			boardIds.retainAll(getAccessibleBoardIds(BoardGroup.ALL));
			break;
		default:
			// MY, PUBLIC and ALL are resolved through the ACL lookup at READER role.
			boardIds = getAccessibleBoardIds(requestGroup);
			break;
		}

		final boolean template = getBoardsRequest.isTemplate();
		final Boolean deleted = getBoardsRequest.getDeleted();
		boards = boardDao.getBoardNodes(boardIds, template, deleted);

		if (boards == null) {
			return GetBoardsResponse.createNotFoundResponse();
		}

		// Enrichment is best-effort: any exception is logged, and the boards are returned without
		// the details not yet attached.
		try{
		if (boards.size() > 0) {
			userAuth.attachUserRolesForBoardNodes(boards);
			attachCommunityNames(boards);
		}
		}catch(final Exception e){
			log.logp(Level.WARNING, clsName, funcName, e.getLocalizedMessage());
		}
		return new GetBoardsResponse(boards);
	}

	/**
	 * Indexes community-activity boards by ID, fetches community info for all of those IDs in one
	 * DAO call, and sets each info on the board whose ID it carries.
	 */
	private void attachCommunityNames(final List<BoardNode> boards) {
		final Map<String, BoardNode> communityBoards = new HashMap<>();
		for (final BoardNode board : boards) {
			if (NodeHelper.isCommunityActivity(board)) {
				communityBoards.put(board.getId(), board);
			}
		}
		final List<CommunityInfo> communityNames = boardDao.getCommunityNames(communityBoards.keySet());
		for (final CommunityInfo info : communityNames) {
			communityBoards.get(info.getBoardId()).setCommunity(info);
		}
	}

	private List<String> getAccessibleBoardIds(final BoardGroup group) {
		return getAccessibleBoardIds(group, Role.READER);
	}

	/**
	 * Uses sets so that a board which is both mine and public appears once. The call for my boards
	 * fills excludedIds, and those IDs are removed after both sources are merged, so an excluded
	 * ID is dropped even when it is also public. Result order is undefined because the list is
	 * built from a HashSet.
	 */
	private List<String> getAccessibleBoardIds(final BoardGroup group, final Role role) {
		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, "getAccessibleBoardIds", "User external:" + userDao.isExternal() + " ROLE: " + role.getRoleStr());
		}
		final HashSet<String> accessibleIds = new HashSet<String>();
		final HashSet<String> excludedIds = new HashSet<String>();

		// My Boards
		if (group == BoardGroup.MY || group == BoardGroup.ALL) {
			accessibleIds.addAll(userAuth.getMyBoardIDsForCurrentUser(role, excludedIds));
		}
		// External users never receive public boards from this lookup.
		if ((group == BoardGroup.PUBLIC || group == BoardGroup.ALL) && !userDao.isExternal()) {
			accessibleIds.addAll(userAuth.getPublicBoardIDs(role));
		}
		accessibleIds.removeAll(excludedIds);
		return new ArrayList<String>(accessibleIds);
	}

	/**
	 * Rejects unauthenticated callers before any lookup, then searches titles only among boards
	 * accessible at the requested role.
	 */
	public TypeAheadResponse getBoardTitles(final TypeAheadRequest typeAheadRequest) {
		final String funcName = "getBoardTitles";
		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName, "Request: " + typeAheadRequest);
		}

		if (!userDao.isAuthenticated()) {
			return TypeAheadResponse.createNotAuthenticatedResponse();
		}

		// Get a list of the boards that this user can access
		final List<String> boardIds = getAccessibleBoardIds(BoardGroup.ALL, typeAheadRequest.getRole());
		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName, "AccessibleBoardIds: " + boardIds);
		}

		// Get a list of boards that match the typeAhead search
		final String search = typeAheadRequest.getValue();
		// The request type string doubles as the template flag; anything other than "true",
		// ignoring case, means false.
		final boolean template = Boolean.parseBoolean(typeAheadRequest.getType());
		final int page = typeAheadRequest.getPage();
		final int ps = typeAheadRequest.getPs();
		final List<TypeAheadEntry> options = boardDao.getBoardTitles(boardIds, template, search, page, ps);
		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName, "Returning options: " + options);
		}

		return new TypeAheadResponse(new TypeAheadPage(options, page, ps, -1));
	}

	/**
	 * Only reports unless confirm is true; in either case it returns the names of boards found
	 * wrongly marked external, so a caller can review them before confirming.
	 */
	public List<String> fixExternalBoards(final boolean confirm) {
		final String funcName = "fixExternalBoards";
		// 1. get external Communities
		final List<String> externalCommunityIds = userAuth.getExternalCommunityIDsFromDB();

		// 2. get all 'Main' boards for those communities
		final List<String> actualExternalBoardsIDs = userAuth.getBoardIDsOwnedByCommunities(externalCommunityIds);
		log.logp(Level.INFO, clsName, funcName, "externalBoardsIDs: " + actualExternalBoardsIDs);

		// 3a. read all boards currently marked 'External'
		final List<String> allCurrentExternalBoards = boardDao.getAllExternalBoardIDs();
		log.logp(Level.INFO, clsName, funcName, "allCurrentExternalBoards: " + allCurrentExternalBoards);

		// 3b. remove actually 'External' boards from 'all external' list, to get list of boards where 'external' needs removing
		allCurrentExternalBoards.removeAll(actualExternalBoardsIDs);

		// This is the same list object, not a copy. For example, currently external a, b, c minus
		// b owned by an external community leaves a, c.
		final List<String> incorrectExternalBoardIDs = allCurrentExternalBoards;
		log.logp(Level.INFO, clsName, funcName, "incorrectly 'external': " + incorrectExternalBoardIDs);

		boolean success = false;
		// 4. mark the 'incorrectExternalBoardIDs' boards as internal
		if (confirm) {
			success = boardDao.markBoardsAsInternal(incorrectExternalBoardIDs);
			log.logp(Level.INFO, clsName, "fixExternalBoards", "Success: " + success);
		}

		// Names are looked up for the same IDs whether or not the update ran.
		final List<String> boardNames = boardDao.getBoardNames(incorrectExternalBoardIDs);
		log.logp(Level.INFO, clsName, funcName, "boardNames: " + boardNames);

		return boardNames;
	}

	//********** private classes

	private enum BoardGroup {
		PINNED("pinned"),
		COMMUNITY("community"),
		CATEGORIES("categories"),
		MY("my"),
		PUBLIC("public"),
		ALL("all");

		private String value;

		private BoardGroup(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Needs an exact, case-sensitive match on the stored value; unknown or null input returns
		 * null.
		 */
		public static BoardGroup getGroupByValue(final String value) {
			for (final BoardGroup group : BoardGroup.values()) {
				if (group.getValue().equals(value)) {
					return group;
				}
			}
			return null;
		}
	}
}
