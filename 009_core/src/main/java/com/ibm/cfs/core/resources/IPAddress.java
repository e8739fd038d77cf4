package com.ibm.cfs.core.resources;

/**
 * Resource representing an ip address
 */
public interface IPAddress {

    /**
     * @return the address
     */
    String getAddress();

    /**
     * @return whether the IP is used
     */
    boolean isUsed();

    /**
     * @return the hostname of the IP
     */
    String getHostname();

    /**
     * @return whether the ip is blocked from being used
     */
    boolean isBlocked();

    /**
     * @param address
     *            the address to set
     */
    void setAddress(String address);

    /**
     * @param hostname
     *            the hostname to set
     */
    void setHostname(String hostname);

    /**
     * @param used
     *            is the IP being used
     */
    void setUsed(boolean used);

    /**
     * @param blocked
     *            is the IP blocked from being used
     */
    void setBlocked(boolean blocked);

    /**
     * @return is it explicitly set as used
     */
    Boolean explicitlySetUsed();

    /**
     * @return is it explicitly set as blocked
     */
    Boolean explicitlySetBlocked();
    
    /**
     * @return the IP version
     */
    int getIPVersion();
}
