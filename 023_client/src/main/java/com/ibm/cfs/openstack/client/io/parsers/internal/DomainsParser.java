/*
 * Turns a domain-list response body into a Domains container: each object in the top-level domains
 * array is handed to DomainParser, which also reads a bare object not wrapped in a domain key, and
 * the parsed Domain objects keep the array's order.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Domain;
import com.ibm.cfs.openstack.client.resources.Domains;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to parse a {@link Domains}.
 */
public class DomainsParser extends OpenStackAbstractParser<Domains> {
    
    /**
     * Initializes the Domains parser with the response body.
     * 
     * @param response The response to parse.
     */
    public DomainsParser(final Response response) {
        super(response);
    }

    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        // getJSONArray rather than optJSONArray, so a body without a domains array fails with a
        // JSONException; an empty array gives an empty list.
        JSONArray domainsJSON = json.getJSONArray("domains");
        
        List<Domain> domains = new ArrayList<Domain>();
        for (int i = 0; i < domainsJSON.length(); i++) {
            JSONObject domainJSON = domainsJSON.getJSONObject(i);
            Domain domain = new DomainParser(domainJSON).parse();
            // Each item is tagged with the response this list parser holds.
            domain.setResponse(response);
            domains.add(domain);
        }
        resource.setDomains(domains);
    }

    @Override
    protected Domains newResource() {
        return new Domains();
    }
}
