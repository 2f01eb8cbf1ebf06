/*
 * Node subclass that adds a Role field named for the current user and three task counts. The
 * counts are typed as Number so any numeric subclass fits, and each is null until set.
 */
package com.caldavel.boards.common.model;

import com.caldavel.boards.common.enums.Role;

public class BoardNode extends Node
{

	private static final long serialVersionUID = 1L;
	private Role currentUserRole;
	/**
	 * No relation between the counts is enforced, so the completed or overdue values can exceed
	 * numTasks if they are set that way.
	 */
	private Number numTasks;
	private Number numTasksCompleted;
	private Number numTasksOverdue;
	
	public void setCurrentUserRole(Role currentUserRole)
	{
		this.currentUserRole = currentUserRole;
	}
	
	public Role getCurrentUserRole() {
		return currentUserRole;
	}
	
	public void setNumTasks(Number numTasks) {
		this.numTasks = numTasks;
	}
	public Number getNumTasks() {
		return numTasks;
	}
	
	public void setNumTasksCompleted(Number numTasksCompleted) {
		this.numTasksCompleted = numTasksCompleted;
	}
	
	public Number getNumTasksCompleted() {
		return numTasksCompleted;
	}
	
	public void setNumTasksOverdue(Number numTasksOverdue) {
		this.numTasksOverdue = numTasksOverdue;
	}
	
	public Number getNumTasksOverdue() {
		return numTasksOverdue;
	}
	
}
