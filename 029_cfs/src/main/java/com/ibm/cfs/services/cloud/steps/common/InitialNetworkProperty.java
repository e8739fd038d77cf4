package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.NetworkConfigurationProxy;
import com.ibm.cfs.services.cloud.ds.internal.DSIPPoolProxy;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Step that applies the cloud's default network configuration to the
 * network-related deployment properties.
 */
public class InitialNetworkProperty extends AbstractProcessingStep {
	/**
	 * Message instance for error messages
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	/**
	 * Provider of network-related property patterns
	 */
	private NetworkPatterns networkPatternProvider;
	/**
	 * Specifies whether or not the ADMIN image is being used
	 */
	private boolean useAdminImage;
	/**
	 * Indicates what the default option for initial network configuration should
	 * be
	 */
	private String defaultNetworkConfiguratoion;
	/**
	 * Groups whose IP address property received the default network
	 * configuration
	 */
	private List<String> requiredInitialGroup;
	/**
	 * Used to store the 17 property related patterns
	 */
	private List<Pattern> patterns;
	/**
	 * Store a reference to the ImageLibrary service proxy.
	 */
	private ImageLibraryServices imageLibrary;

	/**
	 * Constructor
	 * 
	 * @param imageLibrary
	 *            The image library service
	 * @param networkPatterns
	 *            The network patterns provider
	 * @param useAdminImage
	 *            Using ADMIN image
	 */
	public InitialNetworkProperty(ImageLibraryServices imageLibrary, NetworkPatterns networkPatterns, boolean useAdminImage) {
		if (networkPatterns == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.network.pattern.provider.null"));
		}
		this.networkPatternProvider = networkPatterns;
		this.useAdminImage = useAdminImage;
		this.imageLibrary = imageLibrary;
	}

	/**
	 * Build a list of the networking related patterns I will need to keep
	 * checking against
	 * 
	 * @param deployable
	 *            The deployable instance
	 * @return list of related patterns
	 */
	private List<Pattern> buildNetworkPattern(Deployable deployable) {
		// The order of the additions below sets the order in which checkWithAllPropertyName tries
		// the patterns. Patterns the provider returns as null are skipped, so the list holds at
		// most 17.
		List<Pattern> patterns = new ArrayList<Pattern>();

		String type = deployable.getCloudInfo().getCloudType();
		String version = deployable.getCloudInfo().getVersion();
		String hypervisor = deployable.getHypervisor();
		Pattern gatewayPattern = networkPatternProvider.getGatewayPattern(type, version, hypervisor);
		Pattern hostnamePattern = networkPatternProvider.getHostnamePattern(type, version, hypervisor);
		Pattern subnetPattern = networkPatternProvider.getSubnetPattern(type, version, hypervisor);
		Pattern dns1Pattern = networkPatternProvider.getDns1Pattern(type, version, hypervisor);
		Pattern dns2Pattern = networkPatternProvider.getDns2Pattern(type, version, hypervisor);
		Pattern domainNamePattern = networkPatternProvider.getDomainNamePattern(type, version, hypervisor);

		Pattern wins1Pattern = networkPatternProvider.getWins1Pattern(type, version, hypervisor);

		Pattern wins2Pattern = networkPatternProvider.getWins2Pattern(type, version, hypervisor);
		Pattern networkIdPattern = networkPatternProvider.getNetworkIdPattern(type, version, hypervisor);
		Pattern domainSuffixesPattern = networkPatternProvider.getDomainSuffixesPattern(type, version, hypervisor);

		Pattern useDHCPPattern = networkPatternProvider.getUseDHCPPattern(type, version, hypervisor);

		Pattern gateway2Pattern = networkPatternProvider.getGateway2Pattern(type, version, hypervisor);

		Pattern computerNamePattern = networkPatternProvider.getComputerNamePattern(type, version, hypervisor);
		Pattern windowsDomainPattern = networkPatternProvider.getWindowsDomainPattern(type, version, hypervisor);
		Pattern windowsDomainUserPattern = networkPatternProvider.getWindowsDomainUserPattern(type, version, hypervisor);
		Pattern windowsDomainPasswordPattern = networkPatternProvider.getWindowsDomainPasswordPattern(type, version, hypervisor);
		Pattern workGroupPattern = networkPatternProvider.getWorkGroupPattern(type, version, hypervisor);

		addPattern(patterns, gatewayPattern);
		addPattern(patterns, hostnamePattern);
		addPattern(patterns, subnetPattern);
		addPattern(patterns, dns1Pattern);
		addPattern(patterns, dns2Pattern);
		addPattern(patterns, domainNamePattern);
		addPattern(patterns, wins1Pattern);
		addPattern(patterns, wins2Pattern);
		addPattern(patterns, networkIdPattern);
		addPattern(patterns, domainSuffixesPattern);
		addPattern(patterns, useDHCPPattern);
		addPattern(patterns, computerNamePattern);
		addPattern(patterns, windowsDomainPattern);
		addPattern(patterns, windowsDomainUserPattern);
		addPattern(patterns, windowsDomainPasswordPattern);
		addPattern(patterns, workGroupPattern);
		addPattern(patterns, gateway2Pattern);

		return patterns;

	}

