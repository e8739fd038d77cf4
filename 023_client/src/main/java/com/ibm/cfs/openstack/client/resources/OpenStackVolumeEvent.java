/*
 * Holds the fields of a volume notification as plain strings plus an int size. They are filled
 * either through setters or in one step from a VolumeEvent. The converting constructor copies each
 * field and hands only the event type to the OpenStackEvent parent. The tenant id stays in this
 * class's own field through the overridden accessors. toString renders every field as a labelled
 * line for logging.
 */
package com.ibm.cfs.openstack.client.resources;

import com.ibm.cfs.openstack.client.notifications.events.internal.VolumeEvent;

/**
 * A POJO that represents a Volume operation from the OpenStack JSON objects.
 * <p>
 * Such as :
 * 
 * <pre>
 *   { "eventType": "volume.delete.end", "displayName": null, "availabilityZone": "$(zone)", "tenantId": "$(tenantId)", "createdAt": "2013-12-04 02:48:11.878023", "launchedAt": "2013-12-04 02:48:11", "volumeId": "$(uuid)", "volumeType": null, "snapshotId": null, "userId": "uuid", "size": 1, "status": "deleting" }
 *   
 * </pre>
 * 
 * </p>
 */

public class OpenStackVolumeEvent
        extends OpenStackEvent
{

	/**
	 * Each string stays null and size stays 0 until set, so a default-built event, or one built
	 * from a null VolumeEvent, reports nulls and zero.
	 */
	private String displayName      = null;
	private String availabilityZone = null;
	private String tenantId         = null;
	private String createdAt        = null;
	private String launchedAt       = null;
	private String volumeId         = null;
	private String volumeType       = null;
	private String snapshotId       = null;
	private String userId           = null;
	private String status           = null;
	private int    size             = 0;

	public OpenStackVolumeEvent()
	{
	}

	public OpenStackVolumeEvent(VolumeEvent ve)
	{
		// When ve is null the constructor does nothing: every field keeps its default and the
		// event type stays unset, rather than the call failing.
		if (null != ve)
		{
			this.volumeId = ve.getVolumeId();
			this.availabilityZone = ve.getAvailabilityZone();
			this.size = ve.getSize();
			this.status = ve.getStatus();
			this.displayName = ve.getDisplayName();
			this.createdAt = ve.getCreatedAt();
			this.userId = ve.getUserId();
			this.volumeType = ve.getVolumeType();
			this.snapshotId = ve.getSnapshotId();
			this.launchedAt = ve.getLaunchedAt();
			this.tenantId = ve.getTenantId();
			// The event type is kept by the parent, so it goes through the superclass setter
			// instead of a field of this class.
			super.setEventType(ve.getEventType());
			
		}
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String dn)
	{
		this.displayName = dn;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getAvailabilityZone()
	{
		return availabilityZone;
	}

	public void setAvailabilityZone(String availabilityZone)
	{
		this.availabilityZone = availabilityZone;
	}

	/**
	 * Overriding both tenant accessors makes reads and writes through this type use the local
	 * tenantId field, which is the field the converting constructor fills.
	 */
	@Override
	public String getTenantId()
	{
		return tenantId;
	}

	@Override
	public void setTenantId(String tenantId)
	{
		this.tenantId = tenantId;
	}

	public String getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(String createdAt)
	{
		this.createdAt = createdAt;
	}

	public String getLaunchedAt()
	{
		return launchedAt;
	}

	public void setLaunchedAt(String launchedAt)
	{
		this.launchedAt = launchedAt;
	}

	public String getVolumeId()
	{
		return volumeId;
	}

	public void setVolumeId(String vol)
	{
		this.volumeId = vol;
	}

	public String getVolumeType()
	{
		return volumeType;
	}

	public void setVolumeType(String type)
	{
		this.volumeType = type;
	}

	public String getSnapshotId()
	{
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId)
	{
		this.snapshotId = snapshotId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	/**
	 * Size is a primitive, so an unset size reads as 0, never null.
	 */
	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	@Override
    public String toString()
	{
		// Builds one "label:value" line per field, starting with a header that holds the volume
		// id. A null field appends as the text null. The event type is not printed.
		StringBuilder buffer = new StringBuilder(512);
		buffer.append(new StringBuilder("[OpenStackVolumeEvent (")
		   .append(getVolumeId())
		   .append(")\n")
		   .toString());
		buffer.append(new StringBuilder("displayName:")
		   .append(getDisplayName())
		   .append("\n")
		   .toString());
		buffer.append(new StringBuilder("createdAt:")
		   .append(getCreatedAt())
		   .append("\n")
		   .toString());
		buffer.append(new StringBuilder("launchedAt:")
		   .append(getLaunchedAt())
		   .append("\n")
		   .toString());
		buffer.append(new StringBuilder("status:")
		   .append(getStatus())
		   .append("\n")
		   .toString());
		buffer.append(new StringBuilder("availabilityZone:")
		   .append(getAvailabilityZone())
		   .append("\n")
		   .toString());
		buffer.append(new StringBuilder("size:")
		   .append(getSize())
		   .append("\n")
		   .toString());
		buffer.append(new StringBuilder("tenantId:")
		   .append(getTenantId())
		   .append("\n")
		   .toString());
		buffer.append(new StringBuilder("userId:")
		   .append(getUserId())
		   .append("\n")
		   .toString());
		buffer.append(new StringBuilder("volumeType:")
		   .append(getVolumeType())
		   .append("\n")
		   .toString());
		// The last entry has a space after its colon and closes the bracket opened by the header
		// line.
		buffer.append(new StringBuilder("snapshotId: ")
		   .append(getSnapshotId())
		   .append("]\n")
		   .toString());
		return buffer.toString();
	}

}
