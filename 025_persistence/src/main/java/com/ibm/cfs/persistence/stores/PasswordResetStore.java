package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.persistence.exceptions.DatabaseException;

import java.util.List;

/**
 * DAO component that wraps around the storage of password
 * reset entries.
 *
 */
public interface PasswordResetStore extends Store {
	/**
	 * Get all password reset entries.
	 * 
	 * @return a list of password reset entries
	 * @throws DatabaseException if problem occurs while fetching all password reset entries from the store
	 */
	public List<PasswordReset> getPasswordResets();
	
	/**
	 * Gets a specific password reset entry given an ID.
	 * 
	 * @param id id of the password reset entry.
	 * @return found entry
	 * @throws DatabaseException if problem occurs while fetching the password reset entry from the store.
	 */
	public PasswordReset getPasswordReset(String id)
		throws DatabaseException;

	/**
	 * Creates a new password reset entry.
	 * 
	 * @param entry entry to add.
	 * @throws DatabaseException if problem occurs while adding the password reset entry.
	 */
	public void addPasswordReset(PasswordReset entry)
		throws DatabaseException;

	/**
	 * Removes an existing password reset entry.
	 * 
	 * @param id id of the password reset entry to remove.
	 * @return true if password reset entry was removed, false otherwise.
	 * @throws DatabaseException if problem occurs while removing the password entry.
	 */
	public boolean deletePasswordReset(String id)
		throws DatabaseException;

	/**
	 * Updates an existing password reset entry.
	 * 
	 * @param entry new entry with updated information.
	 * @return true if password reset entry was successfully updated, false otherwise. 
	 * @throws DatabaseException if problem occurs while updating the password reset entry.
	 */
	public boolean updatePasswordReset(PasswordReset entry)
		throws DatabaseException;
}
