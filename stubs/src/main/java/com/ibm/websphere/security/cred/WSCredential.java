// Stand-in for WebSphere com.ibm.websphere.security.cred.WSCredential: the caller's credential with its groups.
package com.ibm.websphere.security.cred;

import java.util.List;

public interface WSCredential {

	List<String> getGroupIds() throws Exception;
}
