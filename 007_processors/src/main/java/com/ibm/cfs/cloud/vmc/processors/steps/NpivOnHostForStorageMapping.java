/*
 * For HOST targets whose storageconnection property reads "NPIV" in any case, appends
 * ";storageconnection:NPIV" to each non-null storagemapping value and touches the property. Other
 * target types, other connection values, or a missing mapping leave everything unchanged. A null
 * target throws IllegalArgumentException.
 */
package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * To set NPIV on host for storage mapping 
 *
 */
public class NpivOnHostForStorageMapping extends AbstractProcessingStep {

    /* (non-Javadoc)
     * @see com.ibm.cfs.cloud.processors.AbstractProcessingStep#process
     *     (com.ibm.cfs.core.resources.Deployable)
     */
    public void process(Deployable deployable)
        throws DeploymentPreparationException {
        super.process(deployable);

        Log.getInstance().finer( "Enter set NPIV on host for storage mapping processor." );
		if (deploymentDefinition.getTarget() == null) {
			throw new IllegalArgumentException(Messages.getInstance()
					.getString("illegal.argument.deploymenttarget.null"));
		}
		if (VMControlTargetType.HOST.equals(deploymentDefinition.getTarget()
				.getType())) {
			DeploymentProperty storageConnection = deploymentProperties
					.findByName("storageconnection");
			if (storageConnection != null
					&& "NPIV".equalsIgnoreCase(storageConnection
							.getValuesString())) {
				DeploymentProperty mappingProp = deploymentProperties
						.findByName("storagemapping");
				if (mappingProp != null) {
					// The full new list is built before clearValues, so the old values are read
					// first; null values are dropped, and "[1]=assignedStorage:poolstorages[vg1]"
					// becomes "[1]=assignedStorage:poolstorages[vg1];storageconnection:NPIV".
					List<String> values = mappingProp.getValues();
					List<String> newValues = new ArrayList<String>();
					for (String value : values) {
						if (value != null) {
							newValues.add(value + ";" + "storageconnection:NPIV");
						}
					}
					// re-assemble the mapping 
					mappingProp.clearValues();
					for (String newValue : newValues) {
						mappingProp.addValue(newValue);
					}
					mappingProp.touch();
				}
			}
		}
        Log.getInstance().finer( "Exit set NPIV on host for storage mapping processor." );
	}
}
