/*
 * Wraps a token in a nested JSON shape, {"access": {"expires": ..., "id": ...}}. The expiration is
 * read from the token itself, while the id comes from the resource. Any failure becomes a
 * MarshallerException carrying the "marshalling.error" message.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.SimpleTokenResource;
import com.ibm.cfs.core.resources.SimpleToken;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Specialized marshaller used to convert a {@link com.ibm.cfs.api.resources.SimpleTokenResource SimpleTokenResource}
 * instance into a JSON document.
 */
public class SimpleTokenResourceMarshaller implements Marshaller<SimpleTokenResource> {

	@Override
	public String marshal(SimpleTokenResource resource) throws MarshallerException {
        try
        {
            SimpleToken token = resource.getBaseObject();
            JSONObject jsonRoot = new JSONObject();
            JSONObject accessToken = new JSONObject();
            jsonRoot.put("access", accessToken);
            accessToken.put("expires", token.getExpiration());
            // The id is taken from the resource, not from the token. Because accessToken is a
            // fresh object, putOnce meets no earlier "id" key.
            accessToken.putOnce("id", resource.getId()); 
            return jsonRoot.toString();
        }
        catch (Exception e)
        {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] {e.getMessage()});
        }
	}

}
