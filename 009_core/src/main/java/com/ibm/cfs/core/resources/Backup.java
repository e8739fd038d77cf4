/*
 * A plain bean holding a backup's ids, name, description, timestamps, status, virtual server and
 * the deployment definition used to restore it. It reports the BACKUP resource type. Status
 * constants are localized through the core messages under keys built from the enum's simple name
 * and the constant's name. Equality and the hash rest on the cloud id, and the id is consulted
 * only when the cloud id is null.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;

import java.util.Locale;

/**
 * A backup of a virtual server, kept with the deployment definition needed to restore it.
 */
public class Backup implements Resource {

	/**
	 * The states a backup can be in.
	 */
	public enum Status implements Localizable {
		OK,
		BACKINGUP,
		DELETING,
		FAILED,
		UNKNOWN;

		@Override
		public String toString() {
			// Passes a null locale to the message lookup.
			return toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {
			// Message key such as "Status.BACKINGUP".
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
	private VirtualServer virtualServer;
	private DeploymentDefinition deploymentDefinition;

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

	/**
	 * @return the creation time in milliseconds, or null when unknown
	 */
	public Long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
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

	public VirtualServer getVirtualServer() {
		return virtualServer;
	}

	public void setVirtualServer(VirtualServer virtualServer) {
		this.virtualServer = virtualServer;
	}

	public DeploymentDefinition getDeploymentDefinition() {
		return deploymentDefinition;
	}

	public void setDeploymentDefinition(DeploymentDefinition deploymentDefinition) {
		this.deploymentDefinition = deploymentDefinition;
	}

	@Override
	public String getResourceType() {
		return ResourceType.BACKUP.toString();
	}

	/**
	 * Backups are the same when they stand for the same cloud object.
	 */
	@Override
	public int hashCode() {
		// Only cloudId is hashed. Every backup with a null cloudId hashes to 31, which stays
		// consistent with equals.
		return 31 + ((cloudId == null) ? 0 : cloudId.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Backup))
			return false;
		Backup other = (Backup) obj;
		// With a cloud id, only the cloud ids are compared. Without one, the other's cloud id must
		// also be null and both ids must be equal and non-null. So two backups with null cloud ids
		// and null ids are equal only when they are the same object.
		return cloudId == null ? other.cloudId == null && id != null && id.equals(other.id) : cloudId.equals(other.cloudId);
	}

	@Override
	public String toString() {
		// The status is printed by its constant name, not localized, and as null when unset.
		return "Backup [" + id + "] " + name + " (" + cloudId + ", " + (status == null ? null : status.name()) + ")";
	}
}
