/*
 * Builds project stores. newProjectStore returns a plain database ProjectStoreImpl.
 * newCombinedProjectStore wraps one in a TransactionBasedProjectManager together with a cloud and
 * fresh user, image and deployment stores. No state is kept between calls.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.persistence.factories.DeploymentStoreFactory;
import com.ibm.cfs.persistence.factories.ImageStoreFactory;
import com.ibm.cfs.persistence.factories.ProjectStoreFactory;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.persistence.jpa.combined.stores.internal.TransactionBasedProjectManager;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.jpa.internal.ProjectStoreImpl;
import com.ibm.cfs.util.Assertions;

public class ProjectStoreFactoryImpl implements ProjectStoreFactory {

    public ProjectStoreFactoryImpl() {
    }

    @Override
    public ProjectStore newProjectStore() {
        return new ProjectStoreImpl();
    }

    @Override
    public ProjectStore newCombinedProjectStore(Cloud cloudProjectStore) {

        // The cloud argument is checked with Assertions.assertNotNull before any store is built.
        Assertions.assertNotNull(CloudAccessService.class, "cloudProjetStore", cloudProjectStore);

        ProjectStore projectStore = this.newProjectStore();
        // New factories are created on each call, so every combined store receives its own user,
        // image and deployment store instances.
        UserStoreFactory userStoreFactory = new UserStoreFactoryImpl();
        ImageStoreFactory imageStoreFactory = new ImageStoreFactoryImpl();
        DeploymentStoreFactory deployStoreFactory = new DeploymentStoreFactoryImpl();

        // Arguments follow the TransactionBasedProjectManager constructor order: project store,
        // cloud, user store, image store, deployment store.
        return new TransactionBasedProjectManager(
                projectStore,
                cloudProjectStore,
                userStoreFactory.newUserStore(),
                imageStoreFactory.newImageStore(),
                deployStoreFactory.newDeploymentStore());
    }
}
