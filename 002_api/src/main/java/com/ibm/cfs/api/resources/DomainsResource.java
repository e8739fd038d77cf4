/*
 * Wraps each Domain of the given list in a DomainResource and adds it to this list.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Domain;

import java.util.List;

public class DomainsResource extends ResourceList<DomainResource> {

	public DomainsResource() {
	}
	
	public DomainsResource(List<Domain> baseList) {
		for (Domain domain: baseList)
			add(new DomainResource(domain));
	}
}
