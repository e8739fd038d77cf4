/*
 * Holds the parts of an OpenStack admin service request: cloud, service, resource path, authority
 * and scheme, plus an optional input stream, headers and image name, with no HTTP method field. A
 * builder collects the parts, and one of four build methods picks a constructor. Constructors
 * chain from the fewest parts upward, each adding one part and its own check, so a richer build
 * must also pass every earlier check. Every failed check throws IllegalArgumentException with the
 * same message.
 */
package com.ibm.cfs.util.api;

import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.internal.Messages;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Help to generate OpenStack HTTP Request
 * 
 * 
 */
public class OpenStackAdminAPIRequest {

    /** Associate cloud identifier */
    private String cloudId;

    /** Associate OpenStack API service */
    private String service;

    /** Associate URLPath for request */
    private String resourceURI;

    /** Associate Authority address for request */
    private String authority;

    /** Associate scheme for request */
    private String scheme;

    /** Associate InputStream for request. */
    private InputStream inputStream;

    /** Associate headers for request */
    private Map<String, List<String>> headers;

    /** Associate image meta data for image create request. */
    private String imageName;

    /**
     * Base of the chain: all five core parts must be non-empty, including the resource path, which
     * OpenStackAPIRequest leaves unchecked.
     */
    private OpenStackAdminAPIRequest(String cloudId, String service, String resourceURI, String authority, String scheme) {
        if (StringUtils.isEmpty(cloudId) || StringUtils.isEmpty(service) || StringUtils.isEmpty(resourceURI)
                || StringUtils.isEmpty(authority) || StringUtils.isEmpty(scheme)) {

            throw new IllegalArgumentException(Messages.getInstance().getDetailedMessage("error.build.api.request"));

        }

        this.cloudId = cloudId;
        this.service = service;
        this.resourceURI = resourceURI;
        this.authority = authority;
        this.scheme = scheme;
    }

    private OpenStackAdminAPIRequest(String cloudId, String service, String resourceURI, String authority, String scheme, InputStream inputStream) {
        // The stream is stored without a check, so a PUT may carry a null stream.
        this(cloudId, service, resourceURI, authority, scheme);
        this.inputStream = inputStream;
    }

    private OpenStackAdminAPIRequest(String cloudId, String service, String resourceURI, String authority, String scheme, InputStream inputStream,
            Map<String, List<String>> headers) {
        this(cloudId, service, resourceURI, authority, scheme, inputStream);
        // Headers must be non-null, though an empty map passes. Because this runs after the base
        // check, a missing cloud id fails first, with the same message.
        if (headers == null) {
            throw new IllegalArgumentException(Messages.getInstance().getDetailedMessage("error.build.api.request"));
        }
        this.headers = headers;
    }

    private OpenStackAdminAPIRequest(String cloudId, String service, String resourceURI, String authority, String scheme, InputStream inputStream,
            Map<String, List<String>> headers, String imageName) {
        this(cloudId, service, resourceURI, authority, scheme, inputStream, headers);
        // Last in the chain, so an image request needs non-empty core parts, non-null headers and
        // a non-empty image name, checked in that order.
        if (StringUtils.isEmpty(imageName)) {
            throw new IllegalArgumentException(Messages.getInstance().getDetailedMessage("error.build.api.request"));
        }
        this.imageName = imageName;
    }

    /**
     * Get the builder for this class.
     * 
     * @return {@link OpenStackAdminAPIRequestBuilder}
     */
    public static OpenStackAdminAPIRequestBuilder getBuilder() {
        // Returns a fresh builder on every call, so separate requests never share builder fields.
        return OpenStackAdminAPIRequestBuilder.getInstance();
    }

    public String getCloudId() {
        return this.cloudId;
    }

    public String getService() {
        return service;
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
     * The Builder to build OpenStackAdminAPIRequest.
     */
    public static class OpenStackAdminAPIRequestBuilder {

        /** Associate cloud identifier */
        private String cloudId;

        /** Associate OpenStack API service */
        private String service;

        /** Associate URLPath for request */
        private String resourceURI;

        /** Associate Authority address for request */
        private String authority;

        /** Associate scheme for request */
        private String scheme;

        /** Associate InputStream for request */
        private InputStream inputStream;

        /** Associate headers for request */
        private Map<String, List<String>> headers;

        /** Associate image meta data for image create request. */
        private String imageName;

        /**
         * Private, so instances come only from getInstance or OpenStackAdminAPIRequest.getBuilder.
         */
        private OpenStackAdminAPIRequestBuilder() {
        }

        public static OpenStackAdminAPIRequestBuilder getInstance() {
            return new OpenStackAdminAPIRequestBuilder();
        }

        /**
         * @param scheme
         *            the scheme to set
         * @return this instance
         */
        public OpenStackAdminAPIRequestBuilder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public OpenStackAdminAPIRequestBuilder cloudId(String cloudId) {
            this.cloudId = cloudId;
            return this;
        }

        public OpenStackAdminAPIRequestBuilder service(String service) {
            this.service = service;
            return this;
        }

        public OpenStackAdminAPIRequestBuilder resourceURI(String resURI) {
            this.resourceURI = resURI;
            return this;
        }

        public OpenStackAdminAPIRequestBuilder authority(String authority) {
            this.authority = authority;
            return this;
        }

        public OpenStackAdminAPIRequestBuilder inputStream(InputStream inputStream) {
            this.inputStream = inputStream;
            return this;
        }

        public OpenStackAdminAPIRequestBuilder headers(Map<String, List<String>> headers) {

            this.headers = headers;
            return this;
        }

        public OpenStackAdminAPIRequestBuilder imageName(String imageName) {
            this.imageName = imageName;
            return this;
        }

        public OpenStackAdminAPIRequest buildRequest() {
            // Only the five core parts; a stream, headers or image name set on the builder are
            // ignored.
            return new OpenStackAdminAPIRequest(cloudId, service, resourceURI, authority, scheme);
        }

        public OpenStackAdminAPIRequest buildPutRequest() {
            // Adds the stream; headers and image name are dropped even if set.
            return new OpenStackAdminAPIRequest(cloudId, service, resourceURI, authority, scheme, inputStream);
        }

        public OpenStackAdminAPIRequest buildPostRequest() {
            // Adds stream and headers; it throws if headers were never set, even though the stream
            // may be null.
            return new OpenStackAdminAPIRequest(cloudId, service, resourceURI, authority, scheme, inputStream, headers);
        }

        public OpenStackAdminAPIRequest buildPostImageRequest() {
            // The fullest build, taking every builder field and so passing every check in the
            // chain.
            return new OpenStackAdminAPIRequest(cloudId, service, resourceURI, authority, scheme, inputStream, headers, imageName);
        }

    }

    public InputStream getInputStream() {
        // Null after buildRequest, or when no stream was set on the builder.
        return inputStream;
    }

    public Map<String, List<String>> getHeaders() {
        // Non-null only for requests from buildPostRequest or buildPostImageRequest, which both
        // demand headers.
        return headers;
    }

    public String getImageName() {
        // Set only by buildPostImageRequest; every other build leaves it null.
        return imageName;
    }
}
