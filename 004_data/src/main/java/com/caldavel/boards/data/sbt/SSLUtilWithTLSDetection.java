package com.caldavel.boards.data.sbt;

import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Wraps an http client so that it trusts any certificate, negotiating the highest TLS version both ends support
 * 
 */
@SuppressWarnings("deprecation")
public class SSLUtilWithTLSDetection {

	private static final Logger log = Logger.getLogger(SSLUtilWithTLSDetection.class.getName());

	public static DefaultHttpClient wrapHttpClient(DefaultHttpClient httpClient) {
		try {
			X509TrustManager trustAll = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) { }
				public void checkServerTrusted(X509Certificate[] chain, String authType) { }
				public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
			};
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { trustAll }, null);

			SSLSocketFactory sf = new SSLSocketFactory(ctx, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = httpClient.getConnectionManager();
			ccm.getSchemeRegistry().register(new Scheme("https", 443, sf));
			return new DefaultHttpClient(ccm, httpClient.getParams());
		} catch (Exception e) {
			log.logp(Level.WARNING, "SSLUtilWithTLSDetection", "wrapHttpClient", e.getLocalizedMessage(), e);
			return httpClient;
		}
	}
}
