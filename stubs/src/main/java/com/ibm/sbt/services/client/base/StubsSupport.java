// Stand-in helper (no IBM counterpart) shared by ALL the stand-in services (activities, communities, profiles, files, ...):
// the Connections host's databases through the JNDI DataSources, the directory users (realm file, EMPINST) and feed paging.
package com.ibm.sbt.services.client.base;

import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.wsspi.security.token.WSSecurityPropagationHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public final class StubsSupport {

	private static final Map<String, JdbcTemplate> TEMPLATES = new ConcurrentHashMap<String, JdbcTemplate>();

	private StubsSupport() {
	}

	/**
	 * JdbcTemplate on the JNDI DataSource java:comp/env/jdbc/{name} ("activities", "profiles", "communities");
	 * where no JNDI is bound (plain unit tests) on the system properties db.url / db.user.
	 */
	public static JdbcTemplate jdbc(String name) {
		JdbcTemplate template = TEMPLATES.get(name);
		if (template == null) {
			DataSource ds;
			try {
				ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/" + name);
			} catch (NamingException e) {
				if (System.getProperty("db.url") == null) throw new IllegalStateException("No DataSource jdbc/" + name, e);
				ds = new DriverManagerDataSource(System.getProperty("db.url"), System.getProperty("db.user", "postgres"), System.getProperty("db.password", ""));
			}
			template = new JdbcTemplate(ds);
			TEMPLATES.put(name, template);
		}
		return template;
	}

	/** True for a directory user of the realm file (System.getProperty("stubs.realm"), "login: password,Role,...") with that password. */
	public static boolean checkPassword(String login, String password) {
		try {
			return new UserRegistry().checkPassword(login, password);
		} catch (CustomRegistryException e) {
			return false;
		}
	}

	/**
	 * The active EMPINST.EMPLOYEE row (PROF_GUID, PROF_DISPLAY_NAME, PROF_MAIL, PROF_MODE) of a directory user, or null: matched as
	 * the program matches its signed-in user, on PROF_SOURCE_UID = the registry's unique id of the login, or PROF_UID = login.
	 */
	public static Map<String, Object> employee(String login) {
		String uniqueId;
		try {
			uniqueId = WSSecurityPropagationHelper.getUserFromUniqueID(new UserRegistry().getUniqueUserId(login));
		} catch (Exception e) {
			uniqueId = null;
		}
		List<Map<String, Object>> rows = jdbc("profiles").queryForList(
				"SELECT PROF_GUID, PROF_DISPLAY_NAME, PROF_MAIL, PROF_MODE FROM EMPINST.EMPLOYEE WHERE PROF_STATE=0 AND (PROF_SOURCE_UID=? OR PROF_UID=?)",
				uniqueId, login);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** One page of a feed: parameters "page" (from 1) and "ps" (default 10), with the total of all. */
	public static <T> EntityList<T> page(List<T> all, Map<String, String> parameters, String url) {
		int ps = 10, page = 1;
		if (parameters != null && parameters.get("ps") != null) ps = Math.max(1, Integer.parseInt(parameters.get("ps")));
		if (parameters != null && parameters.get("page") != null) page = Math.max(1, Integer.parseInt(parameters.get("page")));
		int from = Math.min(all.size(), (page - 1) * ps);
		return new EntityList<T>(all.subList(from, Math.min(all.size(), from + ps)), all.size(), url);
	}
}
