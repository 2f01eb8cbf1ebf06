/*
 * Publishes JMS object messages to a topic found through JNDI, stamping each with the target bean
 * class and method that the receiving side uses to dispatch it. The constructor looks up the
 * connection factory and topic, then opens one connection, session and publisher that all later
 * calls share. If setup fails, the fields stay null. createObjectMessage then returns null, and
 * sendMessage does nothing.
 */
package com.caldavel.boards.core.services.notify;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("WASMessagePublisher") @Scope(value="singleton")
public class WASMessagePublisher implements WASMessagePublisherInterface {
	
	protected final String clsName = getClass().getSimpleName();
	protected final Logger log = Logger.getLogger(getClass().getName());
	
	private static final String FACTORY_NAME = "java:comp/env/boardMessageConnFactory";
	private static final String DESTINATION_NAME = "java:comp/env/boardMessageTopic";
	
	/**
	 * Shared by every send. sendMessage is synchronized because a JMS session is meant for one
	 * thread at a time.
	 */
	private TopicConnection tConnection = null;
    private TopicSession tSession = null;
    private TopicPublisher tPublisher = null;
 
    public WASMessagePublisher() {
        initialisePublishTopic();
    }
 
    private void initialisePublishTopic() {
        try {
        	log.logp(Level.FINE, clsName, "initialisePublishTopic", "initialising");
            InitialContext initContext = new InitialContext();
            TopicConnectionFactory factory = (TopicConnectionFactory)initContext.lookup(FACTORY_NAME);
            Topic topic = (Topic)initContext.lookup(DESTINATION_NAME);
            // The naming context is needed only for the two lookups, so it is closed before any
            // JMS objects are created.
            initContext.close();
             
            tConnection = factory.createTopicConnection();
            // Non-transacted with automatic acknowledgement, so each publish takes effect on its
            // own without a commit.
            tSession = tConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            tPublisher = tSession.createPublisher(topic);
            tConnection.start();
             
        } catch (JMSException e) {
        	log.logp(Level.SEVERE, clsName, "constructor", "JMSException:" + e.getLocalizedMessage(),e);
        } catch (NamingException e) {
        	log.logp(Level.SEVERE, clsName, "constructor", "NamingException:" + e.getLocalizedMessage(),e);
        } 
    }
     
     
    private void destroy() {
    	try {
			log.logp(Level.INFO, clsName, "destroy", "Closing objects");
			if (tPublisher != null) {
				tPublisher.close(); 
				tPublisher = null;
			}
			if (tSession != null) { 
				tSession.close(); 
				tSession = null;
			} 
			if (tConnection != null) {
				tConnection.close(); 
				tConnection = null;
			}
		} catch (JMSException e) {
			log.logp(Level.INFO, clsName, "destroy", "JMSException:" + e.getLocalizedMessage(),e);
		} 
    }

	@Override
	public ObjectMessage createObjectMessage(Serializable obj) throws JMSException {
		ObjectMessage msg = null;
		if (tSession != null) {
			msg = tSession.createObjectMessage(obj);
		} else {
			log.logp(Level.WARNING, clsName, "createObjectMessage", "Topic Session not initialized. Please check JMS setup for Kudos Boards.");	
		}
        return msg;
	}
	
    @Override
	public synchronized void sendMessage(ObjectMessage msg, Class<?> targetBeanClass, String targetMethodName) throws JMSException {
        if (tPublisher != null) {
        	// Stores the fully qualified class name, which the receiving side loads with
        	// Class.forName.
        	msg.setStringProperty("targetBeanName", targetBeanClass.getName());
        	msg.setStringProperty("targetMethod", targetMethodName);
        	
        	// Send time in milliseconds since the epoch.
        	msg.setLongProperty("time", System.currentTimeMillis());
        	
        	try {
        		tPublisher.publish(msg);
        	} catch (JMSException ex) {
        		//Retry in case of issue with session.
        		initialisePublishTopic();
        		// One retry on freshly created JMS objects. A second failure is thrown to the
        		// caller.
        		tPublisher.publish(msg);
        	}
        }
    }
}
