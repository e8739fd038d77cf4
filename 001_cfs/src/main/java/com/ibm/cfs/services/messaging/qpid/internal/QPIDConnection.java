package com.ibm.cfs.services.messaging.qpid.internal;

import com.ibm.cfs.messaging.MessagingConfiguration;
import com.ibm.cfs.messaging.internal.Log;
import com.ibm.cfs.messaging.internal.Messages;
import com.ibm.cfs.messaging.internal.MessagingUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.qpid.client.AMQConnection;
import org.apache.qpid.client.AMQTopic;
import org.apache.qpid.framing.AMQShortString;

@SuppressWarnings("nls")
public class QPIDConnection {
	/** Default key store file suffix. Prefix is the host name */
	private static final String KEYSTORE_FILE_SUFFIX = "_message.jks"; //$NON-NLS-1$

	/** Default key store file path */
	private static final String KEYSTORE_FILE_PATH = ""; //$NON-NLS-1$

	/** SSL algorithm */
	private static final String KEYSTORE_SSL_ALGORITHM = "TLS";

	/** Connection configuration reconnect interval in msec */
	private static final long CONFIGURATION_RECONNECT_INTERVAL = 2000;

	/** Localized string templates provider */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/** QPID JMS connection */
	private Connection conn = null;

	/** QPID JMS session */
	private Session session = null;

	/** QPID JMS message producer */
	private MessageProducer messageProducer = null;

	/** QPID connection configuration */
	private MessagingConfiguration configuration;

	/** QPID JMS connection URL used to connect to the JMS server */
	private String connectionURL;

	/** TLS connections keystore file */
	private File keyStoreFile;

	/** TLS connections keystore password */
	private String keyStorePassword;

	/** QPID JMS availability status */
	private boolean isAvailable = false;

	/** Connection reconnect thread */
	private Thread reconnectTask = null;

	/**
	 * Instantiates QPID JMS connection to the QPID server
	 * 
	 * @param configuration
	 *            QPID JMS configuration
	 */
	public QPIDConnection(MessagingConfiguration configuration) {
		this.configuration = configuration.clone();
		keyStorePassword = configuration.getPassword();

		StringBuilder sb = new StringBuilder("amqp://");

		// username:Password@Clientid/Virtualhost
		sb.append(configuration.getUsername()).append(":")
				.append(configuration.getPassword()).append("@")
				.append(configuration.getSpecialConfigurationProperty("com.ibm.cfs.messaging.qpid.clientid")).append("/")
				.append(configuration.getSpecialConfigurationProperty("com.ibm.cfs.messaging.qpid.virtualhost"));

		// 'tcp:Host:Port'
		sb.append("?brokerlist='tcp://").append(configuration.getHostname())
				.append(":").append(configuration.getPort());

		// enable ssl if required
		if (configuration.isSslEnabled()) {
			// key store file named after the host
			keyStoreFile = new File(configuration.getHostname()
					+ KEYSTORE_FILE_SUFFIX);
			
			
			sb.append("?ssl='true'&trust_store='")
								.append(keyStoreFile.getName()).append("'&trust_store_password='")
								.append(keyStorePassword).append("'");

		}

		// complete the url
		sb.append("'");
		connectionURL = sb.toString();

		connect();
		
		// start reconnect task if required
		if( ! isAvailable) {
			Log.getInstance().warning(MESSAGES.getString("log.warning.messaging.queue.connection.lost.init", configuration
					.getHostname(), configuration.getPort().toString()));
			runReconnect();
		}
	}

