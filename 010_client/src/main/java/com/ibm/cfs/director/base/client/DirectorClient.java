package com.ibm.cfs.director.base.client;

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
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.Collection;
import java.util.Properties;

/**
 * Typed view of the Director REST API: its methods return parsed resources and can throw
 * ParserException. getRawClient returns the HttpDirectorClient, whose matching methods return the
 * unparsed Response.
 */
public interface DirectorClient
  extends HttpClient
{
  /**
   * @see HttpClient#getISDAPIVersion()
   */
  public String getDirectorVersion();

  /**
   * Gets the rest compatibilities for the Director.
   * 
   */
  public RestCompatibilities getRestCompatibilities()
    throws ParserException;

  /**
   * @see HttpClient#getRawClient()
   */
  public HttpDirectorClient getRawClient();

  /**
   * Delete resource using REST API DELETE /resources/{resourceType}/{resourceId}.
   */
  public Response deleteResource(String resourceType, String resourceId)
    throws ConnectionFailureException;

  /**
   * Returns the JobActivation object for the given jobId and 
   * activationId
   * 
   * @param jobId
   * @param activationId
   * @return
   * @throws ConnectionFailureException
   * @throws ParserException 
   */
  public JobActivation getJobActivation(String jobId, String activationId)
    throws ConnectionFailureException, 
    ParserException;

  /**
   * Get all the servers that are currently contained in the System Director.
   * <br>Using /resources/Server
   */
  public RESTResourceList<Server> getServers()
    throws ParserException, ConnectionFailureException;

  /**
   * Get the Server specified by the given Id
   * <br>Using /resources/Server/{Id}
   */
  public Server getServer(String serverId)
    throws ParserException, ConnectionFailureException;

  /**
   * Get the job specified by the given Id
   * <br>Using /resources/Job/{Id}
   */
  public Job getJob(String jobId)
    throws ParserException, ConnectionFailureException;

  /**
   * Get all the jobs that are currently contained in the System Director.
   * <br>Using /resources/Job
   */
  public RESTResourceList<Job> getJobs()
    throws ParserException, ConnectionFailureException;

  /**
   * Get all the resources that are of the specified type contained in the System Director.
   */
  public RESTResourceList<DirectorResource> getResourcesByType(DirectorResourceType resourceType)
    throws ParserException, ConnectionFailureException;

  /**
   * Get specified resources of the specified type from the System Director.
   */
  public RESTResourceList<DirectorResource> getResourcesByType(
    DirectorResourceType resourceType, Collection<String> resourceIds)
    throws ParserException, ConnectionFailureException;

  /**
   * Start a discovery operation on the specified address value.
   */
  public DiscoveryStatus discoverNetworkResources(Collection<String> address)
    throws ParserException, ConnectionFailureException;

  /**
   * Start a discovery operation on the specified address value and limit it to the
   * specified types of resources specified.
   */
  public DiscoveryStatus discoverNetworkResources(
    Collection<String> address, Collection<DirectorResourceType> resourceTypes)
    throws ParserException, ConnectionFailureException;

  /**
   * Get the current status of a discovery operation specified by the id.
   */
  public DiscoveryStatus getDiscoveryStatus(String discoveryId)
    throws ParserException, ConnectionFailureException;

  /**
   * Start an access granting operation on the specified address value and using the
   * specified username and password.
   * <p>The returned object contains the access request id that can be used to get the
   * status of the access request.
   */
  public AccessStatus requestSystemAccess(String address, String username, String password)
    throws ParserException, ConnectionFailureException;

  /**
   * Get the current status of a request access granting operation specified by the id.
   * 
   * @param resourceType
   * @param resourceId
   * @param accessRequestId
   */
  public AccessStatus getRequestAccessDetails(
    DirectorResourceType resourceType, String resourceId, String accessRequestId)
    throws ParserException, ConnectionFailureException;


  /**
   * Get all the ResourceDefinitions that are currently contained in the System Director.
   * <br>Using /resources/ResourceDefinition
   * 
   * @throws ConnectionFailureException
   */
  public RESTResourceList<DirectorResourceDefinition> getResourceDefinitions()
    throws ParserException, ConnectionFailureException;

  /**
   * Get the inventory profiles that are currently contained in the System Director.
   * 
   * @throws ConnectionFailureException
   */
  public RESTResourceList<InventoryProfile> getInventoryProfiles()
    throws ParserException, ConnectionFailureException;

  /**
   * Get all the groups that are currently contained in the System Director.
   * <br>Using /resources/Group
   */
  public RESTResourceList<Group> getGroups()
    throws ParserException, ConnectionFailureException;

  /**
   * Get the resources in the specified system group defined in Defaultgroup
   * <br>Using /resources/Group/{groupId}/resources
   */
  public RESTResourceList<DirectorResource> getGroupResources(DefaultGroup groupId)
    throws ParserException, ConnectionFailureException;

  /**
   * Get the resource specified by the given type and id.
   * <br>Using /resources/{resourceType}/{resourceId}
   */
  public DirectorResource getResource(DirectorResourceType resourceType, String resourceId)
    throws ParserException, ConnectionFailureException;

  /**
   * Get the resource specified by the given type and id.
   * <br>Using /resources/{resourceType}/{resourceId}
   */
  public DirectorResource getResource(String resourceType, String resourceId)
    throws ParserException, ConnectionFailureException;

  /**
   * Get the resource specified by the given id. This uses the System Director into
   * an ID specific URL mapping.
   */
  public DirectorResource getResource(String resourceId)
    throws ParserException, ConnectionFailureException;

  /**
   * Gets all the resources for the given relationship.
   * 
   * <br>
   * <code>
   *   /resources/{resourceType}/{resourceId}/resources/{relationship}
   * </code>
   * </br>
   * @param resourceType
   * @param resourceId
   * @param relationship
   * @return
   */
  public RESTResourceList<DirectorResource> getRelatedResource(
    DirectorResourceType resourceType, String resourceId, DirectorResourceType relationship)
    throws ParserException, ConnectionFailureException;

  /**
   * Gets all the resources for the given relationship. Type of relationship is a string 
   * resource type.
   * <br>
   * /resources/{resourceType}/{resourceId}/resources/{relationship}
   * </br>
   * @param resourceType
   * @param resourceId
   * @param relationship
   * @return
   */
  public RESTResourceList<DirectorResource> getRelatedResource(
    DirectorResourceType resourceType, String resourceId, String relationship)
    throws ParserException, ConnectionFailureException;

  /**
   * Gets all the resources for the given relationship.
   * 
   * <br>
   * <code>
   * /resources/{resourceType}/{resourceId}/resources/{relationship}/{relatedResourceType}
   * </code>
   * 
   * @param resourceType
   * @param resourceId
   * @param relationship
   * @param relatedResourceType
   * @return
   */
  public RESTResourceList<DirectorResource> getRelatedResource(
    DirectorResourceType resourceType, String resourceId,
    String relationship, DirectorResourceType relatedResourceType)
    throws ParserException, ConnectionFailureException;

  /**
   * Gets all the resources for the given relationship.
   * 
   * <br>
   * <code>
   * /resources/{resourceType}/{resourceId}/resources/{relationship}/{relatedResourceType}
   * </code>
   * 
   * @param resourceType
   * @param resourceId
   * @param relationship
   * @param relatedResourceType
   * @param fieldOrder
   * @param includeDetails
   * @return
   */
  public RESTResourceList<DirectorResource> getRelatedResources(
    DirectorResourceType resourceType, String resourceId,
    String relationship, DirectorResourceType relatedResourceType, String fieldOrder, boolean includeDetails)
    throws ParserException, ConnectionFailureException;

  /**
   * Collects the inventory for all resources that are in the specified group.
   *
   * @param groupId
   * @param profileName
   * @return
   */
  public Job collectGroupInventory(DefaultGroup groupId, HttpDirectorClient.DefaultInventoryProfile profileName)
    throws ParserException, ConnectionFailureException;
  
  /**
   * Collects the inventory for all resources that are in the specified group.
   * 
   * @param groupId
   * @param profileName
   * @return
   */
  public Job collectGroupInventory(String groupId, String profileName)
  throws ParserException, ConnectionFailureException;

  /**
   * Collects the inventory for all the resources specified by the resourceType
   * List.
   * 
   * @param resourceType
   * @param profileName
   * @param resourceId
   * @return
   */
  public Job collectResourceInventory(DirectorResourceType resourceType,
      HttpDirectorClient.DefaultInventoryProfile profileName, String resourceId)
  throws ParserException, ConnectionFailureException;

  /**
   * Collects the inventory for all the resources specified by the resourceType
   * List.
   * 
   * @param resourceType
   * @param profileName
   * @param resourceIds
   * @return
   */
  public Job collectResourceInventory(DirectorResourceType resourceType,
      HttpDirectorClient.DefaultInventoryProfile profileName, Collection<String> resourceIds)
  throws ParserException, ConnectionFailureException;

  /**
   * Collects the inventory for all the resources specified by the resourceType
   * List.
   * 
   * @param resourceType
   * @param profileName
   * @param resourceIds
   * @return
   */
  public Job collectResourceInventory(String resourceType,
      String profileName, Collection<String> resourceIds)
  throws ParserException, ConnectionFailureException;

  /**
   * Returns a list of events that exist for the given resourceId
   * 
   * @param resourceType
   * @param resourceId
   * @return
   */
  public RESTResourceList<Event> getResourceEvents(DirectorResourceType resourceType,
      String resourceId)
  throws ParserException, ConnectionFailureException;

  /**
   * Returns the event specified by the eventId
   * 
   * @param eventId
   * @return
   */
  public Event getEvent(String eventId)
  throws ParserException, ConnectionFailureException;
  
  /**
   * Changes the host name of the virtual server where it is running
   * 
   * @param vsId id of the virtual server
   * @param properties hostName
   * @return
   */
  public Response updateVirtualServerHostname(String vsId, Properties properties)
  throws ConnectionFailureException;

  /**
   * Known Director releases, each carrying the dotted version text that parse matches against.
   */
  public static enum DirectorVersion 
  {
    /**
     * Declaration order sets ordinal() and compareTo(), which here run oldest to newest. A new
     * constant also needs a branch in parse and in parseFromISDAPIVersion and a case in
     * parseISDAPIVersionFromDirectorVersion. Otherwise parse never returns it, and the other two
     * methods fall through to their defaults.
     */
    V612("6.1.2"), V63("6.3.0.0"), V631("6.3.1.0"), V632("6.3.2.0"), V633("6.3.3.0"), V634("6.3.4.0");
    
    /**
     * Set only by the constructor. This is the text returned by toString and used by every string
     * comparison below.
     */
    private String version;
    
    private DirectorVersion(String directorVersion)
    {
      version = directorVersion;
    }
    
    /**
     * Returns the dotted version text, not the constant name, so parse(v.toString()) gives back v
     * for every constant.
     */
    @Override
    public String toString()
    {
      return version;
    }
    
    /**
     * Parses and creates an <c>DirectorVersion</c> instance for the given
     * <var>versionString</var>.
     * 
     * @param versionString
     * @return If the version string is invalid <c>null</c> is returned.
     */
    public static DirectorVersion parse(String versionString)
    {
      if (V612.toString().equalsIgnoreCase(versionString))
      {
        return V612;
      }
      else if (V63.toString().equalsIgnoreCase(versionString))
      {
        return V63;
      }
      else if (V631.toString().equalsIgnoreCase(versionString))
      {
        return V631;
      }
      else if (V632.toString().equalsIgnoreCase(versionString))
      {
        return V632;
      }
      else if (V633.toString().equalsIgnoreCase(versionString))
      {
        return V633;
      }
      else if (V634.toString().equalsIgnoreCase(versionString))
      {
        return V634;
      }
      
      // Callers must handle null for any text not listed above.
      return null;
    }
    
    /**
     * This is not a full inverse of parseISDAPIVersionFromDirectorVersion. V63 and V631 both go to
     * ISDAPIVersion.V63, and that constant's text can match at most one DirectorVersion string, so
     * the round trip cannot give back both.
     */
    public static DirectorVersion parseFromISDAPIVersion(ISDAPIVersion version)
    {
      // The match is on text. The ISD API version's string form is compared, ignoring case, with
      // each DirectorVersion string, so it must read exactly like one of them to match.
      if (V63.toString().equalsIgnoreCase(version.toString())) 
      {
        return V63;
      }
      else if (V631.toString().equalsIgnoreCase(version.toString())) 
      {
        return V631;
      }
      else if (V632.toString().equalsIgnoreCase(version.toString())) 
      {
        return V632;
      }
      else if (V633.toString().equalsIgnoreCase(version.toString())) 
      {
        return V633;
      }
      else if (V634.toString().equalsIgnoreCase(version.toString())) 
      {
        return V634;
      }
      else
      {
        // Any text that is not one of the four 6.3 strings lands here, so V612 is a default rather
        // than a match. This method never returns null, unlike parse. A null argument throws
        // NullPointerException at the first toString call above.
        return V612;
      }
    }
    
    public static ISDAPIVersion parseISDAPIVersionFromDirectorVersion(DirectorVersion version)
    {
      // A null version throws NullPointerException here, since switching on a null enum does.
      switch (version)
      {
      
        case V612:
          return ISDAPIVersion.V621;
        case V63:
          return ISDAPIVersion.V63;  
        // V631 shares ISDAPIVersion.V63 with V63, so the ISD API version alone cannot tell these
        // two releases apart.
        case V631:
          return ISDAPIVersion.V63;
        case V632:
          return ISDAPIVersion.V632;
        case V633:
          return ISDAPIVersion.V633;
        case V634:
          return ISDAPIVersion.V634;
      }
      // Unreachable while every constant has a case above; it is here to satisfy the compiler. A
      // constant added without a case would silently map to ISDAPIVersion.V632.
      return ISDAPIVersion.V632;
    }
  }

}
