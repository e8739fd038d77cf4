package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;

/**
 * Cinder REST service.
 *
 */
public class OpenStackVolumeServiceByHttp extends OpenStackServiceByHttp {
	public enum CinderAPIVersion {
		V1, 
		V2;
	}
	
	protected String baseUri;
	protected String version;
	protected String tenantId;
	
	/**
	 * Access may be null. In that case no auth header is added and tenantId stays null, so every
	 * request method below fails its tenantId check.
	 */
	public OpenStackVolumeServiceByHttp(HttpConnection connection, String baseUri, String version, Access access) {
		// Java requires the super call first, so the null checks on connection and version run
		// only after the superclass has already received the arguments.
		super(connection,baseUri,version, access);
		Assertions.assertNotNull(HttpConnection.class,"connection",connection);
		Assertions.assertNotNull(String.class,"version",version);
		setValidateResponses(true);
		this.baseUri = baseUri;
		this.version = version;
		if(access != null && access.getToken() != null) {
			addGlobalHeader("X-Auth-Token", access.getToken().getId());
			// A token without a tenant leaves tenantId null, and tenant-scoped requests then
			// throw.
			if(access.getToken().getTenant() != null){
				this.tenantId = access.getToken().getTenant().getId();	
			}
		}
	}

	@Override
	public String getBaseRootPath() {
		// With no base URI, the version alone is the root path.
		if(baseUri == null || baseUri.isEmpty()){
			return this.version;
		}
		return baseUri+checkSlash(this.version);
	}
	
