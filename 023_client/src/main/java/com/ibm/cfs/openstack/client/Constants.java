/*
 * Gathers the fixed text and numbers an OpenStack REST client needs to talk to compute, image,
 * volume, network and identity services. It covers URI path segments, query-parameter prefixes,
 * HTTP header names and status codes, JSON member names for request and response bodies, and
 * configuration property names paired with their defaults. The class has no methods and no
 * instance state, and every field is public static final. Except
 * DEFAULT_SERVER_NETWORK_PORT_RELEASE_TIMEOUT_IN_SECONDS, which is a boxed Long, each field is a
 * compile-time constant that the Java compiler copies into the classes that read it, so a changed
 * value takes effect there only after those classes are recompiled.
 */
package com.ibm.cfs.openstack.client;

/**
 * This class contains several constants used in the client.
 * 
 */
public class Constants {

	public static final String OPENSTACK = "OpenStack"; //$NON-NLS-1$
	
	/**
	 * Path segments like this one start with a slash and end without one, so they join by plain
	 * concatenation onto a base URL or onto each other. For example, SERVERS_URI followed by
	 * DETAIL_URI gives "/servers/detail". Where an identifier sits between two segments, SLASH has
	 * to go before the identifier.
	 */
	public static final String OS_KSADM_URI = "/OS-KSADM"; //$NON-NLS-1$
	/**
	 * Holds the short token path; AUTH_TOKENS_URI further down holds "/auth/tokens", and the two
	 * strings address different resources, so swapping one for the other changes the request
	 * target.
	 */
	public static final String TOKENS_URI = "/tokens"; //$NON-NLS-1$
	public static final String TENANTS_URI = "/tenants"; //$NON-NLS-1$
	/**
	 * Unlike the segments around it this value has no leading slash, so it cannot be appended
	 * straight after a path the way "/tenants" can; whatever joins it must supply the separator
	 * itself.
	 */
	public static final String LICENSE_KEY_URL = "licensing"; //$NON-NLS-1$
	public static final String DOMAINS_URI = "/domains"; //$NON-NLS-1$
	/**
	 * "/tenant" is a prefix of TENANTS_URI "/tenants", so a startsWith test against this constant
	 * also matches the plural path; only an equals test tells them apart.
	 */
	public static final String TENANT_URI = "/tenant"; //$NON-NLS-1$
	public static final String IMAGES_URI = "/images"; //$NON-NLS-1$
	public static final String FLAVORS_URI = "/flavors"; //$NON-NLS-1$
	/**
	 * Built as FLAVORS_URI + SLASH + id + this value, an id of 42 gives
	 * "/flavors/42/os-extra_specs".
	 */
	public static final String FLAVOR_EXTRA_SPECS_URI = "/os-extra_specs"; //$NON-NLS-1$
	public static final String OS_SECURITY_GROUPS_URI = "/os-security-groups"; //$NON-NLS-1$
	public static final String OS_AVAILABILITY_ZONE_URI = "/os-availability-zone"; //$NON-NLS-1$
	public static final String SERVERS_URI = "/servers"; //$NON-NLS-1$
	/**
	 * Goes after a single server's path: SERVERS_URI + SLASH + "abc" + ACTION_URI yields
	 * "/servers/abc/action". The action names further down, such as REBOOT_JSON_KEY and
	 * OS_START_JSON_KEY, are body member names in the compute API and not path parts.
	 */
	public static final String ACTION_URI = "/action"; //$NON-NLS-1$
	/**
	 * VOLUME_ATTACHMENTS_URI and OS_VOLUME_ATTACHMENTS_URI differ only by the "os-" prefix; they
	 * are separate paths, not aliases, and the same holds for the volumes and snapshots pairs
	 * below.
	 */
	public static final String VOLUME_ATTACHMENTS_URI = "/volume_attachments"; //$NON-NLS-1$
	public static final String OS_KEYPAIRS_URI = "/os-keypairs"; //$NON-NLS-1$
	public static final String OS_VOLUMES_URI = "/os-volumes"; //$NON-NLS-1$
	public static final String OS_SNAPSHOTS_URI = "/os-snapshots"; //$NON-NLS-1$
	public static final String OS_VOLUMES_BOOT_URI = "/os-volumes_boot"; //$NON-NLS-1$
	public static final String OS_VOLUME_ATTACHMENTS_URI = "/os-volume_attachments"; //$NON-NLS-1$
	public static final String PROVIDERS_URI = "/providers"; //$NON-NLS-1$
	/**
	 * The same one-character text as SLASH; appended to an endpoint it asks for the root of that
	 * service.
	 */
	public static final String VERSION_URI = "/"; //$NON-NLS-1$
	public static final String DETAIL_URI = "/detail"; //$NON-NLS-1$
	public static final String ROLES_URI = "/roles"; //$NON-NLS-1$
	/**
	 * Version strings carry no slashes, so a path is built as SLASH + version + segment, which
	 * with this default gives "/v2.0/networks". The defaults differ per service: "v2.0" for
	 * network, "v2" for volume and image, "v3" for identity.
	 */
	public static final String DEFAULT_NETWORK_SERVICE_VERSION = "v2.0"; //$NON-NLS-1$
	public static final String DEFAULT_VOLUME_SERVICE_VERSION = "v2"; //$NON-NLS-1$
	public static final String DEFAULT_IMAGE_SERVICE_VERSION = "v2"; //$NON-NLS-1$
	/**
	 * Has the same text as V3_IDENTITY_SERVICE_VERSION, and V2_0_IDENTITY_SERVICE_VERSION has the
	 * same text as the network default; they are separate fields, so editing one leaves the other
	 * unchanged.
	 */
	public static final String DEFAULT_IDENTITY_SERVICE_VERSION = "v3"; //$NON-NLS-1$
	public static final String V2_0_IDENTITY_SERVICE_VERSION = "v2.0"; //$NON-NLS-1$
	public static final String V3_IDENTITY_SERVICE_VERSION = "v3"; //$NON-NLS-1$
	public static final String VOLUMES_URI = "/volumes"; //$NON-NLS-1$
	public static final String SNAPSHOTS_URI = "/snapshots"; //$NON-NLS-1$
	public static final String NETWORKS_URI = "/networks"; //$NON-NLS-1$
	public static final String SUBNETS_URI = "/subnets"; //$NON-NLS-1$
	public static final String PORTS_URI = "/ports"; //$NON-NLS-1$
	public static final String ROLEREFS_URI = "/roleRefs"; //$NON-NLS-1$
	public static final String OS_SIMPLE_TENANT_USAGE_URI = "/os-simple-tenant-usage"; //$NON-NLS-1$
	public static final String USERS_URI = "/users"; //$NON-NLS-1$
	public static final String PASSWORD_URI = "/password"; //$NON-NLS-1$
	/**
	 * Has no _URI suffix but follows the same slash-led form: OS_HYPERVISORS followed by
	 * STATISTICS gives "/os-hypervisors/statistics".
	 */
	public static final String OS_HYPERVISORS = "/os-hypervisors"; //$NON-NLS-1$
	public static final String STATISTICS = "/statistics"; //$NON-NLS-1$
	public static final String ENABLED_URI = "/enabled"; //$NON-NLS-1$
	public static final String METADATA_URI = "/metadata"; //$NON-NLS-1$
	
	
	/**
	 * In the network API a singular key wraps one object and a plural key wraps an array, so
	 * reading "network" from a list response finds nothing.
	 */
	public static final String NETWORK_JSON_KEY = "network"; //$NON-NLS-1$
	public static final String NETWORKS_JSON_KEY = "networks"; //$NON-NLS-1$
	public static final String NETWORK_ID_JSON_KEY = "network_id"; //$NON-NLS-1$
	public static final String ADMIN_STATE_UP_JSON_KEY = "admin_state_up"; //$NON-NLS-1$
	public static final String SHARED_JSON_KEY = "shared"; //$NON-NLS-1$
	public static final String SUBNETS_JSON_KEY = "subnets"; //$NON-NLS-1$
	public static final String SUBNET_JSON_KEY = "subnet"; //$NON-NLS-1$
	public static final String IP_VERSION_JSON_KEY = "ip_version"; //$NON-NLS-1$
	public static final String CIDR_JSON_KEY = "cidr"; //$NON-NLS-1$
	public static final String GATEWAY_IP_JSON_KEY = "gateway_ip"; //$NON-NLS-1$
	public static final String DNS_NAMESERVERS_JSON_KEY = "dns_nameservers"; //$NON-NLS-1$
	/**
	 * Each entry of the allocation pools array is an object whose bounds sit under START_JSON_KEY
	 * and END_JSON_KEY, the first and last address of the range.
	 */
	public static final String ALLOCATION_POOLS_JSON_KEY = "allocation_pools"; //$NON-NLS-1$
	public static final String START_JSON_KEY = "start"; //$NON-NLS-1$
	public static final String END_JSON_KEY = "end"; //$NON-NLS-1$
	public static final String ENABLE_DHCP_JSON_KEY = "enable_dhcp"; //$NON-NLS-1$
	public static final String PORT_JSON_KEY = "port"; //$NON-NLS-1$
	public static final String MAC_ADDRESS_JSON_KEY = "mac_address"; //$NON-NLS-1$
	public static final String DEVICE_ID_JSON_KEY = "device_id"; //$NON-NLS-1$
	public static final String DEVICE_OWNER_JSON_KEY = "device_owner"; //$NON-NLS-1$
	public static final String FIXED_IPS_JSON_KEY = "fixed_ips"; //$NON-NLS-1$
	public static final String IP_ADDRESS_JSON_KEY = "ip_address"; //$NON-NLS-1$
	public static final String SUBNET_ID_JSON_KEY = "subnet_id"; //$NON-NLS-1$
	public static final String PORTS_JSON_KEY = "ports"; //$NON-NLS-1$
	/**
	 * The prefix before the colon belongs to the member name and is not a nesting level, so a
	 * lookup must use the full text. The VLAN constant two lines down holds
	 * "provider:segmentation_id", so a match has to follow that text rather than the field's name.
	 */
	public static final String PROVIDER_NETWORK_TYPE_JSON_KEY = "provider:network_type"; //$NON-NLS-1$
	public static final String PROVIDER_PHYSICAL_NETWORK_JSON_KEY = "provider:physical_network"; //$NON-NLS-1$
	public static final String PROVIDER_VLAN_ID_JSON_KEY = "provider:segmentation_id"; //$NON-NLS-1$
	public static final String VOLUME_TYPES_JSON_KEY = "volume_types"; //$NON-NLS-1$
	
