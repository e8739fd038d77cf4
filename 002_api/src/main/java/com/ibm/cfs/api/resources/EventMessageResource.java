/*
 * Wraps an EventMessage and reports the message's own id as the resource id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.EventMessage;

public class EventMessageResource extends Resource<EventMessage> {

	public EventMessageResource(EventMessage e) {
		super(e);
	}

	@Override
	public String getId() {
		return baseObject.getId();
	}
}