	public CinderAPIVersion getCinderAPIVersion (){
		// Exactly one leading slash is stripped before matching, and the match ignores case. For
		// example, "/v2" and "V2" give V2, and "v1" gives V1. Any other value, such as "v2.0" or
		// null, gives null.
		String ver = removeSlash(version);
		if(CinderAPIVersion.V1.name().equalsIgnoreCase(ver)) {
			return CinderAPIVersion.V1;
		}
		else if(CinderAPIVersion.V2.name().equalsIgnoreCase(ver)) {
			return CinderAPIVersion.V2;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Get the list of Volumes.
	 * 
	 * @return The Cinder Volume list.
	 * @throws ConnectionFailureException An error occurred communicating with the OpenStack Service. 
	 */
	public Response getCinderVolumes() throws ConnectionFailureException {
		Assertions.Stateful.assertNotNull(String.class,"tenantId",this.tenantId);
		// The path is tenant-scoped. For tenant "abc" it is "/abc/volumes/detail", which the
		// connection resolves against getBaseRootPath.
		String path = new StringBuilder("/").append(this.tenantId).append("/volumes").append("/detail").toString();
		Response response = get(path);
		return validateResponse(response);
	}	
	
	/**
	 * Get the list of Volumes across tenants.
	 * 
	 * @return The Cinder Volume list.
	 * @throws ConnectionFailureException An error occurred communicating with the OpenStack Service. 
	 */
	public Response getCinderVolumesFromAllTenants() throws ConnectionFailureException {
		Assertions.Stateful.assertNotNull(String.class,"tenantId",this.tenantId);
		// This gives "/abc/volumes/detail?all_tenants=true" for tenant "abc". Whether other
		// tenants' volumes come back depends on the token's rights on the server.
		String path = new StringBuilder("/").append(this.tenantId).append("/volumes").append("/detail").append("?").append("all_tenants=").append(Boolean.TRUE.toString()).toString();
		Response response = get(path);
		return validateResponse(response);
	}	
	
	/**
	 * Get the list of Volume Snapshots.
	 * 
	 * @return The Cinder Volume Snapshot list.
	 * @throws ConnectionFailureException An error occurred communicating with the OpenStack Service. 
	 */
	public Response getCinderVolumeSnapshots() throws ConnectionFailureException {
		Assertions.Stateful.assertNotNull(String.class,"tenantId",this.tenantId);
		// For tenant "abc" this gives "/abc/snapshots/detail".
		String path = new StringBuilder("/").append(this.tenantId).append("/snapshots").append("/detail").toString();
		Response response = get(path);
		return validateResponse(response);
	}
	
	/**
	 * Get the list of Volume Snapshots from all tenants.
	 * 
	 * @return The Cinder Volume Snapshot list.
	 * @throws ConnectionFailureException An error occurred communicating with the OpenStack Service. 
	 */
	public Response getCinderVolumeSnapshotsFromAllTenants() throws ConnectionFailureException {
		Assertions.Stateful.assertNotNull(String.class,"tenantId",this.tenantId);
		String path = new StringBuilder("/").append(this.tenantId).append("/snapshots").append("/detail").append("?").append("all_tenants=").append(Boolean.TRUE.toString()).toString();
		Response response = get(path);
		return validateResponse(response);
	}
	
	/**
	 * Get Cinder Volume by identifier.
	 * 
	 * @param volumeId
	 * @return cinderVolume
	 * @throws ConnectionFailureException An error occurred communicating with the OpenStack Service.
	 */
	public Response getCinderVolumeById(String volumeId) throws ConnectionFailureException {
		Assertions.Stateful.assertNotNull(String.class,"tenantId",this.tenantId);
		Assertions.Stateful.assertNotNull(String.class,"volumeId",volumeId);
		// volumeId is appended as given, with no URL encoding. For tenant "abc" and id "v1" the
		// path is "/abc/volumes/v1".
		String path = new StringBuilder("/").append(this.tenantId).append("/volumes").append("/").append(volumeId).toString();
		Response response = get(path);
		return validateResponse(response);
	}
	
	/**
	 * Get Cinder Volume Snapshot by identifier.
	 * 
	 * @param snapshotId
	 * @return cinderVolume
	 * @throws ConnectionFailureException An error occurred communicating with the OpenStack Service.
	 */
	public Response getCinderVolumeSnapshotById(String snapshotId) throws ConnectionFailureException {
		Assertions.Stateful.assertNotNull(String.class,"tenantId",this.tenantId);
		Assertions.Stateful.assertNotNull(String.class,"snapshotId",snapshotId);
		String path = new StringBuilder("/").append(this.tenantId).append("/snapshots").append("/").append(snapshotId).toString();
		Response response = get(path);
		return validateResponse(response);
	}

	/**
	 * A null volume throws NullPointerException when its id is read. The request body is sent
	 * unchanged; only the id from volume is used in the path.
	 */
	public Response updateCinderVolume(CinderVolume volume, Request request){
		Assertions.Stateful.assertNotNull(String.class,"tenantId",this.tenantId);
		Assertions.Stateful.assertNotNull(String.class,"volumeId",volume.getId());
		// The target volume is taken from volume.getId(), not from the request body.
		String path = new StringBuilder("/").append(this.tenantId).append("/volumes").append("/").append(volume.getId()).toString();
		Response response = put(path,request);
		return validateResponse(response);
	}
	
	/**
	 * Delete a Cinder Volume  by identifier.
	 * 
	 * @param volumeId 
	 * @throws ConnectionFailureException An error occurred communicating with the OpenStack Service.
	 */
	public Response deleteCinderVolumeById(String volumeId) throws ConnectionFailureException {
		Assertions.Stateful.assertNotNull(String.class,"tenantId",this.tenantId);
		Assertions.Stateful.assertNotNull(String.class,"volumeId",volumeId);
		String path = new StringBuilder("/").append(this.tenantId).append("/volumes").append("/").append(volumeId).toString();
		// The result is still passed through validateResponse, so a failed delete surfaces the
		// same way as a failed read.
		Response response = delete(path);
		return validateResponse(response);
	}	
	
	
	/**
	 * Create a Cinder Volume.
	 * 
	 * @param volume
	 * @param request
	 * @return cinderVolume
	 */
	public Response createCinderVolume(CinderVolume volume, Request request){
		Assertions.Stateful.assertNotNull(String.class,"tenantId",this.tenantId);
		// Name and size are checked on volume, but only the request body is posted. The two are
		// expected to describe the same volume.
		Assertions.Stateful.assertNotNull(String.class,"name",volume.getName());
		Assertions.Stateful.assertNotNull(int.class,"sizeGB",volume.getSizeGB());
		String path = new StringBuilder("/").append(this.tenantId).append("/volumes").toString();
		Response response = post(path,request);
		return validateResponse(response);
	}
	
	/**
	 * Only the first leading slash is removed, so "//v2" becomes "/v2". A null input gives null.
	 */
	private String removeSlash(String path) {
    	if(path == null){
    		return null;
    	}
        return path.startsWith("/") ? path.substring(1) : path;
    }
    
}
