/*
 * Static helpers that inspect and rewrite board nodes. Type checks read the node's common type
 * string, change checks read its collection of changed property names, and assignment helpers
 * filter its assigned users by request action type. Descriptions are converted between a compact
 * @{{id|@name}} mention form and HTML profile-link spans: expandAtMentions turns the compact form
 * into links, compressAtMentions turns links back, and the node's mention value marks when the
 * compact form is present. Other helpers compare two nodes field by field and cut long
 * descriptions to a shared threshold.
 */
package com.caldavel.boards.common;

import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.BoardsMeta;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.web.util.HtmlUtils;

public class NodeHelper {

	private static final String clsName = NodeHelper.class.getSimpleName();

	private static final Logger log = Logger.getLogger(clsName);

	/**
	 * Property names that isUpdateAction ignores, so a change to only completion or assignment
	 * does not count as a general update.
	 */
	private static List<String> EXCLUDE_FROM_UPDATE_ACTION = Arrays
			.asList(new String[] { "completed", "assignedTo" });

	public NodeHelper() {}

	/**
	 * Returns null when the node has no creator user rather than throwing; the name variant below
	 * behaves the same way.
	 */
	public static String getCreatedByUserId(final Node node) {
		return node.getCreatedByUser() == null ? null : node.getCreatedByUser().getUserId(); 
	}

	public static String getCreatedByUserName(final Node node) {
		return node.getCreatedByUser() == null ? null : node.getCreatedByUser().getName(); 
	}

	/**
	 * Keeps assignments whose operation is exactly the given enum value, in list order; a null
	 * assigned list gives an empty list, never null.
	 */
	public static List<AssignedUser> getAssignmentsWithOperation(Node node, RequestActionType operation) {
		List<AssignedUser> changedUsers = new ArrayList<AssignedUser>();
		
		if( node.getAssignedToUsers() != null) {
			for(AssignedUser assigned : node.getAssignedToUsers()) {
				if(assigned.getOperation() == operation) {
					changedUsers.add(assigned);
				}
			}
		}
		return changedUsers;
	}
	
	/**
	 * Makes a list of assignments whose operation differs from the given one.
	 */
	public static List<AssignedUser> getAssignmentsWithoutOperation(Node node, RequestActionType operation) {
		List<AssignedUser> validAssigned = new ArrayList<AssignedUser>();
		
		if( node.getAssignedToUsers() != null) {
			for(AssignedUser assigned : node.getAssignedToUsers()) {
				// When operation is non-null, assignments with a null operation are kept here,
				// unlike getChangedAssignments, which skips them.
				if(assigned.getOperation() != operation) {
					validAssigned.add(assigned);
				}
			}
		}
		return validAssigned;
	}
	
	/**
	 * Make sure this method is not called for a todo that was just created as part of the same
	 *  action (create activity and todo in a single request.
	 */
	public static Map<RequestActionType,List<AssignedUser>> getChangedAssignments(Node node) {

		// Builds one list per operation and skips assignments with no operation; an operation with
		// no assignments gets no key, so callers see a missing key, not an empty list. Example:
		// CREATE a, DELETE b, CREATE c gives {CREATE: [a, c], DELETE: [b]}.
		Map<RequestActionType, List<AssignedUser>> assignmentsByOperation = new HashMap<RequestActionType, List<AssignedUser>>();

		List<AssignedUser> changed = node.getAssignedToUsers();
		
		if(changed != null) {
			for(AssignedUser user : changed) {
				RequestActionType operation = user.getOperation();
				if(operation != null) {
					List<AssignedUser> current = assignmentsByOperation.get(operation);
					if(current==null) {
					// The assignment inside put stores the new list and keeps a reference to it,
					// so the add below fills the list already held by the map.
					assignmentsByOperation.put(operation, (current=new ArrayList<AssignedUser>()));
					}
					current.add(user);
				}
			}
		}
		return assignmentsByOperation;
	}

	/**
	 * Returns the first match in list order, or null when nothing matches or the list is null.
	 */
	public static AssignedUser getFirstAssignment(Node node, RequestActionType operation) {
		AssignedUser returnAssignment = null;
		if( node.getAssignedToUsers() != null) {
			for(AssignedUser assigned : node.getAssignedToUsers()) {
				if(assigned.getOperation() == operation) {
					returnAssignment = assigned;
					break;
				}
			}
		}
		return returnAssignment;
	}

