/*
 * Asks for the changes to one board after lastUpdated, in epoch milliseconds. The lastUpdated of
 * an earlier NodeCollection reply is the value to send in the next query.
 */
package com.caldavel.boards.common.events.request;

public class GetChangesRequest extends RestRequest
{
	private String boardId;
	private long lastUpdated;

	public GetChangesRequest(String boardId, long lastUpdated)
	{
		this.boardId = boardId;
		this.lastUpdated = lastUpdated;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public long getLastUpdated()
	{
		return lastUpdated;
	}
}