	/**
	 * Query prefixes end with "=", so a value is appended directly and pairs are joined with AND
	 * after a leading QUESTION. For example, "?" + TENANT_ID_PARAM + "abc" + "&" + SHARED_PARAM +
	 * "true" gives "?tenant_id=abc&shared=true". Values go in as given, so any value that can hold
	 * reserved characters needs URL encoding first.
	 */
	public static final String TENANT_ID_PARAM = "tenant_id="; //$NON-NLS-1$
	public static final String DEVICE_ID_PARAM = "device_id="; //$NON-NLS-1$
	public static final String NETWORK_ID_PARAM = "network_id="; //$NON-NLS-1$
	public static final String SHARED_PARAM = "shared="; //$NON-NLS-1$
	/**
	 * Despite sitting among the query prefixes, UUID_JSON_KEY and FIXED_IP_JSON_KEY have no "="
	 * and are body member names.
	 */
	public static final String UUID_JSON_KEY = "uuid"; //$NON-NLS-1$
	public static final String FIXED_IP_JSON_KEY = "fixed_ip"; //$NON-NLS-1$
	/**
	 * Marker paging sends the id of the last item already received, so MARKER_PARM + "abc" asks
	 * for the items after "abc".
	 */
	public static final String MARKER_PARM = "marker="; //$NON-NLS-1$

	/**
	 * With ONE appended this gives "all_tenants=1". PAGE_SIZE_PARM and CHANGES_SINCE_PARM take a
	 * count and a formatted timestamp in the same way.
	 */
	public static final String ALL_TENANTS_PARM = "all_tenants="; //$NON-NLS-1$
	public static final String CHANGES_SINCE_PARM = "changes-since="; //$NON-NLS-1$
	public static final String PAGE_SIZE_PARM = "page_size="; //$NON-NLS-1$
	/**
	 * A SimpleDateFormat pattern whose quoted T and Z are literal characters: four-digit year,
	 * month, day, T, hours, minutes, seconds, then Z, with no offset computed. The trailing Z is
	 * correct only when the formatter's zone is set to UTC_TIME_ZONE; under a local zone the
	 * printed time shifts while still claiming UTC.
	 */
	public static final String CHANGES_SINCE_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"; //$NON-NLS-1$
	/**
	 * Carries the token on each authenticated request; an identity v3 token request returns its
	 * token in X_SUBJECT_TOKEN_HEADER rather than in the body.
	 */
	public static final String X_AUTH_TOKEN_HEADER = "X-Auth-Token"; //$NON-NLS-1$
	
