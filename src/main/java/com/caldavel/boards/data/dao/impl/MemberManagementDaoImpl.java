/*
 * Manages board membership by combining the activities database, reached through the named JDBC
 * templates inherited from the base class, with the remote activity and community services
 * supplied by sbtUtils. Creating a board first writes ACL entries through aclDao: a public reader,
 * community owner and member role entries, or the creator as owner. It then adds the board's own
 * listed members through the activity service. Reading membership fetches activity members, drops
 * duplicate user ids, expands each community entry into that community's people, and keeps only
 * persons. Follower lookup joins community followers with board followers from the database and
 * then removes users who tuned out. Many failures are logged and become null, empty or false
 * results instead of exceptions.
 */
package com.caldavel.boards.data.dao.impl;

import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.sbt.services.client.connections.activities.ActivityService;
import com.ibm.sbt.services.client.connections.common.Person;
import com.ibm.sbt.services.client.connections.communities.Community;
import com.ibm.sbt.services.client.connections.communities.CommunityService;
import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.enums.Role;
import com.caldavel.boards.common.model.Member;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.data.dao.MemberManagementDao;
import com.caldavel.boards.data.model.AccessType;
import com.caldavel.boards.data.sbt.ActivityServiceFixed;
import com.caldavel.boards.data.utilities.SBTUtils;
import com.caldavel.boards.sbt.SBTMember;
import com.caldavel.boards.sbt.SBTMemberType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.stereotype.Repository;

/**
 * The four collaborators below are set by Spring field injection, so an instance built with new
 * has them null and every method that reaches them fails.
 */
@Repository
public class MemberManagementDaoImpl extends AbstractBaseDaoImpl implements MemberManagementDao {

	@Autowired
	NodeMemberDaoImpl nodeMemberDao;
	
	@Autowired
	ACLDaoImpl aclDao;

	@Autowired
	SBTUtils sbtUtils;
	
	@Autowired
	ConfigServiceInterface config;
	
	/**
	 * Builds the first ACL of a new board. For a public community the public reader entry comes
	 * first, followed by the community's owner and member role entries. If the board is outside a
	 * community, or the community lookup threw, the creator becomes the sole owner entry. For
	 * example, a board in a public community gets three entries (public reader, owner role, member
	 * role) and no creator entry.
	 */
	protected void createNewBoardsMembers(Node board, String currentUserId, Timestamp created) {
		String funcName = "createNewBoardsMembers";
		List<Member> members = new ArrayList<Member>();
		// Stays false when the board is outside a community or when getActivityCommunityMembers
		// threw; either case leads to the creator-owner fallback below.
		boolean communityMembersFound = false;
		String boardId = board.getBoardId();
		// Check to see if the board is in a community.
		if ( NodeHelper.isInCommunity(board) ) {
			String communityId = board.getCommunityId();
			if ( sbtUtils.isCommunityPublic(communityId) ) {
				log.logp(Level.FINE, clsName, funcName, "New Board in Public Community: " + communityId);
				// Passing true lets configuration swap the plain public id for the default-org
				// variant.
				Member publicMember = getNewPublicMember(true);
				members.add(publicMember);
			}
			try {
				List<Member> communityMembers = getActivityCommunityMembers(communityId, created);
				members.addAll(communityMembers);
				// getActivityCommunityMembers always returns exactly two entries when it does not
				// throw, so this is true on every success and false only after the service
				// exception.
				communityMembersFound = !communityMembers.isEmpty();
			} catch (ClientServicesException e) {
				log.logp(Level.INFO, clsName, funcName, "CommunityServiceException: " + e.getLocalizedMessage(), e);
			}
		}
		
		// If we didn't get any members from the community or the board is 
		// not in a community, create the user as the board owner.
		if ( !communityMembersFound ) {
			User user = new User();
			user.setUserId(currentUserId);
			Member member = new Member();
			member.setUser(user);
			member.setRoleId("owner");
			members.add(member);
		}
		log.logp(Level.FINE, clsName, funcName, "Creating Board with Members: " + members);
		// ACL rows are written before the remote member calls, so a later failure in createMembers
		// leaves these rows in place.
		createBoardMembersInDB(boardId, members, created);
		// The returned list is discarded. A null member list adds nothing, and per-member failures
		// appear only in the log.
		createMembers(boardId, board.getMembers());

	}
    /*
     * Generate a 'public' member with reader access.
     */
    private Member getNewPublicMember(boolean community) { 
        // The default-org id is used only when the caller passes true and the config flag is also
        // set; every other combination yields the plain public id.
        boolean useActDefaultOrg = community && config.isActivitiesDefaultOrgUsedForPublicACLEntry();
        Member publicMember = new Member();
        User publicUser = new User();
        // 000000000000000000000000000000000001 represents the public user,
        // 000000000000000000000000000000000005 the public user in the activities "default org" (see useActDefaultOrg)
        publicUser.setUserId(useActDefaultOrg ? "000000000000000000000000000000000005" : "000000000000000000000000000000000001");
        publicMember.setUser(publicUser);
        // The member type follows the same choice as the user id, so the id and the access level
        // always agree.
        publicMember.setMemberType((useActDefaultOrg ? AccessType.ACT_DEFAULT_ORG.getLevel() : AccessType.PUBLIC.getLevel()));
        publicMember.setRoleId("reader");
        return publicMember;
    }
	/*
	 * If a board is in a community, add the community owners and members as members
	 * of the board.
	 */

