package com.ibm.cfs.director.client.common;

/**
 * Implemented by services that are interacting with the HttpClient; currently applicable
 * for supporting the setTimeout(int seconds) method.
 *  
 */
public interface ClientService {

	/**
	 * Sets the REST call timeout for the session.
	 * 
	 * @param seconds - The timeout value in seconds. A value of 0 is infinite.
	 */
	public void setTimeout(int seconds);

}
