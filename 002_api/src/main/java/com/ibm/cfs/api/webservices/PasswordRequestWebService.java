/*
 * Serves the password recovery flow under /passwordRecovery/passwordRequests. A GET checks that a
 * request exists for a user and request id, and a PUT submits the new password to close it. Both
 * delegate to UserServices and translate its outcomes into exceptions, returning an empty 200 in
 * the context locale on success.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.PasswordRequestResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.core.resources.PasswordRequest;

import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/passwordRecovery")
public class PasswordRequestWebService extends WebService {

	@Context
    private Request request;

	protected final UserServices userServices;

	public PasswordRequestWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext) {
		super(uriInfo, headers, securityContext);
		// Set after super returns, so the lookup uses the cfs and context prepared by the
		// WebService constructor.
		userServices  = cfs.getUserServices(context);
	}
	
	@GET
	@Path("/passwordRequests")
	public Response passwordRecoveryRequest(@QueryParam("user") String username, @QueryParam("requestid") String requestId ) {
		Trace.in(context, request, uriInfo);
		PasswordRequest passwordRequest;
		Locale locale = context.getLocale();
		String emailNotFoundCode = "1";
		String resetDisabledCode = "2";
		String resetDisabledMessageKey = "no.password.reset.enable";
		// Only a missing requestid is rejected here; a null user is passed on to UserServices.
		if (requestId == null)
            throw new BadRequestException(locale, "no.username.specified.form");
		try {
			passwordRequest = userServices.getPasswordRequest(username, requestId);
		} catch (UserException e) {
		    throw new BadRequestException(locale, "unrecognized.username.email.combination");
		}
		if (passwordRequest == null) {
		    throw new ResourceNotFoundException(requestId, locale);
		}
		// The request's error code selects the outcome: 1 gives BadRequestException, 2 gives
		// WebServicesException with the reset-disabled message, and any other code is treated as
		// success.
		if (passwordRequest.getErrorCode().equals(emailNotFoundCode)) {//email address does not exist
		    throw new BadRequestException(locale, "no.username.specified.form");
		}
		if (passwordRequest.getErrorCode().equals(resetDisabledCode)) {
		    throw new WebServicesException(locale, resetDisabledMessageKey);
		}
        Response response = Response.ok().language(locale).build();
        Trace.out(response);
        return response;
	}
	


	@PUT
	@Path("/passwordRequests")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response closeRequest(PasswordRequestResource paswordRequestResource) {
		Trace.in(context, request, uriInfo, paswordRequestResource);
		Locale locale = context.getLocale();
		PasswordRequest paswordRequest = paswordRequestResource.getBaseObject();
		// Only the password is checked up front; the other fields are left to
		// UserServices.closeRequest.
		if(paswordRequest.getPassword() == null) {
			throw new BadRequestException(locale, "no.username.specified.form");
		}
		try {
			userServices.closeRequest(paswordRequest);
		} catch (UserException e) {
		    throw new BadRequestException(locale, "unrecognized.username.email.combination");
		} catch (AuthenticationException e) {
            // An AuthenticationException from closing maps to the same reset-disabled message that
            // error code 2 produces in the GET.
            throw new WebServicesException(locale, "no.password.reset.enable");
        }
	    Response response = Response.ok().language(locale).build();
    	Trace.out(response);
    	return response;
	}

	
}
