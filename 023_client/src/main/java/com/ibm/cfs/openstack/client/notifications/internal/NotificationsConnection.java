/*
 * Subscribes to AMQP notifications through Qpid's JMS client. start opens one connection and one
 * auto-acknowledging session on the configured exchange, with four consumers on the topic name
 * suffixed .info, .warn, .error and .critical, all feeding the same MessageListener. start,
 * shutdown and the connection fields are guarded by connectionLock, and start does nothing while
 * connectionStarted is true. When the provider reports a connection error, onException tears
 * everything down and queues a RestartThread on a single daemon thread, which calls start again
 * and again, sleeping between failed tries, until the connection is up.
 */
package com.ibm.cfs.openstack.client.notifications.internal;

import com.ibm.cfs.openstack.client.Constants;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.Log;
import com.ibm.cfs.openstack.client.impl.internal.Messages;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.qpid.AMQException;
import org.apache.qpid.client.AMQConnection;
import org.apache.qpid.client.AMQConnectionURL;
import org.apache.qpid.client.AMQTopic;
import org.apache.qpid.framing.AMQShortString;
import org.apache.qpid.url.URLSyntaxException;

public class NotificationsConnection implements ExceptionListener{
    
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
       
    private static final Logger logger = Log.getInstance(); 
    
    private static final String CLASS_NAME = NotificationsConnection.class.getName();
    
    private NotificationsConnectionConfiguration configuration = null;
    
    private MessageListener listener = null;  
    
    private Connection connection = null;  
    
    private String amqpConnectionURL = null;
    
    private Session session = null;
      
    private MessageConsumer infoConsumer = null;  	
	private MessageConsumer warnConsumer = null;
	private MessageConsumer errorConsumer = null;
    private MessageConsumer criticalConsumer = null;
      
    /**
     * Set true only at the very end of a successful start and reset by shutdown; RestartThread
     * loops until it turns true.
     */
    private Boolean connectionStarted = false;
    
    private Date connectionStartTime = null;
    
    /**
     * Pause between restart tries in seconds, read by the constructor from a property with a
     * default.
     */
    private long restartWaitTimeInSeconds = 0L;
    
    private ExecutorService restartExecutor = null;
    
    private final Object connectionLock = new Object();
    
