/*
 * Holds SQL text as string constants, grouped by schema and table into nested abstract classes
 * that hold only constants. Each table class gives its table name and column names, and statements
 * are built from those constants by concatenation, so renaming a column constant changes every
 * statement built on it. Statements use named placeholders written :NAME, and list placeholders
 * written in (:NAME), which callers bind by name. Many constants are fragments, such as joins, AND
 * conditions, select-list additions and ORDER BY suffixes, that are appended to a base query in a
 * fixed order. Several fragments hard-code the aliases node, board, member, assignee or tree, so
 * they work only in queries that declare those aliases.
 */
package com.caldavel.boards.data.utilities;

import com.caldavel.boards.data.model.AccessType;
import com.caldavel.boards.data.model.DaoNode;

import java.util.HashSet;
import java.util.Set;

/**
 * For use with SQL statements,
 * all table names should be as constants in this class, which is
 * an aggregate of inner classes for each table.
 * The inner classes should contain only constants with column names,
 * plus any named queries using those constants, and any criteria fragments.
 */
public class SQL {

	public final static int MAX_PARAMS = 1000;

	// constant for use when building queries containing optional where clause elements
	public final static String STUB_WHERE_CLAUSE = " WHERE 1=1 "; //don't use "where 1=1" in string concatenation, the space is important.
	
	/**
	 * Statements over the ACTIVITIES schema. The queries declared directly here join several of
	 * its tables, and each nested class covers one table. A constant that calls a method, such as
	 * AccessType.getLevel(), is not a compile-time constant, so it is computed when this class
	 * initializes rather than inlined where it is used.
	 */
	public abstract static class Activities {

		// Queries spanning several activities tables
		public final static String SELECT_ACL_ENTRY_AND_PROFILE_FOR_NODE = "Select acl." + ACLEntry.ROLEID
				+ ", acl." + ACLEntry.MEMBERID
				+ ", acl." + ACLEntry.MEMBERTYPE + " as " + ACLEntry.MEMBERTYPE_ALIAS
				+ ", mp." + MemberProfile.MEMBERDISP
				+ ", mp." + MemberProfile.MEMBERTYPE + " as " + MemberProfile.MEMBERTYPE_ALIAS
				+ ", " + MemberProfile.EXID
				+ ", " + MemberProfile.DYNAMIC
				+ " FROM " + ACLEntry.TABLE + " acl "
				+ " INNER JOIN " + MemberProfile.TABLE + " mp on acl." + ACLEntry.MEMBERID + " = mp." + MemberProfile.MEMBERID
				+ " INNER JOIN " + Node.TABLE + " n on acl." + ACLEntry.OBJECTUUID + " = n." + Node.ACTIVITYUUID
				+ " WHERE n." + Node.NODEUUID + "=:" + Node.NODEUUID;

		/**
		 * Roles one member holds, one row per ACL entry, with the object each role applies to. It
		 * binds MEMBERID and aclMemberType, and the latter is compared with the ACL's own
		 * MEMBERTYPE column, so callers must bind the alias name, not MEMBERTYPE. The profile join
		 * only requires that a matching profile row exists; no profile column is filtered.
		 */
		public final static String SELECT_BOARD_ROLES_FOR_USER = "SELECT " + ACLEntry.ROLEID + ", acl." + ACLEntry.OBJECTUUID
				+ " FROM " + ACLEntry.TABLE + " acl "
				+ " INNER JOIN " + MemberProfile.TABLE + " mp on acl." + ACLEntry.MEMBERID + "=mp." + MemberProfile.MEMBERID
				+ " WHERE acl." + ACLEntry.MEMBERID + "=:" + ACLEntry.MEMBERID
				+ " AND acl." + ACLEntry.MEMBERTYPE + "=:" + ACLEntry.MEMBERTYPE_ALIAS;

		/**
		 * Takes no parameters. The two member-type levels come from AccessType.getLevel(), and
		 * MemberProfile.DYNAMIC_FALSE is concatenated as the digit 0. All of these are fixed when
		 * the class initializes. The query returns ACL roles whose profile has either type and is
		 * not dynamic.
		 */
		public final static String SELECT_BOARD_ROLES_FOR_PUBLIC = "SELECT " + ACLEntry.ROLEID + ", acl." + ACLEntry.OBJECTUUID
				+ " FROM " + ACLEntry.TABLE + " acl "
				+ " INNER JOIN " + MemberProfile.TABLE + " mp on acl." + ACLEntry.MEMBERID + "=mp." + MemberProfile.MEMBERID
				+ " WHERE (mp." + MemberProfile.MEMBERTYPE + "=" + AccessType.PUBLIC.getLevel()
				+ " OR mp." + MemberProfile.MEMBERTYPE + "=" + AccessType.ACT_DEFAULT_ORG.getLevel() + ")"
				+ " AND mp." + MemberProfile.DYNAMIC + "=" + MemberProfile.DYNAMIC_FALSE;

		/**
		 * Binds profileMemberType for the profile's type, DYNAMIC, and MEMBERDISP as a collection
		 * that fills the in (...) list, so groups are matched by display name, not by id. An empty
		 * collection leaves nothing inside in (), so the caller has to handle that case before
		 * running the query.
		 */
		public final static String SELECT_BOARD_ROLES_FOR_GROUPS = "SELECT " + ACLEntry.ROLEID + ", acl." + ACLEntry.OBJECTUUID
				+ " FROM " + ACLEntry.TABLE + " acl "
				+ " INNER JOIN " + MemberProfile.TABLE + " mp on acl." + ACLEntry.MEMBERID + "=mp." + MemberProfile.MEMBERID
				+ " WHERE mp." + MemberProfile.MEMBERTYPE + "=:" + MemberProfile.MEMBERTYPE_ALIAS
				+ " AND mp." + MemberProfile.DYNAMIC + "=:" + MemberProfile.DYNAMIC
				+ " AND mp." + MemberProfile.MEMBERDISP + " in (:" + MemberProfile.MEMBERDISP + ")";

		/**
		 * A row qualifies when the profile type matches profileMemberType or the ACL type matches
		 * aclMemberType, and in either case the profile's EXID is in the bound list. AND binds
		 * tighter than OR, so the parentheses are what keep the EXID filter applying to both
		 * alternatives.
		 */
		public final static String SELECT_BOARD_ROLES_FOR_COMMUNITIES = "SELECT " + ACLEntry.ROLEID + ", acl." + ACLEntry.OBJECTUUID
				+ " FROM " + ACLEntry.TABLE + " acl "
				+ " INNER JOIN " + MemberProfile.TABLE + " mp on acl." + ACLEntry.MEMBERID + "=mp." + MemberProfile.MEMBERID
				+ " WHERE (mp." + MemberProfile.MEMBERTYPE + "=:" + MemberProfile.MEMBERTYPE_ALIAS
				+ " OR acl." + ACLEntry.MEMBERTYPE + "=:" + ACLEntry.MEMBERTYPE_ALIAS + ")"
				+ " AND mp." + MemberProfile.EXID + " in (:" + MemberProfile.EXID + ")";

		/**
		 * Maps each external id in the bound EXID list to its internal MEMBERID, one row per
		 * profile found. Ids with no profile are simply missing from the result.
		 */
		public final static String SELECT_MEMBER_IDS_FOR_COMMUNITIES = "SELECT " + MemberProfile.EXID + ", " + MemberProfile.MEMBERID
				+ " FROM " + MemberProfile.TABLE
				+ " WHERE " + MemberProfile.EXID + " in (:" + MemberProfile.EXID + ")";

		/**
		 * An event qualifies when its OBJECTUUID equals its OBJECTDATA, OBJECTMSG2 is set, it
		 * concerns the bound OBJECTUUID, and it was created strictly after the bound CREATED time.
		 * The join then picks nodes in that activity whose NAME equals the event's OBJECTMSG.
		 * distinct folds repeated events for the same node into one row.
		 */
		public final static String SELECT_NODEUUIDS_MOVED_BY_ACTIVITIES = "SELECT distinct node." + Node.NODEUUID
				+ " FROM " + Event.TABLE + " event"
				+ " INNER JOIN " + Node.TABLE + " node on node." + Node.ACTIVITYUUID + "=event." + Event.OBJECTUUID
				+ " and node." + Node.NAME + "=event." + Event.OBJECTMSG
				+ " WHERE event." + Event.OBJECTUUID + "=event." + Event.OBJECTDATA
				+ " AND event." + Event.OBJECTMSG2 + " is NOT NULL"
				+ " AND event." + Event.OBJECTUUID + "=:" + Event.OBJECTUUID
				+ " AND event." + Event.CREATED + ">:" + Event.CREATED;

		/**
		 * Matches the bound EXID with LIKE, so wildcard characters in the value widen the match to
		 * many profiles. The result is every object whose ACL lists any of those profiles'
		 * members.
		 */
		public final static String SELECT_ACTIVITIES_FOR_COMMUNITY = "SELECT " + ACLEntry.OBJECTUUID
				+ " FROM " + ACLEntry.TABLE
				+ " WHERE " + ACLEntry.MEMBERID + " in (SELECT " + MemberProfile.MEMBERID
				+ " FROM " + MemberProfile.TABLE
				+ " WHERE " + MemberProfile.EXID + " like (:" + MemberProfile.EXID + "))";

		/**
		 * Same shape as the query above, but it tests with =, so wildcard characters in the bound
		 * EXID are compared literally.
		 */
		public final static String SELECT_ACTIVITIES_FOR_COMMUNITY_OWNER = "SELECT " + ACLEntry.OBJECTUUID
				+ " FROM " + ACLEntry.TABLE
				+ " WHERE " + ACLEntry.MEMBERID + " in (SELECT " + MemberProfile.MEMBERID
				+ " FROM " + MemberProfile.TABLE
				+ " WHERE " + MemberProfile.EXID + " = (:" + MemberProfile.EXID + "))";

		/**
		 * Names and ids of activity rows, meaning rows whose ACTIVITYUUID equals their own
		 * NODEUUID, for one member. The member join brings its own WHERE, so every fragment after
		 * it must start with AND, beginning with the NODETYPE exclusion. It binds MEMBERID,
		 * NODETYPE as a list of excluded types, and ISPATTERN. Rows whose ISDELETED or
		 * COMPLETESTAT is not 0 are dropped.
		 */
		public final static String SELECT_BOARD_TITLES_WHERE_NOT_TUNED_OUT_DELETED_OR_COMPLETED = "SELECT " + Node.NAME + ", " + Node.ACTIVITYUUID
				+ " FROM " + Node.TABLE + Node.ALIAS_NODE
				+ NodeMember.JOIN_TO_REMOVE_ACTIVITY_WHERE_TUNED_OUT
				+ Node.AND_NOT_EXCLUDED_NODE_PARAM
				+ " AND " + Node.ISPATTERN + "=(:" + Node.ISPATTERN + ") "
				+ " AND " + Node.ALIAS_NODE + "." + Node.ACTIVITYUUID + "=" + Node.ALIAS_NODE + "." + Node.NODEUUID + " "
				+ " AND " + Node.ISDELETED + "=0 AND " + Node.COMPLETESTAT + "=0";

