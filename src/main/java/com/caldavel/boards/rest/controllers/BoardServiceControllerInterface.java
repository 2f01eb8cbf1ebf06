/*
 * Spring MVC contract for /boards. Implementations inherit these mappings to list boards and to
 * fetch a board's changes since a timestamp.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.NodeCollection;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/boards")
public interface BoardServiceControllerInterface {

	/**
	 * When absent, community is null, visibility is public and templates is false. A templates
	 * value that is not a boolean fails binding.
	 */
	@RequestMapping(method = RequestMethod.GET)
	public ResponseEntity<List<Node>> getBoards(@RequestParam(value = "community", required = false) String community,
			@RequestParam(value = "visibility", required = false, defaultValue = "public") String visibility,
			@RequestParam(value = "templates", required = false, defaultValue = "false") boolean templates);

	/**
	 * lastUpdated is required and must parse as a long. Otherwise Spring rejects the request
	 * before the method runs.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{id}/changes")
	public ResponseEntity<NodeCollection> getChanges(@PathVariable String id, @RequestParam("lastUpdated") long lastUpdated);

}
