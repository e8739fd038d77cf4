package com.ibm.cfs.services.billing.policies;

import com.ibm.cfs.core.resources.billing.Account;

/**
 * This policy takes no action on delinquent accounts and keeps charging them.
 */
public class DoNothingPolicy extends AbstractDelinquencyPolicy {
	public static final String POLICY_ID = "com.ibm.cfs.services.billing.policies.do.nothing";

	public DoNothingPolicy() {
		super(POLICY_ID, "Do nothing");
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This implementation allows the account to be charged even if the account is on delinquent
	 */
	@Override
	public boolean allowChargesOnDelinquent() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This implementation does nothing 
	 */
	@Override
	public boolean delinquent(Account account) {
		// It always reports that nothing was processed.
		return false;
	}
}
