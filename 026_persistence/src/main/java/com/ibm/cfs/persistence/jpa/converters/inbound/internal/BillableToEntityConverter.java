/*
 * Copies a Billable's id, name and type fields onto a BillableEntity and caches the result under
 * its source; no nested objects are converted.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.billing.BillableEntity;
import com.ibm.cfs.util.InstanceMap;

public class BillableToEntityConverter extends AbstractEntityConverter<Billable, BillableEntity> {
	
	public BillableToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public BillableEntity convert(Billable sourceObject) throws EntityConversionException {
		BillableEntity entity = new BillableEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(Billable sourceObject, BillableEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		// The buyer is stored by id only, and a null buyer leaves the entity's buyer unchanged
		// rather than clearing it.
		if (sourceObject.getBuyer() != null) {
		    destObject.setBuyer(sourceObject.getBuyer().getId());
		}
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setType(sourceObject.getType());
		destObject.setResourceType(sourceObject.getResourceType());
		// Registered so that BillToEntityConverter, looking up BillableEntity by the same source,
		// reuses this entity for every bill with this consumer.
		cache(BillableEntity.class, sourceObject, destObject);
	}

}
