/*
 * Bean for a system pool resource: descriptive strings, a resilience flag, URI strings for its
 * virtual servers, workloads, hosts and metrics, and the type and id of its storage. These URIs
 * are plain strings that nothing here resolves. toString prints most fields for diagnostics, but
 * storageType and storagePoolId are not among them.
 */
package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

public class SystemPool extends RESTResource
{
	private String state;
	/**
	 * A primitive boolean, so it reads false until set, while the string fields read null.
	 */
	private boolean resilience;
	private String status;
	private String metricsUri;
	private String virtualServersUri;
	private String type;
	private String name;
	private String workloadsUri;
	private String description;
	private String hostsUri;
	private StoragePoolType storageType;
	/**
	 * Kept beside storageType; this class does not check that the two agree.
	 */
	private String storagePoolId;

	/**
	 * Whether the pool's storage is a storage pool or a storage system pool.
	 */
	public enum StoragePoolType {
		STORAGEPOOL, STORAGESYSTEMPOOL
	}

	public StoragePoolType getStorageType() {
		return storageType;
	}

	public void setStorageType(StoragePoolType storageType) {
		this.storageType = storageType;
	}

	public String getStoragePoolId() {
		return storagePoolId;
	}

	public void setStoragePoolId(String storagePoolId) {
		this.storagePoolId = storagePoolId;
	}

	public String getHostsUri() {
		return hostsUri;
	}

	public void setHostsUri(String hostsUri) {
		this.hostsUri = hostsUri;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The boolean getter uses the is prefix, while every other field here uses get.
	 */
	public boolean isResilience() {
		return resilience;
	}

	public void setResilience(boolean resilience) {
		this.resilience = resilience;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMetricsUri() {
		return metricsUri;
	}

	public void setMetricsUri(String metricsUri) {
		this.metricsUri = metricsUri;
	}

	public String getVirtualServersUri() {
		return virtualServersUri;
	}

	public void setVirtualServersUri(String virtualServersUri) {
		this.virtualServersUri = virtualServersUri;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWorkloadsUri() {
		return workloadsUri;
	}

	public void setWorkloadsUri(String workloadsUri) {
		this.workloadsUri = workloadsUri;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	
	/**
	 * Each line ends in a newline and the last field closes the parenthesis.
	 */
	public String toString()
	{
		String rep = "\n(SystemPool[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "description:" + getDescription() + "\n";
		// The id appears twice: once in the bracketed header and again on this line.
		rep += "id:" + getId() + "\n";
		rep += "metricsUri:" + getMetricsUri() + "\n";
		rep += "name:" + getName() + "\n";
		rep += "state:" + getState() + "\n";
		rep += "status:" + getStatus() + "\n";
		rep += "type:" + getType() + "\n";
		rep += "resilience:" + isResilience() + "\n";
		rep += "virtualServersUri:" + getVirtualServersUri() + "\n";
		rep += "workloadsUri:" + getWorkloadsUri() + "\n";
		rep += "hostsUri:" + getHostsUri() + ")\n";

		return rep;		
	}
}
