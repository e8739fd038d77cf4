/*
 * Bootstraps and owns the single JPA EntityManagerFactory for the "cfs" persistence unit, which is
 * built lazily on the first getInstance call from a map of OpenJPA properties. setBootstrapOptions
 * fills that map from the chosen Option values, plus connection settings read through
 * DatabaseProperties that point either at DB2 or at an embedded Derby directory under the home
 * folder. Before creating the factory, getInstance may drop the Derby directory; after that it
 * hands out a new EntityManager on every call. close and shutdown release the factory and, for
 * Derby, stop the engine. All state is static, so options must be set before the first getInstance
 * call for them to take effect.
 */
package com.ibm.cfs.persistence.jpa.derby;

import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.persistence.jpa.internal.Log;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.Query;

public class Database {
	
	/** LocalizedMessages Instance. */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    private static final String PERSISTENCE_UNIT_NAME = "cfs";

	private static final String DATABASE_NAME = "Database";
    
    /**
     * Properties passed to the provider; this map is rebuilt from scratch on every
     * setBootstrapOptions call.
     */
    private static Map<String, String> optionMap;
    /**
     * Stays true until setBootstrapOptions runs; if it is still true, getInstance applies the
     * default settings itself.
     */
    private static boolean defaultOptions = true;
    private static boolean dropDB = false;
    /**
     * DROP_DATABASE sets dropDB, and getInstance acts on it. This flag limits the drop to once per
     * process, even if the factory is later closed and rebuilt.
     */
    private static boolean alreadyDroppedOnce = false;
    private static Option[] userOptions;
    
    /**
     * Derby directory or DB2 database name chosen by setConnectionInformation; it is also used in
     * log and status text.
     */
    private static String databasePath;
    
    private static EntityManagerFactory entityManagerFactory;
    
    /**
     * The home path is joined directly with "logs", so it is expected to end with a separator.
     */
    private static final String SQL_LOG_PATH = FileUtils.getCFSHome() + "logs" + FileUtils.FILE_SEPARATOR + "openjpa.txt";
    
	/**
	 * Provides the ability to pass options to the bootstrap process which
	 * affect the way the database is initialized.
	 */
	public enum Option {
		/** Clean the database tables and schemas on start. */
		CLEAN_UP_TABLES,
		
		/** Turn on tracing the SQL statements issued by JPA. */
		SQL_TRACE,
		
		/** Drop the database before initializing it. */
		DROP_DATABASE,
		
		/** Turn off the detach all state option. */
		DETACH_ALL_OFF,
	}
	
	/**
	 * Options change only the map. A factory that is already open keeps its old settings until
	 * close, because getInstance builds a factory only when isOn is false.
	 */
	public static void setBootstrapOptions(Option ...options) {
		Log.getInstance().fine("Set persistence database to: " + databasePath);
		userOptions = options;
		defaultOptions = false;
		optionMap = new HashMap<String, String>();
		// Defaults are set before the loop so that the options below can overwrite them; when
		// options repeat or conflict, the last write to a key wins.
		optionMap.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(ForeignKeys=true)");
		optionMap.put("openjpa.Log", "DefaultLevel=WARN, Runtime=WARN, Tool=WARN");
		// Rereads the database configuration on each call and adds the driver, URL and
		// credentials.
		setConnectionInformation();

		optionMap.put("javax.persistence.provider", "org.apache.openjpa.persistence.PersistenceProviderImpl");
		
		for (Option option : options) {
			switch (option) {
			case CLEAN_UP_TABLES:
				optionMap.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(SchemaAction='add,deleteTableContents',ForeignKeys=true)");
				break;
				
			case SQL_TRACE:
				optionMap.put("openjpa.Log", "File=" + SQL_LOG_PATH + ", DefaultLevel=WARN, Runtime=WARN, Tool=WARN, SQL=TRACE" );
				optionMap.put("openjpa.ConnectionFactoryProperties", "PrintParameters=True");
				break;
				
			// Only sets the flag; the directory is removed in getInstance before the factory is
			// created.
			case DROP_DATABASE:
				dropDB = true;
				break;
			case DETACH_ALL_OFF:
				optionMap.put("openjpa.DetachState", "loaded");
				break;
			}
		}
	}
	
