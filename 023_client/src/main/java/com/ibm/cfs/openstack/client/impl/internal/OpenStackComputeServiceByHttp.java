package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.requests.internal.ConsoleLogRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.JSONRequestFactory;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * OpenStack Compute Service REST implementation.
 * <br><br>
 * This class extends OpenStackServiceByHttp to provide a generic, low-level access to
 * Compute Service through REST services. Provides JSON request / response format,
 * which is current default for OpenStack.
 * <br><br>
 * <p>
 * The semantics in general are:
 * <ul>
 * <li>GET is for visibility and involves no side effects.</li>
 * <li>PUT is idempotent creation of a new resource with a specific, known name (URI). Note that PUT is not supported in some implementations.</li>
 * <li>POST is used to create a new resource with an automatically generated name, or to invoke some more complex processing. In some cases, POST is used to create a new resource only if an equivalent one does not already exist. There is no guarantee that POST is idempotent, which may be a problem in unreliable networks where a POST is repeated after a timeout. Nonidempotent POST can have side effects that leave the overall logical system state inconsistent.</li>
 * <li>DELETE is used to remove a specific resource.</li>
 * </ul>
 * <br><br>
 * 
 * @see OpenStackServiceByHttp
 * @see Response
 */
public class OpenStackComputeServiceByHttp extends OpenStackServiceByHttp {
    private static Logger logger = Log.getInstance();

    /**
     * Constructor to create compute service for a specific entity.
     *
     * @param connection    Connection to JSON based server.
     * @param gatewayBaseUri <gatewayBaseUrl>
     * @param version       Version of the service (<gatewayBaseUrl>/<version>)
     * @param access        Access object that contains access information for the user.
     */
    public OpenStackComputeServiceByHttp(HttpConnection connection, String gatewayBaseUri, String version, Access access) {
        super(connection, gatewayBaseUri, version, access);
        Assertions.assertNotNull(Access.class, "access", access);
        logger.fine("Created OpenStack Compute Service connection to " + getBaseURI() + " for tenant ID " + tenantId + " [" + connection.toString() + "]");
    }
    
    /**
     * Get Service Version.  Returns the supersets of features available in this API,
     * including features that may be only offered via extensions and not part of the core API.
     * Provides information about the service, including the OpenStack API version in addition to role-based access control info.
     * 
     * @return                  Response handle for this request.
     * 
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getVersion() throws ConnectionFailureException
    {    
        // "/" resolves against the base URI, so this asks the versioned root for its description
        // without any tenant segment.
        return validateResponse(get("/"));
    }
    
    /**************************************************************************************
     * 
     * Images
     * 
     **************************************************************************************/

    /**
     * List detailed information for all images accessible by this user.
     * 
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getImagesDetail() throws ConnectionFailureException
    {
        // Every tenant-scoped call checks tenantId first because it is the first path segment;
        // string concatenation would otherwise put the text "null" into the URL.
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
     
    	// page_size is always sent for image listings, so every image request, paged or not, asks
    	// for the same configured number of entries.
    	String imagesLimitStr = getImageLimitString();
        
        return validateResponse(get (
            "/" + tenantId +
            "/images" +
            "/detail" + "?" + "page_size=" + imagesLimitStr
        ));
    }
    
    /**
     * Turns the configured image limit into the text of the page_size value; for example, a limit
     * of 200 becomes "200".
     */
    private String getImageLimitString() {
    	// Page size for image listings comes from the client configuration
    	long imageLimit = OpenStackClientUtils.getImagesLimit();
    	return String.valueOf(imageLimit);
    }

