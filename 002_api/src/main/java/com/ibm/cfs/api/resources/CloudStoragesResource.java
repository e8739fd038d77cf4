/*
 * Wraps each CloudStorage in a CloudStorageResource and records the input list's size as total.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.CloudStorage;

import java.util.List;

public class CloudStoragesResource extends ResourceList<CloudStorageResource> {

	/**
	 * Zero after the no-argument constructor; only the list constructor sets it, and there is no
	 * setter.
	 */
	private int total;
	
	public CloudStoragesResource() {
	}
	
	public CloudStoragesResource(List<CloudStorage> baseList) {
		for (CloudStorage storage: baseList)
			add(new CloudStorageResource(storage));
		total = baseList.size();
	}
	
	@Override
	public String getId() {
		return ""; // the list itself has no id; individual storages have IDs
	}
	
	public int getTotal() {
		return this.total;
	}
}
