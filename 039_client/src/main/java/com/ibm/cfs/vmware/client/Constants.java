/*
 * Holds the shared constants of the VMware client: inventory type names, traversal specs, property
 * paths, custom field and operation labels, punctuation and URL fragments, and pairs of a default
 * value with a property key for retries, delays and timeouts. Every member is a public static
 * final primitive or String. Java therefore inlines each one into the classes that read it, so a
 * changed value reaches already compiled callers only after they are rebuilt. The class holds no
 * state and has no methods.
 */
package com.ibm.cfs.vmware.client;

public class Constants {
	
	/**
	 * BrandingInfo compares this ignoring case against the left side of each replacement pair, so
	 * "vmware" or "VMWARE" in a branding file also match. Its spelling differs from the "VMWare"
	 * fallback that BrandingInfo returns.
	 */
	public static final String VMWARE="VMware";
	
	/**
	 * Each traversal spec is a triple of a name, a managed object type and the property followed
	 * from that type. For example, the folder spec starts at a Folder and follows childEntity. The
	 * two ComputeResource specs differ only in following resourcePool or host.
	 */
	public static final String RESOURCE_POOL_TRAVERSAL_SPEC_NAME = "resourcePoolTraversalSpec";
	public static final String RESOURCE_POOL_TRAVERSAL_SPEC_TYPE = "ResourcePool";
	public static final String RESOURCE_POOL_TRAVERSAL_SPEC_PATH = "resourcePool";
	
	public static final String COMPUTE_RESOURCE_RP_TRAVERSAL_SPEC_NAME = "computeResourceRpTraversalSpec";
	public static final String COMPUTE_RESOURCE_RP_TRAVERSAL_SPEC_TYPE = "ComputeResource";
	public static final String COMPUTE_RESOURCE_RP_TRAVERSAL_SPEC_PATH = "resourcePool";
	
	public static final String COMPUTE_RESOURCE_HOST_TRAVERSAL_SPEC_NAME = "computeResourceHostTraversalSpec";
	public static final String COMPUTE_RESOURCE_HOST_TRAVERSAL_SPEC_TYPE = "ComputeResource";
	public static final String COMPUTE_RESOURCE_HOST_TRAVERSAL_SPEC_PATH = "host";
	
	/**
	 * Datacenter has two specs because its hosts and its virtual machines sit under different
	 * folder properties, hostFolder and vmFolder.
	 */
	public static final String DATACENTER_HOST_TRAVERSAL_SPEC_NAME = "datacenterHostTraversalSpec";
	public static final String DATACENTER_HOST_TRAVERSAL_SPEC_TYPE = "Datacenter";
	public static final String DATACENTER_HOST_TRAVERSAL_SPEC_PATH = "hostFolder";
	
	public static final String DATACENTER_VM_TRAVERSAL_SPEC_NAME = "datacenterVmTraversalSpec";
	public static final String DATACENTER_VM_TRAVERSAL_SPEC_TYPE = "Datacenter";
	public static final String DATACENTER_VM_TRAVERSAL_SPEC_PATH = "vmFolder";
	
	public static final String FOLDER_TRAVERSAL_SPEC_NAME = "folderTraversalSpec";
	public static final String FOLDER_TRAVERSAL_SPEC_TYPE = "Folder";
	public static final String FOLDER_TRAVERSAL_SPEC_PATH = "childEntity";
	
	// Property types
	public static final String DATASTORE_PROPERTY_TYPE = "Datastore";
	public static final String HOST_PROPERTY_TYPE = "HostSystem";
	public static final String VIRTUAL_MACHINE_SNAPSHOT_PROPERTY_TYPE = "VirtualMachineSnapshot";
	public static final String RESOURCE_POOL_PROPERTY_TYPE = "ResourcePool";
	public static final String CLUSTER_PROPERTY_TYPE = "ClusterComputeResource";
	public static final String COMPUTE_PROPERTY_TYPE = "ComputeResource";
	
	// VM config and guest specific properties
	public static final String VM_CONFIG_GUEST_ID_PROPERTY_NAME = "config.guestId";
	/**
	 * These dotted names are property paths: the part before the dot names a nested object and the
	 * part after it names a field of that object.
	 */
	public static final String VM_GUEST_FAMILY_PROPERTY_NAME = "guest.guestFamily";
	
