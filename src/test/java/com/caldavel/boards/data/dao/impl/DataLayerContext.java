/*
 * Builds a Spring context that holds the real DAO classes over a JDBC connection taken from system
 * properties. The interfaces those DAOs depend on are answered by dynamic proxies driven by a
 * name-to-value map. jdbc() makes the template. create() registers that one template under three
 * bean names, the three proxied interfaces and the DAO classes. create() does not refresh the
 * context, so callers can insert rows first and decide when any @PostConstruct work in those
 * classes runs.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.enums.ConnVersion;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.core.services.RequestUtilsInterface;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.DaoUtils;
import com.caldavel.boards.data.utilities.SBTUtils;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** The real DAOs on the PostgreSQL schema (db.url), in a context not yet refreshed. */
final class DataLayerContext {

	private DataLayerContext() {
	}

	/**
	 * The password is always empty, and db.url and db.user fall back to a local PostgreSQL
	 * database and the postgres user. Each call builds a new data source and a new template.
	 */
	static NamedParameterJdbcTemplate jdbc() {
		return new NamedParameterJdbcTemplate(new DriverManagerDataSource(System.getProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/kudosboards"),
				System.getProperty("db.user", "postgres"), ""));
	}

	/**
	 * @param answers what the interfaces around the database answer, by method name; other methods answer false, 0,
	 *            Connections 6 or null
	 */
	static AnnotationConfigApplicationContext create(final NamedParameterJdbcTemplate jdbc, Map<String, Object> answers) {
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		// The same template object is registered under all three names, so every DAO reaches the
		// one database whichever of these beans it injects.
		for (String name : new String[] { "activitiesNamedJdbcTemplate", "profilesNamedJdbcTemplate", "communitiesNamedJdbcTemplate" })
			ctx.registerBean(name, NamedParameterJdbcTemplate.class, () -> jdbc);
		ctx.registerBean(UserDao.class, () -> standIn(UserDao.class, answers));
		ctx.registerBean(ConfigServiceInterface.class, () -> standIn(ConfigServiceInterface.class, answers));
		ctx.registerBean(RequestUtilsInterface.class, () -> standIn(RequestUtilsInterface.class, answers));
		ctx.register(DaoUtils.class, ConfigDaoImpl.class, ProfExtensionsDaoImpl.class, NodeDaoImpl.class, TreeDaoImpl.class, EventsDaoImpl.class,
				TagsDaoImpl.class, FieldsDaoImpl.class, NodeMemberDaoImpl.class, MemberProfileDaoImpl.class, MemberManagementDaoImpl.class,
				AssigneeDaoImpl.class, NodeMetaDaoImpl.class, MentionsDaoImpl.class, ACLDaoImpl.class, BoardDaoImpl.class, SBTUtils.class);
		return ctx;
	}

	@SuppressWarnings("unchecked")
	private static <T> T standIn(final Class<T> type, final Map<String, Object> answers) {
		// Each call on the proxy is answered by method name alone. hashCode, equals and toString
		// keep identity behaviour so Spring can hold the object in maps and print it. A name found
		// in answers returns that value whatever the arguments, so overloads share one answer.
		// Otherwise the return type picks the value: for example, an absent isAuthenticated gives
		// false, an int method gives 0, and a String method gives null.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return type.getSimpleName();
			}
			// containsKey is tested rather than a null result, so an answer may itself be null and
			// still override the default.
			if (answers.containsKey(method.getName()))
				return answers.get(method.getName());
			Class<?> result = method.getReturnType();
			// Only boolean, int and ConnVersion have defaults here; a void method gets null, which
			// the proxy accepts.
			return result == boolean.class ? Boolean.FALSE : result == int.class ? Integer.valueOf(0) : result == ConnVersion.class ? ConnVersion.C6 : null;
		});
	}
}
