/*
 * Returns to-do list nodes.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.ToDoListNode;

import java.util.List;

public class GetToDosResponse extends RestResponse
{
	private List<ToDoListNode> toDos;

	public GetToDosResponse(List<ToDoListNode> toDos)
	{
		this.toDos = toDos;
	}

	public List<ToDoListNode> getToDos()
	{
		return toDos;
	}

	/**
	 * The three factories build a response with a null list and set one failure flag each:
	 * badRequest, notAllowed or notFound. Each flag also clears success, so callers should check
	 * the specific flag to learn why.
	 */
	public static GetToDosResponse createBadRequestResponse()
	{
		return badRequest(new GetToDosResponse(null));
	}

	public static GetToDosResponse createNotAllowedResponse()
	{
		return notAllowed(new GetToDosResponse(null));
	}

	public static GetToDosResponse createNotFoundResponse()
	{
		return notFound(new GetToDosResponse(null));
	}
}
