/*
 * Caches images in the timestamped cache: refresh stores each image by ID unless its status is
 * DELETED, and getResource returns a new Image built from the stored one.
 */
package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.Images;

import java.util.List;

/**
 * Generalized caching of OpenStack image resources
 */
public class ImageCache extends OpenStackAbstractCache<Image> {
	
	private static final int IMAGE_CACHE_INITIAL_CAPACITY = 128;

	public ImageCache() {
		super(IMAGE_CACHE_INITIAL_CAPACITY);
	}

	@Override
	protected Image copyResource(Image resource) {
		return new Image(resource);
	}

	@Override
	protected List<Image> copyResources(List<Image> resources) {
		Images images = new Images();
		images.setImages(resources);
		return new Images(images).getImages();
	}

	@Override
	protected boolean isResourceDeleted(Image resource) {
		// refresh treats true as a removal, so a DELETED image is taken out of the map instead of
		// being stored.
		if (Image.ImageStatus.DELETED == resource.getStatus()) {
			return true;
		}
		return false;
	}

	@Override
	protected String getResourceId(Image resource) {
		return resource.getId();
	}
}
