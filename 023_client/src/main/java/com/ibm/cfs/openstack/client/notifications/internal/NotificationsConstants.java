/*
 * Holds string constants for reading notification messages: topic-name suffixes for four severity
 * levels, event-type strings built from a resource prefix plus an action, and the map keys under
 * which message and payload fields are looked up. Every value is a compile-time constant,
 * including the concatenated event types, because each is a static final String set from literals
 * or from other such constants. The compiler copies these values into the class files of code that
 * references them. After changing a value, every class that uses it must be recompiled, or it
 * keeps the old string. Nothing here holds state or needs a call order.
 */
package com.ibm.cfs.openstack.client.notifications.internal;

/**
 * Only public static fields are declared, so nothing in the class needs an instance, and callers
 * read each value directly as NotificationsConstants.NAME.
 */
public class NotificationsConstants {
	/**
	 * Each of the four suffixes begins with a dot, so appending one to a topic name t yields
	 * t.info, t.warn, t.error or t.critical with no separator added by the caller. As with any
	 * Java String comparison, matching on them is case-sensitive.
	 */
	public static final String INFO_TOPIC_SUFFIX = ".info";
	public static final String WARN_TOPIC_SUFFIX = ".warn";
	public static final String ERROR_TOPIC_SUFFIX = ".error";
	public static final String CRITICAL_TOPIC_SUFFIX = ".critical";

	/**
	 * Each prefix ends with a dot, so a composed type reads as prefix, dot, action:
	 * IMAGE_EVENT_TYPE_PREFIX plus "create" gives "image.create". A startsWith("image.") test
	 * therefore accepts "image.create" but not a string that only shares the letters "image"
	 * followed by something other than a dot.
	 */
	public static final String IMAGE_EVENT_TYPE_PREFIX = "image.";
	/**
	 * This prefix has two dotted segments, and every compute instance type below starts with it.
	 * That includes "compute.instance.volume.attach" and "compute.instance.snapshot.start", which
	 * therefore do not start with VOLUME_EVENT_TYPE_PREFIX or SNAPSHOT_EVENT_TYPE_PREFIX.
	 */
	public static final String COMPUTE_INSTANCE_EVENT_TYPE_PREFIX = "compute.instance.";
	public static final String NETWORK_EVENT_TYPE_PREFIX = "network.";
	public static final String SUBNET_EVENT_TYPE_PREFIX = "subnet.";
	public static final String PORT_EVENT_TYPE_PREFIX = "port.";
	public static final String VOLUME_EVENT_TYPE_PREFIX = "volume.";
	public static final String SNAPSHOT_EVENT_TYPE_PREFIX = "snapshot.";

	/**
	 * Image types are a single action word with no start or end stage, unlike most compute
	 * instance and volume types; for example, IMAGE_ACTIVATE_EVENT_TYPE is "image.activate".
	 */
	public static final String IMAGE_CREATE_EVENT_TYPE = IMAGE_EVENT_TYPE_PREFIX + "create";
	public static final String IMAGE_UPLOAD_EVENT_TYPE = IMAGE_EVENT_TYPE_PREFIX + "upload";
	public static final String IMAGE_DELETE_EVENT_TYPE = IMAGE_EVENT_TYPE_PREFIX + "delete";
	public static final String IMAGE_UPDATE_EVENT_TYPE = IMAGE_EVENT_TYPE_PREFIX + "update";
	public static final String IMAGE_PREPARE_EVENT_TYPE = IMAGE_EVENT_TYPE_PREFIX + "prepare";
	public static final String IMAGE_ACTIVATE_EVENT_TYPE = IMAGE_EVENT_TYPE_PREFIX + "activate";

