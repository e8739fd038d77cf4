/*
 * Stores an IP address with its hostname and its used and blocked states. Each state has a flag
 * that becomes true once its setter runs, so callers can tell a value that was set from the
 * default. The four-argument constructor goes through the setters and so marks both states as set;
 * the no-argument constructor leaves both unset.
 */
package com.ibm.cfs.core.resources;

public class SimpleIPAddress implements IPAddress
{
    private String  address;
    private String  hostname;
    private boolean used;
    private boolean blocked;
    private boolean flagSetUsed;
    private boolean flagSetBlocked;

    public SimpleIPAddress(String address, String hostname, boolean used, boolean blocked)
    {
        super();
        this.address  = address;
        this.hostname = hostname;
        this.setUsed(used);
        this.setBlocked(blocked);
    }
    
    public SimpleIPAddress()
    {
        super();
        this.used = false;
        this.blocked = false;
    }

    @Override
    public Boolean explicitlySetBlocked()
    {
    	return this.flagSetBlocked;
    }
    
    @Override
    public Boolean explicitlySetUsed()
    {
    	return this.flagSetUsed;
    }
    
    @Override
    public String getAddress()
    {
        return address;
    }

    @Override
    public String getHostname()
    {
        return hostname;
    }

    @Override
    public boolean isBlocked()
    {
        return blocked;
    }

    @Override
    public boolean isUsed()
    {
        return used;
    }

    @Override
    public void setAddress(String address)
    {
        this.address = address;
    }

    @Override
    public void setBlocked(boolean blocked)
    {
        this.blocked = blocked;
        this.flagSetBlocked = true;
    }

    @Override
    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    @Override
    public void setUsed(boolean used)
    {
        this.used = used;
        this.flagSetUsed = true;
    }
    
    @Override
    public int getIPVersion()
    {
    	if (address != null && address.contains(":"))
    		return 6;
    	else
    		return 4;
    }

}
