package com.ibm.cfs.migration.persistence.jpa.derby;

import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.migration.persistence.jpa.internal.Log;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.util.EncodingUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/** 
 * 
 * Coordinator class for the JPA libraries and entities.
 * Handles configuration of JPA, creating connections to and closing a Derby database.
 * <br><br>
 * Wrapper class for managing JPA Derby Database, controls entity manager
 * factory.
 * 
 */
@SuppressWarnings("nls")
public class DatabaseManager {

	/**
	 * Persistence unit name used for the databases managed here. See the persistence.xml
	 * for the persistence unit details.
	 */
	private static final String PERSISTENCE_UNIT_NAME = "oldskc";

	/**
	 * Localized messages for Migration Tool
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private static final String DATABASE_NAME = "Database";

	/**
	 * There is one factory per path string, matched exactly, so two spellings of the same
	 * directory get separate factories. Hashtable rejects null keys and values: put throws
	 * NullPointerException.
	 */
	private static Map<String, EntityManagerFactory> entityMap = new Hashtable<String, EntityManagerFactory>();

	/**
	 * Creates an JPA {@link EntityManager} to the default Derby database, using
	 * {@link Database#getInstance()}.
	 * 
	 */
	public EntityManager getConnection() {
		return Database.getInstance();
	}


	/**
	 * Creates an JPA {@link EntityManager} to a database based on the
	 * path provided. A path containing '$' is read as encoded DB2 URL, user name
	 * and password; any other path names a Derby database directory.
	 * 
	 */

	public EntityManager getConnection(String databasePath) {

		// A null path uses the shared Database instance instead of a per-path factory.
		if(databasePath == null) {
			return Database.getInstance();
		}

		EntityManagerFactory entityManagerFactory = null;
		Map<String, String> optionMap = new HashMap<String, String>();
		setBootstrapOptions(optionMap, databasePath);

		/* Reuse an EntityManagerFactory already
		 * existing for this Database Path*/
		if(entityMap.get(databasePath) != null) {
			try{
				// On failure the entry is removed, so the next call for this path creates a new
				// factory.
				return entityMap.get(databasePath).createEntityManager();
			}catch(Exception e){
				Log.getInstance().severe(MESSAGES.getDetailedMessage(
						"log.severe.database.didnot.install.correct",
						new Object[] {ProductInfo.getInstance().getName(), pathForLog(databasePath), e.getMessage()}));
				// we still don't know why it would not work. We just clean up the entity
				// as we cannot use  the derby database !!
				EntityManagerFactory failedFactory = entityMap.remove(databasePath);
				if (failedFactory != null && failedFactory.isOpen())
					failedFactory.close();
				return null;
			}

		}

		entityManagerFactory = Database.createEntityManagerFactory(PERSISTENCE_UNIT_NAME, optionMap);
		if(entityManagerFactory == null) {
			// Log error
			Log.getInstance().severe(
					MESSAGES.getDetailedMessage("log.severe.database.couldnot.initialize.database", //$NON-NLS-1$
							new Object[] {PERSISTENCE_UNIT_NAME}));
			return null;
		} else {
			Log.getInstance().fine("Database handle created.");
		}

		/* 
		 * The createEntityManager() in the database Directory failed if the
		 * installation of the application was not correct, i.e. any attempt
		 * of using the application was impossible, we suppose it was not
		 * installed using the expected Derby database service.
		 *  
		 */
		try {
			// Create a connection and add it to the entityMap
			entityMap.put(databasePath, entityManagerFactory);
				// The factory is registered before createEntityManager, so a failure can remove
				// the entry again below.
				return entityManagerFactory.createEntityManager();
			} catch (Exception e) {
				// Log as error
			 	Log.getInstance().severe(MESSAGES.getDetailedMessage(
			 			"log.severe.database.didnot.install.correct",
			 			new Object[] {ProductInfo.getInstance().getName(), pathForLog(databasePath), e.getMessage()}));
			 	// we still don't know why it would not work. We just clean up the entity
				// as we cannot use  the derby database !!
			 	if (entityMap.containsKey(databasePath))
			 		entityMap.remove(databasePath);
			 	entityManagerFactory.close();
			 	return null;
		}
	}

	/**
	 * The path as it may be logged: a DB2 path keeps only its encoded URL, without the user name
	 * and password that follow the first '$'.
	 */
	private static String pathForLog(String databasePath) {
		return databasePath.indexOf("$") != -1 ? databasePath.substring(0, databasePath.indexOf("$")) : databasePath;
	}

	private String setDatabase(String derbyDirectoryPath) {

		String configDir = derbyDirectoryPath;
		// A blank, missing, non-directory or unwritable path falls back to the relative name. No
		// separator is added, so "/data/skc/" gives "/data/skc/Database".
		if(configDir!=null && !configDir.trim().equals("")){
			File instanceDir = new File(configDir);
			if(instanceDir.exists() && instanceDir.isDirectory() && instanceDir.canWrite()) {
				return configDir + DATABASE_NAME;
			}
		}

		// Use fallback behavior's
		return DATABASE_NAME;
	}

