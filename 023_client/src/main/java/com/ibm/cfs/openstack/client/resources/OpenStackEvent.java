/*
 * Represents a notification event through the id of the object it concerns, a tenant id and an
 * event type. EventType parses dotted event names into its constants and classifies them by the
 * prefix of the constant name, using the prefix strings declared on the outer class. An event can
 * be built empty and filled through setters, or in one step with the three-argument constructor.
 * The String overload of setEventType never stores null, because it maps unmatched names to
 * UNKNOWN.
 */
package com.ibm.cfs.openstack.client.resources;

public class OpenStackEvent {

	/**
	 * Image, compute instance, deployment, volume, snapshot and scheduler events. isImageEvent and
	 * isServerEvent inspect the constant names, so renaming a constant can change how it is
	 * classified.
	 */
	public enum EventType{
		IMAGE_CREATE, 
		IMAGE_UPLOAD,
		IMAGE_DELETE,
		IMAGE_UPDATE,
		IMAGE_PREPARE,
		IMAGE_ACTIVATE,
		IMAGE_SNAPSHOT_COMPLETE,
		IMAGE_SNAPSHOT_FAIL,
		IMAGE_JMS_RESUME,
		COMPUTE_INSTANCE_UPDATE,
		COMPUTE_INSTANCE_SUSPEND,
		COMPUTE_INSTANCE_RESUME,
		COMPUTE_INSTANCE_PAUSE_START,
		COMPUTE_INSTANCE_PAUSE_END,
		COMPUTE_INSTANCE_UNPAUSE_START,
		COMPUTE_INSTANCE_UNPAUSE_END,
		COMPUTE_INSTANCE_POWER_ON_START,
		COMPUTE_INSTANCE_POWER_ON_END,
		COMPUTE_INSTANCE_POWER_ON_SYNC,
		COMPUTE_INSTANCE_POWER_OFF_START,
		COMPUTE_INSTANCE_POWER_OFF_END,
		COMPUTE_INSTANCE_POWER_OFF_SYNC,
		COMPUTE_INSTANCE_REBOOT_START,
		COMPUTE_INSTANCE_REBOOT_END,
		COMPUTE_INSTANCE_SHUTDOWN_START,
		COMPUTE_INSTANCE_SHUTDOWN_END,
		COMPUTE_INSTANCE_RESIZE_START,
		COMPUTE_INSTANCE_RESIZE_END,
		COMPUTE_INSTANCE_REBUILD_START,
		COMPUTE_INSTANCE_REBUILD_END,
		DEPLOYMENT_CREATION,
		DEPLOYMENT_EXECUTION_SUCCESSFUL,
		DEPLOYMENT_FAIL,
		DEPLOYMENT_STATUS_RESET,
		DEPLOYMENT_IN_ERROR,
		DEPLOYMENT_DELETION,
		DEPLOYMENT_JMS_RESUME,
		DEPLOYMENT_MIGRATION_STARTED,
		DEPLOYMENT_MIGRATION_COMPLETE,
		DEPLOYMENT_MIGRATION_FAILED,
		SHUTDOWN_WAIT_THREAD,
        VOLUME_JMS_RESUME,
        VOLUME_CREATE_START,
        VOLUME_CREATE_END,
        VOLUME_DELETE_START,
        VOLUME_DELETE_END,
        VOLUME_RESIZE_START,
	    VOLUME_RESIZE_END,
	    SNAPSHOT_CREATE_START,
	    SNAPSHOT_CREATE_END,
	    SNAPSHOT_DELETE_START,
	    SNAPSHOT_DELETE_END,
	    VOLUME_ATTACH_START,
	    VOLUME_ATTACH_END,
	    VOLUME_DETACH_START,
	    VOLUME_DETACH_END,
		SCHEDULER_CREATE_VOLUME,
		UNKNOWN;

		/**
		 * Convert the input string to the corresponding enumeration type.
		 * @param str the string value to be converted
		 * @return the event type
		 */
		public static EventType getEnumValueFromString(String str) {

			// UNKNOWN covers null input and any name that, once normalized, matches no constant.
			EventType val = EventType.UNKNOWN;

			if (str != null) {

				try {
					// Dots become underscores after trimming and upper-casing, so "image.upload"
					// becomes IMAGE_UPLOAD and "compute.instance.power_on.start" becomes
					// COMPUTE_INSTANCE_POWER_ON_START. replaceAll takes a regular expression,
					// hence the escaped dot.
					val = EventType.valueOf(EventType.class, str.trim().toUpperCase().replaceAll("\\.", "_"));
				} catch (IllegalArgumentException e) {
					val = EventType.UNKNOWN;
				}
			}

			return val;
		}

		/**
		 * True for each constant whose name starts with IMAGE_, including IMAGE_JMS_RESUME. The
		 * enum does not override toString, so it returns the constant name.
		 */
		public boolean isImageEvent() {
			return (this.toString().startsWith(IMAGE_EVENT_PREFIX));
		}
		
		/**
		 * True for COMPUTE_INSTANCE_ and DEPLOYMENT_ constants. Volume, snapshot and scheduler
		 * events, SHUTDOWN_WAIT_THREAD and UNKNOWN are neither server nor image events.
		 */
		public boolean isServerEvent() {
			
			if (this.toString().startsWith(COMPUTE_INSTANCE_EVENT_PREFIX) || this.toString().startsWith(DEPLOYMENT_EVENT_PREFIX)) {
				return true;
			}
			
			return false;
		}	
	};
	/**
	 * Prefixes matched against EventType constant names; they must stay in step with those names
	 * for the two classification methods to work.
	 */
	private static final String IMAGE_EVENT_PREFIX = "IMAGE_";
	private static final String COMPUTE_INSTANCE_EVENT_PREFIX = "COMPUTE_INSTANCE_";
	private static final String DEPLOYMENT_EVENT_PREFIX = "DEPLOYMENT_";

	private String eventSourceId = null;
	private String tenantId = null;
	/**
	 * Null after the default constructor until a setter is called.
	 */
	private EventType eventType = null;

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	/**
	 * Parses through EventType.getEnumValueFromString, so an unrecognised name stores UNKNOWN
	 * instead of null.
	 */
	public void setEventType(String eventType) {
		setEventType(EventType.getEnumValueFromString(eventType));
	}

	/**
	 * Default constructor.
	 */
	public OpenStackEvent() {

	}

	/**
	 * Constructor.
	 * @param eventSourceId id of the main object that triggers the event (compute instance id, image id, ...)
	 * @param tenantId id of the tenant associated with this event
	 * @param eventType type of event
	 */
	public OpenStackEvent (String eventSourceId, String tenantId, EventType eventType) {

		setEventSourceId(eventSourceId);
		setTenantId(tenantId);
		setEventType(eventType);

	}


	public String getEventSourceId() {
		return eventSourceId;
	}

	public void setEventSourceId(String eventSourceId) {
		this.eventSourceId = eventSourceId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(128);
		buffer.append("[OpenStackEvent (" + getEventType() + ")\n");
		buffer.append("eventSourceId:" + getEventSourceId() + "\n");
		buffer.append("tenantId:" + getTenantId() + "]\n");
		return buffer.toString();
	}

}
