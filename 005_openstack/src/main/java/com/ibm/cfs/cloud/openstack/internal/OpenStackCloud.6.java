package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CloudOperationNotSupportedException;
import com.ibm.cfs.cloud.exceptions.CloudSecurityCertificateException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.openstack.Constants;
import com.ibm.cfs.cloud.openstack.io.internal.ServerToDeploymentConverter;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTargetTypeLookup;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.OpenStackClientService;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.rest.client.CertificateNotTrustedException;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.keystore.QpidSslKeyStore;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenStackCloud implements Cloud {

    private static final String CLASS_NAME = OpenStackCloud.class.getName();

    protected static final LocalizedMessages MESSAGES = Messages.getInstance();

    private static Logger logger = Log.getInstance();

    public static OpenStackClientService openStackService = null;

    private OpenStackClient openStackClient;

    private IaaSGatewayClient iaasGatewayClient;

    private OpenStackClientConfiguration clientConfig;

    private String hostname;
    private Integer port;
    private String userId;
    private String password;
    private String version;
    private String tenantName;
    private String domainName;
    private String qpidUsername;
    private String qpidPassword;
    private String cloudName;
    private int timeout;
    private String id;
    private boolean sslEnabled = false;
    private String keystorePassword;
    private String regionName;
    private boolean mock = false;
    private boolean certificateTrusted = false;
    private OpenStackImageEventListener imageEventListener = null;
    private OpenStackDeploymentEventListener deploymentEventListener = null;
    private OpenStackVolumeEventListener volumeEventListener = null;
    private CloudTargetService targetService;

    /**
     * Trust the security certificate by adding it to the QPID SSL keystore.
     *
     * @throws CloudException
     */
    private void trustSecurityCertificate() throws CloudException {
        certificateTrusted = true;
        QpidSslKeyStore keystoreManager = QpidSslKeyStore.getInstance(FileUtils.getCFSHome());
        try {
            keystoreManager.trust(hostname, port, keystorePassword, getCertificate());
        } catch (CloudException e) {
            certificateTrusted = false;
            throw e;
        } catch (Exception e) {
            certificateTrusted = false;
            throw new CloudException(e, MESSAGES, "exception.could.not.set.certiticate.trust", new Object[] { e });
        }
    }

    /**
     * Remove the matching certificate from the keystore.
     *
     * @throws CloudException
     */
    private void untrustSecurityCertificate() throws CloudException {
        QpidSslKeyStore keystoreManager = QpidSslKeyStore.getInstance(FileUtils.getCFSHome());
        try {
            File keystore = keystoreManager.getKeystore(hostname, port);
            int sleepInterval = 1000; // One second
            int maxAttempts = 60; // Will attempt for 60 seconds, until success
            int attempts = 0;
            // delete the matching keystore
            Log.getInstance().fine("Attempting to delete " + keystore + " in " + maxAttempts + " attempts or less.");
            boolean success = keystoreManager.deleteKeystore(hostname, port);
            while (++attempts < maxAttempts && success == false) {
                try {
                    // loop until the keystore is deleted
                    Thread.sleep(sleepInterval);
                } catch (InterruptedException e) {
                    // continue even if the thread was woken early
                }
                success = keystoreManager.deleteKeystore(hostname, port);
            }
            if (!success) {
                Log.getInstance().fine("Could not delete the keystore " + keystore + " in " + maxAttempts + " attempts!");
                throw new CloudException(MESSAGES, "exception.could.not.remove.certiticate.trust", new Object[] { keystore });
            }
            Log.getInstance().fine("Deleted the keystore " + keystore + " in " + attempts + " attempts.");
        } catch (CertificateNotTrustedException e) {
        }
        certificateTrusted = false;
    }

    /**
     * @return true if automatic trust of the security certificate is enabled.
     */
    private boolean isAutoCertificateTrust() {
        boolean autoTrust = false;
        Properties properties = ConfigFileManager.getInstance().cloudConfig();
        if (properties != null) {
            autoTrust = Boolean.parseBoolean(properties.getProperty("com.ibm.cfs.cloud.trust.security.certificate", Boolean.TRUE.toString()));
        }
        return autoTrust;
    }

    /**
     * Shuts down the event listeners and the OpenStack client.
     */
    public void shutdown() {
        logger.entering(CLASS_NAME,"shutdown");
        synchronized (this) {
            if (deploymentEventListener != null) {
                deploymentEventListener.shutdown();
                deploymentEventListener = null;
            }
            if (imageEventListener != null) {
                imageEventListener.shutdown();
                imageEventListener = null;
            }
            if (volumeEventListener != null) {
                volumeEventListener.shutdown();
                volumeEventListener = null;
            }
            // The client is not created when the configuration is incomplete
            if (openStackClient != null) {
                try {
                    openStackClient.shutdown();
                } catch (InterruptedException e) {
                    logger.log(Level.WARNING, e.getLocalizedMessage(), e);
                }
            }
            openStackService.destroyClient(clientConfig);
        }
        logger.exiting(CLASS_NAME,"shutdown");
    }

    static boolean isMockHostname(String hostname) {
        return hostname == null ? false : hostname.trim().endsWith(".mock");
    }

    /**
     * Parse the properties.
     */
    private void parseProperties(Map<String, Object> properties) {

        if (properties == null) {
            properties = new Hashtable<String, Object>();
        }

        Object cloudHostname = properties.get("com.ibm.cfs.cloud.hostname");
        if (cloudHostname instanceof String) {
            this.hostname = (String) cloudHostname;
        }
        Object cloudUserId = properties.get("com.ibm.cfs.cloud.username");
        if (cloudUserId instanceof String) {
            this.userId = (String) cloudUserId;
        }
        Object cloudSslEnabled = properties.get("com.ibm.cfs.cloud.ssl.enabled");
        if (cloudSslEnabled instanceof String) {
            this.sslEnabled = Boolean.valueOf((String)cloudSslEnabled);
        }
        Object cloudTenantName = properties.get("com.ibm.cfs.cloud.openstack.tenant.name");
        if (cloudTenantName instanceof String) {
            this.tenantName = (String) cloudTenantName;
        }
        Object cloudDomainName = properties.get("com.ibm.cfs.cloud.openstack.domain.name");
        if (cloudDomainName instanceof String) {
            this.domainName = (String) cloudDomainName;
        }
        Object cloudQpidUsername = properties.get("com.ibm.cfs.cloud.qpid.username");
        if (cloudQpidUsername instanceof String) {
            this.qpidUsername = (String) cloudQpidUsername;
        }
        Object cloudQpidPassword = properties.get("com.ibm.cfs.cloud.qpid.password");
        if (cloudQpidPassword instanceof String) {
            this.qpidPassword = (String) cloudQpidPassword;
        }
        Object cloudRegionName = properties.get("com.ibm.cfs.cloud.region");
        if (cloudRegionName instanceof String) {
            this.regionName = (String) cloudRegionName;
        }
        Object cloudCloudGroupName = properties.get("com.ibm.cfs.cloud.group.name");
        if (cloudCloudGroupName instanceof String) {
            this.cloudName = (String) cloudCloudGroupName;
        } else {
            if (hostname != null) {
                this.cloudName = hostname;
            } else {
                this.cloudName = BrandingInfo.getInstance().getOpenStackName();
            }
        }
        Object cloudPassword = properties.get("com.ibm.cfs.cloud.password");
        if (cloudPassword instanceof String) {
            this.password = (String) cloudPassword;
        }
        Object cloudsVersion = properties.get("com.ibm.cfs.cloud.version");
        if (cloudsVersion instanceof String) {
            this.version = (String) cloudsVersion;
        }
        String cloudsPort = (String) properties.get("com.ibm.cfs.cloud.port");
        if (cloudsPort != null) {
            try {
                this.port = Integer.valueOf(cloudsPort);
            }
            catch (NumberFormatException e) {
                Log.getInstance().fine("The Cloud Port number is not a valid port value.");
            }
        }
        String cloudTimeout = (String) properties.get("com.ibm.cfs.cloud.timeout");
        if (cloudTimeout != null) {
            try {
                this.timeout = Integer.valueOf(cloudTimeout);
            } catch (NumberFormatException e) {
                this.timeout = CloudConfiguration.getDefaultTimeout();
            }
        } else {
            this.timeout = CloudConfiguration.getDefaultTimeout();
        }

        this.id = (String) properties.get("com.ibm.cfs.cloud.id");
        // fall back to the default keystore password
        if (keystorePassword == null) {
            this.keystorePassword = "KEYSTORE_PASSWORD_PLACEHOLDER";
        }
        String mockProperty = (String) properties.get("com.ibm.cfs.cloud.mock");
        if (mockProperty != null) {
            this.mock = Boolean.valueOf(mockProperty);
        }
    }

    /**
     * Points the client at the mock server hostname.
     */
    private void adjustPropertiesForMockMode() {
        hostname = "openstack.server.mock";
    }

    /**
     * Initialize the OpenStack service.
     * When SSL is enabled outside mock mode and the certificate has not yet been trusted,
     * the certificate is trusted automatically if automatic trust is enabled.
     */
    public void initServices() {
        String OPENSTACK_NAME = BrandingInfo.getInstance().getOpenStackName();

        logger.entering(CLASS_NAME,"initServices");
        logger.fine(MESSAGES.getString("openstack.cloud.initializing", new Object[] { OPENSTACK_NAME } ));
        // Verify that there is enough configuration to initialize the service
        if (!configComplete()) {
            logger.fine(MESSAGES.getDetailedMessage("log.configuration.error", new Object[] { OPENSTACK_NAME } ));
            logger.exiting(CLASS_NAME,"initServices");
            return;
        }
        // handle secureness
        if (sslEnabled && !mock) {
            if (!isCertificateTrusted()) { // Not already trusted
                boolean trusted = false;
                if (isAutoCertificateTrust()) {
                    try {
                        trustSecurityCertificate(); // Will set certificateTrusted
                        trusted = true;
                        Log.getInstance().fine("The security certificate was automatically trusted for " + getHostUrl());
                    } catch (CloudException e) {
                        Log.getInstance().fine("Could not automatically trust the security certificate for " + getHostUrl());
                        Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    }
                }
                if (!trusted) {
                    CloudSecurityCertificateException e = new CloudSecurityCertificateException(MESSAGES,
                            "exception.certificate.not.trusted.failed.create.secure.openstack.connect", new Object[] { getHostUrl(), OPENSTACK_NAME });
                    Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    throw e;
                }
            }
        }

        // Create an instance of the client so we can now invoke OpenStack methods.
        if (openStackService == null) {
            processIllegalStateException("initServices", "log.severe.openstack.client.service.not.available", Locale.getDefault(), OPENSTACK_NAME);
        }

        if (mock) {
            adjustPropertiesForMockMode();
        }

        try {
            clientConfig = new OpenStackClientConfiguration(hostname, port, version, userId, password, tenantName, domainName, sslEnabled, qpidUsername, qpidPassword,
                    getKeystoreFile(), keystorePassword, timeout,
                    PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects"),
                    regionName);
            iaasGatewayClient = openStackService.getIaaSGatewayClient();
            openStackClient = openStackService.createClient(iaasGatewayClient, clientConfig);
        } catch (CertificateNotTrustedException e) {
            throw new CloudSecurityCertificateException(MESSAGES, "exception.certificate.not.trusted.failed.create.secure.openstack.connect",
                    new Object[] { getHostUrl(), OPENSTACK_NAME });
        } catch (OpenStackClientException e) {
            StringBuilder detailedErrorMessage = new StringBuilder();
            detailedErrorMessage.append(e.getLocalizedMessage(Locale.getDefault()));
            detailedErrorMessage.append(Constants.NEW_LINE);
            detailedErrorMessage.append(e.getExplanation(Locale.getDefault()));
            detailedErrorMessage.append(Constants.NEW_LINE);
            detailedErrorMessage.append(e.getResponse(Locale.getDefault()));

            CloudException ce = new CloudException(e, MESSAGES, "exception.unknow.error.failed.create.secure.openstack.connect",
                    new Object[] { detailedErrorMessage.toString(), OPENSTACK_NAME});

            logger.throwing(CLASS_NAME, "initServices", ce);
            throw ce;
        }

        targetService = new OpenStackTargetService(this);

        logger.info(MESSAGES.getString("openstack.cloud.ready", new Object[] { OPENSTACK_NAME } ));
        logger.exiting(CLASS_NAME,"initServices");
    }

    /**
     * Get the localized messages of cloud.
     *
     * @param resCloudId
     * @return LocalizedMessages - localized Messages of cloud.
     */
    public LocalizedMessages getLocalizedMessages(String resCloudId) {
        return Messages.getInstance();
    }

    /**
     * Obtain the file to pass to the qpid client jar. Returns null in mock mode, or when SSL is
     * disabled and no keystore exists for this hostname. When SSL is enabled and no keystore yet
     * exists, the exception message will indicate the keystore required.
     * @return the keystore file
     */
    private File getKeystoreFile() throws CertificateNotTrustedException {
        // Mock mode doesn't need the security certificate
        if (mock) {
            return null;
        }
        QpidSslKeyStore keystoreManager = QpidSslKeyStore.getInstance(FileUtils.getCFSHome());
        if (sslEnabled) {
            return keystoreManager.getKeystore(hostname, getPortNum()); // Will throw CertificateNotTrustedException if the cert is not trusted
        } else {
            File keystoreFile = null;
            try {
                keystoreFile = keystoreManager.getKeystore(hostname, getPortNum());
            } catch (CertificateNotTrustedException e) {
                // Don't fail if cert is not trusted and SSL is disabled.
            }
            return keystoreFile; // Will be null if there was no keystore
        }
    }

    /**
     * @param openStackService the service to set
     */
    public void setOpenStackClientService(OpenStackClientService openStackService) {
        logger.entering(CLASS_NAME,"setOpenStackClientService",openStackService);
        OpenStackCloud.openStackService = openStackService;
        logger.exiting(CLASS_NAME,"setOpenStackClientService");
    }

    /**
     * Activates this cloud service with the given properties.
     * @param properties The properties passed into this cloud.
     */
    public void activate(Map<String, Object> properties) {
        logger.entering(CLASS_NAME,"activate", properties);
        logger.finer("Activating OpenStack Cloud service...");

        // Register the cloud-payload mapping methods.
        DeploymentTargetTypeLookup.getInstance().registerAll(Arrays.asList(OpenStackTargetType.values()));

        parseProperties(properties);

        initServices();

        logger.exiting(CLASS_NAME,"activate");
    }

    /**
     * Unsupported; always throws.
     * @see com.ibm.cfs.cloud.Cloud#unpinDeployment(com.ibm.cfs.core.resources.Deployment, com.ibm.cfs.core.resources.VirtualServer)
     */
   public void unpinDeployment(Deployment deployment, VirtualServer virtualServer) {
       processCloudUnsupportedActionException("unpinDeployment");
   }

   /**
    * Unsupported; always throws.
    * @see com.ibm.cfs.cloud.Cloud#pinDeployment(com.ibm.cfs.core.resources.Deployment, com.ibm.cfs.core.resources.VirtualServer)
    */
   public void pinDeployment(Deployment deployment, VirtualServer virtualServer) {
       processCloudUnsupportedActionException("pinDeployment");
   }

   /**
    * Update the information to this Cloud Service.
    *
    * @param updateCloudConfig the updated data
    * @see com.ibm.cfs.cloud.Cloud#update(com.ibm.cfs.core.resources.CloudConfiguration)
    */
   public void update(CloudConfiguration updateCloudConfig) {
       // No-op
   }

    /**
     * Not supported; does nothing.
     * @param updatedVS The virtual server whose hostname has been updated.
     * @see com.ibm.cfs.cloud.Cloud#updateVirtualServerHostname(com.ibm.cfs.core.resources.VirtualServer)
     */
    public void updateVirtualServerHostname(VirtualServer updatedVS){
        // No-op
    }

   public String[] deployMultiDeployment(Deployment[] deployments) {
       return null;
   }

    /**
     * Returns the port as an int.
     *
     * @return port integer value, or -1 if no port is set
     */
    private int getPortNum() {
        if(port != null){
            return port;
        }
        return -1;
    }

    /**
     * Will be null if the URL is not well-formed.
     */
    private URL getHostUrl() {
        URL hostUrl = null;
        try {
            hostUrl = new URL("https", hostname, getPortNum(), "");
        } catch (MalformedURLException e) {
            Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return hostUrl;
    }

    /**
     * Is the necessary configuration complete?  If not, initialization cannot occur.
     *
     * @return true if all of the necessary configuration can be found.
     */
    private boolean configComplete() {
        boolean isComplete = true;
        if (hostname == null || port == null || userId == null || password == null || version == null) { // the tenant and domain name are not required
            isComplete = false;
        }
        if (!isComplete) {
            logger.fine("The hostname, port, userId, password, and version properties are all required to configure " + BrandingInfo.getInstance().getOpenStackName());
        }
        return isComplete;
    }

    void processIllegalArgumentException(String methodName, String msgKey, Locale local) {
        logger.severe(MESSAGES.getString(msgKey));
        IllegalArgumentException e = new IllegalArgumentException(MESSAGES.getString(local, msgKey));
        logger.throwing(CLASS_NAME, methodName, e);
        throw e;
    }

    private void processIllegalStateException(String methodName, String msgKey, Locale local, String openStackBrandingName) {
        logger.severe(MESSAGES.getString(msgKey));
        IllegalStateException e = null;

        if (openStackBrandingName != null)
            e = new IllegalStateException(MESSAGES.getString(local, msgKey, new Object[] {openStackBrandingName}));
        else
            e = new IllegalStateException(MESSAGES.getString(local, msgKey));

        logger.throwing(CLASS_NAME, methodName, e);
        throw e;
    }

    private void processCloudUnsupportedActionException(String methodName) {
        CloudOperationNotSupportedException ce = new CloudOperationNotSupportedException(MESSAGES, "exception.error.cloud.unsupported.action", new Object[] { BrandingInfo.getInstance().getOpenStackName() });
        logger.throwing(CLASS_NAME, methodName, ce);
        throw ce;
    }

    private void processHypervisorUnsupportedActionException(String methodName, String hypervisor) {
        CloudOperationNotSupportedException ce = new CloudOperationNotSupportedException(MESSAGES, "exception.error.hypervisor.unsupported.action", new Object[] { hypervisor, BrandingInfo.getInstance().getOpenStackName() });
        logger.throwing(CLASS_NAME, methodName, ce);
        throw ce;
    }

    private void processHypervisorUnsupportedActionException(String methodName, String hypervisor, String vmState) {
        CloudOperationNotSupportedException ce = new CloudOperationNotSupportedException(MESSAGES, "exception.error.hypervisor.unsupported.action.in.specific.vm.state", new Object[] { hypervisor, BrandingInfo.getInstance().getOpenStackName(), vmState });
        logger.throwing(CLASS_NAME, methodName, ce);
        throw ce;
    }

    @Override
    public DeploymentDefinition getTargetlessVirtuallizationProperties(String applianceName, Locale locale) {
        // Method not currently supported by OpenStack cloud
        processCloudUnsupportedActionException("getTargetlessVirtuallizationProperties");
        return null; // The processCloudUnsupportedActionException method will cause an exception to be thrown.
    }

    @Override
    public void updateDeploymentPriority(String deploymentId, String priority) {
        // Method not currently supported by OpenStack cloud
        processCloudUnsupportedActionException("updateDeploymentPriority");
    }

    @Override
    public void renameDeployment(String uuid, String name) throws CloudException
    {
        logger.entering(CLASS_NAME,"renameDeployment", new Object[] {uuid, name});
        try {
            openStackClient.renameServer(uuid, name);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.renaming.server", new Object[] { uuid, e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "renameDeployment", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "renameDeployment", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME,"renameDeployment");
    }

    @Override
    public boolean isSystemPoolResilience(String deploymentId) {
        // Method not currently supported by OpenStack cloud
        return false;
    }

    @Override
    public Deployment getDeployment(String uuid) {
        logger.entering(CLASS_NAME,"getDeployment",uuid);
        if (uuid == null)
            processIllegalArgumentException("getDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
        Deployment deployment = null;
        Server server = getOpenStackServer(uuid);
        if (server != null) {
            ServerToDeploymentConverter converter = new ServerToDeploymentConverter(getOpenStackFlavors(), getTenantsCache(), getOpenStackImages(), filterOpenStackUser(getOpenStackUsers()));
            deployment = converter.convert(server);
        }
        if (deployment != null) {
            deployment.setCloudInfo(getCloudInfo());
        }
        logger.exiting(CLASS_NAME,"getDeployment");
        return deployment;
    }

    @Override
    public Map<String, String> getSystemPoolsWorkloads() {
        // Method currently not supported by OpenStack cloud
        return new HashMap<String, String>();
    }

    @Override
    public String getErrorMessageOnDeleteDeployment(String deploymentId, String jobUri) {
        // Method not currently supported by OpenStack cloud
        Object[] params = {deploymentId, jobUri};
        logger.entering(CLASS_NAME,"getErrorMessageOnDeleteDeployment", params);
        logger.exiting(CLASS_NAME,"getErrorMessageOnDeleteDeployment", null);
        return null;
    }

    @Override
    public String takeVirtualServerSnapshot(String vsUuid, String name, String description, Map<String, String> properties) {
        // Snapshot operations are not supported
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", new Object[] { BrandingInfo.getInstance().getOpenStackName() });
    }

    @Override
    public void deleteVirtualServerSnapshot(String vsUuid, String snapshotUuid) {
        // Snapshot operations are not supported
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", new Object[] { BrandingInfo.getInstance().getOpenStackName() });
    }

    @Override
    public void revertToVirtualServerSnapshot(String vsUuid, String snapshotUuid) {
        // Snapshot operations are not supported
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", new Object[] { BrandingInfo.getInstance().getOpenStackName() });
    }

    @Override
    public String getOriginatingImage(String instanceId) {
        logger.entering(CLASS_NAME,"getOriginatingImage", id);
        Server server = getOpenStackServer(instanceId);
        String imageId = null;
        if (server != null) {
            imageId = server.getImageId();
            if (imageId == null) {
                logger.info("Instance "+instanceId+" doesn't have originating image.");
            }
        }
        logger.exiting(CLASS_NAME,"getOriginatingImage");
        return imageId;
    }

    public OpenStackClient getClient() {
        return openStackClient;
    }

    /**
     * Unsupported; always throws.
     * 
     * @param deploymentId the deployment id
     * @param resilient the resilient value
     * @param hypervisor the hypervisor
     */
    @Override
    public void updateResilientForDeployment(String deploymentId, String resilient, String hypervisor){
        processCloudUnsupportedActionException("updateResilientForDeployment");
    }
}
