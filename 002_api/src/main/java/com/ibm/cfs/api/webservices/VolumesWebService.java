/*
 * Serves the /volumes REST resource, listing, reading, creating, updating and deleting volumes
 * through VolumeServices. VolumeServices comes from the CFS instance and request context that the
 * WebService base constructor prepares. Each handler reads the locale resolved from
 * Accept-Language, brackets its work with Trace.in and Trace.out, and tags the response with that
 * locale. Read handlers wrap domain objects in resource classes that carry the request URI. Write
 * handlers unwrap the posted resource with getBaseObject before calling the service.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.resources.VolumeResource;
import com.ibm.cfs.api.resources.VolumesResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.VolumeServices;
import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.core.resources.Volume;

import java.net.URI;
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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path( "/volumes" )
public class VolumesWebService extends WebService {

	@Context
	private Request request;
	/**
	 * Field initializers run after the super constructor returns, so cfs and context are already
	 * set when the volume services are fetched here.
	 */
	private VolumeServices volServices = cfs.getVolumeServcies( context );

	public VolumesWebService( @Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext ) throws VolumeException {
		super(uriInfo, headers, securityContext);
	}

	@GET	
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVolumes() throws VolumeException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();

		// List of all volumes
		List<Volume> volumes = volServices.getVolumes();

		VolumesResource volsResource = new VolumesResource( volumes );
		// The URI carries no query string and no single trailing slash, because getRequestURI()
		// strips both.
		volsResource.setUri( getRequestURI() );
		volsResource.setLocale(requestedLocale);
		Response response = Response.ok().entity( volsResource ).language( requestedLocale ).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path( "{id}" )
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVolume( @PathParam( "id" ) String id ) throws VolumeException {
		Trace.in( context, request, uriInfo );
		Locale requestedLocale = context.getLocale();

		// Specific volume
		Volume volume = volServices.getVolumeById( id );
		// A null from the service becomes a not-found error naming the requested id, rather than
		// an empty 200 response.
		if ( volume == null )
			throw new ResourceNotFoundException( id, requestedLocale );
		VolumeResource volResource = new VolumeResource( volume );
		volResource.setUri( getRequestURI() );
		volResource.setLocale( requestedLocale );
		Response response = Response.ok().entity( volResource ).language( requestedLocale ).build();
		Trace.out( response );
		return response;
	}

	@POST
	@Consumes( MediaType.APPLICATION_JSON )
	@Produces( MediaType.APPLICATION_JSON )
	public Response createVolume( VolumeResource resource ) throws VolumeException {
		Trace.in( context, request, uriInfo, resource );
		Locale requestedLocale = context.getLocale();
		Response response;

		Volume vol = resource.getBaseObject();

		volServices.createVolume( vol );
		// The Location header joins the cleaned request URI and the id taken from the request
		// body, so .../volumes and v1 give .../volumes/v1; the response has no body.
		response = Response.created( URI.create( getRequestURI() + "/" + resource.getId() ) ).language( requestedLocale ).build();
		Trace.out( response );
		return response;
	}

	@PUT
	@Path( "{id}" )
	@Consumes( { MediaType.APPLICATION_JSON } )
	public Response updateVolume( @PathParam( "id" ) String id, VolumeResource resource ) throws VolumeException {
		Trace.in( context, request, uriInfo, resource );
		Locale requestedLocale = context.getLocale();
		Response response;

		try {

			Volume vol = resource.getBaseObject();
			// The id in the path overrides any id in the body, so the path decides which volume is
			// updated.
			vol.setId( id );
			// Update volume
			volServices.updateVolume( vol );
		}
		catch ( IllegalArgumentException e ) {
			// An IllegalArgumentException from unwrapping, setting the id or running the update is
			// reported to the client as a bad request with a localized message.
			throw new BadRequestException( requestedLocale, "no.required.paramater.name.specified" );
		}
		// Success returns 200 with a localized plain-text message instead of the updated resource.
		response = Response.ok().type( MediaType.TEXT_PLAIN ).entity( MESSAGES.getString( requestedLocale, "success" ) ).language( requestedLocale ).build();
		Trace.out( response );
		return response;
	}

	@DELETE 
	@Path( "{id}" )
	public Response deleteVolume( @PathParam( "id" ) String id ) throws VolumeException {
		Trace.in( context, request, uriInfo );
		Locale requestedLocale = context.getLocale();
		Response response;

		volServices.deleteVolume( id );
		// Deletion answers 200 with no entity, only the language header.
		response = Response.ok().language( requestedLocale ).build();
		Trace.out( response );
		return response;
	}
}
