package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for splitting the "virtualnetworks" deployment
 * property into some smaller properties which correspond to matching virtual
 * ethernet devices.
 */
public class VMC24VirtualNetworkPropertySplit extends AbstractProcessingStep {

	// Messages
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);

		// 1 - Get the virtual network property and check if we have any virtual networl
		// to choose from. If not we can skip this processing phase.
		DeploymentProperty virtualNetworks = findDeploymentProperty(VMCConstants.VIRTUAL_NETWORK_PROPERTY);

		// With no property, nothing is split and nothing is hidden.
		if (virtualNetworks == null) {
			Log.getInstance().info(MESSAGES.getString("log.info.powervirtualnetworkpropertysplit.no.virtual.network.available"));
			return;
		}

		// Note: the deployment property key has the pattern
		// virtualnetworks-[vEth number starting from 0].
		Map<String, String> networkConfigurations = virtualNetworks.getOptions();
		Set<String> networkConfigurationIds = networkConfigurations.keySet();

		// The number of virtual ethernet devices (and end deployment properties) is based
		// on the current number of values for the property.
		for (int j = 0; j < virtualNetworks.getValues().size(); j++) {

			// One split property is made per selected value, not per option. Two selected values
			// give virtualnetworks-0 and virtualnetworks-1, numbered by position.
			DeploymentProperty virtualNetworksSplitProperty = new DeploymentProperty();
			virtualNetworksSplitProperty.setType(DeploymentProperty.PropertyType.SINGLE_SELECTION);

			virtualNetworksSplitProperty.setName(VMCConstants.VIRTUAL_NETWORK_PROPERTY + "-" + j);

			// The NIC id is the bracketed text of the selected value, so "id[2]=hostVnet:net1"
			// gives "2".
			String networkDescription = getNIC(virtualNetworks.getValues().get(j));

			// Give a slight margin between the colon added when rendering and the label.
			virtualNetworksSplitProperty.setDescription(" " + networkDescription + " ");

			// 4 - create the options reusing the values from the original deployment property.
			networkConfigurationIds = networkConfigurations.keySet();
			for (String networkConfigurationId : networkConfigurationIds) {
				String network = networkConfigurations.get(networkConfigurationId);
				// Options without "]=hostVnet:" are never offered on any split property.
				if (networkConfigurationId.contains("]=hostVnet:")) {
					String split[] = networkConfigurationId.split("]=hostVnet:");
					String networkUniqueKey = split[0];
					// "virtualnetworks[lpar1]=hostVnet:netA" gives split[0]
					// "virtualnetworks[lpar1" and key "lpar1". Without "[" the whole prefix is the
					// key.
					int flagIndex = networkUniqueKey.indexOf("["); // value is in the form of
																															// virtualnetworks[lpar name or number]
					if (-1 != flagIndex) // need to support the old format
						networkUniqueKey = networkUniqueKey.substring(flagIndex + 1);

					// networkConfigurationId is in the format of id[xxx]=hostVnet:networkName which we will use as the
					// "value" of the vNIC.
					// split[0] is the network XXX from id[XXX]
					boolean has2Elements = 1 < split.length;

					// A key ending in "hostVnet:" splits into one element, so an option with no
					// network name is skipped. A kept option's key and label are copied unchanged.
					// Keys are compared to the NIC ignoring case.
					if (has2Elements && networkDescription.equalsIgnoreCase(networkUniqueKey)) {
						virtualNetworksSplitProperty.addOption(networkConfigurationId, network);
					}
				}
			}

			virtualNetworksSplitProperty.setNeededInCloud(true);
			virtualNetworksSplitProperty.setBasic(false);
			// VirtualNetworkPropertyJoin later finds these by the "virtualnetworks-" prefix and
			// folds their values back into the original property.
			deploymentDefinition.getDeploymentProperties().add(virtualNetworksSplitProperty);
		}

		// The original is only hidden, not removed, because the join step clears and refills its
		// values.
		virtualNetworks.setHidden(true);

	}

	/**
	 * Computes the NIC ID.
	 * @param selectionId the ID of the selected option as it is stored by the server.
	 * @return a ID of the NIC device.
	 */
	private String getNIC(String selectionId) {
		// Returns the text between the first "[" and the first "]". If either bracket is missing,
		// the whole string is returned.
		if (selectionId == null) {
			return null;
		}
		
		// The NIC is found between square brackets.
		int openBracket = selectionId.indexOf("[");
		int closeBracket = selectionId.indexOf("]");
		if (openBracket != -1 && closeBracket != -1) {
			return selectionId.substring(openBracket + 1, closeBracket);
		}
		return selectionId;
	}

}
