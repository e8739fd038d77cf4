/*
 * Publishes product branding read from the ProductInfo singleton under /productInfo. Plain-text
 * endpoints return the version and the various names. Image endpoints stream the vendor icon, an
 * icon chosen by size, and the splash image from byte arrays. Every handler traces its entry and
 * exit around building a 200 response, and none sets a response language.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.core.resources.ProductInfo;

import java.io.ByteArrayInputStream;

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

@Path("/productInfo") 
public class ProductInfoWebService extends WebService
{
	/**
	 * Fetched once per resource instance; the handlers only read from it.
	 */
	private ProductInfo productInfo = ProductInfo.getInstance();
	@Context
	private Request request;

	private static final String PROPERTY_DEFAULTDIMENSIONS_PATH = "/{type}";

	
	public ProductInfoWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext) {
		super(uriInfo, headers, securityContext);
	}
	
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("/version")
	public Response getVersion() {
		Trace.in(context, request, uriInfo);
		// The version string is the whole plain-text entity, with no JSON wrapping.
		Response response = Response.ok(productInfo.getVersion()).build();
    	Trace.out(response);
    	return response;		
	}
	
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("/shortName")
	public Response getShortName() {
		Trace.in(context, request, uriInfo);
		Response response = Response.ok(productInfo.getShortname()).build();
    	Trace.out(response);
    	return response;		
	}
	
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("/name")
	public Response getName() {
		Trace.in(context, request, uriInfo);
		Response response = Response.ok(productInfo.getName()).build();
    	Trace.out(response);
    	return response;		
	}
	
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("/fullName")
	public Response getFullName() {
		Trace.in(context, request, uriInfo);
		Response response = Response.ok(productInfo.getFullName()).build();
    	Trace.out(response);
    	return response;		
	}

	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("/vendorName")
	public Response getVendorName() {
		Trace.in(context, request, uriInfo);
		Response response = Response.ok(productInfo.getVendorName()).build();
    	Trace.out(response);
    	return response;		
	}

	@GET
	@Produces("image/*")
	@Path("/vendorIcon")
	public Response getVendorIcon() {
		Trace.in(context, request, uriInfo);
		byte[] bytes = productInfo.getVendorIcon();
		Response response = Response.ok(new ByteArrayInputStream(bytes)).build();
    	Trace.out(response);
    	return response;		
	}

	
	@GET
	@Produces("image/*")
	@Path("/icon/{type}")
	public Response getIconByType(@PathParam("type") String type) {
		Trace.in(context, request, uriInfo);
		byte[] bytes = null;
		// Matching ignores case, so LARGE selects the large icon. Any other value, such as small
		// or an unknown word, falls back to the default icon rather than failing.
		if("medium".equalsIgnoreCase(type)){
			bytes = productInfo.getMediumIcon();
		}else if("large".equalsIgnoreCase(type)){
			bytes = productInfo.getLargeIcon();
		}else{
			bytes = productInfo.getIcon();
		}
		Response response = Response.ok(new ByteArrayInputStream(bytes)).build();
    	Trace.out(response);
    	return response;		
	}

	
	@GET
	@Produces("image/*")
	@Path("/splash")
	public Response getSplash() {
		Trace.in(context, request, uriInfo);
		byte[] bytes = productInfo.getSplash();
		Response response = Response.ok(new ByteArrayInputStream(bytes)).build();
    	Trace.out(response);
    	return response;		
	}	
}
