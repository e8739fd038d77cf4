/*
 * Exposes the metering UDR store read-only under /udrfiles at three levels: a JSON listing of
 * directories, a JSON listing of one directory, and the raw content of one file under a vendor CSV
 * media type. Each handler traces entry, asks the MeteringServices held by this instance, turns a
 * MeteringException into BadRequestException and traces the response before returning it. Path
 * segments from the URL pass through isSingleNameSegment before they reach the service, so a
 * request can name only one directory and one file inside it.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.resources.UDRFilesResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.MeteringServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.MeteringException;

import java.io.File;
import java.util.List;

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

/**
 * Web services for listing Metering Files.
 */
@Path("/udrfiles")
public class MeteringFileWebService extends WebService {
	
    private static final String HTTP_CONTENT_TYPE = "application/vnd.ibm.skc.udr+csv";

    /**
     * Field initializers run after super(...) returns, so this sees the context the superclass
     * constructor left; the service is fetched once per resource instance.
     */
    private MeteringServices meteringServices = cfs.getMeteringService(context);
    

    
    /**
     * Injected by the JAX-RS runtime rather than the constructor, and only passed to Trace.in
     * here.
     */
    @Context
    private Request request;

    public MeteringFileWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext)
            throws DeploymentException {
        super(uriInfo, headers, securityContext);
    }
    
 

	/**
	 * GET /udrfiles
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUDRDirectories() {
		Trace.in(context, request, uriInfo);
		List<File> folderNameList = null;
		try {
			folderNameList = meteringServices.getUDRDirctoryList();
		} catch (MeteringException e) {
			throw new BadRequestException(e);
		}
		UDRFilesResource resource = new UDRFilesResource(folderNameList);
		resource.setUri(getRequestURI());
		Response response = Response.ok().entity(resource).build();
		Trace.out(response);
		return response;
	}
	
	
	/**
	 * GET /udrfiles/{directoryName}
	 */
	@GET
	@Path("{directoryName}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUDRFiles(@PathParam("directoryName") String directoryName) {
		
		Trace.in(context, request, uriInfo);
		// Rejecting before the service call means a value such as ".." or "a/b" gets
		// ResourceNotFoundException instead of a service lookup.
		if (!isSingleNameSegment(directoryName)) {
			throw new ResourceNotFoundException(directoryName, locale);
		}
		List<File> dirList = null;
		try {
			dirList = meteringServices.getUDRlist(directoryName);
		} catch (MeteringException e) {
			throw new BadRequestException(e);
		}
		UDRFilesResource resource = new UDRFilesResource(dirList);
		resource.setUri(getRequestURI());
		Response response = Response.ok().entity(resource).build();
		Trace.out(response);
		return response;
	}
	
	
	
	@GET
	@Path("{directoryName}/{fileName}")
	@Produces(HTTP_CONTENT_TYPE)
	public Response getUDRFileByFileName(@PathParam("directoryName") String directoryName, @PathParam("fileName") String fileName) {

		Trace.in(context, request, uriInfo);
		
		if (!isSingleNameSegment(directoryName) || !isSingleNameSegment(fileName)) {
			throw new ResourceNotFoundException(directoryName + File.separator + fileName, locale);
		}
		// Joined with the platform separator, e.g. "d1" and "f.csv" become "d1/f.csv" on Unix;
		// both parts were checked, so the result has exactly two segments.
		fileName = directoryName + File.separator + fileName;
		File file = null;
		try {
			file = meteringServices.getUDRfileByName(fileName);
		} catch (MeteringException e) {
			throw new BadRequestException(e);
		}
		// A null result is reported as ResourceNotFoundException naming the joined path rather
		// than as an empty success.
		if (file == null) {
			throw new ResourceNotFoundException(fileName, locale);
		} else {
			Response response = Response.ok().entity(file).build();
			Trace.out(response);
			return response;
		}
	}

	/**
	 * True only for a non-empty name that is neither "." nor ".." and has no forward slash,
	 * backslash, platform separator or NUL; null also yields false. Checking both slash kinds
	 * keeps the rule the same on every platform.
	 */
	private static boolean isSingleNameSegment(String name) {
		return name != null && name.length() > 0
				&& !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0
				&& name.indexOf('\0') < 0;
	}

}
