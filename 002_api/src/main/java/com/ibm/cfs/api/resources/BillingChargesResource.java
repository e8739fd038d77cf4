/*
 * Wraps each Charge of the given list in a BillingChargeResource; charges for the same product get
 * equal ids.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.Charge;

import java.util.List;

public class BillingChargesResource extends ResourceList<BillingChargeResource> {

	public BillingChargesResource() {
	}
	
	public BillingChargesResource(List<Charge> baseList) {
		for (Charge charge: baseList)
			add(new BillingChargeResource(charge));
	}
}