	//JSON Keys
	public static final String ACCESS_JSON_KEY = "access"; //$NON-NLS-1$
	/**
	 * In the v2.0 token request these nest as auth, then passwordCredentials holding
	 * USERNAME_JSON_KEY and PASSWORD_JSON_KEY, with TENANTID_JSON_KEY beside passwordCredentials;
	 * the response wraps its token and catalog under ACCESS_JSON_KEY.
	 */
	public static final String AUTH_JSON_KEY = "auth"; //$NON-NLS-1$
	public static final String PASSWORDCREDENTIALS_JSON_KEY = "passwordCredentials"; //$NON-NLS-1$
	public static final String TENANTID_JSON_KEY = "tenantId"; //$NON-NLS-1$
	/**
	 * A namespaced volume attribute; the prefix and colon are part of the name, so plain
	 * "tenant_id" does not match it.
	 */
	public static final String VOLUME_TENANT_ID_JSON_KEY = "os-vol-tenant-attr:tenant_id"; //$NON-NLS-1$
	public static final String TOKEN_JSON_KEY = "token"; //$NON-NLS-1$
	public static final String TENANT_JSON_KEY = "tenant"; //$NON-NLS-1$
	public static final String FLAVOR_JSON_KEY = "flavor"; //$NON-NLS-1$
	public static final String EXTRA_SPECS_JSON_KEY = "extra_specs"; //$NON-NLS-1$
	public static final String SECURITY_GROUP_JSON_KEY = "security_group"; //$NON-NLS-1$
	public static final String KEYPAIR_JSON_KEY = "keypair"; //$NON-NLS-1$
	public static final String SERVER_JSON_KEY = "server"; //$NON-NLS-1$
	public static final String SERVERS_JSON_KEY = "servers"; //$NON-NLS-1$
	/**
	 * In the availability-zone listing each entry of this array carries ZONENAME_JSON_KEY,
	 * HOSTS_JSON_KEY and ZONESTATE_JSON_KEY, and the zone state object holds AVAILABLE_JSON_KEY.
	 */
	public static final String	AVAILABILITYZONEINFO_JSON_KEY = "availabilityZoneInfo"; //$NON-NLS-1$
	public static final String SOURCE_VOLID_JSON_KEY = "source_volid"; //$NON-NLS-1$
	public static final String USERS_JSON_KEY = "users"; //$NON-NLS-1$
	public static final String USER_JSON_KEY = "user"; //$NON-NLS-1$
	public static final String USER_ID_JSON_KEY = "user_id"; //$NON-NLS-1$
	/**
	 * USER_ID_JSON_KEY and USERID_JSON_KEY are two spellings of one idea; JSON member names match
	 * exactly, so the spelling used must be the one the body carries.
	 */
	public static final String USERID_JSON_KEY = "userId"; //$NON-NLS-1$
	public static final String ROLE_JSON_KEY = "role"; //$NON-NLS-1$
	public static final String ROLES_JSON_KEY = "roles"; //$NON-NLS-1$
	public static final String ROLEID_JSON_KEY = "roleId"; //$NON-NLS-1$
	/**
	 * The v2.0 catalog sits under serviceCatalog, with per-endpoint PUBLICURL, ADMINURL and
	 * INTERNALURL members. The v3 catalog uses CATALOG_JSON_KEY with URL_JSON_KEY and an
	 * INTERFACE_JSON_KEY whose value is one of the endpoint-interface strings near the end of the
	 * class.
	 */
	public static final String SERVICECATALOG_JSON_KEY = "serviceCatalog"; //$NON-NLS-1$
	public static final String ENDPOINTS_JSON_KEY = "endpoints"; //$NON-NLS-1$
	public static final String IMAGES_JSON_KEY = "images"; //$NON-NLS-1$
	public static final String IMAGE_JSON_KEY = "image"; //$NON-NLS-1$
	public static final String	ZONESTATE_JSON_KEY = "zoneState"; //$NON-NLS-1$
	public static final String	HOSTS_JSON_KEY = "hosts"; //$NON-NLS-1$
	public static final String ID_JSON_KEY = "id"; //$NON-NLS-1$
	public static final String AVAILABLE_JSON_KEY = "available"; //$NON-NLS-1$
	public static final String ACTIVE_JSON_KEY = "active"; //$NON-NLS-1$
	public static final String UPDATED_AT_JSON_KEY = "updated_at"; //$NON-NLS-1$
	public static final String NAME_JSON_KEY = "name"; //$NON-NLS-1$
	public static final String	ZONENAME_JSON_KEY = "zoneName"; //$NON-NLS-1$
	/**
	 * DISPLAYNAME_JSON_KEY and DISPLAY_NAME_JSON_KEY, like the two description keys, differ only
	 * in case style and are not interchangeable.
	 */
	public static final String DISPLAYNAME_JSON_KEY = "displayName"; //$NON-NLS-1$
	public static final String ENABLED_JSON_KEY = "enabled"; //$NON-NLS-1$
	public static final String EMAIL_JSON_KEY = "email"; //$NON-NLS-1$
	public static final String DESCRIPTION_JSON_KEY = "description"; //$NON-NLS-1$
	public static final String DISPLAYDESCRIPTION_JSON_KEY = "displayDescription"; //$NON-NLS-1$
	public static final String EXPIRES_JSON_KEY = "expires"; //$NON-NLS-1$
	public static final String USERNAME_JSON_KEY = "username"; //$NON-NLS-1$
	public static final String PASSWORD_JSON_KEY = "password"; //$NON-NLS-1$
	public static final String ADMINURL_JSON_KEY = "adminURL"; //$NON-NLS-1$
	public static final String ADMINPASS_JSON_KEY = "adminPass"; //$NON-NLS-1$
	public static final String INTERNALURL_JSON_KEY = "internalURL"; //$NON-NLS-1$
	public static final String PUBLICURL_JSON_KEY = "publicURL"; //$NON-NLS-1$
	public static final String REGION_JSON_KEY = "region"; //$NON-NLS-1$
	public static final String TYPE_JSON_KEY = "type"; //$NON-NLS-1$
	public static final String TYPES_JSON_KEY = "types"; //$NON-NLS-1$
	public static final String SUBTYPE_JSON_KEY = "subtype"; //$NON-NLS-1$
	public static final String UPDATED_JSON_KEY = "updated"; //$NON-NLS-1$
	public static final String CREATED_JSON_KEY = "created"; //$NON-NLS-1$
	public static final String	CREATEDAT_JSON_KEY = "createdAt"; //$NON-NLS-1$
	public static final String STATUS_JSON_KEY = "status"; //$NON-NLS-1$
	
