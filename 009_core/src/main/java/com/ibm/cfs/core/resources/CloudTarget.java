/*
 * Holds one cloud target's owning cloud and group, name, resource type, free and total CPU, memory
 * and disk, hypervisor details, target id and a timestamp as a mutable bean exposed through
 * Resource. Sorting orders targets by resource type, then by name.
 */
package com.ibm.cfs.core.resources;

import java.util.Date;

public class CloudTarget implements Resource, Comparable<CloudTarget> {
	
	private String cloudId;
	private String cloudGroupId;
	private String name;
	/**
	 * Read and written only through getResourceType and setResourceType, not a getType/setType
	 * pair.
	 */
	private String type;
	/**
	 * Free figures sit beside the matching total fields; nothing here checks that free stays
	 * within total.
	 */
	private float freeCPU;
	private float freeMEM;
	private float freeDISK;
	private float totalCPU;
	private float totalMEM;
	private float totalDISK;
	private String hypervisorType;
	private String hypervisorVersion;
	private String targetId;
	private Date timeStamp;
	

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getCloudGroupId() {
		return cloudGroupId;
	}

	public void setCloudGroupId(String cloudGroupId) {
		this.cloudGroupId = cloudGroupId;
	}

	public float getFreeMEM() {
		return freeMEM;
	}

	public float getFreeCPU() {
		return freeCPU;
	}

	public float getFreeDISK() {
		return freeDISK;
	}

	public void setFreeMEM(float freeMEM) {
		this.freeMEM = freeMEM;
	}

	public void setFreeCPU(float freeCPU) {
		this.freeCPU = freeCPU;
	}

	public float getTotalCPU() {
		return totalCPU;
	}

	public void setTotalCPU(float totalCPU) {
		this.totalCPU = totalCPU;
	}

	public float getTotalMEM() {
		return totalMEM;
	}

	public void setTotalMEM(float totalMEM) {
		this.totalMEM = totalMEM;
	}

	public float getTotalDISK() {
		return totalDISK;
	}

	public void setTotalDISK(float totalDISK) {
		this.totalDISK = totalDISK;
	}

	public void setFreeDISK(float freeDISK) {
		this.freeDISK = freeDISK;
	}

	public String getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(String hypervisorType) {
		this.hypervisorType = hypervisorType;
	}

	public String getHypervisorVersion() {
		return hypervisorVersion;
	}

	public void setHypervisorVersion(String hypervisorVersion) {
		this.hypervisorVersion = hypervisorVersion;
	}

	@Override
	public String getResourceType() {
		return type;
	}
	
	public void setResourceType(String type) {
		this.type=type;
	}
	

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name=name;
	}


	/**
	 * Type and name must both be set on each target, or the calls below throw
	 * NullPointerException.
	 */
	@Override
	public int compareTo(CloudTarget o) {
		// Types compare case-sensitively but names ignore case: "host" sorts before "vm" whatever
		// the names, while two "vm" targets named "Beta" and "alpha" order "alpha" first.
		if (this.getResourceType().equals(o.getResourceType()))
			return this.getName().compareToIgnoreCase(o.getName());
		else
			return this.getResourceType().compareTo(o.getResourceType());
	}
}
