/*
 * Represents a datastore cluster using only the inherited name, capacity and free space, with
 * identity defined by name and a short bracketed text form.
 */
package com.ibm.cfs.vmware.client.resources;

public class DatastoreCluster extends DatastoreBase{

	@Override
	public boolean equals(Object o)
	{
		// Name equality only applies between DatastoreCluster objects, so a Datastore with the
		// same name never matches.
		if(this == o)
		{
			return true;
		}
		else if(o instanceof DatastoreCluster)
		{	
			DatastoreCluster dsc = (DatastoreCluster)o;
	        if (this.getName().equals(dsc.getName())) 
	        {
	        	return true;
	        }
		}
		
		return false;
	}
	
	 @Override
	 public int hashCode() 
	 {
	     return this.getName().hashCode();
	 }
	
	@Override
	public String toString()
	{
		StringBuilder strb = new StringBuilder(256);
		strb.append("[Datastore Cluster\n");
		strb.append("name: ").append(this.getName()).append('\n');
		strb.append("capacity: ").append(this.getCapacity()).append('\n');
		strb.append("free: ").append(this.getFreeSpace()).append(']');
		
		return strb.toString();
	}

}
