package com.ibm.cfs.core.resources.billing;

import com.ibm.cfs.core.resources.Resource;

/**
 * Defines policies for defining when an account is delinquent or not and what to do with the delinquent account.
 * 
 */

public interface DelinquencyPolicy extends Resource {

	/**
	 * @return true if the account is currently and terminally in a delinquent state.
	 */
	public boolean isDelinquent(Account account);

	/**
	 * @return true if the account is eligible to be put in a delinquent state.
	 */
	public boolean delinquent(Account account);

	/**
	 * @return true if the policy still allows charges when the accounts is {@link #isDelinquent(Account) delinquent}. Returning false indicates that every charge will be aborted when the account is delinquent. Returning true indicates that the result is uncertain and that the delinquency policy could still reject the charge.
	 */
	public boolean allowChargesOnDelinquent();
}
