/*
 * Factory that maps a store interface's Class to a new JPA store object. Both getStore overloads
 * check the same fourteen interfaces in the same order. They compare with equals, so only the
 * exact interface class matches, not an implementation or a subinterface. The first overload
 * passes databaseURL to the store's constructor, and the second uses each no-argument constructor.
 * Every call builds a fresh instance, and an unrecognised type yields null.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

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

/**
 * Store Service implementation for factory method
 *
 */
public class StoresServiceImpl implements
		StoresService {

	/**
	 * Default empty constructor
	 */
	public StoresServiceImpl() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.persistence.stores.StoresService#getStore(java.lang.Class, java.lang.String)
	 */
	@Override
	public Object getStore(Class<?> type, String databaseURL) {
		// A null type throws NullPointerException here, because equals is called on it.
		if (type.equals(DeploymentStore.class)){
			return new DeploymentStoreImpl(databaseURL);
		}

		else if (type.equals(AccountStore.class)){
			return new AccountStoreImpl(databaseURL);
		}

		else if (type.equals(EventStore.class)){
			return new EventStoreImpl(databaseURL);
		}

		else if (type.equals(ImageStore.class)){
			return new ImageStoreImpl(databaseURL);
		}

		else if (type.equals(ProjectStore.class)){
			return new ProjectStoreImpl(databaseURL);
		}

		else if (type.equals(UserStore.class)){
			return new UserStoreImpl(databaseURL);
		}

		else if (type.equals(NetworkConfigurationStore.class)){
			// The implementation for this interface is NetworkConfigurationImpl, whose name does
			// not follow the StoreImpl pattern used by the others.
			return new NetworkConfigurationImpl(databaseURL);
		}

		else if (type.equals(RequestStore.class)){
			return new RequestStoreImpl(databaseURL);
		}

		else if (type.equals(ExpirationPolicyStore.class)){
			return new ExpirationPolicyStoreImpl(databaseURL);
		}

		else if (type.equals(CloudGroupStore.class)){
			return new CloudGroupStoreImpl(databaseURL);
		}

		else if (type.equals(MetricStore.class)){
			return new MetricStoreImpl(databaseURL);
		}
		else if (type.equals(PasswordResetStore.class)){
			return new PasswordResetStoreImpl(databaseURL);
		}
		else if (type.equals(SequenceStore.class)){
				return new SequenceStoreImpl(databaseURL);
		}
		else if (type.equals(DomainStore.class)){
			return new DomainStoreImpl(databaseURL);
		}
		// Reached for any type not listed above, so the caller must check for null before casting
		// and using the result.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.persistence.stores.StoresService#getStore(java.lang.Class)
	 */
	@Override
	public Object getStore(Class<?> type) {
		// Same mapping as the overload above, but each store is built without an explicit database
		// URL.
		if (type.equals(DeploymentStore.class)){
			return new DeploymentStoreImpl();
		}

		else if (type.equals(AccountStore.class)){
			return new AccountStoreImpl();
		}

		else if (type.equals(EventStore.class)){
			return new EventStoreImpl();
		}

		else if (type.equals(ImageStore.class)){
			return new ImageStoreImpl();
		}

		else if (type.equals(ProjectStore.class)){
			return new ProjectStoreImpl();
		}

		else if (type.equals(UserStore.class)){
			return new UserStoreImpl();
		}

		else if (type.equals(NetworkConfigurationStore.class)){
			return new NetworkConfigurationImpl();
		}

		else if (type.equals(RequestStore.class)){
			return new RequestStoreImpl();
		}

		else if (type.equals(ExpirationPolicyStore.class)){
			return new ExpirationPolicyStoreImpl();
		}

		else if (type.equals(CloudGroupStore.class)){
			return new CloudGroupStoreImpl();
		}

		else if (type.equals(MetricStore.class)){
			return new MetricStoreImpl();
		}

		else if (type.equals(PasswordResetStore.class)){
			return new PasswordResetStoreImpl();
		}

		else if (type.equals(SequenceStore.class)){
			return new SequenceStoreImpl();
		}

		else if (type.equals(DomainStore.class)){
			return new DomainStoreImpl();
		}
		// As in the other overload, an unknown type gives null rather than an exception.
		return null;
	}

}
