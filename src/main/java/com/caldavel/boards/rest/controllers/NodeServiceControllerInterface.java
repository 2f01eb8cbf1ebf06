/*
 * Spring MVC contract for /node, covering a single node and its membership. Nodes are read,
 * created, edited and archived by id. Changes since a timestamp and trashed nodes are fetched per
 * node. Members are listed, read for the current user, added, edited and removed under
 * /{nodeId}/members, and the owning community is looked up per board. The member operations
 * declare throws Exception, which leaves error handling to the implementation or to Spring.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.model.BoardMember;
import com.caldavel.boards.common.model.CommunityInfo;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.NodeCollection;
import com.caldavel.boards.common.model.Status;
import com.caldavel.boards.sbt.SBTMember;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/node")
public interface NodeServiceControllerInterface {

	/**
	 * deleted and getChildNodes arrive as strings defaulting to false and true, so implementations
	 * must parse them themselves.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{id}")
	public ResponseEntity<Node> getNode(@PathVariable String id, @RequestParam(value = "deleted", required = false, defaultValue = "false") String deleted,
			@RequestParam(value = "getChildNodes", required = false, defaultValue = "true") String getChildNodes);

	/**
	 * The node comes from the JSON body. createTemplate is a string flag defaulting to false.
	 */
	@RequestMapping(method = RequestMethod.POST)
	public ResponseEntity<Node> createNode(@RequestBody Node node, @RequestParam(value = "createTemplate", required = false, defaultValue = "false") String createTemplate);

	@RequestMapping(method = RequestMethod.PUT, value = "/{id}")
	public ResponseEntity<Node> editNode(@PathVariable String id, @RequestBody Node node);

	/**
	 * An HTTP DELETE on a node id is handled as archiving and answered with a Status rather than
	 * the node.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{id}")
	public ResponseEntity<Status> archiveNode(@PathVariable String id);

	/**
	 * Same path shape and parameters as the /boards changes endpoint, but under /node.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{id}/changes")
	public ResponseEntity<NodeCollection> getChanges(@PathVariable String id, @RequestParam("lastUpdated") long lastUpdated);

	/**
	 * expand is a string defaulting to false, not a boolean.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{nodeId}/members")
	public ResponseEntity<List<SBTMember>> getMembers(@PathVariable String nodeId, @RequestParam(value = "expand", required = false, defaultValue = "false") String expand) throws Exception;

	@RequestMapping(method = RequestMethod.GET, value = "/{nodeId}/members/current")
	public ResponseEntity<BoardMember> getMember(@PathVariable String nodeId) throws Exception;

	@RequestMapping(method = RequestMethod.POST, value = "/{nodeId}/members")
	public ResponseEntity<SBTMember> createMember(@RequestBody SBTMember newMem) throws Exception;

	@RequestMapping(method = RequestMethod.PUT, value = "/{nodeId}/members/{memberId}")
	public ResponseEntity<SBTMember> editMember(@PathVariable String memberId, @RequestBody SBTMember updatedMember) throws Exception;

	@RequestMapping(method = RequestMethod.DELETE, value = "/{nodeId}/members/{memberId}")
	public ResponseEntity<SBTMember> deleteMember(@PathVariable String nodeId, @PathVariable String memberId) throws Exception;

	/**
	 * Returns the nodes under the given id that are in the trash, as a list.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{id}/trash")
	public ResponseEntity<List<Node>> getDeletedNodes(@PathVariable String id);

	@RequestMapping(method = RequestMethod.GET, value = "/{boardId}/community")
	public ResponseEntity<CommunityInfo> getCommunityInfo(@PathVariable String boardId);

}
