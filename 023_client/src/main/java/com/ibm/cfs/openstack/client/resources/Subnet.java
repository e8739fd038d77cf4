/*
 * Subnet holds one subnet's fields as a mutable bean: id, name, network id, IP version, CIDR,
 * gateway, DNS servers, allocation pools, a DHCP flag with a separate dirty flag, and tenant id.
 * Instances come from the default constructor plus setters, from the copy constructor, or from a
 * SubnetEvent. The last two build fresh lists rather than sharing the source's. The getters and
 * setters pass list references through unchanged, so callers share those lists with the object.
 * toString renders every field except the dirty flag as a multi-line bracketed block.
 */
package com.ibm.cfs.openstack.client.resources;

import com.ibm.cfs.openstack.client.notifications.events.internal.SubnetEvent;

import java.util.ArrayList;
import java.util.List;

public class Subnet extends OpenStackRESTResource {

    private String id = null;
    private String name = null;
    private String networkId = null;
    /**
     * Defaults to 4 when no constructor or setter supplies another version; the value is not
     * checked against any range.
     */
    private int ipVersion = 4;
    private String cidr = null;
    private String gatewayIP = null;
    private List<String> dnsNameServers = null;
    private List<IPRange> allocationPools = null;
    private boolean enableDHCP = false;
    /**
     * Kept apart from enableDHCP: setEnableDHCP does not touch this flag, so callers must set it
     * themselves through setEnableDHCPDirty.
     */
    private boolean isEnableDHCPDirty = false;
    private String tenantId = null;

    /**
     * Default Constructor
     */
    public Subnet() {
    }

    /**
     * Copy Constructor
     * 
     * @param subnet
     *            The Subnet object to be cloned
     */
    public Subnet(Subnet subnet) {
        // Lets the base class copy its own state before the subnet fields are copied.
        super(subnet);
        id = subnet.id;
        name = subnet.name;
        networkId = subnet.networkId;
        ipVersion = subnet.ipVersion;
        cidr = subnet.cidr;
        gatewayIP = subnet.gatewayIP;

        // A null list stays null rather than becoming empty. Otherwise the copy gets its own list,
        // so adding to or removing from it leaves the source's list untouched.
        if (subnet.dnsNameServers != null) {
            dnsNameServers = new ArrayList<String>();
            for (String dns : subnet.dnsNameServers)
                dnsNameServers.add(dns);
        }

        if (subnet.allocationPools != null) {
            allocationPools = new ArrayList<IPRange>();
            // Each range goes through IPRange's copy constructor, so the new list holds new
            // IPRange objects rather than the source's.
            for (IPRange ipRange : subnet.allocationPools) {
                IPRange newIpRange = new IPRange(ipRange);
                allocationPools.add(newIpRange);
            }
        }

        enableDHCP = subnet.enableDHCP;
        isEnableDHCPDirty = subnet.isEnableDHCPDirty;
        this.tenantId = subnet.tenantId;
    }

    /**
     * Builds a subnet from a notification event. The base class's no-argument constructor runs
     * implicitly. isEnableDHCPDirty is not read from the event, so it stays false.
     */
    public Subnet(SubnetEvent subnetEvent) {
        this.id = subnetEvent.getId();
        this.name = subnetEvent.getName();
        this.networkId = subnetEvent.getNetworkId();
        this.ipVersion = subnetEvent.getIpVersion();
        this.cidr = subnetEvent.getCidr();
        this.gatewayIP = subnetEvent.getGatewayIP();

        // Same null-preserving list copy as the copy constructor: the event's lists are copied
        // into new lists, not shared.
        if (subnetEvent.getDnsNameServers() != null) {
            dnsNameServers = new ArrayList<String>();
            for (String dns : subnetEvent.getDnsNameServers())
                dnsNameServers.add(dns);
        }

        if (subnetEvent.getAllocationPools() != null) {
            allocationPools = new ArrayList<IPRange>();
            for (IPRange ipRange : subnetEvent.getAllocationPools()) {
                IPRange newIpRange = new IPRange(ipRange);
                allocationPools.add(newIpRange);
            }
        }

        enableDHCP = subnetEvent.isEnableDHCP();
        this.tenantId = subnetEvent.getTenantId();
    }

