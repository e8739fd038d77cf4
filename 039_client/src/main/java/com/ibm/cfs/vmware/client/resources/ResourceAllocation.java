/*
 * Holds the share, reservation, expandable-reservation flag and limit for one allocation;
 * ResourcePool keeps one of these for CPU and one for memory and prints both through this
 * toString. Fields are set independently with no checks, and the primitives stay 0 and false until
 * set.
 */
package com.ibm.cfs.vmware.client.resources;

/**
 * This class contains the CPU or memory resources allocated for a VMware resource pool.
 */
public class ResourceAllocation
{
  private String share;
  private long reservation;
  private boolean expandableReservation;
  private long limit;

  public void setShare(String share)
  {
    this.share = share;
  }
  public String getShare()
  {
    return share;
  }
  public void setReservation(long reservation)
  {
    this.reservation = reservation;
  }
  public long getReservation()
  {
    return reservation;
  }
  public void setExpandableReservation(boolean expandableReservation)
  {
    this.expandableReservation = expandableReservation;
  }
  public boolean isExpandableReservation()
  {
    return expandableReservation;
  }

  public void setLimit(long limit)
  {
    this.limit = limit;
  }
  public long getLimit()
  {
    return limit;
  }

  /**
   * The output ends with a newline, so it stays on its own line when ResourcePool.toString embeds
   * it.
   */
  public String toString()
  {
    StringBuilder buffer = new StringBuilder(96);
    buffer.append("[ResourceAllocation:\n");
    buffer.append("Share:"+getShare()+'\n');
    buffer.append("Reservation:"+getReservation()+'\n');
    buffer.append("Expandable Reservation:"+isExpandableReservation()+'\n');
    buffer.append("Limit:"+getLimit()+"]\n");
    return buffer.toString();
  }
}
