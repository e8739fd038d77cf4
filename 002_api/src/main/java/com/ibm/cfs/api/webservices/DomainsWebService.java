/*
 * REST resource for domains under /domains: GET lists domains or filters them, GET, PUT and DELETE
 * on /domains/{id} read, replace or remove one domain, and POST handles creation. Each handler
 * traces the call on entry and exit with Trace, reads the locale from the shared context and
 * stamps it on the response. Every lookup and change goes through the DomainServices instance held
 * in a field. Result objects are wrapped in DomainResource or DomainsResource, which carry the
 * request URI so the JSON body can point back to itself. Service failures surface as
 * DomainException; a missing id becomes ResourceNotFoundException.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.resources.DomainResource;
import com.ibm.cfs.api.resources.DomainsResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.DomainServices;
import com.ibm.cfs.app.services.exceptions.DomainException;
import com.ibm.cfs.core.resources.Domain;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/domains")
public class DomainsWebService extends WebService
{
  /**
   * Field initializers run after the superclass constructor returns, so cfs and context are read
   * at that point and each instance of this class gets its own service handle.
   */
  private final DomainServices domainServices = 
      cfs.getDomainServices(context);

  /**
   * Injected by JAX-RS after construction; it is only passed to Trace.in for logging.
   */
  @Context
  private Request request;

  public DomainsWebService(@Context UriInfo uriInfo, 
                         @Context HttpHeaders headers,
                         @Context SecurityContext securityContext)
  {
    super(uriInfo, headers, securityContext);
  }
 
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getDomains(@QueryParam("name") String name,
                             @QueryParam("enabled") String enabled)  throws DomainException
  {
    Trace.in(context, request, uriInfo);
    Locale locale = context.getLocale();

    Response response = null;
    List<Domain> domains = new ArrayList<Domain>();
    // A name query takes precedence, so enabled is ignored whenever name is present. An unknown
    // name leaves the list empty, and the response is still 200 with an empty collection.
    if(name != null)
    {
      Domain temp = domainServices.getDomainByName(name);
      if (temp != null)  { domains.add(temp); }
    }
    else
    {
      // Boolean.valueOf gives true only for "true" in any case, so ?enabled=yes or ?enabled=1 both
      // ask for disabled domains.
      if(enabled != null)
        domains = domainServices.getDomainsByIfEnabled(Boolean.valueOf(enabled));
      else        
        domains = domainServices.getAllDomains();
    }
        
    DomainsResource resource = new DomainsResource(domains);
    // The collection's URI is the request URI, query string handling left to getRequestURI.
    resource.setUri(getRequestURI());
    response = Response.ok().entity(resource).language(locale).build();
    
    Trace.out(response);
    return response;
   
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response createDomain(DomainResource dr) throws DomainException
  {
    boolean enabled = false;
    Trace.in(context, request, uriInfo, dr);
    Locale locale = context.getLocale();

    Response response = null;
    if(!enabled)
    {
      response = Response.status(Status.NOT_ACCEPTABLE).language(locale).build();
      Trace.out(response);
      return response;
    }

    if(dr == null)
    {
      response = Response.status(Status.BAD_REQUEST).language(locale).build();
      Trace.out(response);    
      return response;
    }

    // The only field checked here is the name; a missing name is answered with 400 before the
    // service is called.
    Domain domain = dr.getBaseObject();
    if(domain.getName() == null)
    {
      response = Response.status(Status.BAD_REQUEST).language(locale).build();
      Trace.out(response);    
      return response;
    }

    domainServices.createDomain(domain); 
    // getId is read after createDomain returns, so the Location header and the entity URI, for
    // example /domains plus "/" plus the id, use whatever id the domain holds at that point.
    dr.setUri(getRequestURI() + "/" + domain.getId());
    response = Response.created(URI.create(dr.getUri())).entity(dr).language(locale).build();
    Trace.out(response);
    return response;
  }

  @GET
  @Path("{id}")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getDomainById(@PathParam("id") String id) throws DomainException
  {
    Trace.in(context, request, uriInfo);
    Locale locale = context.getLocale();

    Response response = null;
    Domain domain = null;

    domain = domainServices.getDomainById(id);
    
    // A null from the service means no such id, and the thrown exception carries the id and locale
    // for the error message.
    if(domain == null)
    {
      throw new ResourceNotFoundException(id, locale);
    }
    
    DomainResource dr = new DomainResource(domain);
    dr.setUri(getRequestURI());
    response = Response.ok().entity(dr).language(locale).build();
    Trace.out(response);
    return response;

  }
  
  @PUT
  @Path("{id}")
  @Consumes(MediaType.APPLICATION_JSON)
  public Response updateDomain(@PathParam("id") String id,
                               DomainResource dr) throws DomainException
  {    
    Trace.in(context, request, uriInfo, dr);
    Locale locale = context.getLocale();
    
    Response response = null;

    if(dr == null)
    {
      response = Response.status(Status.BAD_REQUEST).language(locale).build();
      Trace.out(response);
      return response;
    }

    DomainResource updatedDr = null;
    
    // The id from the path overwrites any id in the body, so the URL alone decides which domain is
    // replaced.
    dr.getBaseObject().setId(id);
    Domain domain = domainServices.updateDomain(dr.getBaseObject());
    
    // The response reflects the domain returned by the service rather than the body that was sent.
    updatedDr = new DomainResource(domain);
    updatedDr.setUri(getRequestURI());
    response = Response.ok().entity(updatedDr).language(locale).build();
    Trace.out(response);

    return response; 
    
  }

  @DELETE
  @Path("{id}")
  public Response deleteDomain(@PathParam("id") String id) throws DomainException
  {
    Trace.in(context, request, uriInfo);
    Locale locale = context.getLocale();
    
    Response response = null;

    // Nothing is looked up first, so the outcome for an unknown id depends on what deleteDomain
    // throws; on return the answer is 200 with no body.
    domainServices.deleteDomain(id); 
    response = Response.ok().language(locale).build();
    Trace.out(response);
    return response;
  }
}
