/*
 * Declares two to-do list queries: one by a board ID with assigned and created flags, one over a
 * list of board IDs.
 */
package com.caldavel.boards.data.dao;

import com.caldavel.boards.common.model.ToDoListNode;

import java.util.List;

public interface ToDoDao {
	public List<ToDoListNode> getMyToDos(Boolean completed, Boolean inTemplate, String boardId, boolean assigned, boolean created);
	public List<ToDoListNode> getToDos(Boolean completed, Boolean inTemplate, List<String> boardIds);
}
