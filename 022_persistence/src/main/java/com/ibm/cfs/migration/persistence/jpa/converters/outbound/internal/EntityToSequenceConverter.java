/*
 * Copies a sequence entity's id, counter and type into a new or given Sequence resource and
 * registers the pair in the conversion cache. There are no relations to follow.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Sequence;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.SequenceEntity;

/**
 * Declares no constructors, so only the implicit no-argument one exists and no shared cache can be
 * passed in.
 */
public class EntityToSequenceConverter extends AbstractEntityConverter<SequenceEntity, Sequence> {

	@Override
	public Sequence convert(SequenceEntity sourceObject) throws EntityConversionException {
		Sequence destObject = new Sequence();
		convert(sourceObject, destObject);
		return destObject;
	}

	@Override
	public void convert(SequenceEntity sourceObject, Sequence destObject) throws EntityConversionException {
		assertNotNull(sourceObject,destObject);

		destObject.setId(sourceObject.getId());
		destObject.setCounter(sourceObject.getCounter());
		destObject.setType(sourceObject.getType());
		
		cache(Sequence.class, sourceObject, destObject);
	}
}
