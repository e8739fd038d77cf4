/*
 * Declares the typed VM Control client, covering the same resource families as
 * HttpVMControlClient. Most lookups return parsed resources such as RESTResourceList, Host,
 * Workload or Progress, so they declare ParserException as well as ConnectionFailureException.
 * Calls that act on the server mostly still return a raw Response. Several take plain ids, names
 * and Properties where the HTTP interface takes a prepared Request. getRawClient hands back the
 * HttpVMControlClient for callers that need raw responses, and getVMControlVersion reports the
 * release as the shared VMControlVersion enum. getNetworks, getStorages and deployMultiDeployment
 * declare no checked exceptions.
 */
package com.ibm.cfs.director.vmc.client;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.client.common.resources.JobActivation;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.ImageRepository;
import com.ibm.cfs.director.vmc.client.resources.Progress;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.director.vmc.client.resources.Target;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.director.vmc.client.resources.WorkloadList;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * VM Control Client Interface
 */
@SuppressWarnings("nls")
public interface VMControlClient extends HttpClient {
    // VirtualAppliance
    public RESTResourceList<VirtualAppliance> getVirtualAppliances() throws ConnectionFailureException, ParserException;
    /**
     * Typed getters like this one also declare ParserException. Callers must handle a reply that
     * arrives but cannot be turned into the returned type.
     */
    public VirtualAppliance getVirtualAppliance(String id) throws ConnectionFailureException, ParserException;
    public RESTResourceList<Target> getDeploymentTargets(String id) throws ConnectionFailureException, ParserException;
    public Target getDeploymentTarget(String id, String targetId) throws ConnectionFailureException, ParserException;
    public CustomizationPropertyList getDeploymentCustomization(String id, String targetId) throws ConnectionFailureException, ParserException;
    /**
     * Same id and targetId as the two-argument form, plus a Locale and a Properties of custom
     * values.
     */
    public CustomizationPropertyList getDeploymentCustomization(String id, String targetId, Locale locale, Properties customValues) throws ConnectionFailureException, ParserException;
    public CustomizationPropertyList getTargetlessDeploymentCustomization(String id, Locale locale) throws ConnectionFailureException, ParserException;

    /**
     * Takes the appliance id, target id, deployment name and custom values as separate arguments,
     * unlike the HTTP deployVirtualAppliance(Request). The next overload differs only in taking a
     * MultivaluedProperties.
     */
    public Response deployVirtualAppliance(String id, String targetId, String name, Properties customValues) throws ConnectionFailureException;
    public Response deployVirtualAppliance(String id, String targetId, String name, MultivaluedProperties customValues) throws ConnectionFailureException;
    
    /**
     * Create a new Virtual Appliance
     * @param name
     * @param description
     * @param targetId
     * @param path
     * @param customValues
     * @return {@link Response}
     * @throws ConnectionFailureException
     */
    public Response createVirtualAppliance(final String name, final String description, final String targetId, final String path, Properties customValues) throws ConnectionFailureException;

    // Hosts
    public RESTResourceList<Host> getHosts() throws ConnectionFailureException, ParserException;
    public Host getHost(String id) throws ConnectionFailureException, ParserException;

    // Host (hosts representing virtual servers)
    public CustomizationPropertyList getHostCustomization(String id) throws ConnectionFailureException, ParserException;

    // VirtualServers (on hosts representing virtual servers)
    public RESTResourceList<VirtualServer> getVirtualServersInHost(String hostId) throws ConnectionFailureException, ParserException;
    public VirtualServer getVirtualServerInHost(String hostId, String serverId) throws ConnectionFailureException, ParserException;
    /**
     * Shares its (String, String) shape with the (String, Locale) overload further down, so a bare
     * null second argument is a compile-time ambiguity. Cast it.
     */
    public CustomizationPropertyList getExistingVirtualServerCustomization(String hostId, String serverId) throws ConnectionFailureException, ParserException;

    /**
     * Takes Properties of custom values where the HTTP interface takes a Request. Creation is
     * keyed by host id, while the update below is keyed by the server's own id.
     */
    public Response createVirtualServer(String hostId, Properties customValues) throws ConnectionFailureException;
    public Response updateVirtualServer(String id, Properties customValues) throws ConnectionFailureException;

    public Response powerOnVirtualServer(String id) throws ConnectionFailureException;
    public Response powerOffVirtualServer(String id) throws ConnectionFailureException;

    // VirtualServers (no host)
    public RESTResourceList<VirtualServer> getAllVirtualServers() throws ConnectionFailureException, ParserException;
    public VirtualServer getVirtualServer(String id) throws ConnectionFailureException, ParserException;
    CustomizationPropertyList getExistingVirtualServerCustomization(String id) throws ConnectionFailureException, ParserException;
    CustomizationPropertyList getNewVirtualServerCustomization(String id) throws ConnectionFailureException, ParserException;
    /**
     * Returns a parsed JobActivation rather than a Response, hence the ParserException that the
     * power calls above do not declare.
     */
    public JobActivation deleteVirtualServer(String hostId, String serverId, boolean force)  throws ConnectionFailureException, ParserException;

    // StoragePools
    public RESTResourceList<StorageContainer> getStoragePools(String... ids) throws ConnectionFailureException, ParserException;
    public StorageContainer getStoragePool(String id) throws ConnectionFailureException, ParserException;
    public RESTResourceList<StorageContainer> getStorageSystemPools(String... ids) throws ConnectionFailureException, ParserException;

