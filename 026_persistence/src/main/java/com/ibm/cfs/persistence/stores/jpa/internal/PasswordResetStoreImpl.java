/*
 * Stores password reset records in a JPA database and converts between them and the core
 * PasswordReset objects. Each operation acquires an EntityManager from the inherited store and
 * releases it in a finally block, so early returns and thrown errors both give it back. Reads
 * build new PasswordReset objects through the shared outbound converter. Adding converts the other
 * way, then copies the persisted entity back into the caller's object.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.PasswordResetToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToPasswordResetConverter;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.PasswordResetEntity;
import com.ibm.cfs.persistence.stores.PasswordResetStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class PasswordResetStoreImpl extends AbstractStoreImpl implements PasswordResetStore {
    /**
     * Localized strings shared by every instance, used here for the toString label.
     */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    /**
     * A single outbound converter per store, reused by load and by addPasswordReset.
     */
    private EntityToPasswordResetConverter entityToPasswordResetConverter =
            new EntityToPasswordResetConverter();

    public PasswordResetStoreImpl() {
        super();
    }

    public PasswordResetStoreImpl(String databasePath) {
        super(databasePath);
    }

    @Override
    public String toString() {
        return MESSAGES.getString("toString.passwordresetstoreimpl.user.store.on", new Object[] {
                Database.getDescription()
        });
    }

    @Override
    public List<PasswordReset> getPasswordResets() {
        log.finest("Retrieving all PasswordResets...");

        List<PasswordReset> passwordResets = new ArrayList<PasswordReset>();

        EntityManager conn = null;

        try {
            conn = acquire();

            Query q = conn.createQuery("SELECT pr FROM PasswordResetEntity pr");

            // Entities are converted while the manager is still open, before the finally block
            // releases it.
            List<?> results = q.getResultList();

            for (Object object : results) {
                passwordResets.add(load((PasswordResetEntity) object));
            }
        } finally {
            release(conn);
        }

        log.finest(new StringBuilder().append("Found ").append(passwordResets.size())
                .append(" PasswordResets").toString());

        return passwordResets;
    }

    @Override
    public PasswordReset getPasswordReset(String uuid) throws DatabaseException {
        log.finest(new StringBuilder().append("Retrieving passwordReset [").append(uuid)
            .append("]...").toString());

        // A null key returns null without acquiring a connection.
        if (uuid == null) {
            log.finest(new StringBuilder().append("PasswordReset [").append(uuid)
                .append("] does not exist.").toString());
            return null;
        }
        EntityManager connection = null;

        try {
            connection = acquire();

            PasswordResetEntity passwordReset =
                    connection.find(PasswordResetEntity.class, uuid);

            if (passwordReset == null) {
                log.finest(new StringBuilder().append("PasswordReset [").append(uuid)
                    .append("] does not exist.").toString());
                return null;
            }

            // A refresh rereads the row from the database and overwrites any state the manager had
            // cached for this entity.
            connection.refresh(passwordReset);

            log.finest(new StringBuilder().append("Found passwordReset [").append(uuid).append("]")
                .toString());

            return load(passwordReset);
        } catch (Exception e) {
            logError(e);
            // Any failure, including one from acquire, becomes a DatabaseException carrying the
            // original message and the key.
            throw new DatabaseException(Messages.getInstance(), "exception.database.get.user",
                new Object[] {
                        e.getMessage(), uuid
                });
        } finally {
            release(connection);
        }
    }

    @Override
    public void addPasswordReset(PasswordReset passwordReset) throws DatabaseException {
        log.finest("Creating new passwordreset...");

        PasswordResetEntity entity =
                new PasswordResetToEntityConverter().convert(passwordReset);
        EntityManager connection = null;
        try {
            connection = acquire();

            connection.getTransaction().begin();

            connection.persist(entity);
            connection.getTransaction().commit();

            // Copies the persisted entity's state back into the caller's object, so it reflects
            // what was stored.
            entityToPasswordResetConverter.convert(entity, passwordReset);
        } catch (Exception e) {
            logError(e);
            e.printStackTrace();
            throw new DatabaseException(Messages.getInstance(),
                "exception.database.add.passwordreset", new Object[] {
                        e.getMessage(), passwordReset.getUsername()
                });
        } finally {
            release(connection);
        }

        log.finest(new StringBuilder().append("Created new passwordReset: ").append(passwordReset)
            .toString());
    }

    @Override
    public boolean deletePasswordReset(String key) throws DatabaseException {
        log.finest(new StringBuilder().append("Deleting passwordReset [").append(key).append("]...")
            .toString());

        EntityManager connection = null;

        try {
            connection = acquire();

            // A null key skips the lookup and, like an unknown key, yields false without opening a
            // transaction.
            PasswordResetEntity passwordReset =
                    key == null ? null
                            : connection.find(PasswordResetEntity.class, key);

            if (key == null || passwordReset == null) {
                return false;
            }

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

    @Override
    public boolean updatePasswordReset(PasswordReset passwordReset) throws DatabaseException {
        return false;
    }

    /**
     * Converts an entity to a new PasswordReset, passing null through unchanged.
     */
    private PasswordReset load(PasswordResetEntity entity) {
        if (entity == null) {
            return null;
        }

        return entityToPasswordResetConverter.convert(entity);
    }
}
