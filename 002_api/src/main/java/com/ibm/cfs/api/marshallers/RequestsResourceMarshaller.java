/*
 * Builds the list view of requests: a JSON object with a total, the collection URI and a
 * "requests" array. Each entry has the request's URI, id, localized action and state, requested
 * date in epoch milliseconds, requestor username and every request parameter, with the password
 * value masked. Name, resolver and the derived sub-URIs written by the single-request marshaller
 * are not included here.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.RequestResource;
import com.ibm.cfs.api.resources.RequestsResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.List;
import java.util.Locale;

/**
 * Specialized marshaller to create JSON from {@link com.ibm.cfs.api.resources.RequestsResource RequestsResource} objects
 */
public class RequestsResourceMarshaller implements Marshaller<RequestsResource> {

    /* (non-Javadoc)
     * @see com.ibm.cfs.util.io.Marshaller#marshal(java.lang.Object)
     */
    @Override
    public String marshal(RequestsResource requestsResource) throws MarshallerException {
    	
        // All steps, including reading the resource list and locale, sit inside the try, so any
        // exception becomes a MarshallerException.
        try
        {
        
			List<RequestResource> requests = requestsResource.getResources();
			Locale userLocale = requestsResource.getLocale();
			
			JSONObject jsonRequests = new JSONObject();
			// String.valueOf writes the total as a JSON string, so a total of 42 becomes "42" and
			// not a number.
			jsonRequests.put("total", String.valueOf(requestsResource.getTotal())); //$NON-NLS-1$
			jsonRequests.put("uri", requestsResource.getUri()); //$NON-NLS-1$
			// The array is seeded first, so a page with no requests still yields "requests": [].
			jsonRequests.put("requests", new JSONArray()); //$NON-NLS-1$	
			for (RequestResource requestResource : requests ) {
				Request request = requestResource.getBaseObject(); 
				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("uri", requestResource.getUri()); //$NON-NLS-1$
				
				jsonRequest.put("id", request.getId()); //$NON-NLS-1$
	
				JSONObject jsonAction = MarshallingUtils.getJsonForLocalizable(request.getRequestedAction(), userLocale);
				jsonRequest.put("action", jsonAction); //$NON-NLS-1$
				
				jsonRequest.put("requestDate", request.getRequestedDate().getTime()); //$NON-NLS-1$
				
				jsonRequest.put("requestor", request.getRequestor().getUsername()); //$NON-NLS-1$
				
				// Add request parameters
				List<RequestParameters.RequestParameter> requestParameters = request.getRequestParameters().asCollection();
				// Unlike "requests", the "parameters" key is never seeded. A request with no
				// parameters therefore has no "parameters" key at all.
				for(RequestParameters.RequestParameter requestParameter : requestParameters) {
					JSONObject jsonParameter = new JSONObject();
					jsonParameter.put("name", requestParameter.getName()); //$NON-NLS-1$
					// The name match is exact and case-sensitive against
					// RequestParameters.PASSWORD. Only a parameter with exactly that name has its
					// value replaced by asterisks.
					if(RequestParameters.PASSWORD.equals(requestParameter.getName())) {
						// we should never print the password in the UI.
						jsonParameter.put("value", "******"); //$NON-NLS-1$//$NON-NLS-2$
					} else {
						jsonParameter.put("value", requestParameter.getValue()); //$NON-NLS-1$
					}
					jsonRequest.append("parameters", jsonParameter); //$NON-NLS-1$
				}

				JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(request.getState(), userLocale);
				jsonRequest.put("state", jsonState); //$NON-NLS-1$

				// Entries are appended in the order the resource list gives them; nothing here
				// sorts them.
				jsonRequests.append("requests", jsonRequest); //$NON-NLS-1$
				
				
			}
			
			return  jsonRequests.toString();
			
        }
        catch (Exception e)
        {
            throw new MarshallerException(e,  Messages.getInstance(), "marshalling.error", new Object[] {e.getMessage()}); //$NON-NLS-1$
        }
    }
}
