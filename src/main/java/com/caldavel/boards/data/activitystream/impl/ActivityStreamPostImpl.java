/*
 * Turns board events into activity stream entries and email notifications for the users involved.
 * Each public post method fixes the recipient, title key, target type and verb, then hands off to
 * the twelve-argument postGeneric. That method gets an authenticated service from getASService,
 * builds the JSON payload from the board node and the optional parent and object nodes, and
 * returns the posted entry's result, or null on any failure. The email methods fill in user
 * details from profiles, drop the actor and, on a non-public board, drop non-members. They then
 * call postEmail once per remaining user, which renders a Freemarker template three times
 * (subject, plain text, HTML) into a MIME mail. Both paths build board links from the configured
 * secure URL and context root, expanded by expandProperty.
 */
package com.caldavel.boards.data.activitystream.impl;

import com.ibm.commons.util.io.json.JsonJavaArray;
import com.ibm.commons.util.io.json.JsonJavaObject;
import com.ibm.sbt.services.client.connections.activitystreams.ASApplication;
import com.ibm.sbt.services.client.connections.activitystreams.ActivityStreamService;
import com.ibm.sbt.services.client.connections.profiles.Profile;
import com.ibm.sbt.services.endpoints.ConnectionsBasicEndpoint;
import com.caldavel.boards.activitystream.ActivityStreamPostInterface;
import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.model.AdminConfigurationObject;
import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.ConnectionsConfigurationObject;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.data.dao.ConfigDao;
import com.caldavel.boards.data.dao.MemberManagementDao;
import com.caldavel.boards.data.dao.MemberProfileDao;
import com.caldavel.boards.data.utilities.SBTUtils;
import com.caldavel.boards.mail.BoardsMimeEmail;
import com.caldavel.boards.mail.LogModel;
import com.caldavel.boards.mail.TemplateConfigInterface;
import com.caldavel.boards.mail.UpperCaseMethodModel;
import com.caldavel.boards.properties.PropertiesManager;
import com.caldavel.boards.sbt.SBTMember;

import freemarker.template.Template;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * Request scope gives each HTTP request its own instance, so the date formatter below is never
 * shared between requests. The interface proxy lets longer-lived beans inject this class as
 * ActivityStreamPostInterface and reach the current request's instance on each call.
 */
@Component
@Scope( value="request", proxyMode=ScopedProxyMode.INTERFACES )
public class ActivityStreamPostImpl implements ActivityStreamPostInterface
{
    private static final String clsName = ActivityStreamPostImpl.class.getName();
    private static final Logger log = Logger.getLogger(clsName);
    
	/**
	 * Sent as the id of the payload's generator object in every stream entry built by postGeneric.
	 */
	final String ASGeneratorId = "kudos";
	/**
	 * Placed in the template data as notification.source for every email rendered by postEmail.
	 */
	final String emailSource = "boards";
	
    @Autowired
    private HttpServletRequest request;
    
    /**
     * The match is non-greedy, so "{{a}}x{{b}}" yields two matches, a and b, rather than one match
     * spanning both. expandProperty strips two braces on each side without trimming, so spaces
     * inside the braces stay part of the property name.
     */
    protected static final Pattern moPattern = Pattern.compile("\\{\\{.+?\\}\\}"); // example: {{ wid.naming.xml }}
	
	@Autowired
	ConfigDao configDao;
	
	@Autowired
	ConfigServiceInterface configService;

	@Autowired
	private MemberProfileDao memberProfileDao;

 	@Autowired
 	MemberManagementDao memberManagementDao;

	@Autowired
	ActivityStreamCredentialLoader credentialLoader;
	
    @Autowired
    SBTUtils sbtUtils;
	
	@Autowired
	private TemplateConfigInterface mailTmplCfg;

	/**
	 * Read once per instance; expandProperty resolves macro tokens against these properties before
	 * it falls back to the request's server name.
	 */
	Properties appProps = PropertiesManager.getAppProperties();

    static final String rfcDateFormatStr = "yyyy-MM-dd'T'HH:mm:ss'Z'"; //RFC3339
    final SimpleDateFormat rfcDateFormat = new SimpleDateFormat(rfcDateFormatStr); // one per request: SimpleDateFormat is not thread-safe
 
    /**
     * Prepended by newEventTitleTemplate to every title key, so all posted titles share one key
     * prefix.
     */
    private static final String titleTmplPfx = "kudos.boards.";
    
    public ActivityStreamPostImpl() {
    	String funcName = "ActivityStreamPostImpl";
    	// The pattern prints a literal Z, so the formatter must run in UTC for the updated field
    	// set in postGeneric to be correct.
    	rfcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if( log.isLoggable(Level.FINE)) {
            log.logp(Level.FINE, clsName, funcName, "Constructed.");
        }        
    }

    /**
     * expand properties containing macros<br>
     * macros are formated as: {{<i>property name</i>}}
     * @param pVal - property value to expand
     * @return - expanded property value
     */
    
