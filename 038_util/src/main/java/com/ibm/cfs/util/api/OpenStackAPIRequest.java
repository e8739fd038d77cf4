/*
 * Holds the parts of an OpenStack HTTP request: method, cloud, endpoint, resource path, authority,
 * scheme, and optionally a body, headers or query parameters. Callers fill an
 * OpenStackAPIRequestBuilder through chained setters, then call one of its three build methods.
 * That method decides the HTTP method and which optional parts reach the request; builder fields
 * it does not take are silently dropped. Every build passes through the base constructor, which
 * rejects an empty cloud id, authority or scheme, and the request itself has no setters.
 */
package com.ibm.cfs.util.api;

import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.internal.Messages;

import java.util.List;
import java.util.Map;

/**
 * Help to generate OpenStack HTTP Request
 * 
 * 
 */
public class OpenStackAPIRequest {

    /**
     * The methods a request may carry. buildPutRequest and buildPostRequest fix theirs, while
     * buildRequest uses whatever was set on the builder, including none.
     */
    public enum RequestType {
        GET, POST, PUT, DELETE
    };

    /** Associate request type */
    private RequestType requestType;

    /** Associate cloud identifier */
    private String cloudId;

    /** Associate OpenStack API endpoint */
    private String endpointId;

    /** Associate URLPath for request */
    private String resourceURI;

    /** Associate Authority address for request */
    private String authority;

    /** Associate scheme for request */
    private String scheme;

    /** Associate Request body for request. */
    private String requestBody;

    /** Associate headers for request */
    private Map<String, List<String>> headers;

    /** Associate Query Parameter for request */
    private Map<String, String> queryParameter;

    /**
     * Base of the constructor chain: every other constructor calls it first, so this check runs
     * before any optional part is stored. endpointId, resourceURI and requestType are not checked
     * and may be null.
     */
    private OpenStackAPIRequest(RequestType requestType, String cloudId,
            String endpointId, String resourceURI, String authority,
            String scheme) {
        if (StringUtils.isEmpty(cloudId) || StringUtils.isEmpty(authority)
                || StringUtils.isEmpty(scheme)) {

            // The same message, looked up by key through Messages, is used whichever of the three
            // parts is empty.
            throw new IllegalArgumentException(Messages.getInstance()
                    .getDetailedMessage("error.build.api.request"));

        }
        this.requestType = requestType;
        this.cloudId = cloudId;
        this.endpointId = endpointId;
        this.resourceURI = resourceURI;
        this.authority = authority;
        this.scheme = scheme;
    }

    private OpenStackAPIRequest(RequestType requestType, String cloudId,
            String endpointId, String resourceURI, String authority,
            String scheme, Map<String, String> queryParameter) {
        // Used only by buildRequest; the query map reference is stored as given.
        this(requestType, cloudId, endpointId, resourceURI, authority, scheme);
        this.queryParameter = queryParameter;
    }

    private OpenStackAPIRequest(RequestType requestType, String cloudId,
            String endpointId, String resourceURI, String authority,
            String scheme, String requestBody) {
        // Used by buildPutRequest, and reached through the next constructor by buildPostRequest.
        this(requestType, cloudId, endpointId, resourceURI, authority, scheme);
        this.requestBody = requestBody;
    }

    private OpenStackAPIRequest(RequestType requestType, String cloudId,
            String endpointId, String resourceURI, String authority,
            String scheme, String requestBody,
            Map<String, List<String>> headers) {
        // Chains through the body constructor, so a POST ends up with type, body and headers but
        // never query parameters.
        this(requestType, cloudId, endpointId, resourceURI, authority, scheme,
                requestBody);
        this.headers = headers;
    }

    /**
     * Get the builder for this class.
     * 
     * @return {@link OpenStackAPIRequestBuilder}
     */
    public static OpenStackAPIRequestBuilder getBuilder() {
        // Each call yields a new, empty builder, so builder state is never shared between
        // requests.
        return OpenStackAPIRequestBuilder.getInstance();
    }

