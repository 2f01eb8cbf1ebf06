/*
 * Common abstract base type for the request objects, and it holds no state.
 */
package com.caldavel.boards.common.events.request;

public abstract class RestRequest
{
	
	public RestRequest()
	{
	}	
}
