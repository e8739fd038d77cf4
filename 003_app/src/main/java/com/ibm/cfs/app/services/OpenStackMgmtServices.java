package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.OpenStackMgmtException;
import com.ibm.cfs.app.services.exceptions.OpenStackMgmtNotSupportException;
import com.ibm.cfs.util.api.OpenStackAdminAPIRequest;

/**
 * OpenStackMgmtServices interface
 */
public interface OpenStackMgmtServices {
	/**
	 * The method to issue get request against open stack clouds
	 * 
	 * @param oar The OpenStackAdminAPIRequest to perform
	 * 
	 * @return Response as string
	 * 
	 */
	public String performOpenStackGet(OpenStackAdminAPIRequest oar)
			throws OpenStackMgmtException, OpenStackMgmtNotSupportException;
	
	/**
	 * Sends a PUT through the admin API request and returns the response as a string. It can throw
	 * either the management exception or the not-supported exception.
	 */
	public String performOpenStackPut(OpenStackAdminAPIRequest oar)
			throws OpenStackMgmtException, OpenStackMgmtNotSupportException;

	/**
	 * The method to issue post request against open stack clouds
	 * 
	 * @param oar The OpenStackAdminAPIRequest to perform
	 * 
	 * @return Response as string
	 * 
	 */
	public String performOpenStackPost(OpenStackAdminAPIRequest oar)
			throws OpenStackMgmtException, OpenStackMgmtNotSupportException;
	
	/**
	 * POST form for image requests. It returns the response as a string and declares the same two
	 * exceptions as the other methods.
	 */
	public String performOpenStackPostImage(OpenStackAdminAPIRequest oar)
			throws OpenStackMgmtException, OpenStackMgmtNotSupportException;

	/**
	 * The method to issue delete request against open stack clouds
	 * 
	 * @param oar The OpenStackAdminAPIRequest to perform
	 * 
	 * @return Response as string
	 * 
	 */
	public String performOpenStackDelete(OpenStackAdminAPIRequest oar)
			throws OpenStackMgmtException, OpenStackMgmtNotSupportException;
}