	/**
	 * Most instance operations come as a start and end pair, such as
	 * "compute.instance.create.start" and "compute.instance.create.end". Create also has an error
	 * variant, while update, exists, suspend and resume are single types with no stage suffix.
	 */
	public static final String COMPUTE_INSTANCE_CREATE_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "create.start";
	public static final String COMPUTE_INSTANCE_CREATE_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "create.end";
	public static final String COMPUTE_INSTANCE_CREATE_ERROR_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "create.error";
	public static final String COMPUTE_INSTANCE_DELETE_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "delete.start";
	public static final String COMPUTE_INSTANCE_DELETE_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "delete.end";
	public static final String COMPUTE_INSTANCE_UPDATE_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "update";
	public static final String COMPUTE_INSTANCE_EXISTS_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "exists";
	public static final String COMPUTE_INSTANCE_SUSPEND_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "suspend";
	public static final String COMPUTE_INSTANCE_RESUME_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "resume";
	public static final String COMPUTE_INSTANCE_PAUSE_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "pause.start";
	public static final String COMPUTE_INSTANCE_PAUSE_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "pause.end";
	public static final String COMPUTE_INSTANCE_UNPAUSE_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "unpause.start";
	public static final String COMPUTE_INSTANCE_UNPAUSE_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "unpause.end";
	public static final String COMPUTE_INSTANCE_POWER_ON_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "power_on.start";
	public static final String COMPUTE_INSTANCE_POWER_ON_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "power_on.end";
	public static final String COMPUTE_INSTANCE_POWER_OFF_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "power_off.start";
	public static final String COMPUTE_INSTANCE_POWER_OFF_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "power_off.end";
	public static final String COMPUTE_INSTANCE_REBOOT_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "reboot.start";
	public static final String COMPUTE_INSTANCE_REBOOT_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "reboot.end";
	public static final String COMPUTE_INSTANCE_SHUTDOWN_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "shutdown.start";
	public static final String COMPUTE_INSTANCE_SHUTDOWN_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "shutdown.end";
	/**
	 * Resize has several families sharing the "resize." segment: prep, revert, confirm and the
	 * plain pair, plus a separate "finish_resize" family. A prefix match on
	 * "compute.instance.resize." catches prep, revert, confirm and the plain pair but not
	 * "compute.instance.finish_resize.start".
	 */
	public static final String COMPUTE_INSTANCE_RESIZE_PREP_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "resize.prep.start";
	public static final String COMPUTE_INSTANCE_RESIZE_PREP_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "resize.prep.end";
	public static final String COMPUTE_INSTANCE_RESIZE_REVERT_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "resize.revert.start";
	public static final String COMPUTE_INSTANCE_RESIZE_REVERT_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "resize.revert.end";
	public static final String COMPUTE_INSTANCE_RESIZE_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "resize.start";
	public static final String COMPUTE_INSTANCE_RESIZE_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "resize.end";
	public static final String COMPUTE_INSTANCE_FINISH_RESIZE_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "finish_resize.start";
	public static final String COMPUTE_INSTANCE_FINISH_RESIZE_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "finish_resize.end";
	public static final String COMPUTE_INSTANCE_RESIZE_CONFIRM_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "resize.confirm.start";
	public static final String COMPUTE_INSTANCE_RESIZE_CONFIRM_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "resize.confirm.end";
	public static final String COMPUTE_INSTANCE_REBUILD_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "rebuild.start";
	public static final String COMPUTE_INSTANCE_REBUILD_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "rebuild.end";
	public static final String COMPUTE_INSTANCE_SNAPSHOT_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "snapshot.start";
	public static final String COMPUTE_INSTANCE_SNAPSHOT_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "snapshot.end";
	public static final String COMPUTE_INSTANCE_CREATE_IP_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "create_ip.start";
	public static final String COMPUTE_INSTANCE_CREATE_IP_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "create_ip.end";
	public static final String COMPUTE_INSTANCE_DELETE_IP_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "delete_ip.start";
	public static final String COMPUTE_INSTANCE_DELETE_IP_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "delete_ip.end";
	public static final String COMPUTE_INSTANCE_RESTORE_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "restore.start";
	public static final String COMPUTE_INSTANCE_RESTORE_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "restore.end";
	public static final String COMPUTE_INSTANCE_SOFT_DELETE_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "soft_delete.start";
	public static final String COMPUTE_INSTANCE_SOFT_DELETE_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "soft_delete.end";
	/**
	 * The live migration types nest extra segments, such as
	 * "compute.instance.live_migration.pre.start", so an exact-match check must use the full
	 * dotted string, not just the last two parts.
	 */
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION_PRE_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration.pre.start";
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION_PRE_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration.pre.end";
	/**
	 * The value contains "_post" with an underscore right after the dot, giving
	 * "compute.instance.live_migration._post.start". That is a different string from the
	 * "live_migration.post.dest" types below, so an equality test against one never matches the
	 * other.
	 */
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION__POST_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration._post.start";
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION__POST_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration._post.end";
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION_POST_DEST_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration.post.dest.start";
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION_POST_DEST_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration.post.dest.end";
	/**
	 * In the same way, "_rollback" here and "rollback.dest" below are separate strings. Of the
	 * two, only the underscore form has a sync variant further down, while the dest form of post
	 * has one.
	 */
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION__ROLLBACK_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration._rollback.start";
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION__ROLLBACK_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration._rollback.end";
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION_ROLLBACK_DEST_START_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration.rollback.dest.start";
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION_ROLLBACK_DEST_END_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration.rollback.dest.end";
	/**
	 * These two have no start or end stage and sit under the instance prefix. They differ from
	 * VOLUME_ATTACH_START_EVENT_TYPE and VOLUME_DETACH_START_EVENT_TYPE, which are
	 * "volume.attach.start" and "volume.detach.start".
	 */
	public static final String COMPUTE_INSTANCE_VOLUME_ATTACH_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "volume.attach";
	public static final String COMPUTE_INSTANCE_VOLUME_DETACH_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "volume.detach";

