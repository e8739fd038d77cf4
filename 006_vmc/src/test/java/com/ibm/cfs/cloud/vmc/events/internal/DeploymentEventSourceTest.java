/*
 * Starts one in-memory ActiveMQ broker for the class on a free port. The test makes a VMControl
 * cloud on the mock host, deploys a workload, powers it off and publishes a property-change
 * message for that workload on a Director topic. A deployment event source connected to the broker
 * passes events to a listener that queues them. The test thread waits for the first event and
 * checks that it is a stop carrying the workload's id and the STOPPED state. The broker is started
 * before any test and stopped after all of them.
 */
package com.ibm.cfs.cloud.vmc.events.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.cfs.cloud.vmc.internal.CloudFactoryImpl;
import com.ibm.cfs.cloud.vmc.internal.VMControlCloud;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.director.v62x.base.client.DirectorClientFactory;
import com.ibm.cfs.director.v62x.metrics.client.LiveMetricsClientFactory;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.v23x.client.VMControlClientFactory;

import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * VMControl's workload events, published on a local ActiveMQ broker, reach the deployment listeners of the
 * cloud's deployment event source with the deployment as the cloud now reports it.
 */
public class DeploymentEventSourceTest {
    private static BrokerService broker;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        // skc.home is set to a fresh temporary directory, with a trailing separator, before any
        // cloud is made, so each run starts from an empty home.
        System.setProperty("skc.home", Files.createTempDirectory("skc").toString() + "/");
        broker = new BrokerService();
        // Not persistent and without JMX: the broker keeps its messages in memory and registers no
        // management beans.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the operating system pick a free port. The bound port is read back from the
        // connector before start, so the source and the producer can both reach it.
        port = broker.addConnector("tcp://localhost:0").getServer().getSocketAddress().getPort();
        broker.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        broker.stop();
    }

    @Test
    public void aWorkloadStoppedEventReachesTheListenersWithTheStoppedDeployment() throws Exception {
        CloudFactoryImpl factory = new CloudFactoryImpl();
        factory.setVMControlClientService(new VMControlClientFactory());
        factory.setDirectorClientService(new DirectorClientFactory());
        factory.setLiveMetricsClientService(new LiveMetricsClientFactory());
        CloudConfiguration config = new CloudConfiguration();
        config.setId("vmc-events");
        config.setHostname("memory.vmcontrol.server.mock");
        config.setVersion("2.4.1.x");
        config.setUsername("u");
        config.setPassword("p");
        // The cast is needed because the test uses getVMControlClient, which the VMControl cloud
        // provides.
        VMControlCloud cloud = (VMControlCloud) factory.newCloud(config);
        VMControlClient vmc = cloud.getVMControlClient();
        Image image = new Image();
        // The image points at the mock's first virtual appliance by its id.
        image.setCloudId(vmc.getVirtualAppliances().get(0).getId());
        image.setName("img");
        DeploymentDefinition dd = new DeploymentDefinition();
        dd.setImage(image);
        dd.setTarget(new DeploymentTarget("1"));
        dd.getDeploymentProperties().add(new DeploymentProperty("memsize", "512"));
        dd.getDeploymentProperties().add(new DeploymentProperty("cpushu", "0.5"));
        Deployment deployment = new Deployment();
        deployment.setName("wl");
        deployment.setDeploymentDefinition(dd);
        // The returned workload id is used three times: to power the workload off, as the OID in
        // the message, and as the cloud id the event must carry.
        String id = cloud.deployImage(deployment);
        // the workload is stopped on VMControl, which then announces it
        vmc.powerOffWorkload(id);

        // the source as the cloud makes it for its event host and port
        VMControlDeploymentEventSource source = new VMControlDeploymentEventSource("localhost", "u", "p", null, null, port, false, cloud);
        // The listener runs on the source's thread, so a blocking queue hands each event over to
        // the test thread, which waits on it.
        final BlockingQueue<DeploymentEvent> events = new LinkedBlockingQueue<DeploymentEvent>();
        source.addEventListener(new EventListener<DeploymentEvent>() {
            public void notify(DeploymentEvent event) {
                events.add(event);
            }

            // Names the event type this listener takes.
            public Class<DeploymentEvent> getEventClass() {
                return DeploymentEvent.class;
            }
        });
        // The listener is added before start, so it is in place before any message is sent.
        source.start();
        try {
            Connection connection = new ActiveMQConnectionFactory("tcp://localhost:" + port).createConnection();
            // The session is not transacted and acknowledges automatically, so send delivers the
            // message without a commit.
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The workload id and the changed OperatingState appear twice: in the JSON body and as
            // string header properties.
            TextMessage message = session.createTextMessage("{\"OID\":\"" + id
                    + "\",\"ObjectType\":\"WorkloadInstance\",\"ChangedProperties\":{\"OperatingState\":\"5\"}}");
            message.setStringProperty("ObjectType", "WorkloadInstance");
            message.setStringProperty("OID", id);
            message.setStringProperty("EventType", "PROP_CHANGE_EVENT");
            message.setStringProperty("ChangedProperties", "OperatingState");
            session.createProducer(session.createTopic("Director.manageableelementservice.manageableelement")).send(message);
            // The producer's connection is closed right after the send, before the test waits for
            // the event.
            connection.close();

            // Waits at most 20 seconds. On timeout poll returns null, so assertNotNull fails
            // instead of the test hanging.
            DeploymentEvent event = events.poll(20, TimeUnit.SECONDS);
            assertNotNull(event);
            assertEquals(DeploymentEvent.Action.DEPLOYMENT_STOP, event.getAction());
            // The event's source is the deployment as the cloud reports it after the power-off.
            Deployment stopped = event.getEventSource();
            assertEquals(id, stopped.getCloudId());
            assertEquals(Deployment.State.STOPPED, stopped.getState());
        } finally {
            // In finally, so the source and its schedule services are shut down even when an
            // assertion fails.
            source.shutdown();
            source.shutdownScheduleServices();
        }
    }
}
