/*
 * Creates OpenStackServices from a CFSContext; creation failures surface as OpenStackException.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.OpenStackException;
import com.ibm.cfs.core.resources.CFSContext;

public interface OpenStackServicesFactory {
	public abstract OpenStackServices newOpenStackServices(CFSContext context)
			throws OpenStackException;
}
