/*
 * Returns licence information, filled in through the setter rather than a constructor. Both
 * factories start from the implicit constructor, so the info stays null, and set badRequest or
 * notAllowed, which clears success.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.BoardsLicenceInfo;

public class UpdateLicenceResponse extends RestResponse
{
	private BoardsLicenceInfo boardsLicenceInfo;

	public BoardsLicenceInfo getBoardsLicenceInfo()
	{
		return boardsLicenceInfo;
	}

	public void setBoardsLicenceInfo(BoardsLicenceInfo boardsLicenceInfo)
	{
		this.boardsLicenceInfo = boardsLicenceInfo;
	}

	public static UpdateLicenceResponse createBadRequestResponse()
	{
		return badRequest(new UpdateLicenceResponse());
	}

	public static UpdateLicenceResponse createNotAllowedResponse()
	{
		return notAllowed(new UpdateLicenceResponse());
	}
}