	/**
	 * Instantiates actual connection to the QPID server
	 */
	private void connect() {
		if (configuration.isSslEnabled() && false == keyStoreFile.exists()) {
			// create key store
			try {
				MessagingUtils.createKeyStore(MessagingUtils.getCertificate(
						configuration.getHostname(), configuration.getPort(),
						KEYSTORE_SSL_ALGORITHM), keyStoreFile,
						configuration.getHostname(), keyStorePassword);
			} catch (Exception e) {
				Log.getInstance().warning(MESSAGES.getString("log.warning.messaging.queue.connection.ssl.error",
						configuration.getHostname(), configuration
								.getPort().toString(), e.getLocalizedMessage()));
				return;
			}	
		}

		try {
			// Qpid use connection url to make connection,
			// it doesn't support change parameters separately
			Log.getInstance().fine("connect to QPID server[" + configuration.getHostname() + ":" + configuration.getPort() + "]");
			conn  = new AMQConnection(connectionURL);

			conn.setExceptionListener(new ExceptionListener() {
				@Override
				public void onException(JMSException e) {
					close();

					// update connection availability state
					isAvailable = false;

					// run reconnect
					runReconnect();

					String message = MESSAGES.getString("log.warning.messaging.queue.connection.lost",
							configuration.getHostname(), configuration.getPort().toString(), e.getLocalizedMessage());

					Log.getInstance().warning(message);
				}
			});
			
			Log.getInstance().fine("QPID connection established, creating session....");
			AMQTopic topic = new AMQTopic(new AMQShortString(configuration
					.getTopic()), new AMQShortString(""));

			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Log.getInstance().fine("QPID session established, creating message producer....");
			messageProducer = session.createProducer(topic);
			
			Log.getInstance().fine("QPID server connected");
			Log.getInstance().info(MESSAGES.getString("log.info.messaging.queue.connection.established",
							configuration.getHostname(),
							configuration.getPort().toString()));
			
			// update connection availability state
			isAvailable = true;
			
		} catch (Exception e) {
			Log.getInstance().info(
					MESSAGES.getString("log.info.messaging.queue.connect.failed",
					
					configuration.getHostname(),
					configuration.getPort().toString(),
					e.getLocalizedMessage()));
			
			//close session and producer if connection
			//failed to be able to recreate them later
			close();
		}
	}

	/**
	 * Schedule reconnect task
	 */
	private synchronized void runReconnect() {
		if( reconnectTask == null ) {
			reconnectTask = new Thread( new Runnable() {
					@Override
					public void run() {
						while(!isAvailable) {
							try {
								connect();
								Thread.sleep(CONFIGURATION_RECONNECT_INTERVAL);
							} catch(InterruptedException e) {
								//cancel thread if interrupted
								reconnectTask = null;
								return;
							} catch(Exception e) {
								//ignore errors
							}
						}
						reconnectTask = null;
					}
				} );
			
			reconnectTask.start();
		}
	}
	
	/**
	 * Report JMS connection availability
	 * 
	 * @return
	 */
	public boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * Is reconnection process running
	 * 
	 * @return
	 */
	public boolean isReconnectRun() {
		if( reconnectTask != null ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Return QPID JMS producer
	 * 
	 * @return
	 */
	public MessageProducer getProducer() {
		return messageProducer;
	}

	/**
	 * Return QPID JMS session
	 * 
	 * @return
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * Close JMS connection
	 */
	public void close() {
		if( reconnectTask != null) {
			try {
				reconnectTask.interrupt();
				
				// wait for the reconnect thread to finish
				while(reconnectTask != null) {
					Thread.sleep(10);
				}
			} catch( Exception e) {
				//ignore errors here		
			}
		}

		messageProducer = null;

		if (session != null) {
			try {
				session.close();
			} catch(Exception e) {
				Log.getInstance().warning(MESSAGES.getString("log.warning.messaging.queue.connect.close.failed",
										configuration.getHostname(),
										configuration.getPort().toString()));
			}
		}
		session = null;

		if (conn != null) {
			try {
				conn.close();
			} catch(Exception e) {
				Log.getInstance().warning(MESSAGES.getString("log.warning.messaging.queue.connect.session.close.failed",
						configuration.getHostname(),
						configuration.getPort().toString()));
				
			}
		}
		conn = null;
	}
}
