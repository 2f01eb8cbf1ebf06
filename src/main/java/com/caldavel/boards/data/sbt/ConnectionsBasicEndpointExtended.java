/*
 * A Connections basic endpoint whose client service is a ConnectionsServiceExtended, so its
 * requests use that service's HTTP client setup.
 */
package com.caldavel.boards.data.sbt;

import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.endpoints.ConnectionsBasicEndpoint;

public class ConnectionsBasicEndpointExtended extends ConnectionsBasicEndpoint {
	
	@SuppressWarnings("deprecation")
	public ClientService getClientService() throws ClientServicesException {

		return new ConnectionsServiceExtended(this);
		
	}
}
