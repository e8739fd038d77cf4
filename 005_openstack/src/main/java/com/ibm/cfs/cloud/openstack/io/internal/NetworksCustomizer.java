/*
 * Turns OpenStack networks into the deployment property that lets a user choose networks, and
 * turns the chosen deployment properties back into the list of networks requested for a server.
 * The selection property lists one option per usable network, labelled with its allocation ranges,
 * and preselects a default. On the request side, selected network ids come first, then a network
 * given by a port id, then any additional NICs numbered from 1 under the AddNic prefix. The NIC
 * count is checked before it is parsed.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Networks;
import com.ibm.cfs.openstack.client.resources.ServerSettings;
import com.ibm.cfs.openstack.client.resources.ServerSettings.RequestedNetwork;
import com.ibm.cfs.util.LogUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

public class NetworksCustomizer {

	/**
	 * Smallest number of networks a user must pick; it is used as the rule minimum.
	 */
	private static final String MIN_NICS_NUMBER = "1";

	private static Logger logger = Log.getInstance();
	private final static String CLASS_NAME = NetworksCustomizer.class.getName();

	/**
	 * Property name shared by the selection builder and the request reader, so both depend on this
	 * exact key.
	 */
	public static final String OPENSTACK_NETWORKS = "networkdevice.Network adapters.networks";
	public static final String OPENSTACK_NETWORK_PORTID = "networkdevice.Network adapter 1.portid";
	/**
	 * Additional NIC properties are named from this prefix, a 1-based NIC number, a dot and one of
	 * the property suffixes below, for example "AddNic.2.fixedip"; the count itself is
	 * "AddNic.numberOfNics".
	 */
	public static final String PREFIX_ADD_NIC = "AddNic.";
	public static final String SUFFIX_NUMBER_OF_NICS = "numberOfNics";
	public static final String ADD_NIC_PROPERTY_NETWORK = "network";
	public static final String ADD_NIC_PROPERTY_PORT_ID = "portid";
	public static final String ADD_NIC_PROPERTY_FIXED_IP = "fixedip";
	private static final String COMMA = ",";

	private final static LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String NLS_CATAGORY_NETWORK_ADAPTERS = "catagory.network.adapters";
	private static final String NLS_DESCRIPTION_NETWORK = "description.network";

	/**
	 * Builds the network selection deployment property from the available networks.
	 *
	 * @param listNetCfgs
	 *            known network configurations
	 * @param networks
	 *            available OpenStack networks
	 * @param hypervisor
	 *            hypervisor type
	 * @param locale
	 *            locale for the property texts
	 * @return list holding the network property, empty if no network applies
	 */
	public static List<DeploymentProperty> getNetworksDeploymentProperties(List<CloudNetworkConfiguration> listNetCfgs, Networks networks, String hypervisor,
			Locale locale) {
		LogUtils.entering(logger, CLASS_NAME, "getNetworksDeploymentProperties");
		List<DeploymentProperty> deploymentProperties = new ArrayList<DeploymentProperty>();
		// With no networks at all, the returned list is empty and no property is built.
		if (networks != null && !networks.getNetworks().isEmpty()) {
			DeploymentProperty networkProperty = new DeploymentProperty();
			networkProperty.setName(OPENSTACK_NETWORKS);
			networkProperty.setDescription(MESSAGES.getString(locale, NLS_DESCRIPTION_NETWORK));
			networkProperty.setType(DeploymentProperty.PropertyType.MULTIPLE_SELECTION);
			networkProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_NETWORK_ADAPTERS));
			networkProperty.setClassification(DeploymentProperty.Classification.NETWORK);
			networkProperty.setBasic(Boolean.FALSE);
			networkProperty.setHidden(Boolean.FALSE);
			networkProperty.setRequired(Boolean.TRUE);

			// Default to the network with the most used IP addresses that still has free ones
			CloudNetworkConfiguration defaultNetCfg = null;
			for (Network network : networks.getNetworks()) {
				// PowerVM only Vlans on default physical network are supported. Skip others.
				if (Deployable.Hypervisor.PowerVM.toString().equalsIgnoreCase(hypervisor) &&
						(!"default".equalsIgnoreCase(network.getPhysicalNetwork()) || !"vlan".equalsIgnoreCase(network.getNetworkType()))) {
					continue;
				}

				// Find the matching CloudNetworkConfiguration instance
				CloudNetworkConfiguration foundNetCfg = null;
				// Configurations are matched by network id. A network with no configuration still
				// becomes an option with just its name, and it never becomes the default.
				for (CloudNetworkConfiguration netCfg : listNetCfgs) {
					if (network.getId().equals(netCfg.getNetworkId())) {
						foundNetCfg = netCfg;
						break;
					}
				}

				StringBuilder details = new StringBuilder(80);
				if (foundNetCfg != null) {
					if (foundNetCfg.getStartAllocation() != null && foundNetCfg.getEndAllocation() != null) {
						details.append(new StringBuilder(" (").append(foundNetCfg.getStartAllocation()).toString());
						details.append(new StringBuilder(" - ").append(foundNetCfg.getEndAllocation()).append(")").toString());
					}
					if (foundNetCfg.getIpv6StartAllocation() != null && foundNetCfg.getIpv6EndAllocation() != null) {
						if (foundNetCfg.getStartAllocation() != null && foundNetCfg.getEndAllocation() != null) {
							details.append(COMMA);
						}
						details.append(new StringBuilder(" (").append(foundNetCfg.getIpv6StartAllocation()).toString());
						details.append(new StringBuilder(" - ").append(foundNetCfg.getIpv6EndAllocation()).append(")").toString());
					}

					// The first matched configuration becomes the default even with no free
					// addresses. A later one replaces it only if it has strictly more used
					// addresses and at least one free. For example, A (used 5, free 0), then B
					// (used 3, free 10), then C (used 8, free 2) ends with C.
					if (defaultNetCfg == null) {
						defaultNetCfg = foundNetCfg;
					} else {
						if (foundNetCfg.usedCount() > defaultNetCfg.usedCount() && foundNetCfg.freeCount() > 0) {
							defaultNetCfg = foundNetCfg;
						}
					}
				}
				// String.valueOf turns a null network name into "null" instead of failing.
				networkProperty.addOption(network.getId(), new StringBuilder(String.valueOf(network.getName())).append(details.toString()).toString());
			}

			// Add default network selection.
			if (defaultNetCfg != null) {
				networkProperty.addValue(defaultNetCfg.getNetworkId());
			}

			// Every network may have been skipped by the PowerVM filter, in which case no property
			// is returned. The rule allows picking from one up to every listed network.
			if (networkProperty.getOptions().size() > 0) {
				DeploymentProperty.Rules rule = new DeploymentProperty.Rules();
				rule.setMin(MIN_NICS_NUMBER);
				rule.setMax(String.valueOf(networkProperty.getOptions().size()));
				networkProperty.setRules(rule);
				deploymentProperties.add(networkProperty);
			} else {
				logger.finer("No networks found for deployment properites.");
			}
		}

		LogUtils.exiting(logger, CLASS_NAME, "getNetworksDeploymentProperties", deploymentProperties);

		return deploymentProperties;
	}

	/**
	 * Collects the networks requested by the deployment properties.
	 *
	 * @param settings
	 *            server settings used to create the requested networks
	 * @param props
	 *            deployment properties
	 * @return requested networks
	 */
	public static List<RequestedNetwork> findRequestedNetworks(ServerSettings settings, DeploymentProperties props) {
		LogUtils.entering(logger, CLASS_NAME, "findRequestedNetworks", new Object[] { settings, props });

		List<RequestedNetwork> requestedNetworks = new ArrayList<RequestedNetwork>();
		RequestedNetwork requestedNetwork = null;
		DeploymentProperty networksProp = props.findByName(OPENSTACK_NETWORKS);
		// The first value must be non-empty. The value string is then split on commas, making one
		// requested network per id, so "a,b" gives two.
		if (networksProp != null  && networksProp.getValues() != null && networksProp.getValues().size() > 0 && networksProp.getValues().get(0).length() > 0) {
			for (String networkUUID : networksProp.getValuesString().split(COMMA)) {
				requestedNetwork = settings.createNetwork(networkUUID);
				requestedNetworks.add(requestedNetwork);
			}
		}
		// This network is added only when the first-adapter port id property holds a non-empty
		// first value.
		requestedNetwork = settings.createNetwork();
		DeploymentProperty portProp = props.findByName(OPENSTACK_NETWORK_PORTID);
		if (portProp != null && portProp.getValues() != null && portProp.getValues().size() > 0 && portProp.getValues().get(0).length() > 0) {
			requestedNetwork.setPortId(portProp.getValues().get(0));
			requestedNetworks.add(requestedNetwork);
		}

		// NICs from the AddNic properties always come after the selected networks and the port
		// network.
		requestedNetworks.addAll(findAddNicsNetworks(settings, props));

		LogUtils.exiting(logger, CLASS_NAME, "findRequestedNetworks", requestedNetworks);
		return requestedNetworks;
	}

	private static List<RequestedNetwork> findAddNicsNetworks(ServerSettings settings, DeploymentProperties props) {
		// Validation runs first so that the Integer.valueOf below does not fail with a
		// NumberFormatException; a bad count raises a CloudException instead.
		NetworksCustomizer.validateAddNicsRequest(props);
		List<RequestedNetwork> addNics = new ArrayList<RequestedNetwork>();
		DeploymentProperty addNicsDeploymentProperty = props.findByName(PREFIX_ADD_NIC + SUFFIX_NUMBER_OF_NICS);
		if (addNicsDeploymentProperty != null && addNicsDeploymentProperty.getValues().size() != 0 && !addNicsDeploymentProperty.getValues().get(0).isEmpty()) {
			String numberOfNicsToAdd = addNicsDeploymentProperty.getValues().get(0);
			int additionalNics = Integer.valueOf(numberOfNicsToAdd);
			// NIC numbers run from 1 to the count. A zero or negative count adds nothing, and NICs
			// with no properties set are skipped.
			for (int i = 0; i < additionalNics; i++) {
				RequestedNetwork network = getNetworkFromProperties(i + 1, props, settings);
				if (network != null) {
					addNics.add(network);
				}
			}
		}
		return addNics;
	}

	/**
	 * Builds the requested network for one NIC number from its network id, fixed IP and port id
	 * properties, applying each only when its first value is non-empty. It returns null when none
	 * of the three is set, so the caller can drop empty NIC slots.
	 */
	private static RequestedNetwork getNetworkFromProperties(int nicNum, DeploymentProperties props, ServerSettings settings) {
		RequestedNetwork requestedNetwork = settings.createNetwork();
		boolean networkSetting = false;
		DeploymentProperty networkProp = props.findByName(PREFIX_ADD_NIC + nicNum + '.' + ADD_NIC_PROPERTY_NETWORK);
		if (networkProp != null && networkProp.getValues() != null && networkProp.getValues().size() > 0 && networkProp.getValues().get(0).length() > 0) {
			requestedNetwork.setNetworkUuid(networkProp.getValues().get(0));
			networkSetting = true;
		}
		DeploymentProperty ipProp = props.findByName(PREFIX_ADD_NIC + nicNum + '.' + ADD_NIC_PROPERTY_FIXED_IP);
		if (ipProp != null && ipProp.getValues() != null && ipProp.getValues().size() > 0 && ipProp.getValues().get(0).length() > 0) {
			requestedNetwork.setFixedIp(ipProp.getValues().get(0));
			networkSetting = true;
		}
		DeploymentProperty portProp = props.findByName(PREFIX_ADD_NIC + nicNum + '.' + ADD_NIC_PROPERTY_PORT_ID);
		if (portProp != null && portProp.getValues() != null && portProp.getValues().size() > 0 && portProp.getValues().get(0).length() > 0) {
			requestedNetwork.setPortId(portProp.getValues().get(0));
			networkSetting = true;
		}

		if (networkSetting) {
			return requestedNetwork;
		} else {
			return null;
		}
	}

	/**
	 * Validate properties for add nics request.
	 *
	 * @param props
	 */
	public static void validateAddNicsRequest(DeploymentProperties props) {
		LogUtils.entering(logger, CLASS_NAME, "validateAddNicsRequest", new Object[] { props });

		// A missing property, no values, or an empty first value all pass. Only a non-empty value
		// that Integer.valueOf rejects, such as "two" or a number beyond the int range, raises a
		// CloudException with the bad.add.nics.request message, which is logged before it is
		// thrown.
		DeploymentProperty addNicsDeploymentProperty = props.findByName(PREFIX_ADD_NIC + SUFFIX_NUMBER_OF_NICS);
		if (addNicsDeploymentProperty != null && addNicsDeploymentProperty.getValues() != null && addNicsDeploymentProperty.getValues().size() > 0) {
			String numberOfNicsToAdd = addNicsDeploymentProperty.getValues().get(0);
			if (numberOfNicsToAdd != null && numberOfNicsToAdd.length() > 0) {
				try {
					Integer.valueOf(numberOfNicsToAdd);
				} catch (NumberFormatException e) {
					CloudException ce = new CloudException(MESSAGES, "bad.add.nics.request", new Object[] { numberOfNicsToAdd });
					logger.throwing(CLASS_NAME, "validateAddNicsRequest", ce);
					throw ce;
				}
			}
		}
		LogUtils.exiting(logger, CLASS_NAME, "validateAddNicsRequest", props);
		return;
	}
}
