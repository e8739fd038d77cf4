/*
 * Copies a persisted cloud product entity's fields into a new or caller-supplied CloudProduct and
 * records the pair in the shared conversion cache. The one-argument convert builds an empty
 * product and hands it to the two-argument form, which checks both arguments with assertNotNull
 * before copying.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.billing.CloudProductEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToCloudProductConverter extends AbstractEntityConverter<CloudProductEntity, CloudProduct> {
	public EntityToCloudProductConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public CloudProduct convert(CloudProductEntity sourceObject) throws EntityConversionException {
		CloudProduct pojo = new CloudProduct();
		convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(CloudProductEntity sourceObject, CloudProduct destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setCloudType(sourceObject.getCloudType());
		destObject.setCurrency(sourceObject.getCurrency());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setPrice(sourceObject.getPrice());
		destObject.setPriceInterval(sourceObject.getPriceInterval());

		// Registering the pair only after every field is set lets other converters sharing this
		// InstanceMap fetch a complete product through getCached instead of converting the entity
		// again.
		cache(CloudProduct.class, sourceObject, destObject);
	}
}
