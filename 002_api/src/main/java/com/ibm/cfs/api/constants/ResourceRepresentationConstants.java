/*
 * Defines the string keys used as property names in the API's resource representations, one public
 * static final String per key. Entries are grouped mostly in alphabetical order of the constant
 * name, with some related keys kept together further down. Each field is a compile-time constant,
 * so javac copies its value into every class that reads it; after a value changes, dependent
 * classes must be rebuilt or they keep the old key. Several constants share one value, so code
 * that reads or writes under any of them touches the same property.
 */
package com.ibm.cfs.api.constants;

/**
 * JSON representation properties
 */
public class ResourceRepresentationConstants {
    /**
     * Keys are matched as exact strings, so the spelling and letter case of each value are part of
     * the format. Renaming a constant leaves the format alone, but editing its value changes the
     * property name everywhere the constant is used. Always copy a value exactly rather than
     * deriving it from the constant's name, because several names and values below do not
     * correspond word for word.
     */
    public static final String ACCESS                               = "access";
    public static final String ACCOUNT_NUMBER                       = "accountNumber";
    public static final String ACCOUNTS                             = "accounts";
    public static final String ACTION                               = "action";
    public static final String AMOUNT                               = "amount";
    public static final String APPLIANCE                            = "appliance";
    /**
     * Singular and plural keys are separate properties: APPLIANCE holds "appliance" and APPLIANCES
     * holds "appliances". The "Uri" variant on the next line appends "Uri" to the plural, giving
     * "appliancesUri". The same pattern recurs for bills, charges, comments, credits, storages,
     * targets, timestamps, users, virtual servers and workloads, and WORKLOAD_URI applies it to
     * the singular, "workloadUri".
     */
    public static final String APPLIANCES                           = "appliances";
    public static final String APPLIANCES_URI                       = "appliancesUri";
    public static final String ARCHITECTURE                         = "architecture";
    public static final String BACKUPS                              = "backups";
    /**
     * SNAPSHOTS sits next to BACKUPS rather than in its alphabetical place, so scanning the S
     * entries will not find it.
     */
    public static final String SNAPSHOTS                            = "snapshots";
    public static final String BALANCE                              = "balance";
    public static final String BASIC                                = "basic";
    public static final String BILLS                                = "bills";
    public static final String BILLS_URI                            = "billsUri";
    public static final String BLOCKED                              = "blocked";
    /**
     * These counts come in pairs told apart only by the "Ipv6" infix, here "blockedCount" and
     * "blockedIpv6Count". FREE_COUNT with FREE_IPV6_COUNT and USED_COUNT with USED_IPV6_COUNT
     * follow the same form.
     */
    public static final String BLOCKED_COUNT                        = "blockedCount";
    public static final String BLOCKED_IPV6_COUNT                   = "blockedIpv6Count";
    public static final String CAPABILITIES                         = "capabilities";
    public static final String CATEGORY                             = "category";
    public static final String CHANGED_DATE                         = "changedDate";
    public static final String CHARGES                              = "charges";
    public static final String CHARGES_URI                          = "chargesUri";
    public static final String CLASSIFICATION                       = "classification";
    public static final String CLOUD_ID                             = "cloudId";
    public static final String CLOUD_NAME                           = "cloudName";
    public static final String CLOUD_PRODUCTS                       = "cloudProducts";
    public static final String CLOUD_TYPE                           = "cloudType";
    public static final String CLOUD_TYPES                          = "cloudTypes";
    public static final String CLOUD_INFO                           = "cloudInfo";
    public static final String COMMENT                              = "comment";
    public static final String COMMENTS                             = "comments";
    public static final String COMMENTS_URI                         = "commentsUri";
    public static final String COMPLETED                            = "completed";
    public static final String COMPUTER_NAME                        = "computerName";
    public static final String COMPUTER_NAME_PREFIX                 = "computerNamePrefix";
    /**
     * COUNT, "count", is a separate key from the specific counts such as "blockedCount" and
     * "freeCount"; a reader looking up one does not see the others.
     */
    public static final String COUNT                                = "count";
    public static final String CREATION_DATE                        = "creationDate";
    public static final String CREDENTIALS_URI                      = "credentialsUri";
    public static final String CREDITS                              = "credits";
    public static final String CREDITS_URI                          = "creditsUri";
    public static final String CURRENCY                             = "currency";
    public static final String CUSTOMIZATION_URI                    = "customizationUri";
    public static final String DATA_PROPERTIES                      = "dataProperties";
    public static final String DATA_STORE                           = "dataStore";
    public static final String DATE                                 = "date";
    public static final String DEFAULT_PAYMENT_AUTHORIZER           = "defaultPaymentAuthorizer";
    public static final String DELINQUENCY_POLICIES                 = "delinquencyPolicies";
    public static final String DELINQUENCY_POLICY                   = "delinquencyPolicy";
    public static final String DEPLOY_TIME                          = "deployTime";
    public static final String DESCRIPTION                          = "description";
    /**
     * The constant name has no underscore between its two words, while the value is camel-cased as
     * "detachOnly". References must use the name exactly as declared, DETACHONLY.
     */
    public static final String DETACHONLY                           = "detachOnly";
    public static final String DNS1                                 = "dns1";
    public static final String DNS2                                 = "dns2";
    /**
     * DOMAIN and MT_DOMAIN on the next line both hold "domain", so the two constants name one
     * property. Because they are String constants with equal values, they cannot both label cases
     * in the same switch, and as map keys they address the same entry.
     */
    public static final String DOMAIN                               = "domain";
    public static final String MT_DOMAIN                            = "domain";
    /**
     * The MT_ prefix appears only in the constant names. The values "domainId", "domainUri" and
     * "domainName" carry no prefix, and DOMAINS and DOMAIN_SUFFIXES are further separate keys.
     */
    public static final String MT_DOMAIN_ID                         = "domainId";
    public static final String MT_DOMAIN_URI                        = "domainUri";
    public static final String MT_DOMAIN_NAME                       = "domainName";
    public static final String DOMAINS                              = "domains";
    public static final String DOMAIN_SUFFIXES                      = "domainSuffixes";
    public static final String DURATION                             = "duration";
    public static final String EMAIL                                = "email";
    public static final String EMAIL_NOTIFICATIONS                  = "emailNotifications";
    public static final String ENABLED                              = "enabled";
    public static final String END                                  = "end";
    public static final String END_ALLOCATION                       = "endAllocation";
    public static final String END_DATE                             = "endDate";
    public static final String END_TIME                             = "endTime";
    public static final String EVENTS                               = "events";
    public static final String EXECUTION_DATE                       = "executionDate";
    public static final String EXPIRES                              = "expires";
    public static final String FREE                                 = "free";
    /**
     * Twelve capacity keys form a grid of four states (free, used, total, physical) by three
     * resources (cpu, mem, disk). Each value is the state word followed by the capitalised
     * resource word; for example, FREE_MEM gives "free" + "Mem" = "freeMem". The bare FREE key
     * above is a separate property, "free".
     */
    public static final String FREE_CPU                             = "freeCpu";
    public static final String FREE_MEM                             = "freeMem";
    public static final String FREE_DISK                            = "freeDisk";
    public static final String USED_CPU                             = "usedCpu";
    public static final String USED_MEM                             = "usedMem";
    public static final String USED_DISK                            = "usedDisk";
    public static final String TOTAL_CPU                            = "totalCpu";
    public static final String TOTAL_MEM                            = "totalMem";
    public static final String TOTAL_DISK                           = "totalDisk";
    public static final String PHYSICAL_CPU                         = "physicalCpu";
    public static final String PHYSICAL_MEM                         = "physicalMem";
    public static final String PHYSICAL_DISK                        = "physicalDisk";
    public static final String FREE_COUNT                           = "freeCount";
    public static final String FREE_IPV6_COUNT                      = "freeIpv6Count";
    public static final String GATEWAY1                             = "gateway1";
    public static final String GATEWAY2                             = "gateway2";
    public static final String GLOBAL_OBJECT_ID                     = "globalObjectId";
    /**
     * GROUP, "group", and GROUP_BY, "groupBy", are distinct keys, and neither equals the
     * cloud-group keys further down, such as "cloudGroup".
     */
    public static final String GROUP                                = "group";
    public static final String GROUP_BY                             = "groupBy";
    public static final String HOSTNAME                             = "hostname";
    public static final String HOSTNAME_PREFIX                      = "hostnamePrefix";
    public static final String HOST_TABLE_ENTRIES                   = "hostTableEntries";
    /**
     * The value drops a word from the constant name: HYPERVISOR_TYPE writes "hypervisor", not
     * "hypervisorType". HYPERVISOR_VERSION on the next line keeps its full form,
     * "hypervisorVersion".
     */
    public static final String HYPERVISOR_TYPE                      = "hypervisor";
    public static final String HYPERVISOR_VERSION                   = "hypervisorVersion";
    /**
     * ID, "id", and IDENTIFIER, "identifier", are different keys. The named identifiers, such as
     * "userId" and "ownerId", are further keys of their own.
     */
    public static final String ID                                   = "id";
    public static final String IDENTIFIER                           = "identifier";
    public static final String IDENTIFIER_VALUES                    = "identifierValues";
    public static final String INCREMENT                            = "increment";
    public static final String INCREMENT_TYPE                       = "incrementType";
    public static final String INSTANCES                            = "instances";
    public static final String INVOICE                              = "invoice";
    /**
     * IP, "ip", and IP_ADDRESS, "ipAddress", are different properties, and IP_ADDRESSES,
     * "ipAddresses", is the plural form.
     */
    public static final String IP                                   = "ip";
    public static final String IP_ADDRESS                           = "ipAddress";
    public static final String IP_ADDRESS_POOL_URI                  = "ipAddressPoolUri";
    public static final String IP_ADDRESS_POOLS                     = "ipAddressPools";
    public static final String IP_ADDRESS_RANGE                     = "ipAddressRange";
    public static final String IP_ADDRESSES                         = "ipAddresses";
    public static final String IP_ADDRESSES_URI                     = "ipAddressesUri";
    /**
     * Each IPv6 network key prefixes its IPv4 counterpart with "ipv6"; for example,
     * START_ALLOCATION "startAllocation" pairs with IPV6_START_ALLOCATION "ipv6StartAllocation".
     * IPV6_GATEWAY has no number, while the IPv4 gateways are GATEWAY1 and GATEWAY2.
     */
    public static final String IPV6_DNS1                            = "ipv6Dns1";
    public static final String IPV6_DNS2                            = "ipv6Dns2";
    public static final String IPV6_END_ALLOCATION                  = "ipv6EndAllocation";
    public static final String IPV6_GATEWAY                         = "ipv6Gateway";
    public static final String IPV6_PREFIX_LENGTH                   = "ipv6PrefixLength";
    public static final String IPV6_START_ALLOCATION                = "ipv6StartAllocation";
    /**
     * Keys named IS_ keep the "is" prefix in their values, so IS_ADMIN writes "isAdmin".
     * USE_CLOUD_EXPIRATION_POLICY and ORIGINAL_CLOUD_ID are placed inside this run but do not
     * follow that form.
     */
    public static final String IS_ADMIN                             = "isAdmin";
    public static final String IS_APPROVER                          = "isApprover";
    public static final String IS_BLOCKED                           = "isBlocked";
    public static final String IS_COMPLETE                          = "isComplete";
    public static final String IS_DEFAULT                           = "isDefault";
    public static final String IS_DELINQUENT                        = "isDelinquent";
    public static final String IS_ENABLED                           = "isEnabled";
    public static final String IS_PUBLIC                            = "isPublic";
    public static final String IS_STAGING                           = "isStaging";
    public static final String USE_CLOUD_EXPIRATION_POLICY          = "useCloudExpirationPolicy";
    public static final String IS_USED                              = "isUsed";
    public static final String IS_HIDDEN                            = "isHidden";
    public static final String ORIGINAL_CLOUD_ID                    = "originalCloudId";
    /**
     * KEYSTORE_PASSWORD, PASSWORD, OLD_PASSWORD, WINDOWS_DOMAIN_PASSWORD and QPID_PASSWORD are
     * five distinct keys. A value sent under one is not read under another.
     */
    public static final String KEYSTORE_PASSWORD                    = "keystorePassword";
    public static final String LABEL                                = "label";
    public static final String LOCALE                               = "locale";
    public static final String LOG                                  = "log";
    public static final String LOGS_URI                             = "logsUri";
    public static final String LOW_FUNDS_THRESHOLD                  = "lowFundsThreshold";
    public static final String MAX                                  = "max";
    /**
     * Unlike most keys, MAXLEN is written all in lower case, "maxlen", so a camel-cased "maxLen"
     * would be a different property.
     */
    public static final String MAXLEN                               = "maxlen";
    public static final String MEMBERS                              = "members";
    public static final String MESSAGE                              = "message";
    public static final String METERING_INTERVAL                    = "meteringInterval";
    public static final String METRICS                              = "metrics";
    public static final String MIN                                  = "min";
    public static final String MOCK                                 = "mock";
    public static final String MOCK_TYPE                            = "mockType";
    public static final String MULTIPLE_SELECTION_OPTIONS           = "multipleSelectionOptions";
    /**
     * NAME, "name", is shared by every resource that uses a plain name. Qualified names such as
     * "cloudName", "projectName" and "resourceName" have constants of their own.
     */
    public static final String NAME                                 = "name";
    public static final String NETWORK_ID                           = "networkId";
    public static final String NETWORK_CONFIGURATIONS               = "networkConfigurations";
    public static final String NETWORKS                             = "networks";
    public static final String NETWORK_TYPE                         = "networkType";
    /**
     * Acronyms stay upper case in some values ("obtainFromDNS" here, "useDHCP" and "useDHCPv6"
     * below) but are lower-cased in others, such as "ipv6Dns1" and "sslEnabled".
     */
    public static final String OBTAIN_FROM_DNS                      = "obtainFromDNS";
    public static final String OBJECT_ID                            = "objectId";
    public static final String OBJECT_TYPE                          = "objectType";
    public static final String OPTIONS                              = "options";
    public static final String ORIGINATOR                           = "originator";
    public static final String OWNER                                = "owner";
    public static final String PARAMETERS                           = "parameters";
    public static final String PARAMETERS_URI                       = "parametersUri";
    public static final String PASSWORD                             = "password";
    public static final String PAYMENT_AUTHORIZERS                  = "paymentAuthorizers";
    public static final String PAYMENT_SYSTEM                       = "paymentSystem";
    public static final String PHYSICAL_NETWORK                     = "physicalNetwork";
    public static final String PORT                                 = "port";
    public static final String PRICE                                = "price";
    /**
     * The value reverses the word order of the constant name: PRICE_ACTUAL writes "actualPrice".
     */
    public static final String PRICE_ACTUAL                         = "actualPrice";
    public static final String PRICE_INTERVAL                       = "priceInterval";
    public static final String PRODUCT                              = "product";
    public static final String PROJECT                              = "project";
    public static final String PROJECT_URI                          = "projectUri";
    public static final String PROJECT_NAME                         = "projectName";
    public static final String PROJECTS                             = "projects";
    public static final String PROPERTIES                           = "properties";
    public static final String REQUEST_DATE                         = "requestDate";
    public static final String REQUEST_HANDLERS                     = "requestHandlers";
    public static final String REQUESTOR                            = "requestor";
    public static final String REQUESTS                             = "requests";
    public static final String REQUIRED                             = "required";
    public static final String RESOLUTION_DATE                      = "resolutionDate";
    public static final String RESOLVER                             = "resolver";
    public static final String RESOURCES                            = "resources";
    public static final String RESOURCE_VALUES                      = "resourceValues";
    public static final String REVISION                             = "revision";
    public static final String REVISION_COMMENTS                    = "revisionComments";
    public static final String ROLE                                 = "role";
    public static final String RULES                                = "rules";
    public static final String SEVERITY                             = "severity";
    public static final String SHARED                               = "shared";
    public static final String SINGLE_SELECTION_OPTIONS             = "singleSelectionOptions";
    public static final String SIZE                                 = "size";
    public static final String START_ALLOCATION                     = "startAllocation";
    /**
     * THIN_PROVISIONED and SPECIFICATION_VERSION interrupt the alphabetical run between
     * START_ALLOCATION and STARTED.
     */
    public static final String THIN_PROVISIONED                     = "thinProvisioned";
    public static final String SPECIFICATION_VERSION                = "specificationVersion";
    public static final String STARTED                              = "started";
    public static final String STARTING_BALANCE                     = "startingBalance";
    public static final String START                                = "start";
    public static final String START_TIME                           = "startTime";
    /**
     * STATE "state", STATS "stats" and STATUS "status" differ by only a few letters but are three
     * separate properties.
     */
    public static final String STATE                                = "state";
    public static final String STATS                                = "stats";
    public static final String STATUS                               = "status";
    public static final String STORAGE                              = "storage";
    public static final String STORAGES                             = "storages";
    /**
     * The STORAGE_ prefix is not in these values: STORAGE_PATH writes "path" and STORAGE_TYPE
     * writes "type". The latter equals TYPE further down, so both constants name the same
     * property.
     */
    public static final String STORAGE_PATH                         = "path";
    public static final String STORAGE_TYPE                         = "type";
    public static final String STORAGES_URI                         = "storagesUri";
    public static final String SUBNET                               = "subnet";
    public static final String SUBTYPE                              = "subtype";
    /**
     * VALUE_FROM is placed among the S entries. Its value "valueFrom" is distinct from
     * VALUE_ORIGIN's "valueOrigin", found near the V entries.
     */
    public static final String VALUE_FROM                           = "valueFrom";
    public static final String SYSTEM_DOMAIN_NAME                   = "systemDomainName";
    /**
     * The value is "systemHostname", with a lower-case n, matching HOSTNAME's "hostname" rather
     * than the HOST_NAME split in the constant name. SYSTEM_DOMAIN_NAME keeps "Name" capitalised,
     * "systemDomainName".
     */
    public static final String SYSTEM_HOST_NAME                     = "systemHostname";
    public static final String TARGET                               = "target";
    public static final String TARGET_URI                           = "targetUri";
    public static final String TARGETS                              = "targets";
    public static final String TARGETS_URI                          = "targetsUri";
    public static final String TIMEOUT                              = "timeout";
    /**
     * TIMESTAMP writes "timestamp", while TIME a few entries down writes "timeStamp". Since keys
     * are compared case-sensitively, these are two different properties, and TIMESTAMPS,
     * "timestamps", is a third.
     */
    public static final String TIMESTAMP                            = "timestamp";
    public static final String TIMESTAMPS                           = "timestamps";
    public static final String TIMESTAMPS_URI                       = "timestampsUri";
    public static final String TIMEZONE                             = "timezone";
    public static final String TOTAL                                = "total";
	/**
	 * TYPE holds the same value as STORAGE_TYPE, "type", so both constants name one property and
	 * cannot both be case labels in a single switch.
	 */
	public static final String TYPE                                 = "type";
    public static final String TIME                                 = "timeStamp";
    /**
     * Both values are fully lower case, "udrs" and "udrfiles". They match URIConstants.UDRS_PATH
     * and UDR_FILES_PATH without the leading slash.
     */
    public static final String UDRS                                 = "udrs";
    public static final String UDR_FILES                            = "udrfiles";
    public static final String FILE                                 = "file";
    public static final String DIRECTORY                            = "directory";
    public static final String UNIT_PRICE                           = "unitPrice";
    public static final String UNITS                                = "units";
    public static final String UPTIME                               = "uptime";
    public static final String URI                                  = "uri";
    public static final String USE_DHCP                             = "useDHCP";
    /**
     * The constant name ends in a lower-case v, USE_DHCPv6, and must be referenced with that
     * spelling. Its value is "useDHCPv6".
     */
    public static final String USE_DHCPv6                           = "useDHCPv6";
    public static final String USED                                 = "used";
    public static final String USED_COUNT                           = "usedCount";
    public static final String USED_IPV6_COUNT                      = "usedIpv6Count";
    public static final String USER                                 = "user";
    public static final String USER_ID                              = "userId";
    /**
     * USER "user", USER_ID "userId", USERNAME "username" and USERS "users" are four separate keys.
     * QPID_USERNAME and WINDOWS_DOMAIN_USER are further distinct ones.
     */
    public static final String USERNAME                             = "username";
    public static final String USERS                                = "users";
    public static final String USERS_URI                            = "usersUri";
    public static final String VALUE                                = "value";
    public static final String VALUES                               = "values";
    public static final String VALUE_ORIGIN                         = "valueOrigin";
    public static final String VERSION                              = "version";
    public static final String VERSIONS                             = "versions";
    public static final String VIRTUAL_SERVERS                      = "virtualServers";
    public static final String VIRTUAL_SERVERS_URI                  = "virtualServersUri";
    public static final String VLAN_ID                              = "vlanId";
    public static final String WINDOWS_DOMAIN                       = "windowsDomain";
    public static final String WINDOWS_DOMAIN_PASSWORD              = "windowsDomainPassword";
    public static final String WINDOWS_DOMAIN_USER                  = "windowsDomainUser";
    public static final String WINS1                                = "wins1";
    public static final String WINS2                                = "wins2";
    public static final String WORKGROUP                            = "workgroup";
    public static final String WORKLOAD                             = "workload";
    public static final String WORKLOAD_URI                         = "workloadUri";
    public static final String WORKLOADS                            = "workloads";
    public static final String WORKLOADS_URI                        = "workloadsUri";
    /**
     * The constant is named for a UUID, but the property it writes is the generic "key".
     */
    public static final String UUID_KEY                             = "key";
    public static final String OLD_PASSWORD                         = "oldPassword";
    public static final String NOTIFICATION_FREQUENCY               = "notificationFrequency";
    public static final String NOTIFICATION_START                   = "notificationStart";
    /**
     * Expiration-policy keys run from here to EXPIRATION_REQUEST_DATE. The next key extends this
     * value with "WithoutSetting", giving "maxExpirationPeriodWithoutSetting", and is a distinct
     * property.
     */
    public static final String MAX_EXPIRATION_PERIOD                = "maxExpirationPeriod";
    public static final String MAX_EXPIRATION_PERIOD_WITHOUT_SETTING 		= "maxExpirationPeriodWithoutSetting";
    public static final String MAX_EXTENSION_PERIOD 						= "maxExtensionPeriod";
    public static final String GRACE_PERIOD 								= "gracePeriod";
    public static final String WORKLOAD_EXPIRATION_SETTING_APPLIABLE 		= "workloadExpirationSettingAppliable";
    public static final String ENABLE_EXTENSION              = "enableExtension";
    public static final String DELETE_AFTER_GRACE            = "deleteAfterGrace";
    public static final String EXPIRATION_DAYS                       = "expirationDays";
    public static final String EXPIRATION_REQUEST_DATE        = "expirationRequestDate";
    /**
     * Certificate-detail keys run from here through MD5_FINGERPRINT. ISSUED_TO, SUBJECT and
     * SUBJECT_ALTERNATIVE_NAMES are separate keys, written "issuedTo", "subject" and
     * "subjectAlternativeNames".
     */
    public static final String CERTIFICATE                          = "certificate";
    public static final String TRUSTED                              = "trusted";
    public static final String ISSUED_TO                            = "issuedTo";
    public static final String SUBJECT                              = "subject";
	public static final String SUBJECT_ALTERNATIVE_NAMES             = "subjectAlternativeNames";
    public static final String ISSUER                               = "issuer";
    public static final String JMSPORT                               = "jmsPort";
    /**
     * The constant is named JMSSSLEnabled but writes "isJmsSSL", following the "is" form.
     * SSL_ENABLED below writes "sslEnabled" instead.
     */
    public static final String JMSSSLEnabled                        = "isJmsSSL";
    public static final String SERIAL_NUMBER                        = "serialNumber";
    public static final String VALID_FROM                           = "validFrom";
    public static final String VALID_TO                             = "validTo";
    /**
     * The two fingerprint keys differ only by their algorithm prefix, "sha1Fingerprint" and
     * "md5Fingerprint". Neither equals the plain FINGERPRINT key, "fingerprint", listed with the
     * key-pair entries below.
     */
    public static final String SHA1_FINGERPRINT                     = "sha1Fingerprint";
    public static final String MD5_FINGERPRINT                      = "md5Fingerprint";
    public static final String IS_LOCKED                            = "isLocked";
    public static final String LOCK_DATE                            = "lockDate";
    public static final String CLOUD_GROUP                          = "cloudGroup";
    public static final String CLOUD_GROUP_ID                       = "cloudGroupId";
    public static final String CLOUD_GROUP_URI                      = "cloudGroupUri";
    /**
     * CREATOR writes "creator", whereas WORKLOAD_CREATOR further down writes "owner", the same
     * value as OWNER.
     */
    public static final String CREATOR                               = "creator";
    public static final String RESOURCE_TYPE                         = "resourceType";
    /**
     * The value ends in upper-case "ID", "resourceID", while other identifier keys such as
     * "ownerId", "userId" and "cloudGroupId" end in "Id". A lookup for "resourceId" would
     * therefore not match this property.
     */
    public static final String RESOURCE_ID                           = "resourceID";
    public static final String RESOURCE_NAME                         = "resourceName";
    public static final String CLOUD_GROUP_NAME                     = "cloudGroupName";

