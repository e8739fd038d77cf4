package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.derby.DatabaseManager;
import com.ibm.cfs.persistence.jpa.internal.Log;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.stores.Store;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.OptimisticLockException;

/**
 * Abstract class for a {@link Store} implementation
 * 
 * handles the database connection
 * 
 * implements the {@link EntityManager} related methods
 */
abstract class AbstractStoreImpl implements Store {
    /**
     * system-wide logger
     */
    protected Logger log;

    /**
     * database location (path/server/db name)<br>
     * if no manual connection is set, a connection for each method use will be acquired and released using this information
     */
    protected String databasePath = null;

    /**
     * when not null, this connection will be used instead of acquiring a connection for each method use
     */
    private EntityManager manualConnection;

    /**
     * empty string
     */
    private static final String EMPTY_STRING = "";

    /**
     * constructor
     * 
     * @param databasePath the path where the database is located
     */
    public AbstractStoreImpl(String databasePath) {
        this.databasePath = databasePath;

        log = Log.getInstance();
    }

    /**
     * initialization only constructor
     */
    AbstractStoreImpl() {
        log = Log.getInstance();
    }

    /**
     * acquires an {@link EntityManager}
     * 
     * @return the entity manager object
     */
    protected EntityManager acquire() {
        if (manualConnection != null) {
            return manualConnection;
        }
        EntityManager connection = DatabaseManager.getConnection(databasePath);
        if (connection == null) {
            // No connection could be obtained; the error message names the product short name.
            throw new DatabaseException(Messages.getInstance(), "exception.database.connection", new Object[] { ProductInfo.getInstance().getShortname() });
        }
        return connection;
    }

    /**
     * release a connection
     * 
     * @param connection the connection to release
     */
    protected void release(EntityManager connection) {
        // While a manual connection is set, release does nothing; otherwise any open connection
        // passed in is rolled back and closed.
        if (manualConnection != null) {
            return;
        } else {
            if (connection == null) {
                return;
            } else {
                if (connection.isOpen()) {
                    // Uncommitted work is rolled back before close, so nothing left open is
                    // committed implicitly.
                    if (connection.getTransaction().isActive()) {
                        connection.getTransaction().rollback();
                    }
                    connection.close();
                }
            }
        }
    }

    /**
     * logs an error
     * 
     * @param e the error exception
     */
    protected void logError(Exception e) {
        StringWriter sw = new StringWriter();
        // The stack trace is captured into a string so it goes into the single severe log entry.
        e.printStackTrace(new PrintWriter(sw));
        log.severe(Messages.getInstance().getDetailedMessage("log.severe.database.error", new Object[] { e, sw }));
    }

    /**
     * create a database exception matching the input error/exception
     * 
     * @param e the original exception
     * 
     * @return a matching database exception
     */
    protected DatabaseException getException(Exception e) {
        if (e instanceof OptimisticLockException) {
            // Optimistic lock failures are reported as a resource in use, without the cause; all
            // other errors keep the cause and its message.
            return new DatabaseException(Messages.getInstance(), "info.common.resource.in.use");
        } else {
            return new DatabaseException(e, Messages.getInstance(), "db.error", new Object[] { e.getMessage() });
        }
    }

    /** {@inheritDoc} */
    public void setConnection(EntityManager connection) {
        manualConnection = connection;
    }

    /** {@inheritDoc} */
    public void unsetConnection() {
        manualConnection = null;
    }

    /** {@inheritDoc} */
    @Override
    public void connect() {
        // Calling connect again while connected keeps the existing connection.
        if (manualConnection != null) {
            return;
        } else {
            manualConnection = acquire();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void disconnect() {
        if (manualConnection == null) {
            return;
        } else {
            EntityManager simulatedAutoConnection = manualConnection;

            // Cleared before release so that release does not skip the close; while a manual
            // connection is set it would otherwise return early.
            manualConnection = null;

            release(simulatedAutoConnection);
        }
    }

    /**
     * create {@link StringBuffer} for filter
     * 
     * @param newFilter the filter condition, may be null or blank
     * @return a buffer holding " WHERE " and the condition, or an empty buffer
     */
    public StringBuffer addFilter(String newFilter) {
        StringBuffer filter = new StringBuffer(EMPTY_STRING);
        if (newFilter != null && !newFilter.trim().equals(EMPTY_STRING)) {
            filter.append(" WHERE ");
            // The condition is appended as given, untrimmed.
            filter.append(newFilter);
        }
        return filter;
    }

    /**
     * append a condition to a filter {@link StringBuffer}
     * 
     * @param filter the existing filter, may be null or blank
     * @param newfilter the condition to add, may be null or blank
     * @return the extended filter
     */
    public StringBuffer addFilter(StringBuffer filter, String newfilter) {
        // A null or blank condition returns the filter unchanged, which may itself be null.
        if (newfilter == null || EMPTY_STRING.equals(newfilter.trim())) {
            return filter;
        } else if (filter == null || EMPTY_STRING.equals(filter.toString().trim())) {
            // A null or blank existing filter is replaced, e.g. (null, "a=1") gives " WHERE a=1",
            // and a later (that buffer, "b=2") gives " WHERE a=1 AND b=2".
            filter = addFilter(newfilter);
        } else {
            filter.append(" AND ");
            filter.append(newfilter);
        }
        return filter;
    }
}
