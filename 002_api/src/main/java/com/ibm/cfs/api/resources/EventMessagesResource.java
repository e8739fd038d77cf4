/*
 * Wraps each EventMessage of a collection in an EventMessageResource; total is not taken from the
 * collection and stays zero until setTotal.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.EventMessage;

import java.util.Collection;

public class EventMessagesResource extends ResourceList<EventMessageResource> {

	private int total;
	
	public EventMessagesResource() {
	}
	
	public EventMessagesResource(Collection<EventMessage> baseList) {
		for (EventMessage event: baseList)
			add(new EventMessageResource(event));
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	public int getTotal() {
		return this.total;
	}
}