	private List<Member> getActivityCommunityMembers(String communityId, Timestamp created) throws ClientServicesException {
		// Returns exactly two members, the owner role first and then the member role, both tied to
		// the community's activities profile.
		List<Member> members = new ArrayList<Member>();
		// We must make sure that there is an entry for the community and roles in the activities
		// database to which we can link our 'membership'
		String memberId = getActivityMemberIdForEXID(communityId);
		// A null result means no OA_MEMBERPROFILE row exists for the community id yet. The three
		// profile rows are inserted first, so that the role lookups below can find them.
		if ( memberId == null ) {
			memberId = createCommunityMemberProfilesInDB(communityId,created);
		}

		// Role rows are found by the EXID "<memberId>+owner" and "<memberId>+member", the same
		// format that createCommunityMemberProfilesInDB inserts. For example, memberId "X" looks
		// up "X+owner".
		members.add(getCommunityMember("owner", memberId));
		members.add(getCommunityMember("member", memberId));

		return members;
	}

	/**
	 * Inserts three profile rows in one batch: the community row (EXID = community id, MEMBERTYPE
	 * 2) and the owner and member role rows (MEMBERTYPE 3). The role rows' EXIDs are built from
	 * the community row's generated MEMBERID. Returns that MEMBERID, or null when no community
	 * service is available, in which case nothing is inserted.
	 */
	private String createCommunityMemberProfilesInDB(String communityId,
                                                     Timestamp created) throws ClientServicesException {
		String communityMemberId = null;
		CommunityService communityService = sbtUtils.getSSOCommunityService();
		if ( communityService != null ) {
		    Community community = communityService.getCommunity(communityId);
		    String themeId = community.getCommunityTheme();
		    String display = community.getTitle();
			String sql = "Insert into " +
					 "ACTIVITIES.OA_MEMBERPROFILE " +
					 "(EXID,MEMBERID,MEMBERDISP,MEMBERTYPE,DYNAMIC,CREATED,STATE,THEMEID,FLAGS,LMEMBERDISP) " +
					 "VALUES (:EXID,:MEMBERID,:MEMBERDISP,:MEMBERTYPE,:DYNAMIC,:CREATED,:STATE,:THEMEID,:FLAGS,:LMEMBERDISP" +
					 ")";
			// The slot order is fixed: 0 is the community row, 1 the owner row, 2 the member row.
			Map<String, Object> params[] = new HashMap[3];
			params[0] = getParamForMemberProfile(communityId, display, 2, created, themeId);
			// The UUID generated inside getParamForMemberProfile is read back, so the role EXIDs
			// can point at the community row. Each role row still gets its own new MEMBERID.
			communityMemberId  = (String)params[0].get("MEMBERID");

			String memberExID = communityMemberId + "+" + "owner";
			params[1] = getParamForMemberProfile(memberExID, display, 3, created, themeId);

			memberExID = communityMemberId + "+" + "member";
			params[2] = getParamForMemberProfile(memberExID, display, 3, created, themeId);

			// A DataAccessException from the batch is not caught here and propagates past
			// createNewBoardsMembers, which catches only ClientServicesException.
			this.activitiesNamedJdbcTemplate.batchUpdate(sql, params); 
		}
		return communityMemberId;
	}

