package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.events.request.GetBoardsRequest;
import com.caldavel.boards.common.events.request.TypeAheadRequest;
import com.caldavel.boards.common.events.response.GetBoardsResponse;
import com.caldavel.boards.common.events.response.TypeAheadResponse;
import com.caldavel.boards.common.model.BoardNode;
import com.caldavel.boards.common.model.TypeAheadEntry;
import com.caldavel.boards.common.model.TypeAheadPage;
import com.caldavel.boards.core.services.BoardServiceInterface;
import com.caldavel.boards.rest.errors.ErrorCodes;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/boards")
public class BoardServiceController extends AbstractBaseServiceController {

	@Autowired
	private BoardServiceInterface boardService;

	/*
	 * Retrieves boards of the specified type. Used to support the existing API
	 * type : board type, default 'my'
	 * template : true/false, default false
	 * id : userId/communityId Optional
	 * deleted : true/false, optional
	 */
	@RequestMapping(method = RequestMethod.GET)
	public ResponseEntity<List<BoardNode>> getBoardsOld(
			@RequestParam(value="type", required=false, defaultValue="my") String type,
			@RequestParam(value="template", required=false, defaultValue="false") Boolean template,
			@RequestParam(value="id", required=false, defaultValue="") String id,
			@RequestParam(value="deleted", required=false) Boolean deleted) {	
		// Legacy query-parameter form. A missing id arrives as "", whereas the path form without
		// an id passes null.
		return getBoardsFromCore(type, id, template, deleted);
	}

	/*
	 * Retrieves boards of the specified type
	 * type : board type
	 * template : true/false, default false
	 * deleted : true/false, optional
	 */
	@RequestMapping(method = RequestMethod.GET, value="/{type}")
	public ResponseEntity<List<BoardNode>> getBoards(
			@PathVariable String type,
			@RequestParam(value="template", required=false, defaultValue="false") Boolean template,
			@RequestParam(value="deleted", required=false) Boolean deleted) {
		return getBoardsFromCore(type, null, template, deleted);
	}

	/*
	 * Retrieves boards of the specified type for the specified community or user
	 * type : board type
	 * communityId : communityId or userId
	 * template : true/false, default false
	 * deleted : true/false, optional
	 */
	@RequestMapping(method = RequestMethod.GET, value="/{type}/{communityId}")
	public ResponseEntity<List<BoardNode>> getBoards(
			@PathVariable String type, 
			@PathVariable String communityId,
			@RequestParam(value="template", required=false, defaultValue="false") Boolean template,
			@RequestParam(value="deleted", required=false) Boolean deleted) {
		return getBoardsFromCore(type, communityId, template, deleted);
	}

	/**
	 * Status priority: 401 when not authenticated, 403 when not allowed, 404 when not found, 500
	 * when the board list is null. Otherwise 200 with the list, which may be empty.
	 */
	private ResponseEntity<List<BoardNode>> getBoardsFromCore(
			String type, String id, Boolean template, Boolean deleted) {
		GetBoardsResponse boardsResponse = boardService.getBoards(new GetBoardsRequest(type, template, id, deleted));		
		HttpHeaders responseHeaders = new HttpHeaders();
		if (boardsResponse.isNotAuthenticated()) {
			return new ResponseEntity<List<BoardNode>>(HttpStatus.UNAUTHORIZED);
		} else if (boardsResponse.isNotAllowed()) {
			// The error code travels in the Warning header and the body stays empty.
			responseHeaders.set("Warning", ErrorCodes.NODE_ACCESS_NOT_ALLOWED);
			return new ResponseEntity<List<BoardNode>>(responseHeaders, HttpStatus.FORBIDDEN);
		} else if (boardsResponse.isNotFound()) {
			responseHeaders.set("Warning", ErrorCodes.BOARD_NOT_FOUND);
			return new ResponseEntity<List<BoardNode>>(responseHeaders, HttpStatus.NOT_FOUND);
		}
		List<BoardNode> boards = boardsResponse.getBoards();
		if (boards == null) {
			return new ResponseEntity<List<BoardNode>>(HttpStatus.INTERNAL_SERVER_ERROR);
		} else {
			return new ResponseEntity<List<BoardNode>>(boards, HttpStatus.OK);
		}
	}