	// Guest operations property names
	public static final String GUEST_OPERATIONS_AUTHMANAGER_PROPERTY_NAME = "authManager";
	public static final String GUEST_OPERATIONS_FILEMANAGER_PROPERTY_NAME = "fileManager";
	public static final String GUEST_OPERATIONS_PROCESSMANAGER_PROPERTY_NAME = "processManager";

	public static final String NETWORK_PROPERTY_TYPE = "Network";
	public static final String NETWORK_DISTRIBUTED_PORT_GROUP_TYPE = "DistributedVirtualPortgroup";
	
	public static final String VM_PROPERTY_TYPE = "VirtualMachine";
	public static final String VM_PROPERTY_NAME = "name";
	/**
	 * VM_PROPERTY_NAME and NAME share the value "name". VM_UUID_PROPERTY_NAME is a path under the
	 * same config object that VM_CONFIG names on its own.
	 */
	public static final String VM_UUID_PROPERTY_NAME = "config.uuid";
	public static final String VM_CONFIG = "config";
	/**
	 * This is lowercase "unknown", unlike the private "Unknown" sentinel in BrandingInfo. The two
	 * differ under equals, so they cannot be swapped for each other.
	 */
	public static final String UNKNOWN = "unknown";
	
	/**
	 * Each task path names one field under the info object, which TASK_INFO_PROPERTY_NAME names on
	 * its own.
	 */
	public static final String TASK_INFO_STATE_PROPERTY_NAME = "info.state";
	public static final String TASK_INFO_ERROR_PROPERTY_NAME = "info.error";
	public static final String TASK_INFO_RESULT_PROPERTY_NAME = "info.result";
	public static final String TASK_INFO_COMPLETETIME_PROPERTY_NAME = "info.completeTime";
	public static final String TASK_INFO_STARTTIME_PROPERTY_NAME = "info.startTime";
	public static final String TASK_INFO_QUEUETIME_PROPERTY_NAME = "info.queueTime";
	/**
	 * DATACENTER ends in a dash and MORID_PATH in a colon, so an identifier appended to either
	 * follows directly, with no extra separator.
	 */
	public static final String DATACENTER = "datacenter-";
	public static final String PARENT = "parent";
	public static final String NAME = "name";
	public static final String VM_PATH = "/vm";
	
	public static final String MORID_PATH = "MORID:";
	
	public static final String DATASTORE_PROPERTY_NAME = "datastore";
	public static final String TASK_INFO_PROPERTY_NAME = "info";

	public static final String NFS = "NFS";
	public static final String DATASTORE_INFO_NAME_PROPERTY_NAME = "info.name";
	/**
	 * Head and tail are the first and last words of SCSI_CONTROLLER_ZER0, "SCSI" and "0". The
	 * names spell ZER0 with the digit zero.
	 */
	public static final String SCSI_CONTROLLER_ZER0_HEAD = "SCSI";
	public static final String SCSI_CONTROLLER_ZER0_TAIL = "0";
	public static final String SCSI_CONTROLLER_ZER0 = "SCSI Controller 0";

	public static final String DISTRIBUTED_VIRTUAL_SWITCH_UUID="uuid";
	public static final String CONFIG_NUMBER_OF_CPU="config.numCPU";
	
	public static final String CONFIG_MEMORY = "config.memoryMB";
	/**
	 * The suffixes start with an underscore, so appending one to a name, for example image plus
	 * _backup, gives image_backup. The three custom field names share the SKC_ prefix.
	 */
	public static final String SAVED_IMAGE_SUFFIX = "_backup";
	public static final String TEMPORARY_IMAGE_SUFFIX = "_temp";
	public static final String CUSTOM_FIELD_SAVE_NAME = "SKC_SAVE_NAME";
	public static final String CUSTOM_FIELD_SAVE_DESCRIPTION = "SKC_SAVE_DESCRIPTION";
	public static final String CUSTOM_FIELD_CURRENT_OP = "SKC_CURRENT_OP";

	
	/**
	 * The current-operation labels come in groups for each step: a base label and a FAILURE form,
	 * plus RETRY for the snapshot step and RECOVER for the reset step.
	 */
	public static final String IMAGE_CREATE_SNAPSHOT = "IMAGE_CREATE_SNAPSHOT";
	public static final String IMAGE_CREATE_SNAPSHOT_FAILURE = "IMAGE_CREATE_SNAPSHOT_FAILURE";
	public static final String IMAGE_CREATE_SNAPSHOT_RETRY = "IMAGE_CREATE_SNAPSHOT_RETRY";
	public static final String IMAGE_CAPTURE_RESET = "IMAGE_CAPTURE_RESET";
	public static final String IMAGE_CAPTURE_RESET_FAILURE = "IMAGE_CAPTURE_RESET_FAILURE";
	public static final String IMAGE_CAPTURE_RESET_RECOVER = "IMAGE_CAPTURE_RESET_RECOVER";

