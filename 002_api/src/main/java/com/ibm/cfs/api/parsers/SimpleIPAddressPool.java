/*
 * Carries the settings of one network configuration as plain fields with getters and setters, plus
 * a cloud group and Windows domain values. The address-pool operations required by
 * NetworkConfiguration keep no addresses. Lookups and most listings return null, listAll returns
 * an empty list, every count returns 0, and register, unregister, returnIP and updateIPAddress
 * return false without storing anything. Name, id and the settings fields are the only state, and
 * no method ties them together, so a caller fills the object through setters and reads the values
 * back.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.ResourceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class SimpleIPAddressPool implements NetworkConfiguration {

    private String name;
    private String id;
    private String dns1;
    private String dns2;
    private String gateway1;
    private String gateway2;
    private String subnet;
    private String wins1;
    private String wins2;
    private boolean useDHCP;
    private String domain;
    private String domainSuffixes;
    private String networkId;
    private String description;
    private String hostnamePrefix;
    private String computerNamePrefix;
    private String workgroup;
    private boolean obtainFromDNS;
    private CloudGroup cloudInfo;

    /**
     * Creates a new network configuration with the given name. The pool holds
     * no IP addresses.
     * 
     * @param name - name of the network configuration
     */
    public SimpleIPAddressPool(String name) {
        this.name = name;
    }

    /**
     * Returns false for every input, because no addresses are kept.
     */
    public boolean containsIP(String ipAddr) {
        return false;
    }

    /**
     * Returns null rather than an empty collection, so callers must check for null before
     * iterating.
     */
    public Collection<IPAddress> findExistingIPs(Collection<String> ipAddresses) {
        return null;
    }

    @Override
    public IPAddress findIP(String ipAddress) {
        return null;
    }

    @Override
    public int freeCount() {
        return 0;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getSourceFile() {
        return null;
    }

    @Override
    public boolean isDefaultNetworkConfiguration() {
        return false;
    }

    /**
     * Returns a new empty list on each call, unlike listFree and listUsed, which return null;
     * adding to the returned list does not change the pool.
     */
    @Override
    public List<com.ibm.cfs.core.resources.IPAddress> listAll() {
        return new ArrayList<com.ibm.cfs.core.resources.IPAddress>();
    }

    @Override
    public Collection<IPAddress> listFree() {
        return null;
    }

    public Collection<IPAddress> listUsed() {
        return null;
    }

    /**
     * Ignores both arguments: the properties are not read and the list is left as it was.
     */
    public void loadFromProperties(Properties properties, List<NetworkConfiguration> networkConfigurations) {
    }

    /**
     * Always returns null, since there is no free address to hand out.
     */
    public String nextIP() {
        return null;

    }

    @Override
    public boolean register(IPAddress ipAddress) {
        return false;
    }

    /**
     * Like every register overload, this accepts nothing and returns false or null.
     */
    public boolean register(String ipAddress) {
        return false;
    }

    public boolean register(Collection<String> ipAddresses) {
        return false;
    }

    /**
     * Does nothing, because there is no pool state to clear.
     */
    public void reset() {
    }

    public boolean returnIP(String ipAddress) {
        return false;
    }

    /**
     * Discards the flag, so isDefaultNetworkConfiguration keeps returning false.
     */
    public void setDefaultNetworkConfiguration(boolean isDefault) {
    }

    /**
     * Leaves the name unchanged, so the constructor is the only place the name is set.
     */
    public void setName(String name) {
    }

    /**
     * Discards the value, so getSourceFile keeps returning null.
     */
    public void setSourceFile(String sourceFile) {
    }

    @Override
    public int size() {
        // Returns 0, matching the empty listAll and the zero free, used and blocked counts.
        return 0;
    }

    @Override
    public boolean unregister(String ipAddress) {
        return false;
    }

    public boolean unregister(Collection<String> ipAddresses) {
        return false;
    }

    public String useIP(String ipAddress) {
        return null;
    }

    @Override
    public int usedCount() {
        return 0;
    }

    /**
     * The only way to give the pool an id, since the constructor leaves it null.
     */
    @Override
    public void setId(String networkConfigurationId) {
        this.id = networkConfigurationId;
    }

    @Override
    public boolean updateIPAddress(IPAddress ipaddress) {
        return false;
    }

    @Override
    public String getDns1() {
        return dns1;
    }

    @Override
    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    @Override
    public String getDns2() {
        return dns2;
    }

    @Override
    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String getSubnet() {
        return subnet;
    }

    @Override
    public void setSubnet(String subnet) {
        this.subnet = subnet;
    }

    @Override
    public String getNetworkId() {
        return networkId;
    }

    @Override
    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    @Override
    public String getGateway1() {
        return gateway1;
    }

    @Override
    public void setGateway1(String gateway1) {
        this.gateway1 = gateway1;
    }

    @Override
    public String getGateway2() {
        return gateway2;
    }

    @Override
    public void setGateway2(String gateway2) {
        this.gateway2 = gateway2;
    }

    @Override
    public String getDomainSuffixes() {
        return domainSuffixes;
    }

    @Override
    public void setDomainSuffixes(String domainSuffixes) {
        this.domainSuffixes = domainSuffixes;
    }

    /**
     * Starts false until setUseDHCP is called; the DNS, gateway and other string settings likewise
     * start null.
     */
    @Override
    public boolean isUseDHCP() {
        return useDHCP;
    }

    @Override
    public void setUseDHCP(boolean useDHCP) {
        this.useDHCP = useDHCP;
    }

    @Override
    public String getWins1() {
        return wins1;
    }

    @Override
    public void setWins1(String wins1) {
        this.wins1 = wins1;
    }

    @Override
    public String getWins2() {
        return wins2;
    }

    @Override
    public void setWins2(String wins2) {
        this.wins2 = wins2;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getHostnamePrefix() {
        return hostnamePrefix;
    }

    @Override
    public void setHostnamePrefix(String hostnamePrefix) {
        this.hostnamePrefix = hostnamePrefix;
    }

    @Override
    public String getComputerNamePrefix() {
        return computerNamePrefix;
    }

    @Override
    public void setComputerNamePrefix(String computerNamePrefix) {
        this.computerNamePrefix = computerNamePrefix;
    }

    @Override
    public String getWorkgroup() {
        return workgroup;
    }

    @Override
    public void setWorkgroup(String workgroup) {
        this.workgroup = workgroup;
    }

    @Override
    public int blockedCount() {
        return 0;
    }

    /**
     * Returns the flag stored by setObtainFromDNS, which defaults to false.
     */
    @Override
    public boolean obtainFromDNS() {
        return obtainFromDNS;
    }

    @Override
    public void setObtainFromDNS(boolean obtainFromDNS) {
        this.obtainFromDNS = obtainFromDNS;
    }

    /**
     * Returns the same NETWORK_CONFIGURATION type string for every instance, whatever its fields
     * hold.
     */
    public String getResourceType() {
        return ResourceType.NETWORK_CONFIGURATION.toString();
    }

    /**
     * Ignores both the address and the used flag and returns false.
     */
    public boolean register(com.ibm.cfs.core.resources.IPAddress ip, boolean used) {
        return false;
    }

    /**
     * Returns null for any list, including an empty one.
     */
    public com.ibm.cfs.core.resources.IPAddress register(List<com.ibm.cfs.core.resources.IPAddress> ips) {
        return null;
    }
    
    @Override
    public void setCloudInfoResource(CloudGroup cloudInfo) {
        // The cloud group is stored and returned as given, and nothing in this class reads it.
        this.cloudInfo = cloudInfo;
    }

    @Override
    public CloudGroup getCloudInfoResource() {
        return this.cloudInfo;
    }

    /**
     * These are declared apart from the other fields, but like them they start null and change
     * only through their own setters.
     */
    private String windowsDomain, windowsDomainUser, windowsDomainPassword;

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public void setWindowsDomain(String windowsDomain) {
        this.windowsDomain = windowsDomain;
    }

    public String getWindowsDomainUser() {
        return windowsDomainUser;
    }

    public void setWindowsDomainUser(String windowsDomainUser) {
        this.windowsDomainUser = windowsDomainUser;
    }

    public String getWindowsDomainPassword() {
        return windowsDomainPassword;
    }

    public void setWindowsDomainPassword(String windowsDomainPassword) {
        this.windowsDomainPassword = windowsDomainPassword;
    }

    /**
     * Ignores the pagination argument and returns null.
     */
    public List<com.ibm.cfs.core.resources.IPAddress> getMatchingIpAddresses(Pagination pagination) {
        return null;
    }
}
