/*
 * Carries one server's usage record: identity, uptime, start and end times, hours, memory, disk,
 * CPU count, flavor, tenant and state. The numeric fields are boxed, so each reads null until a
 * setter supplies a value. toString prints the fields under snake_case labels in a fixed order,
 * with the dates shown in one fixed pattern.
 */
package com.ibm.cfs.openstack.client.resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerUsage extends OpenStackRESTResource {

	private String  serverId;
	private Long   uptime;
	
	private Date startedAt;
	private Date endAt;
	
	/**
	 * Boxed types let an absent value be told apart from zero, and the getters return null for
	 * anything never set.
	 */
	private Double hours;
	private Long memory;
	private Long diskSizeGB;
	
	/* tenant id */
	private String tenantId;
	
	/* number of CPUs */
	private Integer numCPUs;
	
	/* The flavor name */
	private String flavorName;
	
	/* The name of the Server*/
	private String serverName;
	
	/* the state of the server*/
	private String state;
	
	public ServerUsage(){
		
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public Long getUptime() {
		return uptime;
	}

	public void setUptime(Long uptime) {
		this.uptime = uptime;
	}

	public Date getStartedAt() {
		return startedAt;
	}

	public void setStartedAt(Date startedAt) {
		this.startedAt = startedAt;
	}

	public Date getEndAt() {
		return endAt;
	}

	public void setEndAt(Date endAt) {
		this.endAt = endAt;
	}

	public Long getMemory() {
		return memory;
	}

	public void setMemory(Long memory) {
		this.memory = memory;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Double getHours() {
		return hours;
	}

	public void setHours(Double hours) {
		this.hours = hours;
	}

	public Integer getNumCPUs() {
		return numCPUs;
	}

	public void setNumCPUs(Integer numCPUs) {
		this.numCPUs = numCPUs;
	}

	public String getFlavorName() {
		return flavorName;
	}

	public void setFlavorName(String flavorName) {
		this.flavorName = flavorName;
	}

	public Long getDiskSizeGB() {
		return diskSizeGB;
	}

	public void setDiskSizeGB(Long diskSizeGB) {
		this.diskSizeGB = diskSizeGB;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	@Override
	public String toString(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("[\n");
		// Several labels differ from the field names: serverId prints as instance_id, memory as
		// memory_mb, numCPUs as vcpus, flavorName as flavor, diskSizeGB as local_gb and serverName
		// as name.
		buffer.append("instance_id: ");
		// String.valueOf turns a null server id into the text null, which matches how the later
		// appends print null boxed fields.
		buffer.append(new StringBuilder(String.valueOf(this.getServerId())).append("\n").toString());
		buffer.append(new StringBuilder("uptime: ").append(this.getUptime()).append("\n").toString());
		// A new SimpleDateFormat is made on each call because that class keeps mutable state and
		// is not meant to be shared between threads. It formats in the JVM's default time zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A null start or end date prints as an empty value, unlike the other fields, which print
		// the text null.
		String startAt = (this.getStartedAt() == null) ? "" : df.format(this.getStartedAt());
		buffer.append(new StringBuilder("started_at: ").append(startAt).append("\n").toString());
		
		String endAt = (this.getEndAt() == null) ? "" : df.format(this.getEndAt());
		buffer.append(new StringBuilder("ended_at: ").append(endAt).append("\n").toString());
		
		buffer.append(new StringBuilder("memory_mb: ").append(this.getMemory()).append("\n").toString());
		
		buffer.append(new StringBuilder("tenant_id: ").append(this.getTenantId()).append("\n").toString());
		buffer.append(new StringBuilder("state: ").append(this.getState()).append("\n").toString());
		buffer.append(new StringBuilder("hours: ").append(this.getHours()).append("\n").toString());
		buffer.append(new StringBuilder("vcpus: ").append(this.getNumCPUs()).append("\n").toString());
		buffer.append(new StringBuilder("flavor: ").append(this.getFlavorName()).append("\n").toString());
		buffer.append(new StringBuilder("local_gb: ").append(this.getDiskSizeGB()).append("\n").toString());
		buffer.append(new StringBuilder("name: ").append(this.getServerName()).append("\n").toString());
		
		buffer.append("]\n");
		return buffer.toString();
	}
}
