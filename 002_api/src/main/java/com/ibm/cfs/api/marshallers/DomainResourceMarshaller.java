/*
 * Serializes one domain resource into a JSON object string with its URI, id, name, enabled flag,
 * cloud id, description and default-domain flag, and wraps any failure in a MarshallerException
 * keyed "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DomainResource;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class DomainResourceMarshaller implements Marshaller<DomainResource> {

    @Override
    public String marshal(DomainResource dr) throws MarshallerException {
        // The base object is fetched outside the try, so an exception from this call propagates
        // unchanged instead of being wrapped.
        Domain domain = dr.getBaseObject();
        try {
            JSONObject jsonDomain = new JSONObject();
            jsonDomain.put("uri", dr.getUri());
            jsonDomain.put("id", domain.getId());
            jsonDomain.put("name", domain.getName());
            jsonDomain.put("enabled", domain.isEnabled());
            jsonDomain.put("cloudId", domain.getCloudID());
            jsonDomain.put("description", domain.getDescription());
            jsonDomain.put("isDefault", domain.isDefaultDomain());
            return jsonDomain.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}
