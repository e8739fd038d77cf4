/*
 * Sends messages to a destination, closes it, and exposes its configuration.
 */
package com.ibm.cfs.messaging;

public interface MessageQueue {

	void send(Message message);

	void close();

	public MessagingConfiguration getConfiguration();

}
