/*
 * Copies a Sequence's id, counter and type onto a SequenceEntity and registers the entity in the
 * conversion cache. The one-argument convert builds a fresh entity and delegates to the
 * two-argument form, so both paths cache the result.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.Sequence;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.SequenceEntity;
import com.ibm.cfs.util.InstanceMap;

public class SequenceToEntityConverter extends AbstractEntityConverter<Sequence, SequenceEntity> {
    
    public SequenceToEntityConverter() {
        super ();
    }
    
    public SequenceToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }
    
    @Override
    public SequenceEntity convert(Sequence sourceObject) throws EntityConversionException {
        SequenceEntity entity = new SequenceEntity();
        convert(sourceObject, entity);
        return entity;
    }
    
    @Override
    public void convert(Sequence sourceObject, SequenceEntity destObject) throws EntityConversionException {
        assertNotNull(sourceObject, destObject);
        
        destObject.setId(sourceObject.getId());
        // The counter is copied at its current value; conversion neither increments nor checks it.
        destObject.setCounter(sourceObject.getCounter());
        destObject.setType(sourceObject.getType());
        
        // Keyed by the source Sequence, so other converters sharing the InstanceMap can find this
        // entity with getCached.
        cache(SequenceEntity.class, sourceObject, destObject);
        
    }

}
