/*
 * Serves the 2.4 API level on top of VMControl231ByHttp. Each read method fetches a Response
 * through rawClient and turns it into a resource with a parser: CustomizationPropertyListParser
 * for the customization calls, and the v22x StorageContainer parsers for storage pools.
 * createVirtualAppliance returns rawClient's Response unparsed. deployMultiDeployment splits the
 * virtualnetworks entries of every customization in the list, wraps the whole list in one
 * DeployMultiWorkload24RequestJSON, and sends it together with the list's size.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.StorageContainerListParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.StorageContainerParser;
import com.ibm.cfs.director.vmc.v23x.client.requests.DeployMultiWorkload24RequestJSON;
import com.ibm.cfs.director.vmc.v24x.client.io.parsers.CustomizationPropertyListParser;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class VMControl24ByHttp extends VMControl231ByHttp {
	public VMControl24ByHttp(HttpVMControlClient client) {
		super(client);
	}
	
	/**
	 * Get an existing VirtualServer Customization
	 * @param vsId 
	 * @param locale 
	 * @return CustomizationPropertyList
	 * @throws ParserException 
	 */
	@Override
	public CustomizationPropertyList getExistingVirtualServerCustomization(String vsId, Locale locale) throws ParserException
	{
		// This overload adds a Locale and declares only ParserException, while the OID-only
		// overload below also declares ConnectionFailureException.
		Response resp = rawClient.getExistingVirtualServerCustomization(vsId, locale);
		return (new CustomizationPropertyListParser(resp)).parse();
	}

	/**
	 * Get a Deployment Customization(aka "deployment customization from candidate")
	 * @param vaOID  
	 * @param targetOID 
	 * @param locale
	 * @param urlParms
	 * @return CustomizationPropertyList
	 * @throws ParserException 
	 */	
	@Override
	public CustomizationPropertyList getDeploymentCustomization(String vaOID, String targetOID, Locale locale, Properties urlParms) throws ConnectionFailureException, ParserException
	{
		// urlParms and locale are handed to rawClient unchanged, and the result goes through the
		// same CustomizationPropertyListParser as the other customization reads.
		Response resp = rawClient.getDeploymentCustomization(vaOID, targetOID, locale, urlParms);
		return (new CustomizationPropertyListParser(resp)).parse();
	}

	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion() {
		// Reports the version parsed from the RawVMControl24ByHttp header constant, in place of
		// the inherited value.
		return HttpClient.ISDAPIVersion.parse(RawVMControl24ByHttp.ISDAPI_VERSION_HEADER_VALUE);
	}
	
	@Override
	public Response createVirtualAppliance(String wlOID, String reposOID, String vaName, String vaDesc, Properties vaProps) 
		throws ConnectionFailureException 
	{
		// The raw Response is returned, so the caller checks success itself.
		return rawClient.createVirtualAppliance(wlOID, reposOID, vaName, vaDesc, vaProps);
	}

	@Override
	public CustomizationPropertyList getVirtualApplianceCandidateCustomization(String candidateOID, String repositoryOID) throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getVirtualApplianceCandidateCustomization(candidateOID, repositoryOID);
		return (new CustomizationPropertyListParser(resp)).parse();
	}

	@Override
	public CustomizationPropertyList getExistingVirtualServerCustomization(String vsOID) 
			throws ConnectionFailureException, ParserException {
		Response resp = rawClient.getExistingVirtualServerCustomization(vsOID);
		return (new CustomizationPropertyListParser(resp)).parse();
	}

	/**
	 * GetStoragePools
	 */
	@Override
	public RESTResourceList<StorageContainer> getStoragePools(String... hostOIDs) throws ConnectionFailureException, ParserException {
		// With no arguments the varargs array is empty, not null, and it is passed on as is.
		Response resp = rawClient.getStoragePools(hostOIDs);
		return (new StorageContainerListParser(resp)).parse();
	}

	/**
	 * GetStorageSystemPools
	 */
	@Override
	public RESTResourceList<StorageContainer> getStorageSystemPools(String... hostOIDs) throws ConnectionFailureException, ParserException {
		// Storage system pools are parsed with the same StorageContainerListParser, so both calls
		// return the same list type.
		Response resp = rawClient.getStorageSystemPools(hostOIDs);
		return (new StorageContainerListParser(resp)).parse();
	}
	
	/* Retrieves storage pool resource details for the specified
	 * storage pool identifier.
	 */
	@Override
	public StorageContainer getStoragePool(String storagePoolOID) throws ConnectionFailureException, ParserException {
		// A single pool goes through StorageContainerParser rather than the list parser.
		Response resp = rawClient.getStoragePool(storagePoolOID);
		return (new StorageContainerParser(resp)).parse();
	}

	@Override
	public Response deployMultiDeployment(String imageId, String targetId,
			String workloadName, boolean isSuspendCapable, List<MultivaluedProperties> customizationList) {
		
		// split comma-separated "virtualnetworks" values into separate entries
		for (MultivaluedProperties customization : customizationList) {
			// Each customization in the caller's list is changed in place. Example: a map holding
			// "vlan1,vlan2" ends with vlan1 and vlan2 as separate values. A map where getList
			// gives null only has the key removed. A null list makes the loop throw
			// NullPointerException.
			List<Object> networkValues = customization.getList("virtualnetworks");
			customization.remove("virtualnetworks");
			if(networkValues != null) {
				for (Object networkValue : networkValues) {
					String[] splitNetworks = networkValue.toString().split(",");
					for(String network : splitNetworks) {
						customization.put("virtualnetworks", network);
					}
				}
			}
		}
		
		GenericRequestJSON val = new DeployMultiWorkload24RequestJSON(
				imageId, targetId, customizationList);
		Request request = new Request(val.toJSONString());
		// The list's size is passed alongside the single request, so an empty list passes 0.
		return rawClient.deployMultiDeployment(request, customizationList.size());
	}

}
