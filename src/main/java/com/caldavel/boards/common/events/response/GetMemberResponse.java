/*
 * Returns one board member. Both factories leave the member null and set badRequest or notAllowed,
 * and either flag clears success.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.BoardMember;

public class GetMemberResponse extends RestResponse
{
	private BoardMember member;

	public GetMemberResponse(BoardMember member)
	{
		this.member = member;
	}

	public BoardMember getMember()
	{
		return member;
	}

	public static GetMemberResponse createBadRequestResponse()
	{
		return badRequest(new GetMemberResponse(null));
	}

	public static GetMemberResponse createNotAllowedResponse()
	{
		return notAllowed(new GetMemberResponse(null));
	}
}