    /**
     * Create an instance of the notification connection
     * 
     * @param configuration configuration of the connection
     * @param listener listener of the AMQP messages
     */
    public NotificationsConnection(NotificationsConnectionConfiguration configuration, MessageListener listener) {
        this.configuration = configuration;
        this.listener = listener;
        restartWaitTimeInSeconds = OpenStackClientUtils.getTimeoutPropertyValue(Constants.AMQP_CONNECTION_RESTART_WAIT_TIME_IN_SECONDS_PROPERTY, Constants.DEFAULT_AMQP_CONNECTION_RESTART_WAIT_TIME_IN_SECONDS);
        // One worker thread means queued restarts run one after another rather than in parallel,
        // and marking it daemon keeps it from holding the JVM open.
        restartExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setDaemon(true);
                return t;
            }
        });
    }
    
    public void start() throws OpenStackClientException {
        logger.entering(CLASS_NAME, "start");
        
        synchronized(connectionLock) {
            try {
            	
            	// A call on a running connection returns without opening a second one.
            	if (!connectionStarted) {
            	
            		// Used only in log and exception messages; it comes from a separate URL object
            		// built before the password is set, and stays null if parsing the configured
            		// URL fails.
            		amqpConnectionURL = new AMQConnectionURL(configuration.getConnectionUrl()).toString();
            		AMQConnectionURL connectionURL = new AMQConnectionURL(configuration.getConnectionUrl());
            		connectionURL.setPassword(configuration.getPassword());
            		connection = new AMQConnection(connectionURL);
            		// Routes provider-side connection failures to onException, which drives the
            		// reconnect.
            		connection.setExceptionListener(this);
                
            		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            		
                	AMQShortString exchange = new AMQShortString(configuration.getExchangeName());
                
            		// For a topic name of notifications, the four routing keys are
            		// notifications.info, notifications.warn, notifications.error and
            		// notifications.critical.
            		AMQTopic infoTopic = new AMQTopic(exchange, new AMQShortString(configuration.getTopicName() + ".info"));
            		AMQTopic warnTopic = new AMQTopic(exchange, new AMQShortString(configuration.getTopicName() + ".warn"));
            		AMQTopic errorTopic = new AMQTopic(exchange, new AMQShortString(configuration.getTopicName() + ".error"));
                    AMQTopic criticalTopic = new AMQTopic(exchange, new AMQShortString(configuration.getTopicName() + ".critical"));
            		
                    infoConsumer = session.createConsumer(infoTopic);
    				warnConsumer = session.createConsumer(warnTopic);
    				errorConsumer = session.createConsumer(errorTopic);
                    criticalConsumer = session.createConsumer(criticalTopic);
                    
                    infoConsumer.setMessageListener(listener);
    				warnConsumer.setMessageListener(listener);
    				errorConsumer.setMessageListener(listener);
                    criticalConsumer.setMessageListener(listener);
    				
                    // JMS holds back delivery until the connection is started, so the listeners
                    // are attached first and the first messages reach them.
                    connection.start();
                    
                    connectionStartTime = new Date();
                    
                    // Set last: any exception above leaves it false, so the finally block closes
                    // whatever was already opened.
                    connectionStarted = true;
            		
            	}
               
            } catch (URLSyntaxException e) {
                // All three catch blocks wrap the cause with the same message key and arguments,
                // so callers see one exception type from start.
                OpenStackClientException oe = new OpenStackClientException(e, MESSAGES, "exception.start.notifications.connection", amqpConnectionURL, configuration.getExchangeName(), configuration.getTopicName(), e.getLocalizedMessage());
                logger.throwing(CLASS_NAME, "start", oe);
                throw oe;
            } catch (AMQException e) {
                OpenStackClientException oe = new OpenStackClientException(e, MESSAGES, "exception.start.notifications.connection", amqpConnectionURL, configuration.getExchangeName(), configuration.getTopicName(), e.getLocalizedMessage());
                logger.throwing(CLASS_NAME, "start", oe);
                throw oe;
            } catch (JMSException e) {
                OpenStackClientException oe = new OpenStackClientException(e, MESSAGES, "exception.start.notifications.connection", amqpConnectionURL, configuration.getExchangeName(), configuration.getTopicName(), e.getLocalizedMessage());
                logger.throwing(CLASS_NAME, "start", oe);
                throw oe;
            } finally {
                if ( ! connectionStarted ) {
                    // shutdown takes connectionLock again, which works because Java monitors are
                    // reentrant for the thread holding them.
                    shutdown();
                }
                logger.exiting(CLASS_NAME, "start");
            }
        }
    }  
    
    /**
     * Callable at any time, even with nothing open: each resource is closed only if present, a
     * close failure is logged as a warning and the field is cleared anyway, and the outer finally
     * resets the start time and flag.
     */
    public void shutdown() {
        logger.entering(CLASS_NAME, "shutdown");
        
        synchronized(connectionLock) {
            try {
                // The consumers are only dropped here; closing the session below closes the
                // consumers it created, per JMS.
                infoConsumer = null;
                warnConsumer = null;
                errorConsumer = null;
                criticalConsumer = null;
            
                if (session != null) {
                    try {
                        session.close();
                    } catch (JMSException e) {
                        logger.log(Level.WARNING, e.getLocalizedMessage(), e);
                    } finally {
                        session = null;
                    }
                }
                amqpConnectionURL = null;
                if ( connection != null ) {
                    try {
                        connection.close();
                    } catch (JMSException e) {
                        logger.log(Level.WARNING, e.getLocalizedMessage(), e);
                    } finally {
                        connection = null;
                    }
                }
            } finally {
                connectionStartTime = null;
                connectionStarted = false;
                logger.exiting(CLASS_NAME, "shutdown");
            }
        }
    }
    
    /**
     * Null whenever the connection is not up, since shutdown clears it.
     */
    public Date getConnectionStartTime() {
        return connectionStartTime;
    }

    /* (non-Javadoc)
     * @see javax.jms.ExceptionListener#onException(javax.jms.JMSException)
     */
    @Override
    public void onException(JMSException e) {
        // Invoked by the JMS provider; logs the failure with the URL, exchange and topic, then
        // reconnects in the background.
        logger.log(Level.WARNING, MESSAGES.getDetailedMessage("exception.notifications.connection", new Object[]{amqpConnectionURL, configuration.getExchangeName(), configuration.getTopicName(), e.getLocalizedMessage()}), e);
        shutdown();
        restart();
    }
    
    /** 
     * Restart the notifications connection
     */
    private void restart() {
        logger.fine("Restarting the notifications connection...");
        // Returns at once; the retry loop runs on restartExecutor, so the provider's callback
        // thread is not held.
        restartExecutor.execute(new RestartThread());
    }
    
    /**
     * Restart the AMQP connection.
     */
    private class RestartThread implements Runnable {
        
        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // Each pass tries start once, and the loop ends as soon as a try leaves
            // connectionStarted true.
            while ( ! connectionStarted ) {
                try {
                    start();
                } catch (Exception e ) {
                    ; // start logs a message      
                }      
                if ( ! connectionStarted ) {
                    try {
                        // Waits only after a failed try; with a wait time of 5, each pause is 5 ×
                        // Constants.ONE_SECOND_IN_MILLISECONDS milliseconds.
                        Thread.sleep(restartWaitTimeInSeconds * Constants.ONE_SECOND_IN_MILLISECONDS);
                    } catch (InterruptedException e) {
                        ;
                    }      
                }
            }
            
        }
        
    }
}
