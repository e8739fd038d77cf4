/*
 * Adapts an HTTP-level VMControl client to the VMControlClient interface, and keeps that client in
 * rawClient for every call. Most read methods fetch a Response and hand it to a matching parser.
 * Write methods either forward directly or first serialise their arguments into a JSON Request
 * body. Several operations throw NotImplementedException naming a VMControlVersion. The storage
 * and network lookups first resolve an id as a host, then as a system pool, and then collect data
 * per host; they log and swallow connection and parse failures, so callers get partial or empty
 * results rather than exceptions.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.client.common.HttpClient.ISDAPIVersion;
import com.ibm.cfs.director.client.common.exceptions.NotImplementedException;
import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.client.common.resources.JobActivation;
import com.ibm.cfs.director.client.common.resources.RESTResource;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.director.client.common.util.RequestUtils;
import com.ibm.cfs.director.v62x.base.client.DirectorClientFactory;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient.VMControlVersion;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.CustomizationProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyOption;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.ImageRepository;
import com.ibm.cfs.director.vmc.client.resources.Progress;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.director.vmc.client.resources.Target;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.director.vmc.client.resources.WorkloadList;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.CustomizationPropertyListParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.HostListParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.HostParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.ImageRepositoryListParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.ImageRepositoryParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.ProgressParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.StorageContainerListParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.SystemPoolListParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.SystemPoolParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.TargetListParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.TargetParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.VirtualApplianceListParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.VirtualApplianceParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.VirtualServerListParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.VirtualServerParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.WorkloadListParser;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.WorkloadParser;
import com.ibm.cfs.director.vmc.v23x.client.internal.Log;
import com.ibm.cfs.director.vmc.v23x.client.requests.CreateVSRequestJSON;
import com.ibm.cfs.director.vmc.v23x.client.requests.DeployWorkloadRequestJSON;
import com.ibm.cfs.director.vmc.v23x.client.requests.UpdateVirtualServerRequestJSON;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VMControl22ByHttp implements VMControlClient
{
	/**
	 * Every operation, including close, connection and version queries, is delegated to this
	 * instance; getRawClient hands out the same object, so calls made on it skip the parsing done
	 * here.
	 */
	protected HttpVMControlClient rawClient;

	/**
	 * Shared by all instances and used only by the storage and network helpers to report swallowed
	 * failures.
	 */
	private static Logger logger = Log.getInstance();
	/**
	 * Name of the host customization property whose options are read as the host's networks:
	 * option id becomes the map key and option content the value.
	 */
	private static final String VIRTUAL_NETWORK_PROPERTY = "virtualnetwork";

	public VMControl22ByHttp(HttpVMControlClient authenticatedClient)
	{ rawClient = authenticatedClient; }

	@Override
	public void close()
	{ rawClient.close(); }

	@Override
	public Response createVirtualAppliance(String wlOID, String reposOID, String vaName, String vaDesc, Properties vaProps)
		throws ConnectionFailureException
	{
		return rawClient.createVirtualAppliance(wlOID, reposOID, vaName, vaDesc, vaProps);
	}

	@Override
	public Response createVirtualServer(String hostOID, Properties vsProps)
		throws ConnectionFailureException
	{
		if (vsProps == null)
			vsProps = new Properties();

		// A null vsProps was replaced above with an empty Properties, so the request builder
		// always receives an object and the body is whatever CreateVSRequestJSON serialises from
		// it.
		CreateVSRequestJSON requestJSON = new CreateVSRequestJSON(vsProps);
		Request request = new Request(requestJSON.toJSONString());

		return rawClient.createVirtualServer(hostOID, request);
	}

	@Override
	public JobActivation deleteVirtualServer(String vsOID, String hostOID, boolean deleteStorage)
		throws ConnectionFailureException, ParserException
	{
		// On a failed response, the caller gets a JobActivation that carries only that response,
		// so it can inspect the error without any further server call.
		Response resp = rawClient.deleteVirtualServer(vsOID, hostOID, deleteStorage);
		JobActivation jobActivation = new JobActivation();
		if (!resp.isSuccessful())
		{
			jobActivation.setResponse(resp);
			return jobActivation;
		}
		// On success, the job and activation ids are both taken from the response's location by
		// their "jobs" and "activations" type names; the returned object then comes from a second
		// lookup, not from the delete response itself.
		String location = resp.getLocation();
		String jobOID = RequestUtils.parseTypeOIDFromURI(location, "jobs");
		String activationOID = RequestUtils.parseTypeOIDFromURI(location, "activations");
		// The director client is obtained from the factory with this client as argument, so the
		// job lookup is built from this same VMControl client.
		DirectorClient director = DirectorClientFactory.getInstance(this);
		return director.getJobActivation(jobOID, activationOID);
	}

	@Override
	public Response deleteWorkload(String oid) throws ConnectionFailureException
	{ return rawClient.deleteWorkload(oid); }

	@Override
	public Response deployVirtualAppliance(String virtualApplianceOID, String targetOID, String workloadName,
			Properties customization)
	throws ConnectionFailureException
	{
		// Plain Properties are wrapped into MultivaluedProperties, so both deploy overloads build
		// their body through the same DeployWorkloadRequestJSON path.
		return deployVirtualAppliance(virtualApplianceOID, targetOID, workloadName, new MultivaluedProperties(customization));
	}

	@Override
	public Response deployVirtualAppliance(String virtualApplianceOID, String targetOID, String workloadName,
			MultivaluedProperties customization)
		throws ConnectionFailureException
	{
		// The appliance id, target id, workload name and customization all go into the JSON body;
		// the raw call receives only the finished Request.
		GenericRequestJSON deployJSON = new DeployWorkloadRequestJSON(virtualApplianceOID, targetOID, workloadName, customization);
		Request request = new Request(deployJSON.toJSONString());

		return rawClient.deployVirtualAppliance(request);
	}

	@Override
	public RESTResourceList<VirtualServer> getAllVirtualServers()
		throws ParserException, ConnectionFailureException
	{
		// Read methods share one shape: the raw response goes to a type-specific parser, and both
		// ConnectionFailureException and ParserException propagate to the caller unchanged.
		Response resp = rawClient.getAllVirtualServers();
		return (new VirtualServerListParser(resp)).parse();
	}

	@Override
	public RESTResourceList<StorageContainer> getCommonStorageContainers(String ... hostOIDs)
    throws ConnectionFailureException, ParserException
   {
      // The varargs host ids are passed through as one array; getStoragesForResource relies on
      // this for a single host as well as for every host of a pool.
      Response resp = rawClient.getCommonStorageContainers(hostOIDs);
      return (new StorageContainerListParser(resp)).parse();
   }

	@Override
	public CustomizationPropertyList getDeploymentCustomization(String vaOID, String targetOID)
	throws ParserException, ConnectionFailureException
	{
		// Defaults to the JVM's default locale and to null URL parameters, both forwarded
		// untouched by the four-argument overload.
		return getDeploymentCustomization(vaOID, targetOID, Locale.getDefault(), null);
	}

	@Override
	public CustomizationPropertyList getDeploymentCustomization(String vaOID, String targetOID, Locale locale, Properties urlParms)
		throws ConnectionFailureException, ParserException
	{
		Response resp = (rawClient.getDeploymentCustomization(vaOID, targetOID, locale, urlParms));
		return new CustomizationPropertyListParser(resp).parse();
	}

	@Override
	public Target getDeploymentTarget(String virtualApplianceOID, String targetOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getDeploymentTarget(virtualApplianceOID, targetOID);
		return new TargetParser(resp).parse();
	}

	@Override
	public RESTResourceList<Target> getDeploymentTargets(String virtualApplianceOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getDeploymentTargets(virtualApplianceOID);
		return new TargetListParser(resp).parse();
	}

	@Override
	public CustomizationPropertyList getExistingVirtualServerCustomization(String hostOID, String vsOID)
		throws ParserException, ConnectionFailureException
	{
		// Host customization, new-server customization, candidate customization and this
		// existing-server lookup all parse their responses with the same
		// CustomizationPropertyListParser.
		Response resp = rawClient.getExistingVirtualServerCustomization(hostOID, vsOID);
		return new CustomizationPropertyListParser(resp).parse();
	}

	@Override
	public Host getHost(String oid)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getHost(oid);
		return new HostParser(resp).parse();
	}

	@Override
	public CustomizationPropertyList getHostCustomization(String hostOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getHostCustomization(hostOID);
		return new CustomizationPropertyListParser(resp).parse();
	}

	@Override
	public RESTResourceList<Host> getHosts()
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getHosts();
		return new HostListParser(resp).parse();
	}

	@Override
	public RESTResourceList<Host> getWorkloadHosts(String oid) throws ConnectionFailureException, ParserException
	{
		// Parsed as a host list like getHostsOfWorkload, but obtained through a different raw
		// call, getWorkloadHosts.
		Response resp = rawClient.getWorkloadHosts(oid);
		return new HostListParser(resp).parse();
	}

	@Override
	public RESTResourceList<Host> getHostsInSystemPool(String systemPoolOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getHostsInSystemPool(systemPoolOID);
		return new HostListParser(resp).parse();
	}

	@Override
	public CustomizationPropertyList getNewVirtualServerCustomization(String hostOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getNewVirtualServerCustomization(hostOID);
		return new CustomizationPropertyListParser(resp).parse();
	}

	@Override
	public RESTResourceList<ImageRepository> getRepositories()
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getRepositories();
		return new ImageRepositoryListParser(resp).parse();
	}

	@Override
	public ImageRepository getRepository(String repositoryOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getRepository(repositoryOID);
		return new ImageRepositoryParser(resp).parse();
	}

	@Override
	public SystemPool getSystemPool(String systemPoolOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getSystemPool(systemPoolOID);
		return new SystemPoolParser(resp).parse();
	}

	@Override
	public RESTResourceList<SystemPool> getSystemPools()
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getSystemPools();
		return new SystemPoolListParser(resp).parse();
	}

	@Override
	public VirtualAppliance getVirtualAppliance(String oid)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getVirtualAppliance(oid);
		return new VirtualApplianceParser(resp).parse();
	}

	@Override
	public Target getVirtualApplianceCandidate(String candidateOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getVirtualApplianceCandidate(candidateOID);
		return new TargetParser(resp).parse();
	}

	@Override
	public CustomizationPropertyList getVirtualApplianceCandidateCustomization(String candidateOID, String repositoryOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getVirtualApplianceCandidateCustomization(candidateOID, repositoryOID);
		return new CustomizationPropertyListParser(resp).parse();
	}

	@Override
	public RESTResourceList<Target> getVirtualApplianceCandidates() throws ParserException, ConnectionFailureException {
		// Candidates and candidate virtual servers both parse as Target lists, the same type that
		// getDeploymentTargets returns.
		Response resp = rawClient.getVirtualApplianceCandidates();
		return new TargetListParser(resp).parse();
	}

	@Override
	public RESTResourceList<Target> getVirtualApplianceCandidateVirtualServers()
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getVirtualApplianceCandidateVirtualServers();
		return new TargetListParser(resp).parse();
	}

	public WorkloadList getVirtualApplianceCandidateWorkloads() throws ParserException, ConnectionFailureException {
		// Unlike the other workload listings, this method carries no @Override; the result is
		// parsed as a WorkloadList.
		Response resp = rawClient.getVirtualApplianceCandidateWorkloads();
		return new WorkloadListParser(resp).parse();
	}

	@Override
	public Progress getVirtualApplianceProgress(String virtualApplianceOID)
		throws ConnectionFailureException, ParserException
	{
		Response resp = rawClient.getVirtualApplianceProgress(virtualApplianceOID);
		return new ProgressParser(resp).parse();
	}

	@Override
	public Response getVirtualApplianceOvf(String virtualApplianceOID) throws ConnectionFailureException {
		// The OVF response is returned as received, with no parser, so the caller reads its entity
		// and status directly.
		return rawClient.getVirtualApplianceOvf(virtualApplianceOID);
	}

	@Override
	public RESTResourceList<VirtualAppliance> getVirtualAppliances()
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getVirtualAppliances();
		return new VirtualApplianceListParser(resp).parse();
	}

	@Override
	public VirtualServer getVirtualServer(String oid)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getVirtualServer(oid);
		return new VirtualServerParser(resp).parse();
	}

	@Override
	public VirtualServer getVirtualServerInHost(String hostOID, String vsOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getVirtualServerInHost(hostOID, vsOID);
		return new VirtualServerParser(resp).parse();
	}

	@Override
	public RESTResourceList<VirtualServer> getVirtualServersInWorkload(String workloadOID)
		throws ParserException, ConnectionFailureException
	{
		// The workload id goes to rawClient.getVirtualServers, whose name differs from this
		// method's.
		Response resp = rawClient.getVirtualServers(workloadOID);
		return new VirtualServerListParser(resp).parse();
	}

	@Override
	public RESTResourceList<VirtualServer> getVirtualServersInHost(String hostOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getVirtualServersInHost(hostOID);
		return new VirtualServerListParser(resp).parse();
	}

	@Override
	public RESTResourceList<VirtualServer> getVirtualServersInSystemPool(String systemPoolOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getVirtualServersInSystemPool(systemPoolOID);
		return new VirtualServerListParser(resp).parse();
	}

	@Override
	public VMControlVersion getVMControlVersion()
	{ return rawClient.getVMControlVersion(); }

	@Override
	public Workload getWorkload(String oid)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getWorkload(oid);
		return new WorkloadParser(resp).parse();
	}

	@Override
	public Progress getWorkloadProgress(String oid)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getWorkloadProgress(oid);
		return new ProgressParser(resp).parse();
	}

	@Override
	public WorkloadList getWorkloads()
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getWorkloads();
		return new WorkloadListParser(resp).parse();
	}

	@Override
	public WorkloadList getWorkloadsInSystemPool(String systemPoolOID)
		throws ParserException, ConnectionFailureException
	{
		Response resp = rawClient.getWorkloadsInSystemPool(systemPoolOID);
		return new WorkloadListParser(resp).parse();
	}

	@Override
	public Response powerOffVirtualServer(String vsOID) throws ConnectionFailureException
	{ return rawClient.powerOffVirtualServer(vsOID); }

	@Override
	public Response powerOffWorkload(String workloadOID) throws ConnectionFailureException
	{ return rawClient.powerOffWorkload(workloadOID); }

	@Override
	public Response powerOnVirtualServer(String vsOID) throws ConnectionFailureException
	{ return rawClient.powerOnVirtualServer(vsOID); }

	@Override
	public Response powerOnWorkload(String workloadOID) throws ConnectionFailureException
	{ return rawClient.powerOnWorkload(workloadOID); }

	@Override
	public Response updateVirtualServer(String oid, Properties properties) throws ConnectionFailureException
	{
		// The properties are handed to the request builder as given; unlike createVirtualServer,
		// no null substitution happens here.
		GenericRequestJSON updateVSRequest = new UpdateVirtualServerRequestJSON(properties);
		Request request = new Request(updateVSRequest.toJSONString());
		return rawClient.updateVirtualServer(oid, request);
	}

	public HttpVMControlClient getRawClient()
	{ return rawClient; }

	@Override
	public HttpConnection getConnection()
	{ return rawClient.getConnection(); }

	@Override
	public String toString()
	{ return rawClient.toString(); }

	@Override
	public CustomizationPropertyList getExistingVirtualServerCustomization(String vsOID) throws ConnectionFailureException, ParserException
	{ throw new NotImplementedException("VMControl " + VMControlVersion.V2301); }

	@Override
	public Response deleteWorkload(String oid, boolean deleteVirtualServers, boolean deleteStorage) throws ConnectionFailureException
	{ throw new NotImplementedException("VMControl " + VMControlVersion.V231X); }

	@Override
	public CustomizationPropertyList getExistingVirtualServerCustomization(String vsId, Locale locale) throws ConnectionFailureException, ParserException
	{throw new NotImplementedException("VMControl " + VMControlVersion.V231X);}

	@Override
	public Map<String, String> getNetworks() {
		/** not implemented */
		return new HashMap<String, String>() ;
	}

	@Override
	public ISDAPIVersion getISDAPIVersion() {
		// Parsed from a constant on RawVMControl22ByHttp rather than from any server response, so
		// the value is the same for every connection.
		return ISDAPIVersion.parse( RawVMControl22ByHttp.ISDAPI_VERSION_HEADER_VALUE );
	}

	@Override
	public Response deleteBackup(String backID) throws ConnectionFailureException {
		return rawClient.deleteBackup( backID );
	}

	@Override
	public RESTResourceList<StorageContainer> getStoragePools(String ... hostOIDs)
			throws ConnectionFailureException, ParserException {
		// getStoragesForResource calls this for versions other than V22, V2301 and V231X, so in
		// this class that path ends in this exception unless the method is overridden.
		throw new NotImplementedException("VMControl " + VMControlVersion.V24 );
	}

	@Override
	public RESTResourceList<StorageContainer> getStorageSystemPools(String ... hostOIDs)
			throws ConnectionFailureException, ParserException {
		throw new NotImplementedException("VMControl " + VMControlVersion.V24 );
	}

	@Override
	public StorageContainer getStoragePool(String storagePoolOID)
			throws ConnectionFailureException, ParserException {
		 throw new NotImplementedException("VMControl " + VMControlVersion.V24 );
	}

	@Override
	public boolean isMockConnection()
	{
		// if this is a mock VMControl connection
		return rawClient.isMockConnection();
	}

	@Override
	public Response suspendWorkload(String workloadOID) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl " + VMControlVersion.V242X );
	}

	@Override
	public Response resumeWorkload(String workloadOID) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl " + VMControlVersion.V242X );
	}

	@Override
	public Response updateWorkloadPriority(String workloadOID, String priority) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl " + VMControlVersion.V242X );
	}

	@Override
   public CustomizationPropertyList getTargetlessDeploymentCustomization(String vaOID, Locale locale)
           throws ConnectionFailureException, ParserException
   {
      // Only the appliance id and locale are sent; no target is part of this lookup, unlike
      // getDeploymentCustomization.
      Response resp = rawClient.getTargetlessDeploymentCustomization(vaOID, locale);
      return new CustomizationPropertyListParser(resp).parse();
   }


	@Override
	public Response deployMultiDeployment(String imageId, String targetId, String workloadName, boolean isSuspendCapable, List<MultivaluedProperties> customizationList) {
		// This method has no throws clause, so NotImplementedException must be unchecked; the
		// storage helper catches only checked exceptions, which lets it propagate to callers.
		throw new NotImplementedException("VMControl " + VMControlVersion.V24 );
	}

	@Override
	public Response renameWorkload(String workloadOID, String workloadName) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl " + VMControlVersion.V242X );
	}

	@Override
	public Response pinDeployment(String workloadOID, String virtualServerOID) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl " + VMControlVersion.V242X );
	}

	@Override
	public Response unpinDeployment(String workloadOID, String virtualServerOID) throws ConnectionFailureException {
		throw new NotImplementedException("VMControl " + VMControlVersion.V242X );
	}

	@Override
	public RESTResourceList<Host> getHostsOfWorkload(String workloadId) throws ConnectionFailureException, ParserException
	{
		 Response resp = rawClient.getHostsOfWorkload(workloadId);
		 return new HostListParser(resp).parse();
	}

	@Override
	public Response updateResilientForDeployment(String workloadOID, String resilient, boolean isKVM) throws ConnectionFailureException
	{
		throw new NotImplementedException("VMControl " + VMControlVersion.V242X );
	}


	// helper for getStorages(String): collects the storages seen by a host or by all hosts of a system pool.
	// before VMC 2.4 only the storage containers common to all hosts of the target are returned
	private List<StorageContainer> getStoragesForResource(RESTResource target) {
		// The empty list is what callers get for a null target, a target without an id, a target
		// that is neither Host nor SystemPool, or a swallowed failure.
		List<StorageContainer> storages = new ArrayList<StorageContainer>() ;
		// Read before the checks; it decides below between common containers and storage pools.
		VMControlVersion version = this.getVMControlVersion();

		if ( target == null || target.getId() == null ) {
		    return storages;
	    }

		if ( target instanceof Host || target instanceof SystemPool ) {
    		List<String> hostIds = new ArrayList<String>() ;
    		// For a system pool, the hosts are looked up first; if that fails, the host list stays
    		// empty and an empty id array is sent on.
    		if ( !( target instanceof Host ) ) {
    			List<Host> hostList = new ArrayList<Host>() ;
    			try {
    				hostList = getHostsInSystemPool( target.getId() ) ;
    			} catch ( ParserException e ) {
    				logger.log(Level.WARNING, "can not parse hosts got from cloud.") ;
    			} catch ( ConnectionFailureException e ) {
    				logger.log(Level.WARNING, "can not connect to the cloud(vmcontrol).") ;
    			}

    			for ( Host host : hostList ) {
    				hostIds.add( host.getId());
    			}
    		} else {
    			hostIds.add( target.getId() ) ;
    		}

    		// One array of host ids serves both branches: a single id for a Host, or every pool
    		// member's id for a SystemPool.
    		String[] hostIdsInTarget = hostIds.toArray( new String[ hostIds.size() ] ) ;
    		// Only these three enumerators take the common-container path; every other version
    		// goes to getStoragePools.
    		if ( version == VMControlVersion.V22 || version == VMControlVersion.V2301 || version == VMControlVersion.V231X ) {
                try {
                    	storages = getCommonStorageContainers(hostIdsInTarget) ;
    			} catch ( ConnectionFailureException e ) {
    				logger.log(Level.WARNING, "can not connect to the cloud(vmcontrol).") ;
    			} catch (ParserException e) {
    				logger.log(Level.WARNING, "can not parse storages got from cloud.") ;
    			}
    		} else {
                // the target should be either a host or a system pool group, return the storage pools of the target
    			try {
    				// Only ConnectionFailureException and ParserException are caught here; any
    				// unchecked exception from getStoragePools leaves this method.
    				storages = getStoragePools(hostIdsInTarget) ;
    			} catch ( ConnectionFailureException e ) {
    				logger.log(Level.WARNING, "can not connect to the cloud(vmcontrol).") ;
    			} catch ( ParserException e ) {
    			    logger.log(Level.WARNING, "can not parse storages got from cloud.") ;
    			}
    		}
       }
    	return storages ;
	}

	// helper methode, get the actual host or system pool according to the target id.
	private RESTResource getResource( String targetId ) {

		// Stays null when the id resolves to neither a host nor a system pool; getStorages and
		// getNetworks both turn that null into a null result.
		RESTResource resourceTarget = null ;

		// try to get the host
		Host host = null ;
		try {
			// A host is accepted only when the parsed object is non-null and has an id; otherwise,
			// including after a logged exception, the same id is tried as a system pool.
			host = getHost( targetId ) ;
		} catch ( ParserException e ) {
			logger.log(Level.WARNING, "parse error when parsing the host response got from cloud.") ;
		} catch ( ConnectionFailureException e ) {
			// Connection failures are logged at FINE while parse errors are logged at WARNING; in
			// both cases lookup moves on to the system pool.
			logger.log(Level.FINE, "can not connect to the cloud(vmcontrol).") ;
		}
		// try to get the system pool if no host was found
		if ( host != null && host.getId() != null ) {
			resourceTarget = host ;
		} else {
			SystemPool systemPool = null ;
			try {
				systemPool = getSystemPool( targetId ) ;
			} catch ( ParserException e ) {
				logger.log(Level.WARNING, "parse error when parsing the systemPool response got from cloud.") ;
			} catch ( ConnectionFailureException e ) {
				logger.log(Level.FINE, "can not connect to the cloud(vmcontrol).") ;
			}
			if ( systemPool != null && systemPool.getId() != null ) {
				resourceTarget = systemPool ;
			} else {
				// Returns null here, which is the same value the final return would give.
				return resourceTarget;
			}
		}

		return resourceTarget ;

	}

	@Override
	public List<StorageContainer> getStorages(String targetId) {
		List<StorageContainer> storages = new ArrayList<StorageContainer>() ;

		RESTResource target = null ;

		// The target is resolved with up to two server round trips, host first, before any storage
		// query is made.
		target = this.getResource(targetId) ;
		// Callers must handle two empty cases: null when the id matches no host or pool, and an
		// empty list when it matches but the storage lookups found nothing or failed.
		if ( target == null ) {
			return null ;
		}

		storages = this.getStoragesForResource(target) ;
		return storages ;
	}

	@Override
	public Map<String, String> getNetworks(String targetId) {
		Map<String, String> mapIdName = new HashMap<String, String>() ;
		RESTResource target = null ;

		target = this.getResource(targetId) ;
		// As with getStorages, an unknown id gives null, while a known target whose lookups fail
		// gives an empty map.
		if ( target == null ) {
			return null ;
		}

		mapIdName = this.getNetworksForResource(target) ;

		return mapIdName ;
	}

	/**
	 * Builds an id-to-name network map for one host from its customization. A null host or host id
	 * is rejected with IllegalArgumentException; both callers skip such hosts before calling.
	 */
	private Map<String, String> getHostNetworkMap(Host host) {
		Map<String, String> mapIdName = new HashMap<String, String>() ;
		if (host == null) {
			throw new IllegalArgumentException(" invalid argument :host is null getHostNetworkMap") ;
		}
		if (host.getId() == null) {
			throw new IllegalArgumentException(" invalid argument :host's id is null getHostNetworkMap") ;
		}
		try {
			CustomizationPropertyList hostCustomization = getHostCustomization( host.getId() ) ;
			// The customization list carries the HTTP response, and its success flag is checked
			// before any property is read.
			Response response = hostCustomization.getResponse() ;
			if  ( response.isSuccessful() ) {
				// If the host has no virtualnetwork property, the map stays empty and the result
				// is logged only at FINEST.
				CustomizationProperty virtualNetworks = hostCustomization.getCustomizationPropertyByName( VIRTUAL_NETWORK_PROPERTY ) ;
				if ( virtualNetworks == null ) {
					logger.finest("Host " + host.getId() + " does not has virtualNetwork propery." +
							"No Vlan is found" ) ;
				} else {
					List<CustomizationPropertyOption> options = virtualNetworks.getOptions() ;
					for ( CustomizationPropertyOption customizationOption : options ) {
						// If two options share an id, the later one's content overwrites the
						// earlier one's.
						mapIdName.put(customizationOption.getId(), customizationOption.getContent()) ;
					}
				}
			} else {
			    logger.finest("Error occured when retrieving networks for host " + host.getId() +
				" from vmcontrol ." + "Error: " + response.getEntity()) ;
				// On an unsuccessful response, the entity is logged at FINEST and an empty map is
				// returned; parse and connection exceptions below also end with an empty map.
				return mapIdName ;
			}
		} catch (ParserException e) {
			logger.log(Level.WARNING,"error occured when parse response when get customization of host" ) ;
		} catch (ConnectionFailureException e) {
			logger.log(Level.WARNING,"error occured when connection is being made to vmcontrol" ) ;
		}
		return mapIdName ;
	}

	/**
	 * Returns the networks visible to a Host, or the networks shared by every identified host of a
	 * SystemPool, keyed by id.
	 */
	private Map<String, String> getNetworksForResource(RESTResource target) {

		 Map<String, String> mapIdName = new HashMap<String, String>() ;

		Host host = null ;
		// An unidentified target yields an empty map before any type check or server call is made.
		if (target.getId() == null) {
		    return mapIdName ;
	    }

		if ( target instanceof Host ) {
			host = (Host)target ;
			if ( host.getId() == null) {
				logger.log(Level.WARNING,"error occured when geting host from vmc cloud : host's id is null" ) ;
				return mapIdName ;
			}
			mapIdName = getHostNetworkMap(host) ;
		} else if ( target instanceof SystemPool ) {
			// Starts as an empty list, so a failed pool lookup falls through to the empty-pool
			// branch below.
			RESTResourceList<Host> hosts = new RESTResourceList<Host>() ;
			try {
				if ( target.getId() != null) {
					hosts = getHostsInSystemPool( target.getId() );
				}
			} catch (ParserException e ) {
				logger.log(Level.WARNING,"error occured when parse response when get hosts of systemPool" ) ;
			} catch (ConnectionFailureException e) {
				logger.log(Level.WARNING,"error occured when connection is being made to vmcontrol" ) ;
			}

			// A pool with no hosts, or whose host lookup failed, yields an empty map.
			if ( hosts.isEmpty() ) {
				logger.finest("The systemPool " + target.getId() + " doesn't contain any hosts, hence it does not see any networks") ;
				return mapIdName ;
			} else {
			    // 1.if the systemPool only contains one host, the common network ids should be all its network ids
                // 2.if the systemPool contains multiple host, the common network ids should be the intersection set
                // of all host's network ids
				Set<String> networkIdSet = null ;
				Map<String, String> allNetworks = new HashMap<String, String>() ;
				for ( Host ht : hosts ) {
					if ( ht.getId() == null ) {
						logger.log(Level.WARNING,"error occured when geting host from vmc cloud : host's id is null" ) ;
						continue;
					}
					// A host whose customization lookup failed contributes an empty map; from then
					// on the intersection is empty, so the pool reports no networks.
					Map<String, String> tmpMapIdName = new HashMap<String, String>()  ;
					tmpMapIdName =  getHostNetworkMap(ht) ;

					// The first identified host seeds the set, and each later host narrows it with
					// retainAll. Example: host A has {n1,n2} and host B has {n2,n3}, so the set
					// ends as {n2}.
					if ( networkIdSet == null ) {
						networkIdSet = new HashSet<String>() ;
						networkIdSet.addAll( tmpMapIdName.keySet() ) ;
					} else {
						networkIdSet.retainAll( tmpMapIdName.keySet() ) ;
					}

					// Names are collected across all hosts; for an id seen on several hosts, the
					// name from the last host processed is kept.
					allNetworks.putAll(tmpMapIdName) ;
				} // for ( Host ht : hosts )

				// Only ids in the intersection are copied out with their collected names; in the
				// example, the result is {n2 mapped to B's name for n2}.
				for ( Map.Entry<String, String> entry : allNetworks.entrySet() ) {
					if ( networkIdSet.contains( entry.getKey() ) ) {
						mapIdName.put( entry.getKey(), entry.getValue() ) ;
					}
				}
			}  // else
		} else {
		    // Targets that are neither Host nor SystemPool are logged by id and yield an empty
		    // map.
		    logger.log(Level.WARNING,"unsupported target type :" + target.getId() );
			return mapIdName;
		}

		return mapIdName ;
	}

	@Override
	public RESTResourceList<ImageRepository> getCandidateRepositories(String candidateID) throws ParserException, ConnectionFailureException {
		// Always throws, so candidate repositories cannot be listed through this class.
		throw new NotImplementedException("VMControl " + VMControlVersion.V242X );
	}

}
