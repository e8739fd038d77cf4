/*
 * Factory that maps a store interface class to a new implementation instance. One overload passes
 * a database path to each implementation's constructor, the other uses the no-argument
 * constructors; both check the same fourteen interfaces in the same order. Matching is by exact
 * Class equality, so an implementation class or a subinterface passed in does not match, and any
 * unlisted type yields null. Every call creates a fresh store, so callers that need one shared
 * store must keep the instance themselves.
 */
package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.persistence.stores.AccountStore;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.EventStore;
import com.ibm.cfs.persistence.stores.ExpirationPolicyStore;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.MetricStore;
import com.ibm.cfs.persistence.stores.NetworkConfigurationStore;
import com.ibm.cfs.persistence.stores.PasswordResetStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.RequestStore;
import com.ibm.cfs.persistence.stores.SequenceStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.persistence.stores.UserStore;

public class StoresServiceImpl implements StoresService 
{

    /**
     * Example: getStore(RequestStore.class, path) returns new RequestStoreImpl(path); a null
     * storeType throws NullPointerException from storeType.equals.
     */
    public Object getStore(Class<?> storeType, 
                           String databasePath) {
        
        if (storeType.equals(DeploymentStore.class)) {
            return new DeploymentStoreImpl(databasePath);
        }
        if (storeType.equals(AccountStore.class)) {
            return new AccountStoreImpl(databasePath);
        }
        if (storeType.equals(EventStore.class)) {
            return new EventStoreImpl(databasePath);
        }
        if (storeType.equals(ImageStore.class)) {
            return new ImageStoreImpl(databasePath);
        }
        if (storeType.equals(ProjectStore.class)) {
            return new ProjectStoreImpl(databasePath);
        }
        if (storeType.equals(UserStore.class)) {
            return new UserStoreImpl(databasePath);
        }
        if (storeType.equals(NetworkConfigurationStore.class)) {
            // NetworkConfigurationStore is served by NetworkConfigurationImpl.
            return new NetworkConfigurationImpl(databasePath);
        }
        if (storeType.equals(RequestStore.class)) {
            return new RequestStoreImpl(databasePath);
        }

        if (storeType.equals(MetricStore.class)) {
            return new MetricStoreImpl(databasePath);
        }

        if (storeType.equals(ExpirationPolicyStore.class)) {
            return new ExpirationPolicyStoreImpl(databasePath);
        }
        if (storeType.equals(CloudGroupStore.class)) {
            return new CloudGroupStoreImpl(databasePath);
        }
        if (storeType.equals(PasswordResetStore.class)) {
            return new PasswordResetStoreImpl(databasePath);
        }
        if (storeType.equals(SequenceStore.class)) {
            // Each call builds a new SequenceStoreImpl, but its lock is static, so numbering stays
            // serialized across these instances.
            return new SequenceStoreImpl(databasePath);
        }
        if (storeType.equals(DomainStore.class)) {
            return new DomainStoreImpl(databasePath);
        }
        // Callers get null rather than an exception for an unrecognized store type.
        return null;
    }

    /**
     * Same mapping and order as the path overload, relying on each implementation's no-argument
     * constructor.
     */
    public Object getStore(Class<?> storeType) 
    {
        if (storeType.equals(DeploymentStore.class)) {
            return new DeploymentStoreImpl();
        }
        if (storeType.equals(AccountStore.class)) {
            return new AccountStoreImpl();
        }
        if (storeType.equals(EventStore.class)) {
            return new EventStoreImpl();
        }
        if (storeType.equals(ImageStore.class)) {
            return new ImageStoreImpl();
        }
        if (storeType.equals(ProjectStore.class)) {
            return new ProjectStoreImpl();
        }
        if (storeType.equals(UserStore.class)) {
            return new UserStoreImpl();
        }
        if (storeType.equals(NetworkConfigurationStore.class)) {
            return new NetworkConfigurationImpl();
        }
        if (storeType.equals(RequestStore.class)) {
            return new RequestStoreImpl();
        }
        if (storeType.equals(MetricStore.class)) {
            return new MetricStoreImpl();
        }

        if (storeType.equals(ExpirationPolicyStore.class)) {
            return new ExpirationPolicyStoreImpl();
        }
        if (storeType.equals(CloudGroupStore.class)) {
            return new CloudGroupStoreImpl();
        }
        if (storeType.equals(PasswordResetStore.class)) {
            return new PasswordResetStoreImpl();
        }
        if (storeType.equals(SequenceStore.class)) {
            return new SequenceStoreImpl();
        }
        if (storeType.equals(DomainStore.class)) {
            return new DomainStoreImpl();
        }
        // Unrecognized types yield null here as well.
        return null;
    }

}