	public static final String PROGRESS_JSON_KEY = "progress"; //$NON-NLS-1$
	/**
	 * MINDISK_JSON_KEY and MIN_DISK_JSON_KEY, and likewise the two RAM keys, are camelCase and
	 * snake_case spellings of the same fields; only the one the body uses will match.
	 */
	public static final String MINDISK_JSON_KEY = "minDisk"; //$NON-NLS-1$
	public static final String MINRAM_JSON_KEY = "minRam"; //$NON-NLS-1$
	public static final String INSTANCE_TYPE_ROOT_GB_JSON_KEY = "instance_type_root_gb"; //$NON-NLS-1$
	public static final String METADATA_JSON_KEY = "metadata"; //$NON-NLS-1$
	public static final String CONTAINER_FORMAT_JSON_KEY = "container_format"; //$NON-NLS-1$
	public static final String DISK_FORMAT_JSON_KEY = "disk_format"; //$NON-NLS-1$
	public static final String MIN_DISK_JSON_KEY = "min_disk"; //$NON-NLS-1$
	public static final String MIN_RAM_JSON_KEY = "min_ram"; //$NON-NLS-1$
	public static final String OS_EXT_IMG_SIZE_SIZE_JSON_KEY = "OS-EXT-IMG-SIZE:size"; //$NON-NLS-1$
	public static final String VISIBILITY_JSON_KEY = "visibility"; //$NON-NLS-1$
	/**
	 * These two are values of the visibility member, not member names.
	 */
	public static final String PUBLIC_VISIBILITY = "public"; //$NON-NLS-1$
	public static final String PRIVATE_VISIBILITY = "private"; //$NON-NLS-1$
	public static final String PROTECTED_JSON_KEY = "protected"; //$NON-NLS-1$
	/**
	 * These are the operation names of JSON Patch, where each operation also carries PATH_JSON_KEY
	 * and VALUE_JSON_KEY.
	 */
	public static final String REPLACE_JSON_KEY = "replace"; //$NON-NLS-1$
	public static final String ADD_JSON_KEY = "add"; //$NON-NLS-1$
	public static final String REMOVE_JSON_KEY = "remove"; //$NON-NLS-1$
	public static final String VALUE_JSON_KEY = "value"; //$NON-NLS-1$
	public static final String TENANTS_JSON_KEY = "tenants"; //$NON-NLS-1$
	public static final String TENANTS_USAGE_JSON_KEY = "tenant_usage"; //$NON-NLS-1$
	public static final String TOTAL_MEMROY_MB_USAGE_JSON_KEY = "total_memory_mb_usage"; //$NON-NLS-1$
	public static final String FLAVORS_JSON_KEY = "flavors"; //$NON-NLS-1$
	public static final String SECURITY_GROUPS_JSON_KEY = "security_groups"; //$NON-NLS-1$
	public static final String KEYPAIRS_JSON_KEY = "keypairs"; //$NON-NLS-1$
	public static final String RAM_JSON_KEY = "ram"; //$NON-NLS-1$
	public static final String VCPUS_JSON_KEY = "vcpus"; //$NON-NLS-1$
	public static final String DISK_JSON_KEY = "disk"; //$NON-NLS-1$
	public static final String TENANT_ID_JSON_KEY = "tenant_id"; //$NON-NLS-1$
	public static final String OS_FLV_EXT_DATA_EPHEMERAL_JSON_KEY = "OS-FLV-EXT-DATA:ephemeral"; //$NON-NLS-1$
	public static final String PUBLIC_KEY_JSON_KEY = "public_key"; //$NON-NLS-1$
	public static final String PRIVATE_KEY_JSON_KEY = "private_key"; //$NON-NLS-1$
	public static final String FINGERPRINT_JSON_KEY = "fingerprint"; //$NON-NLS-1$
	/**
	 * FLAVORREF_JSON_KEY and RESIZE_FLAVOR_REF_JSON_KEY hold the same text but are separate
	 * fields, so changing one does not change the other.
	 */
	public static final String IMAGEREF_JSON_KEY = "imageRef"; //$NON-NLS-1$
	public static final String FLAVORREF_JSON_KEY = "flavorRef"; //$NON-NLS-1$
	public static final String MINCOUNT_JSON_KEY = "minCount"; //$NON-NLS-1$
	public static final String MAXCOUNT_JSON_KEY = "maxCount"; //$NON-NLS-1$
	public static final String KEY_NAME_JSON_KEY = "key_name"; //$NON-NLS-1$
	/**
	 * In the compute API the user data and the personality file contents are sent base64-encoded.
	 */
	public static final String USER_DATA_JSON_KEY = "user_data"; //$NON-NLS-1$
	public static final String PERSONALITY_JSON_KEY = "personality"; //$NON-NLS-1$
	public static final String PATH_JSON_KEY = "path"; //$NON-NLS-1$
	public static final String CONTENTS_JSON_KEY = "contents"; //$NON-NLS-1$
	public static final String ACCESSIPV4_JSON_KEY = "accessIPv4"; //$NON-NLS-1$
	public static final String ACCESSIPV6_JSON_KEY = "accessIPv6"; //$NON-NLS-1$
	public static final String VOLUMES_JSON_KEY = "volumes"; //$NON-NLS-1$
	public static final String VOLUME_JSON_KEY = "volume"; //$NON-NLS-1$
	public static final String VOLUME_ATTACHMENTS_JSON_KEY = "volumeAttachments"; //$NON-NLS-1$
	public static final String VOLUME_ATTACHMENT_JSON_KEY = "volumeAttachment"; //$NON-NLS-1$
	/**
	 * Each block device mapping entry uses the member names that follow it: volume size, volume
	 * id, snapshot id, device name and delete-on-termination.
	 */
	public static final String BLOCK_DEVICE_MAPPING_JSON_KEY = "block_device_mapping"; //$NON-NLS-1$
	public static final String VOLUME_SIZE_JSON_KEY = "volume_size"; //$NON-NLS-1$
	public static final String VOLUMETYPE_JSON_KEY = "volumeType"; //$NON-NLS-1$
	public static final String VOLUME_TYPE_JSON_KEY = "volume_type"; //$NON-NLS-1$
	public static final String VOLUME_ID_JSON_KEY = "volume_id"; //$NON-NLS-1$
	public static final String SNAPSHOT_ID_JSON_KEY = "snapshot_id"; //$NON-NLS-1$
	public static final String DEVICE_NAME_JSON_KEY = "device_name"; //$NON-NLS-1$
	public static final String DELETE_ON_TERMINATION_JSON_KEY = "delete_on_termination"; //$NON-NLS-1$
	/**
	 * The snake_case and camelCase availability zone keys are different strings for different
	 * bodies.
	 */
	public static final String	AVAILABILTY_ZONE_JSON_KEY = "availability_zone"; //$NON-NLS-1$
	public static final String	AVAILABILTYZONE_JSON_KEY = "availabilityZone"; //$NON-NLS-1$
	public static final String	VOLUME_HOST_JSON_KEY = "os-vol-host-attr:host"; //$NON-NLS-1$
	public static final String SNAPSHOTID_JSON_KEY = "snapshotId"; //$NON-NLS-1$
	public static final String SIZE_JSON_KEY = "size"; //$NON-NLS-1$
	public static final String ATTACHMENTS_JSON_KEY = "attachments"; //$NON-NLS-1$
	public static final String ATTACHMENT_JSON_KEY = "attachment"; //$NON-NLS-1$
	public static final String SERVERID_JSON_KEY = "serverId"; //$NON-NLS-1$
	public static final String SERVER_ID_JSON_KEY = "server_id"; //$NON-NLS-1$
	public static final String VOLUMEID_JSON_KEY = "volumeId"; //$NON-NLS-1$
	public static final String DEVICE_JSON_KEY = "device"; //$NON-NLS-1$
	public static final String SNAPSHOTS_JSON_KEY = "snapshots"; //$NON-NLS-1$
	public static final String SNAPSHOT_JSON_KEY = "snapshot"; //$NON-NLS-1$
	public static final String DISPLAY_NAME_JSON_KEY = "display_name"; //$NON-NLS-1$
	public static final String DISPLAY_DESCRIPTION_JSON_KEY = "display_description"; //$NON-NLS-1$
	
