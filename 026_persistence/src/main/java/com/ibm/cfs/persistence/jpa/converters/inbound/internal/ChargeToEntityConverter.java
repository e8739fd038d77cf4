/*
 * Copies a Charge's dates, id, unit price and units onto a ChargeEntity and caches it. It then
 * attaches the product as a CloudProductEntity, reusing a cached one when the same product
 * instance was already converted.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.billing.ChargeEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.CloudProductEntity;
import com.ibm.cfs.util.InstanceMap;

public class ChargeToEntityConverter extends AbstractEntityConverter<Charge, ChargeEntity> {
	
	public ChargeToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public ChargeEntity convert(Charge sourceObject) throws EntityConversionException {
		ChargeEntity entity = new ChargeEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(Charge sourceObject, ChargeEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setDate(sourceObject.getDate());
		destObject.setEndDate(sourceObject.getEndDate());
		destObject.setId(sourceObject.getId());
		destObject.setUnitPrice(sourceObject.getUnitPrice());
		destObject.setUnits(sourceObject.getUnits());
		// Caching precedes the product conversion so a nested conversion that reaches this charge
		// again finds this entity rather than building another.
		cache(ChargeEntity.class, sourceObject, destObject);
		CloudProduct product = sourceObject.getProduct();
		// A charge with no product keeps whatever product the entity already had.
		if (product != null) {
			CloudProductEntity productEntity = getCached(CloudProductEntity.class, product);
			if (productEntity == null) {
				productEntity = new CloudProductEntity();
				new CloudProductToEntityConverter(cache).convert(product, productEntity);
			}
			destObject.setProduct(productEntity);
		}
	}

}
