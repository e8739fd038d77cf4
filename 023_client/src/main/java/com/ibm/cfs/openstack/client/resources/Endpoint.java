/*
 * Holds one catalog endpoint as plain string fields filled through setters. Depending on the
 * identity version, either the three admin, internal and public URLs are used, or a single url
 * together with endpointInterface; the other fields then stay null.
 */
package com.ibm.cfs.openstack.client.resources;

/**
 * A service endpoint of the catalog. Keystone V2 fills the three URLs, V3 one url with its interface.
 */
public class Endpoint extends OpenStackRESTResource {

    /**
     * Every field starts as null, so a reader has to check for null on whichever URL form the
     * catalog did not fill.
     */
    private String id = null;
    private String adminURL = null;
    private String internalURL = null;
    private String publicURL = null;
    private String region = null;
    /**
     * With V3 this names which kind of URL url holds, alongside a single url value.
     */
    private String endpointInterface = null;
    private String url = null;
    /**
     * Starts null and is only filled through its setter.
     */
    private String legacyEndpointId = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdminURL() {
        return adminURL;
    }

    public void setAdminURL(String adminURL) {
        this.adminURL = adminURL;
    }

    public String getInternalURL() {
        return internalURL;
    }

    public void setInternalURL(String internalURL) {
        this.internalURL = internalURL;
    }

    public String getPublicURL() {
        return publicURL;
    }

    public void setPublicURL(String publicURL) {
        this.publicURL = publicURL;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getEndpointInterface() {
        return endpointInterface;
    }

    public void setEndpointInterface(String endpointInterface) {
        this.endpointInterface = endpointInterface;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLegacyEndpointId() {
        return legacyEndpointId;
    }

    public void setLegacyEndpointId(String legacyEndpointId) {
        this.legacyEndpointId = legacyEndpointId;
    }

    @Override
    public String toString() {
        // Prints both URL forms on every call, so for any endpoint one form shows as "null".
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Endpoint (").append(id).append(")\n");
        buffer.append("adminURL:").append(adminURL).append("\n");
        buffer.append("internalURL:").append(internalURL).append("\n");
        buffer.append("publicURL:").append(publicURL).append("\n");
        buffer.append("region:").append(region).append("\n");
        buffer.append("endpointInterface:").append(endpointInterface).append("\n");
        buffer.append("url:").append(url).append("\n");
        buffer.append("legacyEndpointId:").append(legacyEndpointId).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