	/**
	 * Returns the opening status of the entity manager factory
	 * 
	 */
	public boolean isOn(String databasePath) {
		EntityManagerFactory entityManagerFactory = entityMap.get(databasePath);
		if(entityManagerFactory == null || !entityManagerFactory.isOpen()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Closes the persistence database for the given path. See the persistence.xml for
	 * configuration of the database. The {@link DatabaseManager#PERSISTENCE_UNIT_NAME}
	 * field defines the persistence unit.
	 * <br><br>
	 * NOTE: this will not shut down the Derby Database.
	 * 
	 */
	public void close(String databasePath) {

		Log.getInstance().fine("Closing database: \""+PERSISTENCE_UNIT_NAME+"\"...");

		// Check for database already closed
		if(!isOn(databasePath)) {
			Log.getInstance().fine("Database \""+PERSISTENCE_UNIT_NAME+"\" is already closed.");
			return;
		}

		// Close database
		EntityManagerFactory entityManagerFactory = entityMap.get(databasePath);
		// isOn has just shown a factory exists; this only guards against it being removed in
		// between.
		if (entityManagerFactory == null)
			return;
		entityManagerFactory.close();

		Log.getInstance().fine("Database \""+PERSISTENCE_UNIT_NAME+"\" is already closed.");

		// Removing the entry lets getConnection build a new factory for this path.
		entityMap.remove(databasePath);
	}

	/**
	 * Cleans up the database by recreating its entity manager factory with the option
	 * that deletes the table contents. We just want to make sure the database has the
	 * correct schema. Hence we do not need to kill the derby manager. The derby stays on. 
	 */
	public void cleanUpDatabase(String databasePath) {

		// close the current entity manager factory
		close(databasePath);

		EntityManagerFactory entityManagerFactory = null;
		Map<String, String> optionMap = new HashMap<String, String>();
		//reset the options for this Database and use the cleanup option

		setBootstrapOptions(optionMap, databasePath);
		// This overrides the default SynchronizeMappings set just above, so the new factory adds
		// missing tables and empties existing ones.
		optionMap.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(SchemaAction='add,deleteTableContents',ForeignKeys=true)");

		//create the entityManagerFactory with the new Option
		entityManagerFactory = Database.createEntityManagerFactory(PERSISTENCE_UNIT_NAME, optionMap);

		// It did not work
		if(entityManagerFactory == null) {
			// Log error
			Log.getInstance().severe(
					MESSAGES.getDetailedMessage("log.severe.database.couldnot.initialize.database", //$NON-NLS-1$
							new Object[] {PERSISTENCE_UNIT_NAME}));
			return;
		}

		Log.getInstance().fine("Database handle created.");

		try {
			// Add the factory to the entityMap
			entityMap.put(databasePath, entityManagerFactory);
		} catch (Exception e) {
			// Log as error
			Log.getInstance().severe(MESSAGES.getDetailedMessage(
					"log.severe.database.didnot.install.correct",
					new Object[] {ProductInfo.getInstance().getName(), pathForLog(databasePath), e.getMessage()}));
			// we still don't know why it would not work. We just clean up the entity
			// as we cannot use  the derby database !!
			if (entityMap.containsKey(databasePath))
				entityMap.remove(databasePath);
		}

	}

	/**Set the path to the database where we want to work
	 * 
	 * @param optionMap
	 * @param derbyDirectoryPath
	 */
	private void setBootstrapOptions(Map<String, String> optionMap, String derbyDirectoryPath)
	{
		//set Default options
		optionMap.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(ForeignKeys=true)");
		optionMap.put("openjpa.Log", "DefaultLevel=WARN, Runtime=WARN, Tool=WARN");


		// Any '$' in the path selects DB2 instead of a Derby directory.
		if (derbyDirectoryPath.indexOf("$") != -1) {
			// DB2 connection: encoded URL, user name and password separated by '$'
			optionMap.put("openjpa.ConnectionDriverName", "com.ibm.db2.jcc.DB2Driver");

			StringTokenizer stringTokenizer = new StringTokenizer(derbyDirectoryPath, "$");
			// StringTokenizer skips empty tokens, so "a$$b$c" yields three parts and "a$b" two.
			// With any count other than three, no ConnectionURL, user or password is put in the
			// map.
			if (stringTokenizer.countTokens() == 3) {
				// The parts are decoded one by one in the order URL, user name, password.
				String db2Path = EncodingUtils.decode((String) stringTokenizer.nextElement());
				String dbUserName = EncodingUtils.decode((String) stringTokenizer.nextElement());
				String dbPwd = EncodingUtils.decode((String) stringTokenizer.nextElement());
				optionMap.put("openjpa.ConnectionURL", "jdbc:db2:"+db2Path);
				optionMap.put("openjpa.ConnectionUserName", dbUserName);
				optionMap.put("openjpa.ConnectionPassword", dbPwd);
			}
		}
		else{
			// create=true makes Derby create the database when it does not yet exist.
			optionMap.put("openjpa.ConnectionURL", 	"jdbc:derby:"+setDatabase(derbyDirectoryPath)+";create=true; ");
		}
		optionMap.put("javax.persistence.provider", "org.apache.openjpa.persistence.PersistenceProviderImpl");
	}

}
