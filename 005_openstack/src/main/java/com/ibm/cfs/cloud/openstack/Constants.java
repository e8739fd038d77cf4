package com.ibm.cfs.cloud.openstack;

import com.ibm.cfs.core.resources.VirtualServer;

/**
 * These values are used as keys and property names wherever they are referenced, so changing a
 * value also changes the key read or written there.
 */
public class Constants {
    /*
     * Think carefully before adding any new value to this class. Only add items that are general in nature, or commonly used. Example: separators, stand alone space, period, punctual, and 
     * "blank" line. If you only use your values once only, do not add your value here, just used it in the code with comments.
     */
    public static final String OPENSTACK = "OpenStack";
    public static final String IAASGATEWAY = "IaaSGateway";
    public static final String SSL = "SSL";
    /**
     * Includes the trailing "=", so only the name value needs appending, e.g. "CN=" + host.
     */
    public static final String COMMON_NAME = "CN=";
    /**
     * This is the separator used in the service user lists SERVICE_USERS_VALUE and
     * SERVICE_USERS_EXTRA.
     */
    public static final String COMMA = ",";
    public static final String SPACE = " ";
    public static final String PERIOD = ".";
    public static final String COLON = ":";
    public static final String DASH = "-";
    public static final String SLASH = "/";

    public static final String EMPTY_STRING = "";
    public static final String WILDCARD = "*";
    /**
     * The platform line separator is read once when the class loads. It is "\n" or "\r\n"
     * depending on the host JVM, not a fixed value.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");
    /**
     * Includes "://", so a host name can be appended directly with no extra separator.
     */
    public static final String HTTPS = "https://";

    public static final String DEFAULT_CERTIFICATE_PASSWORD = "<certificate-password>";

    /**
     * Maps a lowercase architecture name to the wider VirtualServer.Architecture family, and
     * several names share one family: ppc, ppc64 and ppcemb all map to Power.
     */
    public enum OpenStackArchitecture {
        PPC("ppc", VirtualServer.Architecture.Power), PPC64("ppc64", VirtualServer.Architecture.Power), PPCEMB("ppcemb", VirtualServer.Architecture.Power), X86_64("x86_64",
                VirtualServer.Architecture.x86), X64("x64", VirtualServer.Architecture.x86), I686("i686", VirtualServer.Architecture.x86), S390("s390", VirtualServer.Architecture.z), S390X("s390x",
                VirtualServer.Architecture.z);

        private String name;
        private VirtualServer.Architecture category;

        private OpenStackArchitecture(String name, VirtualServer.Architecture category) {
            this.name = name;
            this.category = category;
        }

        public String getName() {
            return this.name;
        }

        public VirtualServer.Architecture getCategory() {
            return this.category;
        }

        /**
         * The trimmed name is matched case-insensitively against the constants checked below, and
         * its category is returned. Null input, or a name none of the checks match, returns null,
         * so callers must handle null. For example, " PPC64 " maps to Power.
         */
        public static VirtualServer.Architecture getArchitecture(String name) {
            if (name != null) {
                name = name.trim(); // removing leading and trailing white spaces
                if (PPC.getName().equalsIgnoreCase(name)) {
                    return PPC.getCategory();
                } else if (PPC64.getName().equalsIgnoreCase(name)) {
                    return PPC64.getCategory();
                } else if (PPCEMB.getName().equalsIgnoreCase(name)) {
                    return PPCEMB.getCategory();
                } else if (X86_64.getName().equalsIgnoreCase(name)) {
                    return X86_64.getCategory();
                } else if (X64.getName().equalsIgnoreCase(name)) {
                    return X64.getCategory();
                } else if (I686.getName().equalsIgnoreCase(name)) {
                    return I686.getCategory();
                } else if (S390.getName().equalsIgnoreCase(name)) {
                    return S390.getCategory();
                } else if (S390X.getName().equalsIgnoreCase(name)) {
                    return S390X.getCategory();
                }
            }
            return null;
        }
    }

    // Config drive property names
    public final static String CONFIG_NAME = "config.name";

    public final static String CONFIG_UUID = "config.uuid";

    public final static String CONFIG_IMAGEID = "config.imageId";

