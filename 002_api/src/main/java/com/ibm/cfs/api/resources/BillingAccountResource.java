package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.Account;

public class BillingAccountResource extends Resource<Account> {
	private String startingBalance;


	public BillingAccountResource(Account account) {
		super(account);
	}

	@Override
	public String getId() {
		return baseObject.getId();
	}

	public String getStartingBalance() {
		return startingBalance;
	}

	public void setStartingBalance(String startingBalance) {
		this.startingBalance = startingBalance;
	}
}