	/**
	 * Add pattern if not null
	 * 
	 * @param patterns
	 *            List of patterns
	 * @param pattern
	 *            Pattern to check
	 */
	private void addPattern(List<Pattern> patterns, Pattern pattern) {
		if (pattern != null) {
			patterns.add(pattern);
		}
	}

	/**
	 * The order is: clear stale values, find this cloud's default configuration, fill the IP
	 * address properties while recording their groups, then fill the other network properties. The
	 * last step depends on the recorded groups.
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
	
	
		//If the previous VA already had properties filled in, those should be removed so they don't override current values
		clearNetworkDefaultValue(deployable);
		
		ServiceProxy<List<NetworkConfiguration>> ipPoolsProxy = new DSIPPoolProxy();
		List<NetworkConfiguration> ipPools = ipPoolsProxy.getService();
		NetworkConfigurationProxy networkConfigurationsProxy = new NetworkConfigurationProxy(ipPools);
		NetworkConfiguration defaultNetworkConfiguration = networkConfigurationsProxy.getDefaultNetworkConfigurationForSpecificCloud(deployable.getCloudInfo().getId());

		//skip operation if no default network is set
		if (defaultNetworkConfiguration == null) {
			// With no default for this cloud, stale values have already been cleared but nothing
			// is filled. In that case patterns and requiredInitialGroup keep whatever an earlier
			// call set.
			return;
		}

		// The value written into properties is the configuration id in braces, e.g. id 42 gives
		// "{42}".
		defaultNetworkConfiguratoion = "{" + defaultNetworkConfiguration.getId() + "}";

		Log.getInstance().fine("Try to apply the network configuration " + defaultNetworkConfiguratoion + " to VA/deployment properties");

		(requiredInitialGroup) = new ArrayList<String>();

		// These fields are rebuilt on each call because checkWithAllPropertyName reads them rather
		// than taking parameters.
		patterns = buildNetworkPattern(deployable);

		String type = deployable.getCloudInfo().getCloudType();
		String version = deployable.getCloudInfo().getVersion();
		String hypervisor = deployable.getHypervisor();
		Pattern ipAddressPattern = networkPatternProvider.getIPAddressPattern(type, version, hypervisor);
		Pattern networkIdPattern = networkPatternProvider.getNetworkIdPattern(type, version, hypervisor);

		// With the admin image, only untouched properties are filled, and setPropertyValue touches
		// each one it sets. Without it, the touched state is ignored, and the network id property
		// is also set.
		if (useAdminImage) {

			for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {

				if (!deploymentProperty.isTouched() && !hasValidValue(deploymentProperty)) {

					if (matcher.matches(deploymentProperty, ipAddressPattern.toString())) {
						setPropertyValue(deploymentProperty, defaultNetworkConfiguratoion);
						if (deploymentProperty.getGroup() != null) {
							(requiredInitialGroup).add(deploymentProperty.getGroup());
						}
					}
				}

			}
			// This pass has to follow the IP pass, so that requiredInitialGroup is complete before
			// any group check runs.
			for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {
				if (!deploymentProperty.isTouched()) {
					checkWithAllPropertyName(deploymentProperty);
				}
			}
		} else {

			for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {
				if (!hasValidValue(deploymentProperty)) {
					if (matcher.matches(deploymentProperty, ipAddressPattern.toString())) {
						setPropertyValue(deploymentProperty, defaultNetworkConfiguratoion);
						if (deploymentProperty.getGroup() != null) {
							(requiredInitialGroup).add(deploymentProperty.getGroup());
						}
					}
				}
				// The network id property is set only when its options contain the default
				// configuration's network id. It is touched even without the admin image.
				if (matcher.matches(deploymentProperty, networkIdPattern.toString())) {

					if (deploymentProperty.getOptions().containsValue(defaultNetworkConfiguration.getNetworkId())) {
						setPropertyValue(deploymentProperty, defaultNetworkConfiguratoion);
						deploymentProperty.touch();
					}
				}
			}
			for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {
				checkWithAllPropertyName(deploymentProperty);
			}

		}

	}

	/**
	 * Go through the deployable looking for network related information that's
	 * incomplete or does not have an initial selection
	 * 
	 * @param deploymentProperty
	 *            Current property being analyzed
	 */
	private void checkWithAllPropertyName(DeploymentProperty deploymentProperty) {
		// A property without a valid value gets the default only if it has no group, or its
		// group's IP address property was filled earlier.
		for (Pattern networkPattern : patterns) {
			if (!hasValidValue(deploymentProperty)) {
				if (matcher.matches(deploymentProperty, networkPattern.toString())) {
					// If the setting is blank or has not been touched with
					// admin image
					if ((deploymentProperty.getGroup() != null) && requiredInitialGroup.contains(deploymentProperty.getGroup()) || (deploymentProperty.getGroup() == null)) {
						setPropertyValue(deploymentProperty, defaultNetworkConfiguratoion);
					}
				}
			}
		}
		// Special handling because this is not included in patterns list
		// Check if we are allowed to touch this (if the new image is ADMIN
		// image that is)
		if ((deploymentProperty.getGroup() != null) && requiredInitialGroup.contains(deploymentProperty.getGroup())) {
			// obtainFromDNS.network and usedhcp properties in a recorded group are set even when
			// they already hold a valid value. Ungrouped ones are left alone here.
			if (deploymentProperty.getName().startsWith("obtainFromDNS.network")) {
				setPropertyValue(deploymentProperty, defaultNetworkConfiguratoion);
			}
		}
		// Case for DHCP setting, do not need to match option keyword.
		if ((deploymentProperty.getGroup() != null) && requiredInitialGroup.contains(deploymentProperty.getGroup())) {
			if (deploymentProperty.getName().endsWith("usedhcp")) {
				setPropertyValue(deploymentProperty, defaultNetworkConfiguratoion);
				// DHCP properties are always touched, whatever useAdminImage is.
				deploymentProperty.touch();
			}
		}
	}

	
	/**
	 * If some deployment properties are already populated with network default configuration, we must clear this information. For
	 * example, if a user rebuild a VA/Image with new network config, we should clear all network properties
	 * instead of trusting that they will be overwritten by the code below.
	 * @param deployment
	 *            The deployable whose network properties are cleared
	 */
	private void clearNetworkDefaultValue(Deployable deployment) {
		Image image = deployment.getDeploymentDefinition().getImage();
		try {
			image = imageLibrary.getImage(image.getId());
		} catch (ImageLibraryException e) {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("powerinitialpropertydefaulter.error.retrieving.default.image.deployment.definition", new Object[] {
					e.getMessage(), image.getId(), deployment }));
		}
		
