package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Domain;
import com.ibm.cfs.rest.client.Response;

/**
 * Helper class to parse a {@link Domain}.
 */
public class DomainParser extends OpenStackAbstractParser<Domain> {

    /**
     * Initializes the Domain parser with the response body.
     * 
     * @param response The response to parse.
     */
    public DomainParser(final Response response) {
        super(response);
    }
    
    /**
     * Initializes the Domain parser with a JSON object.
     * 
     * @param json The {@link JSONObject} to parse.
     */
    public DomainParser(final JSONObject json) {
        super(json);
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        JSONObject domainJSON = json;
        // A single-domain response nests its fields under "domain", while DomainsParser hands over
        // bare list entries. Unwrapping only when the key is present lets one parser serve both.
        JSONObject tmpDomainJSON = domainJSON.optJSONObject("domain");
        if (tmpDomainJSON != null) {
            domainJSON = tmpDomainJSON;
        }

        resource.setId(domainJSON.optString("id"));
        resource.setEnabled(domainJSON.optBoolean("enabled"));
        resource.setName(domainJSON.optString("name"));

        // opt plus the instanceof check means a JSON null or a non-string description is never
        // passed to setDescription.
        Object descriptionObj = domainJSON.opt("description");
        if (descriptionObj instanceof String) {
            resource.setDescription((String)descriptionObj);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#newResource()
     */
    @Override
    protected Domain newResource() {
        return new Domain();
    }
}
