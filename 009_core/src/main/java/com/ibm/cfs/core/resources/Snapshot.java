/*
 * Describes a snapshot of a virtual server: names, creation and expiration times, a localized
 * status, whether the server runs from it, and a map of extra properties. Identity rests on
 * cloudId and falls back to id only when neither side has a cloud id, while isIdenticalTo compares
 * a separate set of reported attributes. hashCode and equals agree because equal snapshots always
 * share their cloudId.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A snapshot of a virtual server.
 */
public class Snapshot implements Resource {

	/**
	 * The states a snapshot can be in.
	 */
	public enum Status implements Localizable {
		OK,
		CREATING,
		DELETING,
		FAILED,
		UNKNOWN;

		@Override
		public String toString() {
			return toLocalizedString(null);
		}

		/**
		 * The key is built from the enum's simple class name, so renaming Status changes every key
		 * looked up in the message catalog.
		 */
		public String toLocalizedString(Locale locale) {
			// Message key such as "Status.OK".
			String key = this.getClass().getSimpleName() + "." + name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	private String id;
	private String cloudId;
	private String name;
	private String description;
	private Long creationTimestamp;
	private Long expirationTimestamp;
	private Status status;
	private boolean currentSnapshot;
	private VirtualServer virtualServer;
	private Map<String, String> properties = new HashMap<String, String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public Long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	/**
	 * A null date leaves the creation time unknown.
	 */
	public void setCreationTimestamp(Date creationTime) {
		// Stores milliseconds since the epoch, as Date.getTime returns them.
		this.creationTimestamp = creationTime == null ? null : creationTime.getTime();
	}

	public Long getExpirationTimestamp() {
		return expirationTimestamp;
	}

	public void setExpirationTimestamp(Long expirationTimestamp) {
		this.expirationTimestamp = expirationTimestamp;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * @return true when the server currently runs from this snapshot
	 */
	public boolean isCurrentSnapshot() {
		return currentSnapshot;
	}

	public void setCurrentSnapshot(boolean currentSnapshot) {
		this.currentSnapshot = currentSnapshot;
	}

	public VirtualServer getVirtualServer() {
		return virtualServer;
	}

	public void setVirtualServer(VirtualServer virtualServer) {
		this.virtualServer = virtualServer;
	}

	/**
	 * Extra cloud-specific settings used when the snapshot is taken.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public void addProperty(String name, String value) {
		this.properties.put(name, value);
	}

	/**
	 * True when name, description, current flag and creation time all match, i.e. nothing the
	 * cloud reports has changed.
	 */
	public boolean isIdenticalTo(Snapshot other) {
		// Status, expiration time, properties and the server are not compared, so snapshots that
		// differ only in those still count as identical.
		if (other == null)
			return false;
		return same(name, other.name) && same(description, other.description)
				&& currentSnapshot == other.currentSnapshot
				&& same(creationTimestamp, other.creationTimestamp);
	}

	private static boolean same(Object a, Object b) {
		// Null-safe equality: two nulls match, a null and a value do not.
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String getResourceType() {
		return ResourceType.SNAPSHOT.toString();
	}

	@Override
	public int hashCode() {
		// Every snapshot without a cloud id hashes to 31; equals then tells them apart by id, so
		// they still work as distinct keys but share one bucket.
		return 31 + ((cloudId == null) ? 0 : cloudId.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof lets a subclass instance equal a Snapshot with the same cloud id.
		if (!(obj instanceof Snapshot))
			return false;
		Snapshot other = (Snapshot) obj;
		// Example: cloud ids "c1" and "c1" are equal whatever their ids; both cloud ids null with
		// ids "s1" and "s1" are equal; both null with a null id are unequal except for the same
		// object; "c1" against null is unequal.
		return cloudId == null ? other.cloudId == null && id != null && id.equals(other.id) : cloudId.equals(other.cloudId);
	}

	@Override
	public String toString() {
		return "Snapshot [" + id + "] " + name + " (" + cloudId + ")";
	}
}
