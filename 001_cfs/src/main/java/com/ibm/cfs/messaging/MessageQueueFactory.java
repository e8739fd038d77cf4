/*
 * Builds a message queue from a messaging configuration.
 */
package com.ibm.cfs.messaging;

public interface MessageQueueFactory {

	public MessageQueue newMessageQueue(MessagingConfiguration configuration);

}