    public final static String CONFIG_IMAGENAME = "config.imageName";

    public final static String CONFIG_IMAGEARCHITECTURE = "config.imageArchitecture";

    public final static String CONFIG_TENANTID = "config.tenantId";

    public final static String CONFIG_TENANTNAME = "config.tenantName";

    public final static String CONFIG_KEYNAME = "config.keyName";

    public final static String CONFIG_FLAVORID = "config.flavorId";

    public final static String CONFIG_NUMCPU = "config.numCPU";

    public final static String CONFIG_MEMORYMB = "config.memoryMB";

    public final static String CONFIG_VOLUMESATTACHED = "config.volumesAttached";

    // Runtime params for the server.
    public final static String RUNTIME_INSTANCENAME = "runtime.instanceName"; // OS-EXT-SRV-ATTR:instance_name

    public final static String RUNTIME_USERID = "runtime.userId"; // user_id

    public final static String RUNTIME_POWERSTATE = "runtime.powerState"; // OS-EXT-STS:power_state

    public final static String RUNTIME_STATUS = "runtime.status"; // status

    public final static String RUNTIME_TASKSTATE = "runtime.taskState"; // OS-EXT-STS:task_state

    public final static String RUNTIME_HOST = "runtime.host"; // OS-EXT-SRV-ATTR:host

    public final static String RUNTIME_HOSTID = "runtime.hostId"; // hostId

    public final static String GUEST_HOSTNAME = "guest.hostName";

    public final static String GUEST_IPADDRESSES = "guest.ipAddresses";

    public final static String RUNTIME_CREATED = "runtime.created"; // created

    public final static String RUNTIME_UPDATED = "runtime.updated"; // updated

    public final static String RUNTIME_DISKCONFIG = "runtime.diskConfig"; // OS-DCF:diskConfig

    public final static String RUNTIME_CONFIGDRIVE = "runtime.configDrive"; // config_drive

    public final static String RUNTIME_ACCESSIPV4 = "runtime.accessIPv4"; // accessIPv4

    public final static String RUNTIME_ACCESSIPV6 = "runtime.accessIPv6"; // accessIPv6

    public final static String RUNTIME_PROGRESS = "runtime.progress"; // progress

    // for powervc hypervisor properites
    public final static String RUNTIME_HYPERVISOR_HOSTNAME = "runtime.hypervisor.hostname";

    public final static String RUNTIME_HYPERVISOR_TYPE = "runtime.hypervisor.type";

    // metadata tag name to be added to the deployment purpose
    public static final String SCE_SERVER_BACKUP_VOL = "SCE_SERVER_BACKUP_VOL";

    // metadata tag name to be added when the backup is started
    public static final String SCE_SERVER_BACKINGUP_VOL = "SCE_SERVER_BACKINGUP_VOL";

    // metadata tag name to be added to the metadata of the server to keep the device name of backup volume
    public static final String SCE_SERVER_BACKUP_VOL_ORIGINAL_NAME = "SCE_SERVER_BACKUP_VOL_ORIGINAL_NAME";

    // prefix metadata tag to be added to the metadata of the server to keep the id of backup volume
    public static final String PREFIX_SCE_SERVER_BACKUP_VOL_ID = "SCE_SERVER_BACKUP_VOL_ID_";

    // prefix metadata tag to be added to the metadata of the server to keep the device name of backup volume
    public static final String PREFIX_SCE_SERVER_BACKUP_VOL_DEVICE_NAME = "SCE_SERVER_BACKUP_VOL_DEVICE_NAME_";

    // metadata tag name to be added to the metadata of the server when the backup image saved in glance
    public static final String SCE_SERVER_BACKUP_IMAGE_ID = "SCE_SERVER_BACKUP_IMAGE_ID";

    // metadata tag name to be added to the metadata of the server to keep target mounting point of backup volume
    public static final String SCE_SERVER_BACKUP_VOL_DEVICE_NAME = "SCE_SERVER_BACKUP_VOL_DEVICE_NAME";

    public static final int IP_VERSION_V4 = 4;

    public static final int IP_VERSION_V6 = 6;

    public static final String OPENSTACK_TENANT_PROPERTY = "com.ibm.cfs.cloud.openstack.tenant.name";