	private static void setConnectionInformation() {

		DatabaseProperties databaseProperties = new DatabaseProperties();
		// Any type other than db2, including a missing one, falls through to the embedded Derby
		// branch.
		if (databaseProperties.isDB2()) {
			databasePath = databaseProperties.getDb2Path();
			optionMap.put("openjpa.ConnectionDriverName", "com.ibm.db2.jcc.DB2Driver");
			optionMap.put("openjpa.ConnectionURL", "jdbc:db2:" + databasePath);
			String user = databaseProperties.getUserName();
			// A password is sent only when a user name is configured.
			if(user != null) {
				optionMap.put("openjpa.ConnectionUserName", user);
				String password = databaseProperties.getPassword();
				if(password != null) {
					optionMap.put("openjpa.ConnectionPassword", password);
				}
			}
		}
		else {
			databasePath = getDerbyDatabasePath();
			// create=true makes Derby create the database when it does not yet exist.
			optionMap.put("openjpa.ConnectionURL", "jdbc:derby:" + databasePath + ";create=true; ");
		}
	}

	/**
	 * Example: a writable home of /opt/cfs/ gives /opt/cfs/Database. A missing, read-only or
	 * non-directory home gives the relative name Database.
	 */
	private static String getDerbyDatabasePath() {
		String configDir = FileUtils.getCFSHome();
		if (configDir != null) {
			File instanceDir = new File(configDir);
			if (instanceDir.exists()) {
				if (instanceDir.isDirectory() && instanceDir.canWrite())
					return configDir + DATABASE_NAME;
			}
		}
		return DATABASE_NAME;
	}

	/**
	 * Runs only for embedded Derby. The engine is shut down first so that the database files are
	 * no longer in use when the directory is deleted.
	 */
	private static void dropDB() {
		DatabaseProperties databaseProperties = new DatabaseProperties();
		if (databaseProperties.isEmbeddedDerby()) {
			File database = new File(databasePath);
			shutdown();
			Log.getInstance().fine("Dropping database...");
			if (FileUtils.delete(database)) {
				Log.getInstance().fine("Dropped database: " + database.getAbsolutePath());
			} else {
				Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.database.couldnot.drop.database", new Object[] { database.getAbsolutePath(), ProductInfo.getInstance().getShortname() }));
			}
			// Set even when deletion failed, so the drop is not retried.
			alreadyDroppedOnce = true;
		}
	}
    
    /**
     * Returns a new EntityManager that the caller must close, or null when the factory cannot be
     * built or cannot create a manager. The factory is reused across calls for as long as it stays
     * open.
     */
    public static EntityManager getInstance() {
    	if(!isOn()) {
    		if (defaultOptions)  {
    			setBootstrapOptions();
    			Log.getInstance().fine("Initializing database...");
    		}
    		else {
            	Log.getInstance().fine("Initializing database using bootstrap options: " + Arrays.toString(userOptions) + "...");
            	// Dropping must come before factory creation, because dropDB calls shutdown, which
            	// closes the factory.
            	if(dropDB && !alreadyDroppedOnce) {
            		dropDB();
            	}
    		}
    		entityManagerFactory = createEntityManagerFactory(PERSISTENCE_UNIT_NAME, optionMap);

            if (entityManagerFactory == null) {
                Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.database.couldnot.initialize.database", new Object[] { PERSISTENCE_UNIT_NAME }));
                return null;
            }
            Log.getInstance().fine("Database handle created.");
    	}
        try {
        	return entityManagerFactory.createEntityManager();
        } catch (Exception e) {
        	Throwable cause = e.getCause();
        	// Logs the cause's message when there is one, otherwise the exception's own message.
        	Log.getInstance().severe(cause != null ? cause.getMessage() : e.getMessage());
        	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.database.didnot.install.correct", new Object[] { ProductInfo.getInstance().getName(), databasePath, e.getMessage() }));
            return null;
        }
    }
    
	/**
	 * Creates the factory with this bundle's class loader as the context class loader, so that
	 * inside OSGi the provider finds this bundle's META-INF/persistence.xml and its entity classes.
	 */
	static EntityManagerFactory createEntityManagerFactory(String unitName, Map<String, String> options) {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(Database.class.getClassLoader());
		try {
			return Persistence.createEntityManagerFactory(unitName, options);
		} finally {
			// Restored in finally so that the thread gets its loader back even when creation
			// throws.
			thread.setContextClassLoader(previous);
		}
	}

    /**
     * True only while a factory exists and is open; close sets it to null, so the next getInstance
     * call rebuilds it.
     */
    public static boolean isOn() {
    	if(entityManagerFactory != null && entityManagerFactory.isOpen()) {
    		return true;
    	}
    	return false;
    }
    
