package com.caldavel.boards.core.services;

import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.common.enums.Role;
import com.caldavel.boards.common.events.request.GetToDosRequest;
import com.caldavel.boards.common.events.response.GetToDosResponse;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.ToDoListNode;
import com.caldavel.boards.data.dao.NodeMetaDao;
import com.caldavel.boards.data.dao.ToDoDao;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.UserAuthorisation;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.ejb.Stateless;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Stateless
@Service
public class ToDosService extends AbstractBaseService implements ToDosServiceInterface {

	@Autowired
	private ToDoDao toDoDao;
	
	@Autowired
	private UserDao userDao;
	
	@Autowired
	private UserAuthorisation userAuth;
	
	@Autowired
	private NodeMetaDao nodeMetaDao;
	
	/**
	 * Each type fixes which DAO call is made and the flags passed to it; MY and ASSIGNED_TO_ME
	 * carry identical values.
	 */
	private enum ToDoType {
		
		ASSIGNED_TO_ME("assigned", true, false, true, false),   // sets the assigned flag for toDoDao.getMyToDos
		CREATED_BY_ME("created", true, false, false, true),     // sets the created flag for toDoDao.getMyToDos
		ALL("all", false, false, null, null),                   // all ToDos of boards user has access to.
		MY("my", true, false, true, false),
		INCOMPLETE("incomplete", false, false, null, null)
		;
		
		private String type;
		private boolean myToDo;   // if true, this will call toDoDao.getMyToDos
		private Boolean inTemplate;
		private Boolean assigned;
		private Boolean created;
		
		// if myToDo is true, this calls toDoDao.getMyToDos, else toDoDao.getToDos
		private ToDoType(String type, boolean isMyToDo, Boolean inTemplate, Boolean isAssigned, Boolean isCreated) {
			this.type = type;
			this.myToDo = isMyToDo;
			this.inTemplate = inTemplate;
			this.assigned = isAssigned;
			this.created = isCreated;
		}
		
		public String getType() { return type; }
		public boolean isMyToDo() { return myToDo; }
		public Boolean getInTemplate() { return inTemplate; }
		/**
		 * A null flag counts as false.
		 */
		public boolean isAssigned() { return (assigned != null && assigned) ? true : false; }
		public boolean isCreated() { return (created != null && created) ? true : false; }
		
		/**
		 * Exact, case-sensitive match on the type string; null or unknown input gives null, which
		 * getToDos answers with a bad request.
		 */
		public static ToDoType getTypeByTypeStr(String type) {
			
			for (ToDoType todo: ToDoType.values()) { 
				if (todo.getType().equals(type)) {
					return todo;
				}
			}
			return null;
		}
	}
	

	/*
	   Gets either all ToDos belonging to this user or a single board depending on param.
	   Returns ToDos based on given type.
       Param Type: "all" | "my" | "assigned" | "created" | "incomplete"
       
       "all": returns all ToDos of all boards user has access to
       "my": returns ToDos of the current user
       "assigned": returns all ToDos that are assigned to this user
       "created": returns all ToDos that were created by this user
	 */
	@Override
	public GetToDosResponse getToDos(GetToDosRequest getToDosRequest) {
		String funcName = "getToDos";
		List<ToDoListNode> retToDoLst = null;
		
		ToDoType type = ToDoType.getTypeByTypeStr(getToDosRequest.getType());
		if (type == null) {   // BAD_REQUEST. Type has to be passed.
			return GetToDosResponse.createBadRequestResponse();
		}
		
		String boardId = getToDosRequest.getBoardId();
		Boolean completedFlg = getToDosRequest.getCompleted();
		// Only fills in a missing flag; an explicit completed value from the request wins even for
		// "incomplete".
		if (completedFlg == null && type == ToDoType.INCOMPLETE) {
			completedFlg = false;
		}
		
		// A user without an activities id never has access, whatever the board privileges.
		boolean hasAccess = userDao.getCurrentUserActivitiesId() != null ? true : false;
		
		// The privilege check uses a node whose id and board id are both the requested board.
		if (boardId != null) {
			Node tmpNode = new Node();
			tmpNode.setBoardId(boardId);
			tmpNode.setId(boardId);
			hasAccess = hasAccess && userAuth.verifyCurrentUserPrivilege(tmpNode, RequestActionType.RETRIEVE);
		}
		
		// Development mode skips the access check entirely.
		if (!Utils.isDevelopmentMode()
				&& !hasAccess) {
			return GetToDosResponse.createNotAllowedResponse();
		}
		
		if (type.isMyToDo()) {  // only return ToDos of the current user.
			retToDoLst = toDoDao.getMyToDos(completedFlg, type.getInTemplate(), boardId, type.isAssigned(), type.isCreated());
		} else {
			
			Boolean inTemplate = type.getInTemplate();
			List<String> listBoardIDs = null;
			
			if (boardId != null) {  // filter by boardId
				listBoardIDs = new ArrayList<String>();
				listBoardIDs.add(boardId);
				// For a single board the template filter is cleared to null instead of the type's
				// false.
				inTemplate = null;
			} else {
				listBoardIDs = userAuth.getMyBoardIDsForCurrentUser(Role.READER);
			}
			retToDoLst = toDoDao.getToDos(completedFlg, inTemplate, listBoardIDs);
		}
		
		// Only a null result means not found; an empty list is returned as a normal response.
		if (retToDoLst == null) {
			// NOT_FOUND
			return GetToDosResponse.createNotFoundResponse();
		}
		
		try {
			nodeMetaDao.attachNodeMetaToNodes(retToDoLst);
		} catch (Exception ex) {
			log.logp(Level.WARNING, clsName, funcName, ex.getLocalizedMessage());
		}
		return new GetToDosResponse(retToDoLst);
	}
}
