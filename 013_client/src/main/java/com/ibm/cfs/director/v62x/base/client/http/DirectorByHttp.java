/*
 * Implements the Director client interface as a thin layer over a raw HttpDirectorClient: each
 * call is forwarded to the raw client, and its result is turned into a typed resource by the
 * matching parser from the io package. Read operations are a single forward-and-parse step.
 * Operations that start work on the server (inventory collection, discovery, system access) first
 * store the raw response in an empty resource through checkResponse. On failure that resource is
 * returned as is; on success the Location header yields an OID that is fetched with a second
 * request. Director63ByHttp, Director632ByHttp, Director633ByHttp and Director634ByHttp override
 * only getISDAPIVersion.
 */
package com.ibm.cfs.director.v62x.base.client.http;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.HttpDirectorClient;
import com.ibm.cfs.director.base.client.resources.AccessStatus;
import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.base.client.resources.DirectorResourceDefinition;
import com.ibm.cfs.director.base.client.resources.DiscoveryStatus;
import com.ibm.cfs.director.base.client.resources.Event;
import com.ibm.cfs.director.base.client.resources.Group;
import com.ibm.cfs.director.base.client.resources.InventoryProfile;
import com.ibm.cfs.director.base.client.resources.Job;
import com.ibm.cfs.director.base.client.resources.RestCompatibilities;
import com.ibm.cfs.director.base.client.resources.Server;
import com.ibm.cfs.director.client.common.DefaultGroup;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.resources.JobActivation;
import com.ibm.cfs.director.client.common.resources.RESTResource;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.client.common.util.RequestUtils;
import com.ibm.cfs.director.v62x.base.client.io.AccessStatusParser;
import com.ibm.cfs.director.v62x.base.client.io.DirectorResourceDefinitionListParser;
import com.ibm.cfs.director.v62x.base.client.io.DirectorResourceListParser;
import com.ibm.cfs.director.v62x.base.client.io.DirectorResourceParser;
import com.ibm.cfs.director.v62x.base.client.io.DiscoveryStatusParser;
import com.ibm.cfs.director.v62x.base.client.io.EventListParser;
import com.ibm.cfs.director.v62x.base.client.io.EventParser;
import com.ibm.cfs.director.v62x.base.client.io.GroupListParser;
import com.ibm.cfs.director.v62x.base.client.io.InventoryProfileListParser;
import com.ibm.cfs.director.v62x.base.client.io.JobActivationParser;
import com.ibm.cfs.director.v62x.base.client.io.JobListParser;
import com.ibm.cfs.director.v62x.base.client.io.JobParser;
import com.ibm.cfs.director.v62x.base.client.io.RestCompatiblilityParser;
import com.ibm.cfs.director.v62x.base.client.io.ServerListParser;
import com.ibm.cfs.director.v62x.base.client.io.ServerParser;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Director REST API.
 */
public class DirectorByHttp implements DirectorClient {

    /**
     * Visible to subclasses. Every delegating method of this class goes through it, and
     * getRawClient hands out this same instance, so callers that use it talk through the same raw
     * client as this wrapper.
     */
    protected HttpDirectorClient rawClient;
    
    
    /**
     * Builds an instance of this class with a custom raw {@link HttpDirectorClient}.
     * @param rawDirectorClient
     */
    public DirectorByHttp ( HttpDirectorClient rawDirectorClient ) {
        // The argument is stored without a null check, so a null raw client is not rejected here;
        // it fails later, with a NullPointerException on the first delegated call.
        rawClient = rawDirectorClient;
    }
    
    
    /**
     * {@inheritDoc}
     * @throws ConnectionFailureException 
     * @throws ParserException 
     */
    @Override
    public Job collectGroupInventory(DefaultGroup resourceGroupID, HttpDirectorClient.DefaultInventoryProfile inventoryProfileID) throws ParserException, ConnectionFailureException {
        // Two-step flow: the raw call starts the collection, and only if it succeeded is the job
        // it created looked up and parsed through getJob.
        Response resp = rawClient.collectGroupInventory(resourceGroupID, inventoryProfileID);
        // This fresh, empty Job carries a failed response back to the caller, so a rejected
        // request yields a Job holding that response rather than null.
        Job job = new Job();
        if (!checkResponse( resp, job) ) {
            return job;
        }
        // The success response's Location is passed to RequestUtils.parseOIDFromLocationHeader,
        // and the result is used as the job OID. This issues a second request, so a parse or
        // connection failure here surfaces as an exception even though the first call succeeded.
        return getJob(RequestUtils.parseOIDFromLocationHeader(resp.getLocation()));
    }
    
