/*
 * Wraps user activity statistics as one string. The bad-request factory leaves the string null,
 * sets badRequest and clears success.
 */
package com.caldavel.boards.common.events.response;

public class ActivityUserStatsResponse extends RestResponse
{
	private String statsStr;

	public ActivityUserStatsResponse(String statsStr)
	{
		this.statsStr = statsStr;
	}

	public String getStatsStr()
	{
		return statsStr;
	}

	public static ActivityUserStatsResponse createBadRequestResponse()
	{
		return badRequest(new ActivityUserStatsResponse(null));
	}
}