	/**
	 * Valid means not being deleted in this request: every assignment whose operation is not
	 * DELETE, including those with no operation.
	 */
	public static List<AssignedUser> getValidAssignments(Node node) {
		return getAssignmentsWithoutOperation(node, RequestActionType.DELETE);
		
	}
	
	/**
	 * Counts assignments not created in this request; operations CREATE, null and DELETE give 2.
	 */
	public static int getNumberExistingAssignments(Node node) {
		return getAssignmentsWithoutOperation(node, RequestActionType.CREATE).size();
	}
	
	/**
	 * True only for exactly one COMPLETE assignment; zero, or two or more, give false.
	 */
	public static boolean onlyOneAssignmentCompleting(Node node) {

		int completingCount = getAssignmentsWithOperation(node, RequestActionType.COMPLETE).size();
		
		if(completingCount==1) return true;
		return false;
	}
	
	/**
	 * The Boolean mAny flag must be present and true; a null meta or a null flag gives false.
	 */
	public static boolean anyCanComplete(Node node) {
		BoardsMeta meta = node.getBoardsMeta();
		
		if (meta != null && meta.getmAny() != null && meta.getmAny())
			return true;
		return false;
	}

	
	/**
	 * An empty template id counts as not from a template.
	 */
	public static boolean fromTemplate(Node node) {
		if( node.getTemplateId() != null && node.getTemplateId().length() > 0 )
			return true;
		return false;
	}

	public static boolean isInCommunity(Node node) {
		if( node.getCommunityId() != null )
			return true;
		return false;
	}

	/**
	 * Matches the plain activity type and any type that begins with communityActivity, so every
	 * node isCommunityActivity accepts is accepted here too.
	 */
	public static boolean isActivity( String commonType ) {
		if( commonType != null && (commonType.equals("activity") || commonType.startsWith("communityActivity")) )
			return true;

		return false;
	}

	public static boolean isActivity(Node node) {
		return isActivity(node.getCommonType());
	}
	
	public static boolean isCommunityActivity(Node node) {
		if( node.getCommonType() != null && node.getCommonType().startsWith("communityActivity") )
			return true;
		return false;
	}

	/**
	 * Both comment and reply types count as comments.
	 */
	public static boolean isComment(Node node) {
		if( node.getCommonType() != null && (node.getCommonType().equals("comment") || node.getCommonType().equals("reply")))
			return true;
		return false;
	}
	
	public static boolean isEntry(Node node) {
		if( node.getCommonType() != null && node.getCommonType().equals("entry"))
			return true;
		return false;
	}
	
	public static boolean isSection(Node node) {
		if( node.getCommonType() != null && node.getCommonType().equals("section"))
			return true;
		return false;
	}

	public static boolean isTodo(Node node) {
		if( node.getCommonType() != null && node.getCommonType().equals("task")  )
    			return true;
		return false;
	}
	
	public static boolean isField(Node node) {
		if( node.getCommonType() != null && node.getCommonType().equals("field"))
			return true;
		return false;
	}

	public static boolean isCompletedStatusChanged(Node node) {
		if( node.getChangedProperties() != null && node.getChangedProperties().contains("completed"))
			return true;
		return false;
	}	

	public static boolean isAssignedChanged(Node node) {
		if( node.getChangedProperties() != null && node.getChangedProperties().contains("assignedTo"))
			return true;
		return false;
	}	

	/**
	 * True only when activities metadata is present and no property change was recorded; metadata
	 * together with any other change gives false.
	 */
	public static boolean isActivitiesMetaChanged(Node node) {
		if( node.getActivitiesMeta() != null && 
				( node.getChangedProperties() == null || node.getChangedProperties().size() == 0))
			return true;
		return false;
	}

	/**
	 * Only a change set holding position alone counts; position plus any other property gives
	 * false.
	 */
	public static boolean isOnlyMoved(Node node) {
		if( node.getChangedProperties() != null && node.getChangedProperties().contains("position")
				&& node.getChangedProperties().size() == 1)
			return true;
		return false;
	}

