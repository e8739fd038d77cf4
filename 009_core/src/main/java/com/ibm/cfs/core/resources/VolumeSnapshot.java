/*
 * Holds one volume snapshot's identity, size, status, ownership and cloud placement, and exposes
 * them to billing through the Billable methods. Identity for equals and hashCode rests only on
 * cloudId. Billing asks isReadytoCharge, which checks the current status against a fixed set, and
 * getFilterMap, which reads the cloud type from the attached cloud info.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.util.nls.Localizable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class VolumeSnapshot implements CloudResource, Billable{
	public enum SnapshotStatus implements Localizable {
		  AVAILABLE, 
		  IN_USE,
		  CREATING,
		  DELETED,
		  ERROR,
		  ERROR_DELETING,
		  UNKNOWN;
		  
		  @Override
		  public String toString() {
			  return toLocalizedString(null); 
		  }

		  public String toLocalizedString(Locale locale) {
		  	String key = this.getClass().getSimpleName() + "." + name();
		  	return Messages.getInstance().getString(locale, key); 
		  }
	}
	
	/**
	 * Holds enum names rather than constants, so isReadytoCharge compares snapshotStatus.name():
	 * AVAILABLE, IN_USE, ERROR and ERROR_DELETING are chargeable, while CREATING, DELETED and
	 * UNKNOWN are not.
	 */
	private static final Set<String> READY_BILLING_STATE_SET = new HashSet<String>(Arrays.asList(SnapshotStatus.AVAILABLE.name(), SnapshotStatus.IN_USE.name(),
			SnapshotStatus.ERROR.name(), SnapshotStatus.ERROR_DELETING.name()));
	private  String id;
	private  String cloudId;
	private  String name;
	private  String description;
	private  CloudGroup cloudInfo;
	private SnapshotStatus snapshotStatus;
	protected Project project;
	private Properties metadata = null;
	private String volumeId = null;
	private String created = null;
	/**
	 * Stays 0 when the no-argument constructor is used and setSize is never called.
	 */
	private int size;
	private User owner;
	

	public VolumeSnapshot(){		
	}
	
	/**
	 * Sets only id, name and size; cloudId, status, owner and cloud info stay null until their
	 * setters run.
	 */
	public VolumeSnapshot(String id, String name, int size)
	{
		this.id=id;
		this.name=name;
		this.size = size;
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the cloud id
	 */
	public String getCloudId() {
		return cloudId;
	}
	/**
	 * @param id the cloud id to set
	 */
	public void setCloudId(String id) {
		this.cloudId = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	 
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	 
	/**
	 * @return the size
	 */
	public  int getSize() {
		return size;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @param size the size to set
	 */
	public void setSize(int size) {
		this.size = size;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cfs.core.resources.CloudResource#getResourceType()
	 */
	@Override
	public String getResourceType() {
		return ResourceType.VOLUMESNAPSHOT.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.core.resources.CloudResource#getCloudInfo()
	 */
	@Override
	public CloudGroup getCloudInfo() {
		return this.cloudInfo;
	}
	
	public void setCloudInfo(CloudGroup cloudInfo) {
		this.cloudInfo=cloudInfo;
	}
	public void setOwner(User owner){
		this.owner=owner;	
	}

	public User getOwner() {
		return this.owner;
	}

	/**
	 * @return the state
	 */
	public SnapshotStatus getSnapshotStatus() {
		return snapshotStatus;
	}

	/**
	 * @param state the state to set
	 */
	public void setSnapshotStatus(SnapshotStatus state) {
		this.snapshotStatus = state;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public Properties getMetadata() {
		return metadata;
	}

	public void setMetadata(Properties metadata) {
		this.metadata = metadata;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}
	

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	/**
	 * Hashes cloudId alone to stay consistent with equals; a null cloudId gives 31 * 1 + 0 = 31.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cloudId == null) ? 0 : cloudId.hashCode());
		return result;
	}
	
	/**
	 * Equality compares cloudId alone. Two snapshots with null
	 * cloudIds are equal whatever their ids.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The instanceof test also accepts subclasses, so a subclass instance with the same
		// cloudId compares equal.
		if (obj instanceof VolumeSnapshot) {
			VolumeSnapshot other = (VolumeSnapshot) obj;
			if (cloudId == null ? other.cloudId == null : cloudId.equals(other.cloudId))
				return true;	
			return false;
		}
		return false;
	}

	@Override
	public User getBuyer() {
		// The buyer is whatever owner was set, so this returns null if setOwner was never called.
		return getOwner();
	
	}

	@Override
	public String getType() {
		  // Uses the runtime class, so a subclass reports its own canonical name instead of this
		  // class's.
		  return this.getClass().getCanonicalName();
	}

	@Override
	public Map<String, String> getFilterMap() {
		Map<String, String> filterMap = new HashMap<String, String>();
		// Calls getCloudType on the cloud info, so setCloudInfo must have run with a non-null
		// value before the filter map is requested.
		filterMap.put(Filter.CLOUDTYPE.toString(), this.getCloudInfo().getCloudType());
		filterMap.put(Filter.OBJECTTYPE.toString(), ObjectType.VOLUME_SNAPSHOT.toString());
		return filterMap;
	}

	@Override
	public String getConsumerId() {

		// The consumer is identified by the local id, not by cloudId, which is what equality uses.
		return this.getId();
	}

	@Override
	public boolean isReadytoCharge() {
		// Calls name() on the status, so setSnapshotStatus must have run with a non-null value
		// first.
		return READY_BILLING_STATE_SET.contains(snapshotStatus.name());
	}

   
}
