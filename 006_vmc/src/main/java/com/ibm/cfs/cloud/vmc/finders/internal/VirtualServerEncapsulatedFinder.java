package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.resources.Server;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;

/**
 * Finder to retrieve information about encapsulated property from a virtual server. It connects to VMControl director
 * if the value of encapsulated property is not present in the CACHE. Otherwise a retrieved value is returned
 */
public class VirtualServerEncapsulatedFinder 
{  
	//Messages 
	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	/*******************************************************************************
	 * Class Data 
	 *******************************************************************************/

	// Value of 'encapsulated' property are cached.
	private final static Map<String,String> CACHE = new HashMap<String,String>();
	
	
	/*******************************************************************************
	 * Instance Data
	 *******************************************************************************/
	// Reference to the VMControl director client
	private DirectorClient director;
	
	
	//////////////////////////////////////////////
	// Constructor 
	//////////////////////////////////////////////
	public VirtualServerEncapsulatedFinder(DirectorClient director)
	{
		this.director = director;
	}
	
	//////////////////////////////////////////////
	/**
	 * Method to retrieve information about encapsulated property from a cloud's virtual server.
	 * The value is cached once it has been retrieved successfully.
	 * 
	 * @param virtualServerID
	 * @return the value of the encapsulated property, or null if the server request was not successful
	 */
	public String getEncapsulated(String virtualServerID)
	{
		// If the value of an encapsulated property is cached, return it
		String encapsulatedValue = CACHE.get(virtualServerID);
		// The cache is static, so one map is shared by every instance whatever director it was
		// built with. Only non-null values are stored, so a miss always goes to the director.
		if (encapsulatedValue != null)
			return encapsulatedValue;
		
		
		Server server = null;
		try{
			server = director.getServer(virtualServerID);
		} 
		catch (ConnectionFailureException e) 
		{
			// Connection and parse failures propagate as cloud exceptions. Nothing is swallowed
			// here, unlike the hypervisor finder, which returns UNKNOWN instead.
			throw new CouldNotConnectToCloudException(e);
		}
		catch (ParserException e) {
			throw new CloudException(e, MESSAGES, "exception.parsing.server");
		}

		// Only a successful response is cached. An unsuccessful one returns null without caching,
		// so the next call for the same ID asks the director again.
		if (server.getResponse().isSuccessful()) {
			Object value = server.getProperties().get(VirtualServer.EncapsulatedPropertyName);
			if (value == null)
				return null;
			String prop = value.toString();
			CACHE.put(virtualServerID, prop);
			return prop;
		}
		else
		{
			return null;
		}

	}

}
