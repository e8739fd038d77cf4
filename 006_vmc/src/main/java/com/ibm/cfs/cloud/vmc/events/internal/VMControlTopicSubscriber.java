/*
 * Holds one JMS connection and session, obtained from JMSManager under this instance, together
 * with the topic consumers created on that session. The calls must come in order: construct,
 * addTopicConsumer, setListener, addTransportListener, then start. setListener reaches only the
 * consumers already added, and transport listeners are attached to the connection only in start.
 * shutdown releases the pair from JMSManager and closes it.
 */
package com.ibm.cfs.cloud.vmc.events.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.transport.TransportListener;

public class VMControlTopicSubscriber implements ExceptionListener {
    private String hostname;
    private String username;
    private String password;
    private File keyStore;
    private String keyStorePassword;
    private Integer port;
    private Boolean sslEnable;

    private Connection connection;
    private Session session;

    private List<MessageConsumer> consumerList;
    private List<TransportListener> transportListenerList;
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    public VMControlTopicSubscriber(String hostname, String username, String password, File keyStore, String keyStorePassword, 
            Integer port, Boolean sslEnable) {
        this.hostname = hostname;
        this.username = username;
        this.password = password;
        this.keyStore = keyStore;
        this.port = port;
        this.keyStorePassword = keyStorePassword;
        this.sslEnable = sslEnable;

        this.consumerList = new ArrayList<MessageConsumer>();
        this.transportListenerList = new ArrayList<TransportListener>();

        initSubscriber();
    }

    /**
     * Fails with CloudException, which is unchecked because the method declares no throws clause.
     */
    public void addTopicConsumer(String topicName, String filter) {
        try {
            Topic topic = this.session.createTopic(topicName);
            // The filter is a JMS message selector on message properties. An empty selector or a
            // null one receives every message on the topic.
            MessageConsumer consumer = this.session.createConsumer(topic, filter);

            this.consumerList.add(consumer);
        } catch (JMSException e) {
            throw new CloudException(e, MESSAGES, "log.severe.create.jms.topic.consumer", topicName, 
                    BrandingInfo.getInstance().getVMControlName());
        }
    }

    /**
     * This instance is the key that shutdown later passes to removeConnection and removeSession.
     */
    private void initSubscriber() {
        // get connection / session from JMS manager
        this.connection = JMSManager.getInstance().getConnection(this);
        this.session = JMSManager.getInstance().getSession(this);
    }

    public void addTransportListener(TransportListener listener) {
        this.transportListenerList.add(listener);
    }

    /**
     * Consumers added after this call get no message listener.
     */
    public void setListener(MessageListener listener) {
        for (MessageConsumer consumer : this.consumerList) {
            try {
                consumer.setMessageListener(listener);
            } catch (JMSException e) {
                throw new CloudException(e, MESSAGES, "log.severe.set.jms.listener", 
                        BrandingInfo.getInstance().getVMControlName());
            }
        }
    }

    public String getHostname() {
        return this.hostname;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public File getKeyStore() {
        return this.keyStore;
    }

    public String getKeyStorePassword() {
        return this.keyStorePassword;
    }

    public Boolean getSslEnable() {
        return sslEnable;
    }

    public Integer getPort() {
        return this.port;
    }

    /**
     * The exception listener and the transport listeners are attached before the connection
     * starts, so they are in place before delivery begins. The cast requires the connection to be
     * an ActiveMQConnection.
     */
    public void start() {
        try {
            // add exception listener
            this.connection.setExceptionListener(this);

            for (TransportListener transportListener : this.transportListenerList) {
                ((ActiveMQConnection) connection).addTransportListener(transportListener);
            }

            this.connection.start();
        } catch (JMSException e) {
            throw new CloudException(e, MESSAGES, "log.severe.start.jms.connection", 
                    BrandingInfo.getInstance().getVMControlName());
        }
    }

    public void shutdown() {
        // The pair is released from JMSManager before it is closed. Setting the fields to null
        // makes a second shutdown skip the close calls, and a close failure is logged only at
        // FINE.
        JMSManager.getInstance().removeConnection(this);
        JMSManager.getInstance().removeSession(this);
        try {
            if (this.session != null) {
                this.session.close();
                this.session = null;
            }
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        } catch (JMSException e) {
            Log.getInstance().fine("Exception happens when shutdown JMS service.");
        }
    }

    @Override
    public void onException(JMSException e) {
    }
}
