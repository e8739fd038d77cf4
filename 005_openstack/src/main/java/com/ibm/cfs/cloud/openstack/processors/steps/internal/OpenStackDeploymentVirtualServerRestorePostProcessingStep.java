/*
 * Post-processes a restored deployment by moving a saved cloud id back onto its virtual server.
 * Each virtual server's "runtime.cloudId" virtualization property is checked in order. The first
 * one with a non-empty value takes it as its cloud id and loses the property, and servers after it
 * are left alone.
 */
package com.ibm.cfs.cloud.openstack.processors.steps.internal;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.util.StringUtils;

import java.util.List;

public class OpenStackDeploymentVirtualServerRestorePostProcessingStep extends AbstractProcessingStep {
	
	private static final String RUNTIME_CLOUDID = "runtime.cloudId";
	
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);
		Log.getInstance().fine("Applying processor: " + this.getClass().getSimpleName() + "...");
		// The cast is unchecked, so a non-Deployment deployable fails here with
		// ClassCastException.
		Deployment deployment = (Deployment) deployable;
		if (deployment != null) {
			List<VirtualServer> vss = deployment.getVirtualServers();
			if (vss != null && vss.size() > 0){
				// Only the first virtual server carrying a runtime cloud id is restored.
				for(VirtualServer vs : vss) {
					String cloudId = vs.getVirtualizationProperties().get(RUNTIME_CLOUDID);
					if (StringUtils.isNotEmpty(cloudId)) {
						vs.setCloudId(cloudId);
						// Removing the property means a later pass of this step finds no value and
						// leaves the cloud id as set.
						vs.getVirtualizationProperties().remove(RUNTIME_CLOUDID);
						break;
					}
				}
			}
		}
		Log.getInstance().finer(this.getClass().getSimpleName() + " processing done.");
	}

}
