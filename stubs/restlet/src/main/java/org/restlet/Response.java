// Stand-in for Restlet's Response: status, entity, cookie settings and extra headers, written to the servlet response by ServerServlet.
package org.restlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

import org.restlet.data.CookieSetting;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.util.Series;

public class Response {
    private final Request request;
    private final HttpServletResponse httpResponse;
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private final Series<CookieSetting> cookieSettings = new Series<CookieSetting>();
    private Status status;
    private String entity;
    private MediaType entityType;
    private final Map<String, String> challengeHeaders = new ConcurrentHashMap<String, String>();

    public Response(Request request, HttpServletResponse httpResponse) {
        this.request = request;
        this.httpResponse = httpResponse;
    }

    public Request getRequest() {
        return request;
    }

    /** The servlet response that JAX-RS resources write to (buffered until the chain ends). */
    public HttpServletResponse getHttpServletResponse() {
        return httpResponse;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Series<CookieSetting> getCookieSettings() {
        return cookieSettings;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setEntity(String text, MediaType mediaType) {
        this.entity = text;
        this.entityType = mediaType;
    }

    public String getEntityText() {
        return entity;
    }

    public MediaType getEntityType() {
        return entityType;
    }

    /** Headers set by the stand-in itself, such as WWW-Authenticate. */
    public Map<String, String> getChallengeHeaders() {
        return challengeHeaders;
    }
}
