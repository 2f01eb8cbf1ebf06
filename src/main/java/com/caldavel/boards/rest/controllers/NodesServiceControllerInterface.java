/*
 * Spring MVC contract for /nodes. It is a bulk PUT that takes a JSON array of nodes under a path
 * id and returns a list of nodes.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.model.Node;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/nodes")
public interface NodesServiceControllerInterface {

	@RequestMapping(method = RequestMethod.PUT, value = "/{id}")
	public ResponseEntity<List<Node>> editNodes(@PathVariable String id, @RequestBody List<Node> nodes);
	
}