	public static final String CREATED_AT_JSON_KEY = "created_at"; //$NON-NLS-1$
	/**
	 * The colon-prefixed extended server attributes from here on must be matched with their full
	 * prefix.
	 */
	public static final String OS_EXT_STS_POWER_STATE_JSON_KEY = "OS-EXT-STS:power_state"; //$NON-NLS-1$
	public static final String OS_EXT_SRV_ATTR_HYPERVISOR_HOSTNAME_JSON_KEY = "OS-EXT-SRV-ATTR:hypervisor_hostname"; //$NON-NLS-1$
	public static final String OS_EXT_SRV_ATTR_HOST_JSON_KEY = "OS-EXT-SRV-ATTR:host"; //$NON-NLS-1$
	public static final String OS_DCF_DISKCONFIG_JSON_KEY = "OS-DCF:diskConfig"; //$NON-NLS-1$
	public static final String OS_EXT_SRV_ATTR_INSTANCE_NAME_JSON_KEY = "OS-EXT-SRV-ATTR:instance_name"; //$NON-NLS-1$
	public static final String OS_EXT_STS_VM_STATE_JSON_KEY = "OS-EXT-STS:vm_state"; //$NON-NLS-1$
	public static final String OS_EXT_STS_TASK_STATE_JSON_KEY = "OS-EXT-STS:task_state"; //$NON-NLS-1$
	public static final String OS_EXTENDED_VOLUMES_VOLUMES_ATTACHED_JSON_KEY = "os-extended-volumes:volumes_attached"; //$NON-NLS-1$
	public static final String OS_EXTENDED_SNAPSHOT_ATTRIBUTES_PROJECT_ID_JSON_KEY = "os-extended-snapshot-attributes:project_id"; //$NON-NLS-1$
	public static final String CONFIG_DRIVE_JSON_KEY = "config_drive"; //$NON-NLS-1$
	public static final String HOSTID_JSON_KEY = "hostId"; //$NON-NLS-1$
	/**
	 * Server addresses map each network name to an array of entries, each holding VERSION_JSON_KEY
	 * (4 or 6) and ADDR_JSON_KEY.
	 */
	public static final String ADDRESSES_JSON_KEY = "addresses"; //$NON-NLS-1$
	public static final String VERSION_JSON_KEY = "version"; //$NON-NLS-1$
	public static final String ADDR_JSON_KEY = "addr"; //$NON-NLS-1$
	/**
	 * HARD_JSON_KEY is a value, not a member name: a hard reboot body is {"reboot": {"type":
	 * "HARD"}}, with TYPE_JSON_KEY inside.
	 */
	public static final String REBOOT_JSON_KEY = "reboot"; //$NON-NLS-1$
	public static final String HARD_JSON_KEY = "HARD"; //$NON-NLS-1$
	public static final String CREATE_IMAGE_JSON_KEY = "createImage"; //$NON-NLS-1$
	public static final String LOCATION_HEADER = "Location"; //$NON-NLS-1$
	public static final String IMAGE_HEADER_META_NAME = "x-image-meta-name"; //$NON-NLS-1$
	/**
	 * HTTP header names are case-insensitive, so these lowercase forms name the same headers as
	 * "Content-Type" and "Content-Length"; only a case-insensitive comparison will match both
	 * spellings.
	 */
	public static final String HEADER_CONTENT_TYPE = "content-type"; //$NON-NLS-1$
	public static final String HEADER_CONTENT_LENGTH = "content-length"; //$NON-NLS-1$
	public static final String RXTX_FACTOR_JSON_KEY = "rxtx_factor"; //$NON-NLS-1$
	public static final String SWAP_JSON_KEY = "swap"; //$NON-NLS-1$
	/**
	 * Paging links are arrays of objects with REL_JSON_KEY and HREF_JSON_KEY. The entry whose rel
	 * equals NEXT_LINK gives the href of the next page, and no such entry marks the last page.
	 */
	public static final String LINK_JSON_KEY = "link"; //$NON-NLS-1$
	public static final String LINKS_JSON_KEY = "links"; //$NON-NLS-1$
	public static final String IMAGES_LINKS_JSON_KEY = "images_links"; //$NON-NLS-1$
	public static final String SERVERS_LINKS_JSON_KEY = "servers_links"; //$NON-NLS-1$
	public static final String HREF_JSON_KEY = "href"; //$NON-NLS-1$
	public static final String REL_JSON_KEY = "rel"; //$NON-NLS-1$
	public static final String NEXT_LINK = "next"; //$NON-NLS-1$
	/**
	 * Same text as EXTRA_SPECS_JSON_KEY.
	 */
	public static final String EXTRA_SPECS_KEY = "extra_specs"; //$NON-NLS-1$	
	public static final String SERVICE_JSON_KEY = "service";//$NON-NLS-1$
	public static final String HYPERVISORS_JSON_KEY = "hypervisors";//$NON-NLS-1$
	public static final String HYPERVISOR_JSON_KEY = "hypervisor";//$NON-NLS-1$
	public static final String HYPERVISOR_HOSTNAME_JSON_KEY = "hypervisor_hostname";//$NON-NLS-1$
	public static final String HYPERVISOR_TYPE_JSON_KEY = "hypervisor_type";//$NON-NLS-1$
	public static final String HYPERVISOR_VERSION_JSON_KEY = "hypervisor_version";//$NON-NLS-1$
	public static final String HYPERVISOR_STATISTICS_KEY = "hypervisor_statistics";//$NON-NLS-1$
	public static final String VCPUS_USED_JSON_KEY = "vcpus_used";//$NON-NLS-1$
	public static final String MEMORY_MB_JSON_KEY = "memory_mb";//$NON-NLS-1$
	/**
	 * Free memory is read from "free_ram_mb", while the total and used figures use memory_mb
	 * names. DISK_GB_JSON_KEY holds the same "local_gb" text as LOCAL_GB_JSON_KEY in the usage
	 * block.
	 */
	public static final String FREE_MEMORY_MB_JSON_KEY = "free_ram_mb";//$NON-NLS-1$
	public static final String USED_MEMORY_MB_JSON_KEY = "memory_mb_used";//$NON-NLS-1$
	public static final String DISK_GB_JSON_KEY = "local_gb";//$NON-NLS-1$
	public static final String FREE_DISK_GB_JSON_KEY = "free_disk_gb";//$NON-NLS-1$
	public static final String USED_DISK_GB_JSON_KEY = "local_gb_used";//$NON-NLS-1$
	public static final String CONFIGURUATION_STRATEGY_JSON_KEY = "configuration_strategy"; //$NON-NLS-1$
	public static final String USER_METADATA_JSON_KEY = "user_metadata"; //$NON-NLS-1$
	public static final String PROPERTIES_JSON_KEY = "properties"; //$NON-NLS-1$
	public static final String MAPPING_JSON_KEY = "mapping"; //$NON-NLS-1$
	public static final String SOURCE_JSON_KEY = "source"; //$NON-NLS-1$
	public static final String REQUIRED_JSON_KEY = "required"; //$NON-NLS-1$
	public static final String MIN_JSON_KEY = "min"; //$NON-NLS-1$
	public static final String MAX_JSON_KEY = "max"; //$NON-NLS-1$
	public static final String ALLOWED_VALUES_JSON_KEY = "allowed_values"; //$NON-NLS-1$
	public static final String DEFAULT_VALUE_JSON_KEY = "default_value"; //$NON-NLS-1$
	public static final String OUTPUT_JSON_KEY = "output"; //$NON-NLS-1$
	public static final String LENGTH_JSON_KEY = "length";//$NON-NLS-1$
	/**
	 * The prefix ends in a dot, so "server.metadata." + "role" gives "server.metadata.role", and
	 * dropping the first 16 characters gets "role" back.
	 */
	public static final String SERVER_METADATA_PREFIX = "server.metadata."; //$NON-NLS-1$
	
	/**
	 * An error body nests its code, details and message members under the fault member.
	 */
	public static final String FAULT_JSON_KEY = "fault";//$NON-NLS-1$
	public static final String CODE_JSON_KEY = "code";//$NON-NLS-1$
	public static final String DETAILS_JSON_KEY = "details";//$NON-NLS-1$
	public static final String MESSAGE_JSON_KEY = "message";//$NON-NLS-1$
	
	/**
	 * These action names become the single top-level member of a body sent to a server's action
	 * path.
	 */
	public static final String OS_START_JSON_KEY = "os-start"; //$NON-NLS-1$
	public static final String OS_STOP_JSON_KEY = "os-stop"; //$NON-NLS-1$
	public static final String OS_MIGRATELIVE_JSON_KEY = "os-migrateLive"; //$NON-NLS-1$
	public static final String MIGRATE_JSON_KEY = "migrate"; //$NON-NLS-1$
	public static final String PAUSE_JSON_KEY = "pause"; //$NON-NLS-1$
	public static final String UNPAUSE_JSON_KEY = "unpause"; //$NON-NLS-1$
	public static final String SUSPEND_JSON_KEY = "suspend"; //$NON-NLS-1$
	public static final String RESUME_JSON_KEY = "resume"; //$NON-NLS-1$
	
