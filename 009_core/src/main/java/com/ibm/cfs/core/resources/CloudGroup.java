package com.ibm.cfs.core.resources;

/**
 * Connection fields such as hostname, port and credentials come from CloudConfiguration; this
 * class adds name, description, trust and capabilities.
 */
public class CloudGroup extends CloudConfiguration {
    
    /**
     * This is an inner class used persist properties that have a yes or no, 
     * i.e. boolean
     *
     */
    public class CloudCapabilities {
        
        private boolean supportsMoveDeploymentsBetweenProjectsLocal;
        
        private boolean supportsMoveDeploymentsBetweenProjects;

        private boolean supportsMoveImagesBetweenProjects;

        private boolean supportsImportImages;

        /**
         * @return the supportsMoveDeploymentsBetweenProjects
         */
        public boolean supportsMoveDeploymentsBetweenProjects() {
            return supportsMoveDeploymentsBetweenProjects;
        }

        /**
         * @param supportsMoveDeploymentsBetweenProjects the supportsMoveDeploymentsBetweenProjects to set
         */
        public void setSupportsMoveDeploymentsBetweenProjects(boolean supportsMoveDeploymentsBetweenProjects) {
            this.supportsMoveDeploymentsBetweenProjects = supportsMoveDeploymentsBetweenProjects;
        }

        /**
         * @return the supportsMoveImagesBetweenProjects
         */
        public boolean supportsMoveImagesBetweenProjects() {
            return supportsMoveImagesBetweenProjects;
        }

        /**
         * @param supportsMoveImagesBetweenProjects the supportsMoveImagesBetweenProjects to set
         */
        public void setSupportsMoveImagesBetweenProjects(boolean supportsMoveImagesBetweenProjects) {
            this.supportsMoveImagesBetweenProjects = supportsMoveImagesBetweenProjects;
        }

        /**
         * @return the supportsImportImages
         */
        public boolean supportsImportImages() {
            return supportsImportImages;
        }

        /**
         * @param supportsImportImages the supportsImportImages to set
         */
        public void setSupportsImportImages(boolean supportsImportImages) {
            this.supportsImportImages = supportsImportImages;
        }

        /**
         * @return the supportsMoveDeploymentsBetweenProjectsLocal
         */
        public boolean supportsMoveDeploymentsBetweenProjectsLocal() {
            return supportsMoveDeploymentsBetweenProjectsLocal;
        }

        /**
         * @param supportsMoveDeploymentsBetweenProjectsLocal the supportsMoveDeploymentsBetweenProjectsLocal to set
         */
        public void setSupportsMoveDeploymentsBetweenProjectsLocal(boolean supportsMoveDeploymentsBetweenProjectsLocal) {
            this.supportsMoveDeploymentsBetweenProjectsLocal = supportsMoveDeploymentsBetweenProjectsLocal;
        }
    }

    private String cloudGroupName;

    private String cloudGroupDescription;
    
    /**
     * New groups are untrusted until setTrusted(true) is called.
     */
    private boolean trusted = false;
    
    private CloudCapabilities cloudCapabilities = new CloudCapabilities();

    /**
     * Default constructor
     */
    public CloudGroup() {
    }

    /**
     * Constructor to allow clients to create a <code>CloudGroup</code> with id, type, and version.
     * 
     * @param id
     * @param type
     * @param version
     */
    public CloudGroup(String id, String type, String version) {
        // Delegates to the default constructor, so the field defaults apply before id, type and
        // version are set.
        this();
        setId(id);
        setCloudType(type);
        setVersion(version);
    }

    /**
     * @param cloudGroupName the cloudGroupName to set
     */
    public void setCloudGroupName(String cloudGroupName) {
        this.cloudGroupName = cloudGroupName;
    }

    /**
     * @return the cloudGroupName
     */
    public String getCloudGroupName() {
        return cloudGroupName;
    }

    /**
     * @param cloudGroupDescription the cloudGroupDescription to set
     */
    public void setCloudGroupDescription(String cloudGroupDescription) {
        this.cloudGroupDescription = cloudGroupDescription;
    }

    /**
     * @return the cloudGroupDescription
     */
    public String getCloudGroupDescription() {
        return cloudGroupDescription;
    }

