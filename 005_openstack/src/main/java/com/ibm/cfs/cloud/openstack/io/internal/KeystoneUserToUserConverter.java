/*
 * Maps a Keystone user to a core User, copying its id as the cloud ID along with its name and
 * email; a null user yields null.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.openstack.client.resources.User;

public class KeystoneUserToUserConverter implements Converter<User, com.ibm.cfs.core.resources.User> {
	
	@Override
	public com.ibm.cfs.core.resources.User convert(User keystoneUser) {
		if(keystoneUser == null) {
			return null;
		}
		
		com.ibm.cfs.core.resources.User user = new com.ibm.cfs.core.resources.User();
		user.setCloudId(keystoneUser.getId());
		user.setUsername(keystoneUser.getName());
		user.setEmail(keystoneUser.getEmail());
		String domainID = keystoneUser.getDomainId();
		// Only a non-empty domain id attaches a Domain, and that Domain holds just the cloud ID,
		// with no name or description; otherwise the domain is left unset.
		if(domainID != null && !domainID.isEmpty()) {
			Domain domain = new Domain();
			domain.setCloudID(domainID);
			user.setDomain(domain);
		}
		
		return user;
		
	}
}
