/*
 * Sends workload and repository requests for VMControl 2.4.2 over HTTP, extending the 2.4.1 raw
 * client. Each workload change is a PUT to /workloads/{oid}. Its JSON body comes either from a
 * named template in GenericRequestJSON with placeholder replacements, or from a dedicated request
 * class. Every response passes through validateResponse before it is returned. The constructor
 * registers this version's ISDAPIVersion header once the parent constructor has finished, so the
 * header is in place for all later calls.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.Replacement;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.v23x.client.requests.PinWorkload242RequestJSON;
import com.ibm.cfs.director.vmc.v23x.client.requests.UnpinWorkload242RequestJSON;
import com.ibm.cfs.director.vmc.v23x.client.requests.UpdateResilient242RequestJSON;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;

public class RawVMControl242ByHttp extends RawVMControl241ByHttp {

	/**
	 * Redeclaring this static constant hides the parent's, so code in this class that names it
	 * reads V632. A subclass that redeclares it must also override getISDAPIVersion to report its
	 * own value.
	 */
	protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V632.toString();
	
	/**
	 * Returned as is by getVMControlVersion; the vmcVersion constructor argument is only passed on
	 * to the parent.
	 */
	private static final HttpVMControlClient.VMControlVersion VMCONTROL_VERSION = HttpVMControlClient.VMControlVersion.V242X;
	
	/**
	 * Placeholder key that renameWorkload replaces with the new name in the rename template.
	 */
	private static final String WORKLOAD_NAME = "WORKLOAD_NAME";
	
	public RawVMControl242ByHttp(HttpVMControlClient.VMControlVersion vmcVersion,
			HttpConnection connection) {
		super(vmcVersion, connection);
		
		// Runs after super(...), so this class's value is registered last; whether it replaces an
		// earlier ISDAPIVersion header depends on addGlobalHeader.
		addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
	}

	@Override
	public HttpVMControlClient.VMControlVersion getVMControlVersion() {
		return VMCONTROL_VERSION;
	}

	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion() {
		// Parses the same string the header was built from, so the reported version and the sent
		// header stay in step.
		return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
	}

	/**
	 * getClass() gives the runtime class, so a subclass instance hands its own class to
	 * GenericRequestJSON when the template is loaded. Suspend and resume take no values and differ
	 * only in which template file they name.
	 */
	@Override
	public Response suspendWorkload(String workloadOID) throws ConnectionFailureException {
		//Create the request to send to the Workloads 
        Request suspendRequest = new Request(new GenericRequestJSON("suspendWorkloadRequest.json", getClass()).toJSONString());

        //Send the request and return the Response
        return validateResponse(put("/workloads/" + workloadOID, suspendRequest));
	}

	@Override
	public Response resumeWorkload(String workloadOID) throws ConnectionFailureException {
        //Create the request to send to the Workloads 
        Request resumeRequest = new Request(new GenericRequestJSON("resumeWorkloadRequest.json", getClass()).toJSONString());

        //Send the request and return the Response
        return validateResponse(put("/workloads/" + workloadOID, resumeRequest));
	}

	/**
	 * The priority string is paired with the WORKLOAD_PRIORITY placeholder and given to the
	 * template constructor before the body is serialized.
	 */
	@Override
	public Response updateWorkloadPriority(String workloadOID, String priority) throws ConnectionFailureException {
        //Create the request to send to the Workloads 
        Replacement priorityValue =  new Replacement("WORKLOAD_PRIORITY", priority);
        
		Request updatePriorityRequest = 
				new Request(new GenericRequestJSON("updateWorkloadPriorityRequest.json", getClass(), priorityValue).toJSONString());

        //Send the request and return the Response
        return validateResponse(put("/workloads/" + workloadOID, updatePriorityRequest));
	}
	
	@Override
	public Response pinWorkload(String workloadOID, String virtualServerOID) throws ConnectionFailureException {
		// The pin and unpin bodies are built from the virtual server OID only; the workload is
		// chosen by the URI.
		PinWorkload242RequestJSON pinRequestJSON = new PinWorkload242RequestJSON(virtualServerOID);
		Request request = new Request(pinRequestJSON.toJSONString());
		return validateResponse(put("/workloads/" + workloadOID, request));
	}

	@Override
	public Response unpinWorkload(String workloadOID, String virtualServerOID) throws ConnectionFailureException {
		UnpinWorkload242RequestJSON unpinRequestJSON = new UnpinWorkload242RequestJSON(virtualServerOID);
		Request request = new Request(unpinRequestJSON.toJSONString());
		return validateResponse(put("/workloads/" + workloadOID, request));
	}
	
	@Override
	public Response renameWorkload(String workloadOID, String workloadName) throws ConnectionFailureException {
        GenericRequestJSON genericRequestJSON = new GenericRequestJSON("renameWorkloadRequest.json", getClass());
        // Adds the new name as the value for the WORKLOAD_NAME placeholder before the body is
        // serialized on the next line.
        genericRequestJSON.addReplacement(new Replacement(WORKLOAD_NAME, workloadName));
        Request renameRequest = new Request(genericRequestJSON.toJSONString());
		return validateResponse(put("/workloads/" + workloadOID, renameRequest));
	}
	
	@Override
	public Response updateResilientForWorkload(String workloadOID, String resilient, boolean isKVM) throws 
		ConnectionFailureException {
		// Both the resilient value and the isKVM flag go to the request class, and the result is
		// sent as a PUT like the other workload updates.
		UpdateResilient242RequestJSON updateResilient = new UpdateResilient242RequestJSON(resilient, isKVM);
		Request request = new Request(updateResilient.toJSONString());
		return validateResponse(put("/workloads/" + workloadOID, request));
	}
	
	/**
	 * Gets the repositories for the given candidate
	 * @param candidateID the candidate to filter on
	 * @throws ConnectionFailureException
	 */
	@Override
	public Response getCandidateRepositories(String candidateID) throws ConnectionFailureException{
		// For candidateID "123" this builds "/repositories?candidate=123"; the id is appended
		// unchanged.
		StringBuffer uri = new StringBuffer();
		uri.append("/repositories"); //$NON-NLS-1$
		uri.append("?candidate="); //$NON-NLS-1$
		uri.append(candidateID);
		return validateResponse(get(uri.toString()));
	}
}
