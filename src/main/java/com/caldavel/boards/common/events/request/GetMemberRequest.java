/*
 * Asks for member information for one board, identified by a board id that can be changed later.
 */
package com.caldavel.boards.common.events.request;

public class GetMemberRequest extends RestRequest
{
	private String boardId;
	
	public GetMemberRequest(String boardId)
	{
		this.boardId = boardId;
	}

	public void setBoardId(String boardId)
	{
		this.boardId = boardId;
	}

	public String getBoardId()
	{
		return boardId;
	}
}