		/**
		 * External ids of the members attached to one node, filtered by the bound FOLLOWING flag.
		 * The comma join with its condition in WHERE behaves as an inner join, so members without
		 * a profile row are left out.
		 */
		public final static String SELECT_FOLLOWER_GUIDS_FOR_BOARD = "SELECT profile." + MemberProfile.EXID
				+ " FROM " + MemberProfile.TABLE + " profile, " + NodeMember.TABLE + " member"
				+ " WHERE member." + NodeMember.MEMBERID + "=profile." + MemberProfile.MEMBERID
				+ " AND member." + NodeMember.NODEUUID + "= :" + NodeMember.NODEUUID
				+ " AND member." + NodeMember.FOLLOWING + "=:" + NodeMember.FOLLOWING;

		/**
		 * Same as the follower query, but the bound ININBOX value decides which members come back.
		 */
		public final static String SELECT_GUIDS_FOR_BOARD_BY_PRIORITY = "SELECT profile." + MemberProfile.EXID
				+ " FROM " + MemberProfile.TABLE + " profile, " + NodeMember.TABLE + " member"
				+ " WHERE member." + NodeMember.MEMBERID + "=profile." + MemberProfile.MEMBERID
				+ " AND member." + NodeMember.NODEUUID + "= :" + NodeMember.NODEUUID
				+ " AND member." + NodeMember.ININBOX + "=:" + NodeMember.ININBOX;

		/**
		 * Resolves board ids to community names through two copies of the profile table. The ACL
		 * member is MP1, and MP2 is the profile whose MEMBERID plus '+owner' equals MP1's EXID.
		 * For example, if MP2.MEMBERID is abc, only an MP1 with EXID abc+owner links to it, and
		 * the row returns MP2's EXID and MEMBERDISP with the ACL's OBJECTUUID. Boards with no such
		 * ACL entry return no row.
		 */
		public final static String SELECT_COMMUNITY_NAMES_FOR_BOARDS = "Select MP2." + MemberProfile.EXID
				+ ",  MP2." + MemberProfile.MEMBERDISP
				+ ",  acl." + ACLEntry.OBJECTUUID
				+ " FROM " + ACLEntry.TABLE + " acl, " + MemberProfile.TABLE + " MP1, " + MemberProfile.TABLE + " MP2"
				+ " WHERE acl." + ACLEntry.MEMBERID + "=MP1." + MemberProfile.MEMBERID
				+ " AND MP1." + MemberProfile.EXID + "=CONCAT(MP2." + MemberProfile.MEMBERID + ",'+owner')"
				+ " AND acl." + ACLEntry.OBJECTUUID + " in (:" + ACLEntry.OBJECTUUID + ")";

		/**
		 * Assignment rows linking a member to a node of an activity, each with its own completion
		 * status. ALIAS starts with a space so it can follow the table name directly, as in
		 * Node.JOIN_TO_GET_ASSIGNEES_WITH_NODE.
		 */
		public abstract class Assignee {
			public final static String TABLE = "ACTIVITIES.OA_ASSIGNEE";
            public final static String ALIAS = " assignee";
			public final static String ASSIGNEEID = "ASSIGNEEUUID";
			public final static String ACTIVITYUUID = "ACTIVITYUUID";
			public final static String NODEUUID = "NODEUUID";
			public final static String MEMBERID = "MEMBERID";
			public final static String COMPLETESTAT = "COMPLETESTAT";
			public final static String ORGID = "ORGID";
			/**
			 * The literal is embedded exactly as written, trailing spaces included, into
			 * Node.WHERE_ASSIGNED_TO_MULTIPLE, so its full text is the value compared against
			 * ASSIGNEDTO.
			 */
			public final static String MULTI_ASSIGNED_FLAG = "multipeople                         ";
			/**
			 * DISTINCT collapses a member who has several assignments into one row.
			 */
			public final static String SELECT_MEMBER_ID = "Select DISTINCT MEMBERID from "
					+ TABLE;
			/**
			 * Base select with no WHERE; the variants below append a filter.
			 * Node.SELECT_ASSIGNED_FOR_NODEUUID returns the same four column names, with NULL for
			 * ASSIGNEEUUID, so one row reader can handle results from either table.
			 */
			public final static String SELECT_ASSIGNED = "Select "
					+ ASSIGNEEID
					+ "," + NODEUUID + "," + COMPLETESTAT + "," + MEMBERID
					+ " from " + TABLE;
			public final static String SELECT_ASSIGNED_FOR_NODEUUID = SELECT_ASSIGNED
					+ " where "
					+ NODEUUID
					+ " = (:"
					+ NODEUUID
					+ ")";
			/**
			 * List variant that binds NODEUUID as a collection. For example, three node ids fill
			 * in (...) with three values and return every assignment of those three nodes.
			 */
			public final static String SELECT_ASSIGNED_FOR_NODEUUIDS = SELECT_ASSIGNED
					+ " where "
					+ NODEUUID
					+ " in (:"
					+ NODEUUID + ")";
			public final static String SELECT_ASSIGNED_FOR_ACTIVITYUUID = SELECT_ASSIGNED
					+ " where "
					+ ACTIVITYUUID
					+ "=(:"
					+ ACTIVITYUUID
					+ ")";
			/**
			 * Counts one member's assignment rows for one node of one activity. A result of 0
			 * means there is none, and a result above 1 means the same triple is stored more than
			 * once.
			 */
			public final static String SELECT_NUM_NODE_ASSIGNMENT_FOR_MEMBER = "Select COUNT("
					+ ASSIGNEEID
					+ ") from "
					+ TABLE
					+ " WHERE "
					+ ACTIVITYUUID
					+ "=(:"
					+ ACTIVITYUUID
					+ ")"
					+ " AND "
					+ NODEUUID
					+ "=(:"
					+ NODEUUID
					+ ")"
					+ " AND "
					+ MEMBERID + "=(:" + MEMBERID + ")";
			/**
			 * All five columns are bound by name, COMPLETESTAT included, so the caller must supply
			 * every value.
			 */
			public final static String INSERT_ASSIGNEE = "Insert into "
					+ TABLE
					+ " ("
					+ ASSIGNEEID
					+ ","
					+ ACTIVITYUUID
					+ ","
					+ NODEUUID
					+ ","
					+ MEMBERID
					+ ","
					+ COMPLETESTAT
					+ ") "
					+ "VALUES (:"
					+ ASSIGNEEID
					+ ",:"
					+ ACTIVITYUUID
					+ ",:"
					+ NODEUUID
					+ ",:"
					+ MEMBERID
					+ ",:"
					+ COMPLETESTAT
					+ ")";
			/**
			 * Changes only the completion status. The row is found by all four keys together, so a
			 * stale ASSIGNEEUUID or a different activity id matches nothing and updates zero rows.
			 */
			public final static String UPDATE_ASSIGNEE = "UPDATE " + TABLE
					+ " SET " + COMPLETESTAT + "=:" + COMPLETESTAT + " WHERE "
					+ ASSIGNEEID + "=:" + ASSIGNEEID + " AND " + ACTIVITYUUID
					+ "=:" + ACTIVITYUUID + " AND " + NODEUUID + "=:"
					+ NODEUUID + " AND " + MEMBERID + "=:" + MEMBERID;
			/**
			 * Moves every assignment of a node to the bound activity. The same ACTIVITYUUID
			 * parameter is both the new value and the <> guard, so rows already pointing there are
			 * skipped and the update count reflects only real changes.
			 */
			public final static String UPDATE_ASSIGNEE_ACTIVITYUUID_FOR_NODEUUID = "UPDATE "
					+ TABLE
					+ " SET "
					+ ACTIVITYUUID
					+ "=:"
					+ ACTIVITYUUID
					+ " WHERE "
					+ NODEUUID
					+ "=:"
					+ NODEUUID
					+ " AND " + ACTIVITYUUID + "<>:" + ACTIVITYUUID;

			/**
			 * Like UPDATE_ASSIGNEE, the delete needs all four keys to match.
			 */
			public final static String DELETE_ASSIGNMENT = "Delete from "
					+ TABLE + " WHERE " + ASSIGNEEID + "=:" + ASSIGNEEID
					+ " AND " + ACTIVITYUUID + "=:" + ACTIVITYUUID + " AND "
					+ NODEUUID + "=:" + NODEUUID + " AND " + MEMBERID + "=:"
					+ MEMBERID;
			
			/**
			 * Has no leading AND or OR, so the caller supplies the connective. It relies on the
			 * assignee alias set up by Node.JOIN_TO_GET_ASSIGNEES_WITH_NODE.
			 */
			public final static String NODE_ASSIGNED_TO = ALIAS + "."+ MEMBERID + "=(:" + MEMBERID + ")";
			/**
			 * After the outer join, a node with no assignee has NULL assignee columns, and the IS
			 * NULL branch keeps such nodes instead of letting the status test drop them. For
			 * example, binding COMPLETESTAT to 0 returns nodes with an open assignment and also
			 * nodes with no assignment at all.
			 */
			public final static String ASSIGNMENT_COMPLETE_STATUS = "(" + ALIAS + "."+ COMPLETESTAT + " IS NULL OR " + ALIAS + "." + COMPLETESTAT + "=(:" + COMPLETESTAT + "))";
			
		}

		/**
		 * Event log rows keyed by EVENTUUID. OBJECTUUID names the object an event concerns, and
		 * OBJECTDATA, OBJECTMSG and OBJECTMSG2 carry values that
		 * SELECT_NODEUUIDS_MOVED_BY_ACTIVITIES compares against node rows.
		 */
		public abstract class Event {
			public final static String TABLE = "ACTIVITIES.OA_EVENTLOG";
			public static final String EVENTUUID = "EVENTUUID";
			public static final String EVENTTYPE = "EVENTTYPE";
			public static final String OBJECTUUID = "OBJECTUUID";
			public static final String CREATED = "CREATED";
			public static final String MEMBERID = "MEMBERID";
			public static final String OBJECTDATA = "OBJECTDATA";
			public static final String OBJECTMSG = "OBJECTMSG";
			public static final String OBJECTMSG2 = "OBJECTMSG2";
			public static final String ISPRIVATE = "ISPRIVATE";
			/**
			 * Binds eight columns by name; OBJECTMSG2 is not among them.
			 */
			public static final String INSERT_SQL = "Insert into "
					+ TABLE
					+ " ("
					+ EVENTUUID
					+ ","
					+ EVENTTYPE
					+ ","
					+ OBJECTUUID
					+ ","
					+ CREATED
					+ ","
					+ MEMBERID
					+ ","
					+ OBJECTDATA
					+ ","
					+ OBJECTMSG
					+ ","
					+ ISPRIVATE
					+ ") "
					+ "VALUES (:" + EVENTUUID + ",:" + EVENTTYPE+ ",:" + OBJECTUUID
					+ ",:" + CREATED + ",:" + MEMBERID + ",:" + OBJECTDATA
					+ ",:" + OBJECTMSG + ",:" + ISPRIVATE + ")";

