/*
 * Exposes REST endpoints at the root path for reading and replacing the license key, delegating to
 * the LicenseKeyService taken from ServiceProxy when each instance is built. GET returns a
 * LicenseKeyResource, which LicenseKeyWriter turns into the body, or a 400 with a JSON error. PUT
 * takes the raw license bytes. POST takes a multipart form, extracts the license file part and
 * then follows the same update path. Both update endpoints turn the service's failure tag into a
 * localized error. The context, locale and headers fields come from WebService.
 */
package com.ibm.cfs.license.key;

import com.ibm.cfs.license.exceptions.LicenseKeyException;
import com.ibm.cfs.license.utils.Messages;
import com.ibm.cfs.license.webservices.JSONResponseConverter;
import com.ibm.cfs.license.webservices.ServiceProxy;
import com.ibm.cfs.license.webservices.WebService;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/")
public class LicenseKeyWebService extends WebService{
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	private LicenseKeyService licenseKeyService;

	public LicenseKeyWebService(@Context UriInfo uriInfo, 
			@Context HttpHeaders headers, 
			@Context SecurityContext securityContext) {
		super(uriInfo, headers, securityContext);
		// The service is looked up once per resource instance, not per call.
		licenseKeyService = ServiceProxy.getLicenseKeyService();
	}
	
	@GET
	@Produces("application/json")
	public Response getLicenseKey() {
		Response response = null;
		LicenseKey licenseKey;
		try {
			// Any service failure, such as a missing entitlement, becomes a 400 whose JSON body is
			// built in the request locale.
			licenseKey = licenseKeyService.getLicenseKeyInfo(context);  
		} catch (LicenseKeyException e) {
			// Return error message back
			String errorMessage = JSONResponseConverter.buildJSONObject(locale, e).toString();
			response = Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).language(locale).build();
			return response;
		}
		LicenseKeyResource licenseKeyResource = new LicenseKeyResource(licenseKey);
		// The resource carries the URI of this request.
		licenseKeyResource.setUri(getRequestURI());
		response = Response.ok().entity(licenseKeyResource).language(locale).build();
		return response;
	}
	
	@PUT
	@Consumes({"application/binary", "application/octet-stream"})
	public Response updateLicenseKey(InputStream inputStream, @QueryParam("iaasgw") @DefaultValue("true") String iaasgw) throws LicenseKeyException {
		Response response = null;
		
		// Boolean.valueOf yields true only for "true" in any case; any other value, e.g. "yes",
		// skips the gateway. An absent parameter defaults to "true".
		boolean isUpdateIaasgw = Boolean.valueOf(iaasgw);
		
		try {
			licenseKeyService.updateLicenseKey(context, inputStream, isUpdateIaasgw);
		} catch (LicenseKeyException e) {
			// Check error type and return error message
			if (e.getMessage()==null){
				String errorMessage = JSONResponseConverter.buildJSONObject(locale,e).toString();
				response = Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).language(locale).build();
				return response;
			}else{
				String errorMessage = "";
				// "iaasgw" means SAM took the license but the gateway failed. Any other tag,
				// including "sce", gets the generic update error.
				if (e.getMessage().equals("iaasgw")){
					errorMessage = JSONResponseConverter.buildJSONObject(locale, new LicenseKeyException(Messages.getInstance(), "exception.update.license.key.iaasgw.error")).toString();
				}else{
					errorMessage = JSONResponseConverter.buildJSONObject(locale, new LicenseKeyException(Messages.getInstance(), "exception.update.license.key.sce.error")).toString();
				}
				response = Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).language(locale).build();
				return response;
			}
		}
		
		// Success is a 200 with no body.
		response = Response.ok().language(locale).build();
		return response;
	}
	
	@POST
	@Consumes("multipart/form-data")
	public Response updateLicenseKeyIE9(InputStream inputStream, @QueryParam("iaasgw") @DefaultValue("true") String iaasgw) throws LicenseKeyException {
		Response response = null;
		
		try {
			// The multipart body is replaced by the license file part located using the request
			// headers; a read failure returns 400 before any update.
			inputStream = LicenseKeyUtil.getLicenseFileInputStream(inputStream, headers);
		} catch (IOException e) {
			String errorMessage = JSONResponseConverter.buildJSONObject(locale, new LicenseKeyException(Messages.getInstance(), "exception.license.key.error")).toString();
			response = Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).language(locale).build();
			return response;
		}
		
		boolean isUpdateIaasgw = Boolean.valueOf(iaasgw);
		
		try {
			licenseKeyService.updateLicenseKey(context, inputStream, isUpdateIaasgw);
		} catch (LicenseKeyException e) {
			// Same tag handling as the PUT endpoint.
			if (e.getMessage()==null){
				String errorMessage = JSONResponseConverter.buildJSONObject(locale,e).toString();
				response = Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).language(locale).build();
				return response;
			}
			String errorMessage = "";
			if (e.getMessage().equals("iaasgw")){
				errorMessage = JSONResponseConverter.buildJSONObject(locale, new LicenseKeyException(Messages.getInstance(), "exception.update.license.key.iaasgw.error")).toString();
			}else{
				errorMessage = JSONResponseConverter.buildJSONObject(locale, new LicenseKeyException(Messages.getInstance(), "exception.update.license.key.sce.error")).toString();
			}
			response = Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).language(locale).build();
			return response;
		}
		
		// Success carries an explicit text/html UTF-8 content type instead of an empty 200.
		response = Response.ok().header("Content-Type", "text/html;charset=UTF-8").language(locale).build();
		return response;
	}

}
