/*
 * Serves test pages under /sbt that call SBT services for the signed-in user (activities,
 * communities, activity streams, search, profiles and email) and render the results as small HTML
 * pages or a JSON list. Most handlers get an SSO service from sbtUtils and check that its
 * endpoint's authentication is valid; a failed check gives 401 and an exception gives 500. The
 * activity detail page builds two HTML forms whose field names match the request parameters of
 * postASEvent and sendTestEmail, so the pages lead from one to the next. The only state shared
 * across requests is the static constants and one date formatter, which is used under a lock.
 */
package com.caldavel.boards.rest.controllers;

import com.ibm.commons.util.io.json.JsonJavaObject;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;
import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.sbt.services.client.connections.activities.Activity;
import com.ibm.sbt.services.client.connections.activities.ActivityNode;
import com.ibm.sbt.services.client.connections.activities.ActivityService;
import com.ibm.sbt.services.client.connections.activitystreams.ASApplication;
import com.ibm.sbt.services.client.connections.activitystreams.ASGroup;
import com.ibm.sbt.services.client.connections.activitystreams.ASVerb;
import com.ibm.sbt.services.client.connections.activitystreams.ActivityStreamService;
import com.ibm.sbt.services.client.connections.communities.Community;
import com.ibm.sbt.services.client.connections.communities.CommunityService;
import com.ibm.sbt.services.client.connections.profiles.Profile;
import com.ibm.sbt.services.client.connections.profiles.ProfileService;
import com.ibm.sbt.services.client.connections.search.Result;
import com.ibm.sbt.services.client.connections.search.SearchService;
import com.ibm.sbt.services.client.email.DefaultMimeEmailFactory;
import com.ibm.sbt.services.client.email.MimeEmail;
import com.ibm.sbt.services.client.email.MimeEmailFactory;
import com.ibm.sbt.services.endpoints.EndpointFactory;
import com.ibm.sbt.services.rest.RestClient;
import com.caldavel.boards.data.dao.MemberManagementDao;
import com.caldavel.boards.data.utilities.SBTUtilsInterface;
import com.caldavel.boards.sbt.SBTMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.HtmlUtils;

@Controller
@RequestMapping("/sbt")
public class SBTTestController extends AbstractBaseServiceController {
    /**
     * Supplies the member list of an activity (name, member id, user id, email), used both for the
     * user dropdowns and for the email address lookup.
     */
    @Autowired
    MemberManagementDao memberManagementDao;
    /**
     * Supplies the SSO service instances for activities, communities, search and profiles, plus
     * the current user's id.
     */
    @Autowired
    SBTUtilsInterface sbtUtils;