	        /**
	         * Distinct OBJECTDATA values from events on one object. CREATED is compared with >, so
	         * an event stamped exactly at the bound time is excluded.
	         */
	        public final static String SELECT_CHANGED_NODEUUIDS = "Select distinct OBJECTDATA " 
	        															+ "FROM " + TABLE + " WHERE " 
	        															+ OBJECTUUID + "=:" + OBJECTUUID + " and "
	        															+ CREATED + ">:" + CREATED;
	        
	        // EVENTTYPE values:
	        public final static int TYPE_CREATE = 4;
	        public final static int TYPE_UPDATE = 5;
	        public final static int TYPE_DELETE = 6;
	        public final static int TYPE_COMPLETE = 18;
	        public final static int TYPE_UNCOMPLETE = 19;
		}

		/**
		 * Member profiles, keyed by both an internal MEMBERID and an external EXID. The lookups
		 * below translate between the two keys.
		 */
		public abstract class MemberProfile {
			public final static String TABLE = "ACTIVITIES.OA_MEMBERPROFILE";

			public final static String EXID = "EXID";
			public final static String MEMBERID = "MEMBERID";
			public final static String MEMBERDISP = "MEMBERDISP";
			public final static String MEMBERTYPE = "MEMBERTYPE";
			public final static String EMAIL = "EMAIL";
			public final static String MEMBERTYPE_ALIAS = "profileMemberType"; //used when you have multiple tables with the MEMBERTYPE field yet want to query both.

			public final static String DYNAMIC = "DYNAMIC";
			public final static String CREATED = "CREATED";

			public final static String ISEXTERNAL = "ISEXTERNAL";
			public final static String LOCALE = "LOCALE";

			public final static String SELECT_MEMBER_ID = "Select " + MEMBERID
					+ " from " + TABLE + " where " + EXID + "=:" + EXID;
			public final static String SELECT_COMMUNITY_ID = "Select " + EXID
					+ " from " + TABLE + " where " + MEMBERID + "=:"
					+ MEMBERID;
			
			/**
			 * Selects the constant 0 as ISEXTERNAL, so a reader gets the same six columns as from
			 * SELECT_PROFILE_INFO_EXT, which reads the real column. Either base is finished by
			 * appending FOR_MEMBERID_IN or FOR_EXID_IN. For example, SELECT_PROFILE_INFO +
			 * FOR_EXID_IN ends in from ACTIVITIES.OA_MEMBERPROFILE where EXID in (:EXID).
			 */
			public final static String SELECT_PROFILE_INFO = "Select EXID,MEMBERID,MEMBERDISP,EMAIL, 0 as ISEXTERNAL,LOCALE from "
				+ MemberProfile.TABLE;
			public final static String SELECT_PROFILE_INFO_EXT = "Select EXID,MEMBERID,MEMBERDISP,EMAIL,ISEXTERNAL,LOCALE from "
				+ MemberProfile.TABLE;
			/**
			 * Both suffixes start with a space and the keyword where, so they go straight after a
			 * base query that has no WHERE yet.
			 */
			public final static String FOR_MEMBERID_IN = " where MEMBERID in (:MEMBERID)";
			public final static String FOR_EXID_IN = " where EXID in (:EXID)";
			
			//DYNAMIC constants
			public final static int DYNAMIC_FALSE = 0;
			public final static int DYNAMIC_TRUE = 1;
			
		    /**
		     * Binds all ten columns, each under its own name. The caller must therefore supply
		     * STATE, THEMEID, FLAGS and LMEMBERDISP as well.
		     */
		    public final static String INSERT_SQL = "Insert into ACTIVITIES.OA_MEMBERPROFILE " +
			"(EXID,MEMBERID,MEMBERDISP,MEMBERTYPE,DYNAMIC,CREATED,STATE,THEMEID,FLAGS,LMEMBERDISP) VALUES " +
			"(:EXID,:MEMBERID,:MEMBERDISP,:MEMBERTYPE,:DYNAMIC,:CREATED,:STATE,:THEMEID,:FLAGS,:LMEMBERDISP)";
		    
		    /**
		     * Counts profiles matching the bound MEMBERTYPE, DYNAMIC and STATE. STATE is declared
		     * further down, but it is a compile-time constant reached by qualified name, so Java
		     * allows the forward reference and inlines its text.
		     */
		    public final static String SELECT_NUM_PROFILES_FOR_TYPE = "Select COUNT("
					+ EXID
					+ ") from "
					+ MemberProfile.TABLE
					+ " WHERE " 
					+ MemberProfile.MEMBERTYPE + "=(:" + MemberProfile.MEMBERTYPE + ")"
					+ " AND "
					+ MemberProfile.DYNAMIC + "=(:" + MemberProfile.DYNAMIC + ")"
					+ " AND "
					+ MemberProfile.STATE + "=(:" + MemberProfile.STATE + ")";
		    
		    /**
		     * Appends ISEXTERNAL=0 after the three bound filters, so only profiles with that
		     * column at 0 are counted.
		     */
		    public final static String SELECT_NUM_PROFILES_FOR_TYPE_EXCLUDE_EXTERNAL = SELECT_NUM_PROFILES_FOR_TYPE
					+ " AND "
					+ MemberProfile.ISEXTERNAL + "=0";

		    public final static String STATE = "STATE";
		    public final static String THEMEID = "THEMEID";
		    public final static String FLAGS = "FLAGS";
		    public final static String LMEMBERDISP = "LMEMBERDISP";
		    
		}

		public abstract class Schema {
			public static final String TABLE = "ACTIVITIES.OA_SCHEMA";
			public static final String DBSCHEMAVER = "DBSCHEMAVER";
			public static final String RELEASEVER = "RELEASEVER";
			
			/**
			 * Has no WHERE, so it returns every row of the schema table.
			 */
			public static final String SELECT_CONNECTIONS_VERSION = "SELECT " + DBSCHEMAVER + ", " + RELEASEVER + " FROM " + TABLE;		
		}

		/**
		 * Access entries that tie an object to a member, with a role, mask and member type. When a
		 * query also reads the profile's MEMBERTYPE, this column is both returned and bound under
		 * MEMBERTYPE_ALIAS.
		 */
		public abstract class ACLEntry {
			public final static String TABLE = "ACTIVITIES.OA_ACLENTRY";
			public final static String ACLENTRYUUID = "ACLENTRYUUID";
			public final static String OBJECTUUID = "OBJECTUUID";
			public final static String MEMBERID = "MEMBERID";
			public final static String MEMBERTYPE = "MEMBERTYPE";
			public final static String MEMBERTYPE_ALIAS = "aclMemberType"; //used when you have multiple tables with the MEMBERTYPE field yet want to query both.
			public final static String MASK = "MASK";
			public final static String CREATED = "CREATED";
			public final static String CREATEDBY = "CREATEDBY";
			public final static String ROLEID = "ROLEID";
			public static final String ISBUSOWNER = "ISBUSOWNER";

			
			/**
			 * Deletes ACL rows for two fixed member ids from objects whose ACL also names the
			 * owner member of a bound community. Read from the inside out: profiles whose EXID is
			 * in :COMMUNITY_UUID give a MEMBERID, and that id plus '+owner' is matched against
			 * EXID to find the owner profile. Objects whose ACL lists that owner are the targets.
			 * The tab characters are the only separators between some fragments, for example
			 * between MEMBERID and FROM, so removing them would run keywords together.
			 */
			public final static String DELETE_PUBLIC_ACL_FOR_ACTIVITIES_IN_RESTRICTED_COMM = "DELETE FROM "
				+ TABLE
				+ " WHERE ("
				+ MEMBERID
				+ "='000000000000000000000000000000000005' OR "
				+ MEMBERID
				+ "='000000000000000000000000000000000001')"
				+ " AND "
				+ OBJECTUUID 
				+ " IN "
				+ "("
				+		"\tSELECT " + OBJECTUUID + " "
				+		"\tFROM " + TABLE + " "
				+		"\tWHERE " + MEMBERID + " IN ("
				+			"\t\tSELECT MEMBERID" 
				+			"\t\tFROM ACTIVITIES.OA_MEMBERPROFILE " 
				+			"\t\tWHERE EXID IN ("
				+				"\t\t\tSELECT MEMBERID||'+owner'"
				+				"\t\t\tFROM ACTIVITIES.OA_MEMBERPROFILE"
				+				"\t\t\tWHERE EXID IN (:COMMUNITY_UUID)" 
				+			"\t\t)"
				+		"\t)"
				+")";
			
			/**
			 * Uses the same WHERE text as DELETE_PUBLIC_ACL_FOR_ACTIVITIES_IN_RESTRICTED_COMM, so
			 * it returns, with all columns, exactly the rows that delete would remove. The two
			 * stay in step only if they are changed together.
			 */
			public final static String SELECT_PUBLIC_ACL_FOR_ACTIVITIES_IN_RESTRICTED_COMM = "SELECT * FROM "
				+ TABLE
				+ " WHERE ("
				+ MEMBERID
				+ "='000000000000000000000000000000000005' OR "
				+ MEMBERID
				+ "='000000000000000000000000000000000001')"
				+ " AND "
				+ OBJECTUUID 
				+ " IN "
				+ "("
				+		"\tSELECT " + OBJECTUUID + " "
				+		"\tFROM " + TABLE + " "
				+		"\tWHERE " + MEMBERID + " IN ("
				+			"\t\tSELECT MEMBERID" 
				+			"\t\tFROM ACTIVITIES.OA_MEMBERPROFILE " 
				+			"\t\tWHERE EXID IN ("
				+				"\t\t\tSELECT MEMBERID||'+owner'"
				+				"\t\t\tFROM ACTIVITIES.OA_MEMBERPROFILE"
				+				"\t\t\tWHERE EXID IN (:COMMUNITY_UUID)" 
				+			"\t\t)"
				+		"\t)"
				+")";
			
