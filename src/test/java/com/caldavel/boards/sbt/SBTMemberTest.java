/*
 * Unit tests that wrap an SBT Member and its Person contributor in SBTMember and check how the
 * entry is classified by role and category. They also check which id getId reports and what
 * getNewActivityMember rebuilds. The typeahead test uses the no-argument constructor and
 * setCategory only.
 */
package com.caldavel.boards.sbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.sbt.services.client.connections.common.Member;
import com.ibm.sbt.services.client.connections.common.Person;

import org.junit.Test;

/** How an ACL entry is classified (owner, member, public, community role) and turned back into an Activities member. */
public class SBTMemberTest {

	/**
	 * The role and category pick the type, and the userid and communityUuid go to the Person; the
	 * fifth Member argument stays null and "board" is passed as it is.
	 */
	private static SBTMember acl(String id, String name, String role, String category, String userid, String communityUuid) {
		return new SBTMember(new Member(id, name, role, category, null, new Person(userid, name, null, false, communityUuid)), "board");
	}

	@Test
	public void personsKeepTheirMemberIdAndRole() {
		SBTMember owner = acl("m1", "Alice", "owner", "person", "guid-1", null);
		assertEquals(SBTMemberType.ActivityOwner, owner.getType());
		assertTrue(owner.isPerson());
		// For a person, getId is the contributor's userid, while the rebuilt Member keeps the
		// entry id, m1.
		assertEquals("guid-1", owner.getId());
		assertEquals("m1", owner.getNewActivityMember().getId());
		assertEquals(SBTMemberType.ActivityMember, acl("m2", "Bob", "member", "person", "guid-2", null).getType());
		assertEquals(SBTMemberType.Public, acl("p", "Public", "reader", "public", "*", null).getType());
	}

	@Test
	public void communityRoleEntriesPointAtTheirCommunity() {
		// A community role entry has a userid like "X+owner". getId gives the community uuid, and
		// the rebuilt member's id is the part before "+" (X), with the community uuid as its
		// contributor userid.
		SBTMember owners = acl("m3", "Falcon (community owners)", "owner", "community", "X+owner", "comm-1");
		assertEquals(SBTMemberType.ActivityCommunityOwners, owners.getType());
		assertTrue(owners.isCommunity());
		assertFalse(owners.isStandaloneCommunity());
		assertEquals("comm-1", owners.getId());
		Member back = owners.getNewActivityMember();
		assertEquals("X", back.getId());
		assertEquals("comm-1", back.getContributor().getUserid());
		assertEquals(SBTMemberType.ActivityCommunityMembers, acl("m4", "Falcon (community members)", "member", "community", "X+member", "comm-1").getType());
		// A "+standalone" suffix marks the entry as a standalone community rather than a community
		// role.
		assertTrue(acl("m5", "Falcon", "member", "community", "X+standalone", "comm-1").isStandaloneCommunity());
	}

	@Test
	public void typeaheadCategoriesMapToBoardsTerms() {
		SBTMember m = new SBTMember();
		// Typeahead category names are mapped: "user" becomes person and "community group" becomes
		// community.
		m.setCategory("user");
		assertEquals("person", m.getCategory());
		m.setCategory("community group");
		assertEquals("community", m.getCategory());
	}
}
