// Stand-in for Spring 4's EJB autowiring interceptor, which Spring 5 no longer ships: autowires an EJB instance
// from the bean factory that a subclass supplies.
package org.springframework.ejb.interceptor;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public abstract class SpringBeanAutowiringInterceptor {

	public void autowireBean(Object target) {
		((AutowireCapableBeanFactory) getBeanFactory(target)).autowireBean(target);
	}

	protected abstract BeanFactory getBeanFactory(Object target);
}
