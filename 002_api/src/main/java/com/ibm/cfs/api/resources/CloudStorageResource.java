/*
 * Wraps a CloudStorage and reports the storage's own id as the resource id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.CloudStorage;

public class CloudStorageResource extends Resource<CloudStorage> {

	public CloudStorageResource() {
	}
	
	public CloudStorageResource(CloudStorage storage) {
		super(storage);
	}

	@Override
	public String getId() {
		return baseObject.getId();
	}
}
