package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.ExpirationPolicy;

import java.util.List;

/**
 * Store for expiration policies. saveExpirationPolicy does not check for duplicates and stores a
 * new entry every time. Use updateExpirationPolicy, which matches on the id, to change a policy
 * that already exists.
 */
public interface ExpirationPolicyStore extends Store {
	
	/**
	 * Saves expiration policy into DB.
	 * This method will save duplicated policy to DB. 
	 * Do not call this method unless the Orchestrion is running the policy for the first time.
	 * 
	 * @param expiration
	 * @return
	 */
	public ExpirationPolicy saveExpirationPolicy(ExpirationPolicy expiration);
	
	/**
	 * Updates the expiration policy into DB based on the id
	 * 
	 * @param expiration ExpirationPolicy
	 */
	public void updateExpirationPolicy(ExpirationPolicy expiration);
	
	/**
	 * Gets all expiration policies from database
	 * 
	 * @return a list of expiration policies
	 */
	public List<ExpirationPolicy> getAllExpirationPolicies();

	/**
	 * Get ExpirationPolicy object by userId and resourceType
	 * 
	 * @param ownerId
	 * @param resourceType
	 * @return ExpirationPolicy 
	 */
	public ExpirationPolicy getExpirationPoliciesByOwner(String ownerId, String resourceType);

}
