package com.ibm.cfs.vmware.client;

/**
 * A place a virtual machine can be deployed to: a cluster, a host or a resource pool, known by
 * its vCenter id.
 */
public class VMWareTarget {

	public enum TargetType {CLUSTER, HOST, RESOURCE_POOL};

	private String id;
	private String name;
	private TargetType type;

	public VMWareTarget(String id, TargetType type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TargetType getType() {
		return type;
	}

	@Override
	public String toString() {
		return new StringBuilder("[").append(type).append(" (").append(id).append(") name:").append(name).append("]").toString();
	}
}
