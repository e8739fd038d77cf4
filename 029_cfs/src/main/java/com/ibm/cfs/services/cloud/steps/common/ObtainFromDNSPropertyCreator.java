/*
 * Adds boolean "obtainFromDNS.network" properties to a deployment's definition during deployment
 * preparation. In admin-image mode it reloads the image, with its definition, from the image
 * library and copies each of that image's properties whose name starts with
 * "obtainFromDNS.network" into the deployment definition. Otherwise it creates one new
 * false-valued DNS flag for each deployment property that matches the cloud's IP address pattern.
 * process calls super.process before it reads the inherited deployment, deploymentDefinition and
 * matcher fields.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.regex.Pattern;

public class ObtainFromDNSPropertyCreator extends AbstractProcessingStep {

	// integration with product services
	private ImageLibraryServices imageLibrary;
	private NetworkPatterns networkPatternProvider;
	/**
	 * Recomputed on every process call from the deployable's cloud type, version and hypervisor,
	 * so each call overwrites the value from the previous one.
	 */
	private Pattern ipAddressPattern;
	/**
	 * Fixed at construction; it picks which of the two branches in process runs.
	 */
	private boolean useAdminImage = false;

	/**
	 * Constructor
	 * 
	 * @param imageLibrary
	 *            an instance of {@code ImageLibraryServices}, required
	 * @param networkPatterns
	 *            an instance of {@code NetworkPatterns}, required
	 * @param useAdminImage
	 *            whether to use the admin image
	 * @throws IllegalArgumentException
	 *             if the specified image library services or network pattern provider are null
	 */
	public ObtainFromDNSPropertyCreator(ImageLibraryServices imageLibrary, NetworkPatterns networkPatterns, boolean useAdminImage) {
		// Both collaborators are rejected here when null, so process can call them without
		// checking.
		if (imageLibrary == null)
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.image.library.service.null"));
		this.imageLibrary = imageLibrary;

		if (networkPatterns == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.network.pattern.provider.null"));
		}
		this.networkPatternProvider = networkPatterns;

		this.useAdminImage = useAdminImage;
	}

	/** {@inheritDoc} */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);

		// Initialize
		ipAddressPattern = networkPatternProvider.getIPAddressPattern(
				deployable.getCloudInfo().getCloudType(), 
				deployable.getCloudInfo().getVersion(), 
				deployable.getHypervisor()
		);

		DeploymentProperties properties = deployable.getDeploymentDefinition().getDeploymentProperties();

		// fetch admin image data
		if (useAdminImage) {
			// The image is read from the inherited deployment field and then replaced by the
			// library copy, which carries its deployment definition.
			Image image = deployment.getDeploymentDefinition().getImage();
			try {
				image = imageLibrary.getImageWithDefinition(image.getId());
			} catch (ImageLibraryException e) {
				// On a lookup failure the error is logged with the image id and the step returns
				// without throwing, so no properties are added and preparation goes on.
				Log.getInstance().severe(Messages.getInstance().getDetailedMessage("powerinitialpropertydefaulter.error.retrieving.default.image.deployment.definition", e.getMessage(), image.getId(), deployment));
				return;
			}
			DeploymentDefinition imageDefaultDefinition = image.getDeploymentDefinition();
			// add image properties used when using admin image.
			for (DeploymentProperty imageDeploymentProperty : imageDefaultDefinition.getDeploymentProperties()) {
				// Properties with null names are skipped, and a prefix match means names such as
				// "obtainFromDNS.network1" and "obtainFromDNS.network2" are both copied.
				if (imageDeploymentProperty.getName() != null && imageDeploymentProperty.getName().startsWith("obtainFromDNS.network")) {
					DeploymentProperty obtainFromDNS = new DeploymentProperty();
					// The value is copied in its string form from getValuesString.
					obtainFromDNS.setValue(imageDeploymentProperty.getValuesString());
					obtainFromDNS.setType(imageDeploymentProperty.getType());
					obtainFromDNS.setSubtype(imageDeploymentProperty.getSubtype());
					obtainFromDNS.setName(imageDeploymentProperty.getName());
					obtainFromDNS.setDescription(imageDeploymentProperty.getDescription());
					obtainFromDNS.setGroup(imageDeploymentProperty.getGroup());
					obtainFromDNS.setClassification(imageDeploymentProperty.getClassification());
					obtainFromDNS.setCategory(imageDeploymentProperty.getCategory());
					obtainFromDNS.setNeededInCloud(imageDeploymentProperty.isNeededInCloud());
					obtainFromDNS.setValueFrom(imageDeploymentProperty.getValueFrom());
					obtainFromDNS.setBasic(imageDeploymentProperty.isBasic());
					deploymentDefinition.getDeploymentProperties().add(obtainFromDNS);
				}
			}
			// Returning here keeps the admin-image path from also generating flags in the loop
			// below.
			return;
		}

		// use any other image than the admin image
		int index = 1;
		for (DeploymentProperty deploymentProperty : properties) {

			// add missing obtainFromDNS property
			if (!matcher.matches(deploymentProperty, ipAddressPattern.toString()) || deploymentProperty == null || deploymentProperty.getGroup() == null)
				continue;

			DeploymentProperty obtainFromDNS = new DeploymentProperty();
			obtainFromDNS.setValue(Boolean.FALSE.toString());
			obtainFromDNS.setType(DeploymentProperty.PropertyType.BOOLEAN);
			obtainFromDNS.setSubtype(DeploymentProperty.SubType.DNS_FLAG.toString());
			// The index advances only for matched properties. For example, three matching IP
			// properties anywhere in the list produce obtainFromDNS.network1, network2 and
			// network3.
			obtainFromDNS.setName("obtainFromDNS.network" + index++);
			obtainFromDNS.setDescription("Obtain hostname and domain name from DNS server");

			// Places the flag in the same group, classification and category as the IP property it
			// was generated for.
			obtainFromDNS.setGroup(deploymentProperty.getGroup());
			obtainFromDNS.setClassification(deploymentProperty.getClassification());
			obtainFromDNS.setCategory(deploymentProperty.getCategory());

			// Not needed in the cloud; its value comes from "obtainFromDNS".
			obtainFromDNS.setNeededInCloud(false);
			obtainFromDNS.setValueFrom("obtainFromDNS");

			deploymentDefinition.getDeploymentProperties().add(obtainFromDNS);

			Log.getInstance().fine(
					new StringBuilder().append("Adding local ").append(ProductInfo.getInstance().getShortname())
					.append(" property: \"").append(obtainFromDNS).append("\".").toString()
					);
		}
	}

}
