/*
 * Holds a snapshot of one host's state and capacity as plain fields that other code fills through
 * setters, with two localizable enums for connection and power state. CPU totals and usage are
 * worked out on demand from the per-CPU average, the CPU count and the used cycles; free memory is
 * memory size minus used memory. The datastore and network lists are created on first read. The
 * child resource pool id list starts empty and is filled through the list its getter returns.
 * toString renders the fields for logging and skips those that are null.
 */
package com.ibm.cfs.vmware.client.resources;

import com.ibm.cfs.util.nls.Localizable;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.impl.internal.Messages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A Host represents an ESX host in vSphere data center (root level).
 * It can host or own a virtual server.
 */
public class Host extends VMWareTarget
{
  public enum ConnectionState implements Localizable
  {
    CONNECTED,
    DISCONNECTED,
    NOT_RESPONDING;

    public String toString()
    {
        return toLocalizedString(null);
    }

    /**
     * Builds the message key from the enum's simple class name and the constant name, for example
     * "ConnectionState.DISCONNECTED", and looks it up in the shared Messages instance for the
     * given locale; toString passes a null locale.
     */
    public String toLocalizedString(Locale locale) {
      String key = this.getClass().getSimpleName() + "." + name();
      return Messages.getInstance().getString(locale, key);
    }
  }

  public enum PowerState implements Localizable
  {
    UNKNOWN,
    STANDBY,
    POWERED_ON,
    POWERED_OFF;

    public String toString()
    {
        return toLocalizedString(null);
    }

    /**
     * Uses the same key scheme as ConnectionState, for example "PowerState.STANDBY".
     */
    public String toLocalizedString(Locale locale) {
      String key = this.getClass().getSimpleName() + "." + name();
      return Messages.getInstance().getString(locale, key);
    }
  }

  private ConnectionState connectionState;
  private PowerState powerState;
  private int numerOfCpu;
  private long averageCpuCycles;
  private long memorySize;
  private long usedCpuCycles;
  private long usedMemory;
  private List<Datastore> datastores;
  private List<Network> networks;
  private Date timestamp;
  private boolean inMaintenanceMode;
  private String parentClusterId;
  private String rootRPId;
  private List<String> childrenRPIds = new ArrayList<String>();

  public Host(String id)
  {
    super(id, TargetType.HOST);
  }

  public ConnectionState getConnectionState()
  {
    return connectionState;
  }
  public void setConnectionState(ConnectionState connectionState)
  {
    this.connectionState = connectionState;
  }
  public PowerState getPowerState()
  {
    return powerState;
  }
  public void setPowerState(PowerState powerState)
  {
    this.powerState = powerState;
  }
  public void setNumerOfCpu(int numerOfCpu)
  {
    this.numerOfCpu = numerOfCpu;
  }
  public int getNumerOfCpu()
  {
    return numerOfCpu;
  }
  public void setAverageCpuCycles(long averageCpuCycles)
  {
    this.averageCpuCycles = averageCpuCycles;
  }
  public long getAverageCpuCycles()
  {
    return averageCpuCycles;
  }
  public void setUsedCpuCycles(long usedCpuCycles)
  {
    this.usedCpuCycles = usedCpuCycles;
  }
  public long getUsedCpuCycles()
  {
    return usedCpuCycles;
  }
  public void setMemorySize(long memorySize)
  {
    this.memorySize = memorySize;
  }
  public long getMemorySize()
  {
    return memorySize;
  }
  public void setUsedMemory(long usedMemory)
  {
    this.usedMemory = usedMemory;
  }
  public long getUsedMemory()
  {
    return usedMemory;
  }

  public void setDatastores(List<Datastore> datastores)
  {
    this.datastores = datastores;
  }

  /**
   * Never returns null: a missing list, including one cleared by setDatastores(null), is replaced
   * by an empty list stored on the host, so callers can add to the returned list directly;
   * getNetworks works the same way.
   */
  public List<Datastore> getDatastores()
  {
    if (datastores==null) datastores = new ArrayList<Datastore>();
    return datastores;
  }

