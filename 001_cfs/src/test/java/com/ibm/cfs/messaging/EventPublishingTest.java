package com.ibm.cfs.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.messaging.ds.DSMessageQueueManager;
import com.ibm.cfs.messaging.listeners.DeploymentEventListener;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.qpid.client.AMQConnection;
import org.apache.qpid.client.AMQTopic;
import org.apache.qpid.framing.AMQShortString;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With messaging enabled, a deployment event handed to the messaging listener is published on the topic of a real
 * AMQP 0-10 broker (Qpid 6.1.7, run from its own class loader: it needs another qpid-common than the 0.32 client).
 */
public class EventPublishingTest {

	private static final String TOPIC = "sce.test";
	private static int port;
	private static Object broker;

	@BeforeClass
	public static void startBroker() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File home = Files.createTempDirectory("skc").toFile();
		try (FileWriter w = new FileWriter(new File(home, "messaging.properties"))) {
			w.write("com.ibm.cfs.messaging.enabled=true\ncom.ibm.cfs.messaging.hostname=localhost\n"
					+ "com.ibm.cfs.messaging.port=" + port + "\ncom.ibm.cfs.messaging.username=admin\n"
					+ "com.ibm.cfs.messaging.password=admin\ncom.ibm.cfs.messaging.ssl.enabled=false\n"
					+ "com.ibm.cfs.messaging.topic=" + TOPIC + "\ncom.ibm.cfs.messaging.qpid.virtualhost=test\n");
		}
		System.setProperty("skc.home", home.getPath() + File.separator);

		File config = new File(home, "broker.json");
		try (FileWriter w = new FileWriter(config)) {
			w.write("{\"name\":\"broker\",\"modelVersion\":\"6.1\",\"authenticationproviders\":[{\"name\":\"plain\",\"type\":\"Plain\","
					+ "\"users\":[{\"name\":\"admin\",\"type\":\"managed\",\"password\":\"admin\"}]}],"
					+ "\"ports\":[{\"name\":\"AMQP\",\"port\":" + port + ",\"protocols\":[\"AMQP_0_10\"],\"authenticationProvider\":\"plain\","
					+ "\"virtualhostaliases\":[{\"name\":\"nameAlias\",\"type\":\"nameAlias\"}]}],"
					+ "\"virtualhostnodes\":[{\"name\":\"test\",\"type\":\"Memory\",\"virtualHostInitialConfiguration\":\"{\\\"type\\\":\\\"Memory\\\"}\"}]}");
		}
		File[] jars = new File("target/qpid-broker").listFiles();
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) {
			urls[i] = jars[i].toURI().toURL();
		}
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			Class<?> optionsClass = loader.loadClass("org.apache.qpid.server.BrokerOptions");
			Object options = optionsClass.getConstructor().newInstance();
			optionsClass.getMethod("setConfigurationStoreType", String.class).invoke(options, "Memory");
			optionsClass.getMethod("setInitialConfigurationLocation", String.class).invoke(options, config.toURI().toString());
			optionsClass.getMethod("setConfigProperty", String.class, String.class).invoke(options, "qpid.work_dir", home.getPath());
			broker = loader.loadClass("org.apache.qpid.server.Broker").getConstructor().newInstance();
			broker.getClass().getMethod("startup", optionsClass).invoke(broker, options);
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		if (broker != null) {
			broker.getClass().getMethod("shutdown").invoke(broker);
		}
	}

	@Test
	public void deploymentEventIsPublishedOnTheTopic() throws Exception {
		Connection subscriber = new AMQConnection("amqp://admin:admin@subscriber/test?brokerlist='tcp://localhost:" + port + "'");
		try {
			Session session = subscriber.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(new AMQTopic(new AMQShortString(TOPIC), new AMQShortString("")));
			subscriber.start();

			new DSMessageQueueManager().activate();
			for (int i = 0; i < 100 && new DSMessageQueueManager().getMessageQueues().isEmpty(); i++) {
				Thread.sleep(100);
			}

			Deployment deployment = new Deployment();
			deployment.setId("42");
			deployment.setName("web");
			deployment.setState(Deployment.State.OK);
			deployment.setCreator(new User("admin", "Administrator"));
			deployment.setCloudInfo(new CloudGroup("7", "OpenStack", "1"));
			new DeploymentEventListener().notify(new DeploymentEvent(deployment, DeploymentEvent.Action.DEPLOYMENT_CREATION, null));

			TextMessage message = (TextMessage) consumer.receive(10000);
			assertNotNull("no message published", message);
			assertEquals("42", message.getStringProperty("object"));
			assertEquals("DEPLOYMENT_CREATION", message.getStringProperty("subject"));
			assertEquals("DEPLOYMENT", message.getStringProperty("resourceType"));
			assertTrue(message.getText(), message.getText().contains("\"uri\":\"/cloud/api/workloads/42\""));
		} finally {
			subscriber.close();
		}
	}
}
