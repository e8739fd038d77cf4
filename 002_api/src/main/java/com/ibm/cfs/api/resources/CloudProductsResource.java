/*
 * Wraps each CloudProduct of the given list in a CloudProductResource and adds it to this list.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.CloudProduct;

import java.util.List;

public class CloudProductsResource extends ResourceList<CloudProductResource> {

	public CloudProductsResource() {
	}
	
	public CloudProductsResource(List<CloudProduct> baseList) {
		for (CloudProduct product: baseList)
			add(new CloudProductResource(product));
	}
}
