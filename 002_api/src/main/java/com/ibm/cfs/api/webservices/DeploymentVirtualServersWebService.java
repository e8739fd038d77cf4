/*
 * A sub-resource, with no class-level @Path, for the virtual servers of one deployment; a parent
 * locator builds it and passes in the Deployment, the DeploymentServices and the Request. Callers
 * can list the deployment's servers, read one server, and read or replace its credentials. Every
 * method that takes an id first calls findVirtualServer, so an id that is not in this deployment's
 * list gives a ResourceNotFoundException, even if the service knows that id. Responses are JSON,
 * except for the credentials update, which returns a localized plain-text message.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.resources.CredentialsResource;
import com.ibm.cfs.api.resources.VirtualServerResource;
import com.ibm.cfs.api.resources.VirtualServersResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.VirtualServer;

import java.util.List;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

public class DeploymentVirtualServersWebService extends WebService
{
  private Deployment deployment;
  private DeploymentServices deploymentServices;
  /**
   * The Request is passed in through the constructor and kept here because the parent creates this
   * instance, so the container does not inject into its fields.
   */
  private Request request;

  public DeploymentVirtualServersWebService(Request request, UriInfo uriInfo, HttpHeaders headers, SecurityContext securityContext,
      Deployment deployment, DeploymentServices service)
  {
    super(uriInfo, headers, securityContext);
    this.deployment = deployment;
    this.deploymentServices = service;
    this.request = request;
  }

  @GET
  @Produces("application/json")
  public Response getVirtualServers()
  {
    Trace.in(context, request, uriInfo);
    
    // The list comes from the Deployment passed in, not from DeploymentServices.
    List<VirtualServer> virtualServers = deployment.getVirtualServers();
    Locale requestedLocale = context.getLocale();
    VirtualServersResource virtualServersResource = new VirtualServersResource(virtualServers);
    virtualServersResource.setUri(getRequestURI());
    virtualServersResource.setLocale(requestedLocale);
    Response response = Response.ok().entity(virtualServersResource).language(requestedLocale).build();
    
    Trace.out(response);
    return response;
  }

  @GET
  @Path("{virtualServerId}")
  @Produces("application/json")
  public Response getVirtualServer(@PathParam("virtualServerId") String virtualServerId)
  {
    Trace.in(context, request, uriInfo);
    
    // This call only checks membership and its result is ignored; the server returned is then
    // loaded by id from DeploymentServices.
    findVirtualServer(deployment, virtualServerId);
    VirtualServer vs = deploymentServices.getVirtualServer(virtualServerId);
    VirtualServerResource vsResource = new VirtualServerResource(vs);
    vsResource.setUri(getRequestURI());
    Locale requestedLocale = context.getLocale();
    vsResource.setLocale(requestedLocale);
    Response response = Response.ok().entity(vsResource).language(requestedLocale).build();
    
    Trace.out(response);
    return response;
  }

  @GET
  @Path("{virtualServerId}/credentials")
  @Produces("application/json")
  public Response getVirtualServerCredentials(@PathParam("virtualServerId") String virtualServerId)
  {
  	Trace.in(context, request, uriInfo);
  	
  	Locale requestedLocale = context.getLocale();
  	VirtualServer virtualServer = findVirtualServer(deployment, virtualServerId);
  	// Credentials are read from the deployment's own VirtualServer object, not from the service.
  	Credentials creds = virtualServer.getCredentials();
  	
  	CredentialsResource credsResource = new CredentialsResource(creds);
  	credsResource.setUri(getRequestURI());
  	Response response = Response.ok().entity(credsResource).language(requestedLocale).build();
  	
  	Trace.out(response);
  	return response;
  }
  
  /**
   * A linear scan using equals on each server's id; for example, with servers "a" and "b" in the
   * deployment, a request for "c" throws ResourceNotFoundException("c", locale). Each element's
   * getId() must be non-null, or equals throws NullPointerException.
   */
  private VirtualServer findVirtualServer(Deployment deployment, String vsId) {
  	Locale locale = context.getLocale();
		for (VirtualServer vs : deployment.getVirtualServers()) {
			if (vs.getId().equals(vsId)) {
				return vs;
			}
		}
		throw new ResourceNotFoundException(vsId, locale);
	}

	@PUT
  @Path("{virtualServerId}/credentials")
  @Consumes({"application/json"})
  @Produces({"application/json"})
  public Response updateVirtualServerCredentials(@PathParam("virtualServerId") String virtualServerId, CredentialsResource credsResource) throws DeploymentException
  {

  	Trace.in(context, request, uriInfo, credsResource);
  	
  	// The membership check runs before the update, so credentials are never changed for a server
  	// outside this deployment.
  	findVirtualServer(deployment, virtualServerId);
  	// getBaseObject gives the domain Credentials, which the service updates by deployment id and
  	// server id; a DeploymentException propagates to the caller.
  	deploymentServices.updateVirtualServerCredentials(deployment.getId(), virtualServerId, credsResource.getBaseObject());

  	Locale locale = context.getLocale();
  	// The success message is looked up for the caller's locale with the server id filled in, and
  	// sent as plain text even though the method declares JSON.
  	return Response.ok().type(MediaType.TEXT_PLAIN)
  			.entity(Messages.getInstance().getString(locale, "success.virtual.machine.updated",
  					new Object[] { virtualServerId }))
  			.language(locale).build();
  }
}
