/*
 * Serializes a list of domain resources into a JSON object with an "identifier" field and a
 * "domains" array holding one object per domain. Each entry uses the same fields as the
 * single-domain marshaller, and any failure becomes a MarshallerException keyed
 * "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DomainResource;
import com.ibm.cfs.api.resources.DomainsResource;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class DomainsResourceMarshaller implements Marshaller<DomainsResource> {

    @Override
    public String marshal(DomainsResource drs) throws MarshallerException {
        try {
            JSONObject jsonDomains = new JSONObject();
            // This value is the literal key name "id", not an id value, and names the property
            // that identifies each entry in the array.
            jsonDomains.put("identifier", "id");
            // Putting an empty array first keeps "domains" present as an empty array when there
            // are no resources; the loop appends each entry to it.
            jsonDomains.put("domains", new JSONArray());

            for (DomainResource dr : drs.getResources()) {
                Domain domain = dr.getBaseObject();
                JSONObject jsonDomain = new JSONObject();
                jsonDomain.put("uri", dr.getUri());
                jsonDomain.put("id", domain.getId());
                jsonDomain.put("name", domain.getName());
                jsonDomain.put("enabled", domain.isEnabled());
                jsonDomain.put("cloudId", domain.getCloudID());
                jsonDomain.put("description", domain.getDescription());
                jsonDomain.put("isDefault", domain.isDefaultDomain());
                jsonDomains.append("domains", jsonDomain);
            }
            return jsonDomains.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}
