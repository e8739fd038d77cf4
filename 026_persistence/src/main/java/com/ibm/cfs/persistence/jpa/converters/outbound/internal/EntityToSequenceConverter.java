/*
 * Copies a SequenceEntity's id, counter and type into a Sequence pojo, then registers the result
 * in the conversion cache. The single-argument convert always allocates a new Sequence and
 * delegates to the two-argument form. Only the no-argument constructor exists, so the base class's
 * default cache is used.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Sequence;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.SequenceEntity;

public class EntityToSequenceConverter extends AbstractEntityConverter<SequenceEntity, Sequence> {

    public EntityToSequenceConverter() {
        super();
    }

    @Override
    public Sequence convert(final SequenceEntity sourceObject) throws EntityConversionException {
        // No cache lookup is made first, so each call returns a new instance.
        Sequence destObject = new Sequence();
        convert(sourceObject, destObject);
        return destObject;
    }

    @Override
    public void convert(final SequenceEntity sourceObject, final Sequence destObject) throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);
        destObject.setId(sourceObject.getId());
        destObject.setCounter(sourceObject.getCounter());
        destObject.setType(sourceObject.getType());
        // Registration happens after every field is set, so anything that later looks this entity
        // up sees a complete pojo.
        this.cache(Sequence.class, sourceObject, destObject);
    }
}
