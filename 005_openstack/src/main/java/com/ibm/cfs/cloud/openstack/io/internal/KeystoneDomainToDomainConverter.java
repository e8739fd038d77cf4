/*
 * Maps a Keystone domain to a core Domain by copying its id as the cloud ID, along with its name
 * and description; a null domain yields null.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.openstack.client.resources.Domain;

public class KeystoneDomainToDomainConverter implements Converter<Domain, com.ibm.cfs.core.resources.Domain> {

	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.io.Converter#convert(java.lang.Object)
	 */
	@Override
	public com.ibm.cfs.core.resources.Domain convert(Domain domain) {
		if(domain == null){
			return null;
		}
		
		com.ibm.cfs.core.resources.Domain sceDomain = new com.ibm.cfs.core.resources.Domain();
		sceDomain.setCloudID(domain.getId());
		sceDomain.setName(domain.getName());
		sceDomain.setDescription(domain.getDescription());

		return sceDomain;
	}

}
