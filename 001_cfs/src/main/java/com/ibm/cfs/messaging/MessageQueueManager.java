/*
 * Lists the known message queues or looks one up by id.
 */
package com.ibm.cfs.messaging;

import java.util.List;

public interface MessageQueueManager {

	public List<MessageQueue> getMessageQueues();

	public MessageQueue getMessageQueue(String id);

}
