/*
 * Turns a list resource of request handlers into a JSON string holding the list's uri and a
 * "requestHandlers" array. Each entry pairs the handler's system action, localized for the list's
 * locale through MarshallingUtils, with the enabled flag read from the wrapping resource rather
 * than from the handler. Any failure while building the JSON is rethrown as a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.RequestHandlerResource;
import com.ibm.cfs.api.resources.RequestHandlersResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.requests.RequestHandler;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.List;
import java.util.Locale;

/**
 * Implementation of a marshaller for {@link RequestHandlersResource}
 */
public class RequestHandlersResourceMarshaller implements Marshaller<RequestHandlersResource>{

    @Override
    public String marshal(RequestHandlersResource requestHandlersResource) throws MarshallerException {
		try {
			Locale userLocale = requestHandlersResource.getLocale();
			List<RequestHandlerResource> requestHandlers = requestHandlersResource.getResources();
			JSONObject jsonRequestHandlers = new JSONObject();
			jsonRequestHandlers.put("uri", requestHandlersResource.getUri());
			// The array is put in first so that an empty handler list still yields
			// "requestHandlers": [], and each append below adds to this same array.
			jsonRequestHandlers.put("requestHandlers", new JSONArray());
			for(RequestHandlerResource requestHandlerResource : requestHandlers) {
				RequestHandler requestHandler = requestHandlerResource.getBaseObject();		
				JSONObject jsonRequest = new JSONObject();
				JSONObject jsonAction = MarshallingUtils.getJsonForLocalizable(requestHandler.getSystemAction(),userLocale);
				jsonRequest.put("action", jsonAction);
				jsonRequest.put("enabled", requestHandlerResource.isEnabled());
				jsonRequestHandlers.append("requestHandlers", jsonRequest);
			}		
			return jsonRequestHandlers.toString();
		} catch (Exception e) {
			// Every exception raised inside the try, including one caused by a null resource or
			// handler, is wrapped here with the "marshalling.error" message and the original
			// message as its argument.
			throw new MarshallerException(e,Messages.getInstance(),"marshalling.error",new Object[] {e.getMessage()});
		}
    	
    }

 

	
}
