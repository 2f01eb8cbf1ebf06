// Stand-in for IBM SBT SDK com.ibm.sbt.service.debug.ProxyDebugUtil: routes an HttpClient through a debugging proxy.
package com.ibm.sbt.service.debug;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class ProxyDebugUtil {

	/** proxy is "host:port". */
	public static DefaultHttpClient wrapHttpClient(DefaultHttpClient client, String proxy) {
		String[] hostPort = proxy.split(":");
		HttpHost host = new HttpHost(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 80);
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
		return client;
	}
}
