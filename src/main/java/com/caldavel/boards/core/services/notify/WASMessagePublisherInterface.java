/*
 * Contract for building object messages and publishing them with the target bean class and method
 * name to dispatch to.
 */
package com.caldavel.boards.core.services.notify;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public interface WASMessagePublisherInterface {
	
	public ObjectMessage createObjectMessage(Serializable obj) throws JMSException;

	public void sendMessage(ObjectMessage msg, Class<?> targetBeanClass, String targetMethodName) throws JMSException;
}