    /**
     * Sets the response into the passed resource and returns true if the request was successful.
     * @param resp
     * @param resource
     * @return
     */
    protected boolean checkResponse ( Response resp, RESTResource resource ) {
        // The response is attached before the success check so that even a failing resource
        // carries it for the caller to inspect; every start-work method in this class relies on
        // that ordering.
        resource.setResponse(resp);
        return resp.isSuccessful();
    }
    

    /**
     * {@inheritDoc}
     * @throws ParserException 
     * @throws ConnectionFailureException 
     */
    @Override
    public Job collectResourceInventory(DirectorResourceType resourceObjType, HttpDirectorClient.DefaultInventoryProfile inventoryProfileID, String resourceOID)
            throws ParserException, ConnectionFailureException {
        // Same start-then-fetch pattern as collectGroupInventory, applied to one resource of the
        // given type identified by resourceOID.
        Response resp = rawClient.collectResourceInventory(resourceObjType, inventoryProfileID, resourceOID);
        Job job = new Job();
        if (!checkResponse( resp, job) ) {
            return job;
        }       
        return getJob(RequestUtils.parseOIDFromLocationHeader(resp.getLocation()));
    }
    
    
    /**
     * {@inheritDoc}
     * @throws ParserException 
     * @throws ConnectionFailureException 
     */
    @Override
    public Job collectResourceInventory(DirectorResourceType resourceObjType, HttpDirectorClient.DefaultInventoryProfile inventoryProfileID,
            Collection<String> resourceOIDs) throws ParserException,
            ConnectionFailureException {
        // Variant taking several resource OIDs at once. Only one Location is read from the
        // response, so a single Job is returned for the whole batch of OIDs.
        Response resp = rawClient.collectResourceInventory(resourceObjType, inventoryProfileID, resourceOIDs);
        Job job = new Job();
        if (!checkResponse( resp, job) ) {
            return job;
        }
        return getJob(RequestUtils.parseOIDFromLocationHeader(resp.getLocation()));
    }
    
    /**
     * Untyped overload: the resource type and inventory profile are plain strings forwarded
     * unchanged to the raw client, and result handling matches the typed overload.
     */
    public Job collectResourceInventory(String resourceObjType, String inventoryProfileID,
            Collection<String> resourceOIDs) throws ParserException,
            ConnectionFailureException {
        Response resp = rawClient.collectResourceInventory(resourceObjType, inventoryProfileID, resourceOIDs);
        Job job = new Job();
        if (!checkResponse( resp, job) ) {
            return job;
        }
        return getJob(RequestUtils.parseOIDFromLocationHeader(resp.getLocation()));
    }
    
    
    @Override
    public Job collectGroupInventory(String resourceGroupID, String inventoryProfileID) throws ParserException,
            ConnectionFailureException {
        // String-based counterpart of the DefaultGroup overload; the group and profile IDs are
        // forwarded exactly as given.
        Response resp = rawClient.collectGroupInventory(resourceGroupID, inventoryProfileID);
        Job job = new Job();
        if (!checkResponse( resp, job) ) {
            return job;
        }
        return getJob(RequestUtils.parseOIDFromLocationHeader(resp.getLocation()));
    }


