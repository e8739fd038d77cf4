package com.ibm.cfs.openstack.client;

import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.AvailabilityZones;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;
import com.ibm.cfs.openstack.client.resources.ConsoleLog;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.HypervisorServers;
import com.ibm.cfs.openstack.client.resources.HypervisorStats;
import com.ibm.cfs.openstack.client.resources.Hypervisors;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.Images;
import com.ibm.cfs.openstack.client.resources.Keypair;
import com.ibm.cfs.openstack.client.resources.Keypairs;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Networks;
import com.ibm.cfs.openstack.client.resources.OpenStackEvent;
import com.ibm.cfs.openstack.client.resources.OpenStackVolumeEvent;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.SecurityGroups;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.openstack.client.resources.ServerSettings;
import com.ibm.cfs.openstack.client.resources.Servers;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.openstack.client.resources.Subnets;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.TenantUsage;
import com.ibm.cfs.openstack.client.resources.Volume;
import com.ibm.cfs.openstack.client.resources.VolumeAttachments;
import com.ibm.cfs.openstack.client.resources.Volumes;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client for the compute, image, volume and network services of OpenStack.
 */
public interface OpenStackClient {

    /**
     * Same signature as IaaSGatewayClient.pingCloud, so one method satisfies both interfaces in a
     * class implementing both; failure is reported only by throwing.
     */
    public void pingCloud() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Waits for an event on the creation of a new image.
     * @param pollTimeoutInMillis the timeout for this background check
     * @return the event or null if the timeout occurred
     * @throws InterruptedException 
     */
    public OpenStackEvent waitForImageEvent(final long pollTimeoutInMillis)
        throws InterruptedException;
    
    /**
     * Return on first volume event regardless.
     * @param pollTimeoutInMillis
     * @throws InterruptedException
     */
    public OpenStackVolumeEvent waitForVolumeEvent(final long pollTimeoutInMillis) 
        throws InterruptedException;
    
    /**
     * 
     * Return on first volume snapshot event regardless.
     * @param pollTimeoutInMillis
     */
    public OpenStackVolumeEvent waitForVolumeSnapshotEvent(final long pollTimeoutInMillis) throws InterruptedException;
    
    /**
     * Waits for an event on the creation of a new deployment.
     * @param pollTimeoutInMillis the timeout for this background check
     * @return the event or null if the timeout occurred
     * @throws InterruptedException 
     */
    public OpenStackEvent waitForDeploymentEvent(final long pollTimeoutInMillis)
        throws InterruptedException;
    
    /**
     * Waits until the image event thread has completed its shutdown.
     * @throws InterruptedException 
     */
    public void shutdownWaitForImageEvent() throws InterruptedException;
    
    /**
     * Waits until the deployment event thread has completed its shutdown.
     * @throws InterruptedException 
     */
    public void shutdownWaitForDeploymentEvent() throws InterruptedException;
    
    /**
     * Shutdown the wait for volume event thread.
     * @throws InterruptedException
     */
    public void shutdownWaitForVolumeEvent() throws InterruptedException;
    
    /**
     * Declares only InterruptedException, so a call may block; the shutdownWaitFor methods above
     * cover single event threads.
     */
    public void shutdown() throws InterruptedException;

    /**
     * If the volume is in the InProgress list, the method set the volume status
     * and the volume to null.
     * 
     * @param volume
     */
    public void refreshSingleVolume(CinderVolume volume);
    
    /**
     * Similiar to refreshSingleVolume().
     * @param snapshot
     */
    public void refreshSingleVolumeSnapshot(Snapshot snapshot);
    
