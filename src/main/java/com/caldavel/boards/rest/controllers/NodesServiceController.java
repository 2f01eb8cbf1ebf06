/*
 * Accepts a batch of node edits at /nodes/{id} and passes the whole list to the node service's
 * editNodes, the same call NodeServiceController makes for single-node edits. The response flags
 * map in order to 401, 403 and 400 with no Warning headers. A null result list becomes 500, a
 * conflict becomes 409 carrying the returned nodes, and anything else becomes 200.
 */
package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.events.request.EditRequest;
import com.caldavel.boards.common.events.response.EditResponse;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.core.services.NodeServiceInterface;

import java.util.List;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/nodes")
public class NodesServiceController extends AbstractBaseServiceController implements NodesServiceControllerInterface {

    @Autowired
    private NodeServiceInterface nodeService;
    
    @Override
    @RequestMapping(method = RequestMethod.PUT, value = "/{id}")
    public ResponseEntity<List<Node>> editNodes(@PathVariable String id, @RequestBody List<Node> nodes) {
        String funcName = "editNode";
        log.logp(Level.INFO, clsName, funcName, "id: " + id);

        // The body may bind to null. This guard only skips the delta log line; the null list is
        // still forwarded to the service.
        if (nodes != null) {
            log.logp(Level.INFO, clsName, funcName, "delta: " + nodes.toString());
        }

        EditRequest editRequest = new EditRequest(id, nodes);
        EditResponse editResponse = nodeService.editNodes(editRequest);

        if (editResponse.isNotAuthenticated()) {
            return new ResponseEntity<List<Node>>(HttpStatus.UNAUTHORIZED);
        }
        if(editResponse.isNotAllowed()) {
            return new ResponseEntity<List<Node>>(HttpStatus.FORBIDDEN);
        }
        if(editResponse.isBadRequest()) {
            return new ResponseEntity<List<Node>>(HttpStatus.BAD_REQUEST);
        }

        nodes = editResponse.getNodes();
        if (nodes == null) {
            return new ResponseEntity<List<Node>>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        // Unlike the earlier error branches, a conflict still returns the service's node list, so
        // the client receives the nodes as returned.
        if (editResponse.isInConflict()) {
            return new ResponseEntity<List<Node>>(nodes, HttpStatus.CONFLICT);
        }

        return new ResponseEntity<List<Node>>(nodes, HttpStatus.OK);
    }
    
}
