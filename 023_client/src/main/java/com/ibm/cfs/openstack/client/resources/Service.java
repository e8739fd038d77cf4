package com.ibm.cfs.openstack.client.resources;

import java.util.List;

/**
 * A service of the Keystone catalog (compute, image, network, volume, identity...) with its
 * endpoints.
 */
public class Service extends OpenStackRESTResource {

    /**
     * The catalog's service types. Cinder's "volumev2" counts as VOLUME.
     */
    public enum ServiceType {
        COMPUTE, IMAGE, NETWORK, VOLUME, IDENTITY, UNKNOWN;

        /**
         * Null or an unknown type gives UNKNOWN; the match ignores case.
         */
        public static ServiceType getEnumValueFromString(String str) {
            if (str == null) {
                return UNKNOWN;
            }
            String value = str.trim().toUpperCase();
            if ("VOLUMEV2".equals(value)) {
                return VOLUME;
            }
            try {
                return ServiceType.valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    private String id = null;
    private String name = null;
    private ServiceType type = null;
    private List<Endpoint> endpoints = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ServiceType getType() {
        return type;
    }

    public void setType(ServiceType type) {
        this.type = type;
    }

    public List<Endpoint> getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(List<Endpoint> endpoints) {
        this.endpoints = endpoints;
    }

    @Override
    public String toString() {
        return "[Service (" + id + ") name:" + name + " type:" + type + " endpoints:" + endpoints + "]\n";
    }
}
