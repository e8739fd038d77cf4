package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.RequestParametersResource;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.DateUtils;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Date;
import java.util.List;

/**
 * Marshaller used to convert a {@link com.ibm.cfs.core.resources.requests.RequestParameters RequestParameters} object
 * into a JSON object.  Password values are masked and the expiration parameters are
 * reported as the days left until expiration.
 */
public class RequestParametersResourceMarshaller implements
		Marshaller<RequestParametersResource> {

	@Override
	public String marshal(RequestParametersResource requestParametersResource)
			throws MarshallerException {
		
		RequestParameters parameters = requestParametersResource.getBaseObject();
		
        try
        {
        		
				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("uri", requestParametersResource.getUri()); //$NON-NLS-1$
				
				jsonRequest.put("parameters", new JSONArray()); //$NON-NLS-1$
								
				List<RequestParameters.RequestParameter> requestParameters = parameters.asCollection();
				
				String key = null;
				int requestToExpiration = 0;
				int requestToCurrent = 0;
				
				// expirationDays and expirationRequestDate are never written as they are. They are
				// folded into one entry that is appended after all the others.
				for (RequestParameters.RequestParameter requestParameter : requestParameters) {
					
					JSONObject jsonParameter = new JSONObject();
					// Matched ignoring case, while the password name must match exactly.
					if("expirationDays".equalsIgnoreCase(requestParameter.getName())) { //$NON-NLS-1$
						// calculated days left on password.
						key = requestParameter.getName();
						requestToExpiration = Integer.parseInt(requestParameter.getValue());
						
					} else if("expirationRequestDate".equalsIgnoreCase(requestParameter.getName())) { //$NON-NLS-1$
						if(requestParameter.getValue() != null) {
							// The value is epoch milliseconds held as text. When it is absent,
							// requestToCurrent stays 0 and the full expirationDays is reported.
							requestToCurrent = DateUtils.daysBetween(new Date(System.currentTimeMillis()),
									            new Date(Long.parseLong(requestParameter.getValue())));
						}
						
					} else if(RequestParameters.PASSWORD.equals(requestParameter.getName())) {
						// we should never print the password in the UI.
						jsonParameter.put("name", requestParameter.getName()); //$NON-NLS-1$
						// A fixed mask, so neither the value nor its length reaches the output.
						jsonParameter.put("value", "******"); //$NON-NLS-1$//$NON-NLS-2$
						jsonRequest.append("parameters", jsonParameter); //$NON-NLS-1$
						
					} else {						
						// write out the other parameters
						jsonParameter.put("name", requestParameter.getName()); //$NON-NLS-1$
						jsonParameter.put("value", requestParameter.getValue()); //$NON-NLS-1$
						jsonRequest.append("parameters", jsonParameter); //$NON-NLS-1$
					}
				}
				
				// Written only when expirationDays was present, under its original spelling.
				// Example: expirationDays 30 and a daysBetween result of 12 give 18.
				if(key != null) {
					// here we print out the days left until expiration.
					JSONObject jsonParameter = new JSONObject();
					jsonParameter.put("name", key); //$NON-NLS-1$
					jsonParameter.put("value", requestToExpiration-requestToCurrent); //$NON-NLS-1$
					jsonRequest.append("parameters", jsonParameter); //$NON-NLS-1$			

				}
				
				return jsonRequest.toString();
				       	
        }
        catch (Exception e)
        {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] {e.getMessage()}); //$NON-NLS-1$
        }

	}

}