    protected String expandProperty(String pVal) 
    {
    	// Replaces each {{name}} macro with the application property of that name, expanding the
    	// property value recursively so macros may nest. If no property exists, a token of
    	// server_name is replaced by the request's server name; any other token is kept as the
    	// original macro text. Example: with a = "{{b}}/x" and b = "host", "{{a}}:1" becomes
    	// "host/x:1". Null and empty input come back as given.
    	String funcName = "expandProperty";
        if (pVal==null || pVal.length()==0)
            return pVal;

        StringBuilder result = new StringBuilder(pVal.length());
        int start = 0;
        Matcher m = moPattern.matcher(pVal);
        // Text between matches is copied verbatim, with start tracking the end of the last match,
        // so a value is inserted only where its macro stood.
        while (m.find()) {
            if (m.start() > start)
                result.append(pVal.substring(start, m.start()));
            String token = pVal.substring(m.start()+2, m.end()-2);

            // A configured property wins over the server_name fallback, so defining a property
            // named server_name overrides the request value.
            String tokenVal = appProps.getProperty(token);
            if( tokenVal==null ) {
            	if( token.equals("server_name") ) {
            		String serverName = request.getServerName();
                    if( log.isLoggable(Level.FINE)) {
                        log.logp(Level.FINE, clsName, funcName, "Request server name: "+serverName);
                    }        
            		result.append(serverName);
            	} else {
            		result.append(m.group());
            	}
            } else {
                // The recursion lets a property value itself contain macros.
                result.append(expandProperty(tokenVal));
            }
            start = m.end();
        }

        // Copies any tail after the last macro, or the whole string when nothing matched.
        if (start < pVal.length())
            result.append(pVal.substring(start));

        return result.toString();
    }
    

	/**
	 * Builds the stream service only when the endpoint from configService reports valid
	 * authentication. Otherwise, or on any exception, it logs and returns null, and postGeneric
	 * then posts nothing.
	 */
	protected ActivityStreamService getASService()
	{
    	String funcName = "getASService";
		try
		{     
			ConnectionsBasicEndpoint endpoint = configService.getAuthorisedConnectionsBasicEndpoint();
			if( endpoint.isAuthenticationValid() ) {
				return new ActivityStreamService(endpoint); 
			}
			
			log.logp(Level.SEVERE, clsName, funcName, "SBT Authentication response: "+endpoint.getAuthenticationErrorCode() + ". " + "Auth URL: "+endpoint.getUrl()+"/"+endpoint.getAuthenticationService());
			log.logp(Level.WARNING, clsName, funcName, "Please ensure user '"+endpoint.getUser()
					+"' has the role:'trustedExternalApplication' in application:'WidgetContainer'");

            // Nothing is thrown here; the null return is the only signal to callers.
            return null;
		}
		catch(Exception e)
		{
			log.logp(Level.SEVERE, clsName, funcName, e.getLocalizedMessage(), e);
			return null;
		}
	}
	
	/**
	 * Builds the connections bag attached to each posted entry. The flags are stored as the
	 * strings "true" or "false", not as booleans. The rollup id uses objId when given, else the
	 * activity ID: with rollupType "task-list", actId "A1" and objId null it ends in
	 * "activities.task-list:A1". containerId and atomUrl always point at the activity.
	 */
	protected JsonJavaObject newConnectionsObject(boolean isBroadcast, boolean isPublic, boolean actionable, String actId, String objId, String rollupType) 
	{
		JsonJavaObject result = new JsonJavaObject();

        result.put("broadcast", Boolean.toString(isBroadcast));
        result.put("isPublic", Boolean.toString(isPublic));
        result.put("actionable", Boolean.toString(actionable));
        result.put("saved", "false");		//default false
        result.put("rollupid", "urn:lsid:lconn.ibm.com:activities."+rollupType+":"+(objId==null?actId:objId));
        result.put("containerId", actId);
        result.put("atomUrl", "/service/atom2/activity?activityUuid="+actId);
        
        return result;
	}

	protected String newEventTitleTemplate(String template)
	{
		return "${"+titleTmplPfx+template+"}";
	}
	
	
	
	/**
	 * Posts one stream entry per assigned user, each addressed to that user, and returns the
	 * results in the set's iteration order. A failed post adds null to the list. When
	 * NodeHelper.getUserIDs gives null, null is returned rather than an empty list.
	 */
	@Override
	public List<String> postActionableAssignTodo(String actorId, Node actNode, Node objNode, boolean update, final List<AssignedUser> users)
	{
    	Set<String>	recipIds = NodeHelper.getUserIDs(users);
		if( recipIds == null ) {
			return null;
		}

		String 	recipId;
		String	title;
		// The update flag only changes the verb; the title key is chosen the same way for new and
		// changed assignments.
		String	verb = update ? "update" : "post";
		boolean actionable = false;
		
		ArrayList<String>	eventIds = new ArrayList<>();

        Iterator<String> recipIdIter = recipIds.iterator();
        while(recipIdIter.hasNext())
        {
        	recipId = recipIdIter.next();
        	
        	// The actor sees the "their" wording when they assigned themselves; everyone else gets
        	// the "you" wording.
        	title = (recipId.equals(actorId)) ? "todo.created.their" : "todo.created.you";         	
        	// Empty IDs are skipped, so the result can hold fewer entries than the set.
        	if( recipId.length() > 0 ) {
        		eventIds.add(postGeneric(recipId, "@all", actionable, actorId, actNode, null, objNode, "activities.task-list", title, verb));
        	}
        }
    	
		return eventIds;
	}

	@Override
	public String postActionableCompleteTodo(String actorId, Node objNode)
	{
    	return null;
	}

	@Override
	public List<String> postActionableReopenTodo(String actorId, Node actNode, Node objNode)
	{
		return null;
	}


	/**
	 * Announces on the public stream that the board's visibility changed. No parent or object node
	 * is passed, so the object posted is the board itself.
	 */
	@Override
   public String postDiscoverActivityPublic(String actorId, Node actNode)
    {
    	String recipId = "@public";	
    	boolean	actionable = false;
    	
        // The casts select the Node overload of postGeneric; a bare null would match both the Node
        // and the String overloads and not compile.
        return postGeneric(recipId, "@all", actionable, actorId, actNode, (Node)null, (Node)null, 
        			"activities.group", "visibility.updated", "update");
    }

