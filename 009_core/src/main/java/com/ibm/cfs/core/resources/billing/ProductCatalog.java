package com.ibm.cfs.core.resources.billing;

import java.util.List;
import java.util.Set;

/**
 * Describes a set of products and their attached resources, metrics and formulas for computing billings.
 * 
 */

public interface ProductCatalog {

	public List<CloudProduct> list();

	public CloudProduct getProduct(String productId);

	public Collector<Billable> getCollector(String resourceName);

	/**
	 * Returns a set, so one resource may belong to several products with no duplicates.
	 */
	public Set<CloudProduct> getProducts(Billable resource);

}
