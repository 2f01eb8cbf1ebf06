/*
 * Returns one TypeAheadPage of search results. One factory gives a null page with badRequest set,
 * the other with notAuthenticated, and both leave success false.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.TypeAheadPage;

public class TypeAheadResponse extends RestResponse
{
	private TypeAheadPage page;

	public TypeAheadResponse(TypeAheadPage page)
	{
		this.page = page;
	}

	public TypeAheadPage getPage()
	{
		return page;
	}

	public static TypeAheadResponse createBadRequestResponse()
	{
		return badRequest(new TypeAheadResponse(null));
	}

	public static TypeAheadResponse createNotAuthenticatedResponse()
	{
		return notAuthenticated(new TypeAheadResponse(null));
	}
}