	public static final String VAPP_ISO_OVF_ENVIRONMENT_TRANSPORT = "iso";
	
	/**
	 * 16 × 1024 × 1024 × 1024 × 1024 = 17,592,186,044,416 bytes, which is 16 TiB. The l suffix
	 * makes the product long from the first multiplication; the same product in int arithmetic
	 * would overflow.
	 */
	public static final long VM_VMDISK_MAXFILESIZE_BYTES = 16 * 1024l * 1024l * 1024l * 1024l;
	public static final String VM_NAME_PREFIX = "skc.vm.";
	
	/**
	 * Each retry group pairs an attempt count and a delay in milliseconds with a property key.
	 * Clone uses 3 attempts and 60 * 1000 = 60000 ms, one minute. Power-on uses 2 attempts and
	 * 30000 ms. Power-off uses 5 attempts and 60000 ms. Each delay product fits in int before it
	 * widens to long.
	 */
	public static final int MAX_CLONE_ATTEMPTS = 3;
	public static final String CLONE_RETRY_ATTEMPTS_PROPERTY = "com.ibm.vmware.client.clone.retry.attempts";
	public static final long CLONE_RETRY_DELAY_IN_MILLISECONDS = 60 * 1000;
	public static final String CLONE_RETRY_DELAY_PROPERTY = "com.ibm.vmware.client.clone.retry.delay.in.milliseconds";
	
	public static final int MAX_POWERON_ATTEMPTS = 2;
	public static final String POWERON_RETRY_ATTEMPTS_PROPERTY = "com.ibm.vmware.client.poweron.retry.attempts";
	public static final long POWERON_RETRY_DELAY_IN_MILLISECONDS = 30 * 1000;
	public static final String POWERON_RETRY_DELAY_PROPERTY = "com.ibm.vmware.client.poweron.retry.delay.in.milliseconds";

	public static final int MAX_POWEROFF_ATTEMPTS = 5;
	public static final String POWEROFF_RETRY_ATTEMPTS_PROPERTY = "com.ibm.vmware.client.poweroff.retry.attempts";
	public static final long POWEROFF_RETRY_DELAY_IN_MILLISECONDS = 60 * 1000;
	public static final String POWEROFF_RETRY_DELAY_PROPERTY = "com.ibm.vmware.client.poweroff.retry.delay.in.milliseconds";

	/**
	 * 90 * 1000 = 90000 ms, a minute and a half.
	 */
	public static final long SHUTDOWN_DELAY_IN_MILLISECONDS = 90 * 1000;
	public static final String SHUTDOWN_DELAY_PROPERTY = "com.ibm.vmware.client.shutdown.delay.in.milliseconds";

	/**
	 * Unlike the neighbouring keys, this one has no default value declared with it.
	 */
	public static final String SAVE_SHUTDOWN_PROPERTY = "com.ibm.vmware.client.disable.save.image.shutdown";
	
	public static final String SSL = "SSL";
	public static final String COMMON_NAME = "CN=";
	public static final String COMMA =",";
	public static final String SPACE = " ";
	public static final String PERIOD = ".";
	public static final String COLON = ":";
	public static final String DASH="-";
	public static final String SLASH="/";
	public static final String EMPTY_STRING = "";
	public static final String WILDCARD = "*";
	public static final String NEWLINE = "\n";
	public static final String SINGLE_QUOTE = "'";
	public static final String LEFT_BRACKET = "[";
	public static final String RIGHT_BRACKET = "]";
	public static final String AMPERSAND = "&";
	public static final String HTTPS = "https://";
	public static final String HTTP_PROTOCOL = "http";
	public static final String SDK = "/sdk";
	public static final String VMWARE_PROPERTIES = "vmware.properties";
	
