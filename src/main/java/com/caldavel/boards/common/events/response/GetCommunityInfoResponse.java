/*
 * Returns information about a community.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.CommunityInfo;

public class GetCommunityInfoResponse extends RestResponse
{
	private CommunityInfo communityInfo;

	public GetCommunityInfoResponse(CommunityInfo communityInfo)
	{
		this.communityInfo = communityInfo;
	}

	public CommunityInfo getCommunityInfo()
	{
		return communityInfo;
	}

	/**
	 * Each of the three factories builds a response with null info and sets exactly one failure
	 * flag: badRequest, notAllowed or notFound. Callers can tell the cases apart by that flag, and
	 * success is false in all three.
	 */
	public static GetCommunityInfoResponse createBadRequestResponse()
	{
		return badRequest(new GetCommunityInfoResponse(null));
	}

	public static GetCommunityInfoResponse createNotAllowedResponse()
	{
		return notAllowed(new GetCommunityInfoResponse(null));
	}

	public static GetCommunityInfoResponse createNotFoundResponse()
	{
		return notFound(new GetCommunityInfoResponse(null));
	}
}