    public static final String OPENSTACK_DOMAIN_PROPERTY = "com.ibm.cfs.cloud.openstack.domain.name";

    // user domain name
    public static final String DEFAULT_DOMAIN_NAME = "Default";

    // user domain ID
    public static final String DEFAULT_DOMAIN_ID = "default";

    public static final String CLOUD_GROUP_NAME_PROPERTY = "com.ibm.cfs.cloud.group.name";

    // list of service users to be filtered out
    public static final String SERVICE_USERS_PROPERTY = "com.ibm.cfs.cloud.openstack.service.users";

    // default service users to be filtered out
    public static final String SERVICE_USERS_VALUE = "cinder,glance,keystone,nova,quantum,neutron,sceagent,gwagent,powervc";

    // additional service users to be filtered out
    public static final String SERVICE_USERS_EXTRA = "ceilometer,heat";

    // list of service project names to be filtered out
    public static final String SERVICE_PROJECTS_PROPERTY = "com.ibm.cfs.cloud.openstack.service.projects";

    /**
     * Property names here use two prefixes, com.ibm.cfs.cloud and com.ibm.openstack.cloud, so copy
     * the exact string when reading one.
     */
    public static final String CONFIG_DRIVE_METADATA_ENABLED_PROPERTY = "com.ibm.openstack.cloud.config.drive.metadata.enabled";

    public static final String CLOUD_TRUST_SECURITY_CERTIFICATE_PROPERTY = "com.ibm.cfs.cloud.trust.security.certificate";

    public static final String SECURITY_GROUPS_HIDDEN_PROPERTY = "com.ibm.openstack.cloud.security.groups.deployment.property.hidden";

    /**
     * Kept as the string "true" so it can serve directly as a property default;
     * Boolean.parseBoolean on it gives true.
     */
    public static final String SECURITY_GROUPS_HIDDEN_DEFAULT = Boolean.TRUE.toString();

    public static final String BOOT_VOLUME_HIDDEN_PROPERTY = "com.ibm.openstack.cloud.boot.volume.deployment.property.hidden";

    /**
     * Same form as SECURITY_GROUPS_HIDDEN_DEFAULT: the string "true".
     */
    public static final String BOOT_VOLUME_HIDDEN_DEFAULT = Boolean.TRUE.toString();

    /**
     * This is a property name, not a version value. The version is read from the property it
     * names.
     */
    public static final String IDENTITY_SERVICE_API_VERSION = "com.ibm.openstack.client.identity.service.api.version";

    // Powervc properties
    public final static String POWERVC_EGO_PLACEMENT_POLICY_INSTANCE_PROPERTY = "runtime.pvc_ego_placement_policy";

    public final static String POWERVC_INSTANCEID_INSTANCE_PROPERTY = "runtime.pvc_id";

    public final static String POWERVC_INSTANCE_HEALTH_STATUS_INSTANCE_PROPERTY = "runtime.pvc_instance_health_status";

    public static final String BACKUP_SERVER_TIMEOUT_PROPERTY = "com.ibm.cfs.cloud.openstack.backup.server.timeout";
    // property for the backup volume timeout
    public static final String BACKUP_VOLUME_TIMEOUT_PROPERTY = "com.ibm.cfs.cloud.openstack.backup.volume.timeout";

    // default timeout value seconds for large amout of servers deploy
    public static final long DEFAULT_WAIT_FOR_SERVER_DEPLOY_TIMEOUT_IN_SECONDS = 300;
    // timeout value seconds for servers deploy. the timout value can be configurable via this property
    public static final String WAIT_FOR_SERVER_DEPLOY_TIMEOUT_PROPERTY = "com.ibm.cfs.cloud.openstack.restorebackup.wait.for.server.deploy.timeout.in.seconds";

    // default timeout value seconds for volume creation
    public static final long DEFAULT_WAIT_FOR_VOLUME_CREAT_TIMEOUT_IN_SECONDS = 300;
    // timeout value seconds for volume creation. the timout value can be configurable via this property
    public static final String WAIT_FOR_VOLUME_CREATE_TIMEOUT_PROPERTY = "com.ibm.cfs.cloud.openstack.restorebackup.wait.for.volume.create.timeout.in.seconds";

}