	/**
	 * Network, subnet and port types are declared only with the end stage, for create, update and
	 * delete; PORT_UPDATE_END_EVENT_TYPE, for example, is "port.update.end".
	 */
	public static final String NETWORK_CREATE_END_EVENT_TYPE = NETWORK_EVENT_TYPE_PREFIX
			+ "create.end";
	public static final String NETWORK_UPDATE_END_EVENT_TYPE = NETWORK_EVENT_TYPE_PREFIX
			+ "update.end";
	public static final String NETWORK_DELETE_END_EVENT_TYPE = NETWORK_EVENT_TYPE_PREFIX
			+ "delete.end";

	public static final String SUBNET_CREATE_END_EVENT_TYPE = SUBNET_EVENT_TYPE_PREFIX
			+ "create.end";
	public static final String SUBNET_UPDATE_END_EVENT_TYPE = SUBNET_EVENT_TYPE_PREFIX
			+ "update.end";
	public static final String SUBNET_DELETE_END_EVENT_TYPE = SUBNET_EVENT_TYPE_PREFIX
			+ "delete.end";

	public static final String PORT_CREATE_END_EVENT_TYPE = PORT_EVENT_TYPE_PREFIX
			+ "create.end";
	public static final String PORT_UPDATE_END_EVENT_TYPE = PORT_EVENT_TYPE_PREFIX
			+ "update.end";
	public static final String PORT_DELETE_END_EVENT_TYPE = PORT_EVENT_TYPE_PREFIX
			+ "delete.end";

	/**
	 * Volume types come as start and end pairs for five actions, such as "volume.resize.start" and
	 * "volume.resize.end"; snapshot types below follow the same pattern for create and delete.
	 */
	public static final String VOLUME_CREATE_START_EVENT_TYPE = VOLUME_EVENT_TYPE_PREFIX
			+ "create.start";
	public static final String VOLUME_CREATE_END_EVENT_TYPE = VOLUME_EVENT_TYPE_PREFIX
			+ "create.end";
	public static final String VOLUME_DELETE_START_EVENT_TYPE = VOLUME_EVENT_TYPE_PREFIX
			+ "delete.start";
	public static final String VOLUME_DELETE_END_EVENT_TYPE = VOLUME_EVENT_TYPE_PREFIX
			+ "delete.end";
	public static final String VOLUME_RESIZE_START_EVENT_TYPE = VOLUME_EVENT_TYPE_PREFIX
			+ "resize.start";
	public static final String VOLUME_RESIZE_END_EVENT_TYPE = VOLUME_EVENT_TYPE_PREFIX
			+ "resize.end";
	public static final String VOLUME_ATTACH_START_EVENT_TYPE = VOLUME_EVENT_TYPE_PREFIX
			+ "attach.start";
	public static final String VOLUME_ATTACH_END_EVENT_TYPE = VOLUME_EVENT_TYPE_PREFIX
			+ "attach.end";
	public static final String VOLUME_DETACH_START_EVENT_TYPE = VOLUME_EVENT_TYPE_PREFIX
			+ "detach.start";
	public static final String VOLUME_DETACH_END_EVENT_TYPE = VOLUME_EVENT_TYPE_PREFIX
			+ "detach.end";

	public static final String SNAPSHOT_CREATE_START_EVENT_TYPE = SNAPSHOT_EVENT_TYPE_PREFIX
			+ "create.start";
	public static final String SNAPSHOT_CREATE_END_EVENT_TYPE = SNAPSHOT_EVENT_TYPE_PREFIX
			+ "create.end";
	public static final String SNAPSHOT_DELETE_START_EVENT_TYPE = SNAPSHOT_EVENT_TYPE_PREFIX
			+ "delete.start";
	public static final String SNAPSHOT_DELETE_END_EVENT_TYPE = SNAPSHOT_EVENT_TYPE_PREFIX
			+ "delete.end";

