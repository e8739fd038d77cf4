/*
 * Copies a host's id and name into a new DeploymentTarget and always sets the type to HOST,
 * whatever the source reports; TargetConverter instead chooses the type from the target's type
 * text.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.director.vmc.client.resources.Host;

public class HostConverter implements Converter<Host, DeploymentTarget> {

	public DeploymentTarget convert(Host host) {
		DeploymentTarget deploymentTarget = new DeploymentTarget();
		deploymentTarget.setId(host.getId());
		deploymentTarget.setName(host.getName());
		deploymentTarget.setType(VMControlTargetType.HOST);
		return deploymentTarget;
	}
}
