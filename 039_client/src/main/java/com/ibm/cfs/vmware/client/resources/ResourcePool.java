/*
 * Describes one resource pool: its CPU and memory allocations, the ids of its hosts, its parent
 * and child pool ids, a status colour and a timestamp. Hosts and pools are referred to only by id
 * strings. The host id and child id lists start empty, and none of this class's own methods set
 * them to null. toString prints every field for logging.
 */
package com.ibm.cfs.vmware.client.resources;

import com.ibm.cfs.vmware.client.VMWareTarget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A ResourcePool represents VMWare resource pool.
 * These are vSphere resources pools.
 */
public class ResourcePool extends VMWareTarget
{
 private boolean rootLevel;
 private List<String> hostIds = new ArrayList<String>();
 private ResourceAllocation cpuAllocation;
 private ResourceAllocation memoryAllocation;
 private Date timestamp;
 private String parentId;
 private List<String> childrenRPIds = new ArrayList<String>();
 private ResourcePoolStatus status;

 public enum ResourcePoolStatus {
  GRAY,
  GREEN,
  RED,
  YELLOW;
}

  public ResourcePool(String id)
  {
    super(id, TargetType.RESOURCE_POOL);
  }

  public boolean isRootLevel()
  {
    return rootLevel;
  }
  public void setRootLevel(boolean rootLevel)
  {
    this.rootLevel= rootLevel;
  }

  public List<String> getHostIds()
  {
    return hostIds;
  }

  /**
   * A null argument clears the current list instead of storing null, which keeps hostIds usable by
   * add, remove and toString. That clear also empties a list a caller set earlier. A non-null list
   * is adopted as is, so later changes through either reference are shared.
   */
  public void setHostIds(List<String> hostIds)
  {
    if (hostIds == null) this.hostIds.clear();
    else this.hostIds = hostIds;
  }

  /**
   * Removes only the first matching id; addHostId does not check for duplicates, so an id added
   * twice needs two removals.
   */
  public void removeHostId(String hostId)
  {
    hostIds.remove(hostId);
  }

  public void addHostId(String hostId)
  {
    hostIds.add(hostId);
  }

  public void clearHostIds()
  {
    hostIds.clear();
  }

  public void setCpuAllocation(ResourceAllocation cpuAllocation)
  {
    this.cpuAllocation = cpuAllocation;
  }
  public ResourceAllocation getCpuAllocation()
  {
    return cpuAllocation;
  }
  public void setMemoryAllocation(ResourceAllocation memoryAllocation)
  {
    this.memoryAllocation = memoryAllocation;
  }
  public ResourceAllocation getMemoryAllocation()
  {
    return memoryAllocation;
  }
 public void setTimestamp(Date timestamp)
 {
   this.timestamp = timestamp;
 }
 public Date getTimestamp()
 {
   return timestamp;
 }

 public String getParentId() {
     return parentId;
 }

 public void setParentId(String parentId) {
     this.parentId = parentId;
 }

 /**
  * Returns the live list; addResourcePool appends to it without checking for duplicates.
  */
 public List<String> getChildrenRPIds() {
     return childrenRPIds;
 }
 
 public void addResourcePool(String resourcePool)
 {
   childrenRPIds.add(resourcePool);
 }
 
 public ResourcePoolStatus getStatus() {
   return this.status;
 }
 
 public void setStatus(ResourcePoolStatus status) {
   this.status = status;
 }

 public String toString()
 {
   StringBuilder buffer = new StringBuilder(256);
   buffer.append("[ResourcePool ("+getId()+")\n");
   buffer.append("name:"+getName()+"\n");
   buffer.append("type: "+getType().toString()+"\n");
   buffer.append("isRootLevel:"+isRootLevel()+"\n");
   // A null allocation prints as "null"; one that is set brings its own trailing newline.
   buffer.append("cpuAllocation:"+getCpuAllocation());
   buffer.append("memoryAllocation:"+getMemoryAllocation());
   buffer.append("Timestamp: "+getTimestamp()+"\n");
   buffer.append("hostIds:");
   int hostNum=0;
   // Commas go only between ids, never after the last one.
   for (String hostId : hostIds) {
    buffer.append(hostId);
    hostNum++;
    if (hostNum<hostIds.size()) buffer.append(",");
   }
   if (!childrenRPIds.isEmpty()){
       buffer.append("childrenRPIds");
       int childrenRPNum=0;
       for (String childrenPRId : childrenRPIds) {
           buffer.append(childrenPRId);
           childrenRPNum++;
           if (childrenRPNum < childrenRPIds.size()) {
               buffer.append(",");
           }
       }
   }
   buffer.append("]\n");
   return buffer.toString();
 }

}