	/**
	 * A resize is followed by a confirm step, and each has its own timeout default further down.
	 */
	public static final String RESIZE_JSON_KEY = "resize"; //$NON-NLS-1$
	public static final String RESIZE_FLAVOR_REF_JSON_KEY = "flavorRef"; //$NON-NLS-1$
	public static final String RESIZE_CONFIRM_JSON_KEY = "confirmResize"; //$NON-NLS-1$
	
	/**
	 * BACKUP_NAME_JSON_KEY has the same "name" text as NAME_JSON_KEY.
	 */
	public static final String BACKUP_JSON_KEY = "createBackup"; //$NON-NLS-1$
	public static final String BACKUP_NAME_JSON_KEY = "name"; //$NON-NLS-1$
	public static final String BACKUP_TYPE_JSON_KEY = "backup_type"; //$NON-NLS-1$
	public static final String BACKUP_ROTATION_JSON_KEY = "rotation"; //$NON-NLS-1$
	/**
	 * The console output action takes LENGTH_JSON_KEY to limit how many lines come back.
	 */
	public static final String CONSOLE_OUTPUT_JSON_KEY = "os-getConsoleOutput"; //$NON-NLS-1$
	
	// Misc
	public static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * A zone id that java.util.TimeZone resolves to UTC.
	 */
	public static final String UTC_TIME_ZONE = "UTC"; //$NON-NLS-1$
	/**
	 * In HTTP, 203 is Non-Authoritative Information, a success status other than 200.
	 */
	public static final int CACHED_RESPONSE_STATUS = 203;
	/**
	 * 401 is returned when a token is missing, invalid or expired.
	 */
	public static final int UNAUTHORIZED_RESPONSE_STATUS = 401;
	public static final int NOT_FOUND_RESPONSE_STATUS = 404;
	/**
	 * 413 is Request Entity Too Large; OpenStack services also return it when a rate or size limit
	 * is exceeded.
	 */
	public static final int OVER_LIMIT_RESPONSE_STATUS = 413;
	
	/**
	 * Numbers are kept as strings so they append to query or body text without conversion, as in
	 * ALL_TENANTS_PARM + ONE.
	 */
	public static final String NEGATIVE_ONE = "-1"; //$NON-NLS-1$

	public static final String ZERO = "0"; //$NON-NLS-1$
	public static final String ONE = "1"; //$NON-NLS-1$
	
	public static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	public static final String COLON = ":"; //$NON-NLS-1$
	public static final String SLASH = "/"; //$NON-NLS-1$
	public static final String EQUAL = "="; //$NON-NLS-1$
	public static final String AND = "&"; //$NON-NLS-1$
	/**
	 * The Java literal escapes the backslash, so the string is a single backslash character,
	 * length 1.
	 */
	public static final String BACKSLASH = "\\"; //$NON-NLS-1$
	public static final String QUESTION = "?"; //$NON-NLS-1$
	/**
	 * Holds the same character as AND.
	 */
	public static final String AMPERSAND = "&"; //$NON-NLS-1$

	public static final String HTTP = "http://"; //$NON-NLS-1$
	public static final String HTTPS = "https://"; //$NON-NLS-1$
	
	// Image Properties
	public static final String HYPERVISOR_TYPE_IMAGE_PROPERTY = "hypervisor_type"; //$NON-NLS-1$
	/**
	 * Image metadata property names, which are plain keys with no namespace prefix.
	 */
	public static final String ARCHITECTURE_IMAGE_PROPERTY = "architecture"; //$NON-NLS-1$
	public static final String KERNEL_ID_IMAGE_PROPERTY = "kernel_id"; //$NON-NLS-1$
	public static final String RAMDISK_ID_IMAGE_PROPERTY = "ramdisk_id"; //$NON-NLS-1$
	public static final String OS_VERSION_IMAGE_PROPERTY = "os_version"; //$NON-NLS-1$
	public static final String OS_DISTRO_IMAGE_PROPERTY = "os_distro"; //$NON-NLS-1$
	public static final String OS_NAME_IMAGE_PROPERTY = "os_name"; //$NON-NLS-1$
	public static final String PROVISIONING_METHOD_IMAGE_PROPERTY = "provisioning_method"; //$NON-NLS-1$
	public static final String IMAGE_TYPE_XCAT_IMAGE_PROPERTY = "image_type_xcat"; //$NON-NLS-1$
	public static final String IMAGE_FILE_NAME_IMAGE_PROPETTY = "image_file_name"; //$NON-NLS-1$
	
	// OpenStack s390x
	public static final String OS_ZVM_NET_BOOT = "netboot"; //$NON-NLS-1$
	/**
	 * The architecture value for the s390x platform, paired with the netboot provisioning value
	 * above.
	 */
	public static final String OS_ZVM_ARCHITECTURE = "s390x"; //$NON-NLS-1$
	
	// Times
	public static final int ONE_SECOND_IN_MILLISECONDS = 1000;
	
	// Properties
	public static final String OPENSTACK_PROPERTIES = "openstack.properties"; //$NON-NLS-1$
	
	/**
	 * 300 seconds is five minutes; times ONE_SECOND_IN_MILLISECONDS it is 300000 milliseconds. The
	 * power-on, resize-confirm and unpause defaults share this value.
	 */
	public static final long DEFAULT_WAIT_FOR_SERVER_STOP_TIMEOUT_IN_SECONDS = 300L;
	public static final String WAIT_FOR_SERVER_STOP_TIMEOUT_PROPERTY = "com.ibm.openstack.client.wait.for.server.stop.timeout.in.seconds"; //$NON-NLS-1$
	
	public static final long DEFAULT_WAIT_FOR_SERVER_POWERON_TIMEOUT_IN_SECONDS = 300L;
	public static final String WAIT_FOR_SERVER_POWERON_TIMEOUT_PROPERTY = "com.ibm.openstack.client.wait.for.server.poweron.timeout.in.seconds"; //$NON-NLS-1$
	
	/**
	 * 1800 seconds is 30 minutes, or 1800000 milliseconds, six times the other wait defaults.
	 */
	public static final long DEFAULT_WAIT_FOR_SERVER_RESIZE_TIMEOUT_IN_SECONDS = 1800L;
	public static final long DEFAULT_WAIT_FOR_SERVER_RESIZE_CONFIRM_TIMEOUT_IN_SECONDS = 300L;
	public static final String WAIT_FOR_SERVER_RESIZE_CONFIRM_TIMEOUT_PROPERTY = "com.ibm.openstack.client.wait.for.server.resize_confirm.timeout.in.seconds"; //$NON-NLS-1$
	
	
	/**
	 * The property name holds the limit setting and DEFAULT_IMAGES_LIMIT supplies 500 when that
	 * property is absent.
	 */
	public static final String IMAGES_LIMIT = "com.ibm.openstack.client.images.limit"; //$NON-NLS-1$
	public static final long DEFAULT_IMAGES_LIMIT = 500;


	/**
	 * This name starts with a different package-style prefix from the other wait properties, so a
	 * configured value is found only under this exact text.
	 */
	public static final String WAIT_FOR_SERVER_RESIZE_TIMEOUT_PROPERTY = "com.ibm.cfs.cloud.openstack.client.wait.for.server.resize.timeout.in.seconds"; //$NON-NLS-1$
	
