// Stand-in for WebSphere com.ibm.wsspi.security.token.WSSecurityPropagationHelper: takes a realm-qualified unique id back to the bare unique id.
package com.ibm.wsspi.security.token;

public class WSSecurityPropagationHelper {

	/** "user:&lt;realm&gt;/&lt;uniqueId&gt;" gives "&lt;uniqueId&gt;"; an unqualified id is returned as it is. */
	public static String getUserFromUniqueID(String realmUniqueId) {
		if (realmUniqueId != null && realmUniqueId.startsWith("user:") && realmUniqueId.indexOf('/') > 0) {
			return realmUniqueId.substring(realmUniqueId.indexOf('/') + 1);
		}
		return realmUniqueId;
	}
}
