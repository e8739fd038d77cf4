/*
 * Wraps a Domain and reports the domain's own id as the resource id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Domain;

public class DomainResource extends Resource<Domain> {

	public DomainResource(Domain domain) {
		super(domain);
	}
	
	@Override
	public String getId() {
		return baseObject.getId();
	}
}
