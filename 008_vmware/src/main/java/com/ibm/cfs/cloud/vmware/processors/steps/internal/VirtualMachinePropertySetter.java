/*
 * Makes sure the deployment has a VMWareVMName property and fills it with the deployable's name
 * when it has no usable value. A missing property is created hidden, optional, non-basic and of
 * type string. An existing non-empty first value is always kept.
 */
package com.ibm.cfs.cloud.vmware.processors.steps.internal;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.List;

/**
 * The analyzer that sets the VMWareVMName property.  Hides the property.
 * 
 *
 */
public class VirtualMachinePropertySetter extends AbstractProcessingStep
{
		
	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.processors.AbstractProcessingStep#process(com.ibm.cfs.core.resources.Deployable)
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException
	{
		// Only a Deployment is accepted; anything else gets a localized IllegalArgumentException.
		if (!(deployable instanceof Deployment))
		{
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.analyzer", //$NON-NLS-1$
					new Object[] { deployable.getClass().getSimpleName() }));
		}
		super.process(deployable);
		// The deployable's own name is the fallback virtual machine name.
		setVirtualMachineName(deployable.getName());
	}

	private void setVirtualMachineName(String vmName) {
		DeploymentProperty dp = findDeploymentProperty("VMWareVMName"); //$NON-NLS-1$
		// The new property is added to deploymentProperties, so later steps find it by the same
		// name.
		if (dp == null)
		{
			// Add the property as a hidden one if it is not defined yet
			dp = new DeploymentProperty();
			dp.setName("VMWareVMName"); //$NON-NLS-1$
			dp.setDescription(Messages.getInstance().getString("vm.name.property.description")); //$NON-NLS-1$
			dp.setCategory(Messages.getInstance().getString("clone.template.properties.category")); //$NON-NLS-1$
			dp.setClassification(DeploymentProperty.Classification.STORAGE);
			dp.setType(DeploymentProperty.PropertyType.STRING);
			dp.setBasic(Boolean.FALSE);
			dp.setHidden(Boolean.TRUE);
			dp.setRequired(Boolean.FALSE);
			deploymentProperties.add(dp);
		}
		List<String> values = dp.getValues();
		// A null or empty value list takes the deployable name.
		if (values == null || values.size() == 0) {
			dp.setValue(vmName);
		} else {
			String name = values.get(0);
			// Only the first value is checked: ["myvm"] is kept, while [""] or [null] becomes the
			// deployable name.
			if (name == null || name.length() == 0) {
				dp.setValue(vmName);
			}
		}
	}
}
