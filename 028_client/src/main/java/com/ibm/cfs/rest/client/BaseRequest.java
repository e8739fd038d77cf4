package com.ibm.cfs.rest.client;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Body, media type, encoding and headers of one outgoing request. RESTClient sends the entity as a
 * String when the type is JSON and as an InputStream when it is an octet stream.
 */
public class BaseRequest {

    public static final String JSON_TYPE = "application/json";
    public static final Charset UTF8 = Charset.forName("UTF-8");

    private Object entity;
    private String type;
    private Charset encoding = UTF8;
    private Map<String, String> headers = new HashMap<String, String>();

    public BaseRequest(Object entity) {
        this(entity, JSON_TYPE);
    }

    public BaseRequest(Object entity, String type) {
        this.entity = entity;
        this.type = type;
    }

    public Object getEntity() {
        return this.entity;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Charset getEncoding() {
        return this.encoding;
    }

    public void setEncoding(Charset encoding) {
        this.encoding = encoding;
    }

    /**
     * Headers sent with this request only, after the client's global headers.
     */
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
