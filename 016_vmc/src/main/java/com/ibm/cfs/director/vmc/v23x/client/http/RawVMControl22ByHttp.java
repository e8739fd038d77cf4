/*
 * Wraps the VMControl 2.2 REST API: each operation builds a resource path from the OIDs it is
 * given, issues a GET, POST, PUT or DELETE through the inherited RESTClient methods, and passes
 * the result through validateResponse, which turns a null response into a
 * ConnectionFailureException. Locale-sensitive reads send the locale as headers from
 * VMControlClientUtils.makeHeadersMap instead of in the path. Operations this API level lacks
 * throw NotImplementedException with a message naming a VMControl version. Later levels subclass
 * this class and override individual calls, their version getters and the ISDAPIVersion header.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.base.client.HttpDirectorClient;
import com.ibm.cfs.director.client.common.Constants;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.exceptions.NotImplementedException;
import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.v62x.base.client.DirectorClientFactory;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.v23x.client.internal.Log;
import com.ibm.cfs.director.vmc.v23x.client.requests.VACaptureRequestJSON;
import com.ibm.cfs.director.vmc.v23x.client.util.VMControlClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.RESTClient;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;

import java.util.Locale;
import java.util.Properties;

/**
 * The HTTP Client for accessing VMControl REST 2.2 APIs
 *
 */
public class RawVMControl22ByHttp extends RESTClient implements HttpVMControlClient {

	/**
	 * Private to this class, so each subclass declares its own field and overrides
	 * getVMControlVersion to report it.
	 */
	private final VMControlVersion VMCONTROL_VERSION = VMControlVersion.V22;
	
	/**
	 * Message for the ConnectionFailureException that validateResponse throws when a request
	 * yields no response.
	 */
	protected static final String CONN_EXCEPTION_MSG = 
		"Unable to connect to VM Control, please check the log for details.";

	/**
	 * Parsed back by getISDAPIVersion; this class adds no ISDAPIVersion header itself, while the
	 * subclasses shown add one from their own constant of the same name.
	 */
	protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V62.toString();
	
	/**
	 * Built once in the constructor and returned by toString, so log lines identify the client by
	 * version label and connection.
	 */
	protected String name; // used for Logging
		
	/**
	 * Creates a new client for the given connection.
	 */
	public RawVMControl22ByHttp(HttpConnection connection) {
		super(connection);
		setValidateResponses(true);
		name = new StringBuilder()
			.append("[VMControl ").append(getVMControlVersion()).append(" client ")
			.append(connection)
			.append("]")
			.toString();
		Log.getInstance().fine("Created "+name);
	}
	
	@Override
	public VMControlVersion getVMControlVersion() {
		return VMCONTROL_VERSION;
	}

	public String getBaseRootPath() {
        return "/ibm/director/rest/VMControl";
    }

	@Override
	public Response getVirtualAppliances()
	throws ConnectionFailureException {
		return validateResponse(get("/virtualAppliances"));
	}
	
	/**
	 * Validates that the response is not null. If it is null, throws
	 * a ConnectionFailureException. If it is not null, just return the
	 * response as-is. 
	 * 
	 * @param response The response to validate.
	 * @return The validated response.
	 * @throws ConnectionFailureException if the response is null.
	 */
	protected Response validateResponse(Response response) 
		throws ConnectionFailureException {
		// A null result from the RESTClient request methods is treated as a failed connection; any
		// non-null response is returned unchanged, whatever its status.
		if (response==null) {
			throw new ConnectionFailureException(CONN_EXCEPTION_MSG);
		}
		return response;
	}

	@Override
	public Response getVirtualAppliance(String oid)
	throws ConnectionFailureException {
		// The OID is appended as given, e.g. oid 42 gives /virtualAppliances/42.
		return validateResponse(get(new StringBuilder("/virtualAppliances")
			.append('/')
			.append(oid)
			.toString()));
	}

