package com.ibm.cfs.cloud.openstack.processors.internal;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.openstack.OpenStackServiceDependencies;
import com.ibm.cfs.cloud.openstack.processors.steps.internal.InitialPropertyDefaulter;
import com.ibm.cfs.cloud.openstack.processors.steps.internal.OpenStackPreDeploymentPropertySetter;
import com.ibm.cfs.cloud.processors.AbstractProcessor;

/**
 * Processor used for preparing deployments before they are actually deployed: it defaults the deployment properties
 * and then applies the pre-deployment property setter.
 */
public class OpenStackPreDeploymentProcessor extends AbstractProcessor {
	/**
	 * Default constructor.
	 * 
	 * @throws ImageLibraryException
	 */
	public OpenStackPreDeploymentProcessor() throws ImageLibraryException {
		// Image services are fetched here so that the defaulter can read admin image definitions.
		ImageLibraryServices imageServices = OpenStackServiceDependencies.getImageServices();
		// Added first, so defaulting precedes the property setter. True makes the image's admin
		// definition the highest-priority default source.
		this.addProcessingStep(new InitialPropertyDefaulter(imageServices, true));
		this.addProcessingStep(new OpenStackPreDeploymentPropertySetter());
	}

}
