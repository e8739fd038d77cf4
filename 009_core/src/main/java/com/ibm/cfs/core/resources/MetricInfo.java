/*
 * Holds one metered cloud object (who owns it, which cloud, the time window and the interval) plus
 * a list of MetricValue entries that carry both text identifiers and numeric readings. Entries
 * enter through addMetricValue, which drops any entry equal to one already held, and are read back
 * by metric name with the two private lookups. getBillableResource turns the record into a fresh
 * Deployment, Volume or VolumeSnapshot, chosen by objectType, and most Billable methods delegate
 * to that object. needToCharge uses the numeric readings to decide whether the record costs
 * anything.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.resources.billing.Billable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Metering information about a cloud object.
 * 
 */
@SuppressWarnings("deprecation")
public class MetricInfo implements Billable, Cloneable {

	/**
	 * Attribute of {@link MetricInfo}.
	 * 
	 * @see MetricInfo
	 * 
	 */
	public static enum Attribute {
		OBJECT_NAME("objectName"),
		USER_ID("userId"),
		START_TIME("startTime"),
		PROJECT_NAME("projectName"),
		CLOUD_NAME("cloudName")
		;
		
		private String attribute;
		
		private Attribute (String attribute)
		{
			this.attribute = attribute;
		}
		
		public String toString()
		{
			return attribute;
		}
	};
	
	/**
	 * Type of the metered object.
	 * 
	 */
	public static enum ObjectType {
		VIRTUAL_MACHINE("virtual machine"),
		STORAGE_BLOCK("storage block"),
		IP_ADDRESS("ip address"),
		VOLUME_SNAPSHOT("volume snapshot");

		private String objectType;

		ObjectType(String immutable) {
			this.objectType = immutable;
		}

		@Override
		public String toString() {
			return objectType;
		}
	}
	
	public static enum Identifier {
		HYPERVISOR ("hypervisor"),
		ARCHITECTURE ("architecture"),
		STATE ("state"),
		WORKLOAD_ID("workloadId"),
		PROJECT_ID("projectId"),
		PROJECT_NAME("projectName"),
		WORKLOAD_NAME("workloadName"),
		IP("IP"),
		VOLUME_TYPE ("volume_type"),
		ATTACHMENTS ("attachments"),
		AVAILABILITY_ZONE ("availability_zone"),
		HOST_NAME ("os-vol-host-attr:host"),
		SOURCE_VOL_ID ("source_volid"),
		SNAPSHOT_ID ("snapshotId"),
		VOLUME_ID ("volume_id"),
		CREATED_AT ("created_at"),
		METADATA ("metadata"),
		DESC ("description"),
		OBJECT_NAME ("objectName")
		;
		
		private String displayName;
		
		Identifier(String name){
			displayName = name;
		}
		
		public String toString() {
			return displayName;
		}
		
	}
	
	private String id;
	private String userId;
	private String globalObjectId;
	private String objectId;
	private ObjectType objectType;
	private String cloudId;
	private String cloudName;
	private String cloudType;
	private Date startDateTime;
	private Date endDateTime;
	private int meteringInterval;
	/**
	 * Starts as an empty list so adds work on a default instance; the full constructor and
	 * setMetricValues put in the caller's list reference instead.
	 */
	private List<MetricValue> metricValues = new ArrayList<MetricValue>();

	public MetricInfo() {
	}

	public MetricInfo(String id, String userId, String globalObjectId,
			String objectId, ObjectType objectType, String cloudId,
			String cloudName, String cloudType, Date startDateTime,
			int meteringInterval, List<MetricValue> metricValues) {
		this();

		this.id = id;
		this.userId = userId;
		this.globalObjectId = globalObjectId;
		this.objectId = objectId;
		this.objectType = objectType;
		this.cloudId = cloudId;
		this.cloudName = cloudName;
		this.cloudType = cloudType;
		this.startDateTime = startDateTime;
		this.meteringInterval = meteringInterval;
		this.metricValues = metricValues;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getGlobalObjectId() {
		return globalObjectId;
	}

	public void setGlobalObjectId(String globalObjectId) {
		this.globalObjectId = globalObjectId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}

	public String getCloudType() {
		return cloudType;
	}

	public void setCloudType(String cloudType) {
		this.cloudType = cloudType;
	}	

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}
	
	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public int getMeteringInterval() {
		return meteringInterval;
	}

	public void setMeteringInterval(int meteringInterval) {
		this.meteringInterval = meteringInterval;
	}




	public List<MetricValue> getMetricValues() {
		return metricValues;
	}

	public void setMetricValues(List<MetricValue> metricValues) {
		this.metricValues = metricValues;
	}
	
