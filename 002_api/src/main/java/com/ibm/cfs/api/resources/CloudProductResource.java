/*
 * Wraps a billing CloudProduct and reports the product's own id as the resource id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.CloudProduct;

public class CloudProductResource extends Resource<CloudProduct> {

	public CloudProductResource(CloudProduct product) {
		super(product);
	}

	@Override
	public String getId() {
		return baseObject.getId();
	}

}
