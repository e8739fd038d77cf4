/*
 * Wraps each Bill of the given list in a BillingBillResource, whose id is that bill's invoice
 * number.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.Bill;

import java.util.List;

public class BillingBillsResource extends ResourceList<BillingBillResource> {

	public BillingBillsResource() {
	}
	
	public BillingBillsResource(List<Bill> baseList) {
		for (Bill bill: baseList)
			add(new BillingBillResource(bill));
	}
}
