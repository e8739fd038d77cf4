/*
 * Writes one set of credentials as JSON with the resource URI, the user name and the password
 * exactly as the Credentials object returns them. Any exception, such as one from a null base
 * object, is wrapped in a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CredentialsResource;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class CredentialsResourceMarshaller implements Marshaller<CredentialsResource> {

    @Override
    public String marshal(CredentialsResource credsResource)
            throws MarshallerException {
        Credentials creds = credsResource.getBaseObject();
        
        try {
            JSONObject json = new JSONObject();
            json.put("uri",credsResource.getUri());
            json.put("user", creds.getUsername());
            json.put("password", creds.getPassword());
            
            return json.toString();
        }catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }
    }
}
