/*
 * Builds a DeploymentTarget from a target's id and name. The type is chosen by comparing the
 * target's type text, ignoring case, with host, virtualServer and systemPool.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.director.vmc.client.resources.Target;

public class TargetConverter implements Converter<Target, DeploymentTarget> {

	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.vmc.io.internal.Converter#convert(java.lang.Object)
	 */
	public DeploymentTarget convert(Target target) {
		DeploymentTarget deploymentTarget = new DeploymentTarget();
        deploymentTarget.setId(target.getId());
        deploymentTarget.setName(target.getName());

        String type = target.getType();
        // A null type leaves the target type unset. An unrecognized type is different: it becomes
        // HOST.
        if (type != null) {
            // Case is ignored, so "HOST" or "Host" also give HOST. A near match such as
            // "virtual_server" doesn't match and also ends up as HOST.
            if (type.equalsIgnoreCase("host")) {
                deploymentTarget.setType(VMControlTargetType.HOST);
            } else if (type.equalsIgnoreCase("virtualServer"))  {
                deploymentTarget.setType(VMControlTargetType.VIRTUAL_SERVER);
            } else if (type.equalsIgnoreCase("systemPool")) {
                deploymentTarget.setType(VMControlTargetType.SYSTEM_POOL);
            } else {
                //Unrecognized types default to host
				deploymentTarget.setType(VMControlTargetType.HOST);
            }
        }
        return deploymentTarget;
	}
}
