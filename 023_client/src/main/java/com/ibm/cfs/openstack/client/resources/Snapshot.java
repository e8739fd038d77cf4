/*
 * Holds a volume snapshot's fields, with its status as an enum. The nested SnapshotStatus parses
 * status text from the cloud into a constant and falls back to UNKNOWN for null or unrecognised
 * text. toString prints the main fields for logging.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.Properties;

public class Snapshot extends OpenStackRESTResource{
	
	public enum SnapshotStatus {
		
		AVAILABLE,
		IN_USE,
		CREATING,
		DELETING,
		DELETED,
		ERROR_DELETING,
		ERROR,
		UNKNOWN;
		/**
		 * Trims and upper-cases the text, rewrites the hyphenated IN-USE to IN_USE because enum
		 * constant names cannot hold a hyphen, then looks up the constant. For example, " in-use "
		 * becomes IN-USE, then IN_USE; "error_deleting" gives ERROR_DELETING; "bogus" makes
		 * valueOf throw IllegalArgumentException, which is caught and gives UNKNOWN.
		 */
		public static SnapshotStatus getEnumValueFromString(String s){
			SnapshotStatus snapshotStatus = UNKNOWN;
			if (s == null){
				return snapshotStatus;
			}
			try {
				String value = s.trim().toUpperCase();
				if (value.equals(IN_USE_FROM_CLOUD)){
					value = IN_USE_FOR_ENUM;
				}
				snapshotStatus = Enum.valueOf(SnapshotStatus.class,value);
				
			}catch (IllegalArgumentException e){
				snapshotStatus = UNKNOWN;
			}
			return snapshotStatus;
		}
	}
	
	private String  id = null;
	private String  name = null;
	private String  description = null;
	/**
	 * The status is null until it is set, which is distinct from UNKNOWN; only the parser produces
	 * UNKNOWN.
	 */
	private SnapshotStatus  status = null;
	private String  volumeId = null;
	private String  projectId = null;
	private String  created = null;
	private int     sizeGB = 0;
	
	//  Metadata associated with the snapshot of the volume.
	private Properties metadata = null;
	private String user_id = null;
	
	/**
	 * Simple constructor.
	 */	
	public Snapshot(){
		
	}
	/**
	 * The parser uses these two constants: the first is the cloud's spelling, the second the
	 * matching enum constant name.
	 */
	private static final String IN_USE_FROM_CLOUD = "IN-USE";
	private static final String IN_USE_FOR_ENUM = "IN_USE";
	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}

	public String getCreated() {
		return created;
	}


	public void setCreated(String created) {
		this.created = created;
	}


	public SnapshotStatus getStatus() {
		return status;
	}


	public void setStatus(SnapshotStatus status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getVolumeId() {
		return volumeId;
	}


	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}


	public String getProjectId() {
		return projectId;
	}


	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public int getSizeGB() {
		return sizeGB;
	}


	public void setSizeGB(int sizeGB) {
		this.sizeGB = sizeGB;
	}

	public Properties getMetadata() {
		return metadata;
	}


	public void setMetadata(Properties metadata) {
		this.metadata = metadata;
	}
	
	
	@Override
	public String toString(){
		// Prints id, name, description, created, status, volume id, size and metadata. Project id
		// and user id are left out, and a null status or metadata prints as null.
		StringBuilder buffer = new StringBuilder(256);
		buffer.append(new StringBuilder("[Snapshot (").append(getId()).append(")\n").toString());
		buffer.append(new StringBuilder("name:").append(getName()).append("\n").toString());
		buffer.append(new StringBuilder("description:").append(getDescription()).append("\n").toString());
		buffer.append(new StringBuilder("created:").append(getCreated()).append("\n").toString());
		buffer.append(new StringBuilder("status:").append(getStatus()).append("\n").toString());
		buffer.append(new StringBuilder("volumeId:").append(getVolumeId()).append("\n").toString());
		buffer.append(new StringBuilder("size in GB:").append(getSizeGB()).append("]\n").toString());
		buffer.append(new StringBuilder("properties:").append(getMetadata()).append("]\n").toString());
		return buffer.toString();
	}


	/**
	 * The user id is stored in the field user_id.
	 */
	public String getUserId() {
		return user_id;
	}


	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
}
