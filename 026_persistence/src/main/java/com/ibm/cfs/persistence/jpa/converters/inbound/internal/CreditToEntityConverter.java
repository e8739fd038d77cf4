/*
 * Copies a Credit's amount, currency, date, description and id onto a CreditEntity and caches it
 * under its source object.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.billing.CreditEntity;
import com.ibm.cfs.util.InstanceMap;

public class CreditToEntityConverter extends AbstractEntityConverter<Credit, CreditEntity> {
	
	public CreditToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public CreditEntity convert(Credit sourceObject) throws EntityConversionException {
		CreditEntity entity = new CreditEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(Credit sourceObject, CreditEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setAmount(sourceObject.getAmount());
		destObject.setCurrency(sourceObject.getCurrency());
		destObject.setDate(sourceObject.getDate());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setId(sourceObject.getId());
		// AccountToEntityConverter looks credits up by this key, so an account whose credit was
		// already converted reuses this entity instead of making a new one.
		cache(CreditEntity.class, sourceObject, destObject);
	}

}
