package com.ibm.cfs.core.resources.billing;

import java.util.Currency;

/**
 * Interface to mark a BillingEntity that is related to dates of transaction that can have a Currency associated to these transactions.
 * 
 */

public interface MoneyRelated {
	/**
	 * Returns the currency of transactions if all of them are in the same currency. If no transaction happened or transactions are in different currency, this method should return null.
	 * 
	 * @return The currency of transactions.
	 */
	public Currency getCurrency();
}