	public static final long DEFAULT_WAIT_FOR_SERVER_UNPAUSE_TIMEOUT_IN_SECONDS = 300L;
	public static final String WAIT_FOR_SERVER_UNPAUSE_TIMEOUT_PROPERTY = "com.ibm.openstack.client.wait.for.server.unpause.timeout.in.seconds"; //$NON-NLS-1$
	
	
	
	/**
	 * The default is kept as text, like a properties-file value; Boolean.parseBoolean returns true
	 * only for "true", ignoring case, and false for anything else.
	 */
	public static final String IMAGE_CACHE_ENABLED_PROPERTY = "com.ibm.openstack.client.image.cache.enabled"; //$NON-NLS-1$
	public static final String DEFAULT_IMAGE_CACHE_ENABLED = "true"; //$NON-NLS-1$
	
	public static final String SERVER_CACHE_ENABLED_PROPERTY = "com.ibm.openstack.client.server.cache.enabled"; //$NON-NLS-1$
	public static final String DEFAULT_SERVER_CACHE_ENABLED = "true"; //$NON-NLS-1$

	public static final String VOLUME_CACHE_ENABLED_PROPERTY = "com.ibm.openstack.client.volume.cache.enabled"; //$NON-NLS-1$
	public static final String DEFAULT_VOLUME_CACHE_ENABLED = "true"; //$NON-NLS-1$
	
	
	
	/**
	 * One connection property per notifying service, each with the shared template below as its
	 * default.
	 */
	public static final String AMQP_CONNECTION_NOVA_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.connection.nova.notifications"; //$NON-NLS-1$
	public static final String AMQP_CONNECTION_GLANCE_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.connection.glance.notifications"; //$NON-NLS-1$
	public static final String AMQP_CONNECTION_NEUTRON_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.connection.neutron.notifications"; //$NON-NLS-1$
	public static final String AMQP_CONNECTION_CINDER_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.connection.cinder.notifications"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_CONNECTION_NOTIFICATIONS = "amqp://username:password@/?brokerlist='tcp://hostname:port'"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_CONNECTION_USERNAME_REPLACEMENT_TEXT = "username"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_CONNECTION_PASSWORD_REPLACEMENT_TEXT = "password"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_CONNECTION_HOSTNAME_REPLACEMENT_TEXT = "hostname"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_CONNECTION_PORT_REPLACEMENT_TEXT = "port"; //$NON-NLS-1$
	/**
	 * 5672 and 5671 are the standard AMQP ports, plain and over TLS.
	 */
	public static final String DEFAULT_AMQP_CONNECTION_TCP_PORT = "5672"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_CONNECTION_SSL_PORT = "5671"; //$NON-NLS-1$
	
	public static final String AMQP_CONNECTION_RESTART_WAIT_TIME_IN_SECONDS_PROPERTY = "com.ibm.openstack.client.amqp.connection.restart.wait.time.in.seconds"; //$NON-NLS-1$
	/**
	 * 30 seconds, or 30000 milliseconds.
	 */
	public static final long DEFAULT_AMQP_CONNECTION_RESTART_WAIT_TIME_IN_SECONDS = 30;

	/**
	 * The nova and neutron exchanges are named after their services, while the glance and cinder
	 * defaults share the name "openstack".
	 */
	public static final String AMQP_EXCHANGE_NOVA_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.exchange.nova.notifications"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_EXCHANGE_NOVA_NOTIFICATIONS = "nova"; //$NON-NLS-1$
	
	public static final String AMQP_EXCHANGE_GLANCE_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.exchange.glance.notifications"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_EXCHANGE_GLANCE_NOTIFICATIONS = "openstack"; //$NON-NLS-1$
	
	public static final String AMQP_EXCHANGE_NEUTRON_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.exchange.neutron.notifications"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_EXCHANGE_NEUTRON_NOTIFICATIONS = "neutron"; //$NON-NLS-1$
	
	public static final String AMQP_EXCHANGE_CINDER_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.exchange.cinder.notifications"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_EXCHANGE_CINDER_NOTIFICATIONS = "openstack"; //$NON-NLS-1$
	
	/**
	 * All four topic defaults are the same "notifications" text, but each service keeps its own
	 * property, so they can be set separately.
	 */
	public static final String AMQP_TOPIC_NOVA_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.topic.nova.notifications"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_TOPIC_NOVA_NOTIFICATIONS = "notifications"; //$NON-NLS-1$
	
	public static final String AMQP_TOPIC_GLANCE_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.topic.glance.notifications"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_TOPIC_GLANCE_NOTIFICATIONS = "notifications"; //$NON-NLS-1$
	
	public static final String AMQP_TOPIC_NEUTRON_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.topic.neutron.notifications"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_TOPIC_NEUTRON_NOTIFICATIONS = "notifications"; //$NON-NLS-1$
	
	public static final String AMQP_TOPIC_CINDER_NOTIFICATIONS_PROPERTY = "com.ibm.openstack.client.amqp.topic.cinder.notifications"; //$NON-NLS-1$
	public static final String DEFAULT_AMQP_TOPIC_CINDER_NOTIFICATIONS = "notifications"; //$NON-NLS-1$
	
	public static final String SERVER_NETWORK_PORT_RELEASE_TIMEOUT_IN_SECONDS_PROPERTY = "com.ibm.openstack.client.wait.for.server.network.port.release.timeout.in.seconds"; //$NON-NLS-1$
	/**
	 * A boxed Long rather than a primitive, so it is not a compile-time constant and is read from
	 * this class at run time; 600 seconds is ten minutes.
	 */
	public static final Long DEFAULT_SERVER_NETWORK_PORT_RELEASE_TIMEOUT_IN_SECONDS = 600L;
	
	public static final String ENABLE_IAAS_GATEWAY_PROPERTY = "com.ibm.openstack.client.iaas.gateway.enabled"; //$NON-NLS-1$
	public static final String DEFAULT_ENABLE_IAAS_GATEWAY = "true"; //$NON-NLS-1$

	// Usage JSON keys
	public static final String INSTANCE_ID_JSON_KEY = "instance_id"; //$NON-NLS-1$
	/**
	 * In simple tenant usage, each entry of the server usages array carries members from this
	 * group, such as instance id, hours, start and end times and state.
	 */
	public static final String UPTIME_JSON_KEY = "uptime"; //$NON-NLS-1$
	public static final String START_AT_JSON_KEY = "started_at"; //$NON-NLS-1$ 
	public static final String END_AT_JSON_KEY = "ended_at"; //$NON-NLS-1$
	public static final String HOURS_JSON_KEY = "hours"; //$NON-NLS-1$ 
	public static final String LOCAL_GB_JSON_KEY = "local_gb"; //$NON-NLS-1$
	public static final String TOTAL_VCPUS_USAGE = "total_vcpus_usage"; //$NON-NLS-1$
	public static final String STOP_JSON_KEY = "stop"; //$NON-NLS-1$
	public static final String SERVER_USAGE_JSON_KEY = "server_usages"; //$NON-NLS-1$ 
	public static final String TOTAL_HOURS_JSON_KEY = "total_hours"; //$NON-NLS-1$
	public static final String TOTAL_LOCAL_GB_USAGE_JSON_KEY = "total_local_gb_usage"; //$NON-NLS-1$
	public static final String STATE_JSON_KEY = "state";//$NON-NLS-1$
	
