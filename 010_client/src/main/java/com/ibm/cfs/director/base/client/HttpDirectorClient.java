package com.ibm.cfs.director.base.client;

import com.ibm.cfs.director.client.common.DefaultGroup;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Response;

import java.util.Collection;
import java.util.Properties;

/**
 * This interface defines the java client for doing the Director REST API calls.
 * 
 * 
 */
public interface HttpDirectorClient
  extends HttpClient
{
  /**
   * Built-in inventory profiles. The typed overloads of collectGroupInventory and
   * collectResourceInventory take a constant. The String overloads take the profile id itself,
   * which for these constants is getProfileId().
   */
  public enum DefaultInventoryProfile
  {
    /**
     * Each string is the profile's id. Renaming a constant leaves its id unchanged, while editing
     * the string makes the constant refer to a different profile.
     */
    BASIC_SI("default.BasicSI"),
    ALL("default.All"), 
    ALL_HW("default.AllHW"),
    ALL_SW("default.AllSW"),
    SW_IMAGES("default.SoftwareImagesDiscoveryProfile");

    /**
     * Final and set only by the constructor, so each constant's id never changes after class
     * initialisation.
     */
    private final String profileId;
    
    private DefaultInventoryProfile(String id)
    {
      this.profileId = id;
    }
    
    /**
     * The id text passed along wherever a profile is named by string. This is the same value
     * toString returns.
     */
    public String getProfileId()
    {
      return this.profileId;
    }
    
    /**
     * Returns the id rather than the constant name. For example, string concatenation or
     * String.valueOf on ALL_HW yields "default.AllHW", not "ALL_HW".
     */
    @Override
    public String toString()
    {
      return getProfileId();
    }
  }

  /**
   * The version as plain text. DirectorClient.DirectorVersion.parse turns it into a constant and
   * returns null for text it does not list. Every call in this interface returns the raw Response
   * without parsing the body, which is why no method here declares ParserException.
   */
  public String getDirectorVersion();

  /**
   * Gets the rest compatibilities for the Director.
   * 
   */
  public Response getRestCompatibilities();
  
  /**
   * Sets a HTTP GET request to the /resources/Server path in order to get all
   * the servers that are currently contained in the System Director.
   */
  public Response getServers()
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/Server/{resourceId} path in order
   * to the Server specified by the given Id.
   */
  public Response getServer(String serverId)
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/Job/{id} path in order to the job
   * by Id specified by the {id} value.
   */
  public Response getJob(String jobId)
    throws ConnectionFailureException;

  /**
   * Delete resource using REST API DELETE /resources/{resourceType}/{resourceId}.
   */
  public Response deleteResource(String resourceType, String resourceId)
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/{resourceType} path in order to get
   * all of the resources of the specified type.
   */
  public Response getResourcesByType(DirectorResourceType resourceType)
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/{resourceType}/{id},{id} path in order to get
   * all of the resources of the specified type using the given list of resource ids.
   */
  public Response getResourcesByType(
    DirectorResourceType resourceType, Collection<String> resourceIds)
    throws ConnectionFailureException;

  /**
   * Sends a POST request to the discovery service.
   */
  public Response discoverNetworkResources(Collection<String> address)
    throws ConnectionFailureException;

  /**
   * Sends a POST request to the discovery service and limit it to the
   * specified types of resources specified.
   */
  public Response discoverNetworkResources(
    Collection<String> address, Collection<DirectorResourceType> resourceTypes)
    throws ConnectionFailureException;

  /**
   * Get the current status of a discovery operation specified by the id.
   */
  public Response getDiscoveryStatus(String discoveryId)
    throws ConnectionFailureException;

  /**
   * Sends a POST request to the request access grant process.
   * <p>The returned object contains the access request id that can be used to get the
   * status of the access request.
   */
  public Response requestSystemAccess(String address, String username, String password)
    throws ConnectionFailureException;

  /**
   * Get the current status of a request access granting operation specified by the id.
   * 
   * @param resourceType
   * @param resourceId
   * @param accessRequestId
   */
  public Response getRequestAccessDetails(
    DirectorResourceType resourceType, String resourceId, String accessRequestId)
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/Job path in order to get all the
   * Jobs that are currently contained in the System Director.
   */
  public Response getJobs()
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the get the ResourceDefinitions that are in Director.
   * <br>Using /resources/ResourceDefinition
   * 
   * @throws ConnectionFailureException
   */
  public Response getResourceDefinitions()
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the get the inventory profiles that are in 
   * System Director.Using /resources/SWGProfile
   * 
   * @throws ConnectionFailureException
   */
  public Response getInventoryProfiles()
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/Group path in order to get all the
   * groups that are currently contained in the System Director.
   */
  public Response getGroups()
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/{resourceType}/{resourceId}/resources
   * in order to get all the resources in the specified system group defined in Defaultgroup
   */
  public Response getGroupResources(DefaultGroup groupId)
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/{resourceType}/{resourceId}
   * in order to get the specified resource by id and type.
   */
  public Response getResource(DirectorResourceType resourceType, String resourceId)
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/{resourceType}/{resourceId}
   * in order to get the specified resource by id and type. type is given as string
   */
  public Response getResource(String resourceType, String resourceId)
    throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/{resourceType}/{resourceId}/resources
   * in order to get the related resources specified by the relationship type.
   * @return
   */
  public Response getRelatedResources(DirectorResourceType resourceType, String resourceId,
    DirectorResourceType relationship)
      throws ConnectionFailureException;
  
  /**
   * Sets a HTTP GET request to the /resources/{resourceType}/{resourceId}/resources
   * in order to get the related resources specified by the relationship type.
   * @return
   */
  public Response getRelatedResources(DirectorResourceType resourceType, String resourceId,
    String relationship)
      throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/{resourceType}/{resourceId}/resources
   * in order to get the related resources specified by the relationship type.
   * @return
   */
  public Response getRelatedResources(DirectorResourceType resourceType, String resourceId,
    String relationship, DirectorResourceType relatedResourceType)
      throws ConnectionFailureException;

  /**
   * Sets a HTTP GET request to the /resources/{resourceType}/{resourceId}/resources
   * in order to get the related resources specified by the relationship type.
   * @return
   */
  public Response getRelatedResources(DirectorResourceType resourceType, String resourceId,
    String relationship, DirectorResourceType relatedResourceType, String fieldOrder, boolean includeDetails)
      throws ConnectionFailureException;

  /**
   * Gets a JMS Subscription using REST API GET /resources/JMSSubscription/{id}.
   */
  public Response getJMSSubscription(String subscriptionId)
    throws ConnectionFailureException;
  
  /**
   * Collects the inventory for all resources that are in the specified group.
   *
   * @param groupId
   * @param profileName
   * @return
   */
  public Response collectGroupInventory(DefaultGroup groupId, DefaultInventoryProfile profileName)
    throws ConnectionFailureException;
  
  /**
   * Collects the inventory for all resources that are in the specified group.
   *
   * @param groupId
   * @param profileName
   * @return
   */
  public Response collectGroupInventory(String groupId, String profileName)
    throws ConnectionFailureException;

  /**
   * Collects the inventory for all the resources specified by the resourceType
   * List.
   *
   * @param resourceType
   * @param profileName
   * @param resourceIds
   * @return
   */
  public Response collectResourceInventory(DirectorResourceType resourceType,
      DefaultInventoryProfile profileName, String resourceIds)
  throws ConnectionFailureException;

  /**
   * Collects the inventory for all the resources specified by the resourceType
   * List.
   *
   * @param resourceType
   * @param profileName
   * @param resourceIds
   * @return
   */
  public Response collectResourceInventory(DirectorResourceType resourceType,
      DefaultInventoryProfile profileName, Collection<String> resourceIds)
  throws ConnectionFailureException;

  /**
   * Collects the inventory for all the resources specified by the resourceType
   * List.
   *
   * @param resourceType
   * @param profileName
   * @param resourceIds
   * @return
   */
  public Response collectResourceInventory(String resourceType,
      String profileName, Collection<String> resourceIds)
  throws ConnectionFailureException;

  /**
   * Gets the JobActivation for the specified Job
   * 
   * @param jobId
   * @param activationId
   * @throws ConnectionFailureException 
   */
  public Response getJobActivation(String jobId, String activationId)
    throws ConnectionFailureException;

  /**
   * Returns a list of events that exist for the given resourceId
   * 
   * @param resourceType
   * @param resourceId
   * @return
   */
  public Response getResourceEvents(DirectorResourceType resourceType,
      String resourceId)
        throws ConnectionFailureException;

  /**
   * Returns an event specified by its Id
   * 
   * @param eventId
   * @return
   */
  public Response getEvent(String eventId)
    throws ConnectionFailureException;
  
  /**
   * Changes the host name of the specified virtual server
   * 
   * @param virtualServerId
   * @param props
   * @return
   */
  public Response updateVirtualServerHostname(String virtualServerId, Properties props)
    throws ConnectionFailureException;
}
