package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Processing step that sets the user friendly descriptions for the Administrator service account 
 * windows properties. This step iterates through properties, finds the Windows Sysprep service account 
 * password and Windows Administrator service account password, and sets their descriptions as the 
 * friendly names for the password fields.
 *
 */
public class KVMAdminUserDescriptionSetter extends AbstractProcessingStep {
	
	protected static final LocalizedMessages messages = Messages.getInstance();

	@Override
    public void process(Deployable deployment) throws DeploymentPreparationException {
			// The base step runs first; the loop below reads the inherited deploymentProperties,
			// matcher and userLocale.
			super.process(deployment);
			for (DeploymentProperty deploymentProperty : this.deploymentProperties) {
				if(matcher.matches(deploymentProperty,KVMConstants.WINDOWS_SYSREP_PASSWORD)){
					deploymentProperty.setDescription(messages.getString(userLocale, "com.ibm.cfs.windows.sysrep.password.description"));
				}
				// This check is not an else branch, so a property matching both keys ends up with
				// the administrator description, because it is set last.
				if(matcher.matches(deploymentProperty,KVMConstants.WINDOWS_ADMINISTRATOR_PASSWORD)){
					deploymentProperty.setDescription(messages.getString(userLocale, "com.ibm.cfs.windows.administrator.password.description"));
				}
			}
    }
}
