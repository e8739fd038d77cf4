package com.ibm.cfs.director.client.common;

/**
 *  Contains the constants used by many clients.
 *  
 */
public class ClientConstants {
	/**
	 * Ports used when no other port is supplied; HTTPS is 8422, plain HTTP 8421.
	 */
	public static final int DEFAULT_HTTPS_PORT = 8422;
	public static final int DEFAULT_HTTP_PORT = 8421;
	public static final String DEFAULT_CERTIFICATE_PASSWORD = "<certificate-password>";
}
