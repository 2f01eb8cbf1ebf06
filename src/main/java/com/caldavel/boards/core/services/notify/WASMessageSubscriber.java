/*
 * Message-driven bean that receives object messages from a JMS topic and hands each one to a
 * method of a Spring bean. The target class and method name come from the message properties set
 * by the publisher, and the whole message is passed as the only argument. Errors during lookup or
 * invocation are logged and not rethrown.
 */
package com.caldavel.boards.core.services.notify;

import com.caldavel.boards.common.spring.SpringApplicationContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJBException;
import javax.ejb.MessageDriven;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

@MessageDriven(activationConfig = {
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Topic")
})
public class WASMessageSubscriber implements MessageListener, MessageDrivenBean {
	
	private static final long serialVersionUID = 1L;
	
	protected final String clsName = getClass().getSimpleName();
	protected final Logger log = Logger.getLogger(getClass().getName());
	// Stored by the container through setMessageDrivenContext and returned unchanged by the
	// getter.
	private MessageDrivenContext fMessageDrivenCtx;
 
    public WASMessageSubscriber() {
        log.logp(Level.FINE, clsName, "WASMessageSubscriber", "Initialising");
    }
 
    public void onMessage(Message msg) {
    	String funcName = "onMessage";
        try {
        	// Messages of any other JMS type are ignored.
        	if (msg instanceof ObjectMessage) {
        		ObjectMessage objMsg = (ObjectMessage) msg;
        		String targetBeanName = objMsg.getStringProperty("targetBeanName");
        		String targetMethodName = objMsg.getStringProperty("targetMethod");
        		
        		// dispatch the message to the named method of the target Spring bean
        		Class<?> targetBeanClass = Class.forName(targetBeanName);
        		// Resolved by type from the Spring context, so the method runs on the registered
        		// bean and not on a fresh instance.
        		Object targetBean = SpringApplicationContext.getBean(targetBeanClass);
        		// The method must be public and take exactly one ObjectMessage parameter, like
        		// notifyBoardSession. Otherwise NoSuchMethodException is raised and logged.
        		Method targetMethod = targetBeanClass.getMethod(targetMethodName, new Class[] { ObjectMessage.class });
        		if ((targetBean != null) && (targetMethod != null)) {
        			// An exception thrown by the target method arrives as
        			// InvocationTargetException and is only logged below.
        			targetMethod.invoke(targetBean, new Object[] { msg });
        		}
        	}
		} catch (JMSException e) {
			log.logp(Level.SEVERE, clsName, "onMessage", "JMSException:" + e.getLocalizedMessage(),e);
		} catch (ClassNotFoundException e) {
			log.logp(Level.SEVERE, clsName, "onMessage", e.getLocalizedMessage(),e);
		} catch (SecurityException e) {
			log.logp(Level.SEVERE, clsName, "onMessage", e.getLocalizedMessage(),e);
		} catch (NoSuchMethodException e) {
			log.logp(Level.SEVERE, clsName, "onMessage", e.getLocalizedMessage(),e);
		} catch (IllegalArgumentException e) {
			log.logp(Level.SEVERE, clsName, "onMessage", e.getLocalizedMessage(),e);
		} catch (IllegalAccessException e) {
			log.logp(Level.SEVERE, clsName, "onMessage", e.getLocalizedMessage(),e);
		} catch (InvocationTargetException e) {
			log.logp(Level.SEVERE, clsName, "onMessage", e.getLocalizedMessage(),e);
		}
     }
 
     public void ejbCreate(){}
     public void ejbRemove() throws EJBException{}
     public MessageDrivenContext getMessageDrivenContext() {
    	 return this.fMessageDrivenCtx;  
     }
     public void setMessageDrivenContext( MessageDrivenContext ctx ){  
    	 this.fMessageDrivenCtx = ctx;
     }  
     
}
