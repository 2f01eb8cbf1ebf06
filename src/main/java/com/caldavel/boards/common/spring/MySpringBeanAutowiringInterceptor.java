/*
 * EJB interceptor that autowires Spring beans from a single application context, built from every
 * classpath match of WEB-INF/applicationContext.xml.
 */
package com.caldavel.boards.common.spring;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.ejb.interceptor.SpringBeanAutowiringInterceptor;

public class MySpringBeanAutowiringInterceptor extends SpringBeanAutowiringInterceptor {

	private static final String CONTEXT_FILE = "classpath*:/WEB-INF/applicationContext.xml";
	
	/**
	 * The target is ignored, so every intercepted bean gets the same shared factory.
	 */
	protected BeanFactory getBeanFactory(Object target) {
		return SpringBeanFactoryManager.getBeanFactory();
	}

	/**
	 * Holder class: the JVM initializes it, and so builds the context, on the first getBeanFactory
	 * call, exactly once and thread-safely.
	 */
	private static class SpringBeanFactoryManager {
		private static final SpringBeanFactoryManager instance = new SpringBeanFactoryManager();
		private final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT_FILE);
		public static BeanFactory getBeanFactory() {
			return instance.context.getBeanFactory();
		}
	}
}
