/*
 * Answers Director REST client calls without any network traffic. Each method logs the request
 * line it would have sent, prefixed "> ", and then returns a Response. POST-style calls get a
 * fixed 201 with a Location header. Read calls load a canned response by name through the
 * inherited prepareResponse. A few reads are filled in from the MockDirectorDataModel: storage
 * volumes related to a server, a single storage volume, and KVM variants of server and host
 * responses. The two constructors fix the Director version and ISD API version that the getters
 * report later.
 */
package com.ibm.cfs.director.v62x.base.client.mock;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.HttpDirectorClient;
import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.client.common.DefaultGroup;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.client.common.util.RequestUtils;
import com.ibm.cfs.director.v62x.base.client.internal.Log;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Response;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The version field, prepareResponse and getResponseFileAsString are not declared here and come
 * from AbstractHttpMock; every canned response below is looked up by the string name passed to
 * prepareResponse.
 */
public class DirectorMock extends AbstractHttpMock implements HttpDirectorClient{
	/**
	 * Set once in a constructor and only read back by getISDAPIVersion; nothing else in this class
	 * consults it.
	 */
	private HttpClient.ISDAPIVersion isdApiVersion;
	/**
	 * Taken from MockDirectorDataModel.getInstance() when the object is created; every data-driven
	 * answer below (storage volumes, hosts, virtual servers) reads this one model.
	 */
	private MockDirectorDataModel directorDataModel = MockDirectorDataModel.getInstance();
	
	/**
	 * With no version given, the mock reports Director V612 paired with ISD API V62.
	 */
	public DirectorMock() {
		version = DirectorClient.DirectorVersion.V612;
		isdApiVersion = HttpClient.ISDAPIVersion.V62;
		Log.getInstance().fine("Created mock " + BrandingInfo.getInstance().getDirectorName() + version.toString() + " client.");
	}
	
	/**
	 * The ISD API version is derived from the Director version by
	 * parseISDAPIVersionFromDirectorVersion, so both getters stay consistent with the version
	 * passed in.
	 */
	public DirectorMock(DirectorClient.DirectorVersion version) {
		this.version = version;
		isdApiVersion = DirectorClient.DirectorVersion.parseISDAPIVersionFromDirectorVersion(version);
		Log.getInstance().fine("Created mock  " + BrandingInfo.getInstance().getDirectorName() + version.toString() + " client.");
	}
	
	/**
	 * No job is created; each inventory overload returns 201 with a different fixed job number (42
	 * to 46) in the Location header, which shows which overload answered.
	 */
	@Override
	public Response collectGroupInventory(DefaultGroup group,
			HttpDirectorClient.DefaultInventoryProfile inventoryProfile) throws ConnectionFailureException {
		// The group and profile appear in the log through their toString values; nothing else is
		// done with them.
		Log.getInstance().fine("> POST http://director/rest/groups/"+group+"/inventoryprofiles/"+inventoryProfile+"/inventory/jobs");
		Response response = new Response(201, "");
		response.addHeader("Location", "http://director/rest/jobs/42");
		return response;
	}

	@Override
	public Response collectGroupInventory(String customGroupName, String customInventoryProfile)
			throws ConnectionFailureException {
		Log.getInstance().fine("> POST http://director/rest/groups/"+customGroupName+"/inventoryprofiles/"+customInventoryProfile+"/inventory/jobs");
		Response response = new Response(201, "");
		response.addHeader("Location", "http://director/rest/jobs/43");
		return response;
	}

	@Override
	public Response collectResourceInventory(DirectorResourceType type,HttpDirectorClient.DefaultInventoryProfile inventoryProfile, String OID) throws ConnectionFailureException {
		Log.getInstance().fine("> POST http://director/rest/resources/"+type+"/"+OID+"/inventoryprofiles/"+inventoryProfile+"/inventory/jobs");
		Response response = new Response(201, "");
		response.addHeader("Location", "http://director/rest/jobs/44");
		return response;
	}

