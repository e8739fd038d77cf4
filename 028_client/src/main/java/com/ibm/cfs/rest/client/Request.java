package com.ibm.cfs.rest.client;

/**
 * Request whose body is a String, JSON by default.
 */
public class Request extends BaseRequest {

    public Request(String entity) {
        super(entity);
    }

    public Request(String entity, String type) {
        super(entity, type);
    }

    @Override
    public String getEntity() {
        return (String) super.getEntity();
    }
}