    /**
     * <P>
     * An overly simple check to confirm if the given <code>CloudGroup</code> is indeed a duplicate of the local, based on hostname, cloudPort, and username.
     * 
     * @param cloudGroup
     * @return true if the given cloud group has a different id but the same hostname, cloudPort and username
     */
    public boolean isDuplicate(CloudGroup cloudGroup) {
        // Having the same id means the same group, not a duplicate.
        if (this.getId().equals(cloudGroup.getId())){
            return false;
        }
        
        // Null values become "", so two groups both lacking a port, hostname or username count as
        // matching on that field.
        String cloudConfigCloudPort = cloudGroup.getCloudPort() == null ? "" : cloudGroup.getCloudPort().toString();
        String localConfigCloudPort = getCloudPort() == null ? "" : getCloudPort().toString();
        String destinateHostname = cloudGroup.getHostname() == null ? "" : cloudGroup.getHostname();
        String localHostname = getHostname() == null ? "" : getHostname();
        String localUserName = getUsername() == null ? "" : getUsername();
        String destUserName = cloudGroup.getUsername() == null ? "" : cloudGroup.getUsername();
        // Hostname and username ignore case, so "Alpha" equals "alpha"; the port must match
        // exactly as text.
        if (destinateHostname.equalsIgnoreCase(localHostname) && cloudConfigCloudPort.equals(localConfigCloudPort) && localUserName.equalsIgnoreCase(destUserName)){
            return true;
        }

        return false;
    }
    
    /**
     * Indicates the user has given trust to this cloud group.
     * 
     * @return true if the user trusts this cloud group. False otherwise. 
     */
    public boolean isTrusted() {
        return trusted;
    }
    
    /**
     * @param trust true if the user trusts this cloud group
     */
    public void setTrusted(boolean trust) {
        trusted = trust;
    }
    
    public CloudCapabilities getCloudCapabilities() {
        return cloudCapabilities;
    }
    
    public void setCloudCapabilities(CloudCapabilities cloudCapabilities) {
        this.cloudCapabilities = cloudCapabilities;
    }

    @Override
    public CloudGroup clone() {
        // Builds a fresh object and copies each field through its setter. A field added here or in
        // CloudConfiguration is lost in clones unless it is also copied below.
        CloudGroup cg = new CloudGroup();
        cg.setId(this.getId());
        cg.setCloudGroupName(cloudGroupName);
        cg.setCloudGroupDescription(cloudGroupDescription);
        cg.setTrusted(trusted);
        
        cg.setCloudPort(getCloudPort());
        cg.setSslEnabled(isSslEnabled());
        cg.setCloudType(getCloudType());
        cg.setHostname(getHostname());
        cg.setJmsPort(getJmsPort());
        cg.setJmsSslEnable(isJmsSslEnable());
        cg.setMock(isMock());
        cg.setMockType(getMockType());
        cg.setPassword(this.getPassword());
        cg.setRefreshInterval(this.getRefreshInterval());
        cg.setTimeout(this.getTimeout());
        cg.setUsername(getUsername());
        cg.setVersion(getVersion());
        cg.setState(getState());
        if (cloudCapabilities == null) {
            cg.setCloudCapabilities(null);
        } else {
            CloudCapabilities caps = cg.getCloudCapabilities();
            caps.setSupportsMoveDeploymentsBetweenProjectsLocal(cloudCapabilities.supportsMoveDeploymentsBetweenProjectsLocal());
            caps.setSupportsMoveDeploymentsBetweenProjects(cloudCapabilities.supportsMoveDeploymentsBetweenProjects());
            caps.setSupportsMoveImagesBetweenProjects(cloudCapabilities.supportsMoveImagesBetweenProjects());
            caps.setSupportsImportImages(cloudCapabilities.supportsImportImages());
        }
        cg.setTenantName(getTenantName());
        cg.setQpidUsername(getQpidUsername());
        cg.setQpidPassword(getQpidPassword());
        cg.setRegion(getRegion());
        
        return cg;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Only the name is printed, and it is null until setCloudGroupName is called.
        return cloudGroupName;
    }

}
