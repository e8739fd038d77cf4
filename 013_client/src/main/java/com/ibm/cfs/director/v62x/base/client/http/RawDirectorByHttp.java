/*
 * Sends Director REST requests, with one method per operation. Each method builds a resource path
 * from its arguments, calls the inherited get, post, put or delete, and returns the result passed
 * through validateResponse. Each POST and PUT first builds a JSON body (discovery, access,
 * inventory, rename) and wraps it in a Request. Arguments are joined into paths as strings, so
 * enums appear by their toString and a null argument becomes the text null.
 */
package com.ibm.cfs.director.v62x.base.client.http;

import com.ibm.cfs.director.base.client.HttpDirectorClient;
import com.ibm.cfs.director.client.common.DefaultGroup;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.util.RequestUtils;
import com.ibm.cfs.director.v62x.base.client.internal.Log;
import com.ibm.cfs.director.v62x.base.client.requests.AccessRequestJSON;
import com.ibm.cfs.director.v62x.base.client.requests.DiscoverRequestJSON;
import com.ibm.cfs.director.v62x.base.client.requests.InventoryRequestJSON;
import com.ibm.cfs.director.v62x.base.client.requests.RenameVirtualServerRequestJSON;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.RESTClient;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;

import java.util.Collection;
import java.util.Properties;

/**
 * V612 Implementation of Director Low-Level Client API over HTTP/REST Director interface.
 */
public class RawDirectorByHttp extends RESTClient implements HttpDirectorClient {
	
	/**
	 * Reported by getDirectorVersion. A subclass constant with the same name hides this one rather
	 * than overriding it.
	 */
	public static final String DIRECTOR_VERSION = "6.1.2";
	
	/**
	 * This value is sent under the ISDAPIVersion header and parsed back by getISDAPIVersion.
	 * Subclasses hide it with their own constant, so any method reading it must be overridden to
	 * see the subclass value.
	 */
	protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V621.toString();

	/**
	 * Label used in the creation log line. Subclass constructors reassign it after this
	 * constructor runs, so the last constructor's text wins.
	 */
	protected String name;

	/**
	 * Registers the ISDAPIVersion header with the REST client before any request can be made, then
	 * sets the name and logs at fine level.
	 */
	public RawDirectorByHttp(HttpConnection connection) {
		super(connection);
		this.addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
		this.name = "[Director 6.1.2 client " + connection + "]";
		Log.getInstance().fine("Created " + this.name);
	}

	/**
	 * Fixed root of the Director REST service; none of the request paths in this class include it.
	 */
	public String getBaseRootPath() {
		return "/ibm/director/rest";
	}

	@Override
	public Response getServers() throws ConnectionFailureException {
		return validateResponse(get("/resources/Server"));
	}

