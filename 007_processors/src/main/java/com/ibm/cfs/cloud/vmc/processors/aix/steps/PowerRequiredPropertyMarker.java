package com.ibm.cfs.cloud.vmc.processors.aix.steps;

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

/**
 * Marks required deployment properties for Power.
 */
public class PowerRequiredPropertyMarker extends AbstractProcessingStep {
	/**
	 * Provides the IP address and subnet patterns whose matching properties are
	 * marked as required. Never null.
	 */
	private NetworkPatterns networkPatternProvider;

	/**
	 * Properties with these names are always marked required, whatever their values are.
	 */
	private static final String[] REQUIRED_PROPERTIES = { "cpushared", "cpudedicated", "cpumode", "memsize", "memmin",
			"memmax", "poolstorages" };

	/**
	 * @param networkPatterns The provider of the IP address and subnet patterns;
	 *                        must not be null.
	 */
	public PowerRequiredPropertyMarker(NetworkPatterns networkPatterns) {

		// The provider is rejected when the step is built, so process can use it without a null
		// check.
		if (networkPatterns == null) {
			throw new IllegalArgumentException(Messages.getInstance()
					.getString("illegal.argument.network.pattern.provider.null"));
		}
		this.networkPatternProvider = networkPatterns;
	}

	/**
	 * Processes the step. Marks the known required properties and the properties
	 * matching the IP address and subnet patterns as required.
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		// Only a Deployment has the hypervisor that the pattern lookup needs. This check runs
		// before super.process.
		if (!(deployable instanceof Deployment)) {
			throw new DeploymentPreparationException(Messages.getInstance(), "exception.deployment.preparation.reset.ip");
		}

		super.process(deployable);

		CloudGroup cloudInfo = deployable.getCloudInfo();
		// The IP address and subnet patterns are chosen by cloud type, cloud version and
		// hypervisor.
		Pattern ipAddressPattern = networkPatternProvider.getIPAddressPattern(cloudInfo
				.getCloudType(), cloudInfo.getVersion(), ((Deployment) deployable)
								.getHypervisor());

		Pattern netmaskPattern = networkPatternProvider.getSubnetPattern(cloudInfo.getCloudType(), cloudInfo
				.getVersion(), ((Deployment) deployable).getHypervisor());

		// A missing IP address pattern stops preparation, with the cloud and hypervisor named in
		// the message.
		if (ipAddressPattern == null) {
			String cloud = cloudInfo + " " + deployable.getHypervisor();
			throw new DeploymentPreparationException(Messages.getInstance(),
					"exception.unable.find.network.ipaddress.pattern", new Object[] { cloud });
		}

		for (DeploymentProperty deploymentProperty : deploymentProperties) {
			for (String propertyName : REQUIRED_PROPERTIES) {
				checkRequiredProperty(deploymentProperty, propertyName);
			}
			// The pattern's source text is passed to the matcher as the property name.
			checkRequiredProperty(deploymentProperty, ipAddressPattern.toString());
			if (netmaskPattern != null) checkRequiredProperty(deploymentProperty, netmaskPattern.toString());
		}
	}

	/**
	 * Utility method to mark a property as required.
	 * 
	 * @param deploymentProperty Property whose state should be evaluated
	 * @param requiredPropertyName The name of the property to check
	 */
	private void checkRequiredProperty(DeploymentProperty deploymentProperty, String requiredPropertyName) {
		if (matcher.matches(deploymentProperty, requiredPropertyName)) {
			Log.getInstance().fine(
					"Found known required property \"" + deploymentProperty.getName() + "\". Marked as required.");

			// This only ever sets the flag. A property that is already required is never cleared
			// here.
			deploymentProperty.setRequired(true);
		}
	}
}
