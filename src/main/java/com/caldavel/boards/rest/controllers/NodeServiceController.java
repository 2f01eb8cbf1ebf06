/*
 * Exposes node, member, trash and community endpoints under /node by turning each HTTP call into a
 * request object, passing it to the injected node or member service, and mapping the response
 * flags onto HTTP statuses. Most handlers test the flags in a fixed order (not authenticated, not
 * allowed, then bad request or not found), so the first flag that is set decides the status. The
 * payload is read only after every test passes, and a null payload becomes 500. Forbidden,
 * bad-request and not-found answers carry an ErrorCodes value in a Warning header, while 401
 * carries neither header nor body.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.events.request.ArchiveNodeRequest;
import com.caldavel.boards.common.events.request.CreateNodeRequest;
import com.caldavel.boards.common.events.request.EditRequest;
import com.caldavel.boards.common.events.request.GetChangesRequest;
import com.caldavel.boards.common.events.request.GetCommunityInfoRequest;
import com.caldavel.boards.common.events.request.GetMemberRequest;
import com.caldavel.boards.common.events.request.GetMembersRequest;
import com.caldavel.boards.common.events.request.GetNodeRequest;
import com.caldavel.boards.common.events.request.GetNodesRequest;
import com.caldavel.boards.common.events.response.ArchiveNodeResponse;
import com.caldavel.boards.common.events.response.CreateNodeResponse;
import com.caldavel.boards.common.events.response.EditResponse;
import com.caldavel.boards.common.events.response.GetChangesResponse;
import com.caldavel.boards.common.events.response.GetCommunityInfoResponse;
import com.caldavel.boards.common.events.response.GetMemberResponse;
import com.caldavel.boards.common.events.response.GetMembersResponse;
import com.caldavel.boards.common.events.response.GetNodeResponse;
import com.caldavel.boards.common.events.response.GetNodesResponse;
import com.caldavel.boards.common.model.BoardMember;
import com.caldavel.boards.common.model.CommunityInfo;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.NodeCollection;
import com.caldavel.boards.common.model.Status;
import com.caldavel.boards.core.services.MemberServiceInterface;
import com.caldavel.boards.core.services.NodeServiceInterface;
import com.caldavel.boards.rest.errors.ErrorCodes;
import com.caldavel.boards.sbt.SBTMember;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The only fields are the logger, its class name and the two injected services, none of which is
 * written after injection, so all per-request state lives in each handler's locals.
 */
@Controller
@RequestMapping("/node")
public class NodeServiceController extends AbstractBaseServiceController implements NodeServiceControllerInterface {

    /**
     * Passed to logp as the source class so that records written by this controller can be told
     * apart from those of other classes.
     */
    private static final String clsName = NodeServiceController.class.getName();
    private static final Logger log = Logger.getLogger(clsName);

    /**
     * Node lookups, creation, edits, archiving, change polling, trash and community info go
     * through nodeService; the member endpoints use memberService instead.
     */
    @Autowired
    private NodeServiceInterface nodeService;

    @Autowired
    private MemberServiceInterface memberService;

