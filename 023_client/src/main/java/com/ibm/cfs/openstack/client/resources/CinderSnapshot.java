package com.ibm.cfs.openstack.client.resources;

/**
 * A Cinder snapshot, with its status parsed from the string the cloud reports.
 */
public class CinderSnapshot extends OpenStackRESTResource { 
	
	/**
	 * The list of possible values for Cinder snapshot status.
	 * 
	 *   AVAILABLE       Snapshot successfully created in Cinder.
	 *   IN_USE          Snapshot is in use
	 *   CREATING        Snapshot is being created in Cinder.
	 *   DELETED         Snapshot has been deleted from Cinder
	 *   ERROR_DELETING  Snapshot is in error state after requesting deletion from Cinder
	 */

		public enum SnapshotStatus {
			AVAILABLE, IN_USE, CREATING, DELETED, ERROR_DELETING, UNKNOWN;

			/**
			 * Never returns null: a null or unrecognized string gives UNKNOWN.
			 */
			public static SnapshotStatus getEnumValueFromString(String s) {
				SnapshotStatus snapshotStatus = SnapshotStatus.UNKNOWN;
			
				if (s != null) {
					try {
						// The value is trimmed and upper-cased first, so " available " parses as
						// AVAILABLE.
						String value = s.trim().toUpperCase();
						// The cloud writes this status with a hyphen, and a hyphen cannot appear
						// in an enum constant. Example: "in-use" becomes "IN-USE" and then maps to
						// IN_USE.
						if (value.equals(IN_USE_FROM_CLOUD)){
							value=IN_USE_FOR_ENUM;
						}
						snapshotStatus = Enum.valueOf(SnapshotStatus.class, value);
					} catch(IllegalArgumentException e) {
						snapshotStatus = SnapshotStatus.UNKNOWN;
					}
				}
				return snapshotStatus;
			}
		}
	
	private String id = null; /* the unique identifier for the snapshot*/
	private String name = null; /* the name of the snapshot*/
	private String description = null; /*the description of the snapshot*/
	private SnapshotStatus status = null; /*the status of the snapshot */
	private String volumeId = null; /*the unique identifier for the volume from which this snapshot was taken */
	private String tenantId = null; /*the unique identifier for the tenant that owns this snapshot */
	/**
	 * Kept as the string the cloud returned; it is not parsed.
	 */
	private String created = null; /*the date and time at which the snapshot was created*/
	/**
	 * Stays 0 until a size is set.
	 */
	private int sizeGB = 0; /* the size of the snapshot in GB */
	
	private static final String IN_USE_FROM_CLOUD = "IN-USE";
	private static final String IN_USE_FOR_ENUM = "IN_USE";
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
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the creation date
	 */
	public String getCreated() {
		return created;
	}

	/**
	 * @param created the creation date to set
	 */
	public void setCreated(String created) {
		this.created = created;
	}

	/**
	 * @return the status
	 */
	public SnapshotStatus getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(SnapshotStatus status) {
		this.status = status;
	}


	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the volumeId
	 */
	public String getVolumeId() {
		return volumeId;
	}

	/**
	 * @param volumeId the volumeId to set
	 */
	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	/**
	 * @return the size of the snapshot
	 */
	public int getSizeGB() {
		return sizeGB;
	}
	
	/**
	 * set the size of the snapshot
	 * @param sizeGB
	 */
	public void setSizeGB(int sizeGB) {
		this.sizeGB = sizeGB;
	}
	
	/**
	 * @return the tenantId
	 */
	public String getTenantId() {
		return tenantId;
	}

	/**
	 * @param tenantId the tenantId to set
	 */
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(256);
		// Tenant id is not printed.
		buffer.append(new StringBuilder( "[Snapshot (" ).append( this.getId() ).append( ")\n" ).toString());
		buffer.append(new StringBuilder( "name:" ).append( this.getName() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "description:" ).append( this.getDescription() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "created:" ).append( this.getCreated() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "status:" ).append( this.getStatus() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "volumeId:" ).append( this.getVolumeId() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "size in GB:" ).append( this.getSizeGB() ).append( "]\n" ).toString());
		return buffer.toString();
	}
}
