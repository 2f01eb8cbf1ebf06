/*
 * Returns a list of boards. Its one factory leaves the list null and sets notFound, which also
 * makes the response unsuccessful.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.BoardNode;

import java.util.List;

public class GetBoardsResponse extends RestResponse
{
	private List<BoardNode> boards;

	public GetBoardsResponse(List<BoardNode> boards)
	{
		this.boards = boards;
	}

	public List<BoardNode> getBoards()
	{
		return boards;
	}

	public static GetBoardsResponse createNotFoundResponse()
	{
		return notFound(new GetBoardsResponse(null));
	}
}