		// If the library lookup fails, the image already on the definition is used instead.
		// Clearing runs only when the image is non-null and has no deployment definition of its
		// own.
		if (image != null) {
			if (image.getDeploymentDefinition() != null) {
				return;
			}
		} else {
			return;
		}

		String type = deployment.getCloudInfo().getCloudType();
		String version = deployment.getCloudInfo().getVersion();
		String hypervisor = deployment.getHypervisor();
		Pattern gatewayPattern = networkPatternProvider.getGatewayPattern(type, version, hypervisor);
		Pattern gateway2Pattern = networkPatternProvider.getGateway2Pattern(type, version, hypervisor);
		Pattern hostnamePattern = networkPatternProvider.getHostnamePattern(type, version, hypervisor);
		Pattern subnetPattern = networkPatternProvider.getSubnetPattern(type, version, hypervisor);
		Pattern dns1Pattern = networkPatternProvider.getDns1Pattern(type, version, hypervisor);
		Pattern dns2Pattern = networkPatternProvider.getDns2Pattern(type, version, hypervisor);
		Pattern domainNamePattern = networkPatternProvider.getDomainNamePattern(type, version, hypervisor);
		Pattern ipAddressPattern = networkPatternProvider.getIPAddressPattern(type, version, hypervisor);

		// Only properties that hold a valid value are cleared, and each is also touched. Under the
		// admin image the fill passes skip touched properties, so a cleared one stays empty.
		for (DeploymentProperty deploymentProperty : deployment.getDeploymentDefinition().getDeploymentProperties()) {
			if (hasValidValue(deploymentProperty)) {
				if ((ipAddressPattern != null && matcher.matches(deploymentProperty, ipAddressPattern.toString()))
						|| (gatewayPattern != null && matcher.matches(deploymentProperty, gatewayPattern.toString()))
						|| (gateway2Pattern != null && matcher.matches(deploymentProperty, gateway2Pattern.toString()))
						|| (hostnamePattern != null && matcher.matches(deploymentProperty, hostnamePattern.toString()))
						|| (subnetPattern != null && matcher.matches(deploymentProperty, subnetPattern.toString()))
						|| (hostnamePattern != null && matcher.matches(deploymentProperty, hostnamePattern.toString()))
						|| (dns1Pattern != null && matcher.matches(deploymentProperty, dns1Pattern.toString()))
						|| (dns2Pattern != null && matcher.matches(deploymentProperty, dns2Pattern.toString()))
						|| (domainNamePattern != null && matcher.matches(deploymentProperty, domainNamePattern.toString()))) {
					deploymentProperty.clearValues();
					deploymentProperty.touch();
				}
			}
		}
	}
	
	/**
	 * With the admin image, each property set here is marked touched, so later passes leave it
	 * alone.
	 */
	private void setPropertyValue(DeploymentProperty deploymentProperty, String newPropertyValue) {
		Log.getInstance().fine("Setting deployment property \"" + deploymentProperty.getName() + "\" to default value (" + newPropertyValue + ")");
		deploymentProperty.setValue(newPropertyValue);
		if (useAdminImage) {
			deploymentProperty.touch();
		}
	}
}
