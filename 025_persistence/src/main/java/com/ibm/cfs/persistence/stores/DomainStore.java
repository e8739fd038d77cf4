package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.Domain;

import java.util.List;

/**
 * Store for domains. The create, update and delete methods return a boolean result instead of
 * being void. The default domain and the domain tied to a cloud each have their own lookup,
 * separate from lookups by id or name.
 */
public interface DomainStore extends Store {
	/**
	 * Gets all domains.
	 * 
	 * @return list of the domains
	 */
	public List<Domain> getDomains();
	
	/**
	 * Get domain by giving name
	 * @param name
	 * @return Domain
	 */
	public Domain getDomainByName(String name);
	
	/**
	 * Get domains by the giving flag value.
	 * @param enable
	 * @return
	 */
	public List<Domain> getDomainsByStatus(boolean enable);
	
	/**
	 * Get domain by giving id
	 * @param id
	 * @return Domain
	 */

	public Domain getDomain(String id);
	
	/**
	 * Create a domain.
	 * 
	 * @param domain
	 */
	public boolean createDomain(Domain domain);
	
	/**
	 * Update a domain 
	 * 
	 * @param domain
	 */
	public boolean updateDomain(Domain domain);
	
	/** 
	 * delete domain
	 * 
	 * @param id 
	 */

	public boolean deleteDomain(String id);
	
	
	/**
	 * Get system default domain
	 */
	public Domain getDefaultDomain();
	
	/**
	 * Get the domain associated to the specific cloud
	 * @param cloudId
	 * @return
	 */
	public Domain getDomainByCloudId(String cloudId);
}