    /**
     * @return non-null
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Images getImages() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Retrieves an image for the specified id.
     * @param imageId the image id.
     * @return the image
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Image getImage(String imageId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * @param id the image id
     * @param name the new name
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void updateImageName(String id, String name)
            throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Updates the owner of an image.
     * @param imageId the image id
     * @param owner the new owner
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void updateImageOwner(String imageId, String owner)
            throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Updates the is_public of an image.
     * @param imageId the image id
     * @param isPublic
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void updateImageIsPublc(String imageId, boolean isPublic)
            throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * replace customised properties of an image.
     * @param id
     * @param properties new set of custom properties
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void updateImageCustomizedProperty(String id, Map<String, String> properties)
            throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Takes the image id, the same key used by getImage and the updateImage methods.
     */
    public void deleteImage(String imageId) throws OpenStackClientException, ConnectionFailureException;
   
    /**
     * Retrieves the tenant usage for the specified tenant.
     * @param tenantId the tenant id
     * @return the TenantUsage or null if tenant has no usage statistics
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public TenantUsage getTenantUsage(String tenantId) throws OpenStackClientException, ConnectionFailureException;
        
    /**
     * Retrieves all available flavors.
     * @return the list of Flavors
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Flavors getFlavors() throws OpenStackClientException, ConnectionFailureException;

    /**
     * Get all of the security groups.
     * @return the collection
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public SecurityGroups getSecurityGroups() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Get all of the security groups for a project.
     * @return the collection
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public SecurityGroups getSecurityGroups(String projectId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Get all of the keypairs.
     * @return the collection
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Keypairs getKeypairs() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * @param name
     * @param imageId
     * @param flavorId
     * @param networkId
     * @param serverSettings
     * @return the new server
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Server createServer(String name, String imageId, String flavorId, String networkId, ServerSettings serverSettings)
            throws OpenStackClientException, ConnectionFailureException;

    /**
     * Retrieves all of the volumes.
     * @return the volumes
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Volumes getVolumes() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Retrieves the list of volume snapshots.
     * @return List of VolumeSnapshot
     * @throws OpenStackClientException
     * @throws ConnectionFailureException
     */
    public Snapshots getVolumeSnapshots() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * 
     * @return true if the simple token authentication is enabled in the configuration.
     */
    public boolean isSimpleTokenAuthEnabled();
    