    /* (non-Javadoc)
     * @see com.ibm.cfs.director.base.client.DirectorClient#discoverNetworkResources(java.util.Collection)
     */
    @Override
    public DiscoveryStatus discoverNetworkResources(
            Collection<String> hostnameOrIPAddrs) throws ParserException, ConnectionFailureException {

        // Discovery follows the same pattern: the raw response is stored in an empty
        // DiscoveryStatus, and that object is returned as is on failure.
        Response resp = rawClient.discoverNetworkResources(hostnameOrIPAddrs);  
        DiscoveryStatus discoveryStatus = new DiscoveryStatus();
        if (!checkResponse( resp, discoveryStatus) ) {
            return discoveryStatus;
        }
        
        // On success the status named by the Location header is read back through
        // getDiscoveryStatus, which costs a second round trip.
        return getDiscoveryStatus(RequestUtils.parseOIDFromLocationHeader(resp.getLocation()));
    }
    
    

    /* (non-Javadoc)
     * @see com.ibm.cfs.director.base.client.DirectorClient#discoverNetworkResources(java.util.Collection, java.util.Collection)
     */
    @Override
    public DiscoveryStatus discoverNetworkResources(
            Collection<String> hostnameOrIPAddrs,
            Collection<DirectorResourceType> resObjType)
            throws ParserException, ConnectionFailureException {

        // Restricts discovery to the listed resource types. Both collections are passed to the raw
        // client untouched, with no empty or null check here.
        Response resp = rawClient.discoverNetworkResources(hostnameOrIPAddrs, resObjType);

        DiscoveryStatus discoveryStatus = new DiscoveryStatus();
        if (!checkResponse( resp, discoveryStatus) ) {
            return discoveryStatus;
        }
        
        return getDiscoveryStatus(RequestUtils.parseOIDFromLocationHeader(resp.getLocation()));
    }

    

    /* --------------------------------------------------------------------------------------
     *                Section  :GET JSON MESSAGES     
     * -------------------------------------------------------------------------------------- */
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.director.base.client.DirectorClient#getDiscoveryStatus(java.lang.String)
     */
    @Override
    public DiscoveryStatus getDiscoveryStatus(String discoveryStatusOID) throws ParserException, ConnectionFailureException {
        // The reads in this section share one shape: the raw client's result goes into the parser
        // for the expected type, and the parsed object is returned. Parser failures propagate as
        // ParserException.
        return new DiscoveryStatusParser(rawClient.getDiscoveryStatus(discoveryStatusOID)).parse();
    }

    
    @Override
    public RESTResourceList<DirectorResource> getGroupResources(DefaultGroup resourceGroupID) throws ParserException,  ConnectionFailureException{
        // DirectorResourceListParser produces a RESTResourceList, and every method below that
        // returns a list of DirectorResource reuses that same parser.
        return new DirectorResourceListParser(rawClient.getGroupResources(resourceGroupID)).parse();
    }

    @Override
    public RESTResourceList<Group> getGroups() throws ParserException, ConnectionFailureException {
        return new GroupListParser(rawClient.getGroups()).parse();
    }

    @Override
    public RESTResourceList<InventoryProfile> getInventoryProfiles() throws ParserException, ConnectionFailureException {
        return new InventoryProfileListParser(rawClient.getInventoryProfiles()).parse();
    }

    @Override
    public Job getJob(String jobOID) throws ParserException, ConnectionFailureException {
        return new JobParser(rawClient.getJob(jobOID)).parse();
    }

    @Override
    public RESTResourceList<Job> getJobs() throws ParserException, ConnectionFailureException {
        return new JobListParser( rawClient.getJobs() ).parse();
    }

    @Override
    public RESTResourceList<DirectorResource> getRelatedResource(DirectorResourceType resObjType, String resourceOID, DirectorResourceType relatedResObjType) 
            throws ParserException, ConnectionFailureException {
        // The three getRelatedResource overloads differ only in whether they pass an association,
        // a related type, or both; all feed the same list parser.
        return new DirectorResourceListParser( rawClient.getRelatedResources(resObjType, resourceOID, relatedResObjType) ).parse();
    }
    