	/**
	 * Requires an id, so a node without one is never treated as moving between boards.
	 */
	public static boolean isMovingBoard(Node node) {
		if( node.getId() != null && node.getChangedProperties() != null && node.getChangedProperties().contains("boardId"))
			return true;
		return false;
	}
	
	public static boolean isDescriptionChanged(Node node) {
		if( node.getChangedProperties() != null && node.getChangedProperties().contains("description"))
			return true;
		return false;
	}	
	
	/**
	 * Changes the node's own changed-property collection in place.
	 */
	public static void clearDescriptionChangedFlag(Node node) {
		if (node.getChangedProperties() != null)
			node.getChangedProperties().remove("description");
	}
	
	public static boolean hasChanges(Node node) {
		if( node.getChangedProperties() != null && node.getChangedProperties().size() >0)
			return true;
		return false;
	}
	
	/**
	 * Public and mutable; isLongDescription and truncateDescriptionsOnNodes read it at call time.
	 */
	public static int LONG_DESC_THRESHOLD = 1900;

	/**
	 * A description is long when it exceeds the threshold or the node has a description reference
	 * id; a null description is never long, even with a reference id.
	 */
	public static boolean isLongDescription(Node node) {
		
		if( node != null 
		    && node.getDescription() != null 
		    && ( node.getDescription().length() > LONG_DESC_THRESHOLD || node.getDescRefId() != null ) ) {

			return true;
		} else {			
			return false;
		}
	}
	
	/**
	 * True if any property other than "completed" and "assignedTo" has changed.
	 */
	public static boolean isUpdateAction(Node node) {

		// Copies into a new set so removing the excluded names leaves the node's change set
		// untouched. Example: {completed, name} leaves {name}, so true; {completed, assignedTo}
		// leaves nothing, so false.
		HashSet<String> diffs = new HashSet<String>();

		if( node.getChangedProperties() != null) {

			diffs.addAll(node.getChangedProperties());
			diffs.removeAll(EXCLUDE_FROM_UPDATE_ACTION);
		}

		if(diffs.size() > 0)
			return true;
		return false;
	}

	/**
	 * Perform any tests necessary to validate this node. False indicates a problem.
	 */
	public static boolean isValid(Node node) {

		String funcName = "isValid";

		// sanity check - qualify node has a different parentId than its id
		if (node.getId() != null && node.getId().equals(node.getParentId())) {
			log.logp(Level.WARNING, clsName, funcName,
					"Invalid node: id same as parentId. " + node);
			return false;
		}
		
		return true;
	}

    /**
     * Compares alias, name, description, URI, completed, due date and assigned user ids; any
     * difference returns true, and other properties such as tags are not compared.
     */
    public static boolean isFieldChanged(Node newNode, Node oldNode) {

    	if ( isEqual(newNode.getAlias(), oldNode.getAlias())
    		&& isEqual(newNode.getName(), oldNode.getName())
    	    && isEqual(newNode.getDescription(), oldNode.getDescription())
    		&& isEqual(newNode.getcURI(), oldNode.getcURI())
    	    && isEqual(newNode.getCompleted(), oldNode.getCompleted())
    	    && isEqual(newNode.getDueDate(), oldNode.getDueDate())
    	    && isEqualByUserID(newNode.getAssignedToUsers(), oldNode.getAssignedToUsers()))
    		
    	{
    		return false;
    	}
    	
    	return true;
    }    
    
    /**
     * Two nulls are equal; a null and a non-null value are not.
     */
    public static boolean isEqual(String stringA, String stringB) {
    	
    	return (stringA != null ? stringA.equals(stringB) : stringB == null);
    }

 
    /**
     * Relies on Number.equals, so values of different boxed types, such as Integer 1 and Long 1,
     * are not equal.
     */
    public static boolean isEqual(Number numberA, Number numberB) {
    	
    	return (numberA != null ? numberA.equals(numberB) : numberB == null);
    }

    public static boolean isEqual(Timestamp tsA, Timestamp tsB) {
    	
    	return (tsA != null ? tsA.equals(tsB) : tsB == null);
    }
    
