/*
 * Renders a single request as a JSON object string. The object holds its own URI, derived comments
 * and parameters URIs, id, name, action and state localized through MarshallingUtils, the
 * requested date in epoch milliseconds and the requestor's username. Resolver and resolution date
 * appear only when the request has them.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.RequestResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Date;
import java.util.Locale;

/**
 * Specialized marshaller to create JSON object from {@link com.ibm.cfs.api.resources.RequestResource RequestResource} objects
 */
public class RequestResourceMarshaller implements Marshaller<RequestResource> {

    /* (non-Javadoc)
     * @see com.ibm.cfs.util.io.Marshaller#marshal(java.lang.Object)
     */
    @Override
    public String marshal(RequestResource requestResource) throws MarshallerException {
    	
    	// These two reads come before the try. A null resource therefore fails with a
    	// NullPointerException here, not with a wrapped MarshallerException.
    	Request request = requestResource.getBaseObject();
    	Locale userLocale = requestResource.getLocale();
        try
        {
        
			JSONObject jsonRequest = new JSONObject();
			
			jsonRequest.put("uri", requestResource.getUri()); //$NON-NLS-1$
			
			// The sub-resource URIs are the request URI plus a fixed suffix, so ".../requests/7"
			// gives ".../requests/7/comments".
			jsonRequest.put("commentsUri", requestResource.getUri() + "/comments"); //$NON-NLS-1$ //$NON-NLS-2$

			jsonRequest.put("parametersUri", requestResource.getUri() + "/parameters"); //$NON-NLS-1$
			
			jsonRequest.put("id", request.getId()); //$NON-NLS-1$
			
			jsonRequest.put("name", request.getName()); //$NON-NLS-1$
			
			JSONObject jsonAction = MarshallingUtils.getJsonForLocalizable(request.getRequestedAction(), userLocale);
			jsonRequest.put("action", jsonAction);//$NON-NLS-1$
				
			// getTime gives milliseconds since the epoch. A null requested date or requestor
			// throws NullPointerException, which the catch wraps.
			jsonRequest.put("requestDate", request.getRequestedDate().getTime()); //$NON-NLS-1$
			
			jsonRequest.put("requestor", request.getRequestor().getUsername()); //$NON-NLS-1$
			
			JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(request.getState(), userLocale);
			jsonRequest.put("state", jsonState); //$NON-NLS-1$

			User resolver = request.getResolver();

			// When there is no resolver the key is left out rather than written as null, so
			// clients must treat a missing "resolver" as unset.
			if ( resolver != null )
			{
				jsonRequest.put("resolver", resolver.getUsername()); //$NON-NLS-1$
			}
			
			Date resolutionDate = request.getResolutionDate();
			
			if ( resolutionDate != null )
			{
				// The null check above already skips a missing date, so putOpt adds the key only
				// when a resolution date exists.
				jsonRequest.putOpt("resolutionDate", resolutionDate.getTime()); //$NON-NLS-1$
			}
			
			return jsonRequest.toString();
        }
        catch (Exception e)
        {
            // Any failure, including a localization or null-value error, is reported as
            // "marshalling.error" with the original message.
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] {e.getMessage()}); //$NON-NLS-1$
        }
    }
}