    public String getCloudId() {
        return this.cloudId;
    }

    public String getEndpointId() {
        return endpointId;
    }

    public String getResourceURI() {
        return resourceURI;
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * 
     * @return the scheme
     */
    public String getScheme() {
        return scheme;
    }

    /**
     * The Builder to build OpenStackAPIRequest.
     */
    public static class OpenStackAPIRequestBuilder {

        /** Associate request type */
        private RequestType requestType;

        /** Associate cloud identifier */
        private String cloudId;

        /** Associate OpenStack API endpoint */
        private String endpointId;

        /** Associate URLPath for request */
        private String resourceURI;

        /** Associate Authority address for request */
        private String authority;

        /** Associate scheme for request */
        private String scheme;

        /** Associate Request body for request. */
        private String requestBody;

        /** Associate headers for request */
        private Map<String, List<String>> headers;

        /** Associate Query Parameter for request */
        private Map<String, String> queryParameter;

        /**
         * Private, so builders come only from getInstance or OpenStackAPIRequest.getBuilder.
         */
        private OpenStackAPIRequestBuilder() {
        }

        public static OpenStackAPIRequestBuilder getInstance() {
            return new OpenStackAPIRequestBuilder();
        }

        /**
         * @param scheme
         *            the scheme to set
         * @return this instance
         */
        public OpenStackAPIRequestBuilder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public OpenStackAPIRequestBuilder cloudId(String cloudId) {
            this.cloudId = cloudId;
            return this;
        }

        public OpenStackAPIRequestBuilder endpointId(String endpointId) {
            this.endpointId = endpointId;
            return this;
        }

        /**
         * @param resURI
         *            the resource URI to set
         * @return this instance
         */
        public OpenStackAPIRequestBuilder resourceURI(String resURI) {
            this.resourceURI = resURI;
            return this;
        }

        public OpenStackAPIRequestBuilder authority(String authority) {
            this.authority = authority;
            return this;
        }

        public OpenStackAPIRequestBuilder requestBody(String requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        public OpenStackAPIRequestBuilder requestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public OpenStackAPIRequestBuilder headers(
                Map<String, List<String>> headers) {

            this.headers = headers;
            return this;
        }

        public OpenStackAPIRequestBuilder queryParameter(
                Map<String, String> queryParameter) {
            this.queryParameter = queryParameter;
            return this;
        }

        public OpenStackAPIRequest buildRequest() {
            // Takes the builder's requestType and query parameters only, so a body or headers set
            // on the builder are ignored. For example,
            // requestType(GET).queryParameter(q).requestBody(b) yields a GET carrying q and no
            // body.
            return new OpenStackAPIRequest(requestType,
                    cloudId, endpointId, resourceURI, authority, scheme,
                    queryParameter);
        }

        public OpenStackAPIRequest buildPutRequest() {
            // Forces PUT whatever requestType was set and carries only the body; headers and query
            // parameters are dropped.
            return new OpenStackAPIRequest(
                    RequestType.PUT, cloudId, endpointId, resourceURI,
                    authority, scheme, requestBody);
        }

        public OpenStackAPIRequest buildPostRequest() {
            // Forces POST and carries body and headers; query parameters are dropped.
            return new OpenStackAPIRequest(
                    RequestType.POST, cloudId, endpointId, resourceURI,
                    authority, scheme, requestBody, headers);
        }
    }

    public String getRequestBody() {
        // Stays null for requests built by buildRequest.
        return requestBody;
    }

    public Map<String, List<String>> getHeaders() {
        // Non-null only when buildPostRequest was used and headers were set.
        return headers;
    }

    public Map<String, String> getQueryParameter() {
        // Non-null only when buildRequest was used and query parameters were set.
        return queryParameter;
    }

    public RequestType getRequestType() {
        // With buildRequest this can be null if the builder never set a type.
        return requestType;
    }
}