    @Override
    public String postDiscoverComment(String actorId, Node actNode, Node parNode, Node objNode)
    {
    	String recipId = "@public";				//Discover; no specific recipient
    	boolean	actionable = false;				//Discover; not actionable
        // The parent node is passed so postGeneric links and names the entry after the node the
        // comment belongs to.
        return postGeneric(recipId, "@all", actionable, actorId, actNode, parNode, objNode, "activities.task-list", "comment.created", "post");
    }
    
    @Override
    public String postDiscoverCompleteTodo(String actorId, Node actNode, Node objNode)
    {
    	String recipId = "@public";				//Discover; no specific recipient
    	boolean	actionable = false;				//Discover; not actionable
		
		// The creator completing their own card gets the "their" title; anyone else completing it
		// gets the generic one.
		if (actorId.equals(objNode.getCreatedBy())) {
			return postGeneric(recipId, "@all", actionable, actorId, actNode, null, objNode, "activities.task-list", "todo.completed.their", "complete");
		}
        return postGeneric(recipId, "@all", actionable, actorId, actNode, null, objNode, "activities.task-list", "todo.completed", "complete");		
    }
    
    @Override
    public String postDiscoverCreateEntry(String actorId, Node actNode, Node objNode)
    {
    	String recipId = "@public";				//Discover; no specific recipient
    	boolean	actionable = false;				//Discover; not actionable
        return postGeneric(recipId, "@all", actionable, actorId, actNode, null, objNode, "activities.task-list", "entry.created", "post");
    }
    
    @Override
    public String postDiscoverCreateTodo(String actorId, Node actNode, Node objNode)
    {
    	String recipId = "@public";				//Discover; no specific recipient
    	boolean	actionable = false;				//Discover; not actionable
        return postGeneric(recipId, "@all", actionable, actorId, actNode, null, objNode, "activities.task-list", "todo.created", "post");
    }
    
	 @Override
	 public String postDiscoverMemberAdd(String actorId, Node actNode, String memberId)
	 {
		 String recipId = "@public";				//Discover; no specific recipient
		 boolean	actionable = false;				//Discover; not actionable
		 // This uses the String overload, so memberId becomes the object user. postGeneric then
		 // posts a person object with the group rollup instead of a node.
		 return postGeneric(recipId, "@all", actionable, actorId, actNode, null, memberId, 
				 	"activities.group", "membership.updated", "add");
	 }
	 
	 @Override
	 public String postDiscoverReopenTodo(String actorId, Node actNode, Node objNode)
	 {
		 String recipId = "@public";				//Discover; no specific recipient
		 boolean	actionable = false;				//Discover; not actionable
		 return postGeneric(recipId, "@all", actionable, actorId, actNode, null, objNode, "activities.task-list", "todo.uncompleted", "uncomplete");
	 }
    
	 @Override
	 public String postDiscoverUpdateComment(String actorId, Node actNode, Node parNode, Node objNode)
	 {
		 String recipId = "@public";				//Discover; no specific recipient
		 boolean	actionable = false;				//Discover; not actionable
		 return postGeneric(recipId, "@all", actionable, actorId, actNode, parNode, objNode, "activities.task-list", "comment.updated", "update");
	 }
	 
	@Override
	public String postDiscoverUpdateEntry(String actorId, Node actNode, Node objNode)
	 {
		 String recipId = "@public";				//Discover; no specific recipient
		 boolean	actionable = false;				//Discover; not actionable
		 return postGeneric(recipId, "@all", actionable, actorId, actNode, null, objNode, "activities.task-list", "entry.updated", "update");
	 }
	 
	 @Override
	 public String postDiscoverUpdateTodo(String actorId, Node actNode, Node objNode)
	 {
		 String recipId = "@public";				//Discover; no specific recipient
		 boolean	actionable = false;				//Discover; not actionable
		 return postGeneric(recipId, "@all", actionable, actorId, actNode, null, objNode, "activities.task-list", "todo.updated", "update");
	 }
	 
	 
	/**
	 * Fills email, name, activities ID and locale on the given users from their profiles, looked
	 * up in one batch by user ID. Users are indexed by ID, so when two entries share an ID only
	 * the last one in the list is updated. Users with no matching profile keep their existing
	 * values. The users are changed in place, which postEmailToUsers relies on before it filters
	 * them.
	 */
	private <T extends User> void ensureUserDetails(List<T> users) {
		Map<String, User> usersByID = new HashMap<>();
		
		for(User u : users) {
			usersByID.put(u.getUserId(), u);
		}
		
		List<User> userProfiles = memberProfileDao.getUsersForProfGUIDs(new ArrayList<>(usersByID.keySet()));
		
		for(User profile : userProfiles) {
			String id = profile.getUserId();
			if (usersByID.containsKey(id)) {
				User u = usersByID.get(id);
				u.setEmail(profile.getEmail());
				u.setName(profile.getName());
				u.setActivitiesId(profile.getActivitiesId());
				u.setLocale(profile.getLocale());
			}
		}
	}
	
