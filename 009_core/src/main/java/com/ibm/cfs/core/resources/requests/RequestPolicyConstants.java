package com.ibm.cfs.core.resources.requests;

/**
 * Static representation of types of policies
 */
public class RequestPolicyConstants {
	/**
	 * Policy type strings, also exposed as RequestHandler.PROJECT_TYPE and CLOUD_GROUP_TYPE.
	 */
	public static final String PROJECT = "PROJECT";
	public static final String CLOUDGROUP = "CLOUDGROUP";

}
