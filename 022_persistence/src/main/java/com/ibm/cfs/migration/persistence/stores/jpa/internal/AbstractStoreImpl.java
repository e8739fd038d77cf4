package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.migration.persistence.jpa.derby.DatabaseManager;
import com.ibm.cfs.migration.persistence.jpa.internal.Log;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.Store;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.OptimisticLockException;

/**
 * This class is the base class for all the data stores. It implements methods
 * common to all the data stores, including connection and disconnection
 * from the database.
 */
abstract class AbstractStoreImpl implements Store {

	/**
	 * The logger
	 */
	protected Logger log;
	
    /**
     * Path to the database directory.
     */
    protected String databasePath = null;
    
    /**
     * Manual connection, if any (null otherwise).
     */
    private EntityManager manualConnection;

	/**
	 * String constant for empty string
	 */
    private static final String EMPTY_STRING = ""; 
	
	/**
	 * Constructor
	 * @param dbPath the absolute path to the database directory.
	 */
	public AbstractStoreImpl(String dbPath) {
		// The default constructor leaves the path null, which changes how release treats a manual
		// connection.
		this.databasePath = dbPath;
		log = Log.getInstance();
	}
	
	/**
	 * Default constructor.
	 */
	AbstractStoreImpl() {
		log = Log.getInstance();
	}
	
    /**
     * Acquires a connection to the database in order to perform the requested
     * operation. If a manual connection is set, that connection is returned.
     * 
     * The caller of this method is responsible for calling {@link #release(EntityManager)}
     * with the active connection once the operation has been completed.
     * 
     * @return The entity manager representing the database connection.
     */
    protected EntityManager acquire() {
        // The manual connection is shared by every operation until unsetConnection or disconnect.
        if (this.manualConnection != null) {
            return this.manualConnection;
        }

        // Use DatabaseManager by default.
        // DatabaseManager is currently implementation-specific to Apache Derby database.
        
        // Create connection using the underlying database manager
        EntityManager entityManager = new DatabaseManager().getConnection(this.databasePath);
        
        // Ensure we have an active connection
        if (entityManager == null) {
            // A null connection is never returned. It becomes a DatabaseException carrying the
            // product short name.
            DatabaseException toThrow = new DatabaseException(Messages.getInstance(), 
                "exception.database.connection",
                ProductInfo.getInstance().getShortname());
            throw toThrow;
        }

        // We have an active connection, pass it back to the caller
        return entityManager;
    }
	
    /**
     * Release a previously acquired database connection, rolling back any
     * active transaction before closing it.
     * 
     * @param entityManager The database connection to release.
     */
	protected void release(EntityManager entityManager) {
	    // A connection set through setConnection or connect() is left open; disconnect or the
	    // caller that set it closes it.
	    if (this.manualConnection != null) {
			// this is an externally managed connection, or one opened
            // by manually calling connect().  We should not 
            // release it
			return;
		}
	    
        // We get here if db manager is managing the connection.
	    
	    // In this scenario, we cover for 2 conditions :

		// 1) there is no connection
		if (entityManager == null) {
			return;
		}
		
		// 2) the entityManager has closed. No need to release connection.
		if (!entityManager.isOpen()) {
		    return;
		}
		
		// Third scenario (active connection) that we release
		
		if (entityManager.getTransaction().isActive()) {
			// Rollback the transaction before closing the entity manager
			entityManager.getTransaction().rollback();
		}

		// Any active transaction has already been rolled back, so work the caller did not commit
		// is discarded.
		entityManager.close();
	}
	
	/**
	 * Utility method to log an exception as a detailed message.
	 * @param ex the exception to be logged.
	 */
	protected void logError(final Exception ex) {
		// print the stack trace into a string;
		StringWriter sw = new StringWriter();
		// The stack trace is captured as text so it can be included in one log entry.
		ex.printStackTrace(new PrintWriter(sw));
		// log the error message
		log.severe(Messages.getInstance().getDetailedMessage("log.severe.database.error",ex,sw));
		
	}

