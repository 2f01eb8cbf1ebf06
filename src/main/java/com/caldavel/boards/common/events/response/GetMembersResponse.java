/*
 * Returns a list of members. Both factories give a null list with badRequest or notAllowed set;
 * RestResponse turns success to false when it sets either flag.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.sbt.SBTMember;

import java.util.List;

public class GetMembersResponse extends RestResponse
{
	private List<SBTMember> members;

	public GetMembersResponse(List<SBTMember> members)
	{
		this.members = members;
	}

	public List<SBTMember> getMembers()
	{
		return members;
	}

	public static GetMembersResponse createBadRequestResponse()
	{
		return badRequest(new GetMembersResponse(null));
	}

	public static GetMembersResponse createNotAllowedResponse()
	{
		return notAllowed(new GetMembersResponse(null));
	}
}
