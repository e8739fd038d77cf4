/*
 * Passes each ImageEvent it receives to its own EventProcessor, which converts it to a message and
 * publishes it on the message queues.
 */
package com.ibm.cfs.messaging.listeners;

import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.events.ImageEvent;

public class ImageEventListener implements EventListener<ImageEvent> {
	
	private EventProcessor eventProcessor = new EventProcessor();
	
	@Override
	public void notify(ImageEvent event) {
		eventProcessor.process(event);
	}

	public Class<ImageEvent> getEventClass() {
		return ImageEvent.class;
	}
	
}