	/**
	 * Keys match the named placeholders of the insert. A new random MEMBERID is made on every
	 * call, and display must be non-null because LMEMBERDISP is its lower-case copy.
	 */
	private Map<String,Object> getParamForMemberProfile(String exid, String display, int memberType, Timestamp created, String themeId) {
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("EXID", exid);
		paramMap.put("MEMBERID", UUID.randomUUID().toString());
		paramMap.put("MEMBERDISP", display);
		paramMap.put("MEMBERTYPE", memberType);
		paramMap.put("DYNAMIC", 1);
		paramMap.put("CREATED", created);
		paramMap.put("STATE", 0);
		paramMap.put("THEMEID", themeId);
		paramMap.put("FLAGS", 0);
		paramMap.put("LMEMBERDISP", display.toLowerCase());
		return paramMap;
	}

	/**
	 * The type string serves as both the EXID suffix and the role id. When no role row exists, the
	 * user id is left null.
	 */
	private Member getCommunityMember(String type, String memberId) {
		String roleMemberId = getActivityMemberIdForEXID(memberId + "+" + type);
		Member  member = new Member();
		member.setRoleId(type);
		User user = new User();
		user.setUserId(roleMemberId);
		member.setUser(user);
		member.setMemberType(AccessType.COMMUNITY_MEMBER.getLevel());
		return member;
	}
	
	
	@Override
	public String getActivityMemberIdForEXID(String EXID) {
		String funcName = "getActivityMemberIdForEXID";
		String memberId = null;
		if ( EXID != null ) {
			try {
				String sql = "Select MEMBERID from ACTIVITIES.OA_MEMBERPROFILE where EXID=:EXID";
				Map<String, String> paramMap = new HashMap<String,String>();
				paramMap.put("EXID", EXID);
				memberId = this.activitiesNamedJdbcTemplate.queryForObject(sql,paramMap, String.class);
			}  catch (EmptyResultDataAccessException e) {
				log.logp(Level.FINE, clsName, funcName, "No Member exists for EXID: " + EXID);
			}  
		}
		return memberId;	
	}

	@Override
	public String getCommunityId(String communityActivitiesId) {
		String communityId = null;
		String funcName = "getCommunityId";
		try {
			String sql = "Select EXID from ACTIVITIES.OA_MEMBERPROFILE where MEMBERID=:MEMBERID";
			log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
			Map<String, Object> paramMap = new HashMap<String,Object>();
			paramMap.put("MEMBERID", communityActivitiesId);
			communityId = this.activitiesNamedJdbcTemplate.queryForObject(sql, paramMap, String.class);
		} catch ( IncorrectResultSizeDataAccessException e ) {
			log.logp(Level.SEVERE, clsName, funcName, "No CommunityId entry found." + 
						 "communityActivitiesId: " + communityActivitiesId); 
		}
		
		return communityId;
	}
	
	/**
	 * When created is null, the ACL entries are stamped with the current time.
	 */
	protected boolean createBoardMembersInDB(String boardId, List<Member> members, Timestamp created) {
		if ( created == null ) {
			created = new Timestamp(System.currentTimeMillis());
		}
		return aclDao.createACLEntry(boardId, members, created);
	}

	/**
	 * Searches the expanded list, so users who belong only through a community are also found.
	 * Returns the first match, or null when the activity service is missing or failed.
	 */
	public SBTMember getBoardUser(String userId, String activityId) {
		List<SBTMember> members = this.getAllActivityMembers(activityId);
		if ( members == null ) {
			return null;
		}
		for ( SBTMember member : members ) {
			if ( member.getUserId().equals(userId)) {
				return member;
			}
		}
		return null;
	}
	
