/*
 * Supplies the server URL and a basic-auth Credential; unlike the service contracts, it does not
 * extend ServiceInterface.
 */
package com.caldavel.boards.core.services;

import com.caldavel.boards.common.model.Credential;

public interface RequestUtilsInterface {
	public String getServerURL();
	public Credential getBasicAuthCredential();
}
