package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.Account;

import java.util.List;

/**
 * BillingAccountsResource object to encapsulate the collection of Account resources.
 */
public class BillingAccountsResource extends ResourceList<BillingAccountResource> {

	public BillingAccountsResource() {
	}
	
	/**
	 * Wraps each account as a BillingAccountResource in list order; empty input gives an empty
	 * list.
	 */
	public BillingAccountsResource(List<Account> baseList) {
		for (Account account: baseList)
			add(new BillingAccountResource(account));
	}
}
