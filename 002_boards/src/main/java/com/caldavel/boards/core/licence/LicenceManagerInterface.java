package com.caldavel.boards.core.licence;

import com.caldavel.boards.common.events.request.LicenceVerifyRequest;
import com.caldavel.boards.common.events.response.LicenceVerifyResponse;

public interface LicenceManagerInterface {

	LicenceVerifyResponse verifyLicence(LicenceVerifyRequest licenceVerifyRequest);

}
