package com.ibm.cfs.cloud.vmc.processors.steps;

/**
 * Standard virtuallization constant names.
 */
public class VMCConstants {

	/**
	 * Virtual network property name used in deployment.
	 */
	public static final String VIRTUAL_NETWORK_PROPERTY = "virtualnetworks";

	/**
	 * Suspend/Resume property name.
	 */
	public static final String SUSPEND_RESUME = "suspendresume";

	/**
	 * Property name holding the information related to the PowerVM encapsulation.
	 */
	public static final String ENCAPSULATED_IN_POOL_PROPERTY = "encapsulatedinpool";

	/**
	 * High availability property name and value used when deploying virtual servers
	 * in a VMControl system pool part of a systemplex.
	 */
	public static final String HIGH_AVAILABILITY_PROPERTY = "highavailability";

	/**
	 * Resource environment attach/detach property name.
	 */
	public static final String PERFORM_ACTION_PROPERTY = "performaction";

	/**
	 * Used when refreshing deployments.
	 */
	public static final String DEPLOYMENT_PLAN_PROPERTY = "deploymentplanid";

	/**
	 * Property used while retrieving the remaining space on a SystemPool.
	 */
	public static final String SYSTEM_POOL_HOST_PROPERTY = "hostId";

	/**
	 * Property is filled when PowerVM pool fails on the remaining storage.
	 */
	public static final String POOL_STORAGE_WARNING_MESSAGE_PROPERTY = "poolstorageswarningmessage";

	/**
	 * Used to find the total storage space assigned for a PowerVM Virtual Server over a set of
	 * VIOS parnters.
	 */
	public static final String TOTAL_DISK_SPACE_FOR_VIRTUAL_SERVER = "totaldiskspaceforvirtualserver";

	/**
	 * Used to get the list of existing disk storage mappings from a virtual image catalog.
	 */
	public static final String EXISTING_DISKS = "existingdisks";

	/**
	 * The 3 Shared Processor resources which can be managed by CFS.
	 */
	public static final String CATEGORY_CPU = "cpu";
	/**
	 * Together with CATEGORY_CPU, these name the three shared processor resources.
	 */
	public static final String CATEGORY_MEMORY = "memory";
	public static final String CATEGORY_CPUSHARE = "cpushare";

	/**
	 * Storage related artifacts
	 */
	public static final String STORAGE_CONNECTION = "storageconnection";
	/**
	 * This is used both as a property name and as the prefix of parameter keys: STORAGE_MAPPING +
	 * "123" gives "storagemapping123".
	 */
	public static final String STORAGE_MAPPING = "storagemapping";
	public static final String KVM_STORAGEPOOLS = "storagepools";
	public static final String POWERVM_STORAGEPOOLS = "poolstorages";
	/**
	 * Unlike the others, this name is in camel case. The exact text is what is matched.
	 */
	public static final String ASSIGNED_STORAGE = "assignedStorage";

	/**
	 * It is compared case-insensitively with the storageconnection value.
	 */
	public static final String NPIV = "NPIV";

	public static final String CPUMIN = "cpumin"; 
	
	public static final String AMEFACTOR ="amefactor";  
	
	public static final String NAME = "name";  
	
	/**
	 * If used as a regular expression, each "." matches any character, not only a dot.
	 */
	public static final String TIMEZONEPATTERN = "product.*.com.ibm.ovf.*.system.timezone";  
	
	/**
	 * This is both the property name read and the parameter key sent, so changing it changes both.
	 */
	public static final String REMOTERESTARTCAPABLE="remoterestartcapable";

	/**
	 * It differs from REMOTERESTARTCAPABLE and REMOTE_RESTART_SUPPORTED in spelling and case. The
	 * three names are not interchangeable.
	 */
	public static final String WORKLOAD_REMOTERESTART = "remoteRestart";

	public static final String AUTOSELECTRESERVEDSTORAGE = "autoselectreservedstorage";

	public static final String REMOTE_RESTART_SUPPORTED = "remoterestartsupported";
   
}
