// Stand-in for WebSphere com.ibm.websphere.management.AdminServiceFactory: an AdminService whose one AdminOperations MBean expands WebSphere variables from system properties.
package com.ibm.websphere.management;

import java.util.HashSet;
import java.util.Set;

import javax.management.JMException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public class AdminServiceFactory {

	private static final ObjectName ADMIN_OPERATIONS;
	static {
		try {
			ADMIN_OPERATIONS = new ObjectName("WebSphere:name=AdminOperations,type=AdminOperations");
		} catch (MalformedObjectNameException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Unlike WebSphere's AdminService, which queries every MBean in the server, this stub knows
	 * only AdminOperations, so queryNames returns at most that one name and ignores the query
	 * argument.
	 */
	private static final AdminService SERVICE = new AdminService() {

		public Set<ObjectName> queryNames(ObjectName name, QueryExp query) {
			Set<ObjectName> names = new HashSet<ObjectName>();
			if (name == null || name.apply(ADMIN_OPERATIONS)) {
				names.add(ADMIN_OPERATIONS);
			}
			return names;
		}

		/** expandVariable("${NAME}") = System.getProperty("NAME"); throws for an unknown variable or operation. */
		public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws JMException {
			if (!ADMIN_OPERATIONS.equals(name) || !"expandVariable".equals(operation) || params == null || params.length != 1) {
				throw new ReflectionException(new NoSuchMethodException(operation), "Unknown operation " + operation + " on " + name);
			}
			String variable = String.valueOf(params[0]);
			if (variable.startsWith("${") && variable.endsWith("}")) {
				variable = variable.substring(2, variable.length() - 1);
			}
			String value = System.getProperty(variable);
			if (value == null) {
				throw new JMException("Unknown WebSphere variable: " + variable);
			}
			return value;
		}
	};

	public static AdminService getAdminService() {
		return SERVICE;
	}
}