    public RESTResourceList<DirectorResource> getRelatedResource(DirectorResourceType resObjType, String resourceOID, String association) 
            throws ParserException, ConnectionFailureException {
        return new DirectorResourceListParser( rawClient.getRelatedResources(resObjType, resourceOID, association) ).parse();
    }

    public RESTResourceList<DirectorResource> getRelatedResource(DirectorResourceType resObjType, String resourceOID, String association, DirectorResourceType relatedResObjType)
            throws ParserException, ConnectionFailureException {
        return new DirectorResourceListParser( rawClient.getRelatedResources(resObjType, resourceOID, association, relatedResObjType) ).parse();
        
    }

        @Override
    public RESTResourceList<DirectorResource> getRelatedResources(DirectorResourceType resObjType, String resourceOID,
    		String association,  DirectorResourceType relatedResObjType,
            String relatedResProperties, boolean forceRefresh) throws ParserException, ConnectionFailureException {
		// Full form that also forwards a property selection string and a forceRefresh flag; their
		// handling is left entirely to the raw client.
		return new DirectorResourceListParser(rawClient.getRelatedResources(resObjType, resourceOID, association,
				relatedResObjType, relatedResProperties, forceRefresh)).parse();
	}

	@Override
    public AccessStatus getRequestAccessDetails(DirectorResourceType resObjType, String systemOID, String accessStateOID) throws ParserException, ConnectionFailureException  {
        // Reads one access request of a system; requestSystemAccess calls this with the OID it
        // takes from its Location header.
        return new AccessStatusParser(rawClient.getRequestAccessDetails(resObjType, systemOID, accessStateOID)).parse();
    }
    
    @Override
    public DirectorResource getResource(DirectorResourceType resObjType, String resourceOID) throws ParserException, ConnectionFailureException {
        return new DirectorResourceParser( rawClient.getResource(resObjType, resourceOID) ).parse();
    }

    public DirectorResource getResource(String resObjType, String resourceOID) throws ParserException, ConnectionFailureException {
        // String type-name variant, which the single-argument getResource below relies on.
        return new DirectorResourceParser( rawClient.getResource(resObjType, resourceOID) ).parse();
    }

    public DirectorResource getResource(String resourceOID) throws ParserException, ConnectionFailureException {
        // Without a type, the resource is assumed to be a System: the type name comes from
        // DirectorResourceType.System.toString().
        return getResource(DirectorResourceType.System.toString(), resourceOID);
    }

    @Override
    public RESTResourceList<DirectorResourceDefinition> getResourceDefinitions() throws ParserException, ConnectionFailureException {
        return new DirectorResourceDefinitionListParser( rawClient.getResourceDefinitions() ).parse();
    }

    @Override
    public RESTResourceList<DirectorResource> getResourcesByType(DirectorResourceType resObjType) throws ParserException, ConnectionFailureException {
        return new DirectorResourceListParser( rawClient.getResourcesByType(resObjType) ).parse();
    }
    
    @Override
    public RESTResourceList<DirectorResource> getResourcesByType(DirectorResourceType resObjType, Collection<String> retrieveResourceProperties) throws ParserException, ConnectionFailureException {
        // Passes the names of the properties to retrieve along with the type; the list parser is
        // the same one used for the plain type query.
        return new DirectorResourceListParser( rawClient.getResourcesByType(resObjType, retrieveResourceProperties) ).parse();
    }


    @Override
    public Server getServer(String systemOID) throws ParserException, ConnectionFailureException {
        // Servers go through their own ServerParser rather than the generic resource parser, so
        // the result is a typed Server.
        return new ServerParser( rawClient.getServer(systemOID) ).parse();
    }