	/**
	 * Sends the named template separately to each user who is not the actor and who, on a
	 * non-public board, is a board member. The given list is modified: details are filled in and
	 * filtered users are removed, so callers see the reduced list afterwards. The result is null
	 * on every path, including when the member list cannot be read.
	 */
	public <T extends User> String postEmailToUsers(String templateName, Profile actor, Node actNode, Node parNode, Node objNode, List<T> users)
	{
    	String funcName = "postEmailToUsers";
    	String statusMsg = null;    	
    	if(users == null || users.isEmpty()) {
    		return statusMsg;
    	}
    	
    	//fill in email, name and locale from the users' profiles
    	ensureUserDetails(users);
    	
    	if( log.isLoggable(Level.FINER)) {
    		log.logp(Level.FINER, clsName, funcName, "users: "+users);
    	}

    	//filter out the actor
    	ArrayList<User> usersToRemove = new ArrayList<>();
    	for(User b : users) {
    		// The actor is matched by user ID, or by email ignoring case when the actor has a
    		// non-empty email. An empty actor email therefore never matches users whose email is
    		// also empty.
    		if ( (actor.getEmail().length() > 0 && actor.getEmail().equalsIgnoreCase(b.getEmail())) || (actor.getUserid().equals(b.getUserId())) ){
    			usersToRemove.add(b);
    		}
    	}

		// check that user is a member of the board 
    	boolean isBoardPublic = sbtUtils.isActivityPublic(actNode.getBoardId(), configService.isConnectionsGTE5());
		// Membership is checked only for non-public boards; on a public board any addressed user
		// other than the actor is notified.
		if (!isBoardPublic) { //if board is public, no need to check membership
        	List<SBTMember> members = memberManagementDao.getAllActivityMembers(actNode.getBoardId());
            if (members == null) {
        		log.logp(Level.SEVERE, clsName, funcName, "Error retrieving Board members for email.");
            	return null; //error getting member list
            }

            // use Set for HashLoookup when removing if NOT a Board member
            HashSet<String> memberUserIds = new HashSet<String>();
            // Collecting member IDs in a set keeps each membership test in the next loop a hash
            // lookup.
            for (SBTMember m : members) {
            	memberUserIds.add(m.getUserId());
            }
            
			for (User user : users) {
				if (!memberUserIds.contains(user.getUserId())) { //remove from notification if not membmer of Board
					usersToRemove.add(user);
				}
			}
		}
    	
    	// Removal waits until both loops finish, because removing inside a for-each loop over the
    	// same list would throw ConcurrentModificationException.
    	users.removeAll(usersToRemove);
    	for(User user : users) {
    		try {
	    		List<Object> sendToList = new ArrayList<Object>();
	    		// Each user gets a separate mail with a single address, so the template can be
	    		// rendered in that user's own locale.
	    		sendToList.add(user.getEmail());
	    		
	    		String localeString = user.getLocale();
	    		// The stored locale string is used as a language code: "de" gives new
	    		// Locale("de"). A missing locale falls back to the JVM default.
	    		Locale locale = (localeString == null) ? Locale.getDefault() : new Locale(localeString);
	    		
		    	postEmail(templateName, actor, actNode, parNode, objNode, sendToList, locale);
    		}
    		catch(Error e)
    		{
    			// Only Errors are caught here; postEmail logs its own exceptions and returns null,
    			// so one failing recipient does not stop the rest.
    			log.logp(Level.WARNING, clsName, funcName, "Failed sending email to user", e);
    		}
    	}   
    	
    	return statusMsg;
	}
	
    @Override
    public String postEmailToAssignedUsers(String templateName, Profile actor, Node actNode, Node parNode, Node objNode, List<AssignedUser> assignedToUsers)
    {
		return postEmailToUsers(templateName, actor, actNode, parNode, objNode, assignedToUsers);
    }
	
	@Override
	public String postEmailToMentionedUsers(String templateName, Profile actor, Node actNode, Node parNode, Node objNode, List<User> mentionedUsers)
    {
		return postEmailToUsers(templateName, actor, actNode, parNode, objNode, mentionedUsers);
    }