			/**
			 * Takes no parameters and applies to the whole table. Every row with the second fixed
			 * member id and MEMBERTYPE 8 is rewritten to the first fixed id with MEMBERTYPE 1.
			 */
			public final static String REPLACE_DEFAULT_ORG_MEMBER_WITH_PUBLIC = "UPDATE " 
				+ TABLE 
				+ " SET "
				+ MEMBERID
				+ "='000000000000000000000000000000000001', MEMBERTYPE=1"
				+ " WHERE " + MEMBERID + "='000000000000000000000000000000000005' AND " + MEMBERTYPE + "=8";

			 /**
			  * Uses the same WHERE as REPLACE_DEFAULT_ORG_MEMBER_WITH_PUBLIC, so it reads exactly
			  * the rows that update would change.
			  */
			 public final static String SELECT_DEFAULT_ORG_MEMBER = "SELECT * FROM "
				+ TABLE
				+ " WHERE " + MEMBERID + "='000000000000000000000000000000000005' AND " + MEMBERTYPE + "=8";

			/**
			 * Binds nine columns, CREATEDBY included. INSERT_ACL_ENTRIES_SQL below is the same
			 * statement without CREATEDBY, so the caller picks the form that matches the table's
			 * columns.
			 */
			public final static String INSERT_ACL_ENTRIES_SQL_PRE_55 = "Insert into "
					+ TABLE
					+ " ("
					+ ACLENTRYUUID
					+ ","
					+ OBJECTUUID
					+ ","
					+ MEMBERID
					+ ","
					+ MEMBERTYPE
					+ ","
					+ MASK
					+ ","
					+ CREATED
					+ ","
					+ CREATEDBY
					+ ","
					+ ROLEID
					+ "," 
					+ ISBUSOWNER
					+ ") "
					+ "VALUES (:"
					+ ACLENTRYUUID
					+ ",:"
					+ OBJECTUUID
					+ ",:"
					+ MEMBERID
					+ ",:"
					+ MEMBERTYPE
					+ ",:"					
					+ MASK
					+ ",:"
					+ CREATED
					+ ",:"
					+ CREATEDBY
					+ ",:"
					+ ROLEID
					+ ",:"
					+ ISBUSOWNER
					+ ")";
			
			public final static String INSERT_ACL_ENTRIES_SQL = "Insert into "
					+ TABLE
					+ " ("
					+ ACLENTRYUUID
					+ ","
					+ OBJECTUUID
					+ ","
					+ MEMBERID
					+ ","
					+ MEMBERTYPE
					+ ","
					+ MASK
					+ ","
					+ CREATED
					+ ","
					+ ROLEID
					+ "," 
					+ ISBUSOWNER
					+ ") "
					+ "VALUES (:"
					+ ACLENTRYUUID
					+ ",:"
					+ OBJECTUUID
					+ ",:"
					+ MEMBERID
					+ ",:"
					+ MEMBERTYPE
					+ ",:"					
					+ MASK
					+ ",:"
					+ CREATED
					+ ",:"
					+ ROLEID
					+ ",:"
					+ ISBUSOWNER
					+ ")";
		}

		/**
		 * Per-member rows for a node, holding that member's ININBOX, FOLLOWING and FAVORITE flags,
		 * a read mark and the last access time. ALIAS_MEMBER starts with a space, like the other
		 * aliases.
		 */
		public abstract class NodeMember {
			public final static String TABLE = "ACTIVITIES.OA_NODEMEMBER";
			public final static String ALIAS_MEMBER = " member";

			public final static String NMEMBERUUID = "NMEMBERUUID";

			public final static String NODEUUID = "NODEUUID";

			public final static String MEMBERID = "MEMBERID";

			public final static String CREATED = "CREATED";

			public final static String ININBOX = "ININBOX";

			public final static String READMARK = "READMARK";

			public final static String LASTACCESSED = "LASTACCESSED";
					
			public static final String FOLLOWING = "FOLLOWING";

			public static final String FAVORITE = "FAVORITE";
			
			/**
			 * Has no WHERE, so the caller appends its own filter; without one, every member's row
			 * for every node is returned.
			 */
			public final static String SELECT_MEMBER_ACTIVITIES_META = "SELECT " + NODEUUID + ", " + ININBOX + ", " + LASTACCESSED + ", " + FOLLOWING + ", " + FAVORITE + " FROM " + TABLE;     
			
			/**
			 * Updates one member's row for one node. If no row exists, it changes nothing, and the
			 * row has to be created with INSERT_MEMBERS_SQL.
			 */
			public final static String UPDATE_LAST_ACCESSED_FOR_NODE_AND_USER = "UPDATE " 
																						+ TABLE 
																						+ " SET " + LASTACCESSED + "=:" + LASTACCESSED 
																						+ " WHERE " + MEMBERID + "=:" + MEMBERID 
																						+ " AND " + NODEUUID + "=:" + NODEUUID;
			
			/**
			 * Writes all three flags together, so a caller changing one flag must still bind the
			 * current values of the other two.
			 */
			public final static String UPDATE_META_FOR_NODE_AND_USER = "UPDATE " 
																					+ TABLE 
																					+ " SET " + ININBOX + "=:" + ININBOX 
																					+ ", "+ FOLLOWING + "=:" + FOLLOWING
																					+ ", " + FAVORITE + "=:" + FAVORITE
																					+ " WHERE " + MEMBERID + "=:" + MEMBERID 
																					+ " AND " + NODEUUID + "=:" + NODEUUID;

			public final static String INSERT_MEMBERS_SQL = "Insert into "
					+ TABLE
					+ " ("
					+ NMEMBERUUID
					+ ","
					+ NODEUUID
					+ ","
					+ MEMBERID
					+ ","
					+ CREATED
					+ ","
					+ ININBOX
					+ ","
					+ READMARK
					+ ","
					+ LASTACCESSED
					+ ","
					+ FOLLOWING
					+ ","
					+ FAVORITE
					+ ") "
					+ "VALUES (:"
					+ NMEMBERUUID
					+ ",:"
					+ NODEUUID
					+ ",:"
					+ MEMBERID
					+ ",:"
					+ CREATED
					+ ",:"
					+ ININBOX
					+ ",:"
					+ READMARK
					+ ",:"
					+ LASTACCESSED
					+ ",:"
					+ FOLLOWING
					+ ",:" 
					+ FAVORITE
					+ ")";
			 
			 /**
			  * Works as an anti-join. The outer join looks, for each node's activity, for a row of
			  * the bound member with ININBOX=0, and the trailing WHERE keeps only nodes where no
			  * such row was found. The member conditions must stay in ON: moved into WHERE, they
			  * could never hold on a row whose NODEUUID is NULL, and the result would be empty.
			  * The parameter is named MEMBERID, the outer query must alias the node table as node,
			  * and fragments after it must start with AND.
			  */
			 public final static String JOIN_TO_REMOVE_ACTIVITY_WHERE_TUNED_OUT = " LEFT OUTER JOIN " + TABLE 
																						+ " member " 
																						+ " ON " 
																						+ " node." + Node.ACTIVITYUUID 
																						+ "= member." + NodeMember.NODEUUID 
																						+ " AND " 
																						+ " member." + NodeMember.ININBOX + "=0" 
																						+ " AND " + " member." + NodeMember.MEMBERID + "=:" + MemberProfile.MEMBERID
																						+ " WHERE " + " member." + NodeMember.NODEUUID + " is NULL ";
		}

		/**
		 * The node table. An activity is itself a node, one whose ACTIVITYUUID equals its
		 * NODEUUID, which is what NODE_IS_ACTIVITY tests. Most fragments here assume the outer
		 * query aliases this table as node, and its activity row as board where that join is used.
		 */
		public abstract static class Node {

			public final static String TABLE = "ACTIVITIES.OA_NODE";
			public final static String NODEUUID = "NODEUUID";
			public final static String NODEALIAS = "NODEALIAS";
			public final static String NODEFAMILY = "NODEFAMILY";
			public final static String ACTIVITYUUID = "ACTIVITYUUID";
			public final static String PARENTUUID = "PARENTUUID";
			public final static String NODEFIELDUUID = "NODEFIELDUUID";
			public final static String NODETYPE = "NODETYPE";
			public final static String NODETYPEUUID = "NODETYPEUUID";
			public final static String ISHIDDEN = "ISHIDDEN";
			public final static String ISDELETED = "ISDELETED";
			public final static String ISPRIVATE = "ISPRIVATE";
			public final static String ISPATTERN = "ISPATTERN";
			public final static String HASCHILDREN = "HASCHILDREN";
			public final static String PATTERNALIAS = "PATTERNALIAS";
			public final static String NAME = "NAME";
			public final static String DESCRIPTION = "DESCRIPTION";
			public final static String DESCMIMETYPE = "DESCMIMETYPE";
			public final static String DESCCREFUUID = "DESCCREFUUID";
			public final static String DESCCHECKSUM = "DESCCHECKSUM";
			public final static String CREATED = "CREATED";
			public final static String CREATEDBY = "CREATEDBY";
			public final static String LASTMOD = "LASTMOD";
			public final static String LASTMODBY = "LASTMODBY";
			public final static String LASTACCESSED = "LASTACCESSED";
			public final static String NPOSITION = "NPOSITION";
			public final static String CCREFUUID = "CCREFUUID";
			public final static String CURI = "CURI";
			public final static String DUEDATE = "DUEDATE";
			public final static String COMPLETESTAT = "COMPLETESTAT";
			public final static String STARTDATE = "STARTDATE";
			public final static String ASSIGNEDTO = "ASSIGNEDTO";
			public final static String OWNERMEMBERUUID = "OWNERMEMBERUUID";
			public final static String ISINTERNAL = "ISINTERNAL";
			public final static String FLAGS = "FLAGS";
			public final static String HASATMENTION = "HASATMENTION";
			public final static String SYSTEM_LASTMOD = "SYSTEM_LASTMOD";

			/**
			 * Declared as Number, so string concatenation uses its toString() and writes the
			 * digits 0 and 1 into the statements that use these values. That also makes those
			 * statements runtime values, computed when the class initializes, not compile-time
			 * constants.
			 */
			public final static Number ACCESS_EXTERNAL_VALUE = 0;
			public final static Number ACCESS_INTERNAL_VALUE = 1;						
			public final static String MIME_TYPE_HTML = "text/html";
			/**
			 * Filled once by the static block below with six column names: CREATED, LASTMOD,
			 * LASTACCESSED, DUEDATE, STARTDATE and SYSTEM_LASTMOD.
			 */
			public static Set<String> TIMESTAMP_COLUMN_IDS = new HashSet<String>();
			
