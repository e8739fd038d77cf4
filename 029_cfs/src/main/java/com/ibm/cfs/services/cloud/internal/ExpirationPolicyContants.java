/*
 * Default values for a new expiration policy; the factory copies all of them except
 * DEFAULT_MAX_EXPIRATION_PERIOD_WITHOUT_SETTING.
 */
package com.ibm.cfs.services.cloud.internal;

public class ExpirationPolicyContants {

	public static final Integer DEFAULT_NOTIFICATION_FREQUENCY = 3; 
	public static final Integer DEFAULT_NOTIFICATION_START = 14; 
	public static final Integer DEFAULT_MAX_EXPIRATION_PERIOD = 30;
	/**
	 * Evaluates to 1825.
	 */
	public static final Integer DEFAULT_MAX_EXPIRATION_PERIOD_WITHOUT_SETTING = 365*5;
	public static final Integer DEFAULT_MAX_EXTENSION_PERIOD = 30;
	public static final Integer DEFAULT_GRACE_PERIOD = 0;
	public static final Boolean DEFAULT_WORKLOAD_EXPIRATION_SETTING_APPLIABLE = false;
	public static final Boolean DEFAULT_ENABLE_EXTENSION = true;
	public static final Boolean DEFAULT_DELETE_AFTER_GRACE = true;
	
}
