/*
 * Wraps a billing Charge and takes the resource id from the charge's product, so charges for one
 * product share an id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.Charge;

public class BillingChargeResource extends Resource<Charge> {

	public BillingChargeResource(Charge charge) {
		super(charge);
	}
	
	@Override
	public String getId() {
		return baseObject.getProduct().getId();
	}
}
