/*
 * Exposes GET and PUT on the advancedFeatures path. GET builds a resource holding only the request
 * URI and the caller's locale, and sets no enabled value on it. PUT copies the parsed enabled flag
 * into the global AdvancedFeatures setting, which affects every later request, and replies with an
 * empty 200 response. Trace.in and Trace.out bracket each call.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.resources.AdvancedFeaturesResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.util.AdvancedFeatures;

import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/advancedFeatures")
public class AdvancedFeaturesWebService extends WebService {

    /**
     * JAX-RS injects this per request, and it is passed to Trace.in alongside the context and
     * uriInfo held by WebService.
     */
    @Context
    private Request request;

    public AdvancedFeaturesWebService(@Context UriInfo uriInfo, @Context HttpHeaders httpHeaders,
            @Context SecurityContext securityContext) {
        super(uriInfo, httpHeaders, securityContext);
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAdvancedFeatures() {
        Trace.in(context, request, uriInfo);
        Locale requestedLocale = context.getLocale();
        AdvancedFeaturesResource advancedFeaturesResource = new AdvancedFeaturesResource();
        advancedFeaturesResource.setUri(getRequestURI());
        advancedFeaturesResource.setLocale(requestedLocale);
        // The response language is set to the requested locale, the same locale stored on the
        // resource.
        Response response = Response.ok().entity(advancedFeaturesResource).language(requestedLocale).build();
        Trace.out(response);
        return response;
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public Response setAdvancedFeatures(AdvancedFeaturesResource advancedFeaturesResource) {
        Trace.in(context, request, uriInfo, advancedFeaturesResource);
        Locale requestedLocale = context.getLocale();
        // A null body throws NullPointerException here, before any response is built or traced
        // out.
        AdvancedFeatures.setEnabled(advancedFeaturesResource.isEnabled());
        Response response = Response.ok().language(requestedLocale).build();
        Trace.out(response);
        return response;
    }

}
