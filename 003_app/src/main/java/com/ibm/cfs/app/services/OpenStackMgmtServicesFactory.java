/*
 * Creates OpenStack management services from a CFSContext; creation failures surface as
 * OpenStackMgmtException.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.OpenStackMgmtException;
import com.ibm.cfs.core.resources.CFSContext;

public interface OpenStackMgmtServicesFactory {
	public abstract OpenStackMgmtServices newOpenStackMgmtServices(CFSContext context)
			throws OpenStackMgmtException;
}
