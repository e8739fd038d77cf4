/*
 * Holds the attributes of a subnet carried by a notification event as plain fields with getters
 * and setters, and toString renders them, followed by the inherited base-event text, as one
 * multi-line block. Every field starts null except ipVersion, which defaults to 4, and enableDHCP,
 * which defaults to false, so an event whose setters were never called still prints those two
 * values.
 */
package com.ibm.cfs.openstack.client.notifications.events.internal;

import com.ibm.cfs.openstack.client.resources.IPRange;

import java.util.List;

public class SubnetEvent extends BaseEvent {
	
	private String id = null;
	private String name = null;
	private String networkId = null;
	private int ipVersion = 4;
	private String cidr = null;
	private String gatewayIP = null;
	/**
	 * The setter stores the caller's list reference as given; null is allowed, and toString then
	 * prints the word null.
	 */
	private List<String> dnsNameServers = null;
	private List<IPRange> allocationPools = null;
	private boolean enableDHCP = false;
	private String tenantId = null;
    
    
	public List<IPRange> getAllocationPools() {
		return allocationPools;
	}
	
	public String getCidr() {
		return cidr;
	}
	
	public List<String> getDnsNameServers() {
		return dnsNameServers;
	}
	
	public String getGatewayIP() {
		return gatewayIP;
	}
	
	public String getId() {
		return id;
	}
	
	public int getIpVersion() {
		return ipVersion;
	}
	
	public String getName() {
		return name;
	}
	
	public String getNetworkId() {
		return networkId;
	}
	
	public String getTenantId() {
		return tenantId;
	}
	
	public boolean isEnableDHCP() {
		return enableDHCP;
	}
	
	public void setAllocationPools(List<IPRange> allocationPools) {
		this.allocationPools = allocationPools;
	}
	
	public void setCidr(String cidr) {
		this.cidr = cidr;
	}
	
	public void setDnsNameServers(List<String> dnsNameServers) {
		this.dnsNameServers = dnsNameServers;
	}
	
	public void setEnableDHCP(boolean enableDHCP) {
		this.enableDHCP = enableDHCP;
	}
	
	public void setGatewayIP(String gatewayIP) {
		this.gatewayIP = gatewayIP;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setIpVersion(int ipVersion) {
		this.ipVersion = ipVersion;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}
	
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public String toString() {
        // Each field goes on its own line as label:value, and a null value prints as null; for an
        // id of s1 the first line reads [SubnetEvent (s1).
        StringBuilder buffer = new StringBuilder(1024);
        buffer.append(new StringBuilder("[SubnetEvent (").append(getId()).append(")\n").toString());
        buffer.append(new StringBuilder("name:").append(getName()).append("\n").toString());
        buffer.append(new StringBuilder("networkId:").append(getNetworkId()).append("\n").toString());
        buffer.append(new StringBuilder("ipVersion:").append(getIpVersion()).append("\n").toString());
        buffer.append(new StringBuilder("cidr:").append(getCidr()).append("\n").toString());
        buffer.append(new StringBuilder("gatewayIP:").append(getGatewayIP()).append("\n").toString());
        buffer.append(new StringBuilder("dnsNameServers:").append(getDnsNameServers()).append("\n").toString());
        List<IPRange> ipRangeList = getAllocationPools();
        if (ipRangeList != null && ipRangeList.size() > 0) {
            buffer.append("allocationPools:\n");
            for (IPRange ipRange : ipRangeList) {
                buffer.append(new StringBuilder("    IP Range: start:").append(ipRange.getStart()).append(" end:").append(ipRange.getEnd()).append("\n").toString());
            }
        }
        buffer.append(new StringBuilder("tenantId:").append(getTenantId()).append("\n").toString());
        buffer.append(new StringBuilder("enableDHCP:").append(isEnableDHCP()).append("\n").toString());
        // The base event's own text comes last and the closing bracket follows it, so the bracket
        // opened on the first line closes after the inherited fields.
        buffer.append(new StringBuilder("BaseEvent:").append(super.toString()).append("]\n").toString());
        return buffer.toString();
	}
	
}
