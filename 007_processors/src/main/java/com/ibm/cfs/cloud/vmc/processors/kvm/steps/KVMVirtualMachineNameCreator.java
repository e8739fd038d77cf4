/*
 * Copies a hostname value into the VM name property. It looks up a hostname pattern for the
 * deployable's cloud type, version and hypervisor. The loop keeps the first property matching
 * `name` and the values of the first property matching that pattern. Once both are found it sets
 * the name property to the hostname and stops. Without a pattern it only logs, and the name
 * property is left unchanged.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.regex.Pattern;

public class KVMVirtualMachineNameCreator extends AbstractProcessingStep {

	private NetworkPatterns networkPatterns;

	public KVMVirtualMachineNameCreator(NetworkPatterns networkPatterns) {
		this.networkPatterns = networkPatterns;
	}

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);
		DeploymentProperty vmNameProperty = null;
		String hostname = null;
		CloudGroup cloudInfo = deployable.getCloudInfo();
		Pattern hostnamePattern = networkPatterns.getHostnamePattern(cloudInfo.getCloudType(), cloudInfo.getVersion(),
				deployable.getHypervisor());

		if (hostnamePattern == null) {
			Log.getInstance().fine(
					"No hostname pattern was found,the cloud type is " + cloudInfo.getCloudType()
							+ " the version is " + cloudInfo.getVersion() + " the hypervisor is "
							+ deployable.getHypervisor());
		}

		// The name property and the hostname can be found on the same property or on different
		// ones, in either order. The write happens as soon as both are known.
		for (DeploymentProperty property : deploymentProperties) {
			if (vmNameProperty == null && matcher.matches(property, "name")) {
				vmNameProperty = property;
			}
			if (hostname == null && hostnamePattern != null && matcher.matches(property, hostnamePattern.toString())) {
				hostname = property.getValuesString();
			}
			if (vmNameProperty != null && hostname != null) {
				this.deploymentDefinition.setDeploymentProperty(vmNameProperty.getName(), hostname);
				break;
			}
		}
	}
}
