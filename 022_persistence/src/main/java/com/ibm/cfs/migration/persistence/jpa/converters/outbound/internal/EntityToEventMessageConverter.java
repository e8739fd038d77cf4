/*
 * Builds an EventMessage from an EventMessageEntity by copying its interested parties, event
 * participants, message key, originator, timestamp and id. Unlike the domain and image converters,
 * it registers nothing in the cache and converts no nested entities.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.EventMessageEntity;

import java.util.ArrayList;

public class EntityToEventMessageConverter extends AbstractEntityConverter<EventMessageEntity, EventMessage>
{
	@Override
	public EventMessage convert(EventMessageEntity sourceObject)
			throws EntityConversionException {
		EventMessage pojo = new EventMessage();
		this.convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(EventMessageEntity sourceObject, EventMessage destObject)
			throws EntityConversionException {
		super.assertNotNull(sourceObject, destObject);
		// Each collection is copied into a new ArrayList before it is handed over, so the list
		// passed on is separate from the entity's collection.
		destObject.addAllInterestedParties(new ArrayList<>(sourceObject.getInterestedParties()));
		destObject.addEventResources(new ArrayList<>(sourceObject.getEventParticipants()));
		destObject.setMessageKey(sourceObject.getMessageKey());
		destObject.setOriginator(sourceObject.getOriginator());
		destObject.setTimestamp(sourceObject.getTimestamp());
		destObject.setId(sourceObject.getId());
	}
}