	@Override
	public Response collectResourceInventory(DirectorResourceType type,
			HttpDirectorClient.DefaultInventoryProfile inventoryProfile, Collection<String> OIDs)
			throws ConnectionFailureException {
		// RequestUtils.toCommaList joins the OIDs into one path segment, as the real request
		// would.
		Log.getInstance().fine("> POST http://director/rest/resources/"+type+"/"+RequestUtils.toCommaList(OIDs)+"/inventoryprofiles/"+inventoryProfile+"/inventory/jobs");
		Response response = new Response(201, "");
		response.addHeader("Location", "http://director/rest/jobs/45");
		return response;
	}

	@Override
	public Response collectResourceInventory(String objectType, String inventoryProfile, Collection<String> OIDs)
			throws ConnectionFailureException {
		Log.getInstance().fine("> POST http://director/rest/resources/"+objectType+"/"+RequestUtils.toCommaList(OIDs)+
				"/inventoryprofiles/"+inventoryProfile+"/inventory/jobs");
		Response response = new Response(201, "");
		response.addHeader("Location", "http://director/rest/jobs/46");
		return response;
	}

	/**
	 * Always succeeds with 200 and an empty entity; the resource is not removed from the data
	 * model.
	 */
	@Override
	public Response deleteResource(String resourceObjType, String oid) throws ConnectionFailureException {
		Log.getInstance().fine("> DELETE http://director/rest/resources/"+resourceObjType+"/"+oid);
		return new Response(200, "");
	}

	/**
	 * The hosts are only part of the signature; the Location header is the same fixed discovery
	 * URL whatever is passed.
	 */
	@Override
	public Response discoverNetworkResources(Collection<String> hostsToDiscover) throws ConnectionFailureException {
		Log.getInstance().fine("> POST http://director/rest/discover");
		Response response = new Response(201, "");
		response.addHeader("Location", "http://director/rest/discover/Discovery**mockhost01.example%23%233");
		return response;
	}

	/**
	 * Same fixed answer as the one-argument overload; the resource types are ignored.
	 */
	@Override
	public Response discoverNetworkResources(Collection<String> hostsToDiscover,Collection<DirectorResourceType> resourceTypes) throws ConnectionFailureException {
		Log.getInstance().fine("> POST http://director/rest/discover");
		Response response = new Response(201, "");
		response.addHeader("Location", "http://director/rest/discover/Discovery**mockhost01.example%23%233");
		return response;
	}
	
	@Override
	public String getDirectorVersion() {
		return version.toString();
	}
	
