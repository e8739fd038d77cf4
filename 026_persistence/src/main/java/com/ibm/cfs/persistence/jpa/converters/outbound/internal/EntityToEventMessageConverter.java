/*
 * Copies an event message entity onto an EventMessage: interested parties, event participants,
 * message key, originator, timestamp and id. Both collections are copied into new ArrayLists
 * first. The target's add methods therefore receive lists that are separate from the entity's own
 * collections.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.EventMessageEntity;

import java.util.ArrayList;

public class EntityToEventMessageConverter extends AbstractEntityConverter<EventMessageEntity, EventMessage> {

	@Override
	public EventMessage convert(EventMessageEntity sourceObject)
			throws EntityConversionException {
		EventMessage pojo = new EventMessage();
		convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(EventMessageEntity sourceObject,
			EventMessage destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		destObject.addAllInterestedParties(new ArrayList<String>(sourceObject.getInterestedParties()));
		destObject.addEventResources(new ArrayList<>(sourceObject.getEventParticipants()));
		destObject.setMessageKey(sourceObject.getMessageKey());
		destObject.setOriginator(sourceObject.getOriginator());
		destObject.setTimestamp(sourceObject.getTimestamp());
		destObject.setId(sourceObject.getId());
	}

}