	/**
	 * Returns the raw activity entries, community entries included, deduplicated by user id with
	 * the first occurrence kept. Returns null when there is no service or the call throws, and an
	 * empty list when the activity has no members; callers treat null differently from empty.
	 */
	public List<SBTMember> getBoardMembers(String activityId) {
		String funcName = "getBoardMembers";
		log.logp(Level.FINE, clsName, funcName, "ENTER");
		
		List<SBTMember> result = new ArrayList<SBTMember>();
		try {
			ActivityServiceFixed activityService = sbtUtils.getSSOActivityService();
			if ( activityService == null ) {
				return null;
			}
			List<com.ibm.sbt.services.client.connections.common.Member> members = activityService.getAllMembers(activityId);
			if ( members != null && !members.isEmpty() ) {
				// Vector.contains is a linear scan, so deduplication is quadratic in the member
				// count.
				Vector<String> memberIds = new Vector<String>(members.size());
				for ( com.ibm.sbt.services.client.connections.common.Member mem : members ) {
					SBTMember sbtm = new SBTMember(mem,activityId);
					String uid = sbtm.getUserId();
					if ( !memberIds.contains(uid) ) {
						memberIds.add(uid);
						result.add(sbtm);
					}
				}
			}
		} catch (ClientServicesException e) {
			log.logp(Level.WARNING, clsName, funcName, e.getLocalizedMessage());
			result = null;
		}
		log.logp(Level.FINE, clsName, funcName, "RETURN " + result);
		return result;
	}
	
	/**
	 * Makes a single request with ps=10000 as its only parameter. roleSelect is compared
	 * case-insensitively, and null keeps every role. On any exception the list built so far,
	 * possibly partial, is returned; a missing service yields an empty list.
	 */
	public List<SBTMember> getCommunityMembers(String communityId, String roleSelect) {
		String funcName = "getCommunityMembers";

		ArrayList<SBTMember> result = new ArrayList<SBTMember>();
		
		try {
			CommunityService communityService = sbtUtils.getSSOCommunityService();

			if (communityService != null) {
				Vector<String> memberIds = new Vector<String>();
				Map<String, String> params = new HashMap<String, String>();
				params.put("ps", "10000");
				EntityList<com.ibm.sbt.services.client.connections.communities.Member> coMembers = communityService.getMembers(communityId, params);
				for (com.ibm.sbt.services.client.connections.communities.Member coMem : coMembers) {
					SBTMember coSbtm = new SBTMember(coMem);
					String coUid = coSbtm.getUserId();
					// ensure that coSbtm has not already been added
					// AND either roleSelect is null (all members are to be returned) OR roleSelect matches coSbtm's role
					if (!memberIds.contains(coUid) && (roleSelect == null || roleSelect.equalsIgnoreCase(coSbtm.getRole()))) {
						memberIds.add(coUid);
						result.add(coSbtm);
					}
				}
			}
		} catch (Exception e) {
			log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
		}

		return result;
	}	

	/**
	 * Wraps the match found by findActivityMember with the activity id, or returns null.
	 */
	public SBTMember findBoardMember(String activityId, String id) {
		com.ibm.sbt.services.client.connections.common.Member member = findActivityMember(activityId,id);
		return (member != null ? new SBTMember(member,activityId) : null);
	}
	
