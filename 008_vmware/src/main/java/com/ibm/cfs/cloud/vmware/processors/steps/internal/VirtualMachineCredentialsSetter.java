/*
 * Gives the first virtual server of a Linux deployment root credentials built from deployment
 * properties. Root username and password must both be non-empty. A ConfigPWD_ROOT password
 * replaces the root password only when its username matches. Deployments of any other operating
 * system, or with no virtual server list, are left unchanged.
 */
package com.ibm.cfs.cloud.vmware.processors.steps.internal;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

/**
 * The analyzer that sets the virtual machine credentials
 *
 */
public class VirtualMachineCredentialsSetter extends AbstractProcessingStep
{

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException
	{
		// Rejects any deployable that is not a Deployment with a localized
		// IllegalArgumentException before any processing happens.
		if (!(deployable instanceof Deployment))
		{
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.analyzer", //$NON-NLS-1$
					new Object[] { deployable.getClass().getSimpleName() }));
		}

		// Runs the base step first; every lookup below reads the inherited deploymentProperties.
		super.process(deployable);

		Deployment deployment = (Deployment) deployable;

		if (deployment.getVirtualServers() != null)
		{
			// Only the first virtual server is handled, and an empty list makes get(0) throw.
			VirtualServer virtualServer = deployment.getVirtualServers().get(0);
			String osType = getDpNonEmptyValueByName("operatingSystemType"); //$NON-NLS-1$

			// The match against the LINUX enum's string is case-sensitive, so any other operating
			// system value skips the credentials step.
			if (virtualServer != null && osType != null && osType.equals(VirtualMachine.OperatingSystemType.LINUX.toString()))
			{
				// linux
				String rootUsername = getDpNonEmptyValueByName("linux.root.username"); //$NON-NLS-1$
				String rootPassword = getDpNonEmptyValueByName("linux.root.password"); //$NON-NLS-1$

				if (rootUsername != null && rootPassword != null)
				{
					Credentials credentials = new Credentials(rootUsername, rootPassword);

					String pwdUsername = getDpNonEmptyValueByName("ConfigPWD_ROOT.username"); //$NON-NLS-1$
					String pwdPassword = getDpNonEmptyValueByName("ConfigPWD_ROOT.password"); //$NON-NLS-1$

					// For example, root/a with ConfigPWD_ROOT root/b gives password b, while
					// admin/b keeps a.
					if (pwdUsername != null && pwdPassword != null && pwdUsername.equals(rootUsername))
					{
						// overwrite with different root password
						credentials.setPassword(pwdPassword);
					}
					virtualServer.setCredentials(credentials);

				}
			}

		}
	}

	/**
	 * Returns the property's non-empty value, or null when the property is absent, so callers test
	 * a single null for both cases.
	 */
	private String getDpNonEmptyValueByName(String name)
	{
		DeploymentProperty dp = deploymentProperties.findByName(name);
		if (dp != null)
		{
			return dp.getNonEmptyValue();
		}

		return null;
	}
}
