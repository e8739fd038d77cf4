/*
 * Keeps one EntityManagerFactory per configuration directory for the "oldskc" persistence unit,
 * each backed by an embedded Derby database under that directory, and hands out EntityManagers
 * from them. Factories are cached in a shared table keyed by the configDir string. getConnection
 * fills that table, while close and cleanUpDatabase remove or replace entries. Calls without a
 * directory fall through to the single Database instance.
 */
package com.ibm.cfs.persistence.jpa.derby;

import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.persistence.jpa.internal.Log;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class DatabaseManager  {
	
	/** LocalizedMessages Instance. */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    private static final String PERSISTENCE_UNIT_NAME = "oldskc";
	
	private static final String DATABASE_NAME = "Database";
	
	/**
	 * Keyed by the configDir string as given rather than the resolved path, so two spellings of
	 * one directory get separate factories. Hashtable synchronizes each single call only.
	 */
	private static Map<String, EntityManagerFactory> entityMap = new Hashtable<String, EntityManagerFactory>();
    
    public static EntityManager getConnection() {
    	return Database.getInstance();
    }

    /**
     * Synchronized so that two threads asking for the same new directory do not both build a
     * factory; isOn, close and cleanUpDatabase are not synchronized.
     */
    public static synchronized EntityManager getConnection(String configDir) {
    	if(configDir == null) {
    		return Database.getInstance();
    	}
    	
    	EntityManagerFactory entityManagerFactory = null;
        
		Map<String, String> optionMap = new HashMap<String, String>();
		// The options are built on every call but are used only when no cached factory exists.
		setBootstrapOptions(optionMap, setDatabase(configDir));
		
		String databasePath = configDir;
    	if(entityMap.get(databasePath) != null) {
            try {
            	// If a cached factory fails to create a manager, it is removed and closed so that
            	// the next call builds a new one.
            	return entityMap.get(databasePath).createEntityManager();
            } catch (Exception e) {
            	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.database.didnot.install.correct", new Object[] { ProductInfo.getInstance().getName(), databasePath, e.getMessage() }));
            	EntityManagerFactory failed = entityMap.remove(databasePath);
            	if (failed != null && failed.isOpen()) {
            		failed.close();
            	}
                return null;
            }
    	}
		// Goes through Database so that the factory is created with this bundle's context class
		// loader.
		entityManagerFactory = Database.createEntityManagerFactory(PERSISTENCE_UNIT_NAME, optionMap);
        if (entityManagerFactory == null) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.database.couldnot.initialize.database", new Object[] { PERSISTENCE_UNIT_NAME }));
            return null;
        }
        Log.getInstance().fine("Database handle created.");
        try{
        	// The factory is cached before the manager is created; if creation fails, the entry is
        	// removed again and the factory closed.
        	entityMap.put(databasePath, entityManagerFactory);
        	return entityManagerFactory.createEntityManager();
        } catch (Exception e) {
        	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.database.didnot.install.correct", new Object[] { ProductInfo.getInstance().getName(), databasePath, e.getMessage() }));
        	if(entityMap.containsKey(databasePath)) {
        		entityMap.remove(databasePath);
        	}
        	entityManagerFactory.close();
            return null;
        }
    }
    
	/**
	 * Follows the same rule as the home-based path in Database, except that a blank directory also
	 * falls back to the relative name Database. Example: a writable /data/x/ gives
	 * /data/x/Database.
	 */
	private static String setDatabase(String configDir) {
		if (configDir != null && !configDir.trim().equals("")) {
			File instanceDir = new File(configDir);
			if (instanceDir.exists()) {
				if (instanceDir.isDirectory() && instanceDir.canWrite())
					return configDir + DATABASE_NAME;
			}
		}
		return DATABASE_NAME;
	}
    
    /**
     * Reads the shared static table even though this is an instance method.
     */
    public boolean isOn(String databasePath) {
    	EntityManagerFactory entityManagerFactory = entityMap.get(databasePath);
    	if(entityManagerFactory != null && entityManagerFactory.isOpen()) {
    		return true;
    	}
    	return false;
    }
    
    /** Closes the database service. */
    public void close(String databasePath) {
        Log.getInstance().fine("Closing database: \"" + PERSISTENCE_UNIT_NAME + "\"...");
        if(!isOn(databasePath)) {
        	Log.getInstance().fine("Database \"" + PERSISTENCE_UNIT_NAME + "\" is already closed.");
        	return;
        }
        
        EntityManagerFactory entityManagerFactory = entityMap.get(databasePath);
        if(entityManagerFactory == null) {
        	return;
        }

		entityManagerFactory.close();
		entityMap.remove(databasePath);
        Log.getInstance().fine("Database \"" + PERSISTENCE_UNIT_NAME + "\" is already closed.");
        
        entityManagerFactory = null;
    }
    
    /** Closes the database and reopens it with the contents of its tables deleted. */
    public void cleanUpDatabase(String configDir) {
    	// Closing first removes the cached factory, so it is replaced below.
    	close(configDir);
    	
		EntityManagerFactory entityManagerFactory = null;
        
		Map<String, String> optionMap = new HashMap<String, String>();
		setBootstrapOptions(optionMap, setDatabase(configDir));
		
		// Overrides the default mapping so that existing tables are kept but their rows are
		// deleted when the mappings are synchronized.
		optionMap.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(SchemaAction='add,deleteTableContents',ForeignKeys=true)");
		
		String databasePath = configDir;
		entityManagerFactory = Database.createEntityManagerFactory(PERSISTENCE_UNIT_NAME, optionMap);
        if (entityManagerFactory == null) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.database.couldnot.initialize.database", new Object[] { PERSISTENCE_UNIT_NAME }));
            return;
        }
        Log.getInstance().fine("Database handle created.");
        try{
        	// Unlike getConnection, this method creates no manager; the next getConnection for
        	// this directory reuses this factory.
        	entityMap.put(databasePath, entityManagerFactory);
        } catch (Exception e) {
        	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.database.didnot.install.correct", new Object[] { ProductInfo.getInstance().getName(), databasePath, e.getMessage() }));
        	if(entityMap.containsKey(databasePath)) {
        		entityMap.remove(databasePath);
        	}
        }
    }
	
    /**
     * Always embedded Derby: unlike Database, this method reads no DB2 settings or credentials.
     */
    private static void setBootstrapOptions(Map<String, String> optionMap, String databasePath) {
		optionMap.put("openjpa.jdbc.SynchronizeMappings", "buildSchema(ForeignKeys=true)");
		optionMap.put("openjpa.Log", "DefaultLevel=WARN, Runtime=WARN, Tool=WARN");
		optionMap.put("openjpa.ConnectionURL", "jdbc:derby:" + databasePath + ";create=true" );
		optionMap.put("javax.persistence.provider", "org.apache.openjpa.persistence.PersistenceProviderImpl");
	}
	
}
