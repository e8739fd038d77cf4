/*
 * Holds process-wide static references to a cloud manager and three factories. The instance
 * setters fill these references in, and the static getters read them. Each getter first calls its
 * matching assert method, which throws IllegalStateException with a localized message when the
 * reference is unset, so a missing binding fails with a clear state error instead of a
 * NullPointerException. The setters must run before any getter is used. The three factory getters
 * call their factory's new-instance method on every call, while getCloud returns whatever the
 * cloud manager reports as its deployment cloud.
 */
package com.ibm.cfs.cloud.vmc;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.persistence.factories.DeploymentStoreFactory;
import com.ibm.cfs.persistence.factories.ImageStoreFactory;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Class holds the reference for various service.
 * 
 */
public class VMControlServiceReferences {
    /**
     * Product info supplies the short name that is inserted into two of the state-error messages
     * below.
     */
    private static final ProductInfo PRODUCT = ProductInfo.getInstance();
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    // service factory references
    private static DeploymentServicesFactory deploymentServiceFactory;
    /**
     * These fields are static, so a value set through any instance is what every static getter
     * sees.
     */
    private static CloudManager cloudManager;
    private static DeploymentStoreFactory deploymentStoreFactory;
    private static ImageStoreFactory imageStoreFactory;

    // CFS CloudManager service reference
    public void setCloudManager(CloudManager cloudManager) {
        // Writes the shared static field. Passing null clears the reference, and assertCloud
        // starts throwing again.
        VMControlServiceReferences.cloudManager = cloudManager;
    }

    public static void assertCloud() {
        if (cloudManager == null) {
            // The product short name is passed as the message argument.
            throw new IllegalStateException(MESSAGES.getString("illegal.state.no.cloud.manager",
                PRODUCT.getShortname()));
        }
    }
    
    public static Cloud getCloud() {
        assertCloud();
        // Reached only after assertCloud has confirmed the manager is set.
        return cloudManager.getDeploymentCloud();
    }

    // CFS DeploymentServicesFactory service reference
    public void setDeploymentServiceFactory(DeploymentServicesFactory deploymentServiceFactory) {
        VMControlServiceReferences.deploymentServiceFactory = deploymentServiceFactory;
    }

    // CFS DeploymentStoreFactory service reference
    public void setDeploymentStoreFactory(DeploymentStoreFactory deploymentStoreFactory) {
        VMControlServiceReferences.deploymentStoreFactory = deploymentStoreFactory;
    }

    // CFS ImageStoreFactory service reference
    public void setImageStoreFactory(ImageStoreFactory imageStoreFactory) {
        VMControlServiceReferences.imageStoreFactory = imageStoreFactory;
    }
    
    public static void assertDeploymentServices() {
        if (deploymentServiceFactory == null) {
            throw new IllegalStateException(MESSAGES.getString("illegal.state.no.deployment.services", PRODUCT.getShortname()));
        }
    }

    public static void assertDeploymentStore() {
        if (deploymentStoreFactory == null) {
            // Reports through the same deployment services message key, with the product short
            // name as its argument.
            throw new IllegalStateException(MESSAGES.getString("illegal.state.no.deployment.services", PRODUCT.getShortname()));
        }
    }

    public static void assertImageStore() {
        if (imageStoreFactory == null) {
            // Unlike the other assert methods, this message gets no product name argument.
            throw new IllegalStateException(MESSAGES.getString("illegal.state.no.image.library.services"));
        }
    }
    
    public static DeploymentServices getDeploymentServices() throws DeploymentException {
        assertDeploymentServices();
        // Every call asks the factory for services bound to CFSContext.SYSTEM_CONTEXT, not to any
        // caller's own context.
        return deploymentServiceFactory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT);

    }

    // return a new deployment store instance
    public static DeploymentStore getDeploymentStore() throws DeploymentException {
        assertDeploymentStore();
        // The factory is asked for a store on each call, so callers should not expect to share one
        // store object.
        return deploymentStoreFactory.newDeploymentStore();
    }

    // return a new image store instance
    public static ImageStore getImageStore() {
        assertImageStore();
        // Same pattern as the deployment store: check the factory, then ask it for a store.
        return imageStoreFactory.newImageStore();
    }

}
