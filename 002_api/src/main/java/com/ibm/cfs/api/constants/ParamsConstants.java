/*
 * Collects the string keys that name request parameters as public static final constants, so that
 * every class using a key spells it the same way. Each value is the literal key, mostly in
 * camelCase. A few constant names differ from their values, and two constants share one value.
 */
package com.ibm.cfs.api.constants;

public class ParamsConstants {
	/**
	 * Keys are matched by their exact spelling, so changing a value here renames that parameter
	 * for every caller that uses the constant.
	 */
	public static final String ADMIN = "admin";
	public static final String ALL = "all";
	public static final String ARCHITECTURE = "architecture";
	public static final String CLOUDGROUPID = "cloudGroupId";
	public static final String COUNT = "count";
	
	public static final String CLOUD_ID = "cloudId";
	public static final String CLOUD_NAME = "cloudName";
	
	/**
	 * User properties or choices specific to a deployed workload.
	 */
	public static final String DYNAMIC_PROPERTIES = "dynamicProperties";
	
	public static final String EMAIL = "email";
	public static final String END_TIME = "endTime";
	
	/**
	 * Column used to group results.
	 */
	public static final String GROUP_BY_COLUMN = "groupByColumn";
	
	/**
	 * Unique identifier of the cloud object that satisfies a deployment 
	 * request.
	 */
	public static final String GLOBAL_OBJECT_ID = "globalObjectId";
	
	/**
	 * Deletes an object permanently.
	 */
	public static final String HARD = "hard";
	
	public static final String HYPERVISOR = "hypervisor";
	
	public static final String ID = "id";
	/**
	 * This is a separate key from both ID and GLOBAL_OBJECT_ID, so the three can appear together
	 * without clashing.
	 */
	public static final String OBJECT_ID = "objectId";
	
	public static final String OBJECT_TYPE = "objectType";
	
	/**
	 * Sort order.
	 */
	public static final String ORDER = "order";
	
	public static final String EXPORT = "export";
	
	public static final String ORIGINATOR = "originator";
	
	public static final String PARAMETERS = "parameters";
	public static final String PARTICIPANTS = "participants";
	
	public static final String PASSWORD = "password";
	
	public static final String PAYMENT = "payment";
	
	public static final String PROJECT_ID = "projectId";
	public static final String PRIORITY = "priority";
	
	public static final String REQUEST_ONLY = "requestOnly";
	
	public static final String ROLE = "role";
	
	public static final String RESOLVED = "resolved";
	
	public static final String SEVERITY = "severity";
	
	public static final String SORT_BY = "sortBy";
	
	/**
	 * Starting item for paged calls.
	 */
	public static final String START = "start";
	
	public static final String START_TIME = "startTime";
	
	public static final String STATE = "state";
	
	public static final String TEST = "test";
	public static final String UNUSED = "unused";
	
	public static final String USER = "user";
	public static final String USER_ID = "userId";
	public static final String USERNAME = "username";
	public static final String INCLUDE_HIDDEN = "includeHidden";
	/**
	 * Unlike most keys here, the value is all lowercase, so a key spelled "requestId" would not
	 * match it wherever keys are compared case-sensitively.
	 */
	public static final String REQUEST_ID = "requestid";
	public static final String OWNER_TYPE = "ownerType";
	public static final String OWNER_ID = "ownerId";
	public static final String LANGUAGE = "language";
	public static final String HOSTNAME = "hostname";
	public static final String PORT = "port";
	public static final String ISMASTER = "isMaster";
	public static final String NAME = "name";
	public static final String ENABLED = "enabled";
	public static final String IS_ADMIN = "isAdmin";
	public static final String IP_ADDRESS = "ipAddress";
	public static final String IS_USED = "isUsed";
	public static final String IS_BLOCKED = "isBlocked";
	/**
	 * DOMAIN_ID and MT_DOMAIN_ID below both hold "domainId", so either constant names the same
	 * key, and changing only one would split them.
	 */
	public static final String DOMAIN_ID = "domainId";
	public static final String VIRTUAL_SERVERS = "virtualServers";
	/**
	 * The constant name differs from its value, since the key sent is "owner".
	 */
	public static final String WORKLOAD_OWNER = "owner";
	public static final String MT_DOMAIN_ID = "domainId";
	public static final String TARGET_TYPE = "targetType";
	/**
	 * The constant is named as a target id, but its key is "parentCloudId". Likewise, the next two
	 * constants use the short keys "vsId" and "targetId".
	 */
	public static final String PARENT_TARGET_ID = "parentCloudId";
	public static final String VIRTUAL_SERVER_ID = "vsId";
	public static final String DEPLOYMENT_TARGET_ID = "targetId";
	public static final String INCLUDE_UNDEPLOYABLE = "includeUndeployable";
	public static final String MEMORY = "memory";
	public static final String CPU = "cpu";
	public static final String MT_DOMAIN_NAME = "domainName";
	/**
	 * The value is plural, "deleteWorkloads", although the constant name is singular.
	 */
	public static final String DELETE_WORKLOAD = "deleteWorkloads";
	public static final String CLOUD_TYPE = "cloudType";
}