    /**
     * Compares sets of user ids, ignoring order and duplicates, and treats null and empty lists
     * alike. Example: ids [a, b, a] and [b, a] both give {a, b}, so true; an empty list against
     * [a] gives false.
     */
    public static boolean isEqualByUserID(List<AssignedUser> listA, List<AssignedUser> listB) {
    	
    	if (listA != null && listB != null && listA.size() > 0 && listB.size() > 0) {
    		
    		Set<String> AUserIDs = getUserIDs(listA);
    		Set<String> BUserIDs = getUserIDs(listB);
    		
    		if (AUserIDs.size() == BUserIDs.size() && AUserIDs.containsAll(BUserIDs)) {
    			return true;
    		} else {
    			return false;
    		}
    		
    	} else if ((listA == null || listA.size() == 0) && (listB == null || listB.size() == 0)) {
    		return true;
    	} else {
    		return false;
    	}
    	
    }
    
    /**
     * Duplicate ids collapse into one element, and a null user id is kept as a null element.
     */
    public static Set<String> getUserIDs(List<AssignedUser> list) {
    	
    	Set<String> IDs = new HashSet<String>();
    	
		if (list != null) {

			for (AssignedUser user : list) {
	    		IDs.add(user.getUserId());
			}
		}

    	return IDs;
    }
    
	/**
	 * Value of the node's mention field that marks a description as holding compact mentions.
	 */
	private static final int MENTION_FLAG = 1;

	/**
	 * Compares the int value, so any Number type holding 1 passes.
	 */
	public static boolean hasAtMention(Node node) {
    	Number mention = node.getMention();
    	if(mention != null && mention.intValue() == MENTION_FLAG)
			return true;
		return false;
	}

	/**
	 * Returns null, not an empty set, when the mention flag is absent; when it is set, returns the
	 * id part of each compact mention, which may be an empty set.
	 */
	public static Set<String> extractAtMentionGUIDs(Node node) {
		Set<String> guids = null;
		if(NodeHelper.hasAtMention(node)) {
			guids = new HashSet<String>();

			Matcher m = getMatchForMention(node.getDescription());
			
			while (m != null && m.find()) {
				guids.add(m.group(1));
			}
		}
		return guids;
	}
	
	/**
	 * Rewrites each compact mention into a profile-link span, looking up the user by the captured
	 * id; the node is unchanged unless the mention flag is set and the description is non-empty,
	 * and the flag itself is not cleared.
	 */
	public static void expandAtMentions(Node node, Map<String,User> userMap, String profilesURL) {
        String funcName = "expandAtMentions";

		if (NodeHelper.hasAtMention(node)) {

			String desc = node.getDescription();
			
			Matcher m = getMatchForMention(desc);
			
			if (m != null) {
				StringBuffer sb = new StringBuffer(desc.length());
				
				while (m.find()) {
					
					String activityId = m.group(1);
			        String name = m.group(2);
			        
			        User user = userMap.get( activityId);
			        // An unknown id still produces a link, with an empty user id in both the
			        // profile URL and the hidden span.
			        String guid = ""; 
			        if (user != null) {
			        	guid = user.getUserId();
			        } else {
			    		log.logp(Level.WARNING, clsName, funcName,
			    				"expandAtMentions: User is null - activityId|name : " + activityId + "|" + name);
			        }

					// Names are stored URL-encoded in the compact form; on a malformed escape the
					// stack trace is printed and the raw name is used.
					try {
						name = URLDecoder.decode(name, "UTF-8");
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						e.printStackTrace();
					}
					
					// The decoded name is HTML-escaped both in the query attribute and in the link
					// text.
					String replace = 
			        "<span class=\"vcard atwho-inserted\" "
		        	+"data-atwho-at-query=\"@"+HtmlUtils.htmlEscape(name)+"\" >"
		        	+"<a class=\"fn url\""
		            +" href=\""+profilesURL+"/html/profileView.do?userid="+guid+"\""
		            +" target=\"_blank\""
		            +">"
		            +"@"+HtmlUtils.htmlEscape(name)
		            +"</a>"
		        	+"<span class=\"x-lconn-userid\" style=\"display: none\">"
		        	+guid + "</span>"
		        	+"</span>";

		        	// quoteReplacement stops dollar signs and backslashes in the built HTML from
		        	// being read as group references by appendReplacement.
		        	m.appendReplacement(sb, Matcher.quoteReplacement(replace));
				}
				// appendTail copies the text after the last match; without it the rest of the
				// description would be lost.
				m.appendTail(sb);
				desc = sb.toString();
			
				node.setDescription(desc);
			}
		}				
	}

