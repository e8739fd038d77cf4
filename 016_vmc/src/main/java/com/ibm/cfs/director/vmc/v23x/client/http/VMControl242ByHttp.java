/*
 * Wraps the API calls of VMControl241ByHttp at the 2.4.2 level. Most methods forward their
 * arguments to rawClient and return its raw Response, leaving status checks to the caller.
 * getWorkload, getWorkloads and getCandidateRepositories instead pass that Response to a matching
 * parser and return the parsed resource. deployVirtualAppliance is the only method that reshapes
 * its input before sending: it rewrites the caller's customization in place, then builds a
 * DeployWorkload242RequestJSON whose JSON text becomes the request body.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.client.resources.ImageRepository;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.director.vmc.client.resources.WorkloadList;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.ImageRepositoryListParser;
import com.ibm.cfs.director.vmc.v23x.client.requests.DeployWorkload242RequestJSON;
import com.ibm.cfs.director.vmc.v24x.client.io.parsers.Workload242Parser;
import com.ibm.cfs.director.vmc.v24x.client.io.parsers.WorkloadList242Parser;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.List;

public class VMControl242ByHttp extends VMControl241ByHttp {

	public VMControl242ByHttp(HttpVMControlClient client) {
		super(client);
	}

	@Override
	public Response suspendWorkload(String workloadOID) throws ConnectionFailureException {
		return rawClient.suspendWorkload(workloadOID);
	}

	@Override
	public Response resumeWorkload(String workloadOID) throws ConnectionFailureException {
		return rawClient.resumeWorkload(workloadOID);
	}

	@Override
	public Response updateWorkloadPriority(String workloadOID, String priority) throws ConnectionFailureException {
		return rawClient.updateWorkloadPriority(workloadOID, priority);
	}

	@Override
	public Workload getWorkload(String oid) throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getWorkload(oid);
		return new Workload242Parser(resp).parse();
	}

	@Override
	public WorkloadList getWorkloads() throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getWorkloads();
		return (new WorkloadList242Parser(resp)).parse();
	}

	@Override
	public Response deployVirtualAppliance(String virtualApplianceOID, String targetOID,
			String workloadName, MultivaluedProperties customization) throws ConnectionFailureException {
		
		//split comma-separated "virtualnetworks" values into separate entries
		List<Object> networkValues = customization.getList("virtualnetworks");
		GenericRequestJSON deployJSON = null;
		// The list is read before the key is removed, and the key is removed before the parts are
		// put back, so the comma-joined value does not survive beside its parts. Example: one
		// value "net1,net2" leads to two put calls, net1 then net2. String.split drops trailing
		// empty pieces but keeps spaces, so "a, b" yields " b".
		customization.remove("virtualnetworks");
		// If getList gives null, nothing is put back and the key simply stays removed.
		if(networkValues != null) {
			for (Object networkValue : networkValues) {
				String[] splitNetworks = networkValue.toString().split(",");
				for(String network : splitNetworks) {
					customization.put("virtualnetworks", network);
				}
			}
		}
		
		//handle request "priority" and "remoteRestart" separately from the customization
		String priorityValue = customization.getProperty("priority");
		// priority and remoteRestart are read and then removed, so they reach the request only as
		// separate DeployWorkload242RequestJSON arguments and not inside customization. These
		// removals also change the caller's object.
		customization.remove("priority");
		String remoteRestartValue = customization.getProperty("remoteRestart");
		customization.remove("remoteRestart");
		deployJSON = new DeployWorkload242RequestJSON(virtualApplianceOID, targetOID, workloadName, priorityValue, customization, remoteRestartValue);
		
		// The request body is the JSON string of deployJSON, and rawClient's Response is returned
		// unparsed.
		Request request = new Request(deployJSON.toJSONString());
		return rawClient.deployVirtualAppliance(request);
	}

	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion() {
		// The version is parsed from the RawVMControl242ByHttp header constant, in place of the
		// inherited value.
		return HttpClient.ISDAPIVersion.parse(RawVMControl242ByHttp.ISDAPI_VERSION_HEADER_VALUE);
	}

	@Override
	public Response renameWorkload(String workloadOID, String workloadName) throws ConnectionFailureException {
		return rawClient.renameWorkload(workloadOID, workloadName);
	}

	// VirtualServer Pin/UnPin
	@Override
	public Response pinDeployment(String workloadOID, String virtualServerOID) throws ConnectionFailureException {
		// The deployment methods map onto rawClient's workload-named calls and pass both OIDs
		// through unchanged.
		return rawClient.pinWorkload(workloadOID, virtualServerOID);
	}

	@Override
	public Response unpinDeployment(String workloadOID, String virtualServerOID) throws ConnectionFailureException {
		return rawClient.unpinWorkload(workloadOID, virtualServerOID);
	}

	@Override
	public Response updateResilientForDeployment(String workloadOID, String resilient, boolean isKVM) throws ConnectionFailureException {
		return rawClient.updateResilientForWorkload(workloadOID, resilient, isKVM);
	}
	
	// ISDAPI V2.4.2 Get Candidate Image Repositories
	@Override
	public RESTResourceList<ImageRepository> getCandidateRepositories(String candidateID) throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getCandidateRepositories(candidateID);
		// Candidate repositories are parsed with the v22x ImageRepositoryListParser into a
		// RESTResourceList.
		return (new ImageRepositoryListParser(resp)).parse();
	}
}