    public static final String OWNER_ID                              = "ownerId";
    public static final String OWNER_TYPE                            = "ownerType";
    /**
     * Pairs with USE_CLOUD_EXPIRATION_POLICY above; both values begin with "useCloud" and name
     * separate properties.
     */
    public static final String USE_CLOUD_APPROVAL_POLICY            = "useCloudApprovalPolicy";
    public static final String IS_CURRENT_SNAPSHOT                  = "isCurrentSnapshot";

    /**
     * The "qpid" prefix keeps QPID_USERNAME and QPID_PASSWORD apart from the plain USERNAME and
     * PASSWORD keys.
     */
    public static final String TENANT_NAME       = "tenantName";
    public static final String QPID_USERNAME     = "qpidUsername";
    public static final String QPID_PASSWORD     = "qpidPassword";

    public static final String REPOSITORIES = "repositories";
    public static final String REPOSITORY = "repository";
    public static final String IS_MASTER = "isMaster";

    /**
     * KEYPAIRS is fully lower case, "keypairs", matching URIConstants.KEYPAIRS_PATH without its
     * slash. PUBLIC_KEY and PRIVATE_KEY are camel-cased, "publicKey" and "privateKey".
     */
    public static final String PUBLIC_KEY = "publicKey";
    public static final String KEYPAIRS = "keypairs";
    public static final String PRIVATE_KEY = "privateKey";
    public static final String FINGERPRINT = "fingerprint";


