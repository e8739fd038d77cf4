package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.RequestHandlerSetResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.requests.RequestHandler;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Specialized marshaller to create JSON from {@link com.ibm.cfs.api.resources.RequestHandlerSetResource RequestHandlerSetResource} objects
 */
public class RequestHandlerSetMarshaller implements Marshaller<RequestHandlerSetResource> {

	/**
	 * Any failure, including the MarshallerException for a handler without an enabled state, is
	 * wrapped again as a generic "marshalling.error" whose argument is the cause's message.
	 */
	@Override
	public String marshal(RequestHandlerSetResource handlerSetResource) throws MarshallerException {
		
		try { 
			
			JSONObject jsonCloudHandlers = marshalHandlerSet(handlerSetResource);
			return  jsonCloudHandlers.toString();
						
		}catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] {e.getMessage()}); //$NON-NLS-1$
		}	
	}
	
	/**
	 * parse the request handlers of a {@link com.ibm.cfs.api.resources.RequestHandlerSetResource RequestHandlerSetResource} into JSON
	 * @param handlerSetResource resource holding the request handlers and their owner
	 * @return the JSON object describing the handler set
	 * @throws JSONException if a JSON value cannot be set
	 * @throws MarshallerException if a handler has no enabled state for the owner
	 */
	public JSONObject marshalHandlerSet(RequestHandlerSetResource handlerSetResource) throws JSONException, MarshallerException
	{
		// Get our requesthanlder locale
		Locale userLocale = handlerSetResource.getLocale();
		final String ownerId = handlerSetResource.getOwnerId();
		final String ownerType = handlerSetResource.getOwnerType();
		List<RequestHandler> handlers = handlerSetResource.getBaseObject();
		// Sorts the list from getBaseObject in place, so handlers come out ordered by action id. A
		// handler whose action or action id is null throws here.
		Collections.sort(handlers, new Comparator<RequestHandler>() {

			@Override
			public int compare(RequestHandler object1, RequestHandler object2) {
				return object1.getSystemAction().getActionId().compareTo(object2.getSystemAction().getActionId());
			}			
		});
		
		JSONObject jsonCloudHandlers = new JSONObject();
		// The owner is added as query parameters so the uri names this exact set. Example: uri
		// "/handlers", ownerType "user" and ownerId "7" give "/handlers?ownerType=user&ownerId=7".
		jsonCloudHandlers.put("uri", handlerSetResource.getUri() + "?ownerType=" + ownerType + "&ownerId=" + ownerId); //$NON-NLS-1$
		jsonCloudHandlers.put("ownerId", ownerId); //$NON-NLS-1$
		jsonCloudHandlers.put("ownerType", ownerType); //$NON-NLS-1$
		// Seeding an empty array keeps "requestHandlers" present when there are no handlers;
		// append then adds to it.
		jsonCloudHandlers.put("requestHandlers", new JSONArray()); //$NON-NLS-1$
		
		for (RequestHandler requestHandler : handlers)
		{
			JSONObject jsonRequest = new JSONObject();
			JSONObject jsonAction = MarshallingUtils.getJsonForLocalizable(requestHandler.getSystemAction(), userLocale);
			jsonRequest.put("action", jsonAction); //$NON-NLS-1$
			
			Boolean isEnabled = requestHandler.isEnabled(ownerType, ownerId);
			// A null state means the handler has no setting for this owner, and the whole set
			// fails rather than giving a partial list.
			if ( isEnabled == null )
			{
				throw new MarshallerException(Messages.getInstance(), "invalid.requesthanlders.ownertype.ownerid", new Object[] { ownerType, ownerId });  //$NON-NLS-1$
			}

			jsonRequest.put("enabled", isEnabled.booleanValue()); //$NON-NLS-1$

			jsonCloudHandlers.append("requestHandlers", jsonRequest); //$NON-NLS-1$
		}

		return jsonCloudHandlers;
	}

}
