// Stand-in for IBM SBT SDK com.ibm.sbt.services.endpoints.EndpointFactory: the endpoints configured in the settings file /stubs/endpoints.properties,
// one instance per name (as SBT's application-scoped managed beans: credentials set on it hold for later callers).
package com.ibm.sbt.services.endpoints;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EndpointFactory {

	private static final Logger log = Logger.getLogger(EndpointFactory.class.getName());
	private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<String, Endpoint>();

	/** {name}.class, {name}.url, {name}.forceTrustSSLCertificate, {name}.forceDisableExpectedContinue, {name}.httpProxy; null for an unknown name. */
	public static Endpoint getEndpointFromEnvironment(String name, Object context) {
		Endpoint endpoint = ENDPOINTS.get(name);
		if (endpoint == null && (endpoint = create(name)) != null) {
			Endpoint first = ENDPOINTS.putIfAbsent(name, endpoint);
			endpoint = first != null ? first : endpoint;
		}
		return endpoint;
	}

	private static Endpoint create(String name) {
		Properties settings = new Properties();
		try (InputStream in = EndpointFactory.class.getResourceAsStream("/stubs/endpoints.properties")) {
			settings.load(in);
			String className = settings.getProperty(name + ".class");
			if (className == null) return null;
			Endpoint endpoint = (Endpoint) Class.forName(className).newInstance();
			endpoint.setUrl(settings.getProperty(name + ".url"));
			endpoint.setHttpProxy(settings.getProperty(name + ".httpProxy"));
			endpoint.setForceTrustSSLCertificate(Boolean.parseBoolean(settings.getProperty(name + ".forceTrustSSLCertificate")));
			endpoint.setForceDisableExpectedContinue(Boolean.parseBoolean(settings.getProperty(name + ".forceDisableExpectedContinue")));
			return endpoint;
		} catch (Exception e) {
			log.log(Level.WARNING, "Cannot create endpoint " + name, e);
			return null;
		}
	}
}
