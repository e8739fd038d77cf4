/*
 * Describes a gateway kind of CloudGroup that reports the fixed cloud type "IaaSGateway" and keeps
 * its own name, description and list of regions. clone builds a new instance and copies each
 * setting across by getter and setter.
 */
package com.ibm.cfs.core.resources;

import java.util.List;

public class IaasGateway extends CloudGroup {

    public static final String CLOUD_TYPE = "IaaSGateway";

    private boolean trusted = false;
    /**
     * getName and toString read this field, not any name kept by CloudGroup.
     */
    private String name;
    private String description;
    private List<String> regions;

    private CloudCapabilities cloudCapabilities;

    public IaasGateway() {
        super();
        cloudCapabilities = new CloudCapabilities();
    }

    /**
     * Sets only the id and version; every other setting stays at its default until set.
     */
    public IaasGateway(String id, String version) {
        super();
        setId(id);
        setVersion(version);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCloudType() {
        return CLOUD_TYPE;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The copy is shallow: setRegions stores the same list reference, so adding a region to the
     * clone's list also changes this instance.
     */
    @Override
    public IaasGateway clone() {
        IaasGateway cg = new IaasGateway();
        cg.setId(getId());
        cg.setName(this.name);
        cg.setDescription(this.description);
        cg.setTrusted(this.isTrusted());
        cg.setCloudPort(this.getCloudPort());
        cg.setSslEnabled(this.isSslEnabled());
        // getCloudType always returns CLOUD_TYPE here, so the clone's cloud type is set to
        // "IaaSGateway".
        cg.setCloudType(this.getCloudType());
        cg.setHostname(this.getHostname());
        cg.setJmsPort(this.getJmsPort());
        cg.setJmsSslEnable(this.isJmsSslEnable());
        cg.setMock(this.isMock());
        cg.setMockType(this.getMockType());
        cg.setPassword(this.getPassword());
        cg.setRefreshInterval(this.getRefreshInterval());
        cg.setTimeout(this.getTimeout());
        cg.setUsername(this.getUsername());
        cg.setVersion(this.getVersion());
        cg.setState(this.getState());
        cg.setCloudCapabilities(this.getCloudCapabilities());
        cg.setTenantName(this.getTenantName());
        cg.setQpidUsername(this.getQpidUsername());
        cg.setQpidPassword(this.getQpidPassword());
        cg.setRegions(this.getRegions());

        return cg;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }

    public List<String> getRegions() {
        return regions;
    }

    public void setRegions(List<String> regions) {
        this.regions = regions;
    }

}