			static {
				TIMESTAMP_COLUMN_IDS.add(CREATED);
				TIMESTAMP_COLUMN_IDS.add(LASTMOD);
				TIMESTAMP_COLUMN_IDS.add(LASTACCESSED);
				TIMESTAMP_COLUMN_IDS.add(DUEDATE);
				TIMESTAMP_COLUMN_IDS.add(STARTDATE);				
				TIMESTAMP_COLUMN_IDS.add(SYSTEM_LASTMOD);				
			}
			
			//  Named queries (using your favorite parameterized format)
			public final static String AND_NOT_EXCLUDED_NODE_PARAM = " AND NODETYPE NOT IN (:NODETYPE)";
			/**
			 * Embeds DaoNode.EXCLUSION_NODE_TYPES_STRING verbatim inside the parentheses, so that
			 * string must already be a valid SQL value list. AND_NOT_EXCLUDED_NODE_PARAM applies
			 * the same filter with the list bound as :NODETYPE.
			 */
			public final static String AND_NOT_EXCLUDED_NODE_STRING = " AND NODETYPE NOT IN (" + DaoNode.EXCLUSION_NODE_TYPES_STRING + ")";
			
			/**
			 * Unaliased form, for queries that read the node table without an alias. A node passes
			 * if ISPRIVATE is 0 or it was created by the bound CREATEDBY.
			 * AND_NODES_ARE_NOT_PRIVATE is the same test qualified with the node alias.
			 */
			public final static String AND_NOT_PRIVATE = " AND (" + Node.ISPRIVATE + "=0" + " OR " + Node.CREATEDBY + "=:" + Node.CREATEDBY + ")";  
			
			// For constructing WHERE clause elements
			public final static String TYPE_TASK = "activities/task";
			
			// Other criteria
			public final static String SELECT_CLAUSE = "Select * from " + TABLE;
			/**
			 * Both aliases start with a space, so TABLE + ALIAS_NODE reads ACTIVITIES.OA_NODE
			 * node, and the extra space at the front of ALIAS_NODE + "." + NAME does no harm.
			 */
			public final static String ALIAS_NODE =  " node";
			public final static String ALIAS_BOARD =  " board";			
			/**
			 * Selects only the three id columns; the Tree queries complete it with their own
			 * WHERE.
			 */
			public final static String SELECT_IDS_CLAUSE = "Select " + NODEUUID + ", " + ACTIVITYUUID + ", " + PARENTUUID + " from " + TABLE;
			public final static String SELECT_ACTIVITY_ID_FOR_NODE_ID = "Select " + ACTIVITYUUID + " from " + TABLE + " WHERE " + NODEUUID + "=:" + NODEUUID;
        	
			/**
			 * Has no leading connective. GET_DELETED_NODES_FOR_BOARD puts AND NOT in front of it
			 * to exclude the activity's own row.
			 */
			public final static String NODE_IS_ACTIVITY = ACTIVITYUUID + "=" + NODEUUID + " ";
        	
        	/**
        	 * Reads PARENTUUID and DESCRIPTION for nodes of the bound NODETYPE in one activity.
        	 * GET_BOARD_META_FOR_NODES does the same for the children of a list of parents.
        	 */
        	public final static String GET_BOARD_META_FOR_BOARD = "SELECT " + PARENTUUID + ", " + DESCRIPTION + " from " + TABLE + " WHERE " + NODETYPE + "=:" + NODETYPE + " AND " + ACTIVITYUUID + "=:" + ACTIVITYUUID;
        	public final static String GET_BOARD_META_FOR_NODES = "SELECT " + PARENTUUID + ", " + DESCRIPTION + " from " + TABLE + " WHERE " + NODETYPE + "=:" + NODETYPE + " AND " + PARENTUUID + " in (:" + PARENTUUID + ")";
        	
        	/**
        	 * Sets ISHIDDEN on every node of one type. The parameter is used both as the new value
        	 * and in the <> guard, so rows that already hold the value are not rewritten. Under
        	 * SQL's three-valued logic, NULL <> value is unknown, so rows with a NULL ISHIDDEN are
        	 * left unchanged.
        	 */
        	public final static String UPDATE_ALL_BOARD_META_HIDDEN = "UPDATE " 
																	+ TABLE 
																	+ " SET "
																	+ ISHIDDEN
																	+ "=:"
																	+ ISHIDDEN
					  			 
																	+ " WHERE " 
																	+ NODETYPE + "=:" + NODETYPE
																	+ " AND "+ ISHIDDEN + "<>:" + ISHIDDEN;    
        	
        	/**
        	 * Finds the single metadata node by activity, parent and type together.
        	 */
        	public final static String UPDATE_BOARD_META_FOR_BOARD_NODE = "UPDATE " 
																	+ TABLE 
																	+ " SET "
																	+ DESCRIPTION
																	+ "=:"
																	+ DESCRIPTION
					  			 
																	+ " WHERE " 
																	+ ACTIVITYUUID + "=:" + ACTIVITYUUID
																	+ " AND " + PARENTUUID + "=:" + PARENTUUID
																	+ " AND "+ NODETYPE + "=:" + NODETYPE;
        	
        	/**
        	 * Uses the same guard pattern as UPDATE_ALL_BOARD_META_HIDDEN, but binds NODETYPE as a
        	 * list, so one call can cover several types.
        	 */
        	public final static String UPDATE_ALL_BOARD_FAMILY =  "UPDATE " 
																	+ TABLE 
																	+ " SET "
																	+ NODEFAMILY
																	+ "=:"
																	+ NODEFAMILY
					  			 
																	+ " WHERE " 
																	+ NODETYPE + " in (:" + NODETYPE + ")"
																	+ " AND "+ NODEFAMILY + "<>:" + NODEFAMILY;

        	/**
        	 * Copies each row's own LASTMOD into SYSTEM_LASTMOD where SYSTEM_LASTMOD is older than
        	 * the bound time. Rows with a NULL SYSTEM_LASTMOD fail the < test and are not touched.
        	 */
        	public final static String UPDATE_NODES_SYSTEM_LASTMOD =  "UPDATE " 
																	+ TABLE 
																	+ " SET "
																	+ SYSTEM_LASTMOD
																	+ "=" + LASTMOD
																	+ " WHERE " 
																	+ SYSTEM_LASTMOD + " < :" + SYSTEM_LASTMOD;

        	/**
        	 * Moves the metadata node under a parent to a new activity, matching on parent and
        	 * type only.
        	 */
        	public final static String UPDATE_BOARD_META_ACTIVITYUUID_FOR_BOARD_NODE = "UPDATE " 
																							+ TABLE 
																							+ " SET "
																							+ ACTIVITYUUID
																							+ "=:"
																							+ ACTIVITYUUID
							  			 
																							+ " WHERE " 
																							+ PARENTUUID + "=:" + PARENTUUID
																							+ " AND "+ NODETYPE + "=:" + NODETYPE;
	
        	/**
        	 * Built on STUB_WHERE_CLAUSE, whose always-true 1=1 lets every following condition
        	 * start with AND. The result reads Select * from ACTIVITIES.OA_NODE WHERE 1=1  AND
        	 * ISDELETED=(:ISDELETED) AND ACTIVITYUUID=(:ACTIVITYUUID) AND NOT
        	 * ACTIVITYUUID=NODEUUID. It returns the activity's other nodes with the bound deleted
        	 * flag, never the activity row itself.
        	 */
        	public final static String GET_DELETED_NODES_FOR_BOARD = SELECT_CLAUSE + STUB_WHERE_CLAUSE
												    						+ " AND " + ISDELETED + "=(:" + ISDELETED + ")"
												    						+ " AND " + ACTIVITYUUID + "=(:" + ACTIVITYUUID + ")"
				 			    											+ " AND NOT " + NODE_IS_ACTIVITY;
        	
        	/**
        	 * Joins each node to its activity row under the board alias.
        	 * AND_BOARD_IS_NOT_DELETED_OR_COMPLETED, AND_TEMPLATE and SELECT_BOARD_NAME need this
        	 * join. As an inner join, it drops nodes whose activity row is missing.
        	 */
        	public final static String JOIN_TO_GET_ACTIVITY_NODE_WITH_NODE = " INNER JOIN " + Node.TABLE 
        																	+ Node.ALIAS_BOARD + " "
        																	+ " ON "
        																	+ Node.ALIAS_NODE + "." + Node.ACTIVITYUUID 
        																	+ " = " + Node.ALIAS_BOARD + "." + Node.NODEUUID;
        	
        	/**
        	 * An outer join, so nodes without assignees stay in the result with NULL assignee
        	 * columns. A node with three assignees yields three rows.
        	 */
        	public final static String JOIN_TO_GET_ASSIGNEES_WITH_NODE = " LEFT OUTER JOIN " + Assignee.TABLE 
																			+ Assignee.ALIAS + " "
																			+ " ON "
																			+ Node.ALIAS_NODE + "." + Node.NODEUUID
																			+ " = " + Assignee.ALIAS + "." + Assignee.NODEUUID;
           	
        	public final static String AND_NODES_ARE_NOT_PRIVATE = " AND (" 
        		+ Node.ALIAS_NODE + "." + Node.ISPRIVATE + "=0" + " OR "
        		+ Node.ALIAS_NODE + "." + Node.CREATEDBY + "=:" + Node.CREATEDBY + ")";  
        	
        	/**
        	 * Keeps undeleted task nodes and excludes the activity row. The type is embedded as
        	 * the quoted literal from TYPE_TASK, not bound as a parameter.
        	 */
        	public final static String AND_NODES_ARE_TODOS = " AND "  
											        	+ Node.ALIAS_NODE + "." + Node.NODETYPE + "='" + Node.TYPE_TASK + "'" +
											        	" AND "
											        	+ Node.ALIAS_NODE + "." + Node.ISDELETED + "=0"
											        	+ " AND "
											        	+ Node.ALIAS_NODE + "." + Node.ACTIVITYUUID + " <> " + Node.ALIAS_NODE + "." + Node.NODEUUID;
        	
        	
        	public final static String AND_BOARD_IS_NOT_DELETED_OR_COMPLETED = 
			    										" AND " 
			    										+ Node.ALIAS_BOARD + "." + Node.ISDELETED + "=0"
			    										+ " AND "
			    										+ Node.ALIAS_BOARD + "." + Node.COMPLETESTAT + "=0";

			public final static String BOARD_NAME_ALIAS = "boardName";
        	
        	/**
        	 * Starts with a comma because it extends an existing select list. It reads the board
        	 * alias, so the board join must be present, and the name comes back as boardName.
        	 */
        	public final static String SELECT_BOARD_NAME = ", "
        																	+ Node.ALIAS_BOARD + "." + Node.NAME + " as " + BOARD_NAME_ALIAS;
						        	