    /**
     * List a page of detailed information for images accessible by this user.
     * 
     * @param marker            identifies start of page  
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getImagesDetail(String marker) throws ConnectionFailureException
    {
    	// Verify/assert marker
    	if (marker == null) {
    		// A null marker means the first page, handled by the unmarked overload, which still
    		// sends page_size.
    		return getImagesDetail();
    	}
    	
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        String imagesLimitStr = getImageLimitString();
    
        // The query order is page_size and then marker. The marker is appended as given, so it
        // must already be fit for a URL.
        return validateResponse(get (
            "/" + tenantId +
            "/images" +
            "/detail" + "?" + "page_size=" + imagesLimitStr + "&" + "marker=" + marker
         ));
    }
    
    /**
     * List a page of detailed information for images that have changed since the specified date/time.
     * 
     * @param marker            identifies start of page
     * @param changesSince      starts at the specified changes date/time.
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getImagesDetail(String marker, String changesSince) throws ConnectionFailureException
    {
    	// Verify/assert changesSince
    	if (changesSince == null) {
    		// Without changesSince this is a plain marker request, which in turn falls back to the
    		// first page when marker is also null.
    		return getImagesDetail(marker);
    	}
    	
    	// Augment marker, if provided
    	if (marker != null) {
    		// The marker becomes a ready-made query fragment, so it can be appended last without
    		// checking for a separator.
    		marker = "&marker=" + marker;
    	} else {
    		// With no marker the fragment is empty and the URL ends at the changes-since value.
    		marker = ""; // empty string
    	}
    	
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        String imagesLimitStr = getImageLimitString();
        
        // For example, with a limit of 200 the path is
        // /<tenant>/images/detail?page_size=200&changes-since=<time>&marker=<id>.
        return validateResponse(get (
            "/" + tenantId +
            "/images" +
            "/detail" + "?" + "page_size=" + imagesLimitStr + "&" + "changes-since=" + changesSince
            + marker
         ));
    }
    
    /**
     * Return data about the specified image.
     * 
     * @param imageUuid         Image id (UUID).
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getImage(String imageUuid) throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // imageUuid is not checked; a null value would become a "null" path segment.
        return validateResponse(get (
            "/" + tenantId +
            "/images" +
            "/" + imageUuid
        ));
    }
    
    /**
     * Remove an image from the system.
     * 
     * @param imageUuid         Image id (UUID).
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response deleteImage(String imageUuid) throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // DELETE on the image resource; as with every call here, the result passes through
        // validateResponse.
        return validateResponse(delete (
                "/" + tenantId +
                "/images" +
                "/" + imageUuid
        ));
    }
    
    /**************************************************************************************
     * 
     * Flavors
     * 
     **************************************************************************************/
    
    /**
     * Lists all detailed information for available flavors (i.e., server types).
     * 
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getFlavorsDetail() throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        return validateResponse(get (
            "/" + tenantId +
            "/flavors" + 
            "/detail"
        ));
    }
    
    /**
     * Retrieve information about the specified flavorId (i.e., server type).
     * 
     * @param flavorId          Flavor id.
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getFlavor(String flavorId) throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        return validateResponse(get (
            "/" + tenantId +
            "/flavors" + 
            "/" + flavorId
        ));
    }
    
    /**
     * Retrieve extra specifications for the specified flavorId (i.e., server type).
     * 
     * @param flavorId          Flavor id.
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getFlavorExtraSpecs(String flavorId) throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        // Unlike the plain flavor lookup, this also requires a non-null flavorId before building
        // the path.
        Assertions.Stateful.assertNotNull(String.class, "flavorId", flavorId);
        
        return validateResponse(get (
            "/" + tenantId +
            "/flavors" + 
            "/" + flavorId + "/" +
            "/os-extra_specs"
        ));
    }
    
    /**************************************************************************************
     * 
     * Security groups
     * 
     **************************************************************************************/

    /**
     * List security groups for this tenant.
     * @throws ConnectionFailureException 
     */
    public Response getSecurityGroups() throws ConnectionFailureException {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        return validateResponse(get (
            "/" + tenantId +
            "/os-security-groups"
        ));
    }

    /**************************************************************************************
     * 
     * Keypairs
     * 
     **************************************************************************************/

