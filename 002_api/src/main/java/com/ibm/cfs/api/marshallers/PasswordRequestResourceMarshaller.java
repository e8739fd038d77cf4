/*
 * Serializes a PasswordRequestResource as a JSON object with its uri plus the base object's key
 * and password, taken as given. Any exception while reading the resource or building the object is
 * rethrown as a MarshallerException under "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.PasswordRequestResource;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class PasswordRequestResourceMarshaller implements Marshaller<PasswordRequestResource> {

	@Override
	public String marshal(PasswordRequestResource PaswordRequest)
			throws MarshallerException {
             
        try {
        	
            JSONObject jsonPaswordRequest = new JSONObject();
            
        	// The uri comes from the resource wrapper, while key and password come from its base
        	// object.
        	jsonPaswordRequest.put("uri", PaswordRequest.getUri());
            jsonPaswordRequest.put("key", PaswordRequest.getBaseObject().getKey());
            jsonPaswordRequest.put("password", PaswordRequest.getBaseObject().getPassword());
            
            return jsonPaswordRequest.toString();
            
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
        }
         
         
	}

}
