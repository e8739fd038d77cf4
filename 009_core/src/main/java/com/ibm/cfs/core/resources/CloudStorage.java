/*
 * Holds a storage resource's name, type, storage id, hypervisor type and disk figures, and orders
 * instances by hypervisor type and then by name.
 */
package com.ibm.cfs.core.resources;

/**
 * Representation of Cloud storage 
 */
public class CloudStorage implements Resource, Comparable<CloudStorage> {
	/**
	 * Cloud Storage Name
	 */
	private String name;
	/**
	 * (Resource) type
	 */
	private String type;
	private float availableDisk;
	private float freeDisk;
	private String storageId;
	private String hypervisorType;

	@Override
	public String getResourceType() {
		return type;
	}

	public void setResourceType(String type) {
		this.type = type;
	}

	@Override
	public String getId() {
		// Always null; the storage's identifier is read through getStorageId instead.
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStorageId(String id) {
		storageId = id;
	}
	
	public String getStorageId() {
		return storageId;
	}

	@Override
	public int compareTo(CloudStorage o) {
		// An exact hypervisor match orders by name ignoring case. Otherwise types compare ignoring
		// case, and types that differ only in case fall back to case-sensitive order so they never
		// compare equal.
		if (getHypervisorType().equals(o.getHypervisorType())) {
			return getName().compareToIgnoreCase(o.getName());
		}
		int c = getHypervisorType().compareToIgnoreCase(o.getHypervisorType());
		return c != 0 ? c : getHypervisorType().compareTo(o.getHypervisorType());
	}

	/**
	 * Takes a CloudStorage, so it is chosen only when the argument's static type is CloudStorage;
	 * equals(Object) remains Object's identity test. Names compare case-sensitively here.
	 */
	public boolean equals(CloudStorage o) {
		if (hypervisorType.equals(o.hypervisorType) && getName().equals(o.getName())) {
			return true;
		}
		return false;
	}

	public float getAvailableDisk() {
		return availableDisk;
	}

	public void setAvailableDisk(float availableDisk) {
		this.availableDisk = availableDisk;
	}

	public float getFreeDisk() {
		return freeDisk;
	}

	public void setFreeDisk(float usedDisk) {
		this.freeDisk = usedDisk;
	}

	public String getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(String hypervisorType) {
		this.hypervisorType = hypervisorType;
	}
}