    @Override
    public RESTResourceList<Server> getServers() throws ParserException, ConnectionFailureException {
        return new ServerListParser( rawClient.getServers() ).parse();
    }


    
    /* --------------------------------------------------------------------------------------
     *                Section  :POST JSON MESSAGES     
     * -------------------------------------------------------------------------------------- */
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.director.base.client.DirectorClient#requestSystemAccess(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public AccessStatus requestSystemAccess(String systemOID,
    		String loginName, String password) throws ParserException, ConnectionFailureException {
        // Sends the login name and password for the system through the raw client; this wrapper
        // does not store the credentials.
        Response resp = rawClient.requestSystemAccess(systemOID, loginName, password);
        AccessStatus accessState = new AccessStatus();
        if (!checkResponse( resp, accessState) ) {
            return accessState;
        }
        // On success the created access request is looked up under the same system OID, with
        // System as the type and the Location-derived OID as the access state.
        return getRequestAccessDetails(DirectorResourceType.System, systemOID,  RequestUtils.parseOIDFromLocationHeader(resp.getLocation()) );
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.director.base.client.DirectorClient#getDirectorVersion()
     */
    @Override
    public String getDirectorVersion() {
        return this.rawClient.getDirectorVersion();
    }


	/* (non-Javadoc)
	 * @see com.ibm.cfs.director.base.client.DirectorClient#getRawClient()
	 */
	@Override
	public HttpDirectorClient getRawClient() {
		return this.rawClient;
	}
	
	public Response deleteResource(String resourceObjType, String resourceOID) throws ConnectionFailureException {
		// Returns the raw Response unparsed and skips the checkResponse step, so callers must
		// check for success themselves.
		return this.rawClient.deleteResource(resourceObjType, resourceOID);
	}
	
    /* (non-Javadoc)
     * @see com.ibm.cfs.director.base.client.DirectorClient#getJobActivation(java.lang.String, java.lang.String)
     */
    @Override
    public JobActivation getJobActivation(String parentJobOID,
            String jobActivationOID) throws ConnectionFailureException, ParserException {
        // Fetches one activation of a parent job; both OIDs are forwarded unchanged.
        return new JobActivationParser( rawClient.getJobActivation(parentJobOID, jobActivationOID) ).parse();
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.director.base.client.DirectorClient#getResourceEvents(com.ibm.cfs.director.client.common.DirectorResourceType, java.lang.String)
     */
    @Override
    public RESTResourceList<Event> getResourceEvents(
            DirectorResourceType resourceObjType, String resourceOID)
            throws ParserException, ConnectionFailureException {
        // Lists the events of one resource through the event list parser; getEvent below reads a
        // single event by its OID.
        return new EventListParser( rawClient.getResourceEvents(resourceObjType, resourceOID) ).parse();
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.director.base.client.DirectorClient#getEvent(java.lang.String)
     */
    @Override
    public Event getEvent(String eventOID) throws ParserException,
            ConnectionFailureException {
        return new EventParser( rawClient.getEvent(eventOID) ).parse();

    }


	@Override
	public HttpConnection getConnection() {
		// The connection is the raw client's own; this class keeps no connection of its own.
		return rawClient.getConnection();
	}


	@Override
	public void close() {
		// Closing is delegated entirely, because the wrapper holds nothing beyond its raw client
		// reference.
		rawClient.close();
	}
	
	@Override
	public RestCompatibilities getRestCompatibilities() throws ParserException {
			return new RestCompatiblilityParser(rawClient.getRestCompatibilities()).parse();
	}

	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion (){
		// Fixed constant for the base API level, which subclasses override (Director63ByHttp, for
		// example, reports V63). It is not taken from the raw client, whose getISDAPIVersion may
		// report another level.
		return HttpClient.ISDAPIVersion.V621;
	}
    
    public Response updateVirtualServerHostname(String serverOID, Properties hostnameProp ) throws ConnectionFailureException {
        // Another unparsed pass-through: the hostname Properties go to the raw client, and its
        // Response is returned for the caller to check.
        return rawClient.updateVirtualServerHostname(serverOID, hostnameProp);
    }
    
    public boolean isMockConnection () {
        // Mirrors the raw client's flag on every call instead of keeping a copy of it.
        return rawClient.isMockConnection();
    }
	
}