	/**
	 * Each operation has a default timeout in minutes, a property key and a display label. The
	 * default is 240 minutes, four hours, for every operation except Snapshot, whose default is 30
	 * minutes.
	 */
	public static final long DEFAULT_DEPLOY_TIMEOUT_IN_MINUTES = 240;
	public static final String DEPLOY_TIMEOUT_PROPERTY = "com.ibm.vmware.client.deploy.timeout.in.minutes";
	public static final String DEPLOY_OPERATION = "Deploy";
	
	public static final long DEFAULT_DELETE_TIMEOUT_IN_MINUTES = 240;
	public static final String DELETE_TIMEOUT_PROPERTY = "com.ibm.vmware.client.delete.timeout.in.minutes";
	public static final String DELETE_OPERATION = "Delete";
	
	public static final long DEFAULT_START_TIMEOUT_IN_MINUTES = 240;
	public static final String START_TIMEOUT_PROPERTY = "com.ibm.vmware.client.start.timeout.in.minutes";
	public static final String START_OPERATION = "Start";
	
	public static final long DEFAULT_STOP_TIMEOUT_IN_MINUTES = 240;
	public static final String STOP_TIMEOUT_PROPERTY = "com.ibm.vmware.client.stop.timeout.in.minutes";
	public static final String STOP_OPERATION = "Stop";
	
	public static final long DEFAULT_RENAME_TIMEOUT_IN_MINUTES = 240;
	public static final String RENAME_TIMEOUT_PROPERTY = "com.ibm.vmware.client.rename.timeout.in.minutes";
	public static final String RENAME_OPERATION = "Rename";
	
	public static final long DEFAULT_SUSPEND_TIMEOUT_IN_MINUTES = 240;
	public static final String SUSPEND_TIMEOUT_PROPERTY = "com.ibm.vmware.client.suspend.timeout.in.minutes";
	public static final String SUSPEND_OPERATION = "Suspend";
	
	public static final long DEFAULT_RESUME_TIMEOUT_IN_MINUTES = 240;
	public static final String RESUME_TIMEOUT_PROPERTY = "com.ibm.vmware.client.resume.timeout.in.minutes";
	public static final String RESUME_OPERATION = "Resume";
	
	// Default timeout for reconfigure task.
	public static final long DEFAULT_RECONFIGURE_TIMEOUT_IN_MINUTES = 240;
	public static final String RECONFIGURE_TIMEOUT_PROPERTY = "com.ibm.vmware.client.reconfigure.timeout.in.minutes";
	public static final String RECONFIGURE_OPERATION = "Reconfigure";

	// Default timeout for CompatibilityCheck tasks.
	public static final long DEFAULT_COMPAT_CHECK_TIMEOUT_IN_MINUTES = 240;
	public static final String COMPAT_CHECK_TIMEOUT_PROPERTY = "com.ibm.vmware.client.compat.check.timeout.in.minutes";
	public static final String COMPAT_CHECK_OPERATION = "Compatibility Check";

	// Delay between subsequent retries of wait for operation in seconds.
	public static final String WAIT_FOR_RETRY_DELAY_PROPERTY = "com.ibm.vmware.client.wait.for.retry.delay.in.seconds";
	/**
	 * The unit here is seconds, unlike the millisecond retry delays above. The L suffix keeps it a
	 * long like the other defaults.
	 */
	public static final long WAIT_FOR_RETRY_DELAY_DEFAULT = 30L;
	
	// Default timeout for Snapshot tasks.
	public static final long DEFAULT_SNAPSHOT_TIMEOUT_IN_MINUTES = 30;
	public static final String SNAPSHOT_TIMEOUT_PROPERTY = "com.ibm.vmware.client.snapshot.timeout.in.minutes";
	public static final String SNAPSHOT_OPERATION = "Snapshot";
	
	// Number of retry attempts during a wait for operation.
	public static final String WAIT_FOR_RETRY_COUNT_PROPERTY = "com.ibm.vmware.client.wait.for.retry.count";
	/**
	 * Taken together, the two defaults give 20 retries spaced 30 seconds apart, which span 600
	 * seconds, ten minutes.
	 */
	public static final long WAIT_FOR_RETRY_COUNT_DEFAULT = 20L;
	
	// Disable host network caching.
	public static final String VMWARE_DISABLE_HOST_NETWORK_CACHE = "com.ibm.vmware.client.disable.host.network.cache";
	