    /**
     * List key pairs for this tenant.
     * @throws ConnectionFailureException 
     */
    public Response getKeypairs() throws ConnectionFailureException {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        return validateResponse(get (
            "/" + tenantId +
            "/os-keypairs"
        ));
    }

    /**************************************************************************************
     * 
     * Volumes
     * 
     **************************************************************************************/

    /**
     * List volumes for this tenant.
     * @throws ConnectionFailureException 
     */
    public Response getVolumes() throws ConnectionFailureException {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        return validateResponse(get (
            "/" + tenantId +
            "/os-volumes"
        ));
    }

    /**
     * Retrieve information for the specified volume.
     * @throws ConnectionFailureException 
     */
    public Response getVolumeById(String volumeId) throws ConnectionFailureException {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        return validateResponse(get (
            "/" + tenantId +
            "/os-volumes" + "/" + volumeId
        ));
    }

    /**
     * List volume snapshots for this tenant.
     * @throws ConnectionFailureException 
     */
    public Response getSnapshots() throws ConnectionFailureException {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        return validateResponse(get (
            "/" + tenantId +
            "/os-snapshots"
        ));
    }

    /**************************************************************************************
     * 
     * Servers
     * 
     **************************************************************************************/
    
    /**
     * Create a server.
     * 
     * @param createServerWithVolume true if the request is to create a server with a boot volume, false if plain server creation 
     * @param request           Request for this operation, in this case the information to pass OpenStack to build the new server.
     *  
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response createServer(boolean createServerWithVolume, Request request) throws ConnectionFailureException
    {    
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // The flag only picks the endpoint: os-volumes_boot for boot from volume, servers
        // otherwise. The same request body is posted to either.
        return validateResponse(this.post (
            "/" + tenantId +
            (createServerWithVolume ? "/os-volumes_boot" : "/servers")  ,
            request
        ));
    }
    
    /**
     * Attach a volume to a server.
     * 
     * @param serverId          Server instance id (UUID).
     * @param request           Request for this operation, in this case the volume attachment information.
     *  
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response attachVolume(String serverId, Request request) throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // Posts to os-volume_attachments, as attachVirtualServerVolume does for the same
        // server.
        return validateResponse(this.post (
            "/" + tenantId +
            "/servers" +
            "/" + serverId + "/os-volume_attachments",
            request
        ));
    }
    

    /**
     * Retrieve information for specified server.
     * 
     * @param serverId          Server instance id (UUID).
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getServer(String serverId) throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // serverId is not checked; a null value would become a "null" path segment.
        return validateResponse(get (
            "/" + tenantId +
            "/servers" +
            "/" + serverId
        ));
    }
    
    /**
     * Retrieve information for specified server. The server may belong to another tenant.
     * 
     * @param serverId          Server instance id (UUID).
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getServerFromAllTenants(String serverId) throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // The path stays under this service's tenant; only the all_tenants=true query widens the
        // lookup.
        return validateResponse(get (
            "/" + tenantId +
            "/servers" +
            "/" + serverId +
            "?" + "all_tenants=" + Boolean.TRUE.toString()
        ));
    }

    /**
     * Retrieve detailed information for specified servers.
     * 
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getServersDetail() throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // Unpaged listing: no marker, no page_size and no filter are sent.
        return validateResponse(get (
            "/" + tenantId +
            "/servers" +
            "/detail"
        ));
    }
    
    /**
     * Retrieve a page of detailed information for servers.
     * 
     * @param marker            identifies start of page
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getServersDetail(String marker) throws ConnectionFailureException
    {
    	// Verify/assert marker
    	if (marker == null) {
    		return getServersDetail();
    	}
    	
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // Server pages carry no page_size, unlike image pages, so the page length is left to the
        // server.
        return validateResponse(get (
            "/" + tenantId +
            "/servers" +
            "/detail" + "?" + "marker=" + marker
        ));
    }
    
    /**
     * Retrieve a page of detailed information for servers that have changed since the specified date/time.
     * 
     * @param marker            identifies start of page
     * @param changesSince      starts at the specified changes date/time.
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getServersDetail(String marker, String changesSince) throws ConnectionFailureException
    {
    	// Verify/assert changesSince
    	if (changesSince == null) {
    		// A null changesSince falls back to the marker overload, and from there to the unpaged
    		// listing if marker is null too.
    		return getServersDetail(marker);
    	}
    	
    	// Augment marker, if provided
    	if (marker != null) {
    		// Same fragment approach as for images: changes-since comes first and the marker goes
    		// last.
    		marker = "&marker=" + marker;
    	} else {
    		marker = ""; // empty string
    	}
    	
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // For example, /<tenant>/servers/detail?changes-since=<time>&marker=<id>, or without the
        // &marker part when marker was null.
        return validateResponse(get (
            "/" + tenantId +
            "/servers" +
            "/detail" + "?" + "changes-since=" + changesSince
            + marker
         ));
    }
    
    /**
     * Retrieve all detailed information for servers in all tenants.
     * 
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getServersDetailFromAllTenants() throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // all_tenants=true is the only query parameter here, so the full cross-tenant listing is
        // requested in one call.
        return validateResponse(get (
            "/" + tenantId +
            "/servers" +
            "/detail" + "?" + "all_tenants=" + Boolean.TRUE.toString()
         ));
    }
    
    /**
     * Retrieve a page of all detailed information for servers in all tenants.
     * 
     * @param marker            identifies start of page
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getServersDetailFromAllTenants(String marker) throws ConnectionFailureException
    {
    	// Verify/assert marker
    	if (marker == null) {
    		// A null marker falls back to the full all-tenant listing.
    		return getServersDetailFromAllTenants();
    	}
    	
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // all_tenants=true always comes first, so the marker joins with "&".
        return validateResponse(get (
            "/" + tenantId +
            "/servers" +
            "/detail" + "?" + "all_tenants=" + Boolean.TRUE.toString()
            + "&" + "marker=" + marker
         ));
    }
    
    
    /**
     * Retrieve a page of all detailed information for servers in all tenants
     * that have changed since the specified date/time.
     * 
     * @param marker            identifies start of page
     * @param changesSince      starts at the specified changes date/time.
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getServersDetailFromAllTenants(String marker, String changesSince) throws ConnectionFailureException
    {
    	// Verify/assert changesSince
    	if (changesSince == null) {
    		// A null changesSince falls back to the marker overload, which handles a null marker
    		// in turn.
    		return getServersDetailFromAllTenants(marker);
    	}
    	
    	// Augment marker, if provided
    	if (marker != null) {
    		marker = "&marker=" + marker;
    	} else {
    		marker = ""; // empty string
    	}
    	
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // The query order is all_tenants, then changes-since, then the optional marker fragment.
        return validateResponse(get (
            "/" + tenantId +
            "/servers" +
            "/detail" + "?" + "all_tenants=" + Boolean.TRUE.toString()
            + "&" + "changes-since=" + changesSince
            + marker
         ));
    }
    
    /**
     * Remove a server from the system.
     * 
     * @param serverId          Server instance id (UUID).
     *
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response terminateServer(String serverId) throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // Termination is a DELETE on the server resource itself.
        return validateResponse(delete (
            "/" + tenantId +
            "/servers" +
            "/" + serverId
        ));
    }

    /**
     * Rename a server.
     * 
     * @param serverId          Server instance id (UUID).
     * @param request           Request for this operation. Should provide the new name.
     *  
     * @return                  Response handle for this operation.
     * @throws ConnectionFailureException for connection failures.
     */
    