	/**
	 * This value is a literal rather than built from a prefix, and it starts with "scheduler.". It
	 * therefore matches none of the resource prefixes declared above, although its text names a
	 * volume operation.
	 */
	public static final String VOLUME_SCHEDULER_CREATE_VOLUME = "scheduler.create_volume";

	/**
	 * The sync types reuse the instance prefix with "sync" as the last segment, such as
	 * "compute.instance.power_on.sync". There are nine, for create, delete, power_on, power_off,
	 * snapshot, finish_resize, resize.confirm, live_migration.post.dest and
	 * live_migration._rollback. Each differs from its start and end counterparts only in that last
	 * segment.
	 */
	public static final String COMPUTE_INSTANCE_CREATE_SYNC_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "create.sync";
	public static final String COMPUTE_INSTANCE_DELETE_SYNC_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "delete.sync";
	public static final String COMPUTE_INSTANCE_POWER_ON_SYNC_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "power_on.sync";
	public static final String COMPUTE_INSTANCE_POWER_OFF_SYNC_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "power_off.sync";
	public static final String COMPUTE_INSTANCE_SNAPSHOT_SYNC_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "snapshot.sync";
	public static final String COMPUTE_INSTANCE_FINISH_RESIZE_SYNC_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "finish_resize.sync";
	public static final String COMPUTE_INSTANCE_RESIZE_CONFIRM_SYNC_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "resize.confirm.sync";
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION_POST_DEST_SYNC_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration.post.dest.sync";
	public static final String COMPUTE_INSTANCE_LIVE_MIGRATION__ROLLBACK_SYNC_EVENT_TYPE = COMPUTE_INSTANCE_EVENT_TYPE_PREFIX
			+ "live_migration._rollback.sync";

	/**
	 * These six keys match the envelope fields of an OpenStack notification: message id, publisher
	 * id, event type, priority, timestamp, and the event-specific body under "payload".
	 */
	public static final String MESSAGE_ID_MAP_KEY = "message_id";
	public static final String PUBLISHER_ID_MAP_KEY = "publisher_id";
	public static final String EVENT_TYPE_MAP_KEY = "event_type";
	public static final String PRIORITY_MAP_KEY = "priority";
	public static final String TIMESTAMP_MAP_KEY = "timestamp";
	public static final String PAYLOAD_MAP_KEY = "payload";

	/**
	 * These are generic field keys shared across resources. Lookups by these strings are exact, so
	 * "updated_at" will not find a field spelled "updatedAt" or "UPDATED_AT".
	 */
	public static final String ID_MAP_KEY = "id";
	public static final String NAME_MAP_KEY = "name";
	public static final String UPDATED_AT_MAP_KEY = "updated_at";
	public static final String CREATED_AT_MAP_KEY = "created_at";
	public static final String LAUNCHED_AT_MAP_KEY = "launched_at";
	public static final String DELETED_AT_MAP_KEY = "deleted_at";
	public static final String STATUS_MAP_KEY = "status";
	public static final String MIN_DISK_MAP_KEY = "min_disk";
	public static final String MIN_RAM_MAP_KEY = "min_ram";
	public static final String SIZE_MAP_KEY = "size";
	public static final String DELETED_MAP_KEY = "deleted";
	public static final String PROTECTED_MAP_KEY = "protected";

	public static final String IS_PUBLIC_MAP_KEY = "is_public";
	public static final String CONTAINER_FORMAT_MAP_KEY = "container_format";
	public static final String DISK_FORMAT_MAP_KEY = "disk_format";
	public static final String CHECKSUM_MAP_KEY = "checksum";
	public static final String OWNER_MAP_KEY = "owner";

