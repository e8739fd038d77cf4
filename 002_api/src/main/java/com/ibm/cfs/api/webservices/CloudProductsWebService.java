/*
 * Serves the billing product catalog read-only, as JSON, under /billing/cloudProducts. One handler
 * lists every product and the other returns a single product by its path id. Both fetch the
 * catalog from the billing service taken in the constructor, wrap the result in a resource
 * carrying the request URI, and tag the response with the context's locale.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.resources.CloudProductResource;
import com.ibm.cfs.api.resources.CloudProductsResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.ProductCatalog;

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

@Path("/billing/cloudProducts")
public class CloudProductsWebService extends WebService {

	// =========================================================================
	// +++++ CLASS ATTRIBUTES +++++
	// =========================================================================
	private BillingServices billService;
	/**
	 * Injected by JAX-RS and passed only to Trace.in.
	 */
	@Context
	private Request request;

	// =========================================================================
	// +++++ CONSTRUCTORS +++++
	// =========================================================================
	public CloudProductsWebService(
			@Context UriInfo uriInfo,
			@Context HttpHeaders headers,
			@Context SecurityContext securityContext){
		// cfs and context are inherited from WebService and are read on the next line, so this
		// call comes first.
		super(uriInfo, headers, securityContext);
		this.billService = cfs.getBillingService(context);
	}

	// =========================================================================
	// +++++ PUBLIC METHODS +++++
	// =========================================================================
	/**
	 * Get the product list
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAccounts() {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		// Get Catalog
		ProductCatalog catalog = billService.getProductCatalog();
		// The catalog is fetched on every request rather than cached in a field.
		List<CloudProduct> products = catalog.list();
		
		CloudProductsResource cloudProducts = new CloudProductsResource(products);
		cloudProducts.setUri(getRequestURI());
		
		Response response = Response.ok().entity(cloudProducts).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Get a single product
	 *
	 * @param prodId
	 *            is the object id.
	 */
	@GET
	@Path("{prodId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAccount(@PathParam("prodId") String prodId) {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		// Get Catalog
		ProductCatalog catalog = billService.getProductCatalog();
		// The {prodId} template has no pattern, so any single path segment is passed to
		// catalog.getProduct as given.
		CloudProductResource cloudProduct = new CloudProductResource(catalog.getProduct(prodId));
		cloudProduct.setUri(getRequestURI());
		
		Response response = Response.ok().entity(cloudProduct).language(locale).build();
		Trace.out(response);
		return response;
	}
}