	@Override
	public Response getDeploymentTargets(String virtualApplianceOID)
	throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/virtualAppliances")
			.append('/')
			.append(virtualApplianceOID)
			.append("/targets")
			.toString()));
	}

	/**
	 * Convenience overload: uses the JVM default locale for the request headers and adds no query
	 * parameters.
	 */
	public Response getDeploymentCustomization(String vaOID, String targetOID)
	throws ConnectionFailureException {
		return getDeploymentCustomization(vaOID, targetOID, Locale.getDefault(), null);
	}

	@Override
	public Response getDeploymentCustomization(String vaOID, String targetOID,
			Locale locale, Properties urlParms)
			throws ConnectionFailureException {
		
		// Create the URI to target the Resource Collection of type VirtualApplianceCustomization.
		String uri = new StringBuilder("/virtualAppliances")
	    	.append('/').append(vaOID)
	    	.append("/targets")
	    	.append("/").append(targetOID)
	    	.append("/customization").toString();
		
		// Query parameters are appended only when there is at least one; null and empty both leave
		// the path without a query string.
		if (null != urlParms && urlParms.size() > 0) {
			String separator = "?";
			// Keys and values are cast to String, so a Properties holding other types fails with
			// ClassCastException; order follows the key set, e.g. {a=1, b=2} gives
			// .../customization?a=1&b=2 or ?b=2&a=1.
			for (Object key : urlParms.keySet()) {
				uri = new StringBuilder(uri)
					.append(separator).append((String) key)
					.append("=").append((String) urlParms.get(key))
					.toString();
				// Only the first pair gets '?'; every later pair is joined with '&'.
				separator = "&";
			}
	    }

		// The locale travels as request headers rather than in the URI.
		return validateResponse(get(uri, VMControlClientUtils.makeHeadersMap(locale)));
	}
    
	@Override
	public Response deployVirtualAppliance(Request request)
	throws ConnectionFailureException {
		// Deployment is a POST of the caller-built request body to the workloads collection.
		return validateResponse(post("/workloads", request));
	}

	@Override
	public Response getWorkloads()
	throws ConnectionFailureException {
		return validateResponse(get("/workloads"));
	}
	
	@Override
	public Response getWorkload(String oid)
	throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/workloads")
			.append('/')
			.append(oid)
			.toString()));
	}
	
	@Override
	public Response getWorkloadProgress(String oid)
			throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/workloads")
			.append('/')
			.append(oid)
			.append("/progress")
			.toString()));
	}

	@Override
	public Response getVirtualServers(String workloadOID)
	throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/workloads")
			.append('/')
			.append(workloadOID)
			.append("/virtualServers")
			.toString()));
	}

	@Override
	public Response getVirtualServer(String oid)
	throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/virtualServers")
			.append('/')
			.append(oid)
			.toString()));
	}

	@Override
	public Response getHosts()
	throws ConnectionFailureException {
		return validateResponse(get("/hosts"));
	}

	@Override
	public Response getHost(String oid)
	throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/hosts")
			.append('/')
			.append(oid)
			.toString()));
	}

	@Override
	public Response getWorkloadHosts(String oid)
	throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/workloads")
			.append('/')
			.append(oid)
			.append("/hosts")
			.toString()));
	}

	@Override
	public Response getAllVirtualServers()
	throws ConnectionFailureException {
		return validateResponse(get("/virtualServers"));
	}

	/**
	 * Storage pool queries are absent at this level; each of the three throws
	 * NotImplementedException, and none of the classes in these files overrides them.
	 */
	@Override
	public Response getStoragePools(String ... hostOIDs)
	throws ConnectionFailureException {
		// There is no getStoragePools(String...) API in this version of VMControl.
		throw new NotImplementedException("VMControl "+VMControlVersion.V24);
	}

	@Override
	public Response getStorageSystemPools(String ... hostOIDs)
			throws ConnectionFailureException {
		// There is no getStorageSystemPools(String...) API in this version of VMControl.
		throw new NotImplementedException("VMControl "+VMControlVersion.V24);
	}

	@Override
	public Response getStoragePool(String storagePoolOID)
			throws ConnectionFailureException {
		// There is no getStoragePool(String) API in this version of VMControl.
		throw new NotImplementedException("VMControl "+VMControlVersion.V24);
	}

	@Override
	public Response getCommonStorageContainers(String ... hostOIDs)
	throws ConnectionFailureException {		
		// Joins the OIDs with commas after ?host=, e.g. (h1, h2) gives /storages?host=h1,h2; an
		// empty array gives /storages?host= with no value, and the array itself must not be null.
		StringBuilder filter = new StringBuilder();
		filter.append("?host=");
		for (int i=0;i<hostOIDs.length;i++) {
			if (i>0) filter.append(',');
			filter.append(hostOIDs[i]);
		}
		return validateResponse(get(new StringBuilder("/storages")
		.append(filter.toString())
		.toString()));
	}

	@Override
	public Response getDeploymentTarget(String virtualApplianceOID,
			String targetOID) throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/virtualAppliances")
			.append('/')
			.append(virtualApplianceOID)
			.append("/targets")
			.append("/")
			.append(targetOID)
			.toString()));	
	}

	@Override
	public Response getExistingVirtualServerCustomization(String hostOID,
			String vsOID) throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/hosts")
			.append('/')
			.append(hostOID)
			.append("/virtualServers")
			.append("/")
			.append(vsOID)
			.append("/customization")
			.toString()));
	}

	@Override
	public Response getExistingVirtualServerCustomization(String vsOID)
	throws ConnectionFailureException {
		// Implemented from RawVMControl2301ByHttp on, which overrides this with a
		// /virtualServers/{vsOID}/customization path.
		throw new NotImplementedException("VMControl "+VMControlVersion.V2301);
	}
	
	@Override
	public Response getExistingVirtualServerCustomization(String vsOID,
			Locale locale) throws ConnectionFailureException {
		// RawVMControl231ByHttp overrides this and sends the locale as headers.
		throw new NotImplementedException("VMControl "+VMControlVersion.V231X);
	}
	
	@Override
	public Response createVirtualServer(String hostOID, Request request)
	throws ConnectionFailureException {
		return validateResponse(post(new StringBuilder("/hosts")
			.append('/')
			.append(hostOID)
			.append("/virtualServers")
			.toString(), request));
	}

	@Override
	public Response updateVirtualServer(String oid, Request request)
	throws ConnectionFailureException {
		return validateResponse(put(new StringBuilder("/virtualServers")
			.append('/')
			.append(oid)
			.toString(), request));
	}
	
	@Override
	public Response deleteVirtualServer(String vsOID, String hostOID, boolean deleteStorage)
	throws ConnectionFailureException {
		// The boolean is written as the literal true or false, e.g.
		// .../virtualServers/7?deleteStorage=false.
		String url = new StringBuilder("/hosts")
			.append('/')
			.append(hostOID)
			.append("/virtualServers")
			.append('/')
			.append(vsOID)
			.append("?deleteStorage=")
			.append(deleteStorage)
			.toString();
		return validateResponse(delete(url));
	}

	@Override
	public Response deleteWorkload(String oid)
	throws ConnectionFailureException {
		// Deletion at this level goes through the Director client obtained for this client,
		// removing a resource of type WorkloadInstance instead of calling a VMControl path;
		// RawVMControl231ByHttp replaces this with a DELETE on /workloads.
		HttpDirectorClient dir = DirectorClientFactory.getRawInstance(this);
		return validateResponse(dir.deleteResource("WorkloadInstance", oid));
	}
	
	@Override
	public Response deleteWorkload(String oid, boolean deleteVirtualServers, boolean deleteStorage)
	throws ConnectionFailureException {
		// RawVMControl231ByHttp overrides this with query flags for virtual servers and storage.
		throw new NotImplementedException("VMControl "+VMControlVersion.V231X);
	}

	@Override
	public Response powerOnVirtualServer(String vsOID)
	throws ConnectionFailureException {
		String url = new StringBuilder("/virtualServers")
			.append('/')
			.append(vsOID)
			.toString();
		// Power changes are PUTs to the server resource whose body is the named JSON template read
		// by GenericRequestJSON with this object's runtime class; the body does not depend on
		// vsOID.
		Request rqst = new Request(new GenericRequestJSON("powerOnRequest.json",getClass()).toJSONString());
		return validateResponse(put(url, rqst));
	}

	@Override
	public Response powerOffVirtualServer(String vsOID)
	throws ConnectionFailureException {
		String url = new StringBuilder("/virtualServers")
			.append('/')
			.append(vsOID)
			.toString();
		Request rqst = new Request(new GenericRequestJSON("powerOffRequest.json",getClass()).toJSONString());
		return validateResponse(put(url, rqst));
	}

	@Override
	public Response powerOnWorkload(String workloadOID)
	throws ConnectionFailureException {
		// Same template approach as the virtual server power calls, but with a workload template
		// and a PUT on /workloads/{oid}.
		Request powerOnRequest = new Request(new GenericRequestJSON("powerOnWorkloadRequest.json",getClass())
			.toJSONString());
		return validateResponse(put(new StringBuilder("/workloads")
			.append('/')
			.append(workloadOID)
			.toString(), powerOnRequest));
	}

	@Override
	public Response powerOffWorkload(String workloadOID)
	throws ConnectionFailureException {
		
		Request powerOffRequest = new Request(new GenericRequestJSON("powerOffWorkloadRequest.json",getClass())
			.toJSONString());
		
		return validateResponse(put(new StringBuilder("/workloads")
			.append('/')
			.append(workloadOID)
			.toString(), powerOffRequest));
	}
	
	@Override
	public Response getHostCustomization(String hostOID) 
	throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/hosts")
	    	.append('/')
	    	.append(hostOID)
	    	.append("/customization")
	    	.toString()));
	}

	@Override
	public Response getHostsInSystemPool(String systemPoolOID)
			throws ConnectionFailureException {
	    return validateResponse(get(new StringBuilder("/systemPools")
	    	.append('/')
	    	.append(systemPoolOID)
	    	.append("/hosts")
	    	.toString()));
	}

	@Override
	public Response getNewVirtualServerCustomization(String hostOID)
			throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/hosts")
	    	.append('/')
	    	.append(hostOID)
	    	.append("/virtualServers")
	    	.append("/customization")
	    	.toString()));
	}

	@Override
	public Response getRepositories()
			throws ConnectionFailureException {
		return validateResponse(get("/repositories"));
	}

	@Override
	public Response getRepository(String repositoryOID)
			throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/repositories")
	    	.append('/')
	    	.append(repositoryOID)
	    	.toString()));
	}

	@Override
	public Response getSystemPool(String systemPoolOID)
			throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/systemPools")
	    	.append('/')
	    	.append(systemPoolOID)
	    	.toString()));
	}

	@Override
	public Response getSystemPools()
			throws ConnectionFailureException {
		return validateResponse(get("/systemPools"));
	}

	@Override
	public Response getVirtualApplianceCandidate(String candidateOID)
			throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/virtualAppliances/candidates")
	    	.append('/')
	    	.append(candidateOID)
	    	.toString()));
	}

	@Override
	public Response getVirtualApplianceCandidateCustomization(
			String candidateOID, String repositoryOID)
			throws ConnectionFailureException {
		// Single query parameter, e.g. repository R1 gives
		// /virtualAppliances/candidates/{candidateOID}/customization?repository=R1.
		StringBuffer filter = new StringBuffer();
		filter.append("?");
		filter.append("repository");
		filter.append("=");
		filter.append(repositoryOID);
		return validateResponse(get(new StringBuilder("/virtualAppliances/candidates")
	    	.append('/')
	    	.append(candidateOID)
	    	.append("/customization")
    		.append(filter.toString())
	    	.toString()));
	}

	@Override
	public Response getVirtualApplianceCandidates()
			throws ConnectionFailureException {
		return validateResponse(get("/virtualAppliances/candidates"));
	}

	@Override
	public Response getVirtualApplianceOvf(String virtualApplianceOID)
			throws ConnectionFailureException {
		// The .ovf suffix is attached directly to the OID, e.g. 42 gives
		// /virtualAppliances/42.ovf.
		return validateResponse(get(new StringBuilder("/virtualAppliances")
	    	.append('/').append(virtualApplianceOID)
	    	.append(".ovf")
	    	.toString()));
	}

	@Override
	public Response getVirtualServerInHost(String hostOID, String vsOID)
			throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/hosts")
	    	.append('/').append(hostOID)
	    	.append("/virtualServers")
	    	.append('/')
	    	.append(vsOID)
	    	.toString()));
	}

	@Override
	public Response getVirtualServersInHost(String hostOID)
			throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/hosts")
    	.append('/').append(hostOID)
    	.append("/virtualServers")
    	.toString()));
	}

	@Override
	public Response getVirtualServersInSystemPool(String systemPoolOID)
			throws ConnectionFailureException {
	    return validateResponse(get(new StringBuilder("/systemPools")
	    	.append('/')
	    	.append(systemPoolOID)
	    	.append("/virtualServers")
	    	.toString()));
	}

	@Override
	public Response getWorkloadsInSystemPool(String systemPoolOID)
			throws ConnectionFailureException {
	    return validateResponse(get(new StringBuilder("/systemPools")
	    	.append('/')
	    	.append(systemPoolOID)
	    	.append("/workloads")
	    	.toString()));
	}

	@Override
	public Response createVirtualAppliance(String wlOID, String reposOID, String vaName,
			String vaDesc, Properties vaProps) 
	throws ConnectionFailureException {
		
		// A null property set is replaced with an empty one so VACaptureRequestJSON receives a
		// non-null Properties.
		if (vaProps == null) vaProps = new Properties();
		VACaptureRequestJSON requestJSON = new VACaptureRequestJSON(wlOID, reposOID, vaName, vaDesc, vaProps);
		Request request = new Request(requestJSON.toJSONString());
		return validateResponse(post("/virtualAppliances", request));
	}


	@Override
	public Response getVirtualApplianceCandidateWorkloads() throws ConnectionFailureException {
		// Filters candidates by type, using the string form of the VaCandidateType constant as the
		// value.
		return validateResponse(get(new StringBuilder("/virtualAppliances/candidates")
		    	.append('?')
		    	.append("type")
		    	.append('=')
		    	.append(Constants.VaCandidateType.workload)
		    	.toString()));
	}
	
	@Override
	public Response getVirtualApplianceCandidateVirtualServers() throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/virtualAppliances/candidates")
	    	.append('?')
	    	.append("type")
	    	.append('=')
	    	.append(Constants.VaCandidateType.virtualServer)
	    	.toString()));
	}
	
	@Override
	public Response getVirtualApplianceProgress(String virtualApplianceOID)
	throws ConnectionFailureException {
		return validateResponse(get(new StringBuilder("/virtualAppliances")
	    	.append('/')
	    	.append(virtualApplianceOID)
	    	.append("/progress")
	    	.toString()));
	}
	
	@Override
	public boolean isMockConnection() {
		// Returns false: requests go through the HttpConnection given at construction.
		return false;
	}
	
	@Override
	public void close() {
		super.close();
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Suspend, resume, priority, rename, pin, unpin, resilience and candidate repository calls are
	 * all unavailable at this level and throw NotImplementedException.
	 */
	@Override
	public Response suspendWorkload(String workloadOID)
			throws ConnectionFailureException {
		throw new NotImplementedException("VMControl "+VMControlVersion.V242X);
	}

	@Override
	public Response resumeWorkload(String workloadOID)
			throws ConnectionFailureException {
		throw new NotImplementedException("VMControl "+VMControlVersion.V242X);
	}
	
	public HttpClient.ISDAPIVersion getISDAPIVersion() {
		// Reads this class's own constant, since static fields are hidden rather than overridden;
		// a subclass needing another value must override this method.
		return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
	}
	
	@Override
	public Response deleteBackup(String backID)
	throws ConnectionFailureException {
		// A backup is removed by deleting the virtual appliance with that ID.
		return validateResponse(delete(new StringBuilder("/virtualAppliances")
				.append('/')
				.append(backID)
				.toString()));
	}

	@Override
	public Response deployMultiDeployment(Request request, int size) {
		// Asks for size deployments from one request, e.g. size 3 gives
		// /workloads?numberToDeploy=3; size is not range-checked here.
		return validateResponse(post("/workloads"+"?numberToDeploy="+size, request));
	}
	
	/**
	 * Like getDeploymentCustomization but with no target segment and no query parameters.
	 */
	@Override
	public Response getTargetlessDeploymentCustomization(String vaOID, Locale locale)
			throws ConnectionFailureException {
		
		// Create the URI to target the Resource Collection of type VirtualApplianceCustomization.
		String uri = new StringBuilder("/virtualAppliances")
	    	.append('/').append(vaOID)
	    	.append("/customization").toString();
		
		return validateResponse(get(uri, VMControlClientUtils.makeHeadersMap(locale)));
	}

	@Override
	public Response updateWorkloadPriority(String workloadOID, String priority) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl "+VMControlVersion.V242X);
	}

	@Override
	public Response renameWorkload(String workloadOID, String workloadName) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl "+VMControlVersion.V242X);
	}

	@Override
	public Response pinWorkload(String workloadOID, String virtualServerOID) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl "+VMControlVersion.V242X);
	}

	@Override
	public Response unpinWorkload(String workloadOID, String virtualServerOID) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl "+VMControlVersion.V242X);
	}

	@Override
	public Response getHostsOfWorkload(String workloadId) throws ConnectionFailureException {
		// Same path as getWorkloadHosts, built by string concatenation.
		return validateResponse(get("/workloads"
			+ '/' + workloadId + "/hosts"));
	}

	@Override
	public Response updateResilientForWorkload(String workloadOID, String resilient, boolean isKVM) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl "+VMControlVersion.V242X);
	}
	
	@Override
	public Response getCandidateRepositories(String candidateID) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl " + VMControlVersion.V242X);
	}
}
