/*
 * Holds the name, capacity, free space and DRS flag shared by single datastores and datastore
 * clusters, through plain getters and setters that apply no checks.
 */
package com.ibm.cfs.vmware.client.resources;

public class DatastoreBase 
{
	private String name; // human-friendly identification
    
    private long capacity;
    
    /**
     * Datastore derives used space as capacity minus this value.
     */
    private long freeSpace; // actual amount capacity left
    
    private boolean isDRSEnabled;
    
    public void setName(String name) 
    {
    	this.name = name;
    }
    
    public String getName() 
    {
    	return name;
    }
    
    public void setCapacity(long capacity) 
    {
    	this.capacity = capacity;
    }
    
    public long getCapacity() 
    {
    	return capacity;
    }
    
    public void setFreeSpace(long freeSpace) 
    {
    	this.freeSpace = freeSpace;
    }
    
    public long getFreeSpace()
    {
    	return freeSpace;
    }
    
    public boolean isDRSEnabled()
    {
    	return isDRSEnabled;
    }
    
    public void setDRSEnabled(boolean isDRSEnabled)
    {
    	this.isDRSEnabled = isDRSEnabled;
    }
}