	/**
	 * Group 1 is the id (letters, digits, hyphens, possibly empty) and group 2 the name (word
	 * characters, whitespace, percent, hyphen, comma). The pattern is compiled on each call, and
	 * null is returned for a null or empty description, so callers must check for null.
	 */
	private static Matcher getMatchForMention(String desc) {
		
		if (desc == null || desc.length() == 0) return null;
		
		// Pattern used to match all mentions -- @{{xxxxxx|@yyyyy}}
		Pattern patt = Pattern.compile("@\\{\\{([a-zA-Z0-9\\-]*)\\|@([\\w\\s%\\-,]+)\\}\\}");
		return patt.matcher(desc);
	}
	
	/**
	 * Matches the span that expandAtMentions builds: group 1 is the name after the @ in the link
	 * text and group 2 the id in the hidden user-id span. The id needs at least one character, so
	 * a span with an empty user id is not matched.
	 */
	private static Matcher getMatchForLink(String desc) {

		if (desc == null || desc.length() == 0) return null;
	
		// Pattern used to find mention
		Pattern patt = Pattern.compile("<span[^>]*class=\"[^>\"]*vcard[^\\\"]*\"[^>]*><a[^>]*class=\"fn url\"[^>]*>@([\\w\\s\\-,]+)<\\/a><span[^>]*class=\"[^>\"]*x-lconn-userid\"[^>]*>([a-zA-Z0-9\\\\-]+)<\\/span><\\/span>");
		return patt.matcher(desc);

	}

