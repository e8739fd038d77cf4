package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.persistence.stores.ImageStore;

/**
 * This interface implements factory pattern for ImageStore implementation
 *
 */
public interface ImageStoreFactory {

	/**
	 * Returns a new implementation of ImageStore for the specific implementation
	 */
	public ImageStore newImageStore();

}
