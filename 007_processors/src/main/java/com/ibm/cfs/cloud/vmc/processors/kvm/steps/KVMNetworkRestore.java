/*
 * Rebuilds the deployable's `virtualnetworks` values by matching its per-NIC `virtualnetworks-`
 * properties against the options of the same-named properties in the deployment definition of the
 * image behind the first backup. For each such pair, the last colon-separated segment of the
 * deployable's value is compared with the segment at the same index in each option key. The first
 * option key that matches is added to `virtualnetworks`. For example, value `a:b:42` gives index 2
 * and id `42`, so option key `x:y:42` matches and `x:y:42` is added.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Map;

public class KVMNetworkRestore extends AbstractProcessingStep {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private ImageLibraryServices imageLibrary;

	public KVMNetworkRestore(ImageLibraryServices imageLibrary) {
		if (imageLibrary == null) {
			throw new IllegalArgumentException(
					MESSAGES.getString("illegal.argument.exception.powerinitialpropertydefaulter.image.library.service.null"));
		}
		this.imageLibrary = imageLibrary;
	}

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		// The deployable must be a `Deployment` with a first virtual server that has a first
		// backup; that backup's cloud id locates the image.
		Image image = imageLibrary
				.getImageByCloudID((((Deployment) deployable).getVirtualServers().get(0))
						.getBackups().get(0).getCloudId());
		if (image == null) {
			throw new DeploymentPreparationException(Messages.getInstance(),
					MESSAGES.getDetailedMessage("exception.image.element.null"));
		}

		try {
			// Reloads the image by id to reach its deployment definition. A failure is rethrown
			// with the cause's message, the image id and the deployable.
			image = imageLibrary.getImageWithDefinition(image.getId());
		} catch (ImageLibraryException e1) {
			throw new DeploymentPreparationException(Messages.getInstance(),
					MESSAGES.getDetailedMessage("powerinitialpropertydefaulter.error.retrieving.default.image.deployment.definition",
                    new Object[] {e1.getMessage(), image.getId(), deployable}));
		}

		DeploymentProperty virtualNetworks = deployable.getDeploymentDefinition().getDeploymentProperties()
				.findByName("virtualnetworks");
		// The deployable must already have a `virtualnetworks` property. Clearing it first means
		// only matched option keys remain, and it stays empty when nothing matches.
		virtualNetworks.clearValues();
		// find the change status for each DeploymentProperty;
		// property name include "virtualnetworks-";
		for (DeploymentProperty updatedDeploymentProperty : image.getDeploymentDefinition().getDeploymentProperties()) {
			for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition()
					.getDeploymentProperties()) {
				// Each image property is compared with every deployable property. Only pairs with
				// the same non-null name containing `virtualnetworks-` are processed.
				if (updatedDeploymentProperty.getName() != null
						&& updatedDeploymentProperty.getName().equals(deploymentProperty.getName())
						&& updatedDeploymentProperty.getName().contains("virtualnetworks-")) {
					String[] networkIds = deploymentProperty.getValuesString().split(":");
					String networkId = networkIds[networkIds.length - 1];

					for (Map.Entry<String, String> nicEntry : updatedDeploymentProperty.getOptions().entrySet()) {
						String nic = nicEntry.getKey();
						// The segment index comes from the deployable's value, not from the option
						// key, so both must split into the same number of colon-separated parts
						// for the comparison to line up.
						String updatedNetworkId = nic.split(":")[networkIds.length - 1];
						if (networkId.equals(updatedNetworkId)) {
							virtualNetworks.addValue(nic);
							Log.getInstance().fine(
									"The orginal vlan ID is: " + networkId + " and the new network ID is: " + nic);
							// Stops at the first matching option, so each matched property
							// contributes at most one value.
							break;
						}
					}
				}
			}
		}

	}
}
