/*
 * Subclasses add the payload and static factories that pass a fresh instance through one of the
 * protected helpers below. Each helper sets one failure flag and clears success.
 */
package com.caldavel.boards.common.events.response;

/**
 * Base of the service responses: a payload (in the subclass) plus status flags.
 * A response is successful until one of the failure flags is set.
 */
public abstract class RestResponse
{
	/**
	 * Starts true, so a response built without a factory reports success.
	 */
	private boolean success = true;
	private boolean notAuthenticated;
	private boolean notAllowed;
	private boolean notFound;
	private boolean badRequest;
	private boolean inConflict;
	private String message;

	public boolean isSuccess()
	{
		return success;
	}

	/**
	 * Setting this to true does not clear any failure flag already set, so the flags and success
	 * can disagree.
	 */
	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public boolean isNotAuthenticated()
	{
		return notAuthenticated;
	}

	public boolean isNotAllowed()
	{
		return notAllowed;
	}

	public boolean isNotFound()
	{
		return notFound;
	}

	public boolean isBadRequest()
	{
		return badRequest;
	}

	public void setBadRequest(boolean badRequest)
	{
		// Passing false clears only the flag; it does not restore success.
		this.badRequest = badRequest;
		if (badRequest)
			success = false;
	}

	public boolean isInConflict()
	{
		return inConflict;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	// used by the create...Response() factories of the subclasses

	protected static <R extends RestResponse> R notAuthenticated(R response)
	{
		// The generic parameter is widened to RestResponse because Java will not reach private
		// fields through a type variable. Writing the fields directly is what makes that step
		// needed.
		RestResponse r = response;
		r.notAuthenticated = true;
		r.success = false;
		return response;
	}

	protected static <R extends RestResponse> R notAllowed(R response)
	{
		RestResponse r = response;
		r.notAllowed = true;
		r.success = false;
		return response;
	}

	protected static <R extends RestResponse> R notFound(R response)
	{
		RestResponse r = response;
		r.notFound = true;
		r.success = false;
		return response;
	}

	protected static <R extends RestResponse> R badRequest(R response)
	{
		// This helper goes through the public setter, which clears success itself.
		response.setBadRequest(true);
		return response;
	}
}
