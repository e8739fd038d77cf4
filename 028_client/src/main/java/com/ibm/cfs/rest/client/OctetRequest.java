/*
 * Request whose body is an InputStream, with the type defaulting to application/octet-stream.
 */
package com.ibm.cfs.rest.client;

import java.io.InputStream;

public class OctetRequest extends BaseRequest {
    public static final String OCT_STREAM = "application/octet-stream";
    private InputStream entity;

    public OctetRequest(InputStream entity) {
        // With this default type, RESTClient.post sends the stream as a chunked body of unknown
        // length.
        this(entity, "application/octet-stream");
    }

    public OctetRequest(InputStream entity, String type) {
        super(entity, type);
        this.entity = entity;
    }

    public InputStream getEntity() {
        return this.entity;
    }

    public void setEntity(InputStream entity) {
        this.entity = entity;
    }
}