	/**
	 * In an identity v3 token request, the identity member holds a methods array naming one of the
	 * auth-method strings below, and the scope member holds a project together with its domain.
	 */
	public static final String DOMAINS_JSON_KEY = "domains";//$NON-NLS-1$
	public static final String IDENTITY_SERVICE_API_VERSION = "com.ibm.openstack.client.identity.service.api.version";//$NON-NLS-1$
	public static final String IDENTITY_JSON_KEY = "identity";//$NON-NLS-1$
	public static final String METHODS_JSON_KEY = "methods";//$NON-NLS-1$
	public static final String DOMAIN_JSON_KEY = "domain";//$NON-NLS-1$
	public static final String DOMAIN_ID_JSON_KEY = "domain_id";//$NON-NLS-1$
	/**
	 * The default domain name "Default" and id "default" differ only in case; names and ids are
	 * separate fields, and string comparison is case-sensitive.
	 */
	public static final String OPENSTACK_DOMAIN_PROPERTY = "com.ibm.cfs.cloud.openstack.domain.name"; //$NON-NLS-1$
	public static final String DEFAULT_DOMAIN_NAME = "Default"; //$NON-NLS-1$
	public static final String DEFAULT_DOMAIN_ID = "default"; //$NON-NLS-1$
	public static final String SCOPE_JSON_KEY = "scope";//$NON-NLS-1$
	public static final String PROJECT_JSON_KEY = "project";//$NON-NLS-1$
	public static final String PROJECTS_JSON_KEY = "projects";//$NON-NLS-1$
	public static final String URL_JSON_KEY = "url";//$NON-NLS-1$
	public static final String INTERFACE_JSON_KEY = "interface";//$NON-NLS-1$
	public static final String LEGACY_ENDPOINT_ID_JSON_KEY = "legacy_endpoint_id";//$NON-NLS-1$
	public static final String CATALOG_JSON_KEY = "catalog";//$NON-NLS-1$
	/**
	 * The v3 token expiry member; v2.0 responses use EXPIRES_JSON_KEY instead.
	 */
	public static final String EXPIRES_AT_JSON_KEY = "expires_at";//$NON-NLS-1$
	/**
	 * A v3 token request returns the new token in this response header.
	 */
	public static final String X_SUBJECT_TOKEN_HEADER = "X-Subject-Token";//$NON-NLS-1$
	
	// Identity constants
	public static final String PASSWORD_AUTH_METHOD = "password"; //$NON-NLS-1$
	public static final String EXTERNAL_AUTH_METHOD = "external"; //$NON-NLS-1$
	public static final String TOKEN_AUTH_METHOD = "token"; //$NON-NLS-1$
	
	public static final String PROJECTS_URI = "/projects"; //$NON-NLS-1$
	public static final String ENDPOINTS_URI = "/endpoints"; //$NON-NLS-1$
	public static final String SERVICES_URI = "/services"; //$NON-NLS-1$
	/**
	 * The v3 token path, used together with X_SUBJECT_TOKEN_HEADER.
	 */
	public static final String AUTH_TOKENS_URI = "/auth/tokens"; //$NON-NLS-1$
	
	/**
	 * Values of the v3 endpoint interface member, matched exactly.
	 */
	public static final String PUBLIC_ENDPOINT_INTERFACE = "public";//$NON-NLS-1$
	public static final String ADMIN_ENDPOINT_INTERFACE = "admin";//$NON-NLS-1$
	public static final String INTERNAL_ENDPOINT_INTERFACE = "internal";//$NON-NLS-1$
	
	/**
	 * Inside the os-migrateLive action body, the host member sits beside BLOCK_MIGRATION and
	 * DISK_OVER_COMMIT.
	 */
	public static final String HOST = "host"; //$NON-NLS-1$
	
	//live migrate constants
	public static final String BLOCK_MIGRATION = "block_migration";
	public static final String DISK_OVER_COMMIT = "disk_over_commit";

	//IBM pvm constants
	
	public static final String IBM_PVM_ROOT_GB_JSON_KEY = "IBM-PVM:root_gb"; //$NON-NLS-1$ 
	/**
	 * Colon-prefixed response keys sit beside plain snake_case names such as this one, and the two
	 * kinds are separate strings.
	 */
	public static final String IBM_PVM_INSTANCE_ROOT_GB = "ibm_pvm_root_gb";//$NON-NLS-1$ 
	public static final String POWERVC_UUID_IMAGE_PROPERTY = "powervc_uuid";//$NON-NLS-1$
	public static final String POWERVC_INSTANCEID_SERVER_METADATA = "pvc_id";
	public static final String POWERVM_DEFER_PLACEMENT_SERVER_METADATA = "powervm:defer_placement";
	/**
	 * The health status member holds an object whose health value sits under the next key.
	 */
	public static final String IBM_PVM_HEALTH_STATUS_JSON_KEY = "IBM-PVM:health_status";//$NON-NLS-1$ 
	public static final String IBM_PVM_HEALTH_VALUE_JSON_KEY = "health_value";//$NON-NLS-1$ 
	public static final String IBM_PVM_INSTANCE_HEALTH_STATUS = "ibm_pvm_instance_health_status";//$NON-NLS-1$ 
	public static final String CPU_INFO_JSON_KEY = "cpu_info";//$NON-NLS-1$
	public static final String CPU_ARCH_JSON_KEY = "arch";//$NON-NLS-1$
	public static final String IBM_PVM_MAX_MEMORY_JSON_KEY = "IBM-PVM:max_memory_mb";//$NON-NLS-1$
	public static final String IBM_PVM_MIN_MEMORY_JSON_KEY = "IBM-PVM:min_memory_mb";//$NON-NLS-1$
	public static final String IBM_PVM_MAX_VCPUS_JSON_KEY = "IBM-PVM:max_cpus";//$NON-NLS-1$
	public static final String IBM_PVM_MIN_VCPUS_JSON_KEY = "IBM-PVM:min_cpus";//$NON-NLS-1$
	/**
	 * The proc-unit key holds the max_vcpus text, while the max_cpus text sits under the
	 * VCPUS-named key two lines up. Names and values cross here, so a lookup has to follow the
	 * text.
	 */
	public static final String IBM_PVM_MAX_PROC_UNIT_JSON_KEY = "IBM-PVM:max_vcpus";//$NON-NLS-1$
	public static final String IBM_PVM_MIN_PROC_UNIT_JSON_KEY = "IBM-PVM:min_vcpus";//$NON-NLS-1$
	public static final String IBM_PVM_INSTANCE_MAX_MEM = "ibm_pvm_instance_max_memory_mb";//$NON-NLS-1$
	public static final String IBM_PVM_INSTANCE_MIN_MEM = "ibm_pvm_instance_min_memory_mb";//$NON-NLS-1$
	public static final String IBM_PVM_INSTANCE_MAX_VCPUS = "ibm_pvm_instance_max_vcpus";//$NON-NLS-1$
	public static final String IBM_PVM_INSTANCE_MIN_VCPUS = "ibm_pvm_instance_min_vcpus";//$NON-NLS-1$
	public static final String IBM_PVM_INSTANCE_MAX_PROC_UNIT = "ibm_pvm_instance_max_proc_unit";//$NON-NLS-1$
	public static final String IBM_PVM_INSTANCE_MIN_PROC_UNIT = "ibm_pvm_instance_min_proc_unit";//$NON-NLS-1$
	/**
	 * A flavor extra-spec key in which the colon is part of the key.
	 */
	public static final String IBM_PVM_FLAVOR_PROC_UNITS = "powervm:proc_units";
	public static final String NONE = "None";
	
}
