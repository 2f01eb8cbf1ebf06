// Stand-in for WebSphere com.ibm.websphere.security.UserRegistry (bound in JNDI as "UserRegistry"): users of the realm file (system property stubs.realm), their names and groups from the directory file beside it.
package com.ibm.websphere.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Unique ids are "user:&lt;REALM&gt;/uid=&lt;login&gt;,o=&lt;REALM&gt;"; the part after the slash is the users'
 * EMPINST.EMPLOYEE.PROF_SOURCE_UID. The directory file (system property stubs.directory, else
 * directory.properties beside the realm file) holds "name.&lt;login&gt;=display name" and
 * "group.&lt;group&gt;=login,login,...".
 */
public class UserRegistry {

	public static final String REALM = "defaultWIMFileBasedRealm";

	public String getUniqueUserId(String securityName) throws CustomRegistryException, RemoteException {
		return "user:" + REALM + "/uid=" + user(securityName) + ",o=" + REALM;
	}

	public String getUserSecurityName(String uniqueId) throws CustomRegistryException, RemoteException {
		String id = uniqueId.substring(uniqueId.indexOf('/') + 1);
		if (!id.startsWith("uid=") || id.indexOf(',') < 0) {
			throw new CustomRegistryException("Not a unique user id: " + uniqueId);
		}
		return user(id.substring(4, id.indexOf(',')));
	}

	public String getUserDisplayName(String securityName) throws CustomRegistryException, RemoteException {
		return load(directoryFile()).getProperty("name." + user(securityName), securityName);
	}

	public List<String> getGroupsForUser(String securityName) throws CustomRegistryException, RemoteException {
		String login = user(securityName);
		List<String> groups = new ArrayList<String>();
		Properties dir = load(directoryFile());
		for (String key : dir.stringPropertyNames()) {
			if (key.startsWith("group.") && Arrays.asList(dir.getProperty(key).trim().split("\\s*,\\s*")).contains(login)) {
				groups.add(key.substring(6));
			}
		}
		return groups;
	}

	/** Group names matching a pattern with * wildcards, at most limit of them (0 = all). */
	public Result getGroups(String pattern, int limit) throws CustomRegistryException, RemoteException {
		List<String> groups = new ArrayList<String>();
		for (String key : load(directoryFile()).stringPropertyNames()) {
			if (key.startsWith("group.")) {
				groups.add(key.substring(6));
			}
		}
		return match(groups, pattern, limit);
	}

	public Result getUsers(String pattern, int limit) throws CustomRegistryException, RemoteException {
		return match(new ArrayList<String>(load(realmFile()).stringPropertyNames()), pattern, limit);
	}

	/** Stand-in only: true when the realm file ("login: password,Role,...") gives the user that password. */
	public boolean checkPassword(String securityName, String password) throws CustomRegistryException {
		String entry = securityName == null ? null : load(realmFile()).getProperty(securityName);
		return entry != null && password != null && entry.split(",")[0].trim().equals(password);
	}

	/**
	 * An unknown user throws CustomRegistryException here, where WebSphere registries throw
	 * EntryNotFoundException.
	 */
	private String user(String securityName) throws CustomRegistryException {
		if (securityName == null || !load(realmFile()).containsKey(securityName)) {
			throw new CustomRegistryException("No such user: " + securityName);
		}
		return securityName;
	}

	/**
	 * Unlike WebSphere's Result, whose hasMore flag reports that the limit cut the list, this stub
	 * simply stops adding names once limit is reached, so callers cannot tell a cut list from a
	 * complete one.
	 */
	private static Result match(List<String> names, String pattern, int limit) {
		Pattern p = Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
		List<String> found = new ArrayList<String>();
		Collections.sort(names);
		for (String name : names) {
			if (p.matcher(name).matches() && (limit <= 0 || found.size() < limit)) {
				found.add(name);
			}
		}
		return new Result(found);
	}

	private static File realmFile() throws CustomRegistryException {
		String path = System.getProperty("stubs.realm");
		if (path == null) {
			throw new CustomRegistryException("System property stubs.realm is not set");
		}
		return new File(path);
	}

	private static File directoryFile() throws CustomRegistryException {
		String path = System.getProperty("stubs.directory");
		return path != null ? new File(path) : new File(realmFile().getAbsoluteFile().getParentFile(), "directory.properties");
	}

	private static Properties load(File file) throws CustomRegistryException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			throw new CustomRegistryException("Cannot read " + file + ": " + e.getMessage());
		}
		return props;
	}
}