			/**
			 * This fragment and the two below have no leading AND, so the caller joins them with
			 * AND or OR. Each binds a parameter named after its own column.
			 */
			public final static String NODE_CREATED_BY = Node.ALIAS_NODE
																	+ "." + Node.CREATEDBY + "=(:"
																	+ Node.CREATEDBY + ")";
			
			public final static String NODE_ASSIGNED_TO = Node.ALIAS_NODE
																	+ "." + Node.ASSIGNEDTO + "=(:"
																	+ Node.ASSIGNEDTO + ")";
			
			public final static String COMPLETE_STATUS = Node.ALIAS_NODE
															+ "." + Node.COMPLETESTAT + "=(:"
															+ Node.COMPLETESTAT + ")";

        	public final static String AND_TEMPLATE = " AND "
											        	+ Node.ALIAS_BOARD + "." + Node.ISPATTERN + "=(:"
											        	+ Node.ISPATTERN + ")";

			
        	public final static String AND_IN_BOARD = " AND "
											        	+ Node.ALIAS_NODE + "." + Node.ACTIVITYUUID + "=(:"
											        	+ Node.ACTIVITYUUID + ")";

        	/**
        	 * Binds ACTIVITYUUID as a collection, where AND_IN_BOARD binds a single value under
        	 * the same name.
        	 */
        	public final static String AND_IN_BOARD_LIST = " AND "
											        	+ Node.ALIAS_NODE + "." + Node.ACTIVITYUUID + " in (:"
											        	+ Node.ACTIVITYUUID + ")";
			
        	/**
        	 * Orders by due date ascending, then by last modification newest first among equal due
        	 * dates.
        	 */
        	public final static String ORDER_BY_NODE_DUE_AND_LAST_UPDATED = " ORDER BY " 
										        	+ Node.ALIAS_NODE + "." + Node.DUEDATE + ", "
										        	+ Node.ALIAS_NODE + "." + Node.LASTMOD + " desc";
			
			/**
			 * Nodes by id list, skipping excluded types; NODETYPE and NODEUUID are both bound as
			 * collections.
			 */
			public final static String SELECT_NODES_WHERE_ID = SELECT_CLAUSE + STUB_WHERE_CLAUSE
		    												+ AND_NOT_EXCLUDED_NODE_PARAM
		 			    				                                + " AND " + NODEUUID + " in (:" + NODEUUID + ")";
			
			public final static String SELECT_NODE_IDS_FOR_ACTIVITY = "SELECT " + Node.NODEUUID + " from " + TABLE + " Where " + ACTIVITYUUID + "=(:" + ACTIVITYUUID + ")";

			/**
			 * Distinct activity ids that have any node modified strictly after the bound time.
			 */
			public final static String SELECT_ACTIVITY_IDS_MODIFIED_AFTER = "SELECT distinct " + Node.ACTIVITYUUID + " from " + TABLE + " Where " + LASTMOD + " > (:" + LASTMOD + ")";
			
			public final static String SELECT_NODE_NAMES = "SELECT " + Node.NAME + " from " + TABLE + " Where " + Node.NODEUUID + " in (:" + Node.NODEUUID + ")";

			 /**
			  * Activity rows whose ISINTERNAL equals ACCESS_EXTERNAL_VALUE; takes no parameters.
			  */
			 public final static String SELECT_EXTERNAL_ACTIVITY_IDS = "SELECT " + Node.ACTIVITYUUID + " from " + TABLE + " Where " + Node.ACTIVITYUUID + "=" + Node.NODEUUID + " " +
					 												" AND " + ISINTERNAL + "=" + ACCESS_EXTERNAL_VALUE;	

			 /**
			  * Marks the listed ids as internal, but only where the id is an activity row, so ids
			  * of other nodes in the list change nothing.
			  */
			 public final static String UPDATE_ACTIVITY_NODES_TO_BE_INTERNAL = "UPDATE " 
				 																+ Node.TABLE 
				 																+ " SET "
				 																+ ISINTERNAL
				 																+ "=" + ACCESS_INTERNAL_VALUE

				 																+ " WHERE " 
				 																+ NODEUUID + " in (:" + NODEUUID + ")" 
				 																+ " AND "+ ACTIVITYUUID + "=" + NODEUUID + " ";

			 //select the assignee stored on this Node unless it is the given one
			 public final static String SELECT_ASSIGNED_FOR_NODEUUID = "SELECT "
					 +"NULL as "+ Assignee.ASSIGNEEID
					 +", "
					 +NODEUUID+" as "+ Assignee.NODEUUID
					 +", "
					 +COMPLETESTAT+" as "+ Assignee.COMPLETESTAT
					 +", "
					 +ASSIGNEDTO+" as "+ Assignee.MEMBERID
					 +" FROM "+ TABLE
					 + " WHERE " + NODEUUID + "=(:" + NODEUUID + ")" + " AND " + ASSIGNEDTO  + "<>(:" + ASSIGNEDTO + ")";
						 
			 /**
			  * Deletes only when NODEUUID, PARENTUUID and NODETYPE all match, so a node with a
			  * different parent or type is left in place.
			  */
			 public final static String DELETE_NODE_FOR_NODE_TYPE = "Delete from " + TABLE + " WHERE " + NODEUUID + " = (:" + NODEUUID + ") AND " + PARENTUUID + " = (:" + PARENTUUID + ") AND " + NODETYPE + " = (:" + NODETYPE + ")";
			 
			 /**
			  * LOWER makes the name sort case-insensitive; ORDER_BY_POSITION sorts by the stored
			  * NPOSITION instead.
			  */
			 public final static String ORDER_BY_LOWER_NAME = " ORDER BY LOWER(" + Node.NAME + ")";

			 public final static String ORDER_BY_POSITION = " ORDER BY " + Node.NPOSITION;
			 
			 //Tasks Metrics Code
			 public final static String SELECT_NUM_TASKS_COMPLETED = "numTasksCompleted";
			 /**
			  * These names are the column aliases the SUB_COUNT_ subqueries give their results, so
			  * results can be read back under them.
			  */
			 public final static String SELECT_NUM_TASKS_OVERDUE = "numTasksOverdue";
			 public final static String SELECT_NUM_TASKS = "numTasks";
			 
			 /**
			  * A correlated subquery evaluated for each outer row. It needs the outer node alias,
			  * and counts the activity's undeleted task nodes with COMPLETESTAT 1, returned as
			  * numTasksCompleted.
			  */
			 public final static String SUB_COUNT_TASKS_COMPLETED = "(Select COUNT(*) FROM " + TABLE + " s1 WHERE " 
			 + "s1." + ACTIVITYUUID + "= node." + NODEUUID + " AND "
			 + "s1." + ISDELETED + "=0 AND " + "s1." + NODETYPE + " = 'activities/task' and s1." + COMPLETESTAT + "=1) as numTasksCompleted";
			 
			  /**
			   * Counts undeleted, incomplete tasks of the activity whose due date is set and
			   * earlier than the bound DUEDATE; a task due exactly at that time is not counted.
			   * Reusing the alias s1 is fine because each subquery has its own scope.
			   */
			  public final static String SUB_COUNT_TASKS_OVERDUE = "(Select COUNT(*) FROM " + TABLE + " s1 WHERE " 
					 + "s1." + ACTIVITYUUID + "= node." + NODEUUID + " AND "
					 + "s1." + ISDELETED + "=0 AND (" + "s1." + DUEDATE + " IS NOT NULL AND " + "s1." + DUEDATE + " < (:" + Node.DUEDATE + ")" 
					 + ") AND" + " s1." + NODETYPE + " = 'activities/task' and s1." + COMPLETESTAT + "=0) as numTasksOverdue";
			 
			  /**
			   * Counts all undeleted tasks of the activity. Example: an activity with five tasks,
			   * one of them deleted and two of the rest completed, gives numTasks 4 and
			   * numTasksCompleted 2.
			   */
			  public final static String SUB_COUNT_TASKS = "(Select COUNT(*) FROM " + TABLE + " s2 WHERE " 
						 + "s2." + ACTIVITYUUID + "= node." + NODEUUID + " AND "
						 + "s2." + ISDELETED + "=0 AND " 
					+ "s2." + Node.NODETYPE + " = 'activities/task') as "+ SELECT_NUM_TASKS;
			  
			  /**
			   * Starts with where, so it follows a base query that has no WHERE yet. It quotes
			   * Assignee.MULTI_ASSIGNED_FLAG as a literal, trailing spaces included.
			   */
			  public final static String WHERE_ASSIGNED_TO_MULTIPLE = " where " + ASSIGNEDTO + " = '" + Assignee.MULTI_ASSIGNED_FLAG + "'";

			  /**
			   * Copies PARENTUUID into NODEFIELDUUID for nodes of the bound family and type where
			   * the two differ. Rows with a NULL in either column fail the <> test and stay
			   * unchanged.
			   */
			  public final static String UPDATE_ALL_FIELD_IDS = "UPDATE " 
					+ TABLE 
					+ " SET "
					+ NODEFIELDUUID
					+ "=" + PARENTUUID
	  			 
					+ " WHERE " 
					+ NODEFAMILY + "=:" + NODEFAMILY  
					+ " AND "+ PARENTUUID + "<>" + NODEFIELDUUID + "" 
					+ " AND "+ NODETYPE + "=:" + NODETYPE;
		}

		/**
		 * Tags on nodes; each row gives a node, a tag name, a type and an owner.
		 */
		public abstract class Tag {
			public final static String TABLE = "ACTIVITIES.OA_TAG";
			public final static String TAGUUID = "TAGUUID";
			public final static String NODEUUID = "NODEUUID";
			public final static String TAGTYPE = "TAGTYPE";
			public final static String NAME = "NAME";
			public final static String OWNER = "OWNER";
			public final static String CREATED = "CREATED";
			public final static String CREATEDBY = "CREATEDBY";
			public final static String LASTMOD = "LASTMOD";
			public final static String LASTMODBY = "LASTMODBY";
			public final static String ACTIVITYUUID = "ACTIVITYUUID";
			
		    public final static String SELECT_NODEUUID_AND_TAG = "Select " + NODEUUID + "," + NAME + " from " + TABLE;
		    public final static String SELECT_TAGUUID_AND_TAG_FOR_NODEUUID = "Select " + TAGUUID + "," + NAME + " from " + TABLE 
		    			+ " WHERE " + NODEUUID + "=:" + NODEUUID;
		    /**
		     * Returns one NODEUUID per tag created after the bound time, so a node tagged twice in
		     * that period appears twice.
		     */
		    public final static String SELECT_NODEUUIDS_TAGGED_SINCE = "SELECT NODEUUID FROM " + TABLE + " WHERE CREATED>:CREATED";
		    public final static String DELETE_TAGS_FOR_TAGUUID = "Delete from " + TABLE + " WHERE " + TAGUUID + " in (:" + TAGUUID + ")";
		    
