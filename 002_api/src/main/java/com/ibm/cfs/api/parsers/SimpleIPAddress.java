/*
 * Holds one IP address with its hostname and its used and blocked state. It also records whether
 * used and blocked were assigned through their setters, so callers can tell a deliberate false
 * from the default.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.core.resources.IPAddress;

/**
 * A simple IP address holding the address, its usage, hostname and blocked
 * state, and whether usage and blocked state were set explicitly.
 *  
 */
public class SimpleIPAddress implements IPAddress {

    private String address;
    private boolean used;
    private String hostname;
    private boolean blocked;
    /**
     * Each flag starts false, turns true once the matching setter runs, and is never reset.
     */
    private boolean flagSetUsed, flagSetBlocked;

    public SimpleIPAddress() {
        this.used = false;
        this.blocked = false;
    }

    /**
     * Used is assigned directly but blocked goes through setBlocked, so an instance built here
     * reports blocked as explicitly set and used as not.
     */
    public SimpleIPAddress(String address, boolean used, String hostname, boolean blocked) {
        this.address = address;
        this.used = used;
        this.hostname = hostname;
        setBlocked(blocked);
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public boolean isUsed() {
        return used;
    }

    @Override
    public String getHostname() {
        return hostname;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public boolean isBlocked() {
        return blocked;
    }

    @Override
    public void setUsed(boolean used) {
        this.used = used;
        flagSetUsed = true;
    }

    @Override
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
        flagSetBlocked = true;
    }

    public Boolean explicitlySetUsed() {
        return flagSetUsed;
    }

    public Boolean explicitlySetBlocked() {
        return flagSetBlocked;
    }

    @Override
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * Any address containing a colon counts as version 6; everything else counts as version 4,
     * including a null address and text that is not an address at all.
     */
    public int getIPVersion() {
        return (address != null && address.indexOf(':') >= 0) ? 6 : 4;
    }
}
