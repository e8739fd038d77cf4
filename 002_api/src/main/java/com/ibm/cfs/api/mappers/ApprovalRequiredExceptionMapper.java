/*
 * Turns an approval-required exception into a 202 Accepted response whose Location is the base URI
 * plus /requests/ and the exception's request id, with the body chosen by the Accept header.
 * Unlike the sibling mappers it does not call the shared toResponse, so it builds its own HTML or
 * JSON body and logs at severe level itself.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.app.services.exceptions.ApprovalRequiredException;
import com.ibm.cfs.json.JSONObject;

import java.util.Locale;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Provider;

@Provider
@Produces(MediaType.TEXT_HTML)
public class ApprovalRequiredExceptionMapper extends BaseExceptionMapper<ApprovalRequiredException> {
	@Context
	private HttpHeaders headers;

	@Context
	private UriInfo uriInfo;

	@Override
    public Response toResponse(ApprovalRequiredException exception) {
		Locale requestedLocale = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
		// Works on a clone of the inherited builder, whose status is 500 from the no-argument
		// constructor; the 202 set below replaces it on the copy only, so the shared builder keeps
		// its state for later requests.
		Response.ResponseBuilder response = this.response.clone();
		UriBuilder uri = uriInfo.getBaseUriBuilder().path("/requests").path(exception.getRequestId());
		
		if (acceptsHtml(headers)) {
			response.type(MediaType.TEXT_HTML);
			String message = exception.getLocalizedMessage(requestedLocale);
			// A null message skips escaping, since escapeBeginEndTags would call replaceAll on it.
			if (message != null) {
				message = HTMLResponseConverter.escapeBeginEndTags(message);
			}
			response.status(Response.Status.ACCEPTED).location(uri.build()).entity(message);
		}
		else {
			JSONObject jsonObj = JSONResponseConverter.buildJSONObject(requestedLocale, exception);
			response.type(MediaType.APPLICATION_JSON);
			response.entity(jsonObj.toString());
			response.status(Response.Status.ACCEPTED).location(uri.build());
		}
		
		// Log the exception that prevented the request from proceeding
		Log.getInstance().severe(Messages.getInstance().getDetailedMessage("exception.prevented.api.request", exception, exception.getLocalizedMessage()));
		return response.build();
    }
}
