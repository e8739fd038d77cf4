/*
 * Supplies a new QPIDMessageQueue for each configuration; that queue opens its QPID connection in
 * its constructor, so creating it starts connecting.
 */
package com.ibm.cfs.services.messaging.qpid.internal;

import com.ibm.cfs.messaging.MessageQueue;
import com.ibm.cfs.messaging.MessageQueueFactory;
import com.ibm.cfs.messaging.MessagingConfiguration;

public class QPIDMessageQueueFactory implements MessageQueueFactory {

	@Override
	public MessageQueue newMessageQueue(MessagingConfiguration configuration) {
		return new QPIDMessageQueue(configuration);
	}

}
