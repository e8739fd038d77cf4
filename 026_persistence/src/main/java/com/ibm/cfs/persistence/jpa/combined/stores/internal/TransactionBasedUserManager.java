/*
 * Mirrors each user write into a cloud access service after applying it to the local user store,
 * and undoes the local change when the cloud step fails; reads go to the local store only. There
 * is no enabled check, so cloudStore is called on every add, delete and update. Reverts restore
 * local state and then throw UserStoreTransactionException.
 */
package com.ibm.cfs.persistence.jpa.combined.stores.internal;

import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Collection;
import java.util.List;

public class TransactionBasedUserManager implements UserStore {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private UserStore regularStore;                  // Called "regular" here to imply "non-cloud"
	private CloudAccessService cloudStore;

	/**
	 * Constructor
	 * @param regularStore Core user store
	 * @param cloudStore Cloud user store
	 */
	public TransactionBasedUserManager(UserStore regularStore, CloudAccessService cloudStore) {
		super();
		this.regularStore = regularStore;
		this.cloudStore = cloudStore;
	}

	@Override
	public void connect() {
		// Only the local store is connected; the cloud store gets no connect call here.
		regularStore.connect();
	}

	@Override
	public void disconnect() {
		regularStore.disconnect();
	}

	@Override
	public List<User> getUsers() {
		return regularStore.getUsers();
	}

	@Override
	public List<User> getUsers(String domainId, boolean isAdmin) {
		return regularStore.getUsers(domainId, isAdmin);
	}

	@Override
	public User getUser(String username) throws DatabaseException {
		return regularStore.getUser(username);
	}

	@Override
	public User getUser(String domainName, String username) throws DatabaseException {
		return regularStore.getUser(domainName, username);
	}

	@Override
	public User getUserByCloudId(String cloudId) throws DatabaseException {
		return regularStore.getUserByCloudId(cloudId);
	}

	@Override
	public void addUser(User user) throws DatabaseException {
		String userCloudId = null;

		// The local add runs first, then the cloud create. On CloudException the local user is
		// deleted and the exception is thrown; otherwise the cloud id is saved by a second local
		// update.
		regularStore.addUser(user);

		try {
			userCloudId = cloudStore.createUser(user);
		} catch (CloudException e) {
			revertAddUser(user, e);
		}
		user.setCloudId(userCloudId);

		regularStore.updateUser(user);
	}

	private void revertAddUser(User userToRevert, Exception cause) {
		regularStore.deleteUser(userToRevert.getUsername());
		throw new UserStoreTransactionException(cause, MESSAGES, "error.completing.user.add.cloud.transaction", userToRevert.getUsername());
	}

	@Override
	public boolean deleteUser(String username) throws DatabaseException {
		// The local record supplies the cloud id. The variable is then replaced by the cloud's
		// copy, and when that lookup returns null the cloud delete is skipped.
		User originalCloudUser = regularStore.getUser(username);
		originalCloudUser = cloudStore.getUser(originalCloudUser.getCloudId());

		try {
			if(originalCloudUser != null) {
				cloudStore.deleteUser(originalCloudUser.getCloudId());
			}
		} catch (CloudException e) {
			throw new UserStoreTransactionException(e, MESSAGES, "error.completing.user.delete.cloud.transaction", username);
		}

		try {
			// If the local delete fails after the cloud delete, revertDeleteUser recreates the
			// cloud user and throws, so that path does not return false.
			return regularStore.deleteUser(username);
		} catch (DatabaseException e) {
			revertDeleteUser(originalCloudUser, e);
			return false;
		}
	}

	/**
	 * Every exit throws with the original database failure as cause; on success the reloaded local
	 * user gets the recreated cloud user's id first.
	 */
	private void revertDeleteUser(User cloudUserToRestore, Exception cause) {
		String revertedCloudId = null;
		try {
			revertedCloudId = cloudStore.createUser(cloudUserToRestore);
		} catch (CloudException e) {
			throw new UserStoreTransactionException(cause, MESSAGES, "error.reverting.user.delete.db.transaction", cloudUserToRestore.getUsername());
		}
		User localUser = regularStore.getUser(cloudUserToRestore.getUsername());
		localUser.setCloudId(revertedCloudId);
		try {
			regularStore.updateUser(localUser);
		} catch (DatabaseException e) {
			throw new UserStoreTransactionException(cause, MESSAGES, "error.reverting.user.delete.db.transaction", cloudUserToRestore.getUsername());
		}
		// Need to trigger the original exception
		throw new UserStoreTransactionException(cause, MESSAGES, "error.completing.user.delete.db.transaction", cloudUserToRestore.getUsername());
	}

	@Override
	public boolean updateUser(User user) throws DatabaseException {
		// The state before the update is read first so that revertUpdateUser can write it back if
		// the cloud update throws.
		User originalUser = regularStore.getUser(user.getUsername());
		boolean updated = regularStore.updateUser(user);
		try {
			cloudStore.updateUser(user);   // Assumes the passed-in user has the cloudId
		} catch (CloudException e) {
			revertUpdateUser(originalUser, e);
		}

		return updated;
	}

	private void revertUpdateUser(User userToRevert, Exception cause) {
		regularStore.updateUser(userToRevert);
		throw new UserStoreTransactionException(cause, MESSAGES, "error.completing.user.update.cloud.transaction", userToRevert.getUsername());
	}

	@Override
	public Collection<User> listAdmins() {
		return regularStore.listAdmins();
	}

	@Override
	public Collection<User> listAdmins(String domainId) {
		return regularStore.listAdmins(domainId);
	}

	@Override
	public Collection<User> listNonAdmins() {
		return regularStore.listNonAdmins();
	}

	@Override
	public User getDefaultAdmin() {
		return regularStore.getDefaultAdmin();
	}

	@Override
  public User getUserByDomainId( String domainId , String userName ) {
    return regularStore.getUserByDomainId( domainId , userName );
  }
}
