/*
 * User subclass that adds an assignee id, a node id, a nullable completion flag and an operation
 * value carrying a Jackson JsonIgnore annotation. An instance is built either empty or by copying
 * selected fields from an existing User and then setting the node id.
 */
package com.caldavel.boards.common.model;

import com.caldavel.boards.common.enums.RequestActionType;

import org.codehaus.jackson.annotate.JsonIgnore;

public class AssignedUser extends User 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Appends the parent User toString output inside the brackets, so the text nests both
	 * representations.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AssignedUser [assigneeId=");
		builder.append(assigneeId);
		builder.append(", nodeId=");
		builder.append(nodeId);
		builder.append(", completed=");
		builder.append(completed);
		builder.append(", operation=");
		builder.append(operation);
		builder.append(", User.toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

	private String assigneeId	= null;
	private String nodeId		= null;
	/**
	 * Boxed Boolean, so it can stay null, which is distinct from false. Unboxing getCompleted
	 * without a null check throws NullPointerException.
	 */
	private Boolean completed	= null;
	
	@JsonIgnore
	private RequestActionType operation = null;
	
	
	
	
	public AssignedUser()
	{
		
	}
	
	/**
	 * Copies the user fields first, then sets nodeId. A null user still produces an object, with
	 * only nodeId set.
	 */
	public AssignedUser(User user, String nodeId)
	{
		setValuesFromUser(user);
		setNodeId(nodeId);
	}
	
	/**
	 * Copies the id, email, activities id, admin flag, name and user meta. The external flag is
	 * not copied, unlike in BoardMember.
	 */
	public void setValuesFromUser(User user)
	{
		if (user != null)
		{
			this.setUserId(user.getUserId());
			this.setEmail(user.getEmail());
			this.setActivitiesId(user.getActivitiesId());
		
			this.setAdmin(user.isAdmin());
			this.setName(user.getName());
			this.setUserMeta(user.getUserMeta());
		}
		else
		{
			// On null input this only prints a line to standard output and leaves the fields
			// unchanged rather than throwing.
			System.out.println("setValuesFromUser: User is null");
		}
	}
	
	public void setAssigneeId(String assigneeId) {
		this.assigneeId = assigneeId;
	}

	public String getAssigneeId() {
		return assigneeId;
	}

	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}

	public Boolean getCompleted() {
		return completed;
	}
	
	public void setOperation(RequestActionType operation) {
		this.operation = operation;
	}

	public RequestActionType getOperation() {
		return operation;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeId() {
		return nodeId;
	}
}
