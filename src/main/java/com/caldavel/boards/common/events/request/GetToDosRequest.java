/*
 * Filters a to-do lookup by a type string, a board id and a completion state, all of which can be
 * reset after construction.
 */
package com.caldavel.boards.common.events.request;

public class GetToDosRequest extends RestRequest
{
	private String type;
	private String boardId;
	/**
	 * Boolean rather than boolean, so null is a third state distinct from true and false.
	 */
	private Boolean completed;

	public GetToDosRequest(String type, String boardId, Boolean completed)
	{
		this.setType(type);
		this.setBoardId(boardId);
		this.setCompleted(completed);
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public void setBoardId(String boardId)
	{
		this.boardId = boardId;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public Boolean getCompleted()
	{
		return completed;
	}

	public void setCompleted(Boolean completed)
	{
		this.completed = completed;
	}

}