	/**
	 * Add a {@link MetricValue} to this {@link com.ibm.cfs.core.resources.MetricInfo}.
	 * 
	 * @param metricValue The {@link MetricValue} to add
	 * @return True if successfully added, false otherwise
	 */
	public boolean addMetricValue(MetricValue metricValue) {
		// contains relies on MetricValue.equals. Two values without ids but with the same metric
		// name count as duplicates, so the second one is rejected and false is returned.
		if (!this.metricValues.contains(metricValue)) {
			return this.metricValues.add(metricValue);
		} else {
			return false;
		}
	}
	
	/**
	 * Adds a {@link List} of {@link MetricValue} to this {@link com.ibm.cfs.core.resources.MetricInfo}.
	 * 
	 * @param metricValues {@link List} of {@link MetricValue} to add
	 */
	public void addAllMetricValues(List<MetricValue> metricValues) {
		for(MetricValue metricValue : metricValues) {
			this.addMetricValue(metricValue);
		}
	}
	
	/**
	 * Removes a {@link MetricValue} from this {@link com.ibm.cfs.core.resources.MetricInfo}.
	 * 
	 * @param metricValue The {@link MetricValue} to remove
	 * @return True if successfully removed, false otherwise
	 */
	public boolean removeMetricValue(MetricValue metricValue) {
		// Both contains and remove use MetricValue.equals, so the first held entry equal to the
		// argument is removed, even if it is a different object.
		if (this.metricValues.contains(metricValue)) {
			return this.metricValues.remove(metricValue);
		} else {
			return false;
		}
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (o instanceof MetricInfo) {
			MetricInfo metric = (MetricInfo) o;
			// Equality compares the fields that hashCode uses, so equals and hashCode must change together.
			if (this.getId() != null || metric.getId() != null) {
				return Objects.equals(this.getId(), metric.getId());
			}
			return Objects.equals(this.getUserId(), metric.getUserId())
					&& Objects.equals(this.getGlobalObjectId(), metric.getGlobalObjectId());
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Mirrors equals: a non-null id decides alone, and a non-null userId stops before
		// globalObjectId, so equal objects always hash the same. Example: id "a" gives 31*17 + 97
		// = 624; all fields null gives 528, then 16369, then 507440.
		int result = 17;
		result = 31 * result + ((this.getId() == null) ? 1 : this.getId().hashCode());
		if (this.getId() != null) {
			return result;
		}
		result = 31 * result + ((this.getUserId() == null) ? 1 : this.getUserId().hashCode());
		if (this.getUserId() != null) {
			return result;
		}
		result = 31 * result + ((this.getGlobalObjectId() == null) ? 1 : this.getGlobalObjectId().hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		MetricInfo clonedMetric = new MetricInfo();
		clonedMetric.setId(this.id);
		clonedMetric.setCloudId(this.cloudId);
		clonedMetric.setUserId(this.userId);
		clonedMetric.setObjectId(this.objectId);
		clonedMetric.setGlobalObjectId(this.globalObjectId);
		clonedMetric.setObjectType(this.objectType);
		clonedMetric.setCloudId(this.cloudId);
		clonedMetric.setCloudName(this.cloudName);
		clonedMetric.setCloudType(this.cloudType);
		clonedMetric.setStartDateTime(this.startDateTime);
		clonedMetric.setEndDateTime(this.endDateTime);
		clonedMetric.setMeteringInterval(this.meteringInterval);
		
		// Values are cloned one by one through addMetricValue, so the copy holds its own
		// MetricValue objects, but entries that compare equal collapse into one; the Date fields
		// above are shared references.
		if(null != this.metricValues) {
			for(MetricValue metricValue : this.metricValues) {
				clonedMetric.addMetricValue((MetricValue) metricValue.clone());
			}
		}
		
		return clonedMetric;
	}

	/**
	 * Builds a new object on every call, so getName, getType, getFilterMap, getConsumerId and
	 * isReadytoCharge each rebuild it. The switch needs a non-null objectType. Virtual machines
	 * take objectId as the server id, while volumes and snapshots take globalObjectId. The STATE
	 * entry must hold a text equal to a constant of the target state enum, because valueOf is
	 * used.
	 */
	public Billable getBillableResource() {
		
		switch (this.objectType){
		case VIRTUAL_MACHINE:
			// vm
			Deployment deployment = new Deployment();
			VirtualServer vServer = new VirtualServer();
			vServer.setId(objectId);
			vServer.setState(VirtualServer.State.valueOf(getIdentifierValue(MetricInfo.Identifier.STATE)));
			deployment.addVirtualServer(vServer);
			deployment.setCreator(new User(this.userId));
			deployment.setId(getIdentifierValue(MetricInfo.Identifier.WORKLOAD_ID));
			deployment.setName(getIdentifierValue(MetricInfo.Identifier.WORKLOAD_NAME));
			deployment.setCloudInfo(new CloudGroup(this.cloudId, this.cloudType, null));
			return deployment;
			
		case STORAGE_BLOCK:
			// volume
			Volume volume = new Volume();
			volume.setOwner(new User(this.userId));
			volume.setId(this.globalObjectId);
			volume.setName(getIdentifierValue(MetricInfo.Identifier.OBJECT_NAME));
			volume.setVolumeStatus(Volume.VolumeStatus.valueOf(getIdentifierValue(MetricInfo.Identifier.STATE)));
			volume.setCloudInfo(new CloudGroup(this.cloudId, this.cloudType, null));
			return volume;
			
		case VOLUME_SNAPSHOT:
			// snapshot
			VolumeSnapshot volumeSnapshot = new VolumeSnapshot();
			volumeSnapshot.setOwner(new User(this.userId));
			volumeSnapshot.setId(this.globalObjectId);
			volumeSnapshot.setName(getIdentifierValue(MetricInfo.Identifier.OBJECT_NAME));
			volumeSnapshot.setSnapshotStatus(VolumeSnapshot.SnapshotStatus.valueOf(getIdentifierValue(MetricInfo.Identifier.STATE)));
			volumeSnapshot.setCloudInfo(new CloudGroup(this.cloudId, this.cloudType, null));
			return volumeSnapshot;
		// IP addresses and any other type produce no billable object, and the method returns null.
		case IP_ADDRESS:
		default:
			break;
		}
		
		return null;
	}

	@Override
	public String getResourceType() {
		
		// Gives the fully qualified class name, "com.ibm.cfs.core.resources.MetricInfo", not a
		// ResourceType value.
		return this.getClass().getCanonicalName();
	}

	@Override
	public String getName() {
		
		return this.getBillableResource().getName();
	}

	/**
	 * Returns identifier of the metric value: METRIC_NAME = METRIC_VALUE.
	 * 
	 * @param identifier Identifier key
	 * @return string identifier value, null if no value for the key is set
	 */
	private String getIdentifierValue(MetricInfo.Identifier identifier) {
		// Scans in list order and returns the text of the first entry whose metric name equals the
		// constant name; it returns null when no entry matches or when the match has no text.
		String identifierValu = null;
		for(MetricValue value : this.metricValues) {
			if(value.getMetricName().equals(identifier.name())) {
				identifierValu = value.getIdentifierValue();
				break;
			}
		}
		return identifierValu;
	}
	
	/**
	 * Returns metric value of a specific key.
	 * 
	 * @param metricName Metric name
	 * @return double value, null if no value for the key is set
	 */
	private Double getResourceValue(String metricName) {
		// Same first-match scan as getIdentifierValue, but it returns the numeric reading, and
		// null when no entry has that name.
		Double resourceValue = null;
		for(MetricValue value : this.metricValues) {
			if(value.getMetricName().equals(metricName)) {
				resourceValue = value.getResourceValue();
				break;
			}
		}
		return resourceValue;
	}

	/**
	 * Example for a virtual machine: CPU 0, MEMORY 2048, DISK NaN gives true, because memory alone
	 * is positive. Double.equals treats NaN as equal to NaN, so the checks exclude NaN readings.
	 */
	public boolean needToCharge() {
		
		switch(this.objectType){
		case VIRTUAL_MACHINE:
			// vm: charge if any of cpu, memory or disk has a positive value
			Double cpuMetricValue = getResourceValue(Metric.MetricsName.CPU.name());
			Double memMetricValue = getResourceValue(Metric.MetricsName.MEMORY.name());
			Double diskMetricValue = getResourceValue(Metric.MetricsName.DISK.name());
			
			if((!cpuMetricValue.equals(Double.NaN) && cpuMetricValue > 0)
					|| (!memMetricValue.equals(Double.NaN) && memMetricValue > 0)
					|| (!diskMetricValue.equals(Double.NaN) && diskMetricValue > 0))
				return true;
			else 
				return false;
			
		case STORAGE_BLOCK:
			// volume
			Double vlmValue = getResourceValue(Metric.MetricsName.VOLUME_SIZE.name());
			// A volume is chargeable only when its size reading is a positive, non-NaN number; a
			// size of 0 returns false.
			if(vlmValue.equals(Double.NaN) || vlmValue <= 0)
				return false;
			else 
				return true;
			
		case VOLUME_SNAPSHOT:
			// snapshot
			Double snapValue = getResourceValue(Metric.MetricsName.SNAPSHOT_SIZE.name());
			if(snapValue.equals(Double.NaN) || snapValue <= 0)
				return false;
			else 
				return true;
			
		case IP_ADDRESS:
		default:
			break;
		}
		return false;
	}

	@Override
	public User getBuyer() {
		return new User(this.userId);
	}

	@Override
	public String getType() {
		return this.getBillableResource().getType();
	}

	@Override
	public Map<String, String> getFilterMap() {
		return this.getBillableResource().getFilterMap();
	}

	@Override
	public String getConsumerId() {
		return this.getBillableResource().getId();
	}

	@Override
	public boolean isReadytoCharge() {
		return this.getBillableResource().isReadytoCharge();
	}

}
