/*
 * Holds the cloud manager and the image library and deployment service factories in static fields,
 * so static callers elsewhere in the OpenStack code can reach them without holding a reference.
 * The fields are filled through instance setters, so some owner must create an instance and call
 * those setters before any static getter runs. Until then, each getter's assert step throws
 * IllegalStateException with a localized message naming the product's short name. Each service
 * getter builds a new services object from its factory under the system context rather than
 * caching one.
 */
package com.ibm.cfs.cloud.openstack;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.ImageLibraryServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.util.nls.LocalizedMessages;

/*
 * Static access to the cloud manager and services
 */
public class OpenStackServiceDependencies {

    private static final ProductInfo PRODUCT = ProductInfo.getInstance();

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    private static ImageLibraryServicesFactory imageLibraryServiceFactory;

    private static DeploymentServicesFactory deploymentServicesFactory;

    private static CloudManager cloudManager;

    /**
     * This instance method writes a static field, so a later call from any instance replaces the
     * manager for every caller.
     */
    public void setCloudManager(CloudManager cloudManager) {
        OpenStackServiceDependencies.cloudManager = cloudManager;
    }

    public static void assertCloud() {
        if (cloudManager == null) {
            throw new IllegalStateException(MESSAGES.getString("illegal.state.no.cloud.manager", new Object[] { PRODUCT.getShortname() })); //$NON-NLS-1$ 
        }
    }

    public static Cloud getCloud() {
        assertCloud();
        return cloudManager.getDeploymentCloud();
    }

    /**
     * The manager check runs first, so a missing manager throws even for a null id. With a manager
     * set, a null id returns null without asking the manager.
     */
    public static Cloud getCloud(String cloudId) {
        assertCloud();
        if (cloudId != null) {
            return cloudManager.getDeploymentCloud(cloudId);
        }
        return null;
    }

    public void setImageLibraryServices(ImageLibraryServicesFactory imageServices) {
        OpenStackServiceDependencies.imageLibraryServiceFactory = imageServices;
    }

    public static void assertImageLibraryServices() {
        if (imageLibraryServiceFactory == null) {
            throw new IllegalStateException(MESSAGES.getString("illegal.state.no.image.library.services", new Object[] { PRODUCT.getShortname() })); //$NON-NLS-1$ 
        }
    }

    public static void assertDeploymentServices() {
        if (deploymentServicesFactory == null) {
            throw new IllegalStateException(MESSAGES.getString("illegal.state.no.deployment.services", new Object[] { PRODUCT.getShortname() })); //$NON-NLS-1$ 
        }
    }

    /**
     * Throws IllegalStateException if no factory is set; otherwise each call asks the factory for
     * a new object under the system context.
     */
    public static ImageLibraryServices getImageServices() throws ImageLibraryException {
        assertImageLibraryServices();
        return imageLibraryServiceFactory.newImageLibraryServices(CFSContext.SYSTEM_CONTEXT);
    }

    public static DeploymentServices getDeploymentServices() throws DeploymentException {
        assertDeploymentServices();
        return deploymentServicesFactory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT);
    }

    public void setDeploymentServiceFactory(DeploymentServicesFactory deploymentServicesFactory) {
        OpenStackServiceDependencies.deploymentServicesFactory = deploymentServicesFactory;
    }

}
