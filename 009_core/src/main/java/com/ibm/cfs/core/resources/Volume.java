/*
 * Models a cloud block storage volume with its status, size in MB, placement, source, owner,
 * project and server attachments, and supplies the data billing asks for. A status text from the
 * cloud becomes a VolumeStatus through getEnumValueFromString, isReadytoCharge tests that status
 * against a fixed set of chargeable states, and getFilterMap, getBuyer and getConsumerId give the
 * cloud type, owner and id for the charge. Attachments are made with createAttachment and join the
 * volume only once passed to addAttachment. Equality rests on the cloud id alone, and a volume
 * without one equals only itself.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.util.nls.Localizable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A block storage volume of a cloud, with the servers it is attached to.
 */
public class Volume implements CloudResource, Billable {
	/**
	 * getEnumValueFromString matches status texts against these constant names, so a status is
	 * recognised only if a constant with exactly that name exists here; anything else becomes
	 * UNKNOWN.
	 */
	public enum VolumeStatus implements Localizable {
		AVAILABLE,
		IN_USE,
		CREATING,
		DELETING,
		ATTACHING,
		DETACHING,
		UPLOADING,
		DOWNLOADING,
		EXTENDING,
		ERROR,
		ERROR_DELETING,
		ERROR_ATTACHING,
		ERROR_DETACHING,
		ERROR_RESTORING,
		ERROR_EXTENDING,
		UNKNOWN;

		@Override
		public String toString() {
			return toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {
			// Message key such as "VolumeStatus.IN_USE".
			String key = this.getClass().getSimpleName() + "." + name();
			return Messages.getInstance().getString(locale, key);
		}

		/**
		 * Maps a status text such as "in-use" or "error_deleting" to its constant; null or an
		 * unknown text gives UNKNOWN.
		 */
		public static VolumeStatus getEnumValueFromString(String status) {
			if (status != null) {
				// Locale.ENGLISH keeps uppercasing independent of the default locale, where some
				// languages map "i" to a different capital. Trace: " in-use " is trimmed to
				// "in-use", uppercased to "IN-USE" and becomes "IN_USE".
				String name = status.trim().toUpperCase(Locale.ENGLISH).replace('-', '_');
				// Scanning values() instead of calling valueOf means an unmatched name reaches the
				// UNKNOWN return instead of throwing IllegalArgumentException.
				for (VolumeStatus value : values()) {
					if (value.name().equals(name))
						return value;
				}
			}
			return UNKNOWN;
		}
	}

	/**
	 * One attachment of the volume to a server.
	 */
	public class Attachment {
		private String id;
		private String serverId;
		/**
		 * Set independently; nothing here fills it from the enclosing volume's id.
		 */
		private String volumeId;
		private String deviceName;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getServerId() {
			return serverId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public String getVolumeId() {
			return volumeId;
		}

		public void setVolumeId(String volumeId) {
			this.volumeId = volumeId;
		}

		public String getDeviceName() {
			return deviceName;
		}

		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}
	}

	/**
	 * Billing applies once the volume exists; CREATING, DELETING and UNKNOWN are never charged.
	 */
	private static final Set<String> READY_BILLING_STATE_SET = new HashSet<String>(Arrays.asList(
			VolumeStatus.AVAILABLE.name(), VolumeStatus.IN_USE.name(), VolumeStatus.ATTACHING.name(),
			VolumeStatus.DETACHING.name(), VolumeStatus.UPLOADING.name(), VolumeStatus.DOWNLOADING.name(),
			VolumeStatus.EXTENDING.name(), VolumeStatus.ERROR.name(), VolumeStatus.ERROR_DELETING.name(),
			VolumeStatus.ERROR_ATTACHING.name(), VolumeStatus.ERROR_DETACHING.name(),
			VolumeStatus.ERROR_RESTORING.name(), VolumeStatus.ERROR_EXTENDING.name()));