	/**
	 * Returns the first member whose entry id, contributor user id or derived community id equals
	 * id. Any exception, including a null id or contributor, is logged at FINE and gives null.
	 */
	public com.ibm.sbt.services.client.connections.common.Member findActivityMember(String activityId, String id) {
		String funcName = "findActivityMember";
		try {
			ActivityServiceFixed activityService = sbtUtils.getSSOActivityService();
			if ( activityService == null ) {
				return null;
			}
			List<com.ibm.sbt.services.client.connections.common.Member> members = activityService.getAllMembers(activityId);
			if ( members != null && !members.isEmpty() ) {
				for ( com.ibm.sbt.services.client.connections.common.Member mem : members ) {
					Person person = mem.getContributor();
					if ( mem.getId().equals(id) || id.equals(person.getUserid()) || id.equals(SBTMember.getCommunityId(person))) {
						return mem;
					} 
				}
			}
		} catch (Exception e ) {
			log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * Example: direct entries [alice, a community entry "X+owner"]. The community expands to [bob,
	 * alice]; alice is already present, so only bob is added. The community entry is then removed
	 * as a non-person, giving [alice, bob], with alice keeping her direct role. Returns null when
	 * getBoardMembers returns null.
	 */
	@Override
	public List<SBTMember> getAllActivityMembers(String activityId) {
		String funcName = "getAllActivityMembers";

		log.logp(Level.FINE, clsName, funcName, "ENTER " + activityId);
		List<SBTMember> members = getBoardMembers(activityId);
		if ( members != null ) {
			// Seeded with the direct members, so expanded users never replace a direct entry.
			Vector<String> userIds = new Vector<String>(members.size());
			for ( SBTMember member : members ) {
				userIds.add(member.getUserId());
			}
			List<SBTMember> communityMembers = new ArrayList<SBTMember>();
			for ( SBTMember member : members ) {
				if ( member.isCommunity()) {
					communityMembers.addAll(expandCommunityMember(member));
				}
			}
			addMembersWithoutDuplicates(members, communityMembers, userIds);
			
			// The iterator's remove is required to drop entries during the loop without a
			// ConcurrentModificationException; every entry whose isPerson is false is removed.
			for ( Iterator<SBTMember> iter = members.iterator(); iter.hasNext();) {
				SBTMember member = iter.next();
				if ( !member.isPerson()) {
					iter.remove();
				}
			}
		}

		return members;
	}
	
	/**
	 * Mutates both members and userIds. A user found in two expanded communities keeps the role of
	 * the first one.
	 */
	private void addMembersWithoutDuplicates(List<SBTMember> members, List<SBTMember> expandedMembers, Vector<String> userIds) {
		for ( SBTMember member : expandedMembers ) {
			String userId = member.getUserId();
			if ( !userIds.contains(userId)) {
				userIds.add(userId);
				members.add(member);
			}
		}
	}

	/**
	 * The user id must split on '+' into exactly two parts, community member id and role;
	 * otherwise an empty list is returned. The community member id is mapped back to a community
	 * id, and its people are fetched filtered by the entry's type. Every person found takes this
	 * entry's activity id, permissions and board role.
	 */
	private List<SBTMember> expandCommunityMember(SBTMember member) { 
		String funcName = "expandCommunityMember";

		List<SBTMember> returnMembers = new ArrayList<SBTMember>();
		log.logp(Level.FINE, clsName, funcName, " member:" + member);
		String memberIdWithRole = member.getUserId();
		String[] ids = memberIdWithRole.split("\\+");
		if ( ids.length == 2 ) {
			// If the member is a community, retrieve the users and roles
			// for that community.
			String communityMemberId = ids[0];
			log.logp(Level.FINE, clsName, funcName, "Member is community: " + communityMemberId);
			String communityId = getCommunityId(communityMemberId);
			log.logp(Level.FINE, clsName, funcName, "communityId: " + communityId);
			String specialRole = null;
			if(member.getType() == SBTMemberType.ActivityCommunityOwners) {
				// when obtaining Community members, ensure only community owners are returned, since the member type is ActivityCommunityOwners
				specialRole = "owner";
			} else if(member.getType() == SBTMemberType.ActivityCommunityMembers) {
				// when obtaining Community members, ensure only community members are returned, since the member type is ActivityCommunityMembers
				specialRole = "member";
			}
			// A standalone community always fetches all roles. specialRole also stays null for any
			// other member type, which likewise fetches everyone.
			List<SBTMember> coMembers = this.getCommunityMembers(communityId, member.isStandaloneCommunity()?null:specialRole);
			log.logp(Level.FINER, clsName, funcName, "coMembers: " + coMembers);
            String activityId = member.getActivityId();
            String[] permissions = member.getPermissions();
            String role = member.getRole();
			for ( SBTMember coMember : coMembers ) {
			    coMember.setActivityId(activityId);
			    coMember.setPermissions(permissions);
                coMember.setRole(role);
				// The community member takes the role of the community membership in the board
				log.logp(Level.FINE, clsName, funcName, "adding coMember: " + coMember);
			    returnMembers.add(coMember);
			}
		} else {
			log.logp(Level.INFO, clsName, funcName, 
							 "Member ID cannot be found for id: " + memberIdWithRole);
		}
		return returnMembers;
	}


	/**
	 * A non-null boardId overrides each member's activity id; a null boardId keeps the ids they
	 * carry. Failed creations add null entries, and a null list returns empty.
	 */
	public List<SBTMember> createMembers(String boardId, List<SBTMember> members) {
		List<SBTMember> returnMembers = new ArrayList<SBTMember>();
		if ( members != null ) {
			for ( SBTMember member : members ) {
				if ( boardId != null ) {
					member.setActivityId(boardId);
				}
				returnMembers.add(createMember(member));
			}
		}
		
		return returnMembers;
	}

	/**
	 * After adding, the member is read back by its id. The result is null when no service exists,
	 * the add throws, or the read-back finds no match.
	 */
	public SBTMember createMember(SBTMember member) {
		String funcName = "createMember";

		SBTMember returnMember = null;
		ActivityService activityService = sbtUtils.getSSOActivityService();
		if ( activityService != null ) {
			log.logp(Level.FINE, clsName, funcName, "Creating Member: " + member);
			String activityId = member.getActivityId();
			try {
				com.ibm.sbt.services.client.connections.common.Member createMember = member.getNewActivityMember();
				activityService.addMember(activityId, createMember);
				returnMember = findBoardMember(activityId, member.getId());
				log.logp(Level.FINE, clsName, funcName, "Member created: " + returnMember);
			} catch (ClientServicesException e) {
				log.logp(Level.WARNING, clsName, funcName, 
						 "Unable to create Member for Board: " + activityId + " - " + e.getLocalizedMessage(), e);			
			}
		}
		return returnMember;
	}

	/**
	 * memberId must equal member.getMemberId(); a null or mismatched id only logs a warning and
	 * returns null.
	 */
	public SBTMember editMember(String memberId, SBTMember member) {
		String funcName = "editMember";
		
		SBTMember returnMember = null;
		ActivityService activityService = sbtUtils.getSSOActivityService();
		if ( activityService != null ) {
			log.logp(Level.FINE, clsName, funcName, "Saving Member: " + member);
			String activityId = member.getActivityId();
			if ( memberId != null && memberId.equals(member.getMemberId())) {
				try {
					com.ibm.sbt.services.client.connections.common.Member actMember = member.getNewActivityMember();
					activityService.updateMember(activityId, actMember);
					returnMember = member;
				} catch (Exception e) {
					// If the update fails, delete the member and create it again.
					log.logp(Level.WARNING, clsName, funcName, "Failed to update member with SBT.");
					Utils.logShortStackTrace(log, Level.WARNING, e, clsName, funcName);
					// Delete-then-create replaces the update. If createMember then fails, the
					// member stays deleted and null is returned.
					deleteMember(activityId, memberId);
					returnMember = createMember(member);
				}
			} else {
				log.logp(Level.WARNING, clsName, funcName, 
						 "Invalid MemberId: " + memberId + "|" + member.getMemberId());			
			}
		}
		return returnMember;
	}

	/**
	 * Does nothing when no activity service is available; failures are only logged.
	 */
	public void deleteMember(String activityId, String memberId) {
		String funcName = "deleteMember";
		ActivityService activityService = sbtUtils.getSSOActivityService();
		if ( activityService != null ) {
			try {
				activityService.deleteMember(activityId, memberId, null);
			} catch (ClientServicesException e) {
				log.logp(Level.WARNING, clsName, funcName, 
						 "Unable to delete MemberId:" + memberId + " - " + e.getLocalizedMessage(), e);			
			}
		}
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" ignoring case, so a missing or null value
	 * reads as false, as does any exception.
	 */
	public boolean isCommunityExternal(String communityUuid) {
		String funcName = "isCommunityExternal";
		boolean external = false;
		try {
			log.logp(Level.FINE, clsName, funcName, "Retrieving Community for UUID: " + communityUuid);
			CommunityService communityService = sbtUtils.getSSOCommunityService();
			if ( communityService != null ) {
				Community community = communityService.getCommunity(communityUuid);
				String extStr = community.getAsString("./snx:isExternal");
				log.logp(Level.FINE, clsName, funcName, 
						 "Retrieved 'name'|isExternal: '" + community.getTitle() + "'|" + extStr);			
				external = Boolean.parseBoolean(extStr);
			}
		} catch (Exception e) {
			log.logp(Level.WARNING, clsName, funcName, e.getLocalizedMessage(), e);
		}
		return external;
	}
	
	/**
	 * Union of community followers and board followers, minus tuned-out users. The removal runs
	 * last, so it also drops community followers. For example, community followers {a,b}, board
	 * followers {c} and tuned out {b} give {a,c}. On an exception, whatever was gathered so far is
	 * returned.
	 */
	@Override
	public Set<String> getFollowerGUIDs(String boardId) {
		String funcName = "getFollowerGUIDs";
		
		// include followers of community
		Set<String> followerIDs = new HashSet<String>();
		try {
			// get all members of Board
			
			List<SBTMember> members = getBoardMembers(boardId);
			// obtain the set of community IDs, used when querying the DB for community followers - this set is the 'communityIDs' parameter in getFollowerGUIDsForCommunities
			Set<String> communityIDs = new HashSet<String>();
			// One standalone or all-members community entry widens the query for all listed
			// communities; otherwise only owners' follows count.
			boolean incCommunityMembers = false;
			if ( members != null ) {
                // cycle through Board members, collecting the communityId associated with each community membership
                for ( SBTMember member : members ) {
                    if ( member.isCommunity()) {
                        communityIDs.add(member.getCommunityId());
                        // need to determine whether ALL community members are to be included in response, or just community owners - if at least one community-board mapping will include all community members in the Board, then returned set should contain all community members
                        if(member.isStandaloneCommunity()
                                || member.getType() == SBTMemberType.ActivityCommunityMembers) {
                            // using boolean targeted at whether ALL community members should be included in response
                            // setting to true if any community-board mapping specifies all community members will be included
                            incCommunityMembers = true;
                        }
                    }
                }
            }
            // if there is at least one communityId of a community pertaining to this Board
            if(!communityIDs.isEmpty()) {
                // One query covers every collected community id.
                followerIDs.addAll(getFollowerGUIDsForCommunities(communityIDs, incCommunityMembers));
            }
            // get db entries of the board `boardId` which have db flag of FOLLOWING=1
            followerIDs.addAll(getBoardFollowerGUIDsFromDB(boardId));
            // exclude all users who are marked with ININBOX=0 (have tuned out of the board)
            followerIDs.removeAll(getBoardTunedOutGUIDsFromDB(boardId));
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName, "Exception retrieving followers:<" + e.getLocalizedMessage() + ">", e);
		}

		if (log.isLoggable(Level.FINER)) {
			log.logp(Level.FINER, clsName, funcName, "Returning Followers of Board: " + boardId + "|" + followerIDs);
		}

		return followerIDs;
	}
	
	/**
	 * Get followers of Board from the activities DB
	 * @param boardId
	 * @return a List<String> representing GUIDs, empty if an exception occurs in this method
	 */
	private List<String> getBoardFollowerGUIDsFromDB(String boardId) {
		String funcName = "getBoardFollowerGUIDsFromDB";
		
		List<String> userIds = new ArrayList<String>();
		// only db entries having MEMBERID (OA_MEMBERPROFILE) and MEMBERID (OA_NODEMEMBER) match each other AND have FOLLOWING=1 and NODEUUID = boardId are included in result
		try {
			String sql = "SELECT profile.EXID FROM ACTIVITIES.OA_MEMBERPROFILE profile, ACTIVITIES.OA_NODEMEMBER member WHERE member.MEMBERID=profile.MEMBERID AND member.NODEUUID= :NODEUUID AND member.FOLLOWING=:FOLLOWING";
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("NODEUUID", boardId);
			params.put("FOLLOWING", 1);
			// Replaces the empty default. The EXIDs of joined profile rows are returned, and the
			// caller's Set collapses duplicates.
			userIds = this.activitiesNamedJdbcTemplate.queryForList(sql, params, String.class);
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName, "Exception retrieving followers from DB:<" + e.getLocalizedMessage() + ">", e);
		}
		
		if (log.isLoggable(Level.FINER)) {
			log.logp(Level.FINER, clsName, funcName, "Followers of Board: " + boardId + "|" + userIds );
		}

		return userIds;
	}

	/**
	 * Get users who have TunedOut of Board from the activities DB
	 * @param boardId
	 * @return a List<String> representing GUIDs, empty if an exception occurs in this method
	 */
	private List<String> getBoardTunedOutGUIDsFromDB(String boardId) {
		String funcName = "getBoardTunedOutGUIDsFromDB";

		List<String> userIds = new ArrayList<String>();
		// only db entries having MEMBERID (OA_MEMBERPROFILE) and MEMBERID (OA_NODEMEMBER) match each other AND have ININBOX=0 and NODEUUID = boardId are included in result
		try {
			String sql = "SELECT profile.EXID FROM ACTIVITIES.OA_MEMBERPROFILE profile, ACTIVITIES.OA_NODEMEMBER member WHERE member.MEMBERID=profile.MEMBERID AND member.NODEUUID= :NODEUUID AND member.ININBOX=:ININBOX";
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("NODEUUID", boardId);
			params.put("ININBOX", 0);
			// Selects the same EXIDs as the follower query, filtered on ININBOX=0 instead of
			// FOLLOWING=1.
			userIds = this.activitiesNamedJdbcTemplate.queryForList(sql, params, String.class);
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName, "Exception retrieving tuned out users from DB:<" + e.getLocalizedMessage() + ">", e);
		}

		if (log.isLoggable(Level.FINER)) {
			log.logp(Level.FINER, clsName, funcName, "Users TunedOut of Board: " + boardId + "|" + userIds );
		}

		return userIds;
	}
	
	
	/**
	 * Queries through the communities template rather than the activities one. A follow row counts
	 * only when a MEMBER row exists for the same community and member. An empty id set skips the
	 * query.
	 */
	private List<String> getFollowerGUIDsForCommunities(Set<String> communityIDs, boolean incCommunityMembers) {
		String funcName = "getFollowerGUIDsForCommunities";
		
		List<String> userIds = new ArrayList<String>();
		if(communityIDs.size() > 0) {
			
			log.logp(Level.FINE, clsName, funcName, "Retrieving followers for Community: " + communityIDs);
			
			try {
				String sql =  "SELECT profile.DIRECTORY_UUID FROM SNCOMM.MEMBERPROFILE profile, SNCOMM.FOLLOWING follow, SNCOMM.MEMBER m WHERE follow.MEMBER_UUID=profile.MEMBER_UUID AND follow.COMMUNITY_UUID IN (:COMMUNITY_UUID) AND m.COMMUNITY_UUID = follow.COMMUNITY_UUID AND m.MEMBER_UUID = follow.MEMBER_UUID";
				
				Map<String,Object> params = new HashMap<String, Object>();
				// Spring's named template expands the collection into the IN list.
				params.put("COMMUNITY_UUID", communityIDs);
				
				if(!incCommunityMembers) {
					// Appended after the join conditions; it limits matches to membership rows at
					// the owner level.
					sql = sql + " AND m.ROLE=:ROLE";
					// restrict the result to community owners who follow the community
					params.put("ROLE", Role.OWNER.getCommunityLevel());
				}
				
                log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
                userIds = this.communitiesNamedJdbcTemplate.queryForList(sql, params, String.class);
			} catch (Exception e) {
				log.logp(Level.SEVERE, clsName, funcName, "Exception retrieving followers from DB:<" + e.getLocalizedMessage() + ">", e);
			}
		}

		if (log.isLoggable(Level.FINER)) {
			log.logp(Level.FINER, clsName, funcName, "Followers of Communities: " + communityIDs + " | " + userIds );
		}

		return userIds;
	}
	
}
