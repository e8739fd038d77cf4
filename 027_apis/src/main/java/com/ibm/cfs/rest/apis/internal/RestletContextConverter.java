package com.ibm.cfs.rest.apis.internal;

import com.ibm.cfs.rest.apis.RestContext;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * Exchange object to send results through the request and response objects, based on returning filter object. 
 */

public class RestletContextConverter {

    private Request     request;
    private Response    response;
    private RestContext restContext;

    /**
     * Sets a rest context object.
     *
     * @param restContext the source rest context.
     * @param request the client request.
     * @param response the client associated response.
     */
    public RestletContextConverter(RestContext   restContext, Request request, Response response) {
        this.restContext = restContext;
        this.request  = request;
        this.response = response;
    }

    /**
     * Writes the context error, if any, to the response.
     */
    public void convert() {
        // A null error leaves the response unchanged.
        if(restContext.getError()!=null) {
            // Send an error.
            response.setStatus(Status.SERVER_ERROR_INTERNAL);
            // Always status 500, and the error text is sent as-is with the JSON media type, so it
            // should already be JSON.
            response.setEntity(restContext.getError(), MediaType.APPLICATION_JSON);
        }
    }
}
