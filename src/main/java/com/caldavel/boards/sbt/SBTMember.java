package com.caldavel.boards.sbt;

import com.ibm.sbt.services.client.base.AtomXPath;
import com.ibm.sbt.services.client.connections.common.Member;
import com.ibm.sbt.services.client.connections.common.Person;
import com.ibm.sbt.services.client.connections.communities.model.CommunityXPath;

import java.io.Serializable;
import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Class representing a member (person, group or community) as returned from the Activities API or from a Connections community.
 * 
 */
public class SBTMember implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private static final String PATH_PERMISSION = "./snx:permissions";

    private String activityId;
    private String email;
    private String name = null;
    private String role;
    private String userId;
    private String category;
    private String memberId = null;
    private String communityId = null;
    private boolean external;
    private SBTMemberType type = null;
    private String[] permissions = null; // only present for Boards members

    public SBTMember() {
    }

    /**
     * Construct from information in Common Member object
     * 
     * @param member
     * @param activityId
     */
    public SBTMember(Member member, String activityId) {
        setActivityId(activityId);
        Person person = member.getContributor();
        String email = person.getAsString(AtomXPath.personEmail);
        setEmail(email);
        setMemberId(member.getId());
        setName(member.getName());
        setRole(member.getRole());
        setUserId(person.getUserid());
        setExternal(person.getAsBoolean("./snx:isExternal"));
        // Category must be set before the isCommunity check below. Type is still null here, so
        // only the category (after mapping "community group" to "community") decides.
        setCategory(member.getAsString(AtomXPath.categoryTerm)); // indicates if person or 'community group'
        if (isCommunity()) {
            setCommunityId(getCommunityId(person));
        }
        // Boards permissions, if specified
        String permissions = member.getAsString(PATH_PERMISSION);
        if (permissions != null) {
            // Splits only on a comma followed by a space, so "a,b" stays one element.
            setPermissions(permissions.split(", "));
        }
        // additional understanding (if possible)
        if (null != name) {
            // Order matters. The Public and name-based community checks come before the role
            // checks, so an "(community owners)" entry with role "owner" becomes
            // ActivityCommunityOwners, not ActivityOwner. With no match, type stays null.
            if (name.equals("Public") && userId.equals("*")) {
                type = SBTMemberType.Public;
            } else if (name.contains("(community owners)")) {
                type = SBTMemberType.ActivityCommunityOwners;
            } else if (name.contains("(community members)")) {
                type = SBTMemberType.ActivityCommunityMembers;
            } else if (role.equals("owner")) {
                type = SBTMemberType.ActivityOwner;
            } else if (role.equals("member")) {
                type = SBTMemberType.ActivityMember;
            }
        }
    }

    /**
     * Construct from a Connections communities Member object
     * 
     * @param member
     */
    public SBTMember(com.ibm.sbt.services.client.connections.communities.Member member) {
        String email = member.getEmail();
        setEmail(email); // may be null
        setMemberId(""); // as object already exists there isn't an id
        setName(member.getName());
        setRole(member.getRole());
        setUserId(member.getUserid());
        setExternal(member.getAsBoolean("./a:contributor/snx:isExternal"));
        // Category is inferred only from the email. A null email gives "group", anything else
        // gives "person".
        setCategory(email != null ? "person" : "group");
        // additional understanding (if possible)
        if (null != name) {
            if (name.equals("Public") && userId.equals("*")) {
                type = SBTMemberType.Public;
            } else if (role.equals("owner")) {
                type = SBTMemberType.CommunityOwner;
            } else if (role.equals("member")) {
                type = SBTMemberType.CommunityMember;
            }
        }
    }

    @JsonIgnore
    public String getId() {
        // Communities are identified by their uuid, and everyone else by user id.
        return isCommunity() ? getCommunityId() : getUserId(); // this is either a user name (person or group name) or community uuid
    }

    /**
     * Get the community uuid from the person.
     * 
     * @param person
     * @return id
     */
    @JsonIgnore
    public static String getCommunityId(Person person) {
        return person.getAsString(CommunityXPath.communityUuid);
    }

    /**
     * Reference to node when returning members in addition to node
     * 
     * @param activityId
     */
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityId() {
        return activityId;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /*
     * the Boards role name
     */
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /*
     * the Connections user id for users, groups or communities
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCategory(String category) {
        // map non-Boards to Boards terms
        this.category = "user".equals(category) ? "person"
                      : "community group".equals(category) ? "community"
                      : category;
    }

    public String getCategory() {
        return category;
    }

    /**
     * @return true if a person, false otherwise
     */
    @JsonIgnore
    public boolean isPerson() {
        return "person".equals(getCategory());
    }

    /**
     * @return true if a Connections community, false otherwise
     */
    @JsonIgnore
    public boolean isCommunity() {
        // This is true either by category or by a community type, so a "person" or "group" from
        // the communities constructor can count as a community.
        return ("community".equals(getCategory()) || (getType() == SBTMemberType.CommunityOwner || getType() == SBTMemberType.CommunityMember));
    }

    /**
     * @return true if the user id ends with "+standalone", false otherwise
     */
    @JsonIgnore
    public boolean isStandaloneCommunity() {
        return getUserId().endsWith("+standalone");
    }

    /*
     * the Connections member id for this node - empty for Community members
     */
    public String getMemberId() {
        return memberId;
    }

    /**
     * Used internally to store member node id
     * 
     * @param memberId
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /*
     * Connections uuid of the community if a member
     */
    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getCommunityId() {
        return communityId;
    }

    /**
     * Set true if external
     * 
     * @param external
     */
    public void setExternal(boolean external) {
        this.external = external;
    }

    public boolean isExternal() {
        return external;
    }

    /**
     * Friendly name for Boards purposes
     * 
     * @return member type
     */
    public SBTMemberType getType() {
        return type;
    }

    public void setType(SBTMemberType type) {
        this.type = type;
    }

    /**
     * Boards permissions of this member
     * 
     * @param permissions
     */
    @JsonIgnore
    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    @JsonIgnore
    public Member getNewActivityMember() {
        // The constructor gets getId(), but its id is replaced below whenever the chosen member id
        // is non-null.
        Member actMember = new Member(getCategory(), getId(), getRole());
        // strip off anything from the first '+' onwards for the Activities API
        String memberId = isCommunity() ? getUserId() : getMemberId();
        if (memberId != null) {
            // For example, "abc+standalone" becomes "abc". An id with no '+' is used unchanged.
            int plusPos = memberId.indexOf("+");
            if (plusPos != -1) {
                memberId = memberId.substring(0, plusPos);
            }
            actMember.setId(memberId);
        }
        return actMember;
    }

    @Override
    public String toString() {
        return "SBTMember [activityId=" + activityId + ", email=" + email + ", name=" + name + ", role=" + role + ", userId=" + userId + ", category="
                + category + ", memberId=" + memberId + ", communityId=" + communityId + ", type=" + type + ", permissions=" + Arrays.toString(permissions)
                + "]";
    }
}
