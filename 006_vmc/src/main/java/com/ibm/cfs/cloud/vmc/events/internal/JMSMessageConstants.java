/*
 * Collects the string names used by the JMS messages this module consumes: topic names, message
 * selector expressions, property and object type names, event-detail IDs and condition values. It
 * also defines an enum mapping operating state names to numeric codes. The selector strings are
 * built from other constants, so changing for example SERVER also changes the deployment filter.
 * Every member is static, and the class holds no state of its own.
 */
package com.ibm.cfs.cloud.vmc.events.internal;

/**
 * Message constants from VMControl
 */
public final class JMSMessageConstants {
	
    /**
     * Each code is given explicitly and currently equals the constant's position, 0 through 27.
     * Codes stay fixed only because they are written out, not because of declaration order.
     */
    public enum OperatingState{
        UNKNOW(0),
        NOT_AVAIABLE(1),
        MAINTENANCE(2),
        STARTING(3),
        STOPPING(4),
        STOPPED(5),
        ABORTED(6),
        DORMANT(7),
        STARTED(8),
        RELOCATING(9),
        EMIGRATING(10),
        IMMIGRATING(11),
        SNAPSHOTTING(12),
        SHUTTING_DOWN(13),
        IN_TEST(14),
        RESETTING(15),
        SUSPENDING(16),
        SUSPENDED(17),
        WAITING_FOR_INPUT(18),
        STANDBY(19),
        ACTIVE(20),
        INACTIVE(21),
        IN_ERROR(22),
        DEPLOYING(23),
        PARTIALLY_STARTED(24),
        PENDING(25),
        RESUMING(26),
        FAILED(27);
        
        /**
         * The zero default is always replaced by the constructor argument.
         */
        private int stateCode = 0;
        private OperatingState(int stateCode){
        	this.stateCode = stateCode;
        }
        
        /**
         * Returns the explicit numeric code given to the constant.
         */
        public int getStateCode(){
        	return this.stateCode;
        }
    }
    
    
	
	/**
	 * Topic names for job activation, managed-element changes and the event service.
	 */
	public static final String JOBS_TOPIC = "Director.jobs.activation";
	public static final String MANAGEABLE_ELEMENTS_TOPIC = "Director.manageableelementservice.manageableelement";
	public static final String DIRECTOR_EVENTSERVICE_TOPIC = "Director.eventservice.events";
	/**
	 * Evaluates to ObjectType='Server' OR ObjectType='WorkloadInstance' OR
	 * ObjectType='StorageVolume'. The constants it uses are compile-time string constants, so
	 * declaring them further down still yields their values, not null.
	 */
	public static final String DEPLOYMENT_EVENT_SOURCE_FILTER = "ObjectType='" + JMSMessageConstants.SERVER 
	                                                     + "' OR ObjectType='" + JMSMessageConstants.WORKLOAD_INSTANCE  
	                                                     + "' OR ObjectType='" + JMSMessageConstants.STORAGE_VOLUME + "'";
	/**
	 * Event-service selector matching only successful deploy events for virtual appliances.
	 */
	public static final String DEPLOYMENT_DIRECTOR_EVENTSERVICE_TOPIC_FILTER 
	              = "ComponentType='VirtualAppliance' AND ConditionType='Deploy' AND ConditionValue='Deploy Successful'";
    //MessageProperty
	public static final String EVENT_TYPE = "EventType";
	/**
	 * Property name used in selectors and as the message body's ObjectType key.
	 */
	public static final String OBJECT_TYPE = "ObjectType";
	
	//MessageProperty ObjectType
	public static final String WORKLOAD_INSTANCE = "WorkloadInstance";
	/**
	 * Object type names compared against the ObjectType property.
	 */
	public static final String SERVER = "Server";
	public static final String STORAGE_VOLUME = "StorageVolume";
	public static final String JOB = "job";
	/**
	 * Same text as OBJECT_TYPE_VIRTUAL_APPLIANCE.
	 */
	public static final String THREAD_TYPE_EVENT_VIRTUALAPPLIANCE = "VirtualAppliance";
	
	
	//EventType , Object Workload Instance
	public static final String OID = "OID";
	/**
	 * Values of the EventType property for creation, property change and deletion.
	 */
	public static final String CREATED_EVENT = "CREATED_EVENT";
	public static final String PROP_CHANGE_EVENT = "PROP_CHANGE_EVENT";
	public static final String DELETED_EVENT = "DELETED_EVENT";
	
