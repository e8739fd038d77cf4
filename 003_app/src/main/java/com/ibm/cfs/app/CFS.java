package com.ibm.cfs.app;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.app.services.CloudGroupServices;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentTargetServices;
import com.ibm.cfs.app.services.DomainServices;
import com.ibm.cfs.app.services.EventServices;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.KeypairServices;
import com.ibm.cfs.app.services.LoginServices;
import com.ibm.cfs.app.services.MeteringServices;
import com.ibm.cfs.app.services.MigrationServices;
import com.ibm.cfs.app.services.NetworkConfigurationServices;
import com.ibm.cfs.app.services.NetworkServices;
import com.ibm.cfs.app.services.OpenStackMgmtServices;
import com.ibm.cfs.app.services.OpenStackServices;
import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.StatsDataServices;
import com.ibm.cfs.app.services.TokenServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.VolumeServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.app.services.exceptions.KeypairException;
import com.ibm.cfs.app.services.exceptions.NetworkException;
import com.ibm.cfs.app.services.exceptions.OpenStackException;
import com.ibm.cfs.app.services.exceptions.OpenStackMgmtException;
import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.CFSContext;

import java.util.List;

/**
 * Interface that provides access to the CFS services/controllers.
 *
 */
public interface CFS {

    /**
     * Gets the deployment services
     *
     * @param context the CFS context
     * @return the {@link DeploymentServices} controller
     * @throws DeploymentException
     */
    public DeploymentServices getDeploymentServices(CFSContext context) throws DeploymentException;

    /**
     * Gets the {@link KeypairServices} controller.
     *
     * @param context the CFS context
     * @return the keypair service
     * @throws KeypairException
     */
    public KeypairServices getKeypairService(CFSContext context) throws KeypairException;

    /**
     * Gets the event services
     *
     * @param context the CFS context
     * @return the {@link EventServices} controller
     */
    public EventServices getEventServices(CFSContext context);

    /**
     * Gets the image library service
     * 
     * @param context the CFS context
     * @return the {@link ImageLibraryServices} controller The image library
     *         controller
     * @throws ImageLibraryException
     */
    public ImageLibraryServices getImageLibraryServices(CFSContext context) throws ImageLibraryException;

    /**
     * Gets the {@link DeploymentTargetServices} controller
     * 
     * @param context the CFS context
     * @return the deployment target services
     * @throws DeploymentTargetException
     */
    public DeploymentTargetServices getDeploymentTargetServices(CFSContext context) throws DeploymentTargetException;

    /**
     * Gets the {@link NetworkConfigurationServices} controller.
     * 
     * @param context the CFS context
     * @return the network configuration services
     */
    public NetworkConfigurationServices getConfigurationServices(CFSContext context);

    /**
     * Gets the project services controller
     * 
     * @param context the CFS context
     * @return the project services
     */
    public ProjectServices getProjectServices(CFSContext context);

    /**
     * Gets the user services controller
     * 
     * @param context the CFS context
     * @return the user services
     */
    public UserServices getUserServices(CFSContext context);

    /**
     * Gets the billing services controller
     * 
     * @param context the CFS context
     * @return the billing services
     */
    public BillingServices getBillingService(CFSContext context);

    /**
     * Gets the request life cycle service
     * 
     * @param context the CFS context
     * @return the request life cycle services
     */
    public RequestLifecycleServices getRequestLifecycleService(CFSContext context);

    /**
     * Gets the {@link StatsDataServices} controller.
     * 
     * @param context the CFS context
     * @return the stats data services.
     * @throws DeploymentException
     * @throws DeploymentTargetException
     */
    public StatsDataServices getStatsDataServices(CFSContext context) throws DeploymentException, DeploymentTargetException;

    /**
     * Get the {@link MeteringServices} controller
     * 
     * @param context the CFS context
     * @return the metering service controller
     * @throws DeploymentException
     */
    public MeteringServices getMeteringService(CFSContext context) throws DeploymentException;

    /**
     * Gets the {@link ExpirationPolicyServices} controller
     * 
     * @return the expiration policy controller
     */
    public ExpirationPolicyServices getExpirationPolicyServices();

    /**
     * Gets the {@link DomainServices} controller
     * 
     * @param context the CFS context
     * 
     * @return the domain service controller
     */
    public DomainServices getDomainServices(CFSContext context);

    /**
     * Get the CFS Cloud Manager
     * 
     * @return the Cloud manager
     */
    public CloudManager getCloudManager();

    /**
     * Returns the state of the CFS server
     *
     * @return the state of the CFS server
     */
    public CFSState getState();

    /**
     * Gets the {@link MigrationServices} controller
     *
     * @return the migration service controller
     */
    public MigrationServices getMigrationServices();

    /**
     * Gets the tenant network service controller
     *
     * @param context the CFS context
     * @return the tenant network
     * @throws NetworkException
     */
    public NetworkServices getNetworkServices(CFSContext context) throws NetworkException;

    /**
     * Gets the {@link CloudGroupServices} controller.
     *
     * @param context the CFS context
     * @return the cloud group service controller.
     */
    public CloudGroupServices getCloudGroupServices(CFSContext context);

    /**
     * Gets the token services controller.
     *
     * @param context - the current {@link CFSContext}
     * @return the token service controller
     */
    public TokenServices getTokenServices(CFSContext context);

    /**
     * Get the list of authenticators
     *
     * @return a list of authenticators
     */
    public List<Authenticator> getAuthenticators();

    /**
     * Gets the login service controller
     *
     * @return the {@link LoginServices} controller
     */
    public LoginServices getLoginService();

    /**
     * Gets the {@link OpenStackMgmtServices} controller
     *
     * @param context - the current active {@link CFSContext}
     * @return the OpenStack mgmt services controller
     * @throws OpenStackMgmtException
     */
    public OpenStackMgmtServices getOpenStackMgmtServcies(CFSContext context) throws OpenStackMgmtException;

    /**
     * Gets the {@link VolumeServices}
     *
     * @param context - the current active {@link CFSContext}
     * @return the OpenStack volume services controller
     * @throws VolumeException
     */
    public VolumeServices getVolumeServcies(CFSContext context) throws VolumeException;

    /**
     * Returns the {@link OpenStackServices} controller instance
     *
     * @param context - the current {@link CFSContext} instance
     * @return the {@link OpenStackServices} controller instance
     * @throws OpenStackException
     */
    public OpenStackServices getOpenStackServices(CFSContext context) throws OpenStackException;

    /**
     * Gets the cloud access service
     *
     * @return the {@link CloudAccessService}
     */
    public CloudAccessService getCloudAccessService();


    /**
     * Start up CFS.
     */
    public void startup();

    /**
     * Shutdown CFS.
     */
    public void shutdown();

}