    final static String rfcDateFormatStr = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by all requests, so
     * postASEvent formats with it only inside a synchronized block on it. The 'Z' in the pattern
     * is quoted text, not a zone field, so the output is only correct when the formatter's zone is
     * UTC.
     */
    final static SimpleDateFormat rfcDateFormat = new SimpleDateFormat(rfcDateFormatStr);
    static {
        // Without this, the formatter would use the JVM's default zone but would still append the
        // literal Z.
        rfcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Prefix for the links from the activity list to the detail page: linkBase + "act:" + uuid
     * resolves to the /act:{id} mapping below.
     */
    final static String linkBase = "/kudosboards/sbt/";
    /**
     * Prepended together with resultHeading to every HTML page body; the p rule gives paragraphs a
     * 20px hanging indent.
     */
    final static String css = "<style type=\"text/css\">\n* {font-family: Arial, Helvetica, sans-serif;\n\tfont-size: 10pt;\n}" +
            "h1 {font-size: 140%; font-weight: bold; margin: 0 0 8px}" +
            "h2 {font-size: 130%; font-weight: bold; margin: 0 0 6px}" +
            "h3 {font-size: 120%; font-weight: bold; margin: 0 0 5px}" +
            "h4 {font-size: 110%; font-weight: bold; margin: 0 0 4px}" +
            "p {margin: 0 0 4px;\n\tpadding-left: 20px;\t" +
            "text-indent: -20px;}</style>\n";
    final static String resultHeading = "<h1>Kudos SBT Test</h1>\n";
    /**
     * Lists the user's activities, one paragraph per activity holding its title and a link to its
     * detail page. An empty or null list still returns 200, with the body "No Results".
     */
    @RequestMapping(value = "/myactivities", method = RequestMethod.GET)
    public ResponseEntity<String> getActivities() throws ClientServicesException {
        final String funcName = "getActivities";
        log.logp(Level.FINE, clsName, funcName, "Getting activities");
        ResponseEntity<String> response = null;
        StringBuilder result = new StringBuilder();
        result.append(css);
        result.append(resultHeading);
        result.append("<h2>My Activities</h2>");

        try {
            ActivityService activityService = sbtUtils.getSSOActivityService();
            // The endpoint check runs before any service call; if it fails, the handler returns
            // 401 with an empty body.
            if (activityService.getEndpoint().isAuthenticationValid()) {
                EntityList<Activity> activities = activityService.getMyActivities();
                if (activities != null && !activities.isEmpty()) {

                    for (Activity activity : activities) {
                        // For an activity with uuid abc, the link target is linkBase + "act:abc",
                        // and its text is the uuid.
                        sbAddPara(result, activity.getTitle() + " (<a href=\"" + linkBase + "act:" + activity.getActivityUuid()
                                + "\">" + activity.getActivityUuid() + "</a>)");
                    }
                } else {
                    result.append("No Results");
                }
                response = new ResponseEntity<String>(result.toString(), HttpStatus.OK);
            } else {
                log.logp(Level.FINE, clsName, funcName, "Auth not valid");
                response = new ResponseEntity<String>(HttpStatus.UNAUTHORIZED);
            }
        } catch (Exception e) {
            // Every exception, including ClientServicesException, is caught here, logged at FINE
            // and turned into a 500 with no body, so the declared throws clause is never reached
            // from the try body.
            log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
            response = new ResponseEntity<String>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return response;
    }

    /**
     * Detail page for one activity: its fields, a form to post an activity-stream event, a form to
     * email a member, its child nodes and its members. An activity that isn't found still returns
     * 200, with a "not found" paragraph.
     */
    @RequestMapping(value = "/act:{id}", method = RequestMethod.GET)
    public ResponseEntity<String> getActivity(@PathVariable String id) throws ClientServicesException {
        final String funcName = "getActivities";
        log.logp(Level.FINE, clsName, funcName, "Getting activities");
        ResponseEntity<String> response = null;
        StringBuilder result = new StringBuilder();
        result.append(css);
        result.append(resultHeading);

        try {
            ActivityService activityService = sbtUtils.getSSOActivityService();
            if (activityService.getEndpoint().isAuthenticationValid()) {
                Activity activity = activityService.getActivity(id);

                if (activity == null) {
                    // The id comes straight from the request path, so it is HTML-escaped before it
                    // is echoed into the page.
                    sbAddPara(result, "Activity " + HtmlUtils.htmlEscape(id) + " not found.");
                } else {
                    result.append("<h2>Activity title: " + activity.getTitle() + "</h2>");
                    sbAddPara(result, "Id: " + activity.getActivityUuid());
                    sbAddPara(result, "Permissions: " + activity.getPermissions());
                    sbAddPara(result, "Summary: " + activity.getSummary());
                    sbAddPara(result, "&nbsp;");

                    // Fetched once and reused for both user dropdowns and for the member listing
                    // further down.
                    List<SBTMember> members = memberManagementDao.getAllActivityMembers(activity.getActivityUuid());
                    // Child nodes are looked up by the path id rather than the activity's uuid;
                    // the same list feeds the NodeId dropdown and the node listing.
                    EntityList<ActivityNode> nodes = activityService.getActivityNodeChildren(id);

                    // The field names in this form (ASGroup, ASUser, NodeId, ASVerb,
                    // CurrentUserId, ActivityId) must match the @RequestParam names of
                    // postASEvent, because all six are required there and a missing one makes
                    // Spring reject the request with 400.
                    sbAddText(result, "<form id=\"postEventForm\" action=\"/kudosboards/sbt/postevent\" method=\"get\">\n");
                    sbAddLine(result, "<p>Post event to stream: " + getASGroupCombo());
                    sbAddLine(result, "For user: " + getASUserCombo(members, true));
                    sbAddLine(result, "About node: " + getActivityNodeCombo(id, nodes));
                    sbAddText(result, "Using verb: " + getASVerbCombo() + " | <input type=\"submit\" value=\"Submit\"></p>\n");
                    // String concatenation writes a null user id as the text null, and postASEvent
                    // maps that text back to "@me".
                    sbAddText(result, "<input type=\"hidden\" name=\"CurrentUserId\" value=\"" + sbtUtils.getCurrentUserId() + "\">\n");
                    sbAddText(result, "<input type=\"hidden\" name=\"ActivityId\" value=\"" + HtmlUtils.htmlEscape(id) + "\">\n");
                    sbAddText(result, "</form>");
                    sbAddPara(result, "");

                    // This form targets sendTestEmail. Its user dropdown leaves out the "@me"
                    // entry, since the email lookup compares the chosen value with member user
                    // ids.
                    sbAddText(result, "<form id=\"postEventForm\" action=\"/kudosboards/sbt/testemail\" method=\"get\">\n");
                    sbAddPara(result, "Email member: " + getASUserCombo(members, false) + " | <input type=\"submit\" value=\"Submit\">");
                    sbAddText(result, "<input type=\"hidden\" name=\"ActivityId\" value=\"" + HtmlUtils.htmlEscape(id) + "\">\n");
                    sbAddText(result, "</form>");
                    sbAddPara(result, "");

                    // Each child node becomes one paragraph showing its type, id and title.
                    if (nodes != null && !nodes.isEmpty()) {
                        for (ActivityNode node : nodes) {
                            result.append("<p>Node: " + node.getType() + "<br>");
                            sbAddLine(result, "Id: " + node.getId());
                            result.append("Title: " + node.getTitle() + "</p>\n");
                        }
                    } else {
                        sbAddPara(result, "Node count: 0.");
                    }

                    // Members are listed with both ids, because the dropdowns submit the user id
                    // while the DAO also holds a separate member id.
                    if (members != null && !members.isEmpty()) {
                        result.append("<p>Members:<br>\n");
                        for (SBTMember mem : members) {
                            sbAddLine(result, mem.getName() + " (mid:" + mem.getMemberId() + " - uid:" + mem.getUserId() + ")");
                        }
                        result.append("</p>");

                    } else {
                        sbAddPara(result, "Member count: 0.");
                    }
                }
                response = new ResponseEntity<String>(result.toString(), HttpStatus.OK);
            } else {
                log.logp(Level.FINE, clsName, funcName, "Auth not valid");
                response = new ResponseEntity<String>(HttpStatus.UNAUTHORIZED);
            }
        } catch (Exception e) {
            log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
            response = new ResponseEntity<String>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return response;
    }

    /**
     * Builds the NodeId dropdown. The first option is the activity id itself, followed by the
     * child nodes. With null or empty nodes it returns an empty string, and the form then has no
     * NodeId field.
     */
    protected String getActivityNodeCombo(String actId, EntityList<ActivityNode> nodes) {
        if (nodes != null && !nodes.isEmpty()) {
            StringBuilder result = new StringBuilder();
            result.append("<select name=\"NodeId\" id=\"NodeId\">\n");
            result.append("<option value=\"" + HtmlUtils.htmlEscape(actId) + "\">The Activity</option>\n");
            for (ActivityNode node : nodes) {
                String nType = node.getType();
                if (!nType.equals("entry") && !nType.equals("todo")) {
                    continue;
                }
                result.append("<option value=\"" + node.getId() + "\">" + nType + ": " + node.getTitle() + "</option>\n");
            }
            result.append("</select>");
            return result.toString();
        }
        return "";
    }

    /**
     * Option values are the enum constant names, so that postASEvent can parse the submitted value
     * with ASGroup.valueOf; the labels are only for display.
     */
    protected String getASGroupCombo() {
        return new StringBuilder("<select name=\"ASGroup\" id=\"ASGroup\">\n")
                .append("<option value=\"").append(ASGroup.ALL.name()).append("\">All (Discover)</option>\n")
                .append("<option value=\"").append(ASGroup.FOLLOWING.name()).append("\">Following</option>\n")
                .append("<option value=\"").append(ASGroup.NOTESFORME.name()).append("\">Notifications to me</option>\n")
                .append("<option value=\"").append(ASGroup.NOTESFROMME.name()).append("\">Notifications to others</option>\n")
                .append("<option value=\"").append(ASGroup.ACTION.name()).append("\">Action required</option>\n")
                .append("</select>").toString();
    }

    protected String getASUserCombo(List<SBTMember> members, boolean includeMeEntry) {
        StringBuilder result = new StringBuilder();
        result.append("<select name=\"ASUser\" id=\"ASUser\">\n");
        if (includeMeEntry)
            result.append("<option value=\"@me\">Myself</option>\n");
        if (members != null && !members.isEmpty()) {
            for (SBTMember mem : members) {
                result.append("<option value=\"" + mem.getUserId() + "\">" + mem.getName() + "</option>\n");
            }
        }
        result.append("</select>");
        return result.toString();
    }

    /**
     * Lists every ASVerb constant by name, plus an extra "unknown" value. Whichever value is
     * chosen is put into the payload as the verb text, unchanged.
     */
    protected String getASVerbCombo() {
        StringBuilder result = new StringBuilder();
        result.append("<select name=\"ASVerb\" id=\"ASVerb\">\n");
        ASVerb[] verbs = ASVerb.values();
        for (int i = 0; i < verbs.length; i++) {
            result.append("<option value=\"" + verbs[i].name() + "\">" + verbs[i].name() + "</option>\n");
        }
        result.append("<option value=\"unknown\">Unknown</option>\n");
        result.append("</select>");
        return result.toString();
    }

    /**
     * Returns the user's communities as strings of the form "title (uuid)" for Spring to
     * serialize. No communities gives an empty list with status 200.
     */
    @RequestMapping(value = "/mycommunities", method = RequestMethod.GET)
    public ResponseEntity<ArrayList<String>> getCommunities() throws ClientServicesException {
        final String funcName = "getCommunities";
        log.logp(Level.FINE, clsName, funcName, "Getting communities");
        ResponseEntity<ArrayList<String>> response = null;
        ArrayList<String> myCommunities = new ArrayList<String>();
        try {
            CommunityService communityService = sbtUtils.getSSOCommunityService();
            if (communityService.getEndpoint().isAuthenticationValid()) {
                log.logp(Level.FINE, clsName, funcName, "Auth Valid");
                EntityList<Community> communities = communityService.getMyCommunities();
                log.logp(Level.FINE, clsName, funcName, "Got communities");
                if (communities != null && communities.size() > 0) {
                    for (Community community : communities) {
                        myCommunities.add(community.getTitle() + " (" + community.getCommunityUuid() + ")");
                    }
                }
                response = new ResponseEntity<ArrayList<String>>(myCommunities, HttpStatus.OK);
            } else {
                log.logp(Level.FINE, clsName, funcName, "Auth not valid");
                response = new ResponseEntity<ArrayList<String>>(HttpStatus.UNAUTHORIZED);
            }
        } catch (Exception e) {
            log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
            response = new ResponseEntity<ArrayList<String>>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return response;
    }

    /**
     * Turns the submitted group name into a stream group id, builds a JSON activity-stream entry,
     * posts it with one of two postEntry overloads and returns an HTML page that shows the raw
     * post result.
     */
    @RequestMapping(value = "/postevent", method = RequestMethod.GET)
    public ResponseEntity<String> postASEvent(@RequestParam("CurrentUserId") String actorId,
            @RequestParam("ASGroup") String group, @RequestParam("ASUser") String recipId,
            @RequestParam("NodeId") String objectId, @RequestParam("ActivityId") String activityId,
            @RequestParam("ASVerb") String verb) throws ClientServicesException {
        final String funcName = "postNotification";
        log.logp(Level.FINE, clsName, funcName, "Posting a notification");
        ResponseEntity<String> response = null;
        StringBuilder result = new StringBuilder();
        try {
            // This service is built directly with the endpoint name "connections", not taken from
            // sbtUtils like the other handlers.
            ActivityStreamService service = new ActivityStreamService("connections");
            if (service.getEndpoint().isAuthenticationValid()) {
                ASGroup asGroup = null;
                // valueOf throws for any name that isn't an enum constant, including an empty one.
                // The catch then clears group and leaves asGroup null, so for example "foo"
                // becomes "@all" with the recipient unchanged.
                try {
                    asGroup = ASGroup.valueOf(group);
                } catch (Exception e) {
                    group = "";
                }
                if (group.length() == 0) {
                    group = "@all";
                } else {
                    // This branch is reached only after valueOf has succeeded, so asGroup is never
                    // null in this switch.
                    switch (asGroup) {
                    case ALL:
                        group = "@all";
                        // For ALL, the recipient is also forced to "@public", whatever user was
                        // chosen.
                        recipId = "@public";
                        break;
                    case FOLLOWING:
                        group = "@following";
                        break;
                    case ACTION:
                        group = "@actions";
                        break;
                    case NOTESFORME:
                        group = "@responses";
                        break;
                    case NOTESFROMME:
                        group = "@notesfromme";
                        break;
                    default:
                        group = "@all";
                        break;
                    }
                }

                // The payload carries target, generator, actor, connections, updated, title,
                // object and verb, and in the action case also openSocial.
                JsonJavaObject postPayload = new JsonJavaObject();

                JsonJavaObject target = new JsonJavaObject();
                target.put("objectType", "group");
                // The target id is a fixed URN prefix plus the activity id; the target url and the
                // object url below both point at the board page for the same activityId.
                target.put("id", "urn:lsid:lconn.ibm.com:activities.group:" + activityId);
                target.put("url", "http://connections.example/kudosboards/#board/" + activityId);
                postPayload.put("target", target);

                JsonJavaObject generator = new JsonJavaObject();
                generator.put("id", "kudos");
                postPayload.put("generator", generator);

                JsonJavaObject actor = new JsonJavaObject();
                // The text "null" comes from the hidden CurrentUserId field when the current user
                // id was null, and it maps to "@me".
                actor.put("id", (actorId.equals("null")) ? "@me" : actorId);
                postPayload.put("actor", actor);

                JsonJavaObject connections = new JsonJavaObject();
                connections.put("broadcast", "false");
                connections.put("saved", "false");
                postPayload.put("connections", connections);

                // The lock keeps concurrent requests from corrupting the shared formatter's
                // internal calendar.
                synchronized (rfcDateFormat) {
                    postPayload.put("updated", rfcDateFormat.format(new Date()));
                }

                JsonJavaObject object = new JsonJavaObject();
                // The action-required case marks the entry actionable, uses its own title
                // template, gives the single recipient in openSocial.deliverTo and sets the object
                // type to unknown. All other groups get a person object and a different title
                // template.
                if (asGroup == ASGroup.ACTION) {
                    connections.put("actionable", "true");
                    postPayload.put("title", "${kudos.boards.todo.created.you}");
                    JsonJavaObject openSocial = new JsonJavaObject();
                    JsonJavaObject recipient = new JsonJavaObject();
                    recipient.put("objectType", "person");
                    recipient.put("id", recipId);
                    ArrayList<Object> recipList = new ArrayList<Object>();
                    recipList.add(recipient);
                    openSocial.putList("deliverTo", recipList);
                    postPayload.put("openSocial", openSocial);
                    object.put("objectType", "unknown");
                } else {
                    postPayload.put("title", "${add.target}");
                    object.put("objectType", "person");
                }

                // Use only the part after the last colon as the object id
                int i = objectId.lastIndexOf(':');
                // For example, "node:ab12" gives i = 4 and the id "ab12"; a value with no colon
                // gives i = -1, and the whole string is kept.
                object.put("id", objectId.substring(i < 0 ? 0 : i + 1));
                object.put("url", "http://connections.example/kudosboards/#board/" + activityId);
                postPayload.put("object", object);

                postPayload.put("verb", verb);

                String postResult = null;
                // In the action case, the recipient travels inside deliverTo, so the one-argument
                // postEntry is used; otherwise the recipient, the mapped group and the
                // ASApplication.ALL name choose the stream the entry is posted to.
                if (asGroup == ASGroup.ACTION) {
                    log.logp(Level.FINE, clsName, funcName, "ASGroup is 'action required'. Using simple postEntry method.");
                    postResult = service.postEntry(postPayload);
                } else {
                    log.logp(Level.FINE, clsName, funcName, "Using complex postEntry method.");
                    postResult = service.postEntry(recipId, group, ASApplication.ALL.name(), postPayload);
                }
                result.append(css);
                result.append(resultHeading);
                result.append("<h2>Posting Activity-Stream Event</h2>");
                // The service's return value is appended as it is, so the page shows whatever text
                // postEntry returned.
                result.append("Post result: " + postResult);
                response = new ResponseEntity<String>(result.toString(), HttpStatus.OK);
            } else {
                log.logp(Level.FINE, clsName, funcName, "Auth not valid");
                response = new ResponseEntity<String>(HttpStatus.UNAUTHORIZED);
            }
        } catch (Exception e) {
            log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
            response = new ResponseEntity<String>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return response;
    }

    /**
     * Appends the text followed by a line break. Like sbAddPara, it does not escape, so callers
     * must escape request input themselves, as getActivity does with id.
     */
    protected void sbAddLine(StringBuilder sb, String s) {
        sb.append(s + "<br>\n");
    }

    /**
     * Wraps the text in a paragraph, which picks up the hanging-indent style from css.
     */
    protected void sbAddPara(StringBuilder sb, String s) {
        sb.append("<p>" + s + "</p>\n");
    }

    /**
     * Appends the text unchanged. It is used for raw markup such as the form tags and the hidden
     * inputs.
     */
    protected void sbAddText(StringBuilder sb, String s) {
        sb.append(s);
    }

    /**
     * Runs a search for the query. The scope is passed as a parameter only when it is non-empty;
     * results are numbered from 0, one paragraph each.
     */
    @RequestMapping(value = "/search", method = RequestMethod.GET)
    public ResponseEntity<String> search(@RequestParam("query") String query, @RequestParam("scope") String scope) throws ClientServicesException {
        final String funcName = "search";
        log.logp(Level.FINE, clsName, funcName, "Posting a notification");
        ResponseEntity<String> response = null;
        StringBuilder result = new StringBuilder();
        result.append(css);
        result.append(resultHeading);
        try {
            SearchService service = sbtUtils.getSSOSearchService();
            if (service.getEndpoint().isAuthenticationValid()) {
                EntityList<Result> results;
                // scope is a required parameter, so an empty string is the usual way to search
                // without one, and that takes the plain getResults overload.
                if (scope != null && scope.length() > 0) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("scope", scope);
                    results = service.getResults(query, params);
                } else {
                    results = service.getResults(query);
                }
                // size() is called on the result list directly; if it were null, the exception
                // would be caught below and give 500.
                if (results.size() != 0) {
                    sbAddText(result, "<h2>Search Results</h2>\n");
                    for (int i = 0; i < results.size(); i++) {
                        Result sResult = results.get(i);
                        // The first hit renders as "Result 0. Id: <id>. Title: <title>".
                        sbAddPara(result, "Result " + i
                                + ". Id: " + sResult.getId()
                                + ". Title: " + sResult.getTitle());
                    }
                } else {
                    sbAddText(result, "<h2>No results found.</h2>\n");
                }
                response = new ResponseEntity<String>(result.toString(), HttpStatus.OK);
            } else {
                log.logp(Level.FINE, clsName, funcName, "Auth not valid");
                response = new ResponseEntity<String>(HttpStatus.UNAUTHORIZED);
            }
        } catch (Exception e) {
            log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
            response = new ResponseEntity<String>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return response;
    }

    /**
     * Searches profiles, passing the given name as the "name" search parameter, and lists each
     * hit's user id and name, numbered from 0.
     */
    @RequestMapping(value = "/searchProfiles", method = RequestMethod.GET)
    public ResponseEntity<String> searchProfiles(@RequestParam("name") String name) throws ClientServicesException {
        final String funcName = "searchProfiles";
        log.logp(Level.FINE, clsName, funcName, "Posting a notification");
        ResponseEntity<String> response = null;
        StringBuilder result = new StringBuilder();
        result.append(css);
        result.append(resultHeading);
        try {
            ProfileService service = sbtUtils.getSSOProfileService();
            if (service.getEndpoint().isAuthenticationValid()) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                EntityList<Profile> results = service.searchProfiles(params);
                if (results.size() != 0) {
                    sbAddText(result, "<h2>Profile Search Results</h2>\n");
                    for (int i = 0; i < results.size(); i++) {
                        Profile sResult = results.get(i);
                        sbAddPara(result, "Result " + i
                                + ". Id: " + sResult.getUserid()
                                + ". Name: " + sResult.getName());
                    }
                } else {
                    sbAddText(result, "<h2>No results found.</h2>\n");
                }
                response = new ResponseEntity<String>(result.toString(), HttpStatus.OK);
            } else {
                log.logp(Level.FINE, clsName, funcName, "Auth not valid");
                response = new ResponseEntity<String>(HttpStatus.UNAUTHORIZED);
            }
        } catch (Exception e) {
            log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
            response = new ResponseEntity<String>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return response;
    }

    /**
     * Sends a fixed two-part test email to one member of an activity. A blank activityId gives 403
     * and an unknown activity gives 404. A recipient with no member match, or with a blank email,
     * gives 403. An invalid login gives 401, and any exception gives 500 with the exception text.
     * Unlike the other handlers, every status here carries a message body.
     */
    @RequestMapping(value = "/testemail", method = RequestMethod.GET)
    public ResponseEntity<String> sendTestEmail(@RequestParam("ASUser") String recipId,
            @RequestParam("ActivityId") String activityId) {
        final String funcName = "sendTestEmail";
        log.logp(Level.FINE, clsName, funcName, "Sending an email.");
        ResponseEntity<String> response = null;
        if (activityId == null || activityId.length() == 0) {
            response = new ResponseEntity<String>("ActivityId is required.", HttpStatus.FORBIDDEN);
        } else {
            try {
                ActivityService activityService = sbtUtils.getSSOActivityService();
                if (activityService.getEndpoint().isAuthenticationValid()) {
                    Activity activity = activityService.getActivity(activityId);
                    if (activity == null) {
                        // This returns at once; every other outcome is assigned to response and
                        // returned at the end.
                        return new ResponseEntity<String>("Activity not found.", HttpStatus.NOT_FOUND);
                    }
                    List<SBTMember> members = memberManagementDao.getAllActivityMembers(activity.getActivityUuid());
                    String mailAddr = null;
                    // A linear scan that stops at the first member whose user id equals recipId;
                    // if none matches, mailAddr stays null and the 403 branch below is taken.
                    for (int i = 0; i < members.size(); i++) {
                        SBTMember m = members.get(i);
                        if (m.getUserId().equals(recipId)) {
                            mailAddr = m.getEmail();
                            break;
                        }
                    }
                    if (mailAddr == null || mailAddr.length() == 0) {
                        response = new ResponseEntity<String>("User " + recipId + " has no email address.", HttpStatus.FORBIDDEN);
                    } else {
                        // The JSON shape read by the mime email factory: a "to" list of addresses,
                        // a "subject" and a "mimeParts" list, each part giving a mimeType and its
                        // content.
                        JsonJavaObject mailJSON = new JsonJavaObject();
                        ArrayList<Object> toList = new ArrayList<Object>();
                        toList.add(mailAddr);
                        mailJSON.putList("to", toList);
                        mailJSON.put("subject", "Test email sent through SBT in IBM Connections.");

                        ArrayList<Object> mimeParts = new ArrayList<Object>();
                        JsonJavaObject bodyPlain = new JsonJavaObject();
                        bodyPlain.put("mimeType", "text/plain");
                        bodyPlain.put("content", "Test plain text body.");
                        JsonJavaObject bodyHTML = new JsonJavaObject();
                        bodyHTML.put("mimeType", "text/html");
                        bodyHTML.put("content", "<p>Test HTML body.</p>");
                        mimeParts.add(bodyPlain);
                        mimeParts.add(bodyHTML);
                        mailJSON.put("mimeParts", mimeParts);

                        // Building or sending the mail can throw, and the catch below turns that
                        // into a 500 that names the exception.
                        MimeEmailFactory mailFactory = DefaultMimeEmailFactory.getInstance();
                        MimeEmail mail = mailFactory.createMimeEmail(mailJSON);
                        mail.send();
                        response = new ResponseEntity<String>("Email sent to " + mailAddr + ".", HttpStatus.OK);
                    }
                } else {
                    log.logp(Level.FINE, clsName, funcName, "Auth not valid");
                    response = new ResponseEntity<String>("Connections SSO authentication not valid.", HttpStatus.UNAUTHORIZED);
                }
            } catch (Exception e) {
                log.logp(Level.FINE, clsName, funcName, e.getLocalizedMessage(), e);
                response = new ResponseEntity<String>("Internal server error due to " + e.toString(), HttpStatus.INTERNAL_SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Fetches the user's activity stream over the basic-auth opensocial REST path of the
     * "connections" endpoint, using the posted credentials, and returns the JSON text. Missing
     * credentials are passed on as null. Only ClientServicesException is caught here; any other
     * exception propagates to Spring.
     */
    @RequestMapping(value = "/testbasicauth", method = RequestMethod.POST)
    public ResponseEntity<String> testBasicAuth(@RequestParam(value = "username", required = false) String username,
            @RequestParam(value = "password", required = false) String password) {
        try {
        	// The URL is the endpoint's base URL plus a fixed path for the @me/@all/@all stream.
        	final String eventUrl = new StringBuilder(EndpointFactory.getEndpointFromEnvironment("connections", null).getUrl()).append("/connections/opensocial/basic/rest/activitystreams/@me/@all/@all").toString();
        	System.out.println("Retrieving: " + eventUrl);
        	Response<JsonJavaObject> response = RestClient.get(eventUrl).basicAuth(username, password).asJson();

            // The JSON data is turned back into a string so it can be both printed and returned as
            // the response body.
            JsonJavaObject json = response.getData();
            String responseData = json.toString();
            System.out.println("--------------------------------------------------");
            System.out.println("Gadget: " + responseData);
            return new ResponseEntity<String>(responseData, HttpStatus.OK);
        } catch (ClientServicesException e) {
            log.logp(Level.WARNING, clsName, "testBasicAuth", "ClientServicesException: " + e.getLocalizedMessage(), e);
            return new ResponseEntity<String>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}
