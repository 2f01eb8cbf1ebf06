// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.base.IFeedHandler: turns a response into an entity.
package com.ibm.sbt.services.client.base;

import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;

public interface IFeedHandler<T> {

	T createEntity(Response<?> response) throws ClientServicesException;
}