    /**
     * @return all instances
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Servers getServers() throws OpenStackClientException, ConnectionFailureException;

    /** Retrieves instance data for the specified id.
     * @param serverId the instance id
     * @return the instance or null if not found
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Server getServer(String serverId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Immediately retrieves the Instance resource from the OpenStack server
     * without using a possibly stale cache value.
     * @param serverId
     */
    public Server getServerNotUseCache (String serverId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Terminate an instance.
     * 
     * The caller must source an applicable key such as instance.uuid
     * as the serverId is not currently checked for being a suitable
     * id.
     * @param serverId the server id
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void terminateServer(String serverId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Power off the server.
     * @param computeInstanceUuid
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public  void powerOffServer(String computeInstanceUuid) throws OpenStackClientException, ConnectionFailureException; 
    
    /**
     * Power on the server.
     * @param computeInstanceUuid
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void powerOnServer(String computeInstanceUuid) throws OpenStackClientException, ConnectionFailureException; 
    
    /**
     * Migrates an instance.
     * @param virtualServerId
     * @param hostToMigrateTo
     * @param blockMigration
     * @param diskOverCommit
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void migrateOnServer(String virtualServerId, String hostToMigrateTo, final boolean blockMigration, final boolean diskOverCommit) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     *  "reboot" flavor of reboot virtual server API call.
     * @param computeInstanceUuid
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void rebootServer(String computeInstanceUuid) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     *  Takes a snapshot of a virtual server.
     * @param computeInstanceUuid
     * @param snapshotName
     * @param properties
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     * @return the creation_id for snapshot of deployment
     */
    public String snapshot(String computeInstanceUuid, String snapshotName, Map<String, String> properties)
            throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Paired with startServer; like the other power and state calls it is keyed by the compute
     * instance uuid.
     */
    public void stopServer(String computeInstanceUuid) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Paired with stopServer and takes the same uuid.
     */
    public void startServer(String computeInstanceUuid) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Paired with resumeServer and takes the same uuid.
     */
    public void suspendServer(String computeInstanceUuid) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Paired with suspendServer.
     */
    public void resumeServer(String computeInstanceUuid) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Paired with unpauseServer and takes the same uuid.
     */
    public void pauseServer(String computeInstanceUuid) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Paired with pauseServer.
     */
    public void unpauseServer(String computeInstanceUuid) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Renames a virtual server with the specified name.
     * @param serverId the instance id
     * @param name the new name
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void renameServer(String serverId, String name) throws OpenStackClientException, ConnectionFailureException;

    /**
     * @param uri
     * @param tokenId the token id
     * @return the response body
     * @throws OpenStackClientException if transport transport, parsing issue
     * client or server-side logic error (status code 4xx, 5xx response).
     */
    public String sendAdminGetRequest(String uri, String tokenId) throws OpenStackClientException;
    
    /**
     * @param uri
     * @param tokenId the token id
     * @return the response body
     * @throws OpenStackClientException if transport transport, other unchecked issue
     * client or server-side logic error (status code 4xx, 5xx response).
     * @throws IOException 
     */
    public String sendAdminPutRequest(String uri, String tokenId, InputStream bodyInputStream) throws OpenStackClientException, IOException;
    
    /**
     * @param uri
     * @param tokenId the token id
     * @param headers HTTP headers
     * @return the response body
     * @throws OpenStackClientException if transport transport, parsing issue
     * client or server-side logic error (status code 4xx, 5xx response).
     * @throws IOException 
     */
    public String sendAdminPostRequest(String uri, String tokenId, InputStream bodyInputStream, final Map<String, List<String>> headers) throws OpenStackClientException, IOException;


    /**
     * @param uri
     * @param tokenId the token id
     * @return the response body
     * @throws OpenStackClientException if transport transport, parsing issue
     * client or server-side logic error (status code 4xx, 5xx response).
     */
    public String sendAdminDeleteRequest(String uri, String tokenId) throws OpenStackClientException;
   
    /**
     * @param uri
     * @param tokenId the token id
     * @return the response body
     * @throws OpenStackClientException if transport transport, parsing issue
     * client or server-side logic error (status code 4xx, 5xx response).
     */
    public String sendGetRequest(String uri, String tokenId) throws OpenStackClientException;

    /**
     * @param uri
     * @param tokenId the token id
     * @return the response body
     * @throws OpenStackClientException if transport transport, parsing issue
     * client or server-side logic error (status code 4xx, 5xx response).
     * @throws IOException 
     */
    public String sendPutRequest(String uri, String tokenId, String input) throws OpenStackClientException, IOException;

    /**
     * @param uri
     * @param tokenId the token id
     * @param headers HTTP headers
     * @return the response body
     * @throws OpenStackClientException if transport transport, parsing issue
     * client or server-side logic error (status code 4xx, 5xx response).
     * @throws IOException 
     */
    public String sendPostRequest(String uri, String tokenId, String input, final Map<String, List<String>> headers) throws OpenStackClientException, IOException;


    /**
     * @param uri
     * @param tokenId the token id
     * @return the response body
     * @throws OpenStackClientException if transport transport, parsing issue
     * client or server-side logic error (status code 4xx, 5xx response).
     */
    public String sendDeleteRequest(String uri, String tokenId) throws OpenStackClientException;
    
    /**
     * @return cinderVolumes a container defining the collection
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public CinderVolumes getCinderVolumes() throws OpenStackClientException, ConnectionFailureException;
    
    /** Retrieves volume data for the specified id.
     * @param volumeId the volume id
     * @return the CinderVolume or null if not found
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public CinderVolume getCinderVolumeById(String volumeId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Update Cinder Volume.
     * @param volume
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void updateCinderVolume(CinderVolume volume) throws OpenStackClientException, ConnectionFailureException;

    /** Create a Cinder volume
     * @param body
     * @param zoneId
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     * @returns the volume ID
     */
    public String createCinderVolume(CinderVolume body, String zoneId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Deletes the volume by the specified id.
     * @param volumeId the volume id to delete
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void deleteCinderVolumeById(String volumeId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Resize a server.
     * @param virtualServerId
     * @param flavorRef
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void resizeServer(String virtualServerId, String flavorRef) throws OpenStackClientException, ConnectionFailureException;

    /**
     *  backupVirtualServer() API.
     * @param virtualServerId
     * @param osvolumeId
     * @param backupType
     * @param backupRotation
     * @throws OpenStackClientException
     * @throws ConnectionFailureException
     */
    public String backupVirtualServer(String virtualServerId, String osvolumeId, String backupType,String backupRotation) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Update neutron device_id or network by id
     * @param deviceId
     * @param networkId
     * @throws OpenStackClientException 
     * @throws ConnectionFailureException 
     */
    public Response updatePortByDeviceId(String deviceId, String networkId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Get ports by instance occupied
     * @param serverUUid
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public List<Port> getPortsByServerUuid(String serverUUid) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Get ports by network id
     * @param networkId
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public List<Port> getPortsByNetworkId(String networkId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * The verifier gets the polled response as Object; with
     * OpenStackServerNetworkReleaseStatusVerifier it must be a Server, and the check passes once
     * that server lists no networks.
     */
    public void waitForServerPortsReleased(String serverUuid, ServerAction action, OpenStackServerOperationStatusVerifier verifier)
            throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Takes a whole Port rather than an id, unlike deletePort.
     */
    public void restorePortByCache(Port port) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Returns a Port object; use that rather than the argument.
     */
    public Port createPort(Port port) throws OpenStackClientException, ConnectionFailureException;

    /**
     * create subnet
     * @param subnet
     */
    public Subnet createSubnet(Subnet subnet) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Lookup is by subnet id; getSubnets takes a network id and returns the subnets as a
     * collection.
     */
    public Subnet getSubnet(String subnetId) throws OpenStackClientException, ConnectionFailureException;

    public Network createNetwork(Network net) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Returns the same collection type as getValidNetworks, so a caller can swap one for the other
     * without a compile error.
     */
    public Networks getNetworks() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Lookup is by network id, the same key used by deleteNetwork and getPortsByNetworkId.
     */
    public Network getNetwork(String id) throws OpenStackClientException, ConnectionFailureException;
    
    
    /**
     * @return a network resource collection
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Networks getValidNetworks() throws OpenStackClientException, ConnectionFailureException;
    

    /**
     * create keypair
     * @param name
     * @param public_key
     * @throws ConnectionFailureException 
     * @throws OpenStackClientException 
     */
    public Keypair createKeypair(String name, String public_key) throws OpenStackClientException, ConnectionFailureException;
    


    /**
     * Get keypair
     * @param keypairName
     */
    public Keypair getKeypair(String keypairName) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Delete keypair
     * @param keypairName
     */
    public void deleteKeypair(String keypairName) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * get Hypervisor Stats
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public HypervisorStats getHypervisorStats() throws OpenStackClientException, ConnectionFailureException;

    /**
     * updating network
     * @param net
     * @throws ConnectionFailureException 
     * @throws OpenStackClientException 
     */
    public void updateNetwork(Network net) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * get Volume Attachments
     * @param volumeId
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public VolumeAttachments getVolumeAttachments(String volumeId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Retrieves data for the specified volume id.
     * @param volumeId a volume id
     * @return the volume or null if not found
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Volume getVolumeById(String volumeId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Retrieves data for the specified snapshot id.
     * @param snapshotId a snapshot id
     * @return the snapshot or null if not found
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Snapshot getVolumeSnapshotById(String snapshotId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * delete network
     * @param networkId
     * @throws ConnectionFailureException 
     * @throws OpenStackClientException 
     */
    public void deleteNetwork(String networkId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * delete subnet
     * @param subnetId
     * @throws ConnectionFailureException 
     * @throws OpenStackClientException 
     */
    public void deleteSubnet(String subnetId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * delete port
     * @param portId
     * @throws ConnectionFailureException 
     * @throws OpenStackClientException 
     */
    public void deletePort(String portId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * update subnet
     * @param subnetUpadte
     * @param subnetPrevious
     * @throws ConnectionFailureException 
     * @throws OpenStackClientException 
     */
    public void updateSubnet(Subnet subnetUpadte, Subnet subnetPrevious) throws OpenStackClientException, ConnectionFailureException;
        
    /**
     * get subset of subnets
     * @param netId
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Subnets getSubnets(String netId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * get Availability zones
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public AvailabilityZones getAvailabilityZones() throws OpenStackClientException, ConnectionFailureException;

    /**
     * To support the Console Log feature
     * @param virtualServerId
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public ConsoleLog getConsoleLog(String virtualServerId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Gets a flavor.
     * @param flavorId
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Flavor getFlavor(String flavorId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Get single tenant by name all tenants.
     * @param tenantName
     * @param tenantDomainId - UUID for the tenant domain. Can be null.
     * @return Tenant object.
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Tenant getTenant(String tenantName, String tenantDomainId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Gets all hypervisors.
     * @return all hypervisors
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Hypervisors getHypervisors() throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Gets a given hypervisor.
     * @return hypervisor
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public Hypervisor getHypervisor(String hypervisorId) throws OpenStackClientException, ConnectionFailureException;
    

    /**
     * Gets the instances running on a given hypervisor.
     * @return list of instances for a hypervisor
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public HypervisorServers getHypervisorServers(String hypervisorId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * @param virtualServerId
     * @param volume
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void attachVirtualServerVolume(String virtualServerId, CinderVolume volume) throws OpenStackClientException, ConnectionFailureException;

    /**
     * @param virtualServerId
     * @param volumeId
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public void detachVirtualServerVolume(String virtualServerId, String volumeId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Determines whether this hypervisor exists.
     * @param hypervisorId hypervisor short hostname.
     * @return true if exists, false otherwise.
     */
    public boolean hypervisorExists(String hypervisorId);
    
    /**
     * 
     * @return set of failed images.
     */
    public Set<String> getFailedImagesInProgress();
       
    /**
     * Gets the endpoints for the given token.
     * @param tokenId
     * @return json string of endpoints
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public String getEndpoints(String tokenId) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * Gets the list of services from OpenStack for the token.
     * @param tokenId
     * @return json string of services
     * @throws OpenStackClientException
     * @throws ConnectionFailureException 
     */
    public String getServices(String tokenId) throws OpenStackClientException, ConnectionFailureException;

    /**
     * Same signature as IaaSGatewayClient.updateLicenseKey.
     */
    public String updateLicenseKey(InputStream licenseKeyStream) throws OpenStackClientException, ConnectionFailureException;
    
    /**
     * 
     * @return a copy of the current volumes in progress.
     */
    public Map<String, CinderVolume.VolumeStatus> getVolumesInProgress();
    
    /**
     * Remove the given volumes from the volumes in progress set.
     * @param volumeIds
     */
    public void deleteVolumesInProgress(Set<String> volumeIds);
    
    /**
     * Snapshot counterpart of getVolumesInProgress; entries are removed through
     * deleteVolumeSnapshotsInProgress.
     */
    public Map<String, Snapshot.SnapshotStatus> getVolumeSnapshotsInProgress();
    
    /**
     * Removes the given keys from the map returned by getVolumeSnapshotsInProgress.
     */
    public void deleteVolumeSnapshotsInProgress(Set<String> volumeSnapshotsIds);
}
