/*
 * Holds one VMware cluster's state as a target of type CLUSTER. That state is whether DRS is on
 * and its default VM behavior, the root resource pool id, the member host ids, the child resource
 * pool ids and a status color. Host ids can be replaced wholesale, edited one at a time or
 * cleared. Child pool ids are changed only through the list that the getter returns. toString
 * renders all of it in one bracketed block.
 */
package com.ibm.cfs.vmware.client.resources;

import com.ibm.cfs.vmware.client.VMWareTarget;

import java.util.ArrayList;
import java.util.List;

public class Cluster extends VMWareTarget
{
	public enum DrsBehavior {UNKNOWN, FULLY_AUTOMATED, MANUAL, PARTIALLY_AUTOMATED};
	public enum ClusterStatus {GRAY, GREEN, RED, YELLOW};
	
	private boolean drsEnabled;
	private DrsBehavior defaultVMBehavior;
	private String rootRPId;
	/**
	 * Created with the object so add, remove and clear never meet a null list; setHostIds keeps
	 * that rule by clearing instead of storing null.
	 */
	private List<String> hostIds = new ArrayList<String>();
	/**
	 * There is no setter for this list. It is filled in the constructor's empty list through
	 * getChildrenRPIds, which hands out the live list.
	 */
	private List<String> childrenRPIds;
	private ClusterStatus status;        


	public Cluster(final String id)
	{
		// The target type is fixed to CLUSTER here, so every Cluster reports that type whatever id
		// it is given.
		super(id, VMWareTarget.TargetType.CLUSTER);
		childrenRPIds = new ArrayList<String>();
	}


	public boolean isDrsEnabled()
	{
		return drsEnabled;
	}


	public void setDrsEnabled(boolean drsEnabled)
	{
		this.drsEnabled = drsEnabled;
	}


	public DrsBehavior getDefaultVMBehavior()
	{
		return defaultVMBehavior;
	}


	public void setDefaultVMBehavior(DrsBehavior defaultVMBehavior)
	{
		this.defaultVMBehavior = defaultVMBehavior;
	}


	public String getRootRPId()
	{
		return rootRPId;
	}


	public void setRootRPId(String resourcePoolId)
	{
		this.rootRPId = resourcePoolId;
	}


	public List<String> getHostIds()
	{
		return hostIds;
	}


	public void setHostIds(List<String> hostIds)
	{
		// A null argument empties the current list rather than storing null. Any other list is
		// adopted by reference, so later changes the caller makes to it show up here.
		if (hostIds == null)
			this.hostIds.clear();
		else
			this.hostIds = hostIds;
	}
	
	public void removeHostId(String hostId)
	{
		this.hostIds.remove(hostId);
	}
	
	public void addHostId(String hostId)
	{
		this.hostIds.add(hostId);
	}
	
	public void clearHostIds()
	{
		this.hostIds.clear();
	}


	public List<String> getChildrenRPIds()
	{
		return childrenRPIds;
	}


	public ClusterStatus getStatus()
	{
		return status;
	}


	public void setStatus(ClusterStatus status)
	{
		this.status = status;
	}


	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder(256);
		
        buffer.append(new StringBuilder("[Cluster (").append(getId()).append(")\n").toString());
        buffer.append(new StringBuilder("name:").append(getName()).append("\n").toString());
        buffer.append(new StringBuilder("type: ").append(getType().toString()).append("\n").toString());
        
        buffer.append(new StringBuilder("DrsEnabled:").append(this.isDrsEnabled()).append("\n").toString());
        buffer.append(new StringBuilder("defaultVMBehavior:").append(this.getDefaultVMBehavior()).append("\n").toString());
        buffer.append(new StringBuilder("rootRPId:").append(this.getRootRPId()).append("\n").toString());                                                                
                
        buffer.append("hostIds:");
        // Counts the hosts written so far so that a comma goes between ids but not after the last
        // one; for hosts h1 and h2 the output is h1,h2.
        int hostNum=0;
        for(String hostId: hostIds){
        	buffer.append(hostId);
        	hostNum=hostNum+1;
        	if(hostNum<hostIds.size())
        		buffer.append(",");
        }
        
        // The child pool section is left out entirely when the list is empty, while the host
        // section is always written, even with no ids.
        if(!childrenRPIds.isEmpty()){
        	buffer.append("childrenRPIds");
            int childrenRPNum=0;
            for(String childrenPRId: childrenRPIds){
            	buffer.append(childrenPRId);
            	childrenRPNum=childrenRPNum+1;
            	if(childrenRPNum<childrenRPIds.size())
            		buffer.append(",");
            }
        }
        buffer.append("]\n");
        return buffer.toString();
	}


}
