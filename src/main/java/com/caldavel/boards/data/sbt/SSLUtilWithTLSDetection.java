/*
 * Rebuilds a DefaultHttpClient so that https on port 443 goes through a socket factory built from
 * a TLS SSLContext, with browser-compatible host name checking. On any failure the error is logged
 * and the original client is returned unchanged.
 */
package com.caldavel.boards.data.sbt;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Wraps an http client so that it negotiates the highest TLS version both ends support, verifying the server's certificate and host name
 * 
 */
@SuppressWarnings("deprecation")
public class SSLUtilWithTLSDetection {

	private static final Logger log = Logger.getLogger(SSLUtilWithTLSDetection.class.getName());

	public static DefaultHttpClient wrapHttpClient(DefaultHttpClient httpClient) {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// Nulls select the JVM's default key managers, trust managers and random source, so
			// server certificates are checked against the default trust store.
			ctx.init(null, null, null);

			SSLSocketFactory sf = new SSLSocketFactory(ctx, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = httpClient.getConnectionManager();
			// This mutates the registry of the connection manager that the returned client shares
			// with the original one.
			ccm.getSchemeRegistry().register(new Scheme("https", 443, sf));
			return new DefaultHttpClient(ccm, httpClient.getParams());
		} catch (Exception e) {
			log.logp(Level.WARNING, "SSLUtilWithTLSDetection", "wrapHttpClient", e.getLocalizedMessage(), e);
			return httpClient;
		}
	}
}
