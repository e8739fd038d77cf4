/*
 * Passes each CloudConfigurationEvent it receives to its own EventProcessor, which turns the event
 * into a message and sends it to the message queues.
 */
package com.ibm.cfs.messaging.listeners;

import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.events.EventListener;

public class CloudConfigurationEventListener implements
		EventListener<CloudConfigurationEvent> {

	private EventProcessor eventProcessor = new EventProcessor();

	@Override
	public void notify(CloudConfigurationEvent event) {
		eventProcessor.process(event);

	}

	public Class<CloudConfigurationEvent> getEventClass() {
		return CloudConfigurationEvent.class;
	}

}
