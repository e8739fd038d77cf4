/*
 * Wraps an IaasGateway as a CloudGroupResource and adds nothing of its own.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.IaasGateway;

public class IaasGatewayResource extends CloudGroupResource {

	public IaasGatewayResource(IaasGateway iaasGateway) {
		super(iaasGateway);
	}
}
