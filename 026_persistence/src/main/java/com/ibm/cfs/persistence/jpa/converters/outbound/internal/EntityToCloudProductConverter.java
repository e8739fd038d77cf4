/*
 * Copies a stored cloud product entity, including its cloud type, currency, description, id, name,
 * price and price interval, onto a CloudProduct. It then stores the result in the conversion cache
 * under the CloudProduct class and the source entity.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.billing.CloudProductEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToCloudProductConverter extends AbstractEntityConverter<CloudProductEntity, CloudProduct> {
	public EntityToCloudProductConverter(final InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public CloudProduct convert(final CloudProductEntity sourceObject) throws EntityConversionException {
		// A new product is built on every call, because the cache is written to but not read here.
		final CloudProduct pojo = new CloudProduct();
		this.convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(final CloudProductEntity sourceObject, final CloudProduct destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setCloudType(sourceObject.getCloudType());
		destObject.setCurrency(sourceObject.getCurrency());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setPrice(sourceObject.getPrice());
		destObject.setPriceInterval(sourceObject.getPriceInterval());
		// Stored only after every field is copied, so a cached product is never half filled.
		this.cache(CloudProduct.class, sourceObject, destObject);
	}
}
