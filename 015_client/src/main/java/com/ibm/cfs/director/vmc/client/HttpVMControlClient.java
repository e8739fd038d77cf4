/*
 * Declares the low-level HTTP side of a VM Control client. Calls here return the server's raw
 * Response instead of a parsed resource, and some take a prepared Request. All but two members
 * declare ConnectionFailureException. Calls are grouped by resource family: virtual appliances,
 * hosts, virtual servers, storage and system pools, repositories, workloads and appliance
 * candidates. Most of them are keyed by string ids. The nested VMControlVersion enum names the
 * supported server releases and maps version strings to constants through parse. It orders the
 * constants by declaration, so lessThanVMC24 can split callers at the 2.4 boundary.
 */
package com.ibm.cfs.director.vmc.client;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;

import java.util.Locale;
import java.util.Properties;

/**
 * HTTP VM Control Client Interface
 */
@SuppressWarnings("nls")
public interface HttpVMControlClient extends HttpClient {
    /**
     * VirtualAppliances
     */
    public Response getVirtualAppliances() throws ConnectionFailureException;
    public Response getVirtualAppliance(String id) throws ConnectionFailureException;
    public Response getDeploymentTargets(String id) throws ConnectionFailureException;
    public Response getDeploymentCustomization(String id, String targetId) throws ConnectionFailureException;
    /**
     * Same id and targetId as the two-argument form, plus a Locale and a Properties of custom
     * values to send with the request.
     */
    public Response getDeploymentCustomization(String id, String targetId,
            Locale locale, Properties customValues) throws ConnectionFailureException;
    public Response getTargetlessDeploymentCustomization(String id, Locale locale) throws ConnectionFailureException;

    /**
     * Takes a prebuilt Request, so building the body is the caller's job. createVirtualAppliance
     * below takes its fields and a Properties directly instead.
     */
    public Response deployVirtualAppliance(Request request) throws ConnectionFailureException;

    /**
     * Hosts
     */
    public Response getHosts() throws ConnectionFailureException;
    public Response getHost(String id) throws ConnectionFailureException;

    /**
     * Host (hosts representing virtual servers)
     */
    public Response getHostCustomization(String id) throws ConnectionFailureException;

    /**
     * VirtualServers (on hosts representing virtual servers)
     */
    public Response getVirtualServersInHost(String hostId) throws ConnectionFailureException;
    public Response getVirtualServerInHost(String hostId, String serverId) throws ConnectionFailureException;
    /**
     * One of three getExistingVirtualServerCustomization overloads: (hostId, serverId) here, (id)
     * below and (serverId, Locale) further down. A call with a bare null second argument matches
     * both two-argument forms and does not compile as ambiguous, so cast the null to choose one.
     */
    public Response getExistingVirtualServerCustomization(String hostId, String serverId) throws ConnectionFailureException;

    /**
     * Creation is keyed by the host id, while updateVirtualServer below is keyed by the server's
     * own id. Both take a prepared Request.
     */
    public Response createVirtualServer(String hostId, Request request) throws ConnectionFailureException;
    public Response updateVirtualServer(String id, Request request) throws ConnectionFailureException;

    public Response powerOnVirtualServer(String id) throws ConnectionFailureException;
    public Response powerOffVirtualServer(String id) throws ConnectionFailureException;

    /**
     * VirtualServers (no host)
     */
    public Response getAllVirtualServers() throws ConnectionFailureException;
    public Response getVirtualServer(String id) throws ConnectionFailureException;
    Response getExistingVirtualServerCustomization(String id) throws ConnectionFailureException;
    Response getNewVirtualServerCustomization(String id) throws ConnectionFailureException;
    /**
     * Needs both the host and server ids plus a force flag, unlike the single-id lookups in this
     * group.
     */
    public Response deleteVirtualServer(String hostId, String serverId, boolean force) throws ConnectionFailureException;

    /**
     * StoragePools
     */
    public Response getStoragePools(String... ids) throws ConnectionFailureException;
    public Response getStoragePool(String id) throws ConnectionFailureException;
    public Response getStorageSystemPools(String... ids) throws ConnectionFailureException;

    /**
     * SystemPools
     */
    public Response getSystemPools() throws ConnectionFailureException;
    public Response getSystemPool(String id) throws ConnectionFailureException;
    public Response getCommonStorageContainers(String... id) throws ConnectionFailureException;
    public Response getHostsInSystemPool(String id) throws ConnectionFailureException;
    public Response getVirtualServersInSystemPool(String id) throws ConnectionFailureException;
    public Response getWorkloadsInSystemPool(String id) throws ConnectionFailureException;

    /**
     * Repositories
     */
    public Response getRepositories() throws ConnectionFailureException;
    public Response getRepository(String id) throws ConnectionFailureException;

    /**
     * Distributed Workloads
     */
    public Response getWorkloads() throws ConnectionFailureException;
    public Response getWorkload(String id) throws ConnectionFailureException;
    public Response deleteWorkload(String id) throws ConnectionFailureException;
    /**
     * The one-argument overload above carries no force or deleteStorage choice. This form makes
     * both flags explicit.
     */
    public Response deleteWorkload(final String id, final boolean force, final boolean deleteStorage) throws ConnectionFailureException;
    public Response getWorkloadProgress(String id) throws ConnectionFailureException;
    public Response powerOnWorkload(String id) throws ConnectionFailureException;
    public Response powerOffWorkload(String id) throws ConnectionFailureException;