	/**
	 * STATE_MAP_KEY and OLD_STATE_MAP_KEY are "state" and "old_state", while the task-state pair
	 * is "old_task_state" and "new_task_state". A payload can carry both pairs, so the two must
	 * not be swapped.
	 */
	public static final String TENANT_ID_MAP_KEY = "tenant_id";
	public static final String USER_ID_MAP_KEY = "user_id";
	public static final String INSTANCE_ID_MAP_KEY = "instance_id";
	public static final String INSTANCE_TYPE_MAP_KEY = "instance_type";
	public static final String INSTANCE_TYPE_ID_MAP_KEY = "instance_type_id";
	public static final String DISPLAY_NAME_MAP_KEY = "display_name";
	public static final String AVAILABILITY_ZONE_MAP_KEY = "availability_zone";
	public static final String VOLUME_TYPE_MAP_KEY = "volume_type";
	public static final String VOLUME_ID_MAP_KEY = "volume_id";
	public static final String SNAPSHOT_ID_MAP_KEY = "snapshot_id";
	public static final String IMAGE_REF_URL_MAP_KEY = "image_ref_url";
	public static final String AUDIT_PERIOD_BEGINNING_MAP_KEY = "audit_period_beginning";
	public static final String AUDIT_PERIOD_ENDING_MAP_KEY = "audit_period_ending";
	public static final String OLD_STATE_MAP_KEY = "old_state";
	public static final String STATE_MAP_KEY = "state";
	public static final String STATE_DESCRIPTION_MAP_KEY = "state_description";
	public static final String OLD_TASK_STATE_MAP_KEY = "old_task_state";
	public static final String NEW_TASK_STATE_MAP_KEY = "new_task_state";
	public static final String MEMORY_MB_MAP_KEY = "memory_mb";
	public static final String DISK_GB_MAP_KEY = "disk_gb";
	public static final String VCPUS_MAP_KEY = "vcpus";
	public static final String ACCESS_IP_V4_MAP_KEY = "access_ip_v4";
	public static final String ACCESS_IP_V6_MAP_KEY = "access_ip_v6";
	public static final String PROPERTIES_MAP_KEY = "properties";

	public static final String ADMIN_STATE_UP_MAP_KEY = "admin_state_up";
	public static final String SHARED_MAP_KEY = "shared";
	public static final String SUBNETS_MAP_KEY = "subnets";
	/**
	 * These three keys contain a colon, as in "provider:network_type". A lookup must use the whole
	 * string including the colon; a key split at the colon or written with an underscore would not
	 * match.
	 */
	public static final String PROVIDER_NETWORK_TYPE_MAP_KEY = "provider:network_type";
	public static final String PROVIDER_PHYSICAL_NETWORK_MAP_KEY = "provider:physical_network";
	public static final String PROVIDER_SEGMENTATION_ID_MAP_KEY = "provider:segmentation_id";

	/**
	 * Each of the network, subnet and port resources has one key for the object itself and one for
	 * its id, such as "network" and "network_id".
	 */
	public static final String NETWORK_MAP_KEY = "network";
	public static final String NETWORK_ID_MAP_KEY = "network_id";
	public static final String SUBNET_MAP_KEY = "subnet";
	public static final String SUBNET_ID_MAP_KEY = "subnet_id";
	public static final String PORT_MAP_KEY = "port";
	public static final String PORT_ID_MAP_KEY = "port_id";

	public static final String IP_VERSION_MAP_KEY = "ip_version";
	public static final String CIDR_MAP_KEY = "cidr";
	public static final String GATEWAY_IP_MAP_KEY = "gateway_ip";
	public static final String ENABLE_DHCP_MAP_KEY = "enable_dhcp";
	public static final String DNS_NAMESERVERS_MAP_KEY = "dns_nameservers";
	public static final String ALLOCATION_POOLS_MAP_KEY = "allocation_pools";
	/**
	 * START_MAP_KEY and END_MAP_KEY are the bare words "start" and "end" with no dot. They are map
	 * keys, distinct from the ".start" and ".end" tails of the event types above.
	 */
	public static final String START_MAP_KEY = "start";
	public static final String END_MAP_KEY = "end";

	/**
	 * FIXED_IPS_MAP_KEY is "fixed_ips" and IP_ADDRESS_MAP_KEY is "ip_address"; these are two
	 * separate keys, and neither is "access_ip_v4" or "access_ip_v6".
	 */
	public static final String MAC_ADDRESS_MAP_KEY = "mac_address";
	public static final String DEVICE_ID_MAP_KEY = "device_id";
	public static final String DEVICE_OWNER_MAP_KEY = "device_owner";
	public static final String FIXED_IPS_MAP_KEY = "fixed_ips";
	public static final String IP_ADDRESS_MAP_KEY = "ip_address";

	/**
	 * Unlike the other keys, this name ends in PROPERTY_KEY rather than MAP_KEY. Its value
	 * "image_type" is distinct from PROPERTIES_MAP_KEY, which is "properties".
	 */
	public static final String IMAGE_TYPE_PROPERTY_KEY = "image_type";
}
