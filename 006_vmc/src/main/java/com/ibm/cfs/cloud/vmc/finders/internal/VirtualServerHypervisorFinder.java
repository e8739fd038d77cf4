package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.vmc.internal.HypervisorFinder;
import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.cloud.vmc.internal.VMControlCloud;
import com.ibm.cfs.core.resources.Deployable.Hypervisor;
import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.resources.Server;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;

/**
 * Finder to retrieve information about hypervisor type from a virtual server. It connects to VMControl director
 * if the value of  hypervisor type is not present in the CACHE. 
 * Otherwise the retrieved value is returned.
 */
public class VirtualServerHypervisorFinder implements HypervisorFinder
{  
	//Messages 
	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	/*******************************************************************************
	 * Class Data 
	 *******************************************************************************/

	// Value of hypervisor type are cached. 
	private final static Map<String,String> CACHE = new HashMap<String,String>();

	
	/*******************************************************************************
	 * Instance Data
	 *******************************************************************************/
	// Reference to the VMControl cloud
	private VMControlCloud cloud;
	
	//////////////////////////////////////////////
	// KVM hypervisor platform type
	//////////////////////////////////////////////
	private final static String KVM_HYPERVISOR = "7";

	//////////////////////////////////////////////
	// POWER hypervisor platform type
	//////////////////////////////////////////////
	private final static String POWER_HYPERVIOSR = "8";
	
	
	//////////////////////////////////////////////
	// Constructor 
	//////////////////////////////////////////////
	public VirtualServerHypervisorFinder(VMControlCloud cloud)
	{
		this.cloud = cloud;
	}
	//////////////////////////////////////////////
	// Method to convert cloud's hypervisor type to CFS's one
	//
	// @param the type(a String) of hypervisor returned by cloud
	//		
	// @return CFS's hypervisor type
	//////////////////////////////////////////////
	private String getHypervisorType(String type) {
		// Maps the platform type id to a Hypervisor name: KVM_HYPERVISOR gives "KVM",
		// POWER_HYPERVIOSR gives "PowerVM", and null or any other id gives "UNKNOWN". The match
		// ignores case.
		if (type == null)
			return Hypervisor.UNKNOWN.name();
		// KVM hypervisor type
		if (type.equalsIgnoreCase(KVM_HYPERVISOR))
			return Hypervisor.KVM.name();
		// POWER hypervisor type
		if (type.equalsIgnoreCase(POWER_HYPERVIOSR))
			return Hypervisor.PowerVM.name();

		return Hypervisor.UNKNOWN.name();
	}

	//////////////////////////////////////////////
	/**
	 * Method to retrieve information about hypervisor type from a virtual server . It connects to VMControl director
	 * if the hypervisor type is not stored in the CACHE yet.
	 * Return 'UNKNOWN' if Director can not be connected or hypervisor type can not be retrieved.
	 * 
	 * {@link HypervisorFinder} for details
	 * @param resourceID
	 * @return String the hypervisor type of the virtual server
	 */
	@Override 
	public String getHypervisor(String resourceID)
	{

		// The static cache is keyed by resource ID and shared by all instances. It holds only
		// known types, so a hit is never "UNKNOWN".
		String hypervisor = CACHE.get(resourceID);
		if (hypervisor != null) return hypervisor; 

		// The director client is taken from the cloud on every cache miss rather than kept from
		// construction.
		DirectorClient director = cloud.getDirectorClient();
		// Starts as UNKNOWN so every failure path below, and a missing property, ends in UNKNOWN
		// instead of an exception.
		hypervisor = Hypervisor.UNKNOWN.name();
		Server server = null;
		try {
			server = director.getServer(resourceID);
			// Both the property map and the key are checked before toString, so a server without
			// "HypervisorPlatformType" leaves the result UNKNOWN.
			if (server.getProperties() != null && server.getProperties().get("HypervisorPlatformType") != null)
			{
				String hypervisorId = server.getProperties().get("HypervisorPlatformType").toString();
				hypervisor = getHypervisorType(hypervisorId);
			}
		} 
		catch (ParserException e) 
		{
			// Parse and connection failures are logged at severe level and then swallowed.
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.exception.parsing.servers", new Object[] {resourceID, BrandingInfo.getInstance().getDirectorName()}));
		}
		catch (ConnectionFailureException e) 
		{
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.exception.connect.director", new Object[] {resourceID, BrandingInfo.getInstance().getDirectorName()}));
		}
		catch (CouldNotConnectToCloudException e) 
		{
			// VMControl cloud is not connnected or updating at this moment, we would try in next time of cloud update
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.exception.connect.director", new Object[] {resourceID, BrandingInfo.getInstance().getDirectorName()}));
		}

		// Only set the cache  if it is not 'UNKNOWN' hypervisor type
		if (!Hypervisor.UNKNOWN.name().equals(hypervisor))
		{
			// UNKNOWN is never cached, so a failed lookup is retried on the next call. A known
			// type stays cached for that ID for the life of the class.
			CACHE.put(resourceID, hypervisor);
		}
		return hypervisor;
	}

}