	@Override
	public String postEmailToUser(String templateName, Profile actor, Node actNode, Node parNode, Node objNode, User user) {
		// A null user gives an empty list, so postEmailToUsers returns null without sending.
		List<User> users = new ArrayList<>();
		if (user != null) {
			users.add(user);
		}
		return postEmailToUsers(templateName, actor, actNode, parNode, objNode, users);
	}
    
	
	/**
	 * Send an email notification to a user
	 * 
	 * @param templateName
	 * @param actor
	 * @param actNode
	 * @param parNode
	 * @param objNode
	 * @param sendTo
	 * @param locale
	 * @return
	 */
	public String postEmail(String templateName, Profile actor, Node actNode, Node parNode, Node objNode, List<Object> sendTo, Locale locale)
	{
		// Renders one email for the given recipients and sends it. The result is null whether the
		// mail was sent, skipped or failed, so callers cannot tell these outcomes apart. The nodes
		// feed a template model, which is rendered three times into subject, plain text and HTML
		// parts. An optional inline logo is appended, and the whole is sent as a multipart mail
		// with the admin configuration.
		String funcName = "postEmail";
	    	if( log.isLoggable(Level.FINE)) {
	    		log.logp(Level.FINE, clsName, funcName, "ENTRY: "+String.format("templateName=%s, actor=%s, actNode=%s, parNode=%s, objNode=%s, sendTo=%s, locale=%s", templateName, actor, actNode, parNode, objNode, sendTo, locale));
	    	}
    	// A null or empty recipient list ends the call here, before any configuration is read.
    	if( (sendTo==null) || (sendTo.size() == 0) ) {
    		log.logp(Level.FINE, clsName, funcName, "no recipients"+sendTo);
    		return null;
    	}
    	
		try
        {
			HashMap<String, ConnectionsConfigurationObject> configMap = null;
			try {	
				configMap = configDao.getConnectionsConfig();
			} catch (IOException e) {	
				log.logp(Level.WARNING, clsName, funcName, "Error retrieving ConnectionsConfig", e);	
				return null;
			}

			//N.B. Get activity ID from node; if nodeId is null, assume its the board activity
	        String	activityId = (actNode.getId()==null ? actNode.getBoardId() : actNode.getId());
			
			ConnectionsConfigurationObject config = configMap.get("kudosboards");
			// The base URL may contain {{...}} macros, so it is expanded before any link is built.
			String boardsBaseURL = expandProperty(config.getSecureUrl() + config.getContextRoot() + "/");
			// Links go to the object node. For a comment, or when there is no object, they go to
			// the parent node instead. Example: activity "A1" and link node "N2" give base +
			// "#board/A1/node/N2"; with no node the link is base + "#board/A1".
			Node urlNode = (objNode!=null) && !NodeHelper.isComment(objNode) ? objNode : parNode;
			String boardURL = boardsBaseURL + "#board/" + activityId + (urlNode == null ? "" : "/node/" + urlNode.getId());
			

			// The template is chosen per locale; without a template no mail is sent.
			Template tmpl = mailTmplCfg.getTemplate(templateName, locale);
	    	
	        if(tmpl == null) {
	        	log.logp(Level.WARNING, clsName, funcName, "Could not get Freemarker template.");
	            return null;
	        }
	    	
	        // set-up template data
	        @SuppressWarnings("unchecked")
	        HashMap<String, Object>[] tmpMap = new HashMap[2];
	        HashMap<String, Object> root = new HashMap<String, Object>();
	        // The template sees the object node's data type, or the board's when no object is
	        // given.
	        root.put("type", (objNode==null ? actNode : objNode).getDataType());
			Utils.mapPutDeep(root, "notification.source", emailSource);
			Utils.mapPutDeep(root, "notification.sender.name", actor.getName());
			Utils.mapPutDeep(root, "notification.container.atompath", "");
	        
	        tmpMap[0] = new HashMap<String, Object>();
	        tmpMap[0].put("name", actNode.getName());
	        tmpMap[0].put("url", boardURL);
	        tmpMap[0].put("description", actNode.getDescription() == null ? "" : actNode.getDescription());
	        // This link depends on a secure_server_url property; if that property is not defined,
	        // the macro text stays in the link unchanged.
	        tmpMap[0].put("aboutUrl", expandProperty("{{secure_server_url}}/homepage"));

	        Utils.mapPutDeep(tmpMap[0], "dashboard.url", boardsBaseURL + "#boards");
	        Utils.mapPutDeep(tmpMap[0], "event.sender.display.name", actor.getName());

	        // noNodeDesc tells the template there is no node text to show. It is set both when no
	        // object exists and when the object's description is empty.
	        if( objNode==null ) {
		        root.put("message", "");
		        tmpMap[0].put("noNodeDesc", "true");
	        } else {
		        tmpMap[1] = new HashMap<String, Object>();
		        // The name shown is the parent's when a parent exists, so a comment is titled by
		        // the node it belongs to.
		        tmpMap[1].put("name", NodeHelper.getNameWithoutBreaks(parNode==null ? objNode : parNode));
	            tmpMap[1].put("permalink", boardURL);
	            
	            String tmpStr = NodeHelper.getDescWithoutGUID(objNode);
		        if( (tmpStr==null) || (tmpStr.length() == 0) ) {
			        root.put("message", "");
		            tmpMap[0].put("noNodeDesc", "true");
		        } else {
		            tmpMap[1].put("description", tmpStr);
			        root.put("message", tmpStr);
		        }
		        
		        tmpMap[0].put("node", tmpMap[1]);
	        }
	        
	        root.put("activity", tmpMap[0]);
	        
	        // setup special template parameters
	        HashMap<String, Object> tmplParams = new HashMap<String, Object>();
	        // These double-underscore entries are read by the template itself; __renderMode and
	        // __mimeType are changed between the three render passes below.
	        tmplParams.put("__language", locale.getLanguage());
	        tmplParams.put("__bidi", "ltr");
	        tmplParams.put("__replyToEnabled", false); // use reply to address for provisioned addresses
	        tmplParams.put("__mobileEnabled", false);
	        tmplParams.put("__encoding", "utf-8"); // optional: set dfltEnc for email
	        // Both bundles are loaded for the recipient's locale, so one template yields localized
	        // text.
	        tmplParams.put("__resourceBundle", ResourceBundle.getBundle("com.caldavel.boards.mail.templates.boards.resources.nls.notification",  locale)); // locale specific resources
	        tmplParams.put("__sharedBundle", ResourceBundle.getBundle("com.caldavel.boards.mail.templates.resources.nls.notification",  locale)); // locale specific resources shared among email templates
	        root.put("__parameters", tmplParams);

	        // insert Java method models
	        root.put("__toUpperCaseNotLocalized", new UpperCaseMethodModel());
	        root.put("__log", new LogModel());
	        root.put("eommarker", "&lt;eom&gt;"); // for vm templates that display '<eom>' in HTML
	        root.put("lastModified", new Timestamp(new Date().getTime())); // for vm template that display last modified date
	     

            // Collects to, subject and mimeParts, the JSON fields that BoardsMimeEmail is built
            // from.
            JsonJavaObject mailJSON = new JsonJavaObject();
            
            //The to field
            mailJSON.putList("to", sendTo);

            // Each render pass gets a fresh writer, so no part carries output from an earlier
            // pass.
            StringWriter writer = new StringWriter(10000);

            // The subject field
            tmplParams.put("__renderMode", "subject");
    		if( log.isLoggable(Level.FINE)) {
                log.logp(Level.FINE, clsName, funcName, "Process template for subject.");
			}        
            // During the subject pass, __mimeType has not yet been put into the parameters.
            tmpl.process(root, writer);
            mailJSON.put("subject", writer.toString());
            
            // The mimeParts field - multipart/alternative
            tmplParams.put("__renderMode", "body");

            ArrayList<Object>	mimeParts = new ArrayList<Object>();
            
            //text/plain part
            JsonJavaObject bodyPlain = new JsonJavaObject();
            bodyPlain.put("mimeType", "text/plain");
            
            writer = new StringWriter(10000);
            tmplParams.put("__mimeType", "text/plain");
    		if( log.isLoggable(Level.FINE)) {
                log.logp(Level.FINE, clsName, funcName, "Process template for text/plain.");
			}        
            // root holds tmplParams by reference, so the __mimeType value put just before each
            // process call is what that pass sees.
            tmpl.process(root, writer);
            String tmpStr = writer.toString();
            bodyPlain.put("content", tmpStr);

            //text/html part
            JsonJavaObject bodyHTML = new JsonJavaObject();
            bodyHTML.put("mimeType", "text/html");
            writer = new StringWriter(10000);
    		if( log.isLoggable(Level.FINE)) {
                log.logp(Level.FINE, clsName, funcName, "Process template for text/html.");
			}        
            // This put must come before the HTML pass; otherwise the pass would render with the
            // text/plain value left from the previous pass.
            tmplParams.put("__mimeType", "text/html");
            tmpl.process(root, writer);
            tmpStr = writer.toString();
            bodyHTML.put("content", tmpStr);

            // The parts go plain first, then HTML, following the multipart/alternative convention
            // of placing the richest form last.
            mimeParts.add(bodyPlain);
            mimeParts.add(bodyHTML);
            
            /**
             * add boards.png logo part (embedded in HTML body as cid:boards.png)
             */
            InputStream iStream = mailTmplCfg.getResourceAsStream("templates/resources/images/boards.png");

            // A missing logo only drops the image part; the mail is still sent.
            if (iStream == null) {
                log.logp(Level.WARNING, clsName, funcName, "Failed to find image resource: "+"boards.png");
            } else {
            	try {
                    JsonJavaObject bodyImage = new JsonJavaObject();
                    bodyImage.put("mimeType", "application/octet-stream; name=boards.png");

                    byte[] bArray = Utils.getBytesFromStream(iStream, true);
		            bodyImage.put("content", bArray);

		            JsonJavaObject headers = new JsonJavaObject();
		            headers.put("Content-Disposition", "inline; filename=boards.png");
		            // This Content-ID matches the cid:boards.png reference, so the HTML body shows
		            // the image inline. A read failure is logged and the mail goes out without it.
		            headers.put("Content-ID", "boards.png");
		            headers.put("Content-Transfer-Encoding", "base64");
		            bodyImage.put("headers", headers);
		            bodyImage.put("isRelatedPart","true");

		            mimeParts.add(bodyImage);
            	}
            	catch(Exception e)
            	{
            		Utils.logShortStackTrace(log, Level.WARNING, e, clsName, funcName, 5, true);
            	}
            }

			/**
			 * add mimeParts to mail object
			 */
            mailJSON.put("mimeParts", mimeParts);

            AdminConfigurationObject configSettings = 
            	configService.getBoardsConfig(null).getAdminConfig();
           
            BoardsMimeEmail mail = new BoardsMimeEmail(mailJSON, configSettings);
    		if( log.isLoggable(Level.FINE)) {
                log.logp(Level.FINE, clsName, funcName, "Calling MimeEmail.send().");
			}        
            mail.send();

    		if( log.isLoggable(Level.FINE)) {
                log.logp(Level.FINE, clsName, funcName, "RETURN");
    		}
        }
        catch(Exception e)
        {
    		// Any exception from building or sending the mail is logged with a shortened stack
    		// trace and swallowed.
    		Utils.logShortStackTrace(log, Level.WARNING, e, clsName, funcName, 5, true);
        }
        return null;
	}
	
	
	@Override
	public String postFollowingActivityPublic(String actorId, Node actNode, String recipId)
	{
		// Following posts go to one named recipient instead of the public stream; a null or empty
		// recipient posts nothing and returns null.
		if( (recipId == null) || recipId.isEmpty() ) {
			return null;
		}
        return postGeneric(recipId, "@all", false, actorId, actNode, (Node)null, (Node)null, 
        			"activities.group", "visibility.updated", "update");
	}

