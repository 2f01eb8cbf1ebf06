/*
 * Runs cluster reload messaging inside one JVM. An embedded ActiveMQ broker and topic are bound
 * under the JNDI names WASMessagePublisher looks up, served by a test InitialContextFactory. A
 * Spring listener container runs WASMessageSubscriber on the topic. The registered beans override
 * the reload methods so that each records a label in a shared queue. The test then expects the two
 * labels in the order the messages were published.
 */
package com.caldavel.boards.core.services.notify;

import static org.junit.Assert.assertEquals;

import com.caldavel.boards.common.spring.SpringApplicationContext;
import com.caldavel.boards.core.licence.LicenceManager;
import com.caldavel.boards.core.services.ConfigService;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.ObjectMessage;
import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jms.listener.SimpleMessageListenerContainer;
import org.springframework.mock.jndi.SimpleNamingContext;

/** The reload messages the publisher sends on the topic reach ConfigService and LicenceManager through WASMessageSubscriber. */
public class ClusterReloadTest {

	/**
	 * Static, so that the bean subclasses Spring creates can record into it; the test polls it
	 * with a timeout.
	 */
	private static final BlockingQueue<String> RELOADS = new LinkedBlockingQueue<String>();

	/** The JNDI names WASMessagePublisher looks up. */
	public static class Jndi implements InitialContextFactory {
		/**
		 * Every context this factory returns is built over this one table, which the test fills
		 * before the publisher is created.
		 */
		static final Hashtable<String, Object> BOUND = new Hashtable<String, Object>();

		@Override
		public Context getInitialContext(Hashtable<?, ?> environment) {
			return new SimpleNamingContext("", BOUND, null);
		}
	}

	public static class ReloadedConfigService extends ConfigService {
		@Override
		public void reloadConfig(ObjectMessage message) {
			RELOADS.add("config");
		}
	}

	public static class ReloadedLicenceManager extends LicenceManager {
		@Override
		public void reloadLicence(ObjectMessage message) {
			RELOADS.add("licence");
		}
	}

	@Test
	public void reloadMessagesReachConfigServiceAndLicenceManager() throws Exception {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://cluster-reload?broker.persistent=false&broker.useJmx=false");
		ActiveMQTopic topic = new ActiveMQTopic("boardMessageTopic");
		Jndi.BOUND.put("java:comp/env/boardMessageConnFactory", factory);
		Jndi.BOUND.put("java:comp/env/boardMessageTopic", topic);
		// Makes new InitialContext() use Jndi; the property is cleared in finally.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());

		GenericApplicationContext beans = new GenericApplicationContext();
		beans.registerBean(ReloadedConfigService.class);
		beans.registerBean(ReloadedLicenceManager.class);
		beans.refresh();
		// Puts the bean context into SpringApplicationContext; the labels arrive only if the
		// overridden reload beans are reached from there.
		new SpringApplicationContext().setApplicationContext(beans);

		SimpleMessageListenerContainer subscriber = new SimpleMessageListenerContainer();
		subscriber.setConnectionFactory(factory);
		subscriber.setDestination(topic);
		subscriber.setPubSubDomain(true);
		subscriber.setMessageListener(new WASMessageSubscriber());
		// The container is initialised and started before anything is published, because a
		// non-durable topic subscriber receives only messages sent after it subscribes.
		subscriber.afterPropertiesSet();
		subscriber.start();
		try {
			WASMessagePublisher publisher = new WASMessagePublisher();
			// Each message carries the target class and method name.
			publisher.sendMessage(publisher.createObjectMessage(null), ConfigService.class, "reloadConfig");
			publisher.sendMessage(publisher.createObjectMessage(null), LicenceManager.class, "reloadLicence");
			// Waits up to ten seconds for each label; a missed delivery gives null and fails the
			// assertion.
			assertEquals("config", RELOADS.poll(10, TimeUnit.SECONDS));
			assertEquals("licence", RELOADS.poll(10, TimeUnit.SECONDS));
		} finally {
			// Stops the listener, closes the beans and clears the JNDI factory so later tests do
			// not inherit them.
			subscriber.shutdown();
			beans.close();
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}
}
