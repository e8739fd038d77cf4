/*
 * Describes one datastore on top of the name, capacity and free space from DatastoreBase. It adds
 * the datastore's type, whether it is accessible, its largest file size, space committed to VMs
 * but not yet allocated, and its host mounts. Equality and hashing use only the name, so two
 * objects with the same name count as one datastore in sets and maps. getProvisionedSpace combines
 * the size figures into space that is used or promised.
 */
package com.ibm.cfs.vmware.client.resources;

import com.vmware.vim25.DatastoreHostMount;

import java.util.List;

public class Datastore extends DatastoreBase
{
    private long maxFileSize;

    private boolean accessible;

    private String type; // SCSI, NFS or VMFS

    private long uncommitted; // space that has not yet been allocated by VM provisioning, but is committed
    private List<DatastoreHostMount> hostMORs;

    @Override
    public boolean equals(Object o)
    {
        // Only another Datastore can be equal; a DatastoreCluster with the same name is not,
        // because the instanceof test fails.
        if (this == o)
        {
            return true;
        } 
        else if (o instanceof Datastore)
        {
            Datastore ds = (Datastore) o;
            if (getName().equals(ds.getName()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return getName().hashCode();
    }

    public void setMaxFileSize(long maxFileSize)
    {
        this.maxFileSize = maxFileSize;
    }

    public long getMaxFileSize()
    {
        return maxFileSize;
    }

    public void setAccessible(boolean accessible)
    {
        this.accessible = accessible;
    }

    public boolean isAccessible()
    {
        return accessible;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public boolean isNFSDatastore()
    {
        // Case is ignored, so nfs or Nfs also count, and a null type gives false.
        return "NFS".equalsIgnoreCase(getType());
    }

    public void setUncommitted(long uncommitted)
    {
        this.uncommitted = uncommitted;
    }

    public long getUncommitted()
    {
        return uncommitted;
    }

    public long getProvisionedSpace()
    {
        // Used space plus uncommitted space. With capacity 100, free 40 and uncommitted 30 the
        // result is 100 - 40 + 30 = 90, and it can exceed capacity when more is committed than is
        // free.
        return getCapacity() - getFreeSpace() + getUncommitted();
    }

    public void setHostMORs(List<DatastoreHostMount> hostMORs)
    {
        this.hostMORs = hostMORs;
    }

    public List<DatastoreHostMount> getHostMORs()
    {
        return hostMORs;
    }

    @Override
    public String toString()
    {
        StringBuilder strb = new StringBuilder(256);
        strb.append("[Datastore\n");
        strb.append("name: ").append(getName()).append('\n');
        strb.append("type: ").append(getType()).append('\n');
        strb.append("accessible: ").append(isAccessible()).append('\n');
        strb.append("capacity: ").append(getCapacity()).append('\n');
        strb.append("free: ").append(getFreeSpace()).append('\n');
        strb.append("uncommitted: ").append(getUncommitted()).append('\n');
        strb.append("provisioned: ").append(getProvisionedSpace()).append('\n');
        strb.append("max file size: ").append(getMaxFileSize()).append(']');
        return strb.toString();
    }
}
