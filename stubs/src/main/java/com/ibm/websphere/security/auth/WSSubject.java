// Stand-in for WebSphere com.ibm.websphere.security.auth.WSSubject: the caller of the current request (the container's signed-in user).
package com.ibm.websphere.security.auth;

import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.cred.WSCredential;

import java.security.Principal;
import java.util.Collections;
import java.util.List;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class WSSubject {

	/** The signed-in user's login name for the current request, or null. */
	public static String getCallerPrincipal() {
		HttpServletRequest request = currentRequest();
		Principal principal = request == null ? null : request.getUserPrincipal();
		return principal == null ? null : principal.getName();
	}

	/** A subject holding the caller's principal and a credential that lists the caller's groups. */
	public static Subject getCallerSubject() throws WSSecurityException {
		HttpServletRequest request = currentRequest();
		final Principal principal = request == null ? null : request.getUserPrincipal();
		if (principal == null) {
			throw new WSSecurityException("No caller is signed in");
		}
		WSCredential credential = new WSCredential() {
			// These are bare group names from the directory file, not the realm-qualified group
			// unique ids that WebSphere gives.
			public List<String> getGroupIds() throws Exception {
				return new UserRegistry().getGroupsForUser(principal.getName());
			}
		};
		return new Subject(true, Collections.singleton(principal), Collections.singleton(credential), Collections.emptySet());
	}

	private static HttpServletRequest currentRequest() {
		RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
		return attrs instanceof ServletRequestAttributes ? ((ServletRequestAttributes) attrs).getRequest() : null;
	}
}
