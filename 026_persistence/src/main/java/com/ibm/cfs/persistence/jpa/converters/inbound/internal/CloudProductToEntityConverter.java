/*
 * Copies a CloudProduct's cloud type, currency, description, id, name, price and price interval
 * onto a CloudProductEntity and caches it under its source.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.billing.CloudProductEntity;
import com.ibm.cfs.util.InstanceMap;

public class CloudProductToEntityConverter extends AbstractEntityConverter<CloudProduct, CloudProductEntity> {
	
	/**
	 * Only the cache-taking constructor is declared, so callers must supply the InstanceMap to
	 * share.
	 */
	public CloudProductToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public CloudProductEntity convert(CloudProduct sourceObject) throws EntityConversionException {
		CloudProductEntity entity = new CloudProductEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(CloudProduct sourceObject, CloudProductEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setCloudType(sourceObject.getCloudType());
		destObject.setCurrency(sourceObject.getCurrency());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setPrice(sourceObject.getPrice());
		destObject.setPriceInterval(sourceObject.getPriceInterval());
		// Caching lets ChargeToEntityConverter reuse this entity when several charges refer to the
		// same product instance, instead of creating one product entity per charge.
		cache(CloudProductEntity.class, sourceObject, destObject);
	}

}