	// Disable deployment target caching.
	public static final String VMWARE_DISABLE_DEPLOYMENT_TARGET_CACHE = "com.ibm.vmware.client.disable.deployment.target.cache";

	// Property to set the connection timeout.
	public static final String VMWARE_JVM_CONNECT_PROPERTY = "com.ibm.vmware.client.jvm.connect.property";
	/**
	 * The default value names the JDK's internal JAX-WS connect timeout property. The separate
	 * TIMEOUT key carries the timeout value, 180 by default, with no unit given here.
	 */
	public static final String VMWARE_JVM_CONNECT_PROPERTY_DEFAULT="com.sun.xml.internal.ws.connect.timeout";
	public static final String VMWARE_JVM_CONNECT_TIMEOUT = "com.ibm.vmware.client.jvm.connect.timeout";
	public static final long VMWARE_JVM_CONNECT_TIMEOUT_DEFAULT = 180;	
	
	// Property to set the jvm request timeout.
	public static final String VMWARE_JVM_REQUEST_PROPERTY = "com.ibm.vmware.client.jvm.request.property";
	/**
	 * This mirrors the connect pair, but its default value, also 180, is declared further down as
	 * VMWARE_JVM_REQUEST_TIMEOUT_DEFAULT.
	 */
	public static final String VMWARE_JVM_REQUEST_PROPERTY_DEFAULT="com.sun.xml.internal.ws.request.timeout";
	public static final String VMWARE_JVM_REQUEST_TIMEOUT = "com.ibm.vmware.client.jvm.request.timeout";

	// Timeout in seconds for any Guest Operations task.
	public static final long DEFAULT_GUEST_OPERATIONS_TIMEOUT_IN_SECONDS = 300;
	/**
	 * 300 seconds is five minutes.
	 */
	public static final String GUEST_OPERATIONS_TIMEOUT_PROPERTY = "com.ibm.vmware.client.guest.operations.timeout.in.seconds";

	// Timeout in seconds for Wait for Replicator operation
	public static final long DEFAULT_WAIT_FOR_REPLICATOR_TIMEOUT_IN_SECONDS = 120;
	/**
	 * The 120-second default equals TWO_MINUTES_IN_SECONDS, though the two are declared
	 * separately.
	 */
	public static final String WAIT_FOR_REPLICATOR_TIMEOUT_PROPERTY = "com.ibm.vmware.client.wait.for.replicator.timeout.in.seconds";

	// Scripts
	public static final String VMWARE_SET_SSH_KEY_SCRIPT_FILE_NAME = "com.ibm.vmware.client.set.ssh.key.script.file.name";
	/**
	 * These three are property keys for script file names, not file names themselves, and no
	 * default names are declared with them.
	 */
	public static final String VMWARE_REMOVE_SSH_KEYS_SCRIPT_FILE_NAME = "com.ibm.vmware.client.remove.ssh.keys.script.file.name";
	public static final String VMWARE_CHANGE_PASSWORD_SCRIPT_FILE_NAME = "com.ibm.vmware.client.change.password.script.file.name";
	
	/**
	 * This is the default for VMWARE_JVM_REQUEST_TIMEOUT, declared above with the request property
	 * pair.
	 */
	public static final long VMWARE_JVM_REQUEST_TIMEOUT_DEFAULT = 180;
	
	public static final String DEFAULT_CERTIFICATE_PASSWORD = "<certificate-password>";
	
	/**
	 * The first two are milliseconds, 60 * 1000 = 60000 and 1000, while TWO_MINUTES_IN_SECONDS is
	 * an int in seconds. Mixing them needs a conversion by a factor of 1000.
	 */
	public static final long ONE_MINUTE_IN_MILLISECONDS = 60*1000;
	public static final long ONE_SECOND_IN_MILLISECONDS = 1000;
	public static final int TWO_MINUTES_IN_SECONDS = 120;
	
	// Mode of a independent type of a disk.
	public static final String INDEPENDENT_DISK = "independent";
	
	/**
	 * The prefix and suffix frame a user-data ISO name, so an identifier X gives
	 * sce-user-data_X.iso.
	 */
	public static final String VMWARE_USER_DATA_ISO_FILE_NAME_PREFIX = "sce-user-data_";
	public static final String VMWARE_USER_DATA_ISO_FILE_NAME_SUFFIX = ".iso";
}