    /**
     * Virtual Servers
     */
    public Response getVirtualServers(String id) throws ConnectionFailureException;

    /**
     * Workload Hosts
     */
    public Response getWorkloadHosts(String id) throws ConnectionFailureException;

    /**
     * VirtualApplianceDeploymentTargets
     */
    public Response getVirtualApplianceCandidates() throws ConnectionFailureException;
    public Response getVirtualApplianceCandidate(String id) throws ConnectionFailureException;
    public Response getVirtualApplianceCandidateCustomization(String id, String targetId) throws ConnectionFailureException;
    /**
     * Takes the appliance fields and a Properties of customization directly instead of a Request,
     * unlike deployVirtualAppliance.
     */
    public Response createVirtualAppliance(final String name, final String description, final String targetId, final String path, Properties customization) throws ConnectionFailureException;
    public Response getVirtualApplianceCandidateWorkloads() throws ConnectionFailureException;
    public Response getVirtualApplianceCandidateVirtualServers() throws ConnectionFailureException;

    /**
     * Virtual Appliance
     */
    public Response getVirtualApplianceProgress(String id) throws ConnectionFailureException;
    public Response getVirtualApplianceOvf(String id) throws ConnectionFailureException;
        
    public Response getDeploymentTarget(String id, String targetId) throws ConnectionFailureException;

    /**
     * Returns the enum directly and declares no checked exception, unlike the Response-returning
     * calls.
     */
    public VMControlVersion getVMControlVersion();
 
    /**
     * Declares no checked exception, so callers are not forced to handle
     * ConnectionFailureException for this overload.
     */
    public Response getExistingVirtualServerCustomization(String serverId, Locale locale);
    public Response deleteBackup(String id) throws ConnectionFailureException;
    
    public Response suspendWorkload(String id) throws ConnectionFailureException;
    public Response resumeWorkload(String id) throws ConnectionFailureException;
    public Response updateWorkloadPriority(String id, String priority) throws ConnectionFailureException;
    
    /**
     * Takes an int ovfCount alongside the prepared Request.
     */
    public Response deployMultiDeployment(Request request, int ovfCount) throws ConnectionFailureException;

    public Response renameWorkload(String id, String newName) throws ConnectionFailureException;
    
    public Response pinWorkload(String id, String hostId) throws ConnectionFailureException;
    public Response unpinWorkload(String id, String hostId) throws ConnectionFailureException;
    public Response getHostsOfWorkload(String id) throws ConnectionFailureException;
    /**
     * Carries a server id as well as the workload id, with the resilient flag to apply.
     */
    public Response updateResilientForWorkload(String id, String serverId, boolean resilient) throws ConnectionFailureException;
    
    public Response getCandidateRepositories(String id) throws ConnectionFailureException ;

    /**
     * Constant order matters: lessThanVMC24 relies on Enum.compareTo, which compares declaration
     * positions. New releases must therefore be added in ascending release order.
     */
    public enum VMControlVersion {
        V22("2.2"),
        V2301("2.3.0.1"),
        V231X("2.3.1.x"),
        V24("2.4.0.0"),
        V241X("2.4.1.x"),
        V242X("2.4.2.x"),
        V243X("2.4.3.x"),
        V244X("2.4.4.x"),
        V245X("2.4.5.x");
        
        /**
         * Release text returned by toString and matched by parse. It is set once in the
         * constructor.
         */
        private String version;
        
        private VMControlVersion(String vmcVersion) {
            version = vmcVersion;
        }
        
        public String toString() {
            return version;
        }

        /**
         * True for the versions declared before V24 (2.2 up to 2.3.1.x).
         */
        public boolean lessThanVMC24() {
            // Enum.compareTo returns the ordinal difference. For V2301 (ordinal 1) against V24
            // (ordinal 3) it gives -2, so the result is true. V24 itself gives 0 and V245X gives
            // 5, so both return false.
            return compareTo(V24) < 0;
        }
        
        static public VMControlVersion parse(String versionString) {
            if (V22.toString().equalsIgnoreCase(versionString)) {
                return V22;
            } else if (V2301.toString().equalsIgnoreCase(versionString)) {
                return V2301;
            } else if (V231X.toString().equalsIgnoreCase(versionString)) {
                return V231X;
            } else if (V24.toString().equalsIgnoreCase(versionString)) {
                return V24;
            } else if (V241X.toString().equalsIgnoreCase(versionString)) {
                return V241X;
            } else if (V242X.toString().equalsIgnoreCase(versionString)) {
                return V242X;
            } else if (V243X.toString().equalsIgnoreCase(versionString)) {
                return V243X;
            } else if (V244X.toString().equalsIgnoreCase(versionString)) {
                return V244X;
            } else if (V245X.toString().equalsIgnoreCase(versionString)) {
                return V245X;
            }
            // Reached for any unmatched input, including null, because equalsIgnoreCase(null)
            // returns false. Callers must therefore null-check the result.
            return null;
        }
    }
    
}
