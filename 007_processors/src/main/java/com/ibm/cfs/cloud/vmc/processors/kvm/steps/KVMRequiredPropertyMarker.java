/*
 * Marks deployment properties as required when they match a fixed list of names or patterns, or
 * the IP address or netmask pattern supplied for the deployable's cloud type, version and
 * hypervisor. Non-`Deployment` deployables are rejected before anything else runs. A missing IP
 * address pattern is an error, while a missing netmask pattern is skipped. Every property is
 * checked against every entry, and a match only ever sets `required` to true.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.regex.Pattern;

public class KVMRequiredPropertyMarker extends AbstractProcessingStep {

	private NetworkPatterns networkPatternProvider;
	/**
	 * Entries ending in `\\d+` are written as regular expressions, in the same form as the pattern
	 * sources passed to the matcher below, so an index suffix such as `.0` or `.12` matches.
	 */
	private static String[] REQUIRED_PROPERTIES = {
			"cpu",
			"memminvu",
			"product.Windows.SysPrepInit.password",
			"product.Windows.ConfigPWD_ROOT.password",
			"product.Windows.ConfigNET.gateway.\\d+",
			"product.Windows.ConfigNET.hostname.\\d+",
			"product.Windows.ConfigNET.pri_dns.\\d+" };

	public KVMRequiredPropertyMarker(NetworkPatterns networkPatterns) {
		if (networkPatterns == null)
			throw new IllegalArgumentException(Messages.getInstance().getString(
					"illegal.argument.network.pattern.provider.null"));
		networkPatternProvider = networkPatterns;
	}

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		if (!(deployable instanceof Deployment))
			throw new DeploymentPreparationException(Messages.getInstance(),
					"exception.deployment.preparation.reset.ip");

		// Runs before `deploymentProperties` is iterated below.
		super.process(deployable);

		CloudGroup cloudInfo = deployable.getCloudInfo();
		Pattern ipAddressPattern = networkPatternProvider.getIPAddressPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), ((Deployment) deployable).getHypervisor());
		Pattern netmaskPattern = networkPatternProvider.getSubnetPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), ((Deployment) deployable).getHypervisor());
		if (ipAddressPattern == null) {
			// Builds the text shown in the error from the cloud info and the hypervisor.
			String cloud = cloudInfo + " " + deployable.getHypervisor();
			throw new DeploymentPreparationException(Messages.getInstance(),
					"exception.unable.find.network.ipaddress.pattern", new Object[] { cloud });
		}
		for (DeploymentProperty deploymentProperty : deploymentProperties) {
			for (String propertyName : REQUIRED_PROPERTIES) {
				checkRequiredProperty(deploymentProperty, propertyName);
			}
			// check ip and netmask pattern
			checkRequiredProperty(deploymentProperty, ipAddressPattern.toString());
			if (netmaskPattern != null) checkRequiredProperty(deploymentProperty, netmaskPattern.toString());
		}

	}

	/**
	 * Sets `required` only on a match and never clears it, so markings from earlier entries or
	 * steps persist.
	 */
	private void checkRequiredProperty(DeploymentProperty deploymentProperty, String requiredPropertyName) {
		if (matcher.matches(deploymentProperty, requiredPropertyName)) {
			Log.getInstance().fine(
					"Found known required property \"" + deploymentProperty.getName() + "\". Marked as required.");
			deploymentProperty.setRequired(true);
		}
	}

}
