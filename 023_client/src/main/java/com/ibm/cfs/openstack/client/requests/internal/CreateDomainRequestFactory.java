/*
 * Builds the JSON body for creating a domain: name is written with put, enabled and description
 * with putOpt, and all three are nested under domain.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Domain;
import com.ibm.cfs.rest.client.Request;

public class CreateDomainRequestFactory extends JSONRequestFactory {
    private static final String CLASS_NAME = CreateDomainRequestFactory.class.getName();

    private Domain domain;

    /**
     * The domain is stored unchecked. A null domain makes the first getter call fail inside the
     * try, so that failure goes to processJSONRequestException.
     */
    public CreateDomainRequestFactory(Domain domain) {
        this.domain = domain;
    }

    @Override
    public Request createJSONRequest() throws OpenStackClientException {
        JSONObject jsonRequest = new JSONObject();

        try {
            JSONObject jsonDomain = new JSONObject();
            jsonDomain.put("name", domain.getName());
            jsonDomain.putOpt("enabled", domain.isEnabled());
            jsonDomain.putOpt("description", domain.getDescription());

            jsonRequest.put("domain", jsonDomain);
        } catch (Exception e) {
            processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
        }

        return new Request(jsonRequest.toString());
    }

}
