/*
 * A JAX-RS resource at /expirationPolicies that lists expiration policies, returns one by id, and
 * replaces one through PUT, all as JSON. Every handler wraps its work in Trace.in and Trace.out.
 * Each one reads or writes through the ExpirationPolicyServices taken from the inherited cfs
 * field, and puts the result into a resource wrapper tagged with a locale. A lookup by id scans
 * the whole list from the service instead of asking it for a single policy.
 */
package com.ibm.cfs.api.webservices;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.ExpirationPoliciesResource;
import com.ibm.cfs.api.resources.ExpirationPolicyResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.core.resources.ExpirationPolicy;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/expirationPolicies")
public class ExpirationPolicyWebService extends WebService {
   /**
    * Java runs field initializers after the superclass constructor, so cfs must already be set by
    * WebService's constructor when this line runs.
    */
   private final ExpirationPolicyServices expirationPolicyServices = cfs.getExpirationPolicyServices();

   /**
    * Injected per request by JAX-RS. It is used only as an argument to Trace.in.
    */
   @Context
   private Request request;

   public ExpirationPolicyWebService(@Context UriInfo uriInfo,
               @Context HttpHeaders headers,
               @Context SecurityContext securityContext) {
      super(uriInfo,headers,securityContext);
   }



   /**
    * Updates an expiration policy.
    *
    * @param epr (must not be null)
    * @response.representation.200.doc     The updated expiration policy resource
    * @response.representation.200.mediaType  application/json
    * @response.representation.200.qname      g:the expirationPolicy
    *
    * @wado.apiref
    * @wado.uri PUT cfs/api/expirationPolicies/{id}
    *
    */
   @PUT
   @Path("{id}")
   @Consumes(APPLICATION_JSON)
   public Response updateExpirationPolicy(ExpirationPolicyResource epr, @PathParam("id") String id) {
       Trace.in(context, request, uriInfo, epr);

       try {
           // Any RuntimeException from the service becomes a WebServicesException with a localized
           // update-failed key. On success the reply echoes the submitted resource rather than
           // re-reading the stored policy.
           expirationPolicyServices.updateExpirationPolicy(epr.getBaseObject(), id);
       } catch (RuntimeException e) {
           throw new WebServicesException(locale, "expiration.policy.error.update.failed");
       }

       Locale l = context.getLocale();
       Response response = Response.ok().entity(epr).language(l).build();
       Trace.out(response);
       return response;
   }



   /**
    * Get all expiration policies
    *
    * @response.representation.200.doc     List expiration resource
    * @response.representation.200.mediaType application/json
    * @response.representation.200.qname     g:the list of expirationPolicies
    *
    * @wado.apiref
    * @wado.uri GET cfs/api/expirationPolicies
    *
    */
   @GET
   @Produces(APPLICATION_JSON)
   public Response getAllExpirationPolicies() {
       Trace.in(context, request, uriInfo);

       List<ExpirationPolicy> expirationPolicyList = expirationPolicyServices.getAllExpirationPolicies();
       Locale l = context.getLocale();
       // A null list is reported as an initialization failure. An empty list is not an error and
       // gives a 200 response with an empty collection.
       if (expirationPolicyList == null) {
         throw new WebServicesException(l, "expiration.policy.error.init.failed");
       }

       // Create an ExpirationPoliciesResource
       ExpirationPoliciesResource epsr = new ExpirationPoliciesResource(expirationPolicyList);
       Response response = Response.ok().entity(epsr).language(l).build();
       Trace.out(response);
       return response;
   }



   /**
    * Get a expiration policy
    *
    * @response.representation.200.doc     Return one expiration resource by id
    * @response.representation.200.mediaType application/json
    * @response.representation.200.qname     g:the expirationPolicy
    *
    * @wado.apiref
    * @wado.uri GET cfs/api/expirationPolicies/{id}
    *
    */
  @GET
  @Path("{id}")
  @Produces(APPLICATION_JSON)
  public Response getExpirationPolicy(@PathParam("id") String id) {
      Trace.in(context, request, uriInfo);
      Response response;

      // The full list is fetched on every call, so the lookup cost grows with the number of
      // policies.
      List<ExpirationPolicy> expirationPolicyList = expirationPolicyServices.getAllExpirationPolicies();

      if (expirationPolicyList == null) {
        throw new WebServicesException(locale, "expiration.policy.error.init.failed");
      }

      // The scan runs linearly and returns on the first policy whose id equals the path id. For
      // example, with ids "1", "2", "3" and a request for "3", it returns after three comparisons.
      Iterator<ExpirationPolicy> epIter = expirationPolicyList.iterator();
      while (epIter.hasNext()) {
          ExpirationPolicy ep = epIter.next();
          if (ep.getId().equals(id)) {
            ExpirationPolicyResource epr = new ExpirationPolicyResource(ep);
            // The resource's URI is set to the request URI, so the returned policy links back to
            // this endpoint.
            epr.setUri(getRequestURI());
            epr.setLocale(locale);
            response = Response.ok().entity(epr).language(locale).build();
            Trace.out(response);
            return response;
          }
      }

      // This is reached only when no policy id matched, so an unknown id becomes a not-found error
      // instead of an empty 200.
      throw new ResourceDoesNotExistException(id, locale);
  }
}
