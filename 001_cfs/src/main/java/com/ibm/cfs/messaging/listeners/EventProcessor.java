/*
 * Turns an event into a message once, then sends that same message to each queue the DS queue
 * manager returns. Conversion comes first: if it fails, a severe log entry with the stack trace is
 * written and nothing is sent. A failed send to one queue is logged as a warning and does not stop
 * the sends to the other queues.
 */
package com.ibm.cfs.messaging.listeners;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.messaging.Message;
import com.ibm.cfs.messaging.MessageQueue;
import com.ibm.cfs.messaging.MessageQueueManager;
import com.ibm.cfs.messaging.ds.DSMessageQueueManager;
import com.ibm.cfs.messaging.internal.Log;
import com.ibm.cfs.messaging.internal.Messages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Listen to and publish all events
 */
public class EventProcessor {

	private MessageQueueManager connectionManager = new DSMessageQueueManager();

	/**
	 * Process the event and send message to all connections
	 * 
	 * @param event
	 */
	public void process(Event<?> event) {
		Message message = null;
		// build message first.
		try {
			// The converter is keyed on the event's runtime class, so only exact ImageEvent,
			// DeploymentEvent or CloudConfigurationEvent instances convert; any other class throws
			// and lands in the catch below.
			EventToMessageConverter eventToMessageConverter = new EventToMessageConverter(
					event.getClass());
			message = eventToMessageConverter.convert(event);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.getInstance().severe(
					Messages.getInstance().getDetailedMessage(
							"log.warning.messaging.build.message.porperty.failed",
							new Object[] { event.getEventSource(),
									event.getAction(),
									e.getLocalizedMessage(),
									event.getEventSource(), sw }));
			return;
		}

		List<MessageQueue> messageQueueList = connectionManager
				.getMessageQueues();
		for (MessageQueue messageQueue : messageQueueList) {
			try {
				messageQueue.send(message);
			} catch (Exception e) {
				Log.getInstance().warning(
						Messages.getInstance().getDetailedMessage(
								"log.warning.messaging.process.failed",
								new Object[] { event.getEventSource(),
										event.getAction(),
										e.getLocalizedMessage(),
										messageQueue.getConfiguration()
												.toString() }));
			}
		}
	}

}