    // SystemPools
    public RESTResourceList<SystemPool> getSystemPools() throws ConnectionFailureException, ParserException;
    public SystemPool getSystemPool(String id) throws ConnectionFailureException, ParserException;
    public RESTResourceList<StorageContainer> getCommonStorageContainers(String... ids) throws ConnectionFailureException, ParserException;
    public RESTResourceList<Host> getHostsInSystemPool(String id) throws ConnectionFailureException, ParserException;
    public RESTResourceList<VirtualServer> getVirtualServersInSystemPool(String id) throws ConnectionFailureException, ParserException;
    /**
     * Workload listings use WorkloadList rather than RESTResourceList, here and in getWorkloads.
     */
    public WorkloadList getWorkloadsInSystemPool(String id) throws ConnectionFailureException, ParserException;

    // Repositories
    public RESTResourceList<ImageRepository> getRepositories() throws ConnectionFailureException, ParserException;
    public ImageRepository getRepository(String id) throws ConnectionFailureException, ParserException;

    // Distributed Workloads
    public WorkloadList getWorkloads() throws ConnectionFailureException, ParserException;
    public Workload getWorkload(String id) throws ConnectionFailureException, ParserException;
    public Response deleteWorkload(String id) throws ConnectionFailureException;
    /**
     * Unlike the one-argument overload, this form states the force and deleteStorage choices
     * explicitly.
     */
    public Response deleteWorkload(final String id, final boolean force, final boolean deleteStorage) throws ConnectionFailureException;
    /**
     * Returns a parsed Progress, unlike the Response-returning power and delete calls around it.
     */
    public Progress getWorkloadProgress(String id) throws ConnectionFailureException, ParserException;
    public Response powerOnWorkload(String id) throws ConnectionFailureException;
    public Response powerOffWorkload(String id) throws ConnectionFailureException;

    // Virtual Servers
    public RESTResourceList<VirtualServer> getVirtualServersInWorkload(String id) throws ConnectionFailureException, ParserException;

    //Workload Hosts
    public RESTResourceList<Host> getWorkloadHosts(String id) throws ConnectionFailureException, ParserException;

    //VirtualApplianceDeploymentTargets (aka. VirtualApplianceCandidates)
    public RESTResourceList<Target> getVirtualApplianceCandidates() throws ConnectionFailureException, ParserException;
    public Target getVirtualApplianceCandidate(String id) throws ConnectionFailureException, ParserException;
    public CustomizationPropertyList getVirtualApplianceCandidateCustomization(String id, String targetId) throws ConnectionFailureException, ParserException;
    public RESTResourceList<Target> getVirtualApplianceCandidateVirtualServers() throws ConnectionFailureException, ParserException;

    // Virtual Appliance
    public Progress getVirtualApplianceProgress(String id) throws ConnectionFailureException, ParserException;
    /**
     * Returns the raw Response and declares no ParserException, so reading the OVF body is left to
     * the caller.
     */
    public Response getVirtualApplianceOvf(String id) throws ConnectionFailureException;

    /**
     * Returns the underlying HTTP client
     * @return {@link HttpVMControlClient}
     */
    HttpVMControlClient getRawClient();

    /**
     * Get VMC Version
     * @return version
     */
    public HttpVMControlClient.VMControlVersion getVMControlVersion();

    /**
     * The Locale overload of getExistingVirtualServerCustomization. A null second argument needs a
     * cast to pick between this and the (hostId, serverId) form.
     */
    public CustomizationPropertyList getExistingVirtualServerCustomization(String id, Locale locale) throws ConnectionFailureException, ParserException;

    /**
     * This form and getNetworks(String address) below both return a plain Map of strings. Neither
     * declares a checked exception, so connection problems cannot reach callers as
     * ConnectionFailureException.
     */
    public Map<String, String> getNetworks();
    Response deleteBackup(String id) throws ConnectionFailureException;
    Response suspendWorkload(String id) throws ConnectionFailureException;
    Response resumeWorkload(String id) throws ConnectionFailureException;
    
    /**
     * Takes an id, name, pattern, a jaDefault flag and a list of MultivaluedProperties named
     * PlacementPolicies. It declares no checked exception. The HTTP deployMultiDeployment instead
     * takes a Request and an ovfCount and declares ConnectionFailureException.
     */
    Response deployMultiDeployment(String id, String name, String pattern, boolean jaDefault, List<MultivaluedProperties> PlacementPolicies);

    Response updateWorkloadPriority(String id, String priority) throws ConnectionFailureException;
    public Response renameWorkload(String id, String newName) throws ConnectionFailureException;
    
    /**
     * pinDeployment and unpinDeployment pair the id with a host id. updateResilientForDeployment
     * further down adds a server id and the flag to set.
     */
    public Response pinDeployment(String id, String hostId) throws ConnectionFailureException;
    public Response unpinDeployment(String id, String hostId) throws ConnectionFailureException;
    public RESTResourceList<Host> getHostsOfWorkload(String id) throws ConnectionFailureException, ParserException;
    public Response updateResilientForDeployment(String id, String serverId, boolean resilient) throws ConnectionFailureException ;
    /**
     * Returns a plain List rather than RESTResourceList. Like getNetworks(String), it is keyed by
     * an address string and declares no checked exceptions.
     */
    List<StorageContainer> getStorages(String address);
    Map<String, String> getNetworks(String address);
    /**
     * Returns the same ImageRepository list type as getRepositories, but takes an id.
     */
    public RESTResourceList<ImageRepository> getCandidateRepositories(String id) throws ParserException, ConnectionFailureException ;
}
