/*
 * Collects default expiration-policy values as public constants: notification frequency and start,
 * maximum expiration and extension periods, a grace period and three flags, plus the strings CLOUD
 * and PROJECT.
 */
package com.ibm.cfs.services.base.internal;

/**
 * Default expiration policy constants
 */
public class ExpirationPolicyContants {

	// -------------------------------------------------------------------------
	// Default notification constants
	public static final Integer DEFAULT_NOTIFICATION_FREQUENCY = 3;
	public static final Integer DEFAULT_NOTIFICATION_START = 14;

	public static final Integer DEFAULT_MAX_EXPIRATION_PERIOD = 30;
	public static final Integer DEFAULT_MAX_EXPIRATION_PERIOD_WITHOUT_SETTING = 1825;
	
	public static final Integer DEFAULT_MAX_EXTENSION_PERIOD = 30;
	public static final Integer DEFAULT_GRACE_PERIOD = 0;
	/**
	 * Declared as boxed Integer and Boolean, so these are objects that unbox when used in
	 * arithmetic or conditions.
	 */
	public static final Boolean DEFAULT_WORKLOAD_EXPIRATION_SETTING_APPLIABLE = false;
	public static final Boolean DEFAULT_ENABLE_EXTENSION = true;
	public static final Boolean DEFAULT_DELETE_AFTER_GRACE = true;

	public static final String CLOUD = "cloudGroup";
	public static final String PROJECT = "project";
	
}
