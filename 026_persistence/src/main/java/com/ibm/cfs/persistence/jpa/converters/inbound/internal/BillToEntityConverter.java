/*
 * Converts a Bill into a BillEntity. The active flag and currency are copied, the invoice number
 * becomes the entity id, and the entity is cached under its source before its charges and consumer
 * are converted. Charges become a list of ChargeEntity objects and the consumer becomes the
 * entity's resource, each reused from the shared cache when present.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.billing.BillEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.BillableEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.ChargeEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.ArrayList;
import java.util.List;

public class BillToEntityConverter extends AbstractEntityConverter<Bill, BillEntity> {
	
	public BillToEntityConverter() {
		super();
	}
	
	public BillToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public BillEntity convert(Bill sourceObject) throws EntityConversionException {
		BillEntity entity = new BillEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

	private void convertRelations(Bill pojo, BillEntity entity) {
		List<ChargeEntity> chargeEntities = new ArrayList<ChargeEntity>();
		// getCharges must not return null; an empty collection gives the entity an empty charge
		// list.
		for (Charge charge : pojo.getCharges()) {
			ChargeEntity chargeEntity = getCached(ChargeEntity.class, charge);
			if (chargeEntity == null) {
				chargeEntity = new ChargeToEntityConverter(cache).convert(charge);
			}
			chargeEntities.add(chargeEntity);	
		}
		entity.setCharges(chargeEntities);
		Billable billable = pojo.getConsumer();
		// Without a consumer, no resource is set on the entity.
		if (billable != null) {
			BillableEntity billableEntity = getCached(BillableEntity.class, billable);
			if (billableEntity == null) {
				billableEntity = new BillableEntity();
				new BillableToEntityConverter(cache).convert(billable, billableEntity);
			}
			entity.setResource(billableEntity);
		}
	}
	
	@Override
	public void convert(Bill sourceObject, BillEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setActive(sourceObject.isActive());
		// The entity id comes from the invoice number, so two bills with the same invoice number
		// map to the same id.
		destObject.setId(sourceObject.getInvoiceNumber());
		destObject.setCurrency(sourceObject.getCurrency());
		// Caching before convertRelations lets a charge or consumer conversion that leads back to
		// this bill reuse this entity.
		cache(BillEntity.class, sourceObject, destObject);
		convertRelations(sourceObject, destObject);
	}

}