	//WorkloadInstance property
	public static final String OPERATING_STATE = "OperatingState";
	/**
	 * Property names that can appear in a changed-properties map.
	 */
	public static final String DESCRIPTION = "Description";
	public static final String DISPLAY_NAME = "DisplayName";
	/**
	 * Key of the nested object that JMSMessageBodyParser copies into the changed-property map.
	 */
	public static final String CHANGED_PROPERTIES = "ChangedProperties";
   
	//Image Library Constants
	public static final String IMAGE_EVENT_SOURCE_FILTER = "ObjectType='" + JMSMessageConstants.OBJECT_TYPE_VIRTUAL_APPLIANCE + "'";
	/**
	 * Event-service selector matching only successful captures from workload instances.
	 */
	public static final String IMAGE_DIRECTOR_EVENTSERVICE_TOPIC_FILTER 
		    = "ComponentType='WorkloadInstance' AND ConditionType='Capture' AND ConditionValue='Capture Successful'";
	
	// VirtualServerCapabilities 
    public static final String VIRTUAL_SERVER_CAPABILITIES = "VirtualServerCapabilities"; 
    //RemoteRestartStatus in VirtualServerCapabilities 
    public static final String VIRTUAL_SERVER_REMOTE_RESTART_STATUS = "RemoteRestartStatus"; 
    public static final String OBJECT_TYPE_VIRTUAL_APPLIANCE = "VirtualAppliance";
    //VirtualAppliance property - ChangedProperties
    public static final String PROP_CHANGED_CHANGE_DATE = "ChangedDate";
    /**
     * Key read from the JSON text stored under ChangedDate.
     */
    public static final String DATE = "Date";
	/**
	 * Same text as DESCRIPTION, used when reading image changes.
	 */
	public static final String PROP_CHANGED_DESCRIPTION = "Description";
	
    /**
     * Selector matching messages whose Tasks property names the edit virtual server task.
     */
    public static final String EDIT_VIRTUAL_SERVER_TASK_FILTER  = "Tasks='com.ibm.director.vsm.services.tasks.VSMEditVirtualServer'";

    // Job property
    public static String LOGICAL_PLATFORM_FACTORY = "/ibm/director/rest/resourcedefinitions/Server/com.ibm.sysmgt.platform.LogicalPlatformFactory";
    /**
     * Job message property names. PROGRESS_100 is the Progress value text compared for a finished
     * job.
     */
    public static String TASKS = "Tasks";
    public static String PROGRESS = "Progress";
    public static String PROGRESS_100 = "100";
    public static String ACTIVATION_ID = "ActivationID";
    public static String JOB_ID = "JobID";
    public static String TARGETS = "Targets";
    
	//JMS Query Parameter
	public static String COMPONENT_TYPE = "ComponentType";
	/**
	 * Top-level key read into the event body's condition value by JMSEventMessageBodyParser.
	 */
	public static String CONDITION_VALUE = "ConditionValue";
	/**
	 * Query parameter name for a resource's OID.
	 */
	public static String RESOURCE_OID = "ResourceOID";
    
	/**
	 * Key of the array of ID/Value pairs in an event message.
	 */
	public static String EVENT_DETAILS = "EventDetails";
	
	//EventDetail Info
	public static String HOST_ID_EVENT_DETAIL = "hostIdEventDetail";
	/**
	 * Field names inside each EventDetails element.
	 */
	public static String EVENT_DETAIL_ID = "ID";
	public static String EVENT_DETAIL_VALUE = "Value";
	
	
	// addHost and remove host conditionValue
	public static final String CONDITION_ADD_HOST = "addHost";
	/**
	 * Condition values that signal adding or removing a host.
	 */
	public static final String CONDITION_REMOVE_HOST = "removeHost";
	
	//Host attribute name in json response string
	public static final String HIGHLY_AVAILABLE = "HighlyAvailable";
	
	//For EDIT_VIRTUAL_SERVER_TASK_FILTER   , parameter sent in the conditionValue of message
	public static final String HA_RELOCATION = "HARelocation";
	
	// EventDetail ID holding the virtual appliance OID
	public static final String IMAGE_MESSAGE_EVENT_BODY_DETAIL_ID_VIRTUALAPPLIANCE = "VirtualAppliance ID";
	
	// EventDetail ID holding the workload instance OID
	public static final String DEPLOYMENT_MESSAGE_EVENT_BODY_DETAIL_ID_WORKLOAD = "WorkloadInstance ID";
 
}
