package com.caldavel.boards.common.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Holds the running application context, for the classes Spring does not create
 * (the /updates servlet, the JMS subscriber).
 */
@Component
public class SpringApplicationContext implements ApplicationContextAware {

	/**
	 * Static so classes Spring does not create can reach it; volatile so a context set on one
	 * thread is seen by callers on others.
	 */
	private static volatile ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/** @return the bean of the running context of the given type */
	public static <T> T getBean(Class<T> type) {
		// Fails fast if called before Spring has run setApplicationContext, instead of returning
		// null.
		if (context == null)
			throw new IllegalStateException("The Spring application context has not started");
		return context.getBean(type);
	}
}
