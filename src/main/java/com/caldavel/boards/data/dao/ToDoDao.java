package com.caldavel.boards.data.dao;

import com.caldavel.boards.common.model.ToDoListNode;

import java.util.List;

public interface ToDoDao {
	public List<ToDoListNode> getMyToDos(Boolean completed, Boolean assignedToMe, String term, boolean sortBy, boolean sortOrder);
	public List<ToDoListNode> getToDos(Boolean completed, Boolean assignedToMe, List<String> boardIds);
}