    /** Closes the database service. */
    public static void close() {
        Log.getInstance().fine("Closing database: \"" + PERSISTENCE_UNIT_NAME + "\"...");
        if(!isOn()) {
        	Log.getInstance().fine("Database \"" + PERSISTENCE_UNIT_NAME + "\" is already closed.");
        	return;
        }

		entityManagerFactory.close();
        Log.getInstance().fine("Closed database!");
        
        // Clearing the reference makes isOn false and lets getInstance build a fresh factory with
        // the current options.
        entityManagerFactory = null;
    }
	
    /** Shuts down the database service. */
    public static void shutdown() {
    	close();
    	
		DatabaseProperties databaseProperties = new DatabaseProperties();
		// For DB2 only the factory is closed; there is no local engine to stop.
		if (databaseProperties.isDB2()) {
			return;
		}
		
        Log.getInstance().fine("Shutting down database service...");

        Connection con = null;

        try {
            // A Derby URL with no database name asks for the whole embedded engine to shut down,
            // not just one database.
            con = DriverManager.getConnection("jdbc:derby:" + ";shutdown=true");
            if (con != null)  {
                con.close();
            }
        } catch (SQLException e) {
            // Derby reports a successful shutdown with SQL state "XJ015"
            if (e.getSQLState().equals("XJ015")) {
            	// ignore this expected exceptional state - shutdown
            } else {
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.database.unexpect.exception.during.shutdown", new Object[]{e.getMessage()}));
                return;
            }
        }
        Log.getInstance().fine("Shutdown of database service successful.");
    }
    
    /**
     * Returns a description of the database state. 
     * 
     * @return The database status.
     */
    public static String getDescription() {
    	return (isOn() ? "Connected" : "Disconnected") + " JPA Derby Database for: " + databasePath; 
    }
    
    /** {@inheritDoc} */
    public String toString() {
        return getDescription();
    }
    
	/**
	 * Reclaims unused space in every user table of embedded Derby; for other database types it
	 * returns at once.
	 */
	public static void compressTables() {
		DatabaseProperties databaseProperties = new DatabaseProperties();
		if (!databaseProperties.isEmbeddedDerby()) {
			return;
		}
		 
		Log.getInstance().fine("Compressing Derby Table Space...");
		
		EntityManager em = Database.getInstance();
		
		try {
			EntityTransaction et = null;
			Query q;
			List<?> results;
			// Lists each table outside schemas whose names start with SYS that has a positive
			// estimated space saving from SPACE_TABLE, with the total saving per schema and table.
			Query getTables = em.createNativeQuery("SELECT s.schemaName, t.tableName, SUM(v.estimSpaceSaving)" +
					"FROM SYS.SYSSCHEMAS s, " +
					"SYS.SYSTABLES t, " +
					"TABLE(SYSCS_DIAG.SPACE_TABLE(s.schemaName, t.tableName)) v " +
					"WHERE s.schemaid=t.schemaid and v.estimSpaceSaving >0 " +
					"AND s.schemaName not like 'SYS%'" +
					"GROUP BY s.schemaName, t.tableName");
			results = getTables.getResultList();
	
			Iterator<?> it = results.iterator();
			while (it.hasNext()) {
				Object[] column = (Object[]) it.next();
				String schema = column[0].toString();
				String table = column[1].toString();
				// The saving is only logged; it does not affect which tables are compressed.
				int sum = Integer.parseInt(column[2].toString());
				// Each table is compressed in its own transaction, so tables finished before a
				// failure stay committed.
				et = em.getTransaction();
				et.begin();
				// A third argument of 1 asks Derby to compress in sequential mode, which uses less
				// memory but takes longer.
				q = em.createNativeQuery("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?,?,1)");
				Log.getInstance().fine(schema + "." + table + " estimated savings: " + sum);
				q.setParameter(1, schema);
				q.setParameter(2, table);
				q.executeUpdate();
				et.commit();
			}
		} catch (Exception e) {
			Log.getInstance().warning("Error Compressing Table Space..." + e.getLocalizedMessage());
		} finally {
			if (em != null && em.isOpen()) {
				// A transaction left open by a failed compress is rolled back before the manager
				// is closed.
				if (em.getTransaction().isActive())
					em.getTransaction().rollback();
	
				em.close();
			}
		}
	}
}