    /**
     * The query flags arrive as strings and go through Boolean.parseBoolean, which yields true
     * only for "true" in any case. Any other value becomes false, so getChildNodes=yes turns child
     * loading off even though that flag defaults to true.
     */
    @Override
    @RequestMapping(method = RequestMethod.GET, value = "/{id}")
    public ResponseEntity<Node> getNode(@PathVariable String id, @RequestParam(value = "deleted", required = false, defaultValue = "false") String deleted, @RequestParam(value = "getChildNodes", required = false, defaultValue = "true") String getChildNodes) {

        GetNodeRequest request = new GetNodeRequest(id, Boolean.parseBoolean(deleted), Boolean.parseBoolean(getChildNodes));
        GetNodeResponse getResponse = nodeService.getNode(request);

        // The headers object is built up front but filled only when a Warning code is sent; the
        // 401 and 500 responses ignore it.
        HttpHeaders responseHeaders = new HttpHeaders();
        
        // Checked first, so an unauthenticated caller gets a bare 401 whatever other flags the
        // response also carries.
        if(getResponse.isNotAuthenticated()) {
            return new ResponseEntity<Node>(HttpStatus.UNAUTHORIZED);
        }
        if(getResponse.isNotAllowed()) {
            responseHeaders.set("Warning", ErrorCodes.NODE_ACCESS_NOT_ALLOWED);
            return new ResponseEntity<Node>(responseHeaders, HttpStatus.FORBIDDEN);
        }
        // Tested after the access check, so a response flagged both not allowed and not found
        // answers 403. The warning code used is the board one, not a node-specific code.
        if(getResponse.isNotFound()) {
            responseHeaders.set("Warning", ErrorCodes.BOARD_NOT_FOUND);
            return new ResponseEntity<Node>(responseHeaders, HttpStatus.NOT_FOUND);
        }

        Node node = getResponse.getNode();
        // No flag was set yet no node came back; this is answered with 500 rather than an empty
        // 200.
        if(node == null) {
            return new ResponseEntity<Node>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity<Node>(node, HttpStatus.OK);
    }

    /**
     * createTemplate is parsed like getNode's flags: only "true", in any case, turns it on.
     */
    @Override
    @RequestMapping(method = RequestMethod.POST)
    public ResponseEntity<Node> createNode(@RequestBody Node node, @RequestParam(value = "createTemplate", required = false, defaultValue = "false") String createTemplate) {

        CreateNodeRequest request = new CreateNodeRequest(node, Boolean.parseBoolean(createTemplate));
        CreateNodeResponse createResponse = nodeService.createNode(request);

        HttpHeaders responseHeaders = new HttpHeaders();
        
        if(createResponse.isNotAuthenticated()) {
            return new ResponseEntity<Node>(HttpStatus.UNAUTHORIZED);
        }
        if(createResponse.isNotAllowed()) {
            responseHeaders.set("Warning", ErrorCodes.NODE_CREATE_NOT_ALLOWED);
            return new ResponseEntity<Node>(responseHeaders, HttpStatus.FORBIDDEN);
        }
        if(createResponse.isBadRequest()) {
            responseHeaders.set("Warning", ErrorCodes.NODE_CREATE_BAD_REQUEST);
            return new ResponseEntity<Node>(responseHeaders, HttpStatus.BAD_REQUEST);
        }

        Node createdNode = createResponse.getNode();
        if(createdNode == null) {
            return new ResponseEntity<Node>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        // Answers 201 with the node the service returned, not with the posted body.
        return new ResponseEntity<Node>(createdNode, HttpStatus.CREATED);
    }

    /**
     * A single-node edit that reuses the batch editNodes call. The node is wrapped in a
     * one-element list, and the node matching the URL id is picked back out of the returned list.
     */
    @Override
    @RequestMapping(method = RequestMethod.PUT, value = "/{id}")
    public ResponseEntity<Node> editNode(@PathVariable String id, @RequestBody Node node) {
        String funcName = "editNode";

        HttpHeaders responseHeaders = new HttpHeaders();

        // The id in the body is optional. When it is absent it is filled from the URL; when it is
        // present it must equal the URL id. For example, PUT /node/a with a body id of b gets 400
        // before the service is called.
        String nodeId = node.getId();
        if(nodeId == null) {
            node.setId(id);
        }
        else {
            if(!nodeId.equals(id)) {
                log.logp(Level.FINE, clsName, funcName, "Node IDs do not match. URL|Data: " + id + "|" + nodeId);
                responseHeaders.set("Warning", ErrorCodes.NODE_EDIT_BAD_REQUEST);
                return new ResponseEntity<Node>(responseHeaders, HttpStatus.BAD_REQUEST);
            }
        }

        List<Node> nodes = new ArrayList<Node>();
        nodes.add(node);

        // The URL id is also passed as the request's own id, alongside the node that carries it.
        EditRequest editRequest = new EditRequest(id, nodes);
        EditResponse editResponse = nodeService.editNodes(editRequest);

        if (editResponse.isNotAuthenticated()) {
            return new ResponseEntity<Node>(HttpStatus.UNAUTHORIZED);
        }
        if(editResponse.isNotAllowed()) {
            responseHeaders.set("Warning", ErrorCodes.NODE_EDIT_NOT_ALLOWED);
            return new ResponseEntity<Node>(responseHeaders, HttpStatus.FORBIDDEN);
        }
        if (editResponse.isBadRequest()) {
            responseHeaders.set("Warning", ErrorCodes.NODE_EDIT_BAD_REQUEST);
            return new ResponseEntity<Node>(responseHeaders, HttpStatus.BAD_REQUEST);
        }

        // The returned list is searched for the URL id instead of taking index 0, and the loop
        // stops at the first match.
        nodes = editResponse.getNodes();

        Node returnNode = null;
        for (int i = 0; i < nodes.size() && returnNode == null; i++) {
            if (id.equals(nodes.get(i).getId())) {
                returnNode = nodes.get(i);
            }
        }

        // Reaching here means none of the returned nodes carries the URL id; this is logged as
        // severe and answered with 500.
        if (returnNode == null) {
            log.logp(Level.SEVERE, clsName, funcName, "editResponse did not return original node");
            return new ResponseEntity<Node>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        // Conflict is tested only after a matching node is found, so a 409 still carries that node
        // as returned by the service.
        if (editResponse.isInConflict()) {
            return new ResponseEntity<Node>(returnNode, HttpStatus.CONFLICT);
        }
        return new ResponseEntity<Node>(returnNode, HttpStatus.OK);
    }

    /**
     * Mapped to DELETE but delegates to archiveNode; on success the body is the Status object
     * returned by the service.
     */
    @Override
    @RequestMapping(method = RequestMethod.DELETE, value = "/{id}")
    public ResponseEntity<Status> archiveNode(@PathVariable String id) {
        ArchiveNodeRequest archiveRequest = new ArchiveNodeRequest(id);
        ArchiveNodeResponse archiveResponse = nodeService.archiveNode(archiveRequest);

        HttpHeaders responseHeaders = new HttpHeaders();
        
        if(archiveResponse.isNotAuthenticated()) {
            return new ResponseEntity<Status>(HttpStatus.UNAUTHORIZED);
        }
        if(archiveResponse.isNotAllowed()) {
            responseHeaders.set("Warning", ErrorCodes.NODE_ARCHIVE_NOT_ALLOWED);
            return new ResponseEntity<Status>(responseHeaders, HttpStatus.FORBIDDEN);
        }
        if(archiveResponse.isBadRequest()) {
            responseHeaders.set("Warning", ErrorCodes.NODE_ARCHIVE_BAD_REQUEST);
            return new ResponseEntity<Status>(responseHeaders, HttpStatus.BAD_REQUEST);
        }

        Status status = archiveResponse.getStatus();
        if(status == null) {
            return new ResponseEntity<Status>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity<Status>(status, HttpStatus.OK);
    }

    /**
     * lastUpdated is a required long, so Spring's parameter binding rejects a request that omits
     * it or sends a non-numeric value before this method runs.
     */
    @Override
    @RequestMapping(method = RequestMethod.GET, value = "/{id}/changes")
    public ResponseEntity<NodeCollection> getChanges(@PathVariable String id, @RequestParam("lastUpdated") long lastUpdated) {

        GetChangesRequest request = new GetChangesRequest(id, lastUpdated);
        GetChangesResponse changesResponse = nodeService.getChanges(request);
        
        HttpHeaders responseHeaders = new HttpHeaders();
        
        if (changesResponse.isNotAuthenticated()) {
            return new ResponseEntity<NodeCollection>(HttpStatus.UNAUTHORIZED);
        }
        if(changesResponse.isNotAllowed()) {
            // The forbidden and bad-request answers here use the board poll warning codes, not the
            // node codes used by the other node handlers.
            responseHeaders.set("Warning", ErrorCodes.BOARD_POLL_NOT_ALLOWED);
            return new ResponseEntity<NodeCollection>(responseHeaders, HttpStatus.FORBIDDEN);
        }
        if(changesResponse.isBadRequest()) {
            responseHeaders.set("Warning", ErrorCodes.BOARD_POLL_BAD_REQUEST);
            return new ResponseEntity<NodeCollection>(responseHeaders, HttpStatus.BAD_REQUEST);
        }

        NodeCollection nodes = changesResponse.getChanges();
        if(nodes == null) {
            return new ResponseEntity<NodeCollection>(nodes, HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity<NodeCollection>(nodes, HttpStatus.OK);
    }

    /**
     * expand is parsed with parseBoolean like the other string flags, and the member list comes
     * from memberService rather than nodeService.
     */
    @Override
    @RequestMapping(method = RequestMethod.GET, value = "/{nodeId}/members")
    public ResponseEntity<List<SBTMember>> getMembers(@PathVariable String nodeId, @RequestParam(value = "expand", required = false, defaultValue = "false") String expand) throws Exception {

        GetMembersRequest request = new GetMembersRequest(nodeId, Boolean.parseBoolean(expand));
        GetMembersResponse membersResponse = memberService.getMembers(request);

        HttpHeaders responseHeaders = new HttpHeaders();
        
        if(membersResponse.isNotAuthenticated()) {
            return new ResponseEntity<List<SBTMember>>(HttpStatus.UNAUTHORIZED);
        }
        if(membersResponse.isNotAllowed()) {
            responseHeaders.set("Warning", ErrorCodes.BOARD_MEMBERS_ACCESS_NOT_ALLOWED);
            return new ResponseEntity<List<SBTMember>>(responseHeaders, HttpStatus.FORBIDDEN);
        }
        if(membersResponse.isBadRequest()) {
            responseHeaders.set("Warning", ErrorCodes.BOARD_MEMBERS_ACCESS_BAD_REQUEST);
            return new ResponseEntity<List<SBTMember>>(responseHeaders, HttpStatus.BAD_REQUEST);
        }

        List<SBTMember> members = membersResponse.getMembers();
        // Only a null list, not an empty one, is treated as a failure: it is logged at FINE and
        // answered with 500 plus the bad-request warning code. An empty list returns 200 with no
        // members.
        if(members == null) {
            log.logp(Level.FINE, clsName, "getMembers", "Members is null. Returning INTERNAL_SERVER_ERROR.");
            responseHeaders.set("Warning", ErrorCodes.BOARD_MEMBERS_ACCESS_BAD_REQUEST);
            return new ResponseEntity<List<SBTMember>>(responseHeaders, HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity<List<SBTMember>>(members, HttpStatus.OK);
    }

    /**
     * Looks up the calling user's membership for the node through getCurrentBoardUser. The flag
     * handling mirrors getMembers, including the bad-request code on a null member.
     */
    @Override
    @RequestMapping(method = RequestMethod.GET, value = "/{nodeId}/members/current")
    public ResponseEntity<BoardMember> getMember(@PathVariable String nodeId) throws Exception {
        GetMemberRequest request = new GetMemberRequest(nodeId);
        GetMemberResponse memberResponse = memberService.getCurrentBoardUser(request);

        HttpHeaders responseHeaders = new HttpHeaders();
        
        if(memberResponse.isNotAuthenticated()) {
            return new ResponseEntity<BoardMember>(HttpStatus.UNAUTHORIZED);
        }
        if(memberResponse.isNotAllowed()) {
            responseHeaders.set("Warning", ErrorCodes.BOARD_MEMBERS_ACCESS_NOT_ALLOWED);
            return new ResponseEntity<BoardMember>(responseHeaders, HttpStatus.FORBIDDEN);
        }
        if(memberResponse.isBadRequest()) {
            responseHeaders.set("Warning", ErrorCodes.BOARD_MEMBERS_ACCESS_BAD_REQUEST);
            return new ResponseEntity<BoardMember>(responseHeaders, HttpStatus.BAD_REQUEST);
        }

        BoardMember member = memberResponse.getMember();
        if(member == null) {
            log.logp(Level.FINE, clsName, "getMembers", "Member is null. Returning INTERNAL_SERVER_ERROR.");
            responseHeaders.set("Warning", ErrorCodes.BOARD_MEMBERS_ACCESS_BAD_REQUEST);
            return new ResponseEntity<BoardMember>(responseHeaders, HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity<BoardMember>(member, HttpStatus.OK);
    }

    /**
     * Only the request body reaches the service, and no response flags are checked. A null result
     * is the one failure handled here (500), and success answers 200, not 201 as createNode does.
     */
    @Override
    @RequestMapping(method = RequestMethod.POST, value = "/{nodeId}/members")
    public ResponseEntity<SBTMember> createMember(@RequestBody SBTMember member) throws Exception {
        SBTMember responseMember = memberService.createMember(member);
        if (responseMember == null) {
            return new ResponseEntity<SBTMember>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity<SBTMember>(responseMember, HttpStatus.OK);
    }

    /**
     * The service result goes straight into a 200 response; any exception from editMember
     * propagates out through the throws clause.
     */
    @Override
    @RequestMapping(method = RequestMethod.PUT, value = "/{nodeId}/members/{memberId}")
    public ResponseEntity<SBTMember> editMember(@PathVariable String memberId, @RequestBody SBTMember member) throws Exception {
        return new ResponseEntity<SBTMember>(memberService.editMember(memberId, member), HttpStatus.OK);
    }

    /**
     * Once deleteMember returns, the answer is 200 with no body; only an exception from the
     * service prevents that.
     */
    @Override
    @RequestMapping(method = RequestMethod.DELETE, value = "/{nodeId}/members/{memberId}")
    public ResponseEntity<SBTMember> deleteMember(@PathVariable String nodeId, @PathVariable String memberId) throws Exception {
        memberService.deleteMember(nodeId, memberId);
        return new ResponseEntity<SBTMember>(HttpStatus.OK);

    }

    /**
     * Lists the trashed nodes for the given id. Unlike getNode it checks both bad request and not
     * found, and a conflict flag still returns the list, with 409.
     */
    @Override
    @RequestMapping(method = RequestMethod.GET, value = "/{id}/trash")
    public ResponseEntity<List<Node>> getDeletedNodes(@PathVariable String id) {

        String funcName = "getDeletedNodes";
        // Logged at INFO on every call, so the requested id appears in normal logs.
        log.logp(Level.INFO, clsName, funcName, "id: " + id);
        HttpHeaders responseHeaders = new HttpHeaders();
   
        GetNodesRequest getRequest = new GetNodesRequest(id);
        GetNodesResponse getResponse = nodeService.getTrashNodes(getRequest);

        if(getResponse.isNotAuthenticated()) {
            return new ResponseEntity<List<Node>>(HttpStatus.UNAUTHORIZED);
        }
        if(getResponse.isNotAllowed()) {
            responseHeaders.set("Warning", ErrorCodes.BOARD_TRASH_NOT_ALLOWED);
            return new ResponseEntity<List<Node>>(responseHeaders, HttpStatus.FORBIDDEN);
        }
        if(getResponse.isBadRequest()) {
            responseHeaders.set("Warning", ErrorCodes.BOARD_TRASH_BAD_REQUEST);
            return new ResponseEntity<List<Node>>(responseHeaders, HttpStatus.BAD_REQUEST);
        }
        if(getResponse.isNotFound()) {
            responseHeaders.set("Warning", ErrorCodes.BOARD_NOT_FOUND);
            return new ResponseEntity<List<Node>>(responseHeaders, HttpStatus.NOT_FOUND);
        }

        List<Node> nodes = getResponse.getNodes();
        if (nodes == null) {
            return new ResponseEntity<List<Node>>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        if (getResponse.isInConflict()) {
            return new ResponseEntity<List<Node>>(nodes, HttpStatus.CONFLICT);
        }

        return new ResponseEntity<List<Node>>(nodes, HttpStatus.OK);
    }

    /**
     * There is no bad-request check here: only the authentication, access and not-found flags
     * change the status before the payload is read.
     */
    @Override
    @RequestMapping(method = RequestMethod.GET, value = "/{boardId}/community")
    public ResponseEntity<CommunityInfo> getCommunityInfo(@PathVariable String boardId) {
        GetCommunityInfoRequest request = new GetCommunityInfoRequest(boardId);
        GetCommunityInfoResponse communityInfoResponse = nodeService.getCommunityInfo(request);

        HttpHeaders responseHeaders = new HttpHeaders();
        
        if(communityInfoResponse.isNotAuthenticated()) {
            return new ResponseEntity<CommunityInfo>(HttpStatus.UNAUTHORIZED);
        }
        if(communityInfoResponse.isNotAllowed()) {
            responseHeaders.set("Warning", ErrorCodes.NODE_ACCESS_NOT_ALLOWED);
            return new ResponseEntity<CommunityInfo>(responseHeaders, HttpStatus.FORBIDDEN);
        }
        if(communityInfoResponse.isNotFound()) {
            responseHeaders.set("Warning", ErrorCodes.BOARD_NOT_FOUND);
            return new ResponseEntity<CommunityInfo>(responseHeaders, HttpStatus.NOT_FOUND);
        }

        CommunityInfo communityInfo = communityInfoResponse.getCommunityInfo();
        if(communityInfo == null) {
            return new ResponseEntity<CommunityInfo>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity<CommunityInfo>(communityInfo, HttpStatus.OK);
    }

}
