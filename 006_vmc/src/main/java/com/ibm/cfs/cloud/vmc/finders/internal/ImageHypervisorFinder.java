/*
 * Finds the hypervisor for a virtual appliance. It asks the cloud's target service for the
 * appliance's deployment targets and checks each one with TargetPropertyHypervisorFinder until one
 * gives a known value. Known results are cached in a static map keyed by appliance id and shared
 * by all instances. UNKNOWN, including the result for an appliance with no targets, is not cached
 * and is recomputed on each call.
 */
package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.vmc.internal.HypervisorFinder;
import com.ibm.cfs.cloud.vmc.internal.VMControlCloud;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.director.vmc.client.VMControlClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageHypervisorFinder implements HypervisorFinder {
	
	private static final Map<String /* appliance id */, String /* hypervisor */> CACHE = new HashMap<String, String>();

	private VMControlCloud cloud;

	public ImageHypervisorFinder(VMControlCloud cloud) {
		this.cloud = cloud;
	}

	@Override
	public String getHypervisor(String appliance) {

		String hypervisor = CACHE.get(appliance);
		if (hypervisor != null) {
			return hypervisor;
		}
		

		VMControlClient vmcontrol = cloud.getVMControlClient();

		TargetPropertyHypervisorFinder finder = new TargetPropertyHypervisorFinder(vmcontrol);

		hypervisor = Deployable.Hypervisor.UNKNOWN.name();

		List<DeploymentTarget> deploymentTargets = cloud.getTargetService().getDeploymentTargets(appliance, false);
		for (DeploymentTarget target : deploymentTargets) {
			hypervisor = finder.getHypervisor(target);
			if (! hypervisor.equals(Deployable.Hypervisor.UNKNOWN.name())) {
				break;			
			}
		}			
			
		if (!Deployable.Hypervisor.UNKNOWN.name().equals(hypervisor)) {		
			CACHE.put(appliance, hypervisor);
		}
		return hypervisor;
		
	}
	
}
