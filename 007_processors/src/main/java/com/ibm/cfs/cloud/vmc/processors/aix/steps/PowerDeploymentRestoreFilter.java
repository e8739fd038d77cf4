/*
 * Trims a restore's deployment definition to storagemapping and to properties whose names contain
 * virtualnetworks-. Among those kept, it also drops the network order and slot number entries and
 * remoterestartsupported. Every removal acts directly on the deployable's property list while that
 * list is being walked.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.ArrayList;
import java.util.List;

public class PowerDeploymentRestoreFilter extends AbstractProcessingStep
{
    public PowerDeploymentRestoreFilter()
    {
    }

	@Override
	public void process(Deployable deployable)
	{
		List<String> restoreProperties = new ArrayList<String>();
		// Compared by exact name through contains, while virtualnetworks- below is matched as a
		// substring of the name.
		restoreProperties.add("storagemapping");
		
		for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties())
		{
			if (restoreProperties.contains(deploymentProperty.getName()) || deploymentProperty.getName().contains("virtualnetworks-") == true)
			{
				// After a removal, continue skips the later tests; a property that passes all
				// three tests is kept.
				if (matcher.matches(deploymentProperty, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(order.\\d+)"))
				{
					deployable.getDeploymentDefinition().getDeploymentProperties().remove(deploymentProperty);
					continue;
				}
				if (matcher.matches(deploymentProperty, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).slotnumber(.\\d+)?"))
				{
					deployable.getDeploymentDefinition().getDeploymentProperties().remove(deploymentProperty);
					continue;
				}
				if (matcher.matches(deploymentProperty, "remoterestartsupported"))
				{
					deployable.getDeploymentDefinition().getDeploymentProperties().remove(deploymentProperty);
				}
			}
			else
			{
				// Every property outside the kept names is removed.
				deployable.getDeploymentDefinition().getDeploymentProperties().remove(deploymentProperty);
			}
		}
	}
}
