package com.caldavel.boards.rest.controllers;

import com.caldavel.boards.common.events.request.GetToDosRequest;
import com.caldavel.boards.common.events.response.GetToDosResponse;
import com.caldavel.boards.common.model.ToDoListNode;
import com.caldavel.boards.core.services.ToDosServiceInterface;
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
@RequestMapping("/todos")
public class ToDosServiceController extends AbstractBaseServiceController {

    @Autowired
    private ToDosServiceInterface todoService;

    /**
     * completed binds directly to Boolean, so Spring rejects values it cannot convert instead of
     * treating them as false as parseBoolean would; when omitted it defaults to false.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{type}")
    public ResponseEntity<List<ToDoListNode>> getToDos(
            @PathVariable String type,
            @RequestParam(value = "completed", required = false, defaultValue = "false") Boolean completed) {
        
        // The null boardId is the only thing that separates this request from the per-board
        // endpoint's request.
        return getToDosFromCore(type, null, completed);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/{type}/{boardId}")
    public ResponseEntity<List<ToDoListNode>> getBoardToDos(@PathVariable String type, @PathVariable String boardId, @RequestParam(value = "completed", required = false, defaultValue = "false") Boolean completed) {

        return getToDosFromCore(type, boardId, completed);
    }


    //Helpers   

    private ResponseEntity<List<ToDoListNode>> getToDosFromCore(String type, String boardId, Boolean completed) {
        // The same request type serves both endpoints; type, boardId and completed are passed
        // through unchanged.
        GetToDosRequest request = new GetToDosRequest(type, boardId, completed);
        GetToDosResponse todosResponse = todoService.getToDos(request);

        HttpHeaders responseHeaders = new HttpHeaders();
        
        if(todosResponse.isNotAuthenticated()) {
            return new ResponseEntity<List<ToDoListNode>>(HttpStatus.UNAUTHORIZED);
        }
        if(todosResponse.isNotAllowed()) {
            responseHeaders.set("Warning", ErrorCodes.NODE_ACCESS_NOT_ALLOWED);
            return new ResponseEntity<List<ToDoListNode>>(responseHeaders, HttpStatus.FORBIDDEN);
        }
        // Not found is tested before bad request, so a response flagged with both answers 404. The
        // 400 branch below is the only error branch here without a Warning header.
        if(todosResponse.isNotFound()) {
            responseHeaders.set("Warning", ErrorCodes.BOARD_NOT_FOUND);
            return new ResponseEntity<List<ToDoListNode>>(responseHeaders, HttpStatus.NOT_FOUND);
        }
        if(todosResponse.isBadRequest()) {
            return new ResponseEntity<List<ToDoListNode>>(HttpStatus.BAD_REQUEST);
        }

        List<ToDoListNode> todos = todosResponse.getToDos();
        if(todos == null) {
            return new ResponseEntity<List<ToDoListNode>>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity<List<ToDoListNode>>(todos, HttpStatus.OK);
    }

}