	/**
	 * The read methods from here on follow one pattern: log the GET line, then return the canned
	 * response named after the method, whatever the arguments.
	 */
	@Override
	public Response getDiscoveryStatus(String discoveryOID) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/discover/"+discoveryOID);
		return prepareResponse("getDiscoveryStatus");
	}
	
	@Override
	public Response getGroupResources(DefaultGroup groupId) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/groups/"+groupId+"/resources");
		return prepareResponse("getGroupResources");
	}
	
	@Override
	public Response getGroups() throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/groups");
		return prepareResponse("getGroups");
	}
	
	@Override
	public Response getInventoryProfiles() throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/inventoryprofiles");
		return prepareResponse("getInventoryProfiles");
	}

	/**
	 * Unlike every other request method, this one neither logs nor loads a response; callers
	 * receive null.
	 */
	public Response getJMSSubscription(String topicId) throws ConnectionFailureException {
		// To support mocking for the module, modify this method 
		return null;
	}

	@Override
	public Response getJob(String oid) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/jobs/"+oid);
		return prepareResponse("getJob");
	}
	
	@Override
	public Response getJobActivation(String jobOID, String activationOID) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/jobs/"+jobOID+"/activations/"+activationOID);
		return prepareResponse("getJobActivation");
	}
	
	@Override
	public Response getJobs() throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/jobs");
		return prepareResponse("getJobs");
	}

	/**
	 * Only a Server-to-StorageVolume query is answered from the data model; every other pair falls
	 * back to the canned "getRelatedResources". Both types must be non-null because equals is
	 * called on them.
	 */
	@Override
	public Response getRelatedResources(DirectorResourceType type,String resourceOID, DirectorResourceType relatedType)
			throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/"+type+"/"+resourceOID+"/relatedresources/"+relatedType);

		if (type.equals(DirectorResourceType.Server)&& relatedType.equals(DirectorResourceType.StorageVolume)) {
			Response response = null;
			String entity = getRelatedStorageVolumes(resourceOID);
			// A null entity means resourceOID matched no virtual server exactly, so the caller
			// gets a 404 with no body.
			if (entity == null)
				response = new Response(404, entity);
			else
				response = new Response(200, entity);
			// Whitespace is stripped so the whole JSON fits on one log line; "null" is printed for
			// the 404 case.
			Log.getInstance().fine("< "+response.getStatus()+": "+(response.getEntity() == null ? "null" : response.getEntity().replaceAll("\\s", "")));
			return response;
		}
		return prepareResponse("getRelatedResources");
	}

	@Override
	public Response getRelatedResources(DirectorResourceType type,String resourceOID, String relationship,DirectorResourceType relatedType,
		String relatedSystemProperties, boolean includeProperties) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/"+type+"/"+resourceOID+"/relatedresources/"+relationship+
				"?RelatedSystemProps="+relatedSystemProperties+"&DefaultProps="+includeProperties);
		
		// Here the order of the test is reversed from the three-argument overload, but the pair is
		// the same: StorageVolume related to Server.
		if (relatedType.equals(DirectorResourceType.StorageVolume)&& type.equals(DirectorResourceType.Server)) {
			RESTResourceList<VirtualServer> vss = directorDataModel.getVirtualServers();
			StringBuilder entity = new StringBuilder("{\n");
			entity.append("\t\"resources\":[\n");
			// Matching uses contains rather than equals, so a composite OID such as "101,205"
			// collects the volumes of both servers 101 and 205.
			for (VirtualServer vs : vss) {
				// VirtualServerOID will have catenated OID for Composite Resources
				if (resourceOID.contains(vs.getId())) {
					// The volumes of a server are looked up in the data model's map keyed by the
					// virtual server id.
					List<DirectorResource> cloudStorageList = directorDataModel.getStroageVolumesInVS().get(vs.getId());
					for (DirectorResource cloudStorage : cloudStorageList) {

						// The template is reloaded for each volume, because every placeholder is
						// replaced in place on the loaded copy.
						String entityStorageVolume = getResponseFileAsString("getResource-VirtualServerRelatedStorageVolume");
						entityStorageVolume = entityStorageVolume.replace("$OID$",cloudStorage.getId());
						entityStorageVolume = entityStorageVolume.replace("$Name$",cloudStorage.getName());
						entityStorageVolume = entityStorageVolume.replace("$NumberOfBlocks$",cloudStorage.getProperties().getProperty("NumberOfBlocks"));
						entityStorageVolume = entityStorageVolume.replace("$BlockSize$", cloudStorage.getProperties().getProperty("BlockSize"));
						entityStorageVolume = entityStorageVolume.replace("$VSOID$", vs.getId());
						// A server without a name is shown as "Unknown" so the placeholder never
						// stays in the output.
						entityStorageVolume = entityStorageVolume.replace("$VSName$",vs.getName() == null ? "Unknown" : vs.getName());
						entity.append(entityStorageVolume);
						// A comma follows every volume; the one after the last volume is removed
						// once the loop ends.
						entity.append(",");
					}
				}
			}
			// no comma after the last volume
			if (entity.charAt(entity.length() - 1) == ',') {
				// With two volumes "A,B," becomes "A,B". With none, the last character is the
				// newline after "[", so nothing is trimmed and the list is empty.
				entity.setLength(entity.length() - 1);
			}
			entity.append("\t]\n");
			entity.append("}");
			
			// The answer is 200 even when no server matched, giving an empty resources list,
			// whereas the three-argument Server case returns 404.
			return new Response(200, entity.toString());
		}
		
		return prepareResponse("getRelatedResources");
	}
	
	@Override
	public Response getRelatedResources(DirectorResourceType type,
			String resourceOID, String relationship)
			throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/"+type+"/"+resourceOID+"/relatedresources/"+relationship);
		// Types are compared by their string forms ignoring case. An image repository whose OID is
		// the data model's KVM repository id gets the KVM architecture response.
		if (DirectorResourceType.ImageRepository.toString().equalsIgnoreCase(type.toString())){
			return prepareResponse(MockDirectorDataModel.KVM_REPOSITORY_ID.equals(resourceOID) ? "getRelatedArchitecture-KVM" : "getRelatedArchitecture");
		} else {
			return prepareResponse("getRelatedResources");
		}
	}

	@Override
	public Response getRelatedResources(DirectorResourceType type, String resourceOID,String relationship, DirectorResourceType relatedType) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/"+type+"/"+resourceOID+"/relatedresources/"+relationship+"/"+relatedType);
		return prepareResponse("getRelatedResources");
	}
	
	/**
	 * Builds the related-volume JSON inline instead of from a template; each volume is named
	 * "fakedisk" plus its id. It returns null when no virtual server id equals vsId exactly.
	 */
	private String getRelatedStorageVolumes(String vsId) {
		RESTResourceList<VirtualServer> vss = directorDataModel.getVirtualServers();
		for (VirtualServer vs : vss)
			if (vs.getId().equals(vsId)) {
				List<DirectorResource> cloudStorageList = directorDataModel.getStroageVolumesInVS().get(vsId);
				StringBuilder entity = new StringBuilder("{\n");
				entity.append("\t\"resources\":[\n");
				// index tells the first volume from the rest, so ",\n" is written before every
				// volume except the first and no trailing comma is produced.
				int index = 0;
				for (DirectorResource cloudStorage : cloudStorageList) {
					StringBuffer lines = new StringBuffer("");
					if (index != 0)
						lines.append(",\n");
					lines.append("\t\t{\n");
					lines.append("\t\t\t\"uri\":\"/ibm/director/rest/resources/StorageVolume/"+ cloudStorage.getId()+ "\",\n");
					lines.append("\t\t\t\"OID\":"+ cloudStorage.getId()+ ",\n");
					lines.append("\t\t\t\"ObjectType\":\"StorageVolume\",\n");
					lines.append("\t\t\t\"Name\":\"fakedisk"+ cloudStorage.getId() + "\",\n");
					lines.append("\t\t\t\"ResourceDefinition\":"+ "\"/ibm/director/rest/resourcedefinitions/StorageVolume/StorageVolume\",\n");
					// Properties is written as an empty object; NumberOfBlocks and BlockSize are
					// not filled in here, unlike the template path.
					lines.append("\t\t\t\"Properties\":{\n");
					lines.append("\n");
					lines.append("\t\t\t},\n");
					lines.append("\t\t\t\"RelatedServices\":\"/ibm/director/rest/resources/StorageVolume/"+ cloudStorage.getId() + "/relatedservices\"\n");
					lines.append("\t\t}\n");
					entity.append(lines);
					index++;
				}
				entity.append("\t]\n");
				entity.append("}");
				return entity.toString();
			}
		return null;
	}
	
	@Override
	public Response getRequestAccessDetails(DirectorResourceType type,
			String resourceOID, String accessOID)
			throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/"+type+"/"+resourceOID+"/access/"+accessOID);
		return prepareResponse("getRequestAccessDetails");	
	}

	@Override
	public Response getResourceDefinitions() throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resourcedefinitions");
		return prepareResponse("getResourceDefinitions");
	}
	
	@Override
	public Response getResource(DirectorResourceType type , String resourceOID) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/"+type+"/"+resourceOID);		
		Response response = null;
		// The canned response is picked by type name; for example, StorageVolume loads
		// "getResource-StorageVolume", and the Server of a KVM host "getResource-Server-KVM". Only
		// StorageVolume is then filled from the data model;
		// other types are returned as loaded.
		Host host = type.equals(DirectorResourceType.Server) ? directorDataModel.getHosts().findById(resourceOID) : null;
		// A host is looked up only for Server requests, and only its properties decide between the
		// plain and the "-KVM" canned response.
		response = prepareServerResponse("getResource-"+ type, host == null ? null : host.getProperties());
		// For storage volumes the loaded template is filled from the volume whose id equals
		// resourceOID; the first match returns at once.
		if (type.equals(DirectorResourceType.StorageVolume)) {
			List<DirectorResource> storageVolumes = directorDataModel.getStorageVolumes();
			for (DirectorResource storageVolume : storageVolumes) {
				if (storageVolume.getId().equals(resourceOID)) {
					String entity = response.getEntity();
					entity = entity.replace("$OID$", resourceOID);
					entity = entity.replace("$Name$", storageVolume.getName());
					entity = entity.replace("$NumberOfBlocks$",
							storageVolume.getProperties().getProperty("NumberOfBlocks"));
					entity = entity.replace("$BlockSize$",
							storageVolume.getProperties().getProperty("BlockSize"));
					response.setEntity(entity);
					return response;
				}
			}
			// No volume with that id exists in the data model, so the template is discarded and a
			// 404 with a null entity is returned.
			response.setStatus(404);
			response.setEntity(null);
		}
				
		return response;
	}
	
	/**
	 * The string-typed overload never consults the data model: no KVM variant and no placeholder
	 * filling, just the canned "getResource-" plus the type name.
	 */
	@Override
	public Response getResource(String resourceType, String OID) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/"+resourceType+"/"+OID);		
		return prepareResponse("getResource-" + resourceType);
	}
	
	@Override
	public Response getResourcesByType(DirectorResourceType resourceObjType) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/"+resourceObjType);
		return prepareResponse("getResourcesByType");
	}
	
	@Override
	public Response getResourcesByType(DirectorResourceType resourceObjType,Collection<String> properties) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/"+resourceObjType+"?Props="+RequestUtils.toCommaList(properties));
		return prepareResponse("getResourcesByType");
	}
	
	@Override
	public Response getServer(String oid)throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/server/"+oid);
		// Only virtual servers are searched here, so a host's OID always gets the plain
		// "getServer" response.
		VirtualServer vs = directorDataModel.getVirtualServers().findById(oid);
		return prepareServerResponse("getServer", vs == null ? null : vs.getProperties());
	}

	/**
	 * The canned response of a server on KVM ("method-KVM"): a host or virtual server of the data
	 * model whose properties name the KVM host type. Any other resource gets the method's own.
	 */
	private Response prepareServerResponse(String method, Properties server) {
		// For example, "getServer" with Vendorinfo.HostType=KVM loads "getServer-KVM"; null
		// properties or any other host type load "getServer".
		return prepareResponse(server != null && "KVM".equals(server.getProperty("Vendorinfo.HostType")) ? method + "-KVM" : method);
	}
	
	@Override
	public Response getServers() throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/server");
		return prepareResponse("getServers");
	}
	
	@Override
	public Response requestSystemAccess(String systemOID, String userId, String password) throws ConnectionFailureException {
		Log.getInstance().fine("> POST http://director/rest/resources/System/"+systemOID+"/access");
		// The access is granted with no check of the user or password; the Location ends in the
		// literal segment "accessID".
		Response response = new Response(201, "");
		response.addHeader("Location","http://director/rest/resources/System/"+systemOID+"/access/accessID");
		return response;
	}

	@Override
	public Response getResourceEvents(DirectorResourceType type,String resourceOID) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/resources/"+type+"/"+resourceOID+"/events");
		return prepareResponse("getResourceEvents");
	}

	@Override
	public Response getEvent(String eventOID) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/rest/events/"+eventOID);
		// The response is checked for null before use, because the entity rewrite below would
		// otherwise fail.
		Response response = prepareResponse("getEvent");
		if (response != null && response.getEntity() != null) {
			// Following is to mimic the communication of client with the director for unit testing 
			response.setEntity(response.getEntity().replace("1276114839200",new Date().getTime() + ""));
		}
		return response;
	}
	
	/**
	 * There is no connection to release, so closing does nothing and may be called any number of
	 * times.
	 */
	@Override
	public void close() {
	}

	@Override
	public HttpConnection getConnection() {
		// Callers that need the raw HttpConnection get null from the mock; isMockConnection tells
		// them why.
		return null;
	}
	
	@Override
	public Response getRestCompatibilities() {
		Log.getInstance().fine("> GET http://director/rest/isdsettings/restcompatibilities");
		return prepareResponse("getRestCompatibilities");
	}

	public HttpClient.ISDAPIVersion getISDAPIVersion() {
		return isdApiVersion;
	}

	@Override
	public Response updateVirtualServerHostname(String oid, Properties discardedhostnameProp) throws ConnectionFailureException {
			Response response = new Response(204, "");
			response.addHeader("Location","http://director/rest/resources/Server/"+oid);
			return response;
	}

	@Override
	public boolean isMockConnection() {
		return true;
	}
}