	/*
	 * Retrieves boards which contain the supplied search string.
	 * Used to support the existing API
	 * value : search value
	 * template : set to "true" for typeahead
	 * page : Page number to search, defaults to 1
	 * ps : PageSize, default -1
	 */
	@RequestMapping(method = RequestMethod.GET, value="/typeahead")
	public ResponseEntity<List<? extends TypeAheadEntry>> typeaheadBoards(
			@RequestParam(value="value", required=false, defaultValue="") String value,
			@RequestParam(value="template", required=false, defaultValue="false") String template,
			@RequestParam(value="page", required=false, defaultValue="1") int page,
			@RequestParam(value="ps", required=false, defaultValue="-1") int ps
			) { 	
		// Sends an empty role, whereas /search defaults the role to "reader". A page size of -1 is
		// forwarded unchanged.
		return searchBoards(value, template, page, ps, "");
	}

	/*
	 * Retrieves boards which contain the supplied search string and which have a role that matches the provided role
	 * value : search value
	 * template : set to "true" for typeahead
	 * page : Page number to search, defaults to 1
	 * ps : PageSize, default -1
	 * role : filter on role, default reader
	 */
	@RequestMapping(method = RequestMethod.GET, value="/search")
	public ResponseEntity<List<? extends TypeAheadEntry>> searchBoardsWithRole(
			@RequestParam(value="value", required=false, defaultValue="") String value,
			@RequestParam(value="template", required=false, defaultValue="false") String template,
			@RequestParam(value="page", required=false, defaultValue="1") int page,
			@RequestParam(value="ps", required=false, defaultValue="-1") int ps,
			@RequestParam(value="role", required=false, defaultValue="reader") String role
			) { 	
		return searchBoards(value, template, page, ps, role);
	}

	/**
	 * 401 when not authenticated, 500 when the page or its entries are null, otherwise 200 with
	 * the entries.
	 */
	private ResponseEntity<List<? extends TypeAheadEntry>> searchBoards (
			String value, String template, int page, int ps, String role) {
		TypeAheadResponse getResponse = boardService.getBoardTitles(
				new TypeAheadRequest(template, null, value, page, ps, role)
				);
		if (getResponse.isNotAuthenticated()) {
			return new ResponseEntity<List<? extends TypeAheadEntry>>(HttpStatus.UNAUTHORIZED);
		} 
		TypeAheadPage result = getResponse.getPage();

		if (result == null) {
			return new ResponseEntity<List<? extends TypeAheadEntry>>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
		List<? extends TypeAheadEntry> options = result.getEntries();
		if (options == null) {
			// options is null here, so the 500 response has no body.
			return new ResponseEntity<List<? extends TypeAheadEntry>>(options, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		return new ResponseEntity<List<? extends TypeAheadEntry>>(options, HttpStatus.OK);
	}

	/*
	 * Fixes external boards through the board service, returning the affected board ids
	 * confirm: Set to true to start fix process
	 */
	@RequestMapping(method = RequestMethod.GET, value="/fixExternal")
	public ResponseEntity<List<String>> fixExternalBoards(@RequestParam(value="confirm", required=false) Boolean confirm) {
		// A missing confirm counts as false. Only confirm=true passes doUpdate true to the
		// service.
		boolean doUpdate = false;
		if (confirm != null) {
			doUpdate = confirm;
		}
		List<String> boardIds = boardService.fixExternalBoards(doUpdate);
		// The service returns null on failure, which maps to 500.
		if (boardIds == null) {
			return new ResponseEntity<List<String>>(boardIds, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		return new ResponseEntity<List<String>>(boardIds, HttpStatus.OK);
	}

}