		    /**
		     * Writes ACTIVITYUUID and leaves out the audit columns. INSERT_TAGS_SQL_PRE_55 below
		     * writes CREATED, CREATEDBY, LASTMOD and LASTMODBY instead, and no ACTIVITYUUID.
		     */
		    public final static String INSERT_TAGS_SQL = "Insert into "
				+ TABLE 
				+ " ("
					+ TAGUUID + "," 
					+ NODEUUID + ","
					+ TAGTYPE + ","
					+ NAME + ","
					+ OWNER+ ","
					+ ACTIVITYUUID
				+ ") "
				+ "VALUES (:"
					+ TAGUUID + ",:" 
					+ NODEUUID + ",:"
					+ TAGTYPE + ",:"
					+ NAME + ",:"
					+ OWNER + ",:"
					+ ACTIVITYUUID 
				+ ")";
		    
			public final static String INSERT_TAGS_SQL_PRE_55 = "Insert into "
				+ TABLE 
				+ " ("
					+ TAGUUID + "," 
					+ NODEUUID + ","
					+ TAGTYPE + ","
					+ NAME + ","
					+ OWNER+ ","
					+ CREATED + ","
					+ CREATEDBY + ","
					+ LASTMOD + ","
					+ LASTMODBY
				+ ") "
				+ "VALUES (:"
					+ TAGUUID + ",:" 
					+ NODEUUID + ",:"
					+ TAGTYPE + ",:"
					+ NAME + ",:"
					+ OWNER + ",:"
					+ CREATED + ",:"
					+ CREATEDBY + ",:"
					+ LASTMOD + ",:"
					+ LASTMODBY 
				+ ")";
		}
		
		/**
		 * Member mentions in nodes, one row per node and member. Its read, delete-by-id-list and
		 * insert statements follow the same pattern as Tag.
		 */
		public abstract class Mention {
            public final static String TABLE = "ACTIVITIES.OA_MENTION";
            public final static String MENTIONUUID = "MENTIONUUID";
            public final static String NODEUUID = "NODEUUID";
            public final static String MEMBERID = "MEMBERID";
            
            public final static String SELECT_NODEUUID_AND_MEMBERID = "Select " + NODEUUID + "," + MEMBERID + " from " + TABLE;
            public final static String SELECT_MENTIONUUID_AND_MEMBERID_FOR_NODEUUID = "Select " + MENTIONUUID + "," + MEMBERID + " from " + TABLE 
                    + " WHERE " + NODEUUID + "=:" + NODEUUID;
            public final static String DELETE_MENTIONS_FOR_MENTIONUUID = "Delete from " + TABLE + " WHERE " + MENTIONUUID + " in (:" + MENTIONUUID + ")";
            
            public final static String INSERT_MENTIONS_SQL = "Insert into "
                + TABLE 
                + " ("
                    + MENTIONUUID + "," 
                    + NODEUUID + ","
                    + MEMBERID
                + ") "
                + "VALUES (:"
                    + MENTIONUUID + ",:" 
                    + NODEUUID + ",:"
                    + MEMBERID
                + ")"; 
        }
		
		/**
		 * Rows that pair a NODEUUID with one ANCESTORUUID at level NLEVEL, so SELECT_PARENTS and
		 * SELECT_CHILDREN each answer one direction with a single lookup.
		 * JOIN_TO_REMOVE_ORPHANED_NODES needs the outer alias node. It keeps only nodes that have
		 * a tree row whose ancestor is their own activity at NLEVEL 0, so a node without that row
		 * drops out of any query using the join.
		 */
		public abstract class Tree {
			public final static String TABLE = "ACTIVITIES.OA_TREE";
			public final static String NODEUUID = "NODEUUID";
			public final static String ANCESTORUUID = "ANCESTORUUID";
			public final static String NLEVEL = "NLEVEL";
			
		    public final static String INSERT_SQL = "Insert into "
			+ TABLE 
			+ " ("
			+ NODEUUID + "," 
			+ ANCESTORUUID + ","
			+ NLEVEL + ") "
			+ "VALUES (:"
			+ NODEUUID + ",:" 
			+ ANCESTORUUID + ",:"
			+ NLEVEL + ")";
			
			/**
			 * Neither lookup orders its rows; append ORDER_BY_LEVEL when order by level matters.
			 */
			public final static String SELECT_PARENTS = "Select " + ANCESTORUUID + " from " + TABLE + " where " + NODEUUID + "=:" + NODEUUID;
			public final static String SELECT_CHILDREN = "Select " + NODEUUID + " from " + TABLE + " where " + ANCESTORUUID + "=:" + ANCESTORUUID;
			public final static String ORDER_BY_LEVEL = " ORDER BY " + NLEVEL; 
			
       	 	public final static String SELECT_TREE_NODES_FOR_IDS = Node.SELECT_IDS_CLAUSE + " WHERE " + Node.NODEUUID + " in (:" + Node.NODEUUID + ")";
	 			    				
			
       	 	/**
       	 	 * Returns the id columns of every node that has a tree row under the bound ancestor.
       	 	 */
       	 	public final static String SELECT_TREE_NODES_FOR_ANCESTOR = Node.SELECT_IDS_CLAUSE  
																				+ " WHERE " + Node.NODEUUID 
																				+ " in (Select " + NODEUUID 
																				+  " from " + TABLE 
																				+  " where " + ANCESTORUUID + "=:" + ANCESTORUUID + ")";
       	 	
			/**
			 * Returns the id columns of all nodes of one activity, except the excluded types bound
			 * as NODETYPE.
			 */
			public final static String SELECT_TREE_NODES_FOR_ACTIVITY = Node.SELECT_IDS_CLAUSE + " WHERE "
																			+ Node.ACTIVITYUUID + "=(:" + Node.ACTIVITYUUID + ")"
					                                								+ " AND " + Node.NODETYPE + " NOT IN (:" + Node.NODETYPE + ")";
			
			/**
			 * Removes every tree row of the nodes found under the bound ancestor, not only the
			 * rows naming that ancestor, so those nodes also lose their rows for every other
			 * ancestor.
			 */
			public final static String DELETE_TREE_ROWS_FOR_ANCESTOR = "Delete from " + TABLE + " WHERE " + Tree.NODEUUID 
			+ " in (Select " + Tree.NODEUUID + " from " + Tree.TABLE + " where " + Tree.ANCESTORUUID + "=:" + Tree.ANCESTORUUID + ")";
			
			/**
			 * Takes node ids from the node table by ACTIVITYUUID and deletes all their tree rows.
			 * Tree rows whose node no longer exists in the node table are not reached.
			 */
			public final static String DELETE_TREE_ROWS_FOR_ACTIVITIY = "Delete from " + TABLE + " WHERE " + Tree.NODEUUID 
			+ " in (SELECT " + Tree.NODEUUID + " from " + Node.TABLE +  " Where " + Node.ACTIVITYUUID + "=(:" + Node.ACTIVITYUUID + "))";
			
			//This query assumes that you are using node as table alias name
			public final static String ALIAS = "tree";
			// node. => refers to the node table
			// tree. => refers to the tree table
			public final static String JOIN_TO_REMOVE_ORPHANED_NODES = 
				" INNER JOIN " + TABLE 
				+ " "+ Tree.ALIAS +
				" on "  + Tree.ALIAS + "." + NODEUUID 
				+ "=" + Node.ALIAS_NODE + "." + NODEUUID 
				+ " and " + Tree.ALIAS + "." + ANCESTORUUID  
				+ "=" + Node.ALIAS_NODE + "." + Node.ACTIVITYUUID
				+ " and " + Tree.ALIAS + "." + NLEVEL  
				+ "=0";
			
			/**
			 * Returns the ancestors of a list of nodes, with each ancestor's NAME, ISPRIVATE and
			 * NODETYPE. The <> test drops rows that pair a node with itself. ORDER BY NLEVEL sorts
			 * across all requested nodes at once, so rows of different nodes are interleaved.
			 */
			public final static String SELECT_ANCESTORS_FOR_NODE_IDS = "SELECT "  
																			+ Tree.ALIAS + "." + Tree.NODEUUID + ", "  
																			+ Tree.ALIAS + "." + Tree.NLEVEL + ", "   
																			+ Tree.ALIAS + "." + Tree.ANCESTORUUID + ", "  
																			+ Node.ALIAS_NODE + "." + Node.NAME + ", "  
																			+ Node.ALIAS_NODE + "." + Node.ISPRIVATE + ", "  
																			+ Node.ALIAS_NODE + "." + Node.NODETYPE + 
																			" FROM " 
																			+ TABLE + " "+ Tree.ALIAS + ", " 
																			+ Node.TABLE + Node.ALIAS_NODE +
																			" WHERE " 
																			+ Tree.ALIAS + "." + Tree.ANCESTORUUID 
																			+ "=" + Node.ALIAS_NODE + "." + Node.NODEUUID 
																			+ " AND " + Tree.ALIAS + "." + Tree.NODEUUID 
																			+ " in (:" + Tree.NODEUUID + ")" 
																			+ " AND " + Tree.ALIAS + "." + Tree.NODEUUID 
																			+ " <> " + Tree.ALIAS  + "." + Tree.ANCESTORUUID +
																			" ORDER BY " + Tree.ALIAS + "." + Tree.NLEVEL;

		}
	}
	
		
	/**
	 * Queries on the SNCOMM schema, written with literal table and column names and short aliases.
	 * The nested classes hold the same names as constants. Its MemberProfile shadows
	 * Activities.MemberProfile, so inside this class the plain name means the SNCOMM table.
	 */
	public abstract class Community {
        /**
         * Finds one user's roles in one community in two ways: directly through MEMBER, and
         * through groups the user belongs to. UNION removes duplicate rows, so a role reached both
         * ways is returned once. COMMUNITY_UUID and DIRECTORY_UUID each appear twice but are bound
         * once by name.
         */
        public static final String SELECT_ROLE_FOR_COMM_USER = "SELECT m.ROLE FROM SNCOMM.MEMBER m "
			+ " INNER JOIN SNCOMM.MEMBERPROFILE mp on  m.MEMBER_UUID=mp.MEMBER_UUID"
			+ " WHERE m.COMMUNITY_UUID=:COMMUNITY_UUID"
			+ " AND mp.DIRECTORY_UUID=:DIRECTORY_UUID"
				
