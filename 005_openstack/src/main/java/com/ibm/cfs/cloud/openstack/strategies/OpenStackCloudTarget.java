/*
 * Picks a deployment target by scanning the list for the first entry whose type is the OpenStack
 * cloud type; error and display text come from the localized message bundle.
 */
package com.ibm.cfs.cloud.openstack.strategies;

import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.cloud.openstack.internal.OpenStackTargetType;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategy;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

public class OpenStackCloudTarget implements TargetSelectionStrategy {
	
	private LocalizedMessages MESSAGES = Messages.getInstance();

	@Override
	public DeploymentTarget selectTarget(List<DeploymentTarget> targets) {
		// Stays null, and null is returned, when no entry has the cloud type, including for an
		// empty list.
		DeploymentTarget cloud = null;
		
		// A null list is rejected with an exception rather than treated as empty.
		if (targets == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deployment.target.list.null"));
		}
		
		for( DeploymentTarget deploymentTarget : targets ) {
			// Compared by identity with ==; for targets [A(other), B(CLOUD), C(CLOUD)] the loop
			// stops at B and C is never examined.
			if( deploymentTarget.getType() == OpenStackTargetType.CLOUD ) {
				cloud = deploymentTarget;
				break;
			}
		}
		return cloud;
	}
	
	@Override
	public String toString() {
		return MESSAGES.getString("tostring.openstackcloudtarget");
	}

}
