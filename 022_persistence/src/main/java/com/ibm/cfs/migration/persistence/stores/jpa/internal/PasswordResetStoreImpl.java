/*
 * Reads and deletes password-reset records stored as JPA entities, converting each entity into a
 * PasswordReset through a converter before returning it. Each method that touches the database
 * acquires an EntityManager from the base class and releases it in a finally block, so early
 * returns and exceptions still release it.
 */
package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToPasswordResetConverter;
import com.ibm.cfs.migration.persistence.jpa.derby.Database;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.PasswordResetEntity;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.PasswordResetStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class PasswordResetStoreImpl extends AbstractStoreImpl implements PasswordResetStore {

	/**
	 * Shared localized messages used to build the toString text.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private EntityToPasswordResetConverter entityToPasswordResetConverter;

	/**
	 * Initializer.
	 */
	public PasswordResetStoreImpl() {
		// The converter is built in both constructors, so load always has one to use.
		entityToPasswordResetConverter = new EntityToPasswordResetConverter();
	}

	/**
	 * Initializer.
	 * 
	 * @param databasePath
	 *            The database path.
	 */
	public PasswordResetStoreImpl(String databasePath) {
		super(databasePath);
		entityToPasswordResetConverter = new EntityToPasswordResetConverter();
	}

	@Override
	public String toString() {
		return MESSAGES.getString("toString.passwordresetstoreimpl.user.store.on", //$NON-NLS-1$
				new Object[] { Database.getDescription() });
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.PasswordResetStore#getPasswordResets()
	 */
	@Override
	public List<PasswordReset> getPasswordResets() {

		log.finest("Retrieving all PasswordResets..."); //$NON-NLS-1$
		List<PasswordReset> passwordResets = new ArrayList<PasswordReset>();

		EntityManager conn = null;

		try {
			conn = acquire();
			// Every row is converted one by one, and an empty table gives an empty list. There is
			// no catch here, so query or conversion failures propagate unwrapped, though the
			// connection is still released.
			Query q = conn.createQuery("SELECT pr FROM PasswordResetEntity pr"); //$NON-NLS-1$
			List<?> results = q.getResultList();
			for (Object object : results) {
				passwordResets.add(load((PasswordResetEntity) object));
			}
		} finally {
			release(conn);
		}

		log.finest("Found " + passwordResets.size() + " PasswordResets"); //$NON-NLS-1$ //$NON-NLS-2$
		return passwordResets;

	}

	/**
	 * @see com.ibm.cfs.persistence.stores.PasswordResetStore#getPasswordReset(String)
	 */
	@Override
	public PasswordReset getPasswordReset(String uuid) throws DatabaseException {

		log.finest("Retrieving passwordReset [" + uuid + "]..."); //$NON-NLS-1$ //$NON-NLS-2$

		// A null uuid returns null before any connection is acquired, so there is nothing to
		// release.
		if (uuid == null) {
			log.finest("PasswordReset [" + uuid + "] does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		EntityManager connection = null;

		try {

			connection = acquire();

			PasswordResetEntity passwordReset = connection.find(PasswordResetEntity.class, uuid);
			if (passwordReset == null) {
				log.finest("PasswordReset [" + uuid + "] does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			// refresh reloads the entity's state from the database over anything cached in the
			// persistence context, so the converter sees current values.
			connection.refresh(passwordReset);
			log.finest("Found passwordReset [" + uuid + "]"); //$NON-NLS-1$ //$NON-NLS-2$

			return load(passwordReset);
		} catch (Exception e) {
			logError(e);
			// Any failure, including one from the converter, is logged and reported as a
			// DatabaseException built from its message and the uuid.
			throw new DatabaseException(Messages.getInstance(), "exception.database.get.user", //$NON-NLS-1$
					new Object[] { e.getMessage(), uuid });
		} finally {
			release(connection);
		}

	}

	/**
	 * @see com.ibm.cfs.persistence.stores.PasswordResetStore#addPasswordReset(PasswordReset)
	 */
	@Override
	public void addPasswordReset(PasswordReset passwordReset) {

	}

	/**
	 * @see com.ibm.cfs.persistence.stores.PasswordResetStore#deletePasswordReset(String)
	 */
	@Override
	public boolean deletePasswordReset(String key) throws DatabaseException {
		log.finest("Deleting passwordReset [" + key + "]..."); //$NON-NLS-1$ //$NON-NLS-2$

		EntityManager connection = null;

		try {

			connection = acquire();
			// a null key cannot be looked up, so nothing is found for it
			PasswordResetEntity passwordReset = key == null ? null : connection.find(PasswordResetEntity.class, key);

			// A missing record gives false rather than an exception; true is returned only after
			// the removal commits.
			if (key == null || passwordReset == null) {
				return false;
			}

			// remove needs an active transaction. Failures are logged and mapped by getException,
			// and finally still releases the connection.
			connection.getTransaction().begin();
			connection.remove(passwordReset);
			connection.getTransaction().commit();
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}

		return true;
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.PasswordResetStore#updatePasswordReset(PasswordReset)
	 */
	@Override
	public boolean updatePasswordReset(PasswordReset passwordReset) throws DatabaseException {
		return false;
	}

	private PasswordReset load(PasswordResetEntity entity) {

		// A null entity maps to null instead of reaching the converter.
		if (entity == null) {
			return null;
		}

		return entityToPasswordResetConverter.convert(entity);
	}

}