	/**
	 * Always returns a set, empty when the description is null, empty or has no matching links.
	 */
	public static Set<String> extractProfileLinkGUIDs(Node node) {
		
		Set<String> guids = new HashSet<String>();

		Matcher m = getMatchForLink(node.getDescription());
		
		while ( m != null && m.find()) {
			guids.add(m.group(2));
		}
		
		return guids;
	}

	
	public static void compressAtMentions(Node node, Map<String,String> userGUIDToActivityIDMap) {
		String desc = node.getDescription();
		
		Matcher m = getMatchForLink(desc);
		
		if( m != null) {
			StringBuffer sb = new StringBuffer(desc.length());
	        while (m.find()) {
	        	
		        String name = m.group(1);
		        String profGUID = m.group(2);
		        
		        String activitiesID = userGUIDToActivityIDMap.get(profGUID);
		        
		        if( activitiesID == null ) {

			        // no activities id for this user: keep the link, drop the "@" and the hidden user id span
		        	m.appendReplacement(sb, removeHiddenUserID(m.group(0).replaceAll(">@", ">")));
		        	continue;
		        }
		        
				try {
					// URLEncoder turns spaces into plus signs, which become %20, so Ann Lee
					// becomes Ann%20Lee; the mention pattern accepts this because it allows
					// percent signs.
					name = URLEncoder.encode(name, "UTF-8").replaceAll("\\+", "%20");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		        m.appendReplacement(sb, "@{{"+activitiesID+"|@"+name+"}}");
		        // Set inside the loop, so the flag changes only when at least one link is
		        // converted.
		        node.setMention(MENTION_FLAG);
	        }
	        m.appendTail(sb);
	        
	        desc = sb.toString();
	        
	        node.setDescription(desc);
		}		
	}

	/*
	 *  converts profile links in the description to the Connections mention microformat
	 */
	public static String getDescInMicroFormat(Node node) {
        String desc = node.getDescription();
		Matcher m = getMatchForLink(desc);
		if( m != null) {
			StringBuffer sb = new StringBuffer(desc.length());
	        // Unlike compressAtMentions, every matched link is converted, with no id lookup or
	        // name encoding, and the node itself is not modified.
	        while (m.find()) {
	        	
		        String name = m.group(1);
		        String profGUID = m.group(2);
		
		        // microformat: "@{{urn:lsid:lconn.ibm.com:profiles.person:<profile guid>|@<display name>}}";
		        m.appendReplacement(sb, "@{{urn:lsid:lconn.ibm.com:profiles.person:"+profGUID+"|@"+name+"}}");
	        }
	        m.appendTail(sb);
	        
	        desc = sb.toString();
	        return desc;
		}
		return desc;
	}

	/*
	 *  takes a description field and removes any associated <span> with a class="*x-lconn-userid*"
	 */
	private static String removeHiddenUserID(String desc) {
		if( desc == null)
			return null;
		// Removes the whole span including its id; the span needs whitespace before class, a class
		// containing x-lconn-userid, and an id of letters, digits and hyphens.
		return desc.replaceAll("<span[\\s]+class=\"[^>\"]*x-lconn-userid[^>\"]*\"[^>]*>([a-zA-Z0-9\\-]+)<\\/span>", "");
	}
	
	/*
	 *  takes a node.description and removes any associated <span> with a class="*x-lconn-userid*"
	 */
	public static String getDescWithoutGUID(Node node) {
		return removeHiddenUserID(node.getDescription());
	}

	/**
	 * Call this before truncateDescriptionsOnNodes when the full text is needed, since truncation
	 * overwrites the description on the node.
	 */
	public static Map<Node,String> getLongDescriptionsFromNodes(Iterable<Node> nodes) {
		Map<Node,String> longDescs = new HashMap<Node,String>();
		
		for(Node node : nodes) {
			if( NodeHelper.isLongDescription(node)) {
				longDescs.put(node, node.getDescription());
			}						
		}
		
		return longDescs;				
	}
	
	public static void truncateDescriptionsOnNodes(Iterable<Node> nodes) {

		for(Node node : nodes) {
			if( NodeHelper.isLongDescription(node)) {
				String longDesc = node.getDescription();
				// Keeps the first LONG_DESC_THRESHOLD characters; a node long only because of a
				// reference id keeps its full shorter text thanks to Math.min.
				node.setDescription(longDesc.substring(0,Math.min(longDesc.length(), LONG_DESC_THRESHOLD)));
			}
		}				
	}

	/**
	 * Returns the first node with that id using null-safe comparison, so a null target matches a
	 * node whose id is null.
	 */
	public static Node findNodeInList(Iterable<Node> nodeList, String targetNodeID) {
		for(Node node : nodeList) {
			if( isEqual(node.getId(), targetNodeID)) {
				return node;
			}
		}
		return null;
	}

	public static String getNameWithoutBreaks(Node node) {
		String name = node.getName();

		// Each CR or LF becomes one space, so CRLF becomes two spaces; a null name throws
		// NullPointerException.
		return name.replaceAll("[\n\r]", " ");	
	}
	
	public static void ensureFieldsIsArray(Node node) {
		if (node.getFields() == null) {
			node.setFields(new ArrayList<>());
		}
	}

	public static void ensureAssignedUsersIsArray(Node node) {
		if (node.getAssignedToUsers() == null) {
			node.setAssignedToUsers(new ArrayList<AssignedUser>());
		}
	}

	public static void ensureTagsIsArray(Node node) {
		if (node.getTags() == null) {
			node.setTags(new ArrayList<>());
		}
	}
	
	/**
	 * Keeps nodes with a single assignee value; null and the padded multi-person marker are
	 * dropped, and the marker's trailing spaces must match exactly for equals to exclude it.
	 */
	public static List<Node> filterNodesWithAssignedTo(List<Node> nodes) {
		final String MULTI_ASSIGNED_FLAG =
				"multipeople                         ";
		List<Node> assignedNodes = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.getAssignedTo() != null
					&& ! MULTI_ASSIGNED_FLAG.equals(node.getAssignedTo())) {
				assignedNodes.add(node);
			}
		}
		return assignedNodes;
	}

	/**
	 * Only field nodes are changed: alias is cut to 64 characters and description to 512, while
	 * null or shorter values are left as they are.
	 */
	public static void truncateFieldMembers(Node field) {
	   
	   if ( !isField(field) ) return ;
	   final int MAX_ALIAS_LENGTH = 64;
	   final int MAX_DESCRIPTION_LENGTH = 512;
	   
	   if ((field.getAlias() != null) && (field.getAlias().length() > MAX_ALIAS_LENGTH)) {
		   field.setAlias(field.getAlias().substring(0, MAX_ALIAS_LENGTH));
	   }
	   
	   if ((field.getDescription() != null) && (field.getDescription().length() > MAX_DESCRIPTION_LENGTH)) {
		   field.setDescription(field.getDescription().substring(0, MAX_DESCRIPTION_LENGTH));
	   }
	   
	}

}
