package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.CustomizationPropertyListParser;
import com.ibm.cfs.director.vmc.v23x.client.requests.UpdateVirtualServerDiskRequestJSON;
import com.ibm.cfs.director.vmc.v23x.client.requests.UpdateVirtualServerDiskRequestKVMJSON;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Overrides to support VMControl version 2.3.1
 */
public class VMControl231ByHttp extends VMControl2301ByHttp {

	/**
	 * @param client VMC client for current connection with VMControl
	 */
	public VMControl231ByHttp(HttpVMControlClient client) {
		super(client);
	}
	
	// Deletes the workload together with its virtual servers and storage
	@Override
	public Response deleteWorkload(String oid)
			throws ConnectionFailureException {
		return deleteWorkload(oid, true, true);
	}

	@Override
	public Response deleteWorkload(String oid, boolean deleteVirtualServers,
			boolean deleteStorage) throws ConnectionFailureException {
		// The flags are passed to rawClient unchanged; the one-argument form above sets both to
		// true.
		return rawClient.deleteWorkload(oid, deleteVirtualServers,
				deleteStorage);
	}
	
	@SuppressWarnings("nls")
	@Override
	public Response deployVirtualAppliance(String virtualApplianceOID,
			String targetOID, String workloadName,
			MultivaluedProperties customization)
			throws ConnectionFailureException {
		
		List<Object> networkValues = customization.getList("virtualnetworks");
		// The key is removed whether or not values were found, and the loop below puts the split
		// names back under the same key in the caller's object.
		customization.remove("virtualnetworks");
		
		if (networkValues != null) {
			//split out multiple networks separated by commas
			for (Object networkValue: networkValues) {
				// Values "a,b" and "c" give three puts: a, b and c. The split does no trimming, so
				// "a, b" yields " b".
				String[] splitNetworks = networkValue.toString().split(",");
				for (String network: splitNetworks) {
					customization.put("virtualnetworks", network);
				}
			}
		}
		
		return super.deployVirtualAppliance(virtualApplianceOID, targetOID,
				workloadName, customization);
	}

	@SuppressWarnings("nls")
	@Override
	public Response updateVirtualServer(String oid, Properties properties)
			throws ConnectionFailureException {
		
		// A "storage" key routes the call to a disk update. Both marker keys are removed from the
		// caller's Properties before the remaining entries are given to the request class.
		if (properties.containsKey("storage")) {
			properties.remove("storage");
			GenericRequestJSON updateVSRequest;
			// Only the presence of a "hypervisor" key matters: it selects the KVM form of the disk
			// request, and its value is not read.
			if (properties.containsKey("hypervisor")) {
				properties.remove("hypervisor");
				updateVSRequest = new UpdateVirtualServerDiskRequestKVMJSON(
						properties);
			} else {
				updateVSRequest = new UpdateVirtualServerDiskRequestJSON(
						properties);
			}
			Request request = new Request(updateVSRequest.toJSONString());

			// The hand-built body goes straight to rawClient. Without "storage", the parent's
			// updateVirtualServer handles the call instead.
			return rawClient.updateVirtualServer(oid, request);
		} else {
			return super.updateVirtualServer(oid, properties);
		}
	}
		
	@Override
	public CustomizationPropertyList getExistingVirtualServerCustomization(
			String vsId, Locale locale) throws ParserException {
		// Passes the locale with the server id to the raw call, then parses with the same v22x
		// parser as the locale-free version.
		Response resp = rawClient.getExistingVirtualServerCustomization(vsId,
				locale);
		return new CustomizationPropertyListParser(resp).parse();
	}

}
