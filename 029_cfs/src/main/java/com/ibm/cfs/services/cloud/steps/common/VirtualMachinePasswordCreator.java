package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;

/**
 * Creates root credentials for the virtual servers of a deployment from the root password property.
 */
public class VirtualMachinePasswordCreator extends AbstractProcessingStep {

	/**
	 * The user name given to every virtual server's credentials.
	 */
	private static final String ROOT = "root";

	/** {@inheritDoc} */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);

		// verify that the argument is of the expected type
		if (!(deployable instanceof Deployment))
			throw new DeploymentPreparationException(Messages.getInstance(), "exception.deployment.preparation.credentials");

		// The type check above makes this cast safe from a ClassCastException.
		Deployment deployment = (Deployment) deployable;
		for (DeploymentProperty property : deploymentProperties) {
			// Only the first property matching "rootpassword" is used; the loop stops after it. If
			// none match, no credentials are changed.
			if (matcher.matches(property, "rootpassword")) {
				saveRootPassword(property, deployment);
				break;
			}
		}
	}

	/**
	 * <p>Creates {@code Credentials} using the specified password for the root user and stores them in the
	 * specified deployment.</p>
	 * 
	 * @param rootPasswordProperty
	 *            the property that specifies the root user's password
	 * @param deployment
	 *            the deployment that the credentials will be set in
	 */
	private void saveRootPassword(DeploymentProperty rootPasswordProperty, Deployment deployment) {
		// Each virtual server gets its own Credentials object with the same password. A deployment
		// with no servers gets none, and no error is raised.
		for (VirtualServer virtualServer : deployment.getVirtualServers()) {
			Credentials credentials = new Credentials(ROOT, rootPasswordProperty.getValuesString());
			virtualServer.setCredentials(credentials);
			log(rootPasswordProperty.getName(), credentials.toString());
		}
	}

	/**
	 * Logs a message stating that a property has been set.
	 * 
	 * @param name
	 *            the property's name
	 * @param value
	 *            the property's value
	 */
	private void log(String name, String value) {
		Log.getInstance().fine(
				new StringBuilder().append("Setting deployment property \"").append(name).append("\" to default value (").append(value).append(").").toString()
		);
	}

}