    /**
     * @return the allocationPools
     */
    public List<IPRange> getAllocationPools() {
        // Returns the internal list itself, which may be null; changes made through it change this
        // subnet.
        return allocationPools;
    }

    /**
     * @return the cidr
     */
    public String getCidr() {
        return cidr;
    }

    /**
     * @return the dnsNameServers
     */
    public List<String> getDnsNameServers() {
        return dnsNameServers;
    }

    /**
     * @return the gatewayIP
     */
    public String getGatewayIP() {
        return gatewayIP;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the ipVersion
     */
    public int getIpVersion() {
        return ipVersion;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the networkId
     */
    public String getNetworkId() {
        return networkId;
    }

    /**
     * @return the tenantId
     */
    public String getTenantId() {
        return tenantId;
    }

    /**
     * @return the enableDHCP
     */
    public boolean isEnableDHCP() {
        return enableDHCP;
    }

    /**
     * @return the isEnableDHCPDirty
     */
    public boolean isEnableDHCPDirty() {
        return isEnableDHCPDirty;
    }

    /**
     * @param allocationPools
     *            the allocationPools to set
     */
    public void setAllocationPools(List<IPRange> allocationPools) {
        // Stores the caller's list reference as is, with no copy, so the caller and this object
        // share it.
        this.allocationPools = allocationPools;
    }

    /**
     * @param cidr
     *            the cidr to set
     */
    public void setCidr(String cidr) {
        this.cidr = cidr;
    }

    /**
     * @param dnsNameServers
     *            the dnsNameServers to set
     */
    public void setDnsNameServers(List<String> dnsNameServers) {
        this.dnsNameServers = dnsNameServers;
    }

    /**
     * @param enableDHCP
     *            the enableDHCP to set
     */
    public void setEnableDHCP(boolean enableDHCP) {
        this.enableDHCP = enableDHCP;
    }

    /**
     * @param isEnableDHCPDirty
     *            the isEnableDHCPDirty to set
     */
    public void setEnableDHCPDirty(boolean isEnableDHCPDirty) {
        this.isEnableDHCPDirty = isEnableDHCPDirty;
    }

    /**
     * @param gatewayIP
     *            the gatewayIP to set
     */
    public void setGatewayIP(String gatewayIP) {
        this.gatewayIP = gatewayIP;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param ipVersion
     *            the ipVersion to set
     */
    public void setIpVersion(int ipVersion) {
        this.ipVersion = ipVersion;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param networkId
     *            the networkId to set
     */
    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    /**
     * @param tenantId
     *            the tenantId to set
     */
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(1024);
        // Null fields print as the text null, because StringBuilder.append does so for a null
        // reference. dnsNameServers prints in List.toString form, e.g. [a, b].
        buffer.append(new StringBuilder("[Subnet (").append(this.getId()).append(")\n").toString());
        buffer.append(new StringBuilder("name:").append(this.getName()).append("\n").toString());
        buffer.append(new StringBuilder("networkId:").append(this.getNetworkId()).append("\n").toString());
        buffer.append(new StringBuilder("ipVersion:").append(this.getIpVersion()).append("\n").toString());
        buffer.append(new StringBuilder("cidr:").append(this.getCidr()).append("\n").toString());
        buffer.append(new StringBuilder("gatewayIP:").append(this.getGatewayIP()).append("\n").toString());
        buffer.append(new StringBuilder("dnsNameServers:").append(this.getDnsNameServers()).append("\n").toString());
        List<IPRange> ipRangeList = this.getAllocationPools();
        // The allocationPools heading and its range lines are left out entirely when the list is
        // null or empty, so a subnet with no pools shows no allocationPools line at all.
        if (ipRangeList != null && ipRangeList.size() > 0) {
            buffer.append("allocationPools:\n");
            for (IPRange ipRange : ipRangeList) {
                buffer.append(new StringBuilder("    IP Range: start:").append(ipRange.getStart()).append(" end:")
                        .append(ipRange.getEnd()).append("\n").toString());
            }
        }
        buffer.append(new StringBuilder("tenantId:").append(this.getTenantId()).append("\n").toString());
        // The closing bracket follows this last field; isEnableDHCPDirty is not printed.
        buffer.append(new StringBuilder("enableDHCP:").append(this.isEnableDHCP()).append("]\n").toString());

        return buffer.toString();
    }
}
