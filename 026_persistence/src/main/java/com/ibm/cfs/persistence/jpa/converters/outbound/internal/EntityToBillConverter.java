/*
 * Rebuilds a Bill POJO from a BillEntity: the active flag, invoice number and currency are copied,
 * the Bill is registered in the conversion cache, and then the charges and the billed consumer are
 * converted. Each charge becomes a Charge built from its product, units and unit price, reusing
 * cached CloudProduct and Charge objects. The consumer becomes an
 * EntityToBillableConverter.DefaultBillable. Nested converters all receive this converter's cache.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.billing.BillEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.BillableEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.ChargeEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.CloudProductEntity;
import com.ibm.cfs.util.InstanceMap;

import java.math.BigDecimal;

/**
 * JPA entity to POJO converter.
 */
public class EntityToBillConverter extends AbstractEntityConverter<BillEntity, Bill> {

	public EntityToBillConverter(){}

	/**
	 * @param conversionCache
	 * conversion cache
	 */
	public EntityToBillConverter(InstanceMap conversionCache){
		super(conversionCache);
	}

	@Override
	public Bill convert(BillEntity sourceObject) throws EntityConversionException {
		Bill pojo = new Bill();
		convert(sourceObject, pojo);
		return pojo;
	}

	private Charge convertCharge(ChargeEntity entity){
		// A null element in the entity's charge list reaches this check and throws
		// IllegalArgumentException.
		if(entity == null)
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.null.charge.entity")); //The provided entity was null. This is not allowed;
		
		BigDecimal units = entity.getUnits();
		// The product stays null when the entity has none, so the Charge is then built without a
		// product.
		CloudProduct productPojo = null;
		CloudProductEntity productEntity = entity.getProduct();
		if(productEntity != null){
			productPojo = this.getCached(CloudProduct.class, productEntity);
			if(productPojo == null){
				productPojo = new CloudProduct();
				new EntityToCloudProductConverter(cache).convert(productEntity, productPojo);
			}
		}
		
		Charge charge = new Charge(productPojo, units, entity.getUnitPrice());
		charge.setId(entity.getId());
		charge.setDate(entity.getDate());
		charge.setEndDate(entity.getEndDate());
		
		// Keyed by the ChargeEntity, matching the lookup in convertRelations, so a repeated
		// ChargeEntity maps to one Charge.
		cache(Charge.class, entity, charge);
		return charge;
	}
	
	private void convertRelations(BillEntity entity, Bill pojo){
		
		for(ChargeEntity charge : entity.getCharges() ){
			Charge chargePojo = getCached(Charge.class, charge);
			if(chargePojo == null)
				chargePojo = convertCharge(charge);
			pojo.addCharge(chargePojo);
		}
		
		BillableEntity billable = entity.getConsumer();
		if(billable!=null){
			EntityToBillableConverter.DefaultBillable billablePojo = getCached(EntityToBillableConverter.DefaultBillable.class, billable);
			if(billablePojo == null){
				billablePojo = new EntityToBillableConverter.DefaultBillable();
				new EntityToBillableConverter(cache).convert(billable, billablePojo);
			}
			pojo.setResource(billablePojo);
		}
	}

	@Override
	public void convert(BillEntity sourceObject, Bill destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		// isActive returns a Boolean: only an explicit false deactivates the Bill, while null and
		// true leave it as constructed.
		if(sourceObject.isActive()!=null && !sourceObject.isActive())
			destObject.deactivate();
		destObject.setInvoiceNumber(sourceObject.getInvoiceNumber());
		destObject.setCurrency(sourceObject.getCurrency());
		
		// Registered before relations, so the cache exists (it is created here if needed) by the
		// time convertCharge and the nested converters use it.
		cache(Bill.class, sourceObject, destObject);
		convertRelations(sourceObject, destObject);
	}
}
