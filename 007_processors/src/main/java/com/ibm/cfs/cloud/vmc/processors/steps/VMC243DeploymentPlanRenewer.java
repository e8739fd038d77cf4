package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.Properties;

/**
 * Special class for lower versions since things were handled differently:
 * in addition to the parent behaviour, the remote restart capability is
 * forwarded.
 */
public class VMC243DeploymentPlanRenewer extends VMC242DeploymentPlanRenewer {

	/**
	 * Constructor.
	 * @param cloud 
	 */
	public VMC243DeploymentPlanRenewer(Cloud cloud) {
		super(cloud);
	}

	/**
	 * {@inheritDoc}
	 * This method takes the list of deployment properties and fills them in.
	 */
	@Override
	protected Properties buildParameterProps(DeploymentProperties deploymentProperties) throws DeploymentPreparationException {
		// The parent's storage mapping and resilience handling runs first. This step only adds one
		// key.
		Properties paramProps  = super.buildParameterProps(deploymentProperties);
		
		// Get the remote restartable information
		DeploymentProperty remoterestartcapable = deploymentProperties.findByName(VMCConstants.REMOTERESTARTCAPABLE);
		if (remoterestartcapable != null) {
			// Only a case-insensitive "true" is forwarded, always as lowercase "true". Any other
			// value or a missing property leaves the key out, and "false" is never sent.
			if ("true".equalsIgnoreCase(remoterestartcapable.getValuesString())) {
				paramProps.put(VMCConstants.REMOTERESTARTCAPABLE, "true");
			}
		}

		Log.getInstance().fine("buildParameterProps: Parameter properties: " + paramProps);
		return paramProps;	
	}
}
