/*
 * Checks the flags shared by RestResponse subclasses. A new response reports success until a
 * failure flag is set. Each static failure factory, taken here from several subclasses, clears
 * success and raises only its own flag.
 */
package com.caldavel.boards.common.events.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RestResponseTest {

	@Test
	public void successUntilAFailureIsSet() {
		UpdateConfigResponse response = new UpdateConfigResponse();
		assertTrue(response.isSuccess());
		response.setBadRequest(true);
		assertFalse(response.isSuccess());
	}

	@Test
	public void eachFailureFactoryClearsSuccessAndSetsOnlyItsFlag() {
		assertFlags(UpdateLicenceResponse.createNotAllowedResponse(), "notAllowed");
		assertFlags(UpdateLicenceResponse.createBadRequestResponse(), "badRequest");
		assertFlags(GetToDosResponse.createNotFoundResponse(), "notFound");
		assertFlags(GetChangesResponse.createNotAuthenticatedResponse(), "notAuthenticated");
	}

	/**
	 * Each of the four flags must equal whether it is the one named, so any extra flag that is
	 * raised fails the check.
	 */
	private static void assertFlags(RestResponse response, String flag) {
		assertFalse(response.isSuccess());
		assertEquals("notAuthenticated".equals(flag), response.isNotAuthenticated());
		assertEquals("notAllowed".equals(flag), response.isNotAllowed());
		assertEquals("notFound".equals(flag), response.isNotFound());
		assertEquals("badRequest".equals(flag), response.isBadRequest());
	}
}
