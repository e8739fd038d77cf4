/*
 * Converts a BillEntity into a Bill POJO: it copies the active flag, invoice number and currency,
 * caches the bill, and then attaches its charges and billable consumer. Charges are built by
 * convertCharge, which resolves each charge's product through the cache or an
 * EntityToCloudProductConverter. The consumer goes through EntityToBillableConverter. Every nested
 * converter receives this converter's InstanceMap, so objects already converted in the same pass
 * are reused rather than rebuilt.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.billing.BillEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.BillableEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.ChargeEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.CloudProductEntity;
import com.ibm.cfs.util.InstanceMap;

import java.math.BigDecimal;

public class EntityToBillConverter extends AbstractEntityConverter<BillEntity, Bill> {

	public EntityToBillConverter(){
	
	}
	
	public EntityToBillConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public Bill convert(BillEntity sourceObject)
			throws EntityConversionException {

		Bill pojo = new Bill();
		this.convert(sourceObject, pojo);
		return pojo;
	}

	/**
	 * Converts the charge entity into a charge POJO (cache aware)
	 * 
	 * @param entity
	 * @return
	 */
	private Charge convertCharge(ChargeEntity entity) { 
		if (entity == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString(
					"illegal.argument.exception.null.charge.entity"));
		} else {
			
			//create the charge with the product and the nr of units
			BigDecimal units = entity.getUnits();
			
			//read product 
			CloudProduct productPojo = null;
			CloudProductEntity productEntity = entity.getProduct();
			// A charge with no product is still built, with a null product.
			if(productEntity != null){ //product can be null
				//check cache
				productPojo = this.getCached(CloudProduct.class, productEntity);
				if(productPojo == null){
					productPojo = new CloudProduct(); 
					(new EntityToCloudProductConverter(this.cache))
						.convert(productEntity, productPojo);
				}
			}
			
			Charge charge = new Charge( productPojo, units);

			//copy other props
			charge.setId(entity.getId());
			charge.setDate(entity.getDate());
			charge.setEndDate(entity.getEndDate());
			// The charge is cached under its entity, so a later bill in the same pass that lists
			// this charge entity reuses this Charge instead of building another.
			this.cache(Charge.class, entity, charge);
			return charge;
		}
	}
	
	/**
	 * Convert the relations to other Entities of this bill (charges, consumer)
	 * @param entity
	 * @param pojo
	 */
	private void convertRelations(BillEntity entity,Bill pojo){

		//charges
		for (ChargeEntity charge : entity.getCharges()) {
			//check cache
			Charge chargePojo = this.getCached(Charge.class, charge);
			if(chargePojo == null){
				chargePojo = this.convertCharge(charge);
			}
			pojo.addCharge(chargePojo);
		}

		EntityToBillableConverter.DefaultBillable billablePojo;
		//read the billable consumer
		BillableEntity billable = entity.getConsumer();
		if(billable != null){
			// The lookup uses DefaultBillable.class, the same key type EntityToBillableConverter
			// caches under, so it finds consumers that converter has already produced.
			billablePojo = this.getCached(EntityToBillableConverter.DefaultBillable.class, billable);
			if(billablePojo == null){
				billablePojo = new EntityToBillableConverter.DefaultBillable();
				(new EntityToBillableConverter(this.cache)).convert(billable, billablePojo);
			}
			pojo.setResource(billablePojo);
		}
		
	}

	@Override
	public void convert(BillEntity sourceObject, Bill destObject)
			throws EntityConversionException {
		this.assertNotNull(sourceObject, destObject);
		// Only an explicit false deactivates the bill; null or true leaves it as constructed. The
		// null check must come first, because comparing a null Boolean with false would throw
		// NullPointerException on unboxing.
		if (sourceObject.isActive() != null && sourceObject.isActive() == false)
			destObject.deactivate();

		//copy fields
		destObject.setInvoiceNumber(sourceObject.getInvoiceNumber());
		destObject.setCurrency(sourceObject.getCurrency());

		// Caching first makes cache() create the InstanceMap when none was supplied, so the nested
		// converters in convertRelations share one non-null map.
		this.cache(Bill.class, sourceObject, destObject);
		this.convertRelations(sourceObject, destObject);
	}
}
