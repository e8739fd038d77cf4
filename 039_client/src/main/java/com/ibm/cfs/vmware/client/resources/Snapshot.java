/*
 * Holds one virtual machine snapshot: its id, name, description, creation time, a current flag and
 * a list of its disks. The id is set once by the constructor, and only the id drives equals and
 * hashCode, so a snapshot keeps its place in a set or map while its other fields change.
 */
package com.ibm.cfs.vmware.client.resources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A snapshot of a virtual machine, with the disks it holds. Two snapshots are equal when their
 * ids are equal.
 */
public class Snapshot
{
  private String id;
  private String name;
  private String description;
  private Date creationTime;
  private boolean currentSnapshot;
  /**
   * Starts empty, is never reassigned here and is handed out as is by getVMWareDisks, so callers
   * fill it in place.
   */
  private List<VMWareDisk> vmwareDisks = new ArrayList<VMWareDisk>();

  public Snapshot(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Date getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(Date creationTime) {
    this.creationTime = creationTime;
  }

  public boolean isCurrentSnapshot() {
    return currentSnapshot;
  }

  public void setCurrentSnapshot(boolean currentSnapshot) {
    this.currentSnapshot = currentSnapshot;
  }

  public List<VMWareDisk> getVMWareDisks() {
    return vmwareDisks;
  }

  @Override
  public boolean equals(Object o) {
    // A null id equals only another null id: new Snapshot(null) equals new Snapshot(null) but not
    // new Snapshot("s1"). The instanceof check makes null and other types unequal.
    return (o instanceof Snapshot) && (id == null ? ((Snapshot) o).id == null : id.equals(((Snapshot) o).id));
  }

  @Override
  public int hashCode() {
    // Agrees with equals: a null id hashes to 0, any other id to its string hash.
    return id == null ? 0 : id.hashCode();
  }

  @Override
  public String toString() {
    return "[Snapshot (" + id + ") name:" + name + " current:" + currentSnapshot + " created:" + creationTime + "]\n";
  }
}
