/*
 * Wraps an Image for the API. The id and name are read live from the wrapped image. The image,
 * deployment and repository ids and the deployment definition are separate fields, and each stays
 * null until its setter is called.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.Image;

public class ImageResource extends Resource<Image> {
	/**
	 * Kept apart from the wrapped image: getId reads the image itself, never this field.
	 */
	private String imageId;
	private String deploymentId;
	private String repositoryId;
	private DeploymentDefinition definition;


	public ImageResource(Image image) {
		super(image);
	}

	@Override
	public String getId() {
		return baseObject.getId();
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	public DeploymentDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(DeploymentDefinition definition) {
		this.definition = definition;
	}

	public String getName() {
		return baseObject.getName();
	}
}
