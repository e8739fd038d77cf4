package com.ibm.cfs.rest.client.resources;

import com.ibm.cfs.rest.client.Response;

/**
 * A resource read from a REST reply: its id, its URI and the response it was parsed from.
 */
public abstract class RESTResource {

    protected String id;
    protected String uri;
    protected Response response;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getURI() {
        return this.uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public Response getResponse() {
        return this.response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