	private String id;
	private String cloudId;
	private String name;
	private String description;
	private CloudGroup cloudInfo;
	private VolumeStatus volumeStatus;
	private String volumeType;
	private String availabilityZone;
	private String host;
	private Properties metadata;
	private String sourceVolId;
	private String snapshotId;
	/**
	 * Kept as the text the cloud reported, not parsed into a time.
	 */
	private String created;
	private String path;
	private int size;
	private User owner;
	private Project project;
	private VirtualServer virtualServer;
	/**
	 * Starts empty, so getAttachments never returns null unless setAttachments was given null.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();

	public Volume() {
	}

	/**
	 * The status is left null here, so it must be set before isReadytoCharge is called.
	 */
	public Volume(String id, String name, int size) {
		this.id = id;
		this.name = name;
		this.size = size;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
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

	/**
	 * @return the size in MB
	 */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public CloudGroup getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(CloudGroup cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	public VolumeStatus getVolumeStatus() {
		return volumeStatus;
	}

	public void setVolumeStatus(VolumeStatus volumeStatus) {
		this.volumeStatus = volumeStatus;
	}

	public String getVolumeType() {
		return volumeType;
	}

	public void setVolumeType(String volumeType) {
		this.volumeType = volumeType;
	}

	public String getAvailabilityZone() {
		return availabilityZone;
	}

	public void setAvailabilityZone(String availabilityZone) {
		this.availabilityZone = availabilityZone;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Properties getMetadata() {
		return metadata;
	}

	public void setMetadata(Properties metadata) {
		this.metadata = metadata;
	}

	public String getSourceVolId() {
		return sourceVolId;
	}

	public void setSourceVolId(String sourceVolId) {
		this.sourceVolId = sourceVolId;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public VirtualServer getVirtualServer() {
		return virtualServer;
	}

	public void setVirtualServer(VirtualServer virtualServer) {
		this.virtualServer = virtualServer;
	}

	/**
	 * Makes a new attachment of this volume; it is not added until addAttachment is called.
	 */
	public Attachment createAttachment() {
		// Attachment is an inner, non-static class, so each instance is bound to this volume; this
		// method is how outside code obtains one.
		return new Attachment();
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void addAttachment(Attachment attachment) {
		// No duplicate check: adding the same attachment twice lists it twice. After
		// setAttachments, adds go into the list that was passed in.
		this.attachments.add(attachment);
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	@Override
	public String getResourceType() {
		return ResourceType.VOLUME.toString();
	}

	/**
	 * Depends only on cloudId, as for VolumeSnapshot.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: cloudId "abc" gives 31 + "abc".hashCode(); a null cloudId gives 31.
		result = prime * result + ((cloudId == null) ? 0 : cloudId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Volume))
			return false;
		Volume other = (Volume) obj;
		// Unlike Storage and Snapshot there is no fallback to id: a volume with a null cloudId
		// equals only itself, so two volumes with the same id but no cloud id differ. Equal
		// volumes always share a cloudId, which keeps equals consistent with hashCode.
		return cloudId != null && cloudId.equals(other.cloudId);
	}

	@Override
	public User getBuyer() {
		return getOwner();
	}

	@Override
	public String getType() {
		// The fully qualified name of the runtime class, so a subclass reports its own name rather
		// than Volume's.
		return this.getClass().getCanonicalName();
	}

	@Override
	public Map<String, String> getFilterMap() {
		Map<String, String> filterMap = new HashMap<String, String>();
		// cloudInfo must be set first.
		filterMap.put(Filter.CLOUDTYPE.toString(), this.getCloudInfo().getCloudType());
		// Both keys are the toString values of the Filter constants, so a change there changes the
		// keys the billing lookup receives.
		filterMap.put(Filter.OBJECTTYPE.toString(), ObjectType.VOLUME.toString());
		return filterMap;
	}

	@Override
	public String getConsumerId() {
		// The unified id, not the cloud's own id.
		return this.getId();
	}

	@Override
	public boolean isReadytoCharge() {
		// volumeStatus must be non-null here.
		return READY_BILLING_STATE_SET.contains(volumeStatus.name());
	}

	@Override
	public String toString() {
		// A missing status prints as "null" here, while isReadytoCharge fails on it.
		return "Volume [" + id + "] " + name + " (" + size + " MB, " + (volumeStatus == null ? null : volumeStatus.name()) + ")";
	}
}
