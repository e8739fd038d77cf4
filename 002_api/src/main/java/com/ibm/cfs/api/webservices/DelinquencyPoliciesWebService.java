/*
 * A read-only JSON resource at /billing/delinquencyPolicies that lists every delinquency policy or
 * returns one by id. Both methods take their data from the BillingServices bound to this request's
 * context, wrap it in a resource object carrying the request URI, and send the caller's locale as
 * the response language.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.resources.DelinquencyPoliciesResource;
import com.ibm.cfs.api.resources.DelinquencyPolicyResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.core.resources.billing.DelinquencyPolicy;

import java.util.List;
import java.util.Locale;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/billing/delinquencyPolicies")
public class DelinquencyPoliciesWebService extends WebService {
	private BillingServices billService;
	/**
	 * JAX-RS injects this per request; it is used only for tracing.
	 */
	@Context private Request request;

	public DelinquencyPoliciesWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers,
			@Context SecurityContext securityContext) {
		super(uriInfo, headers, securityContext);
		// The billing service is created for this request's context, so each request gets its own
		// instance.
		billService = cfs.getBillingService(context);
	}

	@GET
	@Produces("application/json")
	public Response getDelinquencyPolicies() {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		// The whole list is wrapped at once; an empty list still gives an OK response.
		List<DelinquencyPolicy> dplist = billService.getDelinquencyPolicies();
		DelinquencyPoliciesResource deliquencyPolicies = new DelinquencyPoliciesResource(dplist);
		deliquencyPolicies.setUri(getRequestURI());
		Response response = Response.ok().entity(deliquencyPolicies).language(locale).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path("{policyId}")
	@Produces("application/json")
	public Response getDelinquencyPolicy(@PathParam("policyId") String policyId) {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		DelinquencyPolicy policy = billService.getDelinquencyPolicy(policyId);
		// A null result from the service, meaning an unknown id, becomes a
		// ResourceNotFoundException that names the requested id.
		if (policy == null) {
			throw new ResourceNotFoundException(policyId, locale);
		}
		DelinquencyPolicyResource policyResource = new DelinquencyPolicyResource(policy);
		policyResource.setUri(getRequestURI());
		Response response = Response.ok().entity(policyResource).language(locale).build();
		Trace.out(response);
		return response;
	}
}
