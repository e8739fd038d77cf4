package com.ibm.cfs.services.messaging.qpid.internal;

import com.ibm.cfs.messaging.Message;
import com.ibm.cfs.messaging.MessageQueue;
import com.ibm.cfs.messaging.MessagingConfiguration;
import com.ibm.cfs.messaging.internal.Log;
import com.ibm.cfs.messaging.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.TextMessage;

/**
 * Implementation of qpid messaging system.
 */
public class QPIDMessageQueue implements MessageQueue {
	/** Localized string templates provider */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/** QPID configuration for the current message queue */
	private MessagingConfiguration configuration;
	
	/** QPID connection for the current message queue */
	private QPIDConnection qpidConnection;
	
	/**
	 * Default constructor which creates qpid connection for the given configuration.
	 * 
	 * @param configuration Qpid configuration
	 */
	public QPIDMessageQueue(MessagingConfiguration configuration) {
		this.configuration = configuration;
		qpidConnection = new QPIDConnection(configuration);
	}

	/**
	 * @see com.ibm.cfs.messaging.MessageQueue#send(com.ibm.cfs.messaging.Message)
	 */
	@Override
	public void send(Message message) {
		try {
			//Skip sending while the connection is unavailable
			if (!qpidConnection.isAvailable()) {
				Log.getInstance().warning(
						MESSAGES.getString("log.warning.messaging.queue.send.failed",									
								message.toString()));
				return;
			}
			
			TextMessage msg = qpidConnection.getSession().createTextMessage();
			//Set message properties
			Map<String, String> map = message.getHeader();
			for (String str : map.keySet()) {
				msg.setStringProperty(str, map.get(str));
			}
			// Set message content and send
			msg.setText(message.getBody());
			qpidConnection.getProducer().send(msg);
		} catch (MessageFormatException e) {
			Log.getInstance().warning(
					MESSAGES.getString("log.warning.messaging.queue.message.format.wrong",
							message.toString()));
		} catch (JMSException e) {
			Log.getInstance().warning(
					MESSAGES.getString("log.warning.messaging.queue.connect.issue",
									configuration.getHostname(),
									configuration.getPort().toString(),
									message.toString()));
		}
	}

	/**
	 * @see com.ibm.cfs.messaging.MessageQueue#close()
	 */
	@Override
	public void close() {
		qpidConnection.close();
	}
	
	/**
	 * Return QPID connection configuration
	 * 
	 * @return
	 */
	@Override
	public MessagingConfiguration getConfiguration() {
		return this.configuration;
	}
}