    public Response renameServer(String serverId, Request request) throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // Rename is a PUT of the request body onto the server resource itself.
        return validateResponse(put (
            "/" + tenantId +
            "/servers" +
            "/" + serverId,
            request
        ));
    }
   
    /**
     * Perform action on a server.
     * 
     * @param serverId          Server instance id (UUID).
     * @param request           Request for this operation. Should provide action, such as changing password of root account on the server.
     *  
     * @return                  Response handle for this operation.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response performServerAction(String serverId, Request request) throws ConnectionFailureException
    {
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        // All actions share one endpoint and the request body selects what is done; getServerLog
        // relies on the same endpoint.
        return validateResponse(post (
            "/" + tenantId +
            "/servers" +
            "/" + serverId +
            "/action",
            request
        ));
    }
   
    /**************************************************************************************
     * 
     * Keys
     *  
     **************************************************************************************/
    
    /**
     * Create a keypair.
     * 
     * @param request           Request for this operation, in this case the key pair to create.
     *  
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response createKeypair(Request request) throws ConnectionFailureException
    {    
        // Keypair calls build their path without checking tenantId first.
        return validateResponse(post (
            "/" + tenantId +
            "/" +
            "/os-keypairs",
            request
        ));
    }

    /**
     * Get information for specified keypair name. 
     * 
     * @param name              Name of the key pair.
     * 
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getKeypair(String name) throws ConnectionFailureException
    {
        return validateResponse(get (
            "/" + tenantId +
            "/" +
            "/os-keypairs" +
            "/" + name
        ));
    }
    
    /**
     * Delete keypair name.
     * 
     * @param name              Name of the key pair to delete. 
     *  
     * @return                  Response handle for this operation.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response deleteKeypair(String name) throws ConnectionFailureException
    {
        return validateResponse(delete (
            "/" + tenantId + 
            "/" +
            "/os-keypairs" +
            "/" + name
        ));
    }
        
    /**************************************************************************************
     * 
     * Hypervisors
     *  
     **************************************************************************************/
    
    /**
     * Get hypervisor statistics.
     * 
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getHypervisorStats() throws ConnectionFailureException
    {    
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        return validateResponse(get (
            "/" + tenantId +
            "/os-hypervisors" +
            "/statistics"
        ));
    }
    
    /**
     * Get hypervisor details.
     * Retrieve extra hypervisor information in the output.
     * 
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getHypervisorsDetail() throws ConnectionFailureException
    {    
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        return validateResponse(get (
                "/" + tenantId +
                "/os-hypervisors" +
                "/detail"
        ));
    }
    
    /**
     * Get hypervisor info.
     * 
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getHypervisor(String hypervisorId) throws ConnectionFailureException
    {    
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        
        return validateResponse(get (
            "/" + tenantId +
            "/os-hypervisors" +
            "/" + hypervisorId
        ));
    }
    
    /**
     * Get hypervisor servers. <hypervisor_hostname>/servers
     * 
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getHypervisorServers(String hypervisorHostName) throws ConnectionFailureException
    {    
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
  
        // This path segment is the hypervisor host name, not the id used by getHypervisor.
        return validateResponse(get (
                "/" + tenantId +
                "/os-hypervisors" +
                "/" + hypervisorHostName +
                "/servers"
            ));
    }
    
    /**************************************************************************************
     * 
     * Usage
     * 
     **************************************************************************************/
    
    /**
     * Get tenant usage by tenant ID.
     * 
     * The Simple Tenant Usage extension must be present.
     * 
     * @param tenantId          Tenant Id
     * 
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException 
     */
    public Response getTenantUsage(String tenantId) throws ConnectionFailureException {

        // Calculate the endPoint date
        final Calendar calendar = Calendar.getInstance();
        // The end of the window is one day ahead of now, so activity up to the moment of the call
        // falls inside it.
        calendar.add(Calendar.DATE, 1);
        // The pattern has a literal 'T' separator and a six-letter fraction field, matching the
        // layout of the fixed start value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");
        // Formatting in UTC gives the same text for an instant whatever the JVM's default zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentPoint = dateFormat.format(calendar.getTime());
        // The start is a fixed constant, so each call covers the whole span from that point up to
        // the computed end.
        String parameter = "?start=" + "2010-01-01T01:08:25.400071" + "&end=" + currentPoint;
        
        // The scope segment is this service's tenant; the usage target is the tenantId parameter,
        // which need not be the same.
        return validateResponse(get(
                "/" + this.tenantId +
                "/os-simple-tenant-usage" +
                "/" + tenantId +
                parameter
        ));
    }
    
    
    /**************************************************************************************
     * 
     * Volumes
     * 
     **************************************************************************************/
    
    /**
     * Get the attached volumes.
     * 
     * @param serverId          Server instance id (UUID).
     * 
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getAttachedVolumes(String serverId) throws ConnectionFailureException {
        // Reads from os-volume_attachments with no tenantId check.
        return validateResponse(
            get ("/" + tenantId +
                "/servers" + 
                "/" + serverId +
                "/os-volume_attachments"
            )
        );
    }
    
    /**************************************************************************************
     * 
     * Logs
     * 
     **************************************************************************************/

    /** 
     * Show the server log.
     * 
     * @param serverId          Server instance id (UUID).
     * @return                  Response handle for this request.
     * @throws ConnectionFailureException for connection failures.
     * @throws OpenStackClientException 
     */
    public Response getServerLog(String serverId) throws ConnectionFailureException, OpenStackClientException {
        // A fresh factory builds the console-log action body on each call; createJSONRequest is
        // why this method declares OpenStackClientException.
        JSONRequestFactory factory = new ConsoleLogRequestFactory();
        
        // Posts to the generic server action endpoint, the same one performServerAction uses.
        return validateResponse(this.post (
            "/" + tenantId +
            "/servers" +
            "/" + serverId + "/action",
            factory.createJSONRequest()
        ));        
    }

    /**************************************************************************************
     * 
     * Availability zones
     * 
     **************************************************************************************/
     
    /**
     * OS-AvailabilityZone API allows users to list Availability Zone information.
     */
    public Response getAvailabilityZones() throws ConnectionFailureException
    {    
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        return validateResponse(get(
                "/" + tenantId +
                "/os-availability-zone"
                ));
    }
     
     
    /**
     * OS-AvailabilityZone API allows users to list detailed Availability Zone information.
     */
    public Response getAvailabilityZonesDetail() throws ConnectionFailureException
    {    
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);
        return validateResponse(get(
                "/" + tenantId +
                "/os-availability-zone" +
                "/detail"
                ));
    }

    /**
     * Uses the os-volume_attachments collection; detachVirtualServerVolume deletes one entry of it
     * by attachment id.
     */
    public Response attachVirtualServerVolume(String serverId, Request request) {
        
        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);

        return validateResponse(this.post (
                "/" + tenantId +
                "/servers" +
                "/" + serverId +
                "/os-volume_attachments",
                request
            ));
    }

    /**
     * The second argument is the attachment id, appended as the last path segment of the
     * attachment collection.
     */
    public Response detachVirtualServerVolume(String serverId, String volume_attachmentId) {

        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);

        return validateResponse(delete(
                "/" + tenantId +
                "/servers" +
                "/" + serverId +
                "/os-volume_attachments" +
                "/" + volume_attachmentId
            ));
    }

    /**
     * Set the metadata values of the virtual server, replacing previous values
     * 
     * @param serverId
     *            Server instance id (UUID).
     * @return Response handle for this request.
     * @throws ConnectionFailureException
     *             for connection failures.
     */

    public Response setServerMetadata(String serverId, Request request) throws ConnectionFailureException {

        Assertions.Stateful.assertNotNull(String.class, "tenantId", tenantId);

        // POST of the caller's request body to the server's metadata collection.
        return validateResponse(this.post("/" + tenantId + "/servers/" + serverId + "/metadata", request));
    }
}
