// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.ConnectionsService: the ClientService of a Connections endpoint.
package com.ibm.sbt.services.client.connections;

import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.endpoints.Endpoint;

public class ConnectionsService extends ClientService {

	public ConnectionsService(Endpoint endpoint) {
		super(endpoint);
	}
}
