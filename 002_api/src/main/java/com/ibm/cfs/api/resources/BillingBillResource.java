/*
 * Wraps a billing Bill and uses its invoice number as the resource id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.Bill;

public class BillingBillResource extends Resource<Bill> {

	public BillingBillResource(Bill bill) {
		super(bill);
	}
	
	@Override
	public String getId() {
		return baseObject.getInvoiceNumber();
	}
}
