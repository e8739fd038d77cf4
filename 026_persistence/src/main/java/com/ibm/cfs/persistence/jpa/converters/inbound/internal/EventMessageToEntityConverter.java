/*
 * Copies an EventMessage into an EventMessageEntity: the interested parties, each event
 * participant reduced to an EventParticipantEntity, the message key, originator, timestamp and
 * severity name. The one-argument convert creates the entity and fills it through the two-argument
 * form.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.EventMessageEntity;
import com.ibm.cfs.persistence.jpa.resources.EventParticipantEntity;

import java.util.ArrayList;
import java.util.List;

public class EventMessageToEntityConverter extends AbstractEntityConverter<EventMessage, EventMessageEntity> {

    @Override
    public com.ibm.cfs.persistence.jpa.resources.EventMessageEntity convert(EventMessage sourceObject)
            throws EntityConversionException {
        EventMessageEntity entity = new EventMessageEntity();
        this.convert(sourceObject, entity);
        return entity;
    }

    @Override
    public void convert(EventMessage sourceObject, EventMessageEntity destObject)
            throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);

        // Interested parties are copied into a new ArrayList before being handed to the entity.
        destObject.addAllInterestedParties(new ArrayList(sourceObject.getInterestedParties()));

        List<EventParticipantEntity> eplist = new ArrayList<EventParticipantEntity>();
        for(Resource ep : sourceObject.getEventParticipants()){
            // Each participant resource is reduced to its resource type, name and id; nothing else
            // about it is kept.
            eplist.add(new EventParticipantEntity(ep.getResourceType(), ep.getName(), ep.getId()));
        }
        destObject.addEventResources(eplist);

        destObject.setMessageKey(sourceObject.getMessageKey());
        destObject.setOriginator(sourceObject.getOriginator());
        destObject.setTimestamp(sourceObject.getTimestamp());
        // getSeverity must be non-null, because only its enum name is stored.
        destObject.setSeverity(sourceObject.getSeverity().name());
    }

}
