/*
 * Exposes the billing payment authorizers read-only under /billing/paymentAuthorizers. One GET
 * lists the authorizers returned by BillingServices, and another fetches a single authorizer by
 * id. Each result is wrapped in a resource object stamped with the request URI and returned as
 * JSON in the context locale.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.resources.PaymentAuthorizerResource;
import com.ibm.cfs.api.resources.PaymentAuthorizersResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.core.resources.billing.PaymentAuthorizationException;
import com.ibm.cfs.core.resources.billing.PaymentAuthorizer;

import java.util.List;
import java.util.Locale;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/billing/paymentAuthorizers")
public class PaymentAuthorizersWebService extends WebService
{
    /**
     * Initialized after the WebService constructor returns, so it uses whatever context that
     * constructor prepared.
     */
    private BillingServices billService = cfs.getBillingService(context);
	@Context
	private Request request;
	
	public PaymentAuthorizersWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext) {
		super(uriInfo, headers,securityContext);
	}
	
	@GET
    @Produces(MediaType.APPLICATION_JSON)
	public Response getPaymentAuthorizers() {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		List<PaymentAuthorizer> palist = billService.getPaymentAuthorizers();
		PaymentAuthorizersResource paymentAuthorizers = new PaymentAuthorizersResource(palist);
		// The list resource records the URI this request arrived on, so the returned JSON
		// identifies its own location.
		paymentAuthorizers.setUri(getRequestURI());
        Response response = Response.ok().entity(paymentAuthorizers).language(locale).build();
        Trace.out(response);
        return response;
	}
	
	@GET
	@Path("{authorizerId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response get(@PathParam("authorizerId") String authorizerId) throws PaymentAuthorizationException, ResourceNotFoundException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
        PaymentAuthorizer authorizer = billService.getPaymentAuthorizer(authorizerId);
        // A null lookup becomes a ResourceNotFoundException naming the requested id, instead of a
        // 200 with an empty entity.
        if (authorizer == null) {
            throw new ResourceNotFoundException(authorizerId, locale);
        }
        PaymentAuthorizerResource authorizerResource = new PaymentAuthorizerResource(authorizer);
        // Here the request URI already ends in the authorizer id, so the single resource is
        // stamped with its own address.
        authorizerResource.setUri(getRequestURI());
        Response response = Response.ok().entity(authorizerResource).language(locale).build();
        Trace.out(response);
        return response;
	}
}
