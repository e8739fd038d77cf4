/*
 * Clears the VMWareVMName deployment property and marks it untouched, so the property no longer
 * holds the earlier name. When no property matches, nothing changes.
 */
package com.ibm.cfs.cloud.vmware.processors.steps.internal;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

/**
 * The analyzer that resets the VMWareVMName property.
 * 
 *
 */
public class VirtualMachineNameResetter extends AbstractProcessingStep
{

	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.processors.AbstractProcessingStep#process(com.ibm.cfs.core.resources.Deployable)
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException
	{
		// The base step runs before the loop reads deploymentProperties.
		super.process(deployable);

		for (DeploymentProperty dp : deploymentProperties)
		{
			if (matcher.matches(dp, "VMWareVMName")) //$NON-NLS-1$
			{
				dp.clearValues();
				dp.untouch();
				// Only the first matching property is reset.
				break;
			}
		}

	}

}
