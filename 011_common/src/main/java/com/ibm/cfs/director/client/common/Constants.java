package com.ibm.cfs.director.client.common;

/**
 * Contains string constants used by many classes.
 * 
 * These constants can be referenced using the Java notation below.
 * <table summary="Constant">
 * <tr align="left"><td>Java</td><td><pre>Constants.BASE_DIRECTOR_ROOT</pre></td></tr>
 * <tr align="left"><td>&nbsp;</td><td>&nbsp;</td></tr>
 * </table>
 * 
 */
public class Constants {
	
	/************************************************	
	 * Director constants
	 ************************************************/
	
	/**
	 * The root of the director REST calls.
	 */
	public static final String BASE_DIRECTOR_ROOT = "/ibm/director/rest";
	
	/**
	 * rest compatibilities in core REST
	 */
	public static final String REST_COMPATIIBILITIES = "/isdsettings/restcompatibilities";
	
	/**
	 * Designates Servers REST calls.
	 */
	public static final String SERVERS = "/resources/Server";
	
	/**
	 * Designates Jobs REST calls.
	 */
	public static final String JOBS = "/jobs";
	
	/**
	 * Designates Inventory Discovery REST calls.
	 */
	public static final String DISCOVER = "/discover";
	
	/**
	 * Designates REST calls operating on HW and SW resources.
	 */
	public static final String RESOURCES = "/resources";
	
	/**
	 * Designates REST calls operating on related resources.
	 */
	public static final String RELATED_RESOURCES = "/relatedresources";
	
	/**
	 * Designates REST calls to retrieve resource definitions.
	 */
	public static final String RESOURCE_DEFINITIONS = "/resourcedefinitions";
	
	/**
	 * Designates REST calls operating on groups.
	 */
	public static final String GROUPS = "/groups";
	
	/**
	 * Designates REST calls operating on inventory profiles.
	 */
	public static final String INVENTORY_PROFILES = "/inventoryprofiles";
	
	/**
	 * Designates REST calls to access Inventory Gatherers.
	 */
	public static final String INVENTORY = "/inventory";
	
	/**
	 * Designates REST calls operating on access.
	 */
	public static final String ACCESS = "/access";
	
	/**
	 * Designates REST calls operating on systems.
	 */
	public static final String SYSTEM = "/System";
	
	/**
	 * Designates REST calls operating on JMS Subscriptions.
	 */
	public static final String JMS_SUBSCRIPTIONS = "/jmssubscriptions";
	
	/**
	 * Path segments begin with "/" so they can be appended after a root, e.g. BASE_DIRECTOR_ROOT +
	 * SERVERS gives "/ibm/director/rest/resources/Server".
	 */
	public static final String ACTIVATIONS = "/activations";
	
	public static final String EVENTS = "/events";
	
	/**
	 * Designates the properties constant used in many REST calls' query.
	 */
	public static final String PROPS = "?Props=";
	
	/**
	 * Designates the RelatedSystemProps constant used in ResourceDefinitions available REST calls.
	 */
	public static final String RELATED_SYSTEM_PROPS_PARAMETER = "RelatedSystemProps";	
	
	/**
	 * Designates the DefaultProps constant used in ResourceDefinitions available REST calls.
	 */
	public static final String DEFAULT_PROPS_PARAMETER = "DefaultProps";
	
	/************************************************	
	 * VMControl constants
	 ************************************************/
	
	/**
	 * The root of the VMControl REST calls.
	 */
	public static final String VMCONTROL_ROOT = BASE_DIRECTOR_ROOT + "/VMControl";
	
	/**
	 * Designates Virtual Appliances REST calls.
	 */
	public static final String VIRTUAL_APPLIANCES = "/virtualAppliances";
	
	/**
	 * Designates Systems available as deployment target REST calls.
	 */
	public static final String DEPLOYMENT_TARGETS = "/targets";
	
	/**
	 * Designates Customization information REST calls.
	 */
	public static final String CUSTOMIZATION = "/customization";
	
	/**
	 * Designates Workloads REST calls
	 */
	public static final String WORKLOADS = "/workloads";
	
	/**
	 * Designates Deployed Virtual Servers REST calls.
	 */
	public static final String VIRTUAL_SERVERS = "/virtualServers";
	
	/**
	 * Designates Hosts REST calls.
	 */
	public static final String HOSTS = "/hosts";
	
	/**
	 * Designates Storage Selection REST calls.
	 */
	public static final String STORAGES = "/storages";
	
	/**
	 * Designates Storage Pools REST calls.
	 */
	public static final String STORAGE_POOLS = "/storagePools";
	
	/**
	 * Designates target REST calls.
	 */
	public static final String TARGETS = "/targets";

	/**
	 * Designates system pool REST calls
	 */
	public static final String SYSTEM_POOLS = "/systemPools";
	
	/**
	 * The root of the candidates gatherer REST calls.
	 */
	public static final String CANDIDATES = "/candidates";

	/**
	 * Designates deployment repository REST calls.
	 */
	public static final String REPOSITORIES = "/repositories";

	/**
	 * Designates deployment progress REST calls.
	 */
	public static final String PROGRESS = "/progress";
	
	/**
	 * Query constants begin with "?", so only one of them can open a query string; any further
	 * parameter must be joined with "&". The value is appended directly after "=".
	 */
	public static final String DLT_STORAGE = "?deleteStorage=";
	
	/**
	 * Takes a VaCandidateType name, e.g. "?type=" + VaCandidateType.workload.name() gives
	 * "?type=workload".
	 */
	public static final String VA_CANDIDATE_TYPE = "?type=";
	
	public static final String VA_CANDIDATE_CUSTOMIZATION_REPOSITORY = "?repository=";

	/**
	 * These are bare names, with no leading "/" or "?", unlike the path and query constants above.
	 */
	public static final String WORKLOAD_PRIORITY = "priority";
	
	public static final String RESILIENT = "resilient";
	
	public static final String WORKLOAD_REMOTERESTART = "remoteRestart";
	
	/**
	 * File names of JSON request bodies; each holds only the name, with no directory.
	 */
	public static final String VS_POWER_ON_JSON = "powerOnRequest.json";
	
	public static final String VS_POWER_OFF_JSON = "powerOffRequest.json";
	
	public static final String WL_POWER_ON_JSON = "powerOnWorkloadRequest.json";
	
	public static final String WL_POWER_OFF_JSON = "powerOffWorkloadRequest.json";

	public static final String WL_SUSPEND_JSON = "suspendWorkloadRequest.json";
	
	public static final String WL_RESUME_JSON = "resumeWorkloadRequest.json";

	public static final String WL_PRIORITY_UPDATE_JSON = "updateWorkloadPriorityRequest.json";
	
	public static final String WL_RENAME_JSON = "renameWorkloadRequest.json";
	
	/**
	 * Constants are lower camel case because name() supplies the literal text "virtualServer" or
	 * "workload"; renaming a constant changes that text.
	 */
	public enum VaCandidateType{ virtualServer, workload}
}
