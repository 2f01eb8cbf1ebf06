// Stand-in for WebSphere com.ibm.websphere.management.AdminService: the admin MBeans the project queries (AdminOperations.expandVariable).
package com.ibm.websphere.management;

import java.util.Set;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.QueryExp;

public interface AdminService {

	Set<ObjectName> queryNames(ObjectName name, QueryExp query);

	Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws JMException;
}