	@Override
	public String postFollowingComment(String actorId, Node actNode, Node parNode, Node objNode, String recipId)
    {
		if( (recipId == null) || recipId.isEmpty() ) {
			return null;
		}
        return postGeneric(recipId, "@all", false, actorId, actNode, parNode, objNode, "activities.task-list", "comment.created", "post");
    }

	@Override
	public String postFollowingCompleteTodo(String actorId, Node actNode, Node objNode, String recipId)
	{
		if( (recipId == null) || recipId.isEmpty() ) {
			return null;
		}			
        return postGeneric(recipId, "@all", false, actorId, actNode, null, objNode, "activities.task-list", "todo.completed", "complete");
	}
	
	@Override
	public String postFollowingReopenTodo(String actorId, Node actNode, Node objNode, String recipId)
	{
        return postGeneric(recipId, "@all", false, actorId, actNode, null, objNode, "activities.task-list", "todo.uncompleted", "uncomplete");
	}
	
	@Override
	public String postFollowingCreateEntry(String actorId, Node actNode, Node objNode, String recipId)
	{
		if( (recipId == null) || recipId.isEmpty() ) {
			return null;
		}			
        return postGeneric(recipId, "@all", false, actorId, actNode, null, objNode, "activities.task-list", "entry.created", "post");
	}
	
	@Override
	public String postFollowingCreateTodo(String actorId, Node actNode, Node objNode, String recipId)
	{
		if( (recipId == null) || recipId.isEmpty() ) {
			return null;
		}			
        return postGeneric(recipId, "@all", false, actorId, actNode, null, objNode, "activities.task-list", "todo.created", "post");
	}
	
	@Override
	public String postFollowingNotifyAdd(String actorId, Node actNode, String memberId)
	{
		if( (memberId == null) || memberId.isEmpty() ) {
			return null;
		}	
        // Addresses the added member directly through the twelve-argument form, with no parent,
        // object node or object user. The object posted is the board, the target type is group and
        // the rollup is task-list.
        return postGeneric(memberId, "@all", false, actorId, actNode, null, null,
        			null, "activities.group", "notification.addmember.you", "add", null);
	}
	
