package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Determines the IP address and host name for a deployment that is typically obtained from the cloud, and
 * assigns those values to properties in the deployment definition.
 */
public class VirtualMachinePropertySetter extends AbstractProcessingStep {

	/**
	 * Shared message bundle, used both for exceptions and for log text.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final ProductInfo PRODUCT = ProductInfo.getInstance();
	private NetworkPatterns networkPatterns;

	/**
	 * Constructor
	 * 
	 * @param networkPatterns
	 *            an instance of {@code NetworkPatterns}, required
	 */
	public VirtualMachinePropertySetter(NetworkPatterns networkPatterns) {
		// The pattern provider is required. A null fails at construction, not during processing.
		if (networkPatterns == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.network.pattern.provider.null"));
		this.networkPatterns = networkPatterns;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws DeploymentPreparationException
	 *             no network patterns were found, or the {@code Deployment} does not contain any virtual
	 *             servers or IP addresses
	 * @throws IllegalArgumentException
	 *             the specified {@code Deployable} is not a {@code Deployment}
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {

		// verify that the argument is of the expected type
		if (!(deployable instanceof Deployment))
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.analyzer", getClass().getSimpleName(), deployable.getClass().getSimpleName()));

		// The type check comes before the base step, so a non-Deployment is rejected before any
		// base processing is done.
		super.process(deployable);

		// get appropriate patterns for the cloud and cloud version
		CloudGroup cloudInfo = deployable.getCloudInfo();
		// Both patterns depend on cloud type, version and hypervisor. A missing one for either
		// stops preparation with an exception.
		Pattern ipAddressPattern = networkPatterns.getIPAddressPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), ((Deployment) deployable).getHypervisor());
		Pattern hostnamePattern = networkPatterns.getHostnamePattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), ((Deployment) deployable).getHypervisor());

		// fail if no patterns were found
		if (ipAddressPattern == null) { throw new DeploymentPreparationException(MESSAGES, "exception.deployment.preparation.unable.find.ipaddress.newwork.pattern", cloudInfo + " "
				+ deployable.getHypervisor(), PRODUCT.getShortname()); }
		if (hostnamePattern == null) { throw new DeploymentPreparationException(MESSAGES, "exception.deployment.preparation.unable.find.newwork.hostname.pattern", cloudInfo + " "
				+ deployable.getHypervisor(), PRODUCT.getShortname()); }

		// Save off the first VM's IP address and hostname. Note: all VMs use the same patterns.
		Deployment deployment = (Deployment) deployable;
		// Without a virtual server there are no addresses or hostname to copy, so the step fails
		// rather than leaving the properties unset.
		List<VirtualServer> virtualServers = deployment.getVirtualServers();
		if (virtualServers.isEmpty())
			throw new DeploymentPreparationException(MESSAGES, "exception.deployment.preparation.no.vm.created");
		// Only the first server's values are used. Other servers' addresses and hostnames are
		// ignored.
		VirtualServer vm = virtualServers.get(0);
		setIPAddresses(vm.getIpAddresses(), ipAddressPattern);
		setHostname(vm.getHostname(), hostnamePattern);
	}

	/**
	 * Sets the deployment property that matches the specified name pattern to the specified value.
	 * 
	 * @param hostname
	 *            the value to assign to the deployment property
	 * @param hostnamePattern
	 *            pattern used to find matching deployment properties
	 */
	private void setHostname(String hostname, Pattern hostnamePattern) {
		DeploymentProperty hostnameProperty = findDeploymentProperty(hostnamePattern);
		String name = hostnameProperty.getName();
		deploymentDefinition.setDeploymentProperty(name, hostname);
		log(name, hostnameProperty.getValuesString());
	}

	/**
	 * <p>Iterates over deployment properties that match the specified deployment pattern and sets matched
	 * properties to values in the specified list.</p>
	 * 
	 * <p>The N<sup>th</sup> matching property is set to the N<sup>th</sup> address in {@code ipAddresses}.
	 * Matching properties without a corresponding address are logged and left unchanged.</p>
	 * 
	 * @param ipAddresses
	 *            the IP addresses to set in the deployment definition
	 * @param ipAddressPattern
	 *            the pattern used to find matching properties
	 * @throws DeploymentPreparationException
	 *             the specified list of IP addresses is empty
	 */
	private void setIPAddresses(List<String> ipAddresses, Pattern ipAddressPattern) throws DeploymentPreparationException {
		// An empty list fails at once, so at least one address is always there for the first
		// matching property.
		if (ipAddresses.isEmpty())
			throw new DeploymentPreparationException(MESSAGES, "exception.deployment.preparation.no.ipaddress.assign");
		int ipAddressNumber = 0;
		// Properties are paired with addresses in iteration order.
		for (DeploymentProperty ipProperty : deploymentProperties) {
			if (matcher.matches(ipProperty, ipAddressPattern.toString())) {
				String name = ipProperty.getName();
				try {
					// The Nth matching property gets the Nth address. For example, with three
					// matches and two addresses, the first two are set and the third is logged and
					// left as it was. The counter still goes up after a miss, and extra addresses
					// are ignored.
					String ipAddress = ipAddresses.get(ipAddressNumber++);
					deploymentDefinition.setDeploymentProperty(name, ipAddress);
					log(name, ipProperty.getValuesString());
				} catch (IndexOutOfBoundsException e) {
					// A missing address is logged, not thrown, so the other properties are still
					// processed.
					Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.nic.not.assign.ipaddress", name));
				}
			}
		}
	}

	/**
	 * Logs a message stating that a property has been set.
	 * 
	 * @param name
	 *            the property's name
	 * @param value
	 *            the property's value (from the local VM)
	 */
	private void log(String name, String value) {
		Log.getInstance().fine(
				new StringBuilder().append("Setting deployment property \"").append(name).append("\" to value from local VM (").append(value).append(").").toString()
		);
	}
}
