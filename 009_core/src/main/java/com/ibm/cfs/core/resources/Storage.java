/*
 * Describes one disk of a virtual server: size in MB, thin provisioning, path, type, data store,
 * owner and server. Equality and hashing rest on the cloud id, with the id used only when both
 * sides lack one.
 */
package com.ibm.cfs.core.resources;

/**
 * A disk of a virtual server.
 */
public class Storage implements Resource {
	private String id;
	private String cloudId;
	private String name;
	/** Size in MB. */
	private int size;
	private boolean thinProvisioned;
	private String path;
	private String type;
	private String dataStore;
	private User owner;
	private VirtualServer virtualServer;

	public Storage() {
	}

	/**
	 * Leaves cloudId null, so until setCloudId is called equality falls back to the id given here.
	 */
	public Storage(String id, String name, int size) {
		this.id = id;
		this.name = name;
		this.size = size;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean getThinProvisioned() {
		return thinProvisioned;
	}

	public void setThinProvisioned(boolean thinProvisioned) {
		this.thinProvisioned = thinProvisioned;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataStore() {
		return dataStore;
	}

	public void setDataStore(String dataStore) {
		this.dataStore = dataStore;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public VirtualServer getVirtualServer() {
		return virtualServer;
	}

	public void setVirtualServer(VirtualServer virtualServer) {
		this.virtualServer = virtualServer;
	}

	@Override
	public String getResourceType() {
		return ResourceType.STORAGE.toString();
	}

	/**
	 * Storages are the same when they stand for the same cloud disk; without a cloud id, the same
	 * id.
	 */
	@Override
	public int hashCode() {
		// Every disk without a cloud id hashes to 31; equals separates those by id, so they share
		// a hash bucket but remain distinct.
		return 31 + ((cloudId == null) ? 0 : cloudId.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Storage))
			return false;
		Storage other = (Storage) obj;
		// Example: both cloud ids null with ids "d1" and "d1" are equal; a cloud id on only one
		// side is unequal; a null id with no cloud id matches nothing but the same object.
		return cloudId == null ? other.cloudId == null && id != null && id.equals(other.id) : cloudId.equals(other.cloudId);
	}

	@Override
	public String toString() {
		// For example, id "d1", name "disk1" and size 1024 print as "Storage [d1] disk1 (1024
		// MB)".
		return "Storage [" + id + "] " + name + " (" + size + " MB)";
	}
}
