package com.ibm.cfs.api.webservices;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.resources.IPAddressPoolResource;
import com.ibm.cfs.api.resources.IPAddressPoolsResource;
import com.ibm.cfs.api.resources.IPAddressResource;
import com.ibm.cfs.api.resources.IPAddressesResource;
import com.ibm.cfs.api.utils.NetworkConfigurationWebServiceUtils;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.NetworkConfigurationServices;
import com.ibm.cfs.app.services.exceptions.ConfigurationServicesException;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.NetworkConfiguration;

import java.net.URI;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

public class IPAddressPoolWebService extends WebService {

  private NetworkConfigurationServices ipServices;
  private Request request;

  public IPAddressPoolWebService(Request request, UriInfo uriInfo, HttpHeaders headers, SecurityContext securityContext,
          NetworkConfigurationServices ipServices) {
    super(uriInfo, headers, securityContext);
    this.ipServices = ipServices;
    this.request = request;
  }


  /**
   * List all IPAddress Pools
   * @response.representation.200.doc Return all IP address pool resources as a collection
   * @response.representation.200.mediaType application/json
   * @response.representation.200.qname g:the list of IP address pools
   * @wado.additionalrequirementTo createIPAddressPool - To create a new IP Address Pool
   * @wado.apiref
   * @wado.uri GET /cfs/IPAddressPools
   */
  @GET
  @Produces(APPLICATION_JSON)
  public Response getIPAddressPools() {
    Trace.in(context, request, uriInfo);
    Locale l = context.getLocale();

    // The list goes into the collection resource unchecked; an empty list produces an empty
    // collection.
    List<NetworkConfiguration> ipPools = ipServices.getNetworkConfigurations();
    IPAddressPoolsResource ipPoolsResource = new IPAddressPoolsResource(ipPools);
    ipPoolsResource.setUri(getRequestURI());
    Response response = Response.ok().entity(ipPoolsResource).language(l).build();
    Trace.out(response);
    return response;
  }


  /**
   * Returns one ipAddressPool
   * @response.representation.200.doc Returned IP Address Pool
   * @response.representation.200.mediaType application/json
   * @response.representation.200.qname g:The IP Address Pool
   * @wado.additionalrequirementTo createIPAddressPool - To create a new IP Address Pool
   * @wado.apiref
   * @wado.uri GET /cfs/IPAddressPools/{id}
   */
  @GET
  @Path("{id}")
  @Produces(APPLICATION_JSON)
  public Response getIPAddressPool(@PathParam("id") String id) {
    Trace.in(context, request, uriInfo);
    Locale l = context.getLocale();

    // A new helper is built per request from the current context, so it carries this request's
    // locale.
    NetworkConfigurationWebServiceUtils ncwu = new NetworkConfigurationWebServiceUtils(context, ipServices);

    NetworkConfiguration nc = ncwu.findNetworkConfiguration(id);
    IPAddressPoolResource ipPool = new IPAddressPoolResource(nc);
    ipPool.setUri(getRequestURI());
    Response response = Response.ok().entity(ipPool).language(l).build();
    Trace.out(response);
    return response;
  }



  /**
   * Returns a list of all the IP addresses in the given IP Address Pool
   * @response.representation.200.doc The IP address resources
   * @response.representation.200.mediaType application/json
   * @response.representation.200.qname g:the IP address resources
   *
   * @wado.apiref
   * @wado.uri GET cfs/IPAddressPools/{id}/ipAddresses
   */
  @GET
  @Path("{id}/ipAddresses")
  @Produces(APPLICATION_JSON)
  public Response getAllIPs(@PathParam("id") String id, @DefaultValue("false") @QueryParam("unused") boolean unused) {
    // When the unused query parameter is absent it defaults to false.
    Trace.in(context, request, uriInfo);

    NetworkConfigurationWebServiceUtils ncwu = new NetworkConfigurationWebServiceUtils(context, ipServices);

    IPAddressesResource ipsResource = ncwu.getIpAddresses(id, unused);

    ipsResource.setUri(getRequestURI());
    Response response = Response.ok().entity(ipsResource).language(locale).build();
    Trace.out(response);
    return response;
  }