			//user via groups
			+ " UNION (" 
			+ "SELECT gm.ROLE FROM SNCOMM.GROUPMEMBER gm "
			+ " INNER JOIN SNCOMM.PERSON_TO_GROUP pg on gm.GROUP_UUID=pg.GROUP_UUID"
			+ " INNER JOIN SNCOMM.MEMBERPROFILE mp on mp.MEMBER_UUID=pg.MEMBER_UUID"
			+ " WHERE gm.COMMUNITY_UUID=:COMMUNITY_UUID"
			+ " AND mp.DIRECTORY_UUID=:DIRECTORY_UUID"
			+ ")";
		
		/**
		 * All of one user's direct memberships. The join to COMMUNITY as c is what lets
		 * AND_NOT_DELETED be appended.
		 */
		public static final String SELECT_USER_COMMUNITY_ROLES = "SELECT m.COMMUNITY_UUID, m.ROLE FROM SNCOMM.MEMBER m "
			+ " INNER JOIN SNCOMM.MEMBERPROFILE mp on m.MEMBER_UUID=mp.MEMBER_UUID"
			+ " INNER JOIN SNCOMM.COMMUNITY c on c.COMMUNITY_UUID=m.COMMUNITY_UUID"
			+ " WHERE mp.DIRECTORY_UUID=:DIRECTORY_UUID";		

		/**
		 * Returns the same two columns as SELECT_USER_COMMUNITY_ROLES, reached through group
		 * membership, and also declares c.
		 */
		public static final String SELECT_USER_GROUP_COMMUNITY_ROLES = "SELECT gm.COMMUNITY_UUID, gm.ROLE FROM SNCOMM.GROUPMEMBER gm " 
			+ " INNER JOIN SNCOMM.PERSON_TO_GROUP pg on gm.GROUP_UUID=pg.GROUP_UUID"
			+ " INNER JOIN SNCOMM.MEMBERPROFILE mp on pg.MEMBER_UUID=mp.MEMBER_UUID"
			+ " INNER JOIN SNCOMM.COMMUNITY c on c.COMMUNITY_UUID=gm.COMMUNITY_UUID"
			+ " WHERE mp.DIRECTORY_UUID=:DIRECTORY_UUID";
			
		/**
		 * Reads alias c, which only the two role-listing queries declare;
		 * SELECT_ROLE_FOR_COMM_USER has no c.
		 */
		public static final String AND_NOT_DELETED = " AND c.DELETE_STATE=0";
		
		//select the followers of the given communities
		public final static String SELECT_FOLLOWER_GUIDS_FOR_COMMUNITY = "SELECT profile.DIRECTORY_UUID FROM SNCOMM.MEMBERPROFILE profile, SNCOMM.FOLLOWING follow, SNCOMM.MEMBER m WHERE " 
			+ "follow.MEMBER_UUID=profile.MEMBER_UUID AND follow.COMMUNITY_UUID IN (:COMMUNITY_UUID) "  
			+ "AND m.COMMUNITY_UUID = follow.COMMUNITY_UUID AND m.MEMBER_UUID = follow.MEMBER_UUID";

		/**
		 * Reads alias m, so it fits SELECT_USER_COMMUNITY_ROLES and the follower query, which
		 * joins MEMBER as m so only followers who are members are returned. It does not fit the
		 * group query, which uses gm.
		 */
		public static final String AND_MEMBER_ROLE_IS = " AND m.ROLE=:ROLE";
		
		public abstract class Following
		{
			public final static String TABLE = "SNCOMM.FOLLOWING"; 
			public final static String COMMUNITY_UUID = "COMMUNITY_UUID";
			public final static String MEMBER_UUID = "MEMBER_UUID";
		}

		public abstract class MemberProfile {
			public final static String TABLE = "SNCOMM.MEMBERPROFILE";

			public final static String MEMBER_UUID = "MEMBER_UUID";
			public final static String DIRECTORY_UUID = "DIRECTORY_UUID";

			
			public final static String SELECT_MEMBER_UUID = "Select " + MEMBER_UUID
					+ " from " + TABLE + " where " + DIRECTORY_UUID + "=:" + DIRECTORY_UUID;
		}
		
		public abstract class Member {
			public final static String TABLE = "SNCOMM.MEMBER";
			
			public final static String MEMBER_UUID = "MEMBER_UUID";
			public final static String COMMUNITY_UUID = "COMMUNITY_UUID";
			public final static String ROLE = "ROLE";
		}
		
		public abstract class GroupMember {
			public final static String TABLE = "SNCOMM.GROUPMEMBER";
			
			public final static String GROUP_UUID = "GROUP_UUID";
			public final static String COMMUNITY_UUID = "COMMUNITY_UUID";
			public final static String ROLE = "ROLE";
		}
		
		public abstract class PersonToGroup {
			public final static String TABLE = "SNCOMM.PERSON_TO_GROUP";
			public final static String GROUP_UUID = "GROUP_UUID";
			public final static String MEMBER_UUID = "MEMBER_UUID";
		}
		
		public abstract class COMMUNITY {
			public final static String TABLE = "SNCOMM.COMMUNITY";
			public final static String NAME = "NAME";
			public final static String COMMUNITY_UUID = "COMMUNITY_UUID";
			public final static String INTERNAL_ONLY = "INTERNAL_ONLY";
			public final static String DELETE_STATE = "DELETE_STATE";
			public final static String COMMUNITY_TYPE = "COMMUNITY_TYPE";
			
		    public final static String SELECT_EXTERNAL_COMMUNITIES = "Select " + COMMUNITY_UUID + " from " + TABLE 
					+ " where " + INTERNAL_ONLY + "=0";
		    
		    public final static String SELECT_COMMUNITY_NAMES = "Select " +  NAME +  ", " + COMMUNITY_UUID +  " from " + TABLE 
				+ " WHERE " + COMMUNITY_UUID  + " in (:" + COMMUNITY_UUID  + ")";
		    
			public final static String SELECT_PRIVATE_COMMUNITIES = "Select " + COMMUNITY_UUID + " from " + TABLE 
					+ " where " + COMMUNITY_TYPE + " ='private'" ;
		}
	}
	
	/**
	 * Queries on the EMPINST schema.
	 */
	public abstract class Profiles {

		public abstract class Employee {
			public final static String TABLE = "EMPINST.EMPLOYEE";
			
			public final static String PROF_GUID = "PROF_GUID";
			public final static String PROF_UID = "PROF_UID";
			public final static String PROF_UID_LOWER = "PROF_UID_LOWER";
			public final static String PROF_SOURCE_UID = "PROF_SOURCE_UID";
			public final static String PROF_SRC_UID_LOWER = "PROF_SRC_UID_LOWER";
			public final static String PROF_MAIL = "PROF_MAIL";
			public final static String PROF_DISPLAY_NAME = "PROF_DISPLAY_NAME";
			public final static String PROF_KEY = "PROF_KEY";
			public final static String PROF_MODE = "PROF_MODE";
			
			/**
			 * Returns the constant 0 as PROF_MODE, so its columns match SELECT_USER_5, which reads
			 * the real column. Both end in WHERE PROF_STATE=0 followed by a space, ready for more
			 * conditions.
			 */
			public final static String SELECT_USER = "SELECT PROF_GUID,PROF_MAIL,PROF_DISPLAY_NAME, 0 as PROF_MODE FROM " 
			+ Employee.TABLE 
			+ " WHERE PROF_STATE=0 ";
			
			public final static String SELECT_USER_5 = "SELECT PROF_GUID,PROF_MAIL,PROF_DISPLAY_NAME,PROF_MODE FROM " 
			+ Employee.TABLE 
			+ " WHERE PROF_STATE=0 ";
			
			/**
			 * Four alternatives joined by OR, with no leading keyword and no outer parentheses.
			 * Appended after PROF_STATE=0, it must be wrapped in parentheses: AND binds tighter
			 * than OR, so otherwise PROF_STATE=0 would limit only the first alternative.
			 */
			public final static String WHERE_USER_CONDITIONS = SQL.Profiles.Employee.PROF_SOURCE_UID + "=:"+ SQL.Profiles.Employee.PROF_SOURCE_UID 
			+ " OR " + SQL.Profiles.Employee.PROF_SRC_UID_LOWER + "=:"+ SQL.Profiles.Employee.PROF_SRC_UID_LOWER 
			+ " OR " + SQL.Profiles.Employee.PROF_UID + "=:"+ SQL.Profiles.Employee.PROF_UID 
			+ " OR " + SQL.Profiles.Employee.PROF_UID_LOWER + "=:"+ SQL.Profiles.Employee.PROF_UID_LOWER;
		}

		/**
		 * Extension values stored per PROF_KEY and PROF_PROPERTY_ID pair. The select, update and
		 * delete all find the row by that same pair, so an update for a pair with no row changes
		 * zero rows and INSERT_SQL has to create it first.
		 */
		public abstract class ProfExtensions {
			public final static String TABLE = "EMPINST.PROFILE_EXTENSIONS";

			public final static String PROF_KEY = "PROF_KEY";
			public final static String PROF_PROPERTY_ID = "PROF_PROPERTY_ID";
			public final static String PROF_VALUE_EXTENDED = "PROF_VALUE_EXTENDED";

			public final static String INSERT_SQL = "Insert into "
				+ TABLE 
				+ " ("
				+ PROF_KEY + "," 
				+ PROF_PROPERTY_ID + ","
				+ PROF_VALUE_EXTENDED + ") "
				+ "VALUES (:"
				+ PROF_KEY + ",:" 
				+ PROF_PROPERTY_ID + ",:"
				+ PROF_VALUE_EXTENDED + ")";
	
			public final static String SELECT_BLOB_FOR_KEYS = "Select " + PROF_VALUE_EXTENDED + " from " + TABLE 
			+ " WHERE " + PROF_KEY + "=:" + PROF_KEY
			+ " AND " + PROF_PROPERTY_ID + "=:" + PROF_PROPERTY_ID;

			public final static String UPDATE_BLOB_ROWS_FOR_KEYS = "UPDATE " + TABLE 
			+ " SET " + PROF_VALUE_EXTENDED + "=:" + PROF_VALUE_EXTENDED 
			+ " WHERE " + PROF_KEY + "=:" + PROF_KEY
			+ " AND " + PROF_PROPERTY_ID + "=:" + PROF_PROPERTY_ID;
			
			public final static String DELETE_ROWS_FOR_KEYS = "Delete from " + TABLE 
			+ " WHERE " + PROF_KEY + "=:" + PROF_KEY
			+ " AND " + PROF_PROPERTY_ID + "=:" + PROF_PROPERTY_ID;
		}	
	}
}