  public void setNetworks(List<Network> networks)
  {
    this.networks = networks;
  }

  public List<Network> getNetworks()
  {
    if (networks == null) networks = new ArrayList<Network>();
    return networks;
  }

  /**
   * The int CPU count is widened to long before multiplying, so for example 2000 per CPU and 4
   * CPUs give 8000.
   */
  public long getTotalCpuCycles()
  {
    return getAverageCpuCycles() * getNumerOfCpu();
  }

 public void setTimestamp(Date timestamp)
 {
   this.timestamp = timestamp;
 }
 public Date getTimestamp()
 {
   return timestamp;
 }

 /**
  * Divides used cycles by the total and scales by CPU count, which comes to used cycles over the
  * per-CPU average: 3000 used, 2000 average and 4 CPUs give 3000 / 8000 * 4 = 1.5. A zero total
  * yields Infinity or NaN under float division rather than an exception.
  */
 public float getUsedCPU() {
   return (float)getUsedCpuCycles() / (float)getTotalCpuCycles() * (float)getNumerOfCpu();
 }

 /**
  * The long difference is converted to float and is negative when used memory exceeds size, for
  * example 4096 - 1024 gives 3072.
  */
 public float getFreeMEM() {
   return getMemorySize() - getUsedMemory();
 }

 public String getParentClusterId()
 {
   return parentClusterId;
 }

 public void setParentClusterId(String parentClusterId)
 {
   this.parentClusterId = parentClusterId;
 }

 public String getRootRPId() {
   return rootRPId;
 }

 public void setRootRPId(String rootRPId) {
   this.rootRPId = rootRPId;
 }

 /**
  * Returns the live list, with no copy and no setter, so ids are added or removed through this
  * reference.
  */
 public List<String> getChildrenRPIds()
 {
   return this.childrenRPIds;
 }
 
 public boolean isInMaintenanceMode() {
   return this.inMaintenanceMode;
 }
 
 public void setInMaintenanceMode(boolean inMaintenanceMode) {
   this.inMaintenanceMode = inMaintenanceMode;
 }

 public String toString()
 {
   StringBuilder buffer = new StringBuilder(256);
   buffer.append("[Host ("+getId()+")\n");
   buffer.append("name:"+getName()+"\n");
   buffer.append("type: "+getType().toString()+"\n");
   // Power and connection state are printed with name(), not the localized toString, and are left
   // out when unset.
   if (getPowerState()!=null) buffer.append("power state:"+getPowerState().name()+"\n");
   if (getConnectionState()!=null) buffer.append("connection state:"+getConnectionState().name()+"\n");
   buffer.append("in Maintenance Mode: "+this.isInMaintenanceMode()+"\n");
   buffer.append("number of cpu:"+getNumerOfCpu()+"\n");
   buffer.append("average speed of cpu (mhz):"+getAverageCpuCycles()+"\n");
   buffer.append("used cpu cycles (mhz):"+getUsedCpuCycles()+"\n");
   buffer.append("memory size (mb):"+getMemorySize()+"\n");
   buffer.append("used memory (mb):"+getUsedMemory());
   if (this.getRootRPId()!=null){
       buffer.append("root resource pool id:"+this.getRootRPId());
   }
   if (!childrenRPIds.isEmpty()){
       buffer.append("childrenRPIds");
       int childrenRPNum=0;
       // Commas go only between ids, never after the last one.
       for (String childrenPRId : childrenRPIds) {
           buffer.append(childrenPRId);
           childrenRPNum++;
           if (childrenRPNum < childrenRPIds.size()) {
               buffer.append(",");
           }
       }
   }
   if (getTimestamp()!=null) buffer.append("\nTimestamp: "+getTimestamp().toString());
   buffer.append("]\n");
   return buffer.toString();
 }
}
