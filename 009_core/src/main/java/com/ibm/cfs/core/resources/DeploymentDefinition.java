package com.ibm.cfs.core.resources;

import java.util.List;

/**
 * A ‘DeploymentDefinition’ represents a bill of sale and is necessary to create any deployment.
 */

public class DeploymentDefinition {

	/**
	 * The image on which the deployment will be based
	 */
	private Image image;

	/**
	 * The deployment target
	 */
	private DeploymentTarget target;

	/**
	 * Filled from the target by setTarget and deep-copied by the copy constructor.
	 */
	private DeploymentProperties deploymentProperties = new DeploymentProperties();

	private boolean dry;

	/**
	 * Defaults to a single instance.
	 */
	private int instances = 1;

	public DeploymentDefinition() {
	}

	public DeploymentDefinition(Image image, DeploymentTarget target) {
		this();
		setImage(image);
		setTarget(target);
	}

	/**
	 * The image is shared by reference. setTarget runs first and loads the target's available
	 * properties. Copies of the source's properties are then added after those.
	 */
	public DeploymentDefinition(DeploymentDefinition from) {
		this();
		this.image = from.getImage();
		if (from.getTarget() != null) {
			setTarget(from.getTarget());
		}
		this.dry = from.isDry();
		this.instances = from.getInstances();
		// Deep copy the properties. 
		for(DeploymentProperty deploymentProperty : from.getDeploymentProperties()) {
			// Make a new reference.
			deploymentProperties.add(new DeploymentProperty(deploymentProperty));
		}		
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public DeploymentTarget getTarget() {
		return target;
	}

	/**
	 * Setting a target has a significant impact on a deployment definition.
	 * The deployment definition must conform to the deployment target's style.
	 * This means that setting a different target will wipe out all other previously defined additional properties, if any.
	 * 
	 * @param target
	 */
	public void setTarget(DeploymentTarget target) {
		this.target = target;
		deploymentProperties.clear();
		// The target must not be null, because its available properties are read here.
		for (DeploymentProperty property : target.getAvailableDeploymentProperties()) {
			// Store a copy of each available property locally.
			deploymentProperties.add(new DeploymentProperty(property));
		}
	}

	public DeploymentProperties getDeploymentProperties() {
		return deploymentProperties;
	}

	/**
	 * Returns null when no property has this name.
	 */
	public String getDeploymentProperty(String name) {
		DeploymentProperty property = deploymentProperties.findByName(name);
		if (property != null) {
			return property.getValuesString();
		}
		return null;
	}

	public void setDeploymentProperty(final String name, final String value) {
		// Name/value properties default to not basic.
		setDeploymentProperty(name, value, Boolean.FALSE);
	}
	public void setDeploymentProperty(DeploymentProperty deploymentProperty) {
		// Goes through add, unlike the name-based overloads that call setDeploymentProperty.
		deploymentProperties.add(deploymentProperty);
	}
	
	public void setDeploymentProperty(String name, String value, Boolean isBasic) {
		deploymentProperties.setDeploymentProperty(name, value, isBasic);
	}
	
	public void setDeploymentProperty(String name, List<String> values, Boolean isBasic) {
		deploymentProperties.setDeploymentProperty(name, values, isBasic);	
	}
	
	public boolean isDry() {
		return dry;
	}

	public void setDry(boolean dry) {
		this.dry = dry;
	}

	public int getInstances() {
		return instances;
	}

	public void setInstances(int copies) {
		this.instances = copies;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Deployment definition: \n");
		// "?" marks an unset image or target.
		String imageId = getImage()==null?"?":getImage().getId();
		String targetId = getTarget()==null?"?":getTarget().getId();
		buffer.append("- Image: " + imageId + "\n");
		buffer.append("- Properties: " + deploymentProperties +"\n");
		buffer.append("- Target: " + targetId + "\n");
		buffer.append("- Dry: " + isDry());
		return buffer.toString();
	}

}
