package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.persistence.stores.PasswordResetStore;

/**
 * This interface implements factory pattern for PasswordResetStore implementation
 *
 */
public interface PasswordResetStoreFactory {

	/**
	 * Returns a new implementation of PasswordResetStore for the specific implementation
	 */
	public PasswordResetStore newPasswordResetStore();

}
