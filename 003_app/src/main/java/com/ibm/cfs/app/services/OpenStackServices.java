package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.OpenStackException;
import com.ibm.cfs.util.api.OpenStackAPIRequest;

/**
 * OpenStackServices interface
 */
public interface OpenStackServices {
	/**
	 * 
	 * The method to issue request against keystone clouds
	 * 
	 * @param oar The OpenStackAPIRequest to perform
	 * 
	 * @return Response as String
	 * 
	 */
	public String getEndpoints(OpenStackAPIRequest oar)
			throws OpenStackException;

	/**
	 * Companion to getEndpoints. It takes the same OpenStackAPIRequest, returns the response as a
	 * String and throws OpenStackException.
	 */
	public String getServices(OpenStackAPIRequest oar) throws OpenStackException;

	/**
	 * The method to issue request against open stack clouds
	 * 
	 * @param oar The OpenStackAPIRequest to perform
	 * 
	 * @return Response as String
	 * 
	 */
	public String performOpenStackGet(OpenStackAPIRequest oar)
			throws OpenStackException;
	
	/**
	 * 
	 * The method to issue request against open stack clouds
	 * 
	 * @param oar The OpenStackAPIRequest to perform
	 * 
	 * @return Response as String
	 * 
	 */
	public String performOpenStackPut(OpenStackAPIRequest oar)
			throws OpenStackException;

	/**
	 * The method to issue request against open stack clouds
	 * 
	 * @param oar The OpenStackAPIRequest to perform
	 * 
	 * @return Response as String
	 * 
	 */
	public String performOpenStackPost(OpenStackAPIRequest oar)
			throws OpenStackException;
	
	/**
	 * 
	 * The method to issue request against open stack clouds
	 * 
	 * @param oar The OpenStackAPIRequest to perform
	 * 
	 * @return Response as String
	 * 
	 */
	public String performOpenStackDelete(OpenStackAPIRequest oar)
			throws OpenStackException;
}