	/**
	 * Utility method to map a generic exception to a {@link DatabaseException}.
	 *  
	 * @param ex the exception to be mapped.
	 * @return {@link DatabaseException}
	 */
	protected DatabaseException getException(final Exception ex) {
		
		DatabaseException dbException = null;
		
		// determine the error type
		if(ex instanceof OptimisticLockException){
			//this is an user error
			dbException = new DatabaseException(Messages.getInstance(), "info.common.resource.in.use");
		}else{
			dbException = new DatabaseException(ex,Messages.getInstance(), "db.error", ex.getMessage());

		}
		
		return dbException;
	}
	
	/**
	 * Set the connection used by this store. Note: this method does not open a database connection.
	 * It is designed to allow external managing of connection to the database. 
	 * e.g. when multiple store operations are called in a single database connection scope. 
	 * @param entityManager the connection to use
	 */
	public void setConnection(EntityManager entityManager){
		// Any previous connection is replaced without being closed. A later connect() does nothing
		// while this one is set.
		this.manualConnection = entityManager; 
	}
	
	/**
	 * Unset the connection used by this store. Note: this method does not close any database connection.
	 * It is designed to allow external managing of connection to the database. 
	 * e.g. when multiple store operations are called in a single database connection scope. 
	 */
	public void unsetConnection(){
		this.manualConnection = null;
	}
	
	/**
	 * connect to the database. This is used if the caller manages connections.
	 * Note: You must call disconnect to release database resources.
	 */
	public void connect() {
		// if the manualConnection is already active, do nothing
		if (this.manualConnection != null )
			return;
		// manually acquire a connection
		this.manualConnection = acquire();
	}

	/**
	 * Disconnect this store from the database. This is used if the caller manages connections.
	 * This method releases the manually acquired connection.
	 */
	public void disconnect() { 
		// if the manual connection is not active, do nothing
		if (this.manualConnection == null) 
			return;
		// manually simulate an automatic operation where the acquired 
		// connection is released
		
		// Set the connection to null before calling release
		// This is to ensure that release does actually release
		// the connection.
		final EntityManager entityManager = this.manualConnection;
		// The field is cleared first so release does not take its early return for a manual
		// connection and skip closing.
		this.manualConnection = null;
		release(entityManager);
	}
	
	/**
	 * Add a filter to perform queries
	 * 
	 * @param newFilter the filter condition
	 * @return a WHERE clause with the condition, or an empty buffer if there is none
	 */
	public StringBuffer addFilter(final String newFilter) {
		StringBuffer filter = new StringBuffer(EMPTY_STRING);
		// A null, empty or whitespace-only condition yields an empty buffer, never null.
		if (newFilter != null && !newFilter.trim().equals(EMPTY_STRING)) {
			filter.append(" WHERE ");
			filter.append(newFilter);
		}
		return filter;
	}
	
	/**
	 * add new filter condition
	 * @param filter the existing filter
	 * @param newfilter the condition to add
	 * @return the combined filter
	 */
	public StringBuffer addFilter(final StringBuffer filter, final String newfilter) {
		// if the new filter is null or empty, do nothing
		if (newfilter == null || ( EMPTY_STRING.equals(newfilter.trim())) )
			return filter;
		
		// if the existing filter was null or empty, return a new filter
		if (filter == null || ( EMPTY_STRING.equals(filter.toString().trim())) ) {
			// A null or blank existing filter is dropped and a fresh WHERE clause is started.
			return addFilter(newfilter);
		}
		// both filters are not empty, append them
		final StringBuffer newFilter = filter;
		// This appends to the caller's buffer in place, without parentheses. For example, " WHERE
		// a=1" plus "b=2" gives " WHERE a=1 AND b=2".
		newFilter.append(" AND ");
		newFilter.append(newfilter);
		return newFilter;
	}
	
	
}