	@Override
	public String postFollowingUpdateComment(String actorId, Node actNode, Node parNode, Node objNode, String recipId)
	{
        if( (recipId == null) || recipId.isEmpty() ) {
                return null;
        }			
        return postGeneric(recipId, "@all", false, actorId, actNode, parNode, objNode, "activities.task-list", "comment.updated", "update");
	}
	
	@Override
	public String postFollowingUpdateEntry(String actorId, Node actNode, Node objNode, String recipId)
	{
        if( (recipId == null) || recipId.isEmpty() ) {
                return null;
        }			
        return postGeneric(recipId, "@all", false, actorId, actNode, null, objNode, "activities.task-list", "entry.updated", "update");
	}
	
	@Override
	public String postFollowingUpdateTodo(String actorId, Node actNode, Node objNode, String recipId)
	{
		if( (recipId == null) || recipId.isEmpty() ) {
			return null;
		}			
        return postGeneric(recipId, "@all", false, actorId, actNode, null, objNode, "activities.task-list", "todo.updated", "update");
	}
	
	@Override
	public String postMentionStream(String actorId, Node actNode, Node parNode, Node objNode, 
			List<User> newMentions)
	{
		// Posts to @me and passes the new mentions on. The title key comes from the object's kind:
		// "comment.mentioned.you" for a comment, "card.mentioned.you" otherwise. Nothing is posted
		// when there are no new mentions.
		if( (newMentions==null) || (newMentions.size()==0) ) {
			return null;
		}
		
		//N.B. Pass type of object (card or comment) as string suffix to legacy postGeneric
        return postGeneric("@me", "@all", false, actorId, actNode, parNode, objNode, 
        		null, "activities.task-list", ((NodeHelper.isComment(objNode)) ? "comment" : "card")+".mentioned.you", "mention", newMentions);
	}
	
	
	