  /**
   * Get the given IP Address if it is associated with the IP Address Pool
   * @response.representation.200.doc Return the IP address resource
   * @response.representation.200.mediaType application/json
   * @response.representation.200.qname g:the IP address Resource
   *
   * @wado.apiref
   * @wado.uri GET cfs/IPAddressPools/{id}/ipAddresses/{ip}
   */
  @GET
  @Path("{id}/ipAddresses/{ip}")
  @Produces(APPLICATION_JSON)
  public Response getAddressByIP(@PathParam("id") String id, @PathParam("ip") String ip) {
    Trace.in(context, request, uriInfo);

    NetworkConfigurationWebServiceUtils ncwu = new NetworkConfigurationWebServiceUtils(context, ipServices);
    IPAddressResource ipResource = ncwu.getAddressByIP(id, ip);
    ipResource.setUri(getRequestURI());
    Response response = Response.ok().entity(ipResource).language(locale).build();
    Trace.out(response);
    return response;
  }



  /**
   * Create a new IP address pool
   * @request.representation.IPAddressPoolResource
   * @request.representation.mediaType application/json
   * @request.representation.qname the IP Address Pool info
   * @response.representation.201.mediaType application/json
   * @response.representation.201.qname g:IPAddressPool
   * @response.representation.400.doc Returned when the posted IP Address Pool entry already exists
   *
   * @wado.postrequirementTo cfsDeleteIPAddressPool - To delete the new IP Address Pool
   * @wado.apiref
   * @wado.uri POST /cfs/IPAddressPools
   */
  @POST
  @Consumes(APPLICATION_JSON)
  @Produces(APPLICATION_JSON)
  public Response createIPAddressPool(IPAddressPoolResource newIPPoolResource) throws ConfigurationServicesException {
    Trace.in(context, request, uriInfo, newIPPoolResource);
    Locale l = context.getLocale();

    // Only the name of the posted pool is passed on for creation; other fields in the body are
    // ignored. The stored pool is read back by its new id.
    NetworkConfiguration nc = newIPPoolResource.getBaseObject();

    // Check if ip address pool with same name exists already
    try {
      // Any IllegalArgumentException raised anywhere in this block becomes a 400
      // "ip.already.exists", not only one from the add call.
      String ipPoolId = ipServices.addNetworkConfiguration(nc.getName());
      nc = ipServices.getNetworkConfigurationByID(ipPoolId);
      newIPPoolResource = new IPAddressPoolResource(nc);
      // The resource URI and the Location header are built the same way. For example, a request to
      // .../IPAddressPools that creates id 7 gives .../IPAddressPools/7.
      newIPPoolResource.setUri(getRequestURI() + "/" + ipPoolId);
      Response response = Response.created(URI.create(getRequestURI() + "/" + ipPoolId)).entity(newIPPoolResource)
              .language(l).build();
      Trace.out(response);
      return response;
    } catch (IllegalArgumentException e) {
      throw new BadRequestException(l, "ip.already.exists", nc.getName());
    }
  }



