/*
 * Turns a list of request handler sets into a JSON array string with one object per set, in list
 * order. Each set is rendered by RequestHandlerSetMarshaller.marshalHandlerSet, and any exception
 * from that work is rethrown as a MarshallerException with the "marshalling.error" message.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.RequestHandlerSetResource;
import com.ibm.cfs.api.resources.RequestHandlerSetsResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.List;

/**
 * Specialized marshaller to create JSON object from {@link com.ibm.cfs.api.resources.RequestHandlerSetsResource RequestHandlerSetsResource}
 */
public class RequestHandlerSetsMarshaller implements Marshaller<RequestHandlerSetsResource> {

	@Override
	public String marshal(RequestHandlerSetsResource handlerSetsResource) throws MarshallerException {
		
		try {
			
			List<RequestHandlerSetResource> resList = handlerSetsResource.getResources();
			
			JSONArray jsonArr = new JSONArray();
		
			for (RequestHandlerSetResource handlerSetResource : resList) { 
			
				// A new RequestHandlerSetMarshaller is made for each set. The class has no fields,
				// so no state carries over between sets.
				RequestHandlerSetMarshaller handlerSetMarshaller = new RequestHandlerSetMarshaller();
				// This call sorts the set's handler list in place by action id. It throws
				// MarshallerException when a handler has no enabled state for the owner, and the
				// catch below wraps that error again.
				JSONObject jsonHandler = handlerSetMarshaller.marshalHandlerSet(handlerSetResource);
				jsonArr.put(jsonHandler);
			
			}
			
			// An empty resource list gives the string "[]".
			return jsonArr.toString();
						
		}catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] {e.getMessage()}); //$NON-NLS-1$
		}
	}
}
