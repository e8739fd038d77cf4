/*
 * Passes each DeploymentEvent it receives to its own EventProcessor, which converts it to a
 * message and sends it to the message queues.
 */
package com.ibm.cfs.messaging.listeners;

import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.events.DeploymentEvent;

public class DeploymentEventListener implements EventListener<DeploymentEvent> {

	private EventProcessor eventProcessor = new EventProcessor();

	@Override
	public void notify(DeploymentEvent event) {
		eventProcessor.process(event);

	}

	public Class<DeploymentEvent> getEventClass() {
		return DeploymentEvent.class;
	}

}