  /**
   * Add IP addresses to an existing IP address pool
   * @request.representation.IPAddressesResource
   * @request.representation.mediaType application/json
   * @request.representation.qname The new IP IP address info
   * @response.representation.201.mediaType application/json
   * @response.representation.201.qname g:IP address
   * @response.representation.400.doc Returned when the posted IP address info is invalid
   *
   * @wado.postrequirementTo cfsDeleteIPAddress - To delete the new IP address
   * @wado.apiref
   * @wado.uri POST /cfs/IPAddressPools/{id}/ipAddresses
   */
  @POST
  @Path("{id}/ipAddresses")
  @Consumes(APPLICATION_JSON)
  @Produces(APPLICATION_JSON)
  public Response createIPAddress(@PathParam("id") String id, IPAddressesResource ips) {
    Trace.in(context, request, uriInfo, ips);

    NetworkConfigurationWebServiceUtils ncwu = new NetworkConfigurationWebServiceUtils(context, ipServices);
    // The addresses are created before the response is assembled, so a failure here leaves the
    // method without a response.
    ncwu.createIpAddresses(id, ips);

    IPAddressesResource ipsResource = new IPAddressesResource();
    ipsResource.setUri(getRequestURI());

    // The response lists the posted addresses, not values read back after creation. Each URI is
    // the request URI plus "/" and the address, e.g. .../ipAddresses/10.0.0.5. The same is used in
    // the entity.
    for (IPAddressResource ipr : ips.getResources()) {
      IPAddress ip = ipr.getBaseObject();
      IPAddressResource resource = new IPAddressResource(ip);
      resource.setUri(URI.create((getRequestURI() + "/" + ip.getAddress())).toString());
      ipsResource.add(resource);
    }
    // Location points at the collection URI, not at any single new address.
    Response response = Response.created(URI.create(ipsResource.getUri())).entity(ipsResource).language(locale)
            .build();
    Trace.out(response);
    return response;
  }



  /**
   *
   * Updates the given IP Address. The IP address must already be associated with the IP Address Pool.
   * @response.representation.200.doc Return the updated IP address resource
   * @response.representation.200.mediaType application/json
   * @response.representation.200.qname the IP address Resource
   *
   * @wado.apiref
   * @wado.uri PUT cfs/IPAddressPools/{id}/ipAddresses/{ip}
   */
  @PUT
  @Path("{id}/ipAddresses/{ip}")
  @Consumes(APPLICATION_JSON)
  @Produces(APPLICATION_JSON)
  public Response updateIPAddress(@PathParam("id") String id, @PathParam("ip") String ip, IPAddressResource ipr) throws ConfigurationServicesException {
    Trace.in(context, request, uriInfo, ipr);

    NetworkConfigurationWebServiceUtils ncwu = new NetworkConfigurationWebServiceUtils(context, ipServices);
    // The address in the path overrides any address in the body.
    ipr.getBaseObject().setAddress(ip);
    // The helper builds the whole response, so status and entity for updates are decided there.
    Response response = ncwu.updateIPAddress(id, ip, ipr);
    Trace.out(response);
    return response;
  }




  /**
   * Removes an IP Address Pool.
   * @response.representation.200.doc      Represents the outcome of the request in free text
   * @response.representation.200.mediaType text/plain
   * @response.representation.200.qname     g:a plain text
   *
   * @wado.apiref
   * @wado.uri DELETE cfs/ipAddressPool/{id}
   */
  @DELETE
  @Path("{id}")
  @Produces(APPLICATION_JSON)
  public Response deleteIPAddressPool(@PathParam("id") String id) throws ConfigurationServicesException {
    Trace.in(context, request, uriInfo);
    Locale l = context.getLocale();

    ipServices.deleteNetworkConfiguration(id);
    // The entity is a localized plain-text message, so the type is set to text/plain, overriding
    // the declared JSON media type.
    Response response = Response.ok().type("text/plain").entity(MESSAGES.getString(l, "success")).language(l).build();
    Trace.out(response);
    return response;
  }



  /**
   * Removes an IP address from an IP Address Pool.
   *
   * @response.representation.200.doc      Represents the outcome of the request
   *
   * @wado.apiref
   * @wado.uri DELETE cfs/ipAddressPool/{id}/ipAddresses/{ip}
   */
  @DELETE
  @Path("{id}/ipAddresses/{ip}")
  @Produces(APPLICATION_JSON)
  public Response deleteIPAddress(@PathParam("id") String id, @PathParam("ip") String ip) {
    Trace.in(context, request, uriInfo);

    NetworkConfigurationWebServiceUtils ncwu = new NetworkConfigurationWebServiceUtils(context, ipServices);
    // As with update, the helper decides the status and body of the delete response.
    Response response = ncwu.deleteIPAddress(id, ip);
    Trace.out(response);
    return response;
  }
}
