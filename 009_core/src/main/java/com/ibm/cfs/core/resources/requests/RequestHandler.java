package com.ibm.cfs.core.resources.requests;

import com.ibm.cfs.core.events.SystemAction;

/**
 * Defines certain operational behaviors of a RequestAction.
 */
public interface RequestHandler {
	// Policy constants
	String CLOUD_GROUP_TYPE = RequestPolicyConstants.CLOUDGROUP;
	/**
	 * These are the policyType values for enable, disable, isEnabled and unregisterActionForOwner.
	 * They reuse RequestPolicyConstants, so both places hold the same strings, "PROJECT" and
	 * "CLOUDGROUP".
	 */
	String PROJECT_TYPE = RequestPolicyConstants.PROJECT;

	/*-***************- 
	 * Handler status *
	 *-****************/

	/**
	 * Enables the handler for the given policy owner
	 *
	 * @param policyType
	 * @param policyId
	 */
	void enable(String policyType, String policyId);

	/**
	 * Disables the handler for the given policy owner
	 *
	 * @param policyType
	 * @param policyId
	 */
	void disable(String policyType, String policyId);

	/**
	 * Checks if the handler is enabled for the given policy owner
	 *
	 * @param policyType
	 * @param policyId
	 * @return whether the handler is enabled
	 */
	Boolean isEnabled(String policyType, String policyId);

	/*-**************- 
	 * Execute a request *
	 *-*****************/

	/**
	 * Fetches the system action registered with this handler
	 *
	 * @return the system action of this handler
	 */
	SystemAction getSystemAction();

	/**
	 * Approves a given request that was previously handled by this object and
	 * enqueued into the db
	 *
	 * @param request
	 * @throws Exception
	 */
	void approve(Request request) throws Exception;

	/**
	 * Marks the request as withdrawn.
	 *
	 * @param request
	 * @throws Exception
	 */
	void withdraw(Request request) throws Exception;

	/**
	 * Marks the request as rejected.
	 *
	 * @param request
	 * @throws Exception
	 */
	void reject(Request request) throws Exception;

	/**
	 * Changes the status of the request to pending.
	 *
	 * @param request
	 * @throws Exception
	 */
	void reopen(Request request) throws Exception;

	/*-****************- 
	 * Policy Handling *
	 *-*******************/

	/**
	 * Unregisters this action for the given policyType,policyId.
	 * 
	 * @param policyType
	 * @param policyId
	 */
	void unregisterActionForOwner(String policyType, String policyId);

	boolean isVisible();
}