	/**
	 * A connection failure on the first get propagates with no retry. A response that is not
	 * successful triggers exactly one retry after five seconds, and the second response is
	 * returned whatever its status. If the sleep is interrupted, the retry runs at once.
	 */
	@Override
	public Response getServer(String oid) throws ConnectionFailureException {
		Response resp = validateResponse(get("/resources/Server/" + oid));
		if (!resp.isSuccessful()) {
			//Retry after sometime.
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				//Ignore
			}
			resp = validateResponse(get("/resources/Server/" + oid));
		}
		return resp;
	}

	@Override
	public Response getJob(String oid) throws ConnectionFailureException {
		return validateResponse(get("/jobs/" + oid));
	}

	@Override
	public Response getJobs() throws ConnectionFailureException {
		return validateResponse(get("/jobs"));
	}

	@Override
	public Response getResourceDefinitions() throws ConnectionFailureException {
		return validateResponse(get("/resourcedefinitions"));
	}

	@Override
	public Response getInventoryProfiles() throws ConnectionFailureException {
		return validateResponse(get("/inventoryprofiles"));
	}

	@Override
	public Response getGroups() throws ConnectionFailureException {
		return validateResponse(get("/groups"));
	}

	/**
	 * The type is a raw string here; for example, Server and 123 give /resources/Server/123.
	 */
	@Override
	public Response deleteResource(String resourceObjType, String oid) throws ConnectionFailureException {
		return validateResponse(delete("/resources/" + resourceObjType + "/" + oid));
	}

	@Override
	public Response discoverNetworkResources(Collection<String> ipsToDiscover)  throws ConnectionFailureException {
		return discoverNetworkResources(ipsToDiscover, null);
	}

	/**
	 * A null or empty type collection builds the body from the IPs alone; otherwise both the IPs
	 * and the types go into the body. The two-argument overload reaches the first case by passing
	 * null.
	 */
	@Override
	public Response discoverNetworkResources(Collection<String> ipsToDiscover,  Collection<DirectorResourceType> resourceTypes)
			throws ConnectionFailureException {
		DiscoverRequestJSON discoverJSON = null;
		if (resourceTypes != null && !resourceTypes.isEmpty()) {
			discoverJSON = new DiscoverRequestJSON(ipsToDiscover, resourceTypes);
		} else  {
			discoverJSON = new DiscoverRequestJSON(ipsToDiscover);
		}
		Request rqst = new Request(discoverJSON.toJSONString());
		return validateResponse(post("/discover", rqst));
	}	

	@Override
	public Response getResourcesByType(DirectorResourceType resourceObjType) throws ConnectionFailureException {
		return validateResponse(get("/resources/" + resourceObjType));
	}

	/**
	 * A null collection falls back to the plain type query with no Props parameter. Any other
	 * collection, even an empty one, is turned into a comma list by RequestUtils.toCommaList and
	 * appended as ?Props=.
	 */
	@Override
	public Response getResourcesByType(DirectorResourceType resourceObjType, Collection<String> properties) throws ConnectionFailureException {
		if (properties == null)
			return getResourcesByType(resourceObjType);

		return validateResponse(get("/resources/" + resourceObjType + "?Props=" + RequestUtils.toCommaList(properties)));
	}
	
	@Override
	public Response getDiscoveryStatus(String discoveryOID) throws ConnectionFailureException {
		return validateResponse(get("/discover/" + discoveryOID));
	}

	@Override
	public Response requestSystemAccess(String systemOID, String userId, String password) throws ConnectionFailureException {
		// User ID and password go in the JSON body of the POST, not in the URL.
		AccessRequestJSON accessJSON = new AccessRequestJSON(userId, password);
		Request rqst = new Request(accessJSON.toJSONString());
		return validateResponse(post("/resources/System/" + systemOID + "/access", rqst));
	}

	@Override
	public Response getRequestAccessDetails(DirectorResourceType type, String resourceOID, String accessOID) throws ConnectionFailureException {
		return validateResponse(get("/resources/" + type + "/" + resourceOID + "/access" + "/" + accessOID));
	}

	@Override
	public Response getGroupResources(DefaultGroup groupId) throws ConnectionFailureException {
		return validateResponse(get("/groups/" + groupId + "/resources"));
	}

	@Override
	public Response getResource(DirectorResourceType type, String resourceOID) throws ConnectionFailureException {
		return validateResponse(get("/resources/" + type + "/" + resourceOID));
	}
	
	@Override
	public Response getResource(String resourceType, String OID) throws ConnectionFailureException {
		return validateResponse(get("/resources/" + resourceType + "/" + OID));
	}

	@Override
	public Response getRelatedResources(DirectorResourceType type, String resourceOID, DirectorResourceType relatedType)
			throws ConnectionFailureException {
		return validateResponse(get("/resources/" + type + "/" + resourceOID + "/relatedresources" + "/" + relatedType));
	}

	@Override
	public Response getRelatedResources(DirectorResourceType type, String resourceOID, String relationship)
			throws ConnectionFailureException {
		return validateResponse(get("/resources/" + type + "/" + resourceOID + "/relatedresources" + "/" + relationship));

	}

	/**
	 * A null relationship drops its segment. For example, type T, oid 5 and relatedType X give
	 * /resources/T/5/relatedresources/X, while relationship r gives
	 * /resources/T/5/relatedresources/r/X.
	 */
	@Override
	public Response getRelatedResources(DirectorResourceType type, String resourceOID, String relationship, DirectorResourceType relatedType)
			throws ConnectionFailureException {
		return validateResponse(get("/resources/" + type + "/" + resourceOID + "/relatedresources" + (relationship == null ? "" : "/" + relationship) + "/"
				+ relatedType));
	}

	/**
	 * Same path rule as the overload above, with two query values appended without change. A null
	 * relatedSystemProperties becomes the text null, and includeProperties becomes true or false.
	 */
	@Override
	public Response getRelatedResources(DirectorResourceType type, String resourceOID, String relationship, DirectorResourceType relatedType,
			String relatedSystemProperties, boolean includeProperties) throws ConnectionFailureException {
		//Example: http://<director host ip>:<port>/ibm/director/rest/resources/<type1>/{OID1}/relatedresources/<relationship1>/<type2>?
		//RelatedSystemProps=<list of properties>&DefaultProps=true
		return validateResponse(get("/resources/" + type + "/" + resourceOID + "/relatedresources" + (relationship == null ? "" : "/" + relationship) + "/"
				+ relatedType + "?" + "RelatedSystemProps" + "=" + relatedSystemProperties + "&" + "DefaultProps" + "=" + includeProperties));

	}

	/**
	 * Supports only the default inventory profiles available in the definitions.
	 */
	@Override
	public Response collectGroupInventory(DefaultGroup group, DefaultInventoryProfile inventoryProfile) throws ConnectionFailureException {
		// The display name only labels the job in the JSON body. The group and profile that are
		// inventoried come from the path, built from the enums' toString values.
		String displayName = "Inventory collection for group " + group + " and profile " + inventoryProfile;
		InventoryRequestJSON invJSON = new InventoryRequestJSON(displayName);
		Request rqst = new Request(invJSON.toJSONString());
		return validateResponse(post("/groups/" + group + "/inventoryprofiles" + "/" + inventoryProfile + "/inventory" + "/jobs", rqst));
	}

	/**
	 * Same request as the enum overload, but free strings let custom group and profile names reach
	 * the path unchanged.
	 */
	@Override
	public Response collectGroupInventory(String customGroupName, String customInventoryProfile) throws ConnectionFailureException {
		String displayName = "Inventory collection for group " + customGroupName + " and profile " + customInventoryProfile;
		InventoryRequestJSON invJSON = new InventoryRequestJSON(displayName);
		Request rqst = new Request(invJSON.toJSONString());
		return validateResponse(post("/groups/" + customGroupName + "/inventoryprofiles" + "/" + customInventoryProfile + "/inventory" + "/jobs",
				rqst));

	}

	@Override
	public Response collectResourceInventory(DirectorResourceType type, DefaultInventoryProfile inventoryProfile, String OID)
			throws ConnectionFailureException {
		String displayName = "Inventory collection for " + type + " profile " + inventoryProfile + " for OID " + OID;
		InventoryRequestJSON invJSON = new InventoryRequestJSON(displayName);
		Request rqst = new Request(invJSON.toJSONString());
		return validateResponse(post("/resources/" + type + "/" + OID + "/inventoryprofiles" + "/" + inventoryProfile + "/inventory" + "/jobs", rqst));
	}

	@Override
	public Response collectResourceInventory(DirectorResourceType type, DefaultInventoryProfile inventoryProfile, Collection<String> OIDs)
			throws ConnectionFailureException {
		// All OIDs are joined into one path segment, so a single POST covers every resource. The
		// same joined text is reused in the display name.
		String OIDStr = RequestUtils.toCommaList(OIDs);
		String displayName = "Inventory collection for " + type + " profile " + inventoryProfile + " for OID " + OIDStr;
		InventoryRequestJSON invJSON = new InventoryRequestJSON(displayName);
		Request rqst = new Request(invJSON.toJSONString());
		return validateResponse(post("/resources/" + type + "/" + OIDStr + "/inventoryprofiles" + "/" + inventoryProfile + "/inventory" + "/jobs",
				rqst));
	}

	@Override
	public Response collectResourceInventory(String objectType, String inventoryProfile, Collection<String> OIDs) throws ConnectionFailureException {
		// String-typed form of the multi-OID request, for object types and profiles given as plain
		// text.
		String OIDStr = RequestUtils.toCommaList(OIDs);
		String displayName = "Inventory collection for " + objectType + " profile " + inventoryProfile + " for OID " + OIDStr;
		InventoryRequestJSON invJSON = new InventoryRequestJSON(displayName);
		Request rqst = new Request(invJSON.toJSONString());
		return validateResponse(post("/resources/" + objectType + "/" + OIDStr + "/inventoryprofiles" + "/" + inventoryProfile + "/inventory"
				+ "/jobs", rqst));
	}

	@Override
	public Response getJobActivation(String jobOID, String activationOID) throws ConnectionFailureException {
		// The activation is addressed under its job, so both OIDs are needed.
		return validateResponse(get("/jobs/" + jobOID + "/activations" + "/" + activationOID));
	}

	public Response getJMSSubscription(String topicId) throws ConnectionFailureException {
		return validateResponse(get("/jmssubscriptions/" + topicId));
	}

	@Override
	public Response getResourceEvents(DirectorResourceType type, String resourceOID) throws ConnectionFailureException {
		return validateResponse(get("/resources/" + type + "/" + resourceOID + "/events"));
	}

	@Override
	public Response getEvent(String eventOID) throws ConnectionFailureException {
		return validateResponse(get("/events/" + eventOID));
	}
	
	@Override
	public String getDirectorVersion() {
		return DIRECTOR_VERSION;
	}
	
	@Override
	public Response getRestCompatibilities() {
		return validateResponse(get("/isdsettings/restcompatibilities"));
	}
	
	/**
	 * Converts the header string back to the enum. Subclasses override this for the same
	 * static-field reason as getDirectorVersion.
	 */
	public HttpClient.ISDAPIVersion getISDAPIVersion(){
		return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
	}
	
	@Override
	public Response updateVirtualServerHostname(String oid, Properties discardedhostnameProp) throws ConnectionFailureException {		
		// Only the DisplayName entry is read, and it is sent as the new name in a PUT to the
		// Server resource. Other entries are ignored, and a missing entry passes null to the
		// rename body.
		GenericRequestJSON renameJSON = new RenameVirtualServerRequestJSON(discardedhostnameProp.getProperty("DisplayName"));
		Request request = new Request(renameJSON.toJSONString());
		return validateResponse(put("/resources/" + "Server" + "/" + oid , request));
	}
	
	/**
	 * Reports a real HTTP client, not a mock connection.
	 */
	@Override
	public boolean isMockConnection(){
		return false;
	}
	
}
