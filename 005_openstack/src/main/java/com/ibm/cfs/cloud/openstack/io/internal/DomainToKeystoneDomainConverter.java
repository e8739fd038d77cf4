/*
 * Builds a new Keystone client domain by copying the core domain's id, name, description and
 * enabled flag; no other fields are set.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.Domain;

/**
 * Converter class from com.ibm.cfs.core.resources.Domain to
 * com.ibm.cfs.openstack.client.resources.Domain objects.

 */
public class DomainToKeystoneDomainConverter implements Converter<Domain, com.ibm.cfs.openstack.client.resources.Domain>
{
	@Override
	public com.ibm.cfs.openstack.client.resources.Domain convert(Domain domain)
	{
		// The argument is used without a null check, so passing null throws a NullPointerException
		// at the first getter call.
		com.ibm.cfs.openstack.client.resources.Domain newDomain = new com.ibm.cfs.openstack.client.resources.Domain();
		newDomain.setId(domain.getId());
		newDomain.setName(domain.getName());
		newDomain.setDescription(domain.getDescription());
		newDomain.setEnabled(domain.isEnabled());
		return newDomain;
	}
}
