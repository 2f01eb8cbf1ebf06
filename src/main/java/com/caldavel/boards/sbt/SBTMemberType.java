package com.caldavel.boards.sbt;

/**
 * Additional information about a member. Role can be owner or member
 * 
 */
public enum SBTMemberType {
    /**
     * The Activity values are assigned by the Activities constructor, and the Community values by
     * the communities constructor.
     */
    Public,               // name 'Public' with userid of '*'
    ActivityOwner,        // owner at activity level
    ActivityMember,       // member at activity level
    CommunityOwner,       // owner of a Connections community
    CommunityMember,      // member of a Connections community
    ActivityCommunityOwners, // community owners entry at activity level
    ActivityCommunityMembers // community members entry at activity level
}
