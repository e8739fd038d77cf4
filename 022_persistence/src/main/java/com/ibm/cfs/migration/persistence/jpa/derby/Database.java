package com.ibm.cfs.migration.persistence.jpa.derby;

import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.migration.persistence.jpa.internal.Log;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Also known as a coordinator class for the JPA libraries and entities.
 * <br><br>
 * Wrapper class for managing JPA Derby Database, controls entity manager
 * factory.
 * 
 */
@SuppressWarnings("nls")
public class Database {

	/**
	 * Known persistence unit name for the CFS Database. See the persistence.xml
	 * for the persistence unit details.
	 * 
	 * @see #getInstance()
	 */
	private static final String PERSISTENCE_UNIT_NAME = "cfs";

	/**
	 * The entity manager factory options used by this database on bootstrap.
	 * Also refer to {@link #setBootstrapOptions(Option...)}.
	 */
	private static Map<String,String> optionMap;
	
	// JPA bootstrap options
	private static boolean defaultOptions = true;
	private static boolean dropDB = false;
	public static enum Option {
		/**The JPA database tables will remain, with their contents removed.*/
		CLEAN_UP_TABLES,
		/**SQL statements executed by the JPA layer will be logged.<br>
		 *Use this to rectify issues with SQL queries.*/
		SQL_TRACE,
		/**The database will be dropped once before it is initialised.*/
		DROP_DATABASE,
		/**Sets the JPA detach state to "loaded".*/
		DETACH_ALL_OFF
	}
	private static Option[] userOptions;
	private static String databasePath;
	private static EntityManagerFactory entityManagerFactory;
	/**
	 * This is set after the first drop, so a later re-initialisation after close or shutdown never
	 * deletes the database again.
	 */
	private static boolean alreadyDroppedOnce = false;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String DATABASE_NAME = "Database";

	
	/**
	 * Sets bootstrap options for initialisation, before calling {@link #getInstance()}.
	 * <br><br>
	 * These options define what will happen when the Database is bootstrapped, and are
	 * applied in addition to the defaults.
	 * 
	 */
	public static void setBootstrapOptions(Option... options) {
		setDatabasePath();
		Log.getInstance().fine("Set persistence database to: "+databasePath);

		// Set bootstrap options before initialising entity manager factory
		Database.userOptions = options;
		// Once cleared, getInstance stops rebuilding defaults. Because getInstance itself calls
		// this method with no options, the flag is also cleared after a default bootstrap.
		defaultOptions = false;
		// Set default options
		optionMap = new HashMap<String, String>();
		// Defaults go in first, so the options below overwrite the same keys. For example,
		// CLEAN_UP_TABLES replaces the SynchronizeMappings value; SQL_TRACE changes a different
		// key, so the two combine.
		optionMap.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(ForeignKeys=true)");
		optionMap.put("openjpa.Log", "DefaultLevel=WARN, Runtime=WARN, Tool=WARN");
		optionMap.put("openjpa.ConnectionURL", "jdbc:derby:"+databasePath+";create=true");
		optionMap.put("javax.persistence.provider", "org.apache.openjpa.persistence.PersistenceProviderImpl");
		// Add other user options
		for(Option option : options) {
			switch(option) {
				case CLEAN_UP_TABLES:
					optionMap.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(SchemaAction='add,deleteTableContents',ForeignKeys=true)");
					break;
				case SQL_TRACE:
					optionMap.put("openjpa.Log", "DefaultLevel=WARN, Runtime=WARN, Tool=WARN, SQL=TRACE");
					break;
				case DROP_DATABASE:
					// This adds no JPA property. The drop itself happens in getInstance, before
					// the factory is created, and only once per class lifetime.
					dropDB = true;
					break;
				case DETACH_ALL_OFF:
					optionMap.put("openjpa.DetachState", "loaded");
					break;
			}
		}
	}
	
	

	/**
	 * Resolves the persistence database path from the CFS home directory, falling back
	 * to a relative path when that directory is not usable
	 */
	private static void setDatabasePath() {

		// When home is null, missing, not a directory or not writable, the path falls back to the
		// relative name Database.
		String configDir = FileUtils.getCFSHome();
		if(configDir != null) {
			// Check configDir points to a valid directory
			File instanceDir = new File(configDir);
			if(instanceDir.exists() && instanceDir.isDirectory() && instanceDir.canWrite()) {
				// configDir points to a valid directory
				databasePath = configDir + DATABASE_NAME;
				return;
			}
		}
		
		// Use fallback behaviour
		databasePath = DATABASE_NAME;
	}
	

