package com.ibm.cfs.vmware.client.resources;

/**
 * This class represents the specification for a linked clone.  It defines whether linked
 * to a current state or linked to a snapshot and the snapshot if appropriate.
 */
public class LinkedCloneSettings
{
  /**
   * A snapshot id only goes with LINKED_TO_SNAPSHOT_OF_SOURCE. The setters do not check that the
   * two fields agree.
   */
  public enum LinkType {
    NOT_LINKED,
    LINKED_TO_CURRENT_STATE_OF_SOURCE,
    LINKED_TO_SNAPSHOT_OF_SOURCE
  }; 
  
  private LinkType linkType = LinkType.NOT_LINKED;
  private String snapshotId = null;
  
  public LinkType getLinkType() {
    return linkType;
  }

  public void setLinkType(LinkType linkType) {
    this.linkType = linkType;
  }

  public String getSnapshotId() {
    return snapshotId;
  }

  public void setSnapshotId(String snapshotId) {
    this.snapshotId = snapshotId;
  }  
}
