/*
 * Checks that getAuthorisedConnectionsBasicEndpoint returns an endpoint with no user. The
 * ConfigService under test has getBoardsConfig overridden to return an empty BoardsConfig, and no
 * other dependency is set.
 */
package com.caldavel.boards.core.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.caldavel.boards.common.model.BoardsConfig;
import com.ibm.sbt.services.endpoints.ConnectionsBasicEndpoint;

import org.junit.Test;

/** The activity-stream endpoint ConfigService hands to the notifications. */
public class ConfigServiceTest {

	@Test
	public void endpointIsHandedOutWithoutUserWhileNoCredentialIsStored() {
		ConfigService service = new ConfigService() {
			@Override
			public synchronized BoardsConfig getBoardsConfig(String requestServerName) {
				return new BoardsConfig();
			}
		};
		ConnectionsBasicEndpoint endpoint = service.getAuthorisedConnectionsBasicEndpoint();
		assertNotNull(endpoint);
		assertNull(endpoint.getUser());
	}
}