	//iterate the directory until you find the webApp path {appName) name
	public static File getWebAppDir(File currentDir, String appName) {
		// Recursion stops before the filesystem root, which is never matched. It returns null when
		// neither currentDir nor any ancestor below the root is named appName; for example
		// /srv/cfs/WEB-INF with "cfs" gives /srv/cfs.
		if(currentDir!=null && currentDir.getParentFile()!=null && appName!=null){
			if(currentDir.getName().equals(appName)){
				return currentDir;
			}else{
				return getWebAppDir(currentDir.getParentFile(), appName);
			}
		}else{
			return null;
		}
	}

	
	/**
	 * Drops the database by deleting its directory. Uses {@link #shutdown()} first,
	 * so expect that user sessions will gracefully exit (return null), but should be prepared.
	 */
	private static void dropDB() {
		File database = new File(databasePath);
		// Need to shut down, in case the crusty old tables are still being used
		shutdown();
		Log.getInstance().fine("Dropping database...");
		
		if(FileUtils.delete(database)) {
			Log.getInstance().fine("Dropped database: "+database.getAbsolutePath());
		} else {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.database.couldnot.drop.database", //$NON-NLS-1$
					new Object[] {database.getAbsolutePath(), ProductInfo.getInstance().getShortname()}));
		}
		// The flag is set even when deletion failed, so a failed drop is not retried on the next
		// bootstrap.
		alreadyDroppedOnce = true;
	}
	
	/**
	 * Interrogate the database factory for a reference to a fully-populated EntityManager
	 * <br><br>
	 * Connects to a known persistence database. See the persistence.xml for configuration of
	 * the database. The {@link Database#PERSISTENCE_UNIT_NAME} field defines the persistence
	 * unit.
	 * 
	 */
	public static EntityManager getInstance() {
		
		// Initialise database
		if(!isOn()) {
			
			// With no earlier setBootstrapOptions call the defaults are built here. The drop
			// branch is only reached when options were set explicitly.
			if(defaultOptions) {
				// Set bootstrap options before initialising entityManagerFactory
				setBootstrapOptions();
				Log.getInstance().fine("Initializing database...");
			} else {
				Log.getInstance().fine("Initializing database using bootstrap options: "
						+Arrays.toString(userOptions)+"...");
				// drop the database contents if required
				if(dropDB && !alreadyDroppedOnce) {
					dropDB();
				}
			}
			
			// Create the new entity manager factory
			entityManagerFactory = createEntityManagerFactory(PERSISTENCE_UNIT_NAME, optionMap);
			if(entityManagerFactory == null) {
				// Log error
				Log.getInstance().severe(
						MESSAGES.getDetailedMessage("log.severe.database.couldnot.initialize.database", //$NON-NLS-1$
								new Object[] {PERSISTENCE_UNIT_NAME}));
				return null;
			} else {
				Log.getInstance().fine("Database handle created.");
			}
		}
		EntityManager entityManager = null;
		/* 
		 * The createEntityManager() in the database Directory failed if the
		 * installation of the application was not correct, i.e. any attempt
		 * of using the application was impossible, we suppose it was not
		 * installed using the expected Derby database service.
		 *  
		 */
		try {
			// Every call returns a new EntityManager, which the caller owns and must close;
			// callers must also handle null.
			entityManager = entityManagerFactory.createEntityManager();
		} catch (Exception e) {
				// Log as error
			 	Log.getInstance().severe(MESSAGES.getDetailedMessage(
			 			"log.severe.database.error.initialize.entity.manager",
			 			new Object[] {e.getMessage()}));
			 	Log.getInstance().severe(MESSAGES.getDetailedMessage(
			 			"log.severe.database.didnot.install.correct",
			 			new Object[] {ProductInfo.getInstance().getName(), databasePath, e.getMessage()}));
			 	return null;
		}
		return entityManager;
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
			thread.setContextClassLoader(previous);
		}
	}

	/**
	 * Returns the opening status of the entity manager factory
	 * 
	 */
	public static boolean isOn() {
		// A factory that is closed but not nulled counts as off, so getInstance builds a fresh
		// one.
		if(entityManagerFactory == null || !entityManagerFactory.isOpen()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Closes the known persistence database. See the persistence.xml for configuration of
	 * the database. The {@link Database#PERSISTENCE_UNIT_NAME} field defines the persistence
	 * unit.
	 * <br><br>
	 * NOTE: this will not shut down the Derby Database. To do this, call {@link #shutdown()}.
	 * 
	 */
	public static void close() {
		
		Log.getInstance().fine("Closing database: \""+PERSISTENCE_UNIT_NAME+"\"...");
		
		// Check for database already closed
		if(!isOn()) {
			Log.getInstance().fine("Database \""+PERSISTENCE_UNIT_NAME+"\" is already closed.");
			return;
		}
		
		// Close database
		entityManagerFactory.close();
		
		Log.getInstance().fine("Closed database!");
		
		// Nulling the factory lets the next getInstance create a new one instead of reusing the
		// closed one.
		entityManagerFactory = null;
	}
	
	/**
	 * Stops the Derby database service and shuts it down. Derby signals a successful
	 * shutdown with an SQLException of state XJ015, which is expected and swallowed.
	 * <br><br>
	 * Calls {@link #close()} first.
	 * 
	 */
	public static void shutdown() {
		
		// close the entity manager factory
		close();
		
		// Shutdown the logging database after all things closed
		Log.getInstance().fine("Shutting down database service...");
		try {
			// A Derby URL with no database name shuts down the whole embedded engine. That affects
			// every Derby database in this JVM, including those opened through DatabaseManager.
			Connection con = DriverManager.getConnection("jdbc:derby:;shutdown=true");
			if(con != null) con.close();
		} catch (SQLException e) {
			// Any other state returns early, so the success message is only logged for a clean
			// shutdown.
			if(e.getSQLState().equals("XJ015")) {
				// Expected exception as part of database service shutdown
			} else {
				Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.database.unexpect.exception.during.shutdown", //$NON-NLS-1$
						new Object[] { e.getMessage() }));
				return;
			}
		}
		Log.getInstance().fine("Shutdown of database service successful.");
	}
	
	/**
	 * Returns a meaningful description of the database presently under use, relative to
	 * the current configuration directory. Equivalent to {@link #toString()}
	 * 
	 */
	public static String getDescription() {
		
		// databasePath stays null until bootstrap options are first set, which gives "for: null".
		return (isOn()?"Connected":"Disconnected")+" JPA Derby Database for: "+databasePath;
	}
	
	/**
	 * Returns a meaningful description of the database presently under use, relative to
	 * the current configuration directory. Equivalent to {@link #getDescription()}
	 * 
	 */
	@Override
	public String toString() {
		
		return getDescription();
	}

	
}
