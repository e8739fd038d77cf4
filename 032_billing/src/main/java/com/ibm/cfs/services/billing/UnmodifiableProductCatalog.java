/*
 * Wraps another product catalog and forwards each of its four lookup methods to it, so code
 * holding this wrapper reaches products through read calls only, never through
 * SimpleProductCatalog's add methods.
 */
package com.ibm.cfs.services.billing;

import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.Collector;
import com.ibm.cfs.core.resources.billing.ProductCatalog;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class UnmodifiableProductCatalog implements ProductCatalog {
	
	private ProductCatalog body;
	
	public UnmodifiableProductCatalog(ProductCatalog catalog) {
		this.body = catalog;
	}
	
	@Override
	public List<CloudProduct> list() {
		// Wraps the delegate's list in an unmodifiable view, so any attempt to mutate the returned
		// list throws UnsupportedOperationException.
		return Collections.unmodifiableList(this.body.list());
	}
	
	@Override
	public CloudProduct getProduct(String productId) {
		return this.body.getProduct(productId);
	}

	@Override
	public Collector<Billable> getCollector(String productId) {
		return this.body.getCollector(productId);
	}

	@Override
	public Set<CloudProduct> getProducts(Billable billableResource) {
		return this.body.getProducts(billableResource);
	}

}
