/*
 * Copies the image repository's name, type, description and imaging tool unchanged into a new
 * Repository. No field is checked or defaulted, so null values pass straight through.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.director.vmc.client.resources.ImageRepository;

/**
 * Converts a provider specific repository into a CFS specific repository
 */
public class RepositoryConverter implements Converter<ImageRepository, Repository> {

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cfs.cloud.vmc.io.internal.Converter#convert(java.lang.Object)
	 */
	public Repository convert(ImageRepository sourceObject) {
		Repository repository = new Repository();
		// The source id becomes the cloud id; the repository's own id is not set here.
		repository.setCloudId(sourceObject.getId());
		repository.setName(sourceObject.getName());
		repository.setType(sourceObject.getType());
		repository.setDescription(sourceObject.getDescription());
		repository.setImagingTool(sourceObject.getImagingTool());
		return repository;
	}
}
