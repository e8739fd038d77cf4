/*
 * Value object for one virtual disk, fixed at construction except for the linked flag and the root
 * parent file name, which are set afterwards for linked clones. Equality and hashing use only
 * label, size, thin provisioning and uuid. Two disks at different file paths, or with different
 * maximum file sizes or link settings, therefore compare equal. toString lists the fields for
 * logging.
 */
package com.ibm.cfs.vmware.client.resources;

public class VMWareDisk
{
  private String label;
  private String filepath;
  private long sizeInMB;
  private long maxFileSizeInMB;
  private boolean thinProvisioned;
  private String uuid;
  private boolean linked;
  // This member is only used for a linked clone and is the file name (including path of the root parent)
  private String rootParentFileName;

  /**
   * Every disk starts unlinked with no root parent file name; callers set both after construction.
   */
  public VMWareDisk (String label, String filepath, long sizeInMB, long maxFileSizeInMB, boolean thinProvisioned, String uuid)
  {
    this.label = label;
    this.filepath = filepath;
    this.sizeInMB = sizeInMB;
    this.maxFileSizeInMB = maxFileSizeInMB;
    this.thinProvisioned = thinProvisioned;
    this.uuid = uuid;
    this.linked = false;
    this.rootParentFileName = null;
  }

  public String getUuid() { return uuid; }

  public String getLabel() { return label; }

  public String getFilepath() { return filepath; }

  public long getSizeInMB() { return sizeInMB; }

  public long getMaxFileSizeInMB() { return maxFileSizeInMB; }

  public boolean isThinProvisioned() { return thinProvisioned; }

  public boolean isLinked() { return linked; }
  public void setLinked(boolean linked) { this.linked = linked; }

  /**
   * Covers the same four fields as equals, so equal disks hash alike. The long size is folded into
   * an int by xoring its high and low halves, and the flag maps to 1231 or 1237, the values
   * Boolean.hashCode uses.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.label == null) ? 0 : this.label.hashCode());
    result = prime * result + (int) (sizeInMB ^ (sizeInMB >>> 32));
    result = prime * result + (thinProvisioned ? 1231 : 1237);
    result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
     return true;
    }
    if (obj == null) {
     return false;
    }
    if (getClass() != obj.getClass()) {
     return false;
    }
    VMWareDisk other = (VMWareDisk) obj;
    // A null label or uuid matches only another null; otherwise String.equals decides.
    if (this.label == null) {
     if (other.label != null) {
      return false;
     }
    } else if (!label.equals(other.label)) {
     return false;
    }
    if (sizeInMB != other.sizeInMB) {
     return false;
    }
    if (this.thinProvisioned != other.thinProvisioned) {
     return false;
    }
    if (uuid == null) {
     if (other.uuid != null) {
      return false;
     }
    } else if (!uuid.equals(other.uuid)) {
     return false;
    }

    return true;
  }

  public String getRootParentFileName() { return rootParentFileName; }
  public void setRootParentFileName(String rootParentFileName) {
    this.rootParentFileName = rootParentFileName;
  }

  public String toString()
  {
    StringBuilder strb = new StringBuilder(128);
    strb.append("["+VMWareDisk.class.getSimpleName()+'\n');
    strb.append("label: "+getLabel()+'\n');
    strb.append("filepath: "+getFilepath()+'\n');
    strb.append("size: "+getSizeInMB()+'\n');
    strb.append("maximum file size: "+getMaxFileSizeInMB()+'\n');
    strb.append("uuid: "+getUuid()+'\n');
    strb.append("linked: "+isLinked()+'\n');
    strb.append("thin provisioned: "+isThinProvisioned()+']'+'\n');
    return strb.toString();
  }
}