	public static final String SSL_ENABLED = "sslEnabled";
	
	/**
	 * Holds "owner", the same value as OWNER. Reading or writing under either constant touches one
	 * property, and the two cannot both label cases of one switch.
	 */
	public static final String WORKLOAD_CREATOR = "owner";
	
	public static final String VOLUME        			= "volume";
	public static final String VOLUMES        			= "volumes";
    /**
     * These two values use snake case, "volume_id" and "server_id", unlike the camel case used
     * elsewhere, so a "volumeId" spelling would be a different key.
     */
    public static final String VOLUME_ID                   = "volume_id";
    public static final String SERVER_ID                   = "server_id";
    public static final String DEVICE        			= "device";

    /**
     * The constant name mentions targets, but the property it writes is "children".
     */
    public static final String CHILDREN_TARGETS          = "children";
	
	/**
	 * These IS_ keys sit outside the earlier IS_ run. The last one keeps an upper-case acronym in
	 * "isSCEAdmin".
	 */
	public static final String IS_DEPLOYABLE = "isDeployable";
    public static final String IS_DOMAIN_ADMIN = "isDomainAdmin";
    public static final String IS_SCE_ADMIN = "isSCEAdmin";
    
    
    public static final String PARENT = "parent";
    /**
     * ATTACHMENTS writes "attachments", while URIConstants.ATTACHMENTS_PATH is
     * "/volume-attachments", so the property name and the path segment differ.
     */
    public static final String ATTACHMENTS = "attachments";
    // openstack endpoints
    public static final String REGIONS = "regions";
    /**
     * REGIONS and REGION_NAME are distinct properties, "regions" and "regionName".
     */
    public static final String REGION_NAME = "regionName";
}