	/**
	 * @param recipId
	 * @param group
	 * @param actionable
	 * @param actorId
	 * @param actNode
	 * @param parNode
	 * @param objNode
	 * @param objectUserId
	 * @param targetObjType
	 * @param titleTmpl
	 * @param verb
	 * @param newMentions
	 */
	protected String postGeneric(String recipId, String group, boolean actionable, String actorId, Node actNode, Node parNode, 
			Node objNode, String objectUserId, String targetObjType, String titleTmpl, String verb, List<User> newMentions) 
	{
		// Builds and posts one stream entry. The object is a person when objectUserId is set, else
		// the object node, else the board; the same three-way choice picks the connections rollup.
		// A target is added only for a non-empty targetObjType. Returns the service's result
		// string, or null when there is no authenticated service, the configuration cannot be
		// read, or any exception occurs, such as a null targetObjType or actorId.
		String funcName = "postGeneric";
        if( log.isLoggable(Level.FINE)) {
            log.logp(Level.FINE, clsName, funcName, "ENTRY "+
            		"recipId="+recipId+". group="+group+". actionable="+actionable+". actorId="+actorId+". targetObjType="+targetObjType+". titleTmpl="+titleTmpl+". verb="+verb);
        }        
		
        // The service is created per call, so authentication is checked again for every post.
        ActivityStreamService asService = getASService();
        if( asService == null ) {
			return null;
		}

        // Get Connections config info
		HashMap<String, ConnectionsConfigurationObject> configMap;
		try {
			configMap = configDao.getConnectionsConfig();
		} catch (IOException e1) {
			log.logp(Level.WARNING, clsName, funcName, "Error retrieving ConnectionsConfig", e1);
			return null;
		}

		try
        {
			// Get activity ID from node; if nodeId is null, assume its the board activity
	        String	activityId = (actNode.getId()==null ? actNode.getBoardId() : actNode.getId());

			ConnectionsConfigurationObject config = configMap.get("kudosboards");
			String boardsBaseURL = expandProperty(config.getSecureUrl() + config.getContextRoot() + "/");

			String	tmpStr;
        	JsonJavaObject	tmpObj;
        	
        	//Mandatory at this scope
            JsonJavaObject postPayload = new JsonJavaObject();

            //Optional target
            if( targetObjType.length() > 0 ) {
                tmpObj = new JsonJavaObject();
                
        		// Only the last dotted segment becomes the objectType: "activities.task-list"
        		// gives "task-list", "activities.group" gives "group", and a name with no dot is
        		// used whole.
        		int	i = targetObjType.lastIndexOf('.');
        		tmpObj.put("objectType", targetObjType.substring((i<0) ? 0 : (i+1)));
                tmpObj.put("id", activityId);
                tmpObj.put("displayName", actNode.getName());
                tmpObj.put("url", boardsBaseURL + "#board/" + activityId);
                
                postPayload.put("target", tmpObj);
            }

            //Mandatory
            tmpObj = new JsonJavaObject();
            tmpObj.put("id", this.ASGeneratorId);
            postPayload.put("generator", tmpObj);
            
            //Mandatory; an actor ID of "null" is posted as @me
            tmpObj = new JsonJavaObject();
            // Only the string "null", not a null reference, maps to @me; a null actorId throws and
            // the call returns null.
            tmpObj.put("id", (actorId.equals("null") ? "@me" : actorId));
            postPayload.put("actor", tmpObj);

            boolean isComment = false;
            if(objNode != null && NodeHelper.isComment(objNode)) {
        		isComment = true;
        	}
            
            //Mandatory; IBM-style connections bag
            JsonJavaObject	connections = null;
            // A person object rolls up under the activity as a group. A node object rolls up under
            // its parent, or under itself when there is no parent. Otherwise the entry rolls up
            // under the activity as a task list.
            if( objectUserId != null ) {
            	connections = newConnectionsObject(false, true, actionable, activityId, null, "group");
            } else if( objNode != null ) {
            	connections = newConnectionsObject(false, true, actionable, activityId, (parNode == null ? objNode : parNode).getId(), "unknown");
            } else {
            	connections = newConnectionsObject(false, true, actionable, activityId, null, "task-list");
            }
            postPayload.put("connections", connections);

            //Mandatory; just control the title generated with a custom template
            postPayload.put("title", newEventTitleTemplate(titleTmpl));

            //Mandatory
            tmpStr = rfcDateFormat.format(new Date());
            postPayload.put("updated", tmpStr);
            
            //Mandatory; the person, node or board the event is about
            tmpObj = new JsonJavaObject();
            String	objDesc = null;
            String	urlExtension = null;		//offset from actNode ID val
            if( objectUserId != null ) {
            	//Person specified; use well-known ID
                tmpObj.put("objectType", "person");
                tmpObj.put("id", objectUserId);
            } else if( objNode != null ) {
                tmpObj.put("objectType", objNode.getCommonType());
                tmpObj.put("id", objNode.getId());

                // When mention support is on and the node's text holds profile links, the
                // description is sent in microformat and the verb becomes "mention", replacing
                // whatever verb the caller passed. Otherwise the description is sent with GUIDs
                // stripped.
                if (configService.isMentionsSupportedInAS()) {
                	Set<String> mentionedGUIDs = NodeHelper.extractProfileLinkGUIDs(objNode);
	                if (mentionedGUIDs != null && !mentionedGUIDs.isEmpty()) {
		                objDesc = NodeHelper.getDescInMicroFormat(objNode);
	                	verb = "mention";
	                	// The to list names only the users in newMentions, not every profile
	                	// linked in the text; when newMentions is null or empty, no to list is
	                	// sent.
	                	if (newMentions != null && newMentions.size() > 0) {
		
	                    	JsonJavaArray to = new JsonJavaArray();
	                    	for(User u : newMentions) {
	                   	 		JsonJavaObject	person = new JsonJavaObject();
	                   	 		person.put("objectType", "person");
	                   	 		person.put("id", u.getUserId());
	                   	 		to.add(person);
	                    	}
	                    	postPayload.put("to", to);
	                    }
	                }
	                else {
	                	objDesc = NodeHelper.getDescWithoutGUID(objNode);
	                }
                }
                else {
                	objDesc = NodeHelper.getDescWithoutGUID(objNode);
                }
                
                // A comment takes its URL and display name from its parent when there is one, so
                // the entry points to and is named after that parent.
                if( isComment ) {
                	urlExtension = "/node/" + (parNode == null ? objNode : parNode).getId();
                	tmpObj.put("displayName", (parNode == null ? objNode : parNode).getName());
                } else {
                	urlExtension = "/node/" + objNode.getId();
                	tmpObj.put("displayName", objNode.getName());
                }
               
            } else {
                // With no object node and no object user, the board is the object and is
                // summarized by its own description.
                objDesc = actNode.getDescription();
                tmpObj.put("objectType", actNode.getCommonType());
                tmpObj.put("displayName", actNode.getName());
                tmpObj.put("id", activityId);
            }
            // A null description is sent as an empty summary. Example URL: activity "A1" with a
            // comment whose parent is "P9" gives base + "#board/A1/node/P9".
            tmpObj.put("summary", (objDesc == null ? "" : objDesc));
            tmpObj.put("url", boardsBaseURL + "#board/" + activityId + (urlExtension==null ? "" : urlExtension));
            postPayload.put("object", tmpObj);
            
            //Mandatory post or updated
            postPayload.put("verb", verb);

            // Posted under the given recipient and group for all applications; the returned string
            // goes back to the caller unchanged.
            String postResult = asService.postEntry(recipId, group, ASApplication.ALL.name(), postPayload);
            if( log.isLoggable(Level.FINE)) {
                log.logp(Level.FINE, clsName, funcName, "postEntry: "+recipId+"|"+group+"|"+ASApplication.ALL.name()+"|"+postPayload);
            }        

            return postResult;
        }
        catch(Exception e)
        {
    		log.logp(Level.WARNING, clsName, funcName, e.getLocalizedMessage(), e);
        }
		return null;
	}
	
	/**
	 * @param recipId
	 * @param group
	 * @param actionable
	 * @param actorId
	 * @param actNode
	 * @param parNode
	 * @param objNode
	 * @param targetObjType
	 * @param titleTmpl
	 * @param verb
	 */
	public String postGeneric(String recipId, String group, boolean actionable, String actorId, Node actNode, Node parNode, 
			Node objNode, String targetObjType, String titleTmpl, String verb) {
		// Node-object form, with no object user and no mentions. The mention to list is never
		// added here, though the verb can still become mention.
		return postGeneric(recipId, group, actionable, actorId, actNode, parNode, objNode, null, targetObjType, titleTmpl, verb, null);
	}

	
	/**
	 * @param recipId
	 * @param group
	 * @param actionable
	 * @param actorId
	 * @param actNode
	 * @param parNode
	 * @param objectUserId
	 * @param targetObjType
	 * @param titleTmpl
	 * @param verb
	 */
	public String postGeneric(String recipId, String group, boolean actionable, String actorId, Node actNode, Node parNode, 
			String objectUserId, String targetObjType, String titleTmpl, String verb) {
		// Person-object form: objectUserId is passed with no object node, so postGeneric posts a
		// person object and skips all node and mention handling.
		return postGeneric(recipId, group, actionable, actorId, actNode, parNode, null, objectUserId, targetObjType, titleTmpl, verb, null);
	}

}
