/*
 * Overrides the system user's default-domain scoped access, passing the inherited admin default
 * domain name to getAccess and null for the other two arguments.
 */
package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Access;

@SuppressWarnings("nls")
public class AccessManagerV3 extends AccessManager {


	@Override
	public Access getSystemUserDefaultDomainScopedAccess() throws OpenStackClientException {
		return getAccess(null, adminDefaultDomainName, null);
	}

	
}
