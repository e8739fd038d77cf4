/*
 * Carries configuration files and database contents from an earlier installation into the current
 * CFS home. migrateConfigFiles goes through every Config type and chooses, per type, whether to
 * copy a file whole, merge its properties with per-type adjustments, rewrite its text or rewrite
 * one value. It then copies the keystore files and merges openstack.properties. migrateDataBase
 * and upgradeDataBase give a DatabaseMigrater the same fourteen steps in the same order. The first
 * reads the database at the given path into the new StoresService and then deletes the old files;
 * the second hands each step both stores and keeps the old files.
 */
package com.ibm.cfs.services.migration;

import com.ibm.cfs.app.services.MigrationServices;
import com.ibm.cfs.core.conf.ConfigFileManager.Config;
import com.ibm.cfs.persistence.jpa.derby.DatabaseManager;
import com.ibm.cfs.persistence.jpa.derby.DatabaseProperties;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.migrateDatabase.DatabaseMigrater;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.AccountsMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.CloudsMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.DeploymentsMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.DomainsMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.EventsMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.ExpirationPolicyMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.ImagesMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.MetricsMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.NetworkProfilesMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.PasswordResetMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.ProjectsMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.RequestsMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.SequenceMigrationStep;
import com.ibm.cfs.services.migration.migrateDatabase.migrationsteps.UsersMigrationStep;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.PropertiesUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

class MigrationServicesImpl implements MigrationServices {
	/**
	 * Key in the database configuration file that restoreDB2Password writes the DB2 password
	 * under.
	 */
	private static final String DB2PASSWORDKEY = "database.password";
	private static final String SSL_KEYSTORE_FILENAME = ".keystore";
	/**
	 * Server property that updateSSLKeyStoreLoc points at the .keystore file in the CFS home.
	 */
	private static final String SSL_KEYSTORE = "org.eclipse.equinox.http.jetty.ssl.keystore";

	private StoresService newStoresService;
	private StoresService preStoresService;
	
	private static final String JKS_SUFFIX = ".jks";
	private static final String PRODUCT_FILE_TYPE = ".xml";
	/**
	 * Used only in the log message when the source has no products folder; the folder actually
	 * read is sourceDir plus "products".
	 */
	private static final String PRODUCTS_HOME = FileUtils.getCFSHome() + "products" ;
	/**
	 * Files copied by name from the source directory after all Config types are handled, so the
	 * .keystore that SERVER now points at is put in place.
	 */
	private String [] migrateFiles = new String [] {"cfs.keystore", ".keystore"};
	/**
	 * Pairs of old and new deployment property names; addRenamedProps moves each value from the
	 * first name to the second.
	 */
	private String [][] deploymentRenames = new String [][] {{"com.ibm.cfs.change.isd.none.exist.workloads.state.interval", "com.ibm.cfs.process.hunging.deployments.interval"}};
	/**
	 * Authentication keys stripped from the source before merging, so the target keeps its own
	 * admin account values.
	 */
	private String [] authenticationNoUpdate = new String [] {"admin.username", "admin.name", "admin.password"};
	/**
	 * Deployment keys that are appended from the source only when the target file does not define
	 * them yet.
	 */
	private String [] deploymentDefaultProperties = new String [] {"com.ibm.cfs.cloud.sync", "com.ibm.cfs.staging.project"};
	/**
	 * Metering keys treated the same way as the deployment defaults above.
	 */
	private String [] merteringDefaultProperties = new String [] {"com.ibm.cfs.metering.data.interval", "com.ibm.cfs.metering.data.expired.days"};
	
	/**
	 * Binds the new StoresService
	 *
	 */
	public void setNewStoreService (StoresService newStoresService) {
		// Store that both database methods write into; it stays null until this setter is called.
		this.newStoresService = newStoresService;
	}
	
	/**
	 * Binds the old StoresService
	 *
	 */
	public void setPreStoreService (StoresService preStoresService) {
		// Only upgradeDataBase reads this store; migrateDataBase ignores it.
		this.preStoresService = preStoresService;
	}
	
	/**
	 * Builds an instance with no stores, so both setters must run before either database method.
	 */
	public MigrationServicesImpl() {
		
	}
	
	/**
	 * Merges or copies everything from one earlier configuration directory into the CFS home, with
	 * the steps run in a fixed order.
	 */
	public void migrateConfigFiles(String sourceDir) {						
		//sourceDir eg dir/
		sourceDir += ( sourceDir.endsWith("/") ? "" : FileUtils.FILE_SEPARATOR);
				
		// Types run in enum declaration order, and a failing copy inside one type can stop the
		// types after it.
		for (Config type : Config.values()) {
			migrateConfig(sourceDir, type);		
		}
		
		// Runs after the Config loop, so these files overwrite any copy made while handling a
		// type.
		for (String mFile : migrateFiles) {			
			migrateFile(sourceDir, mFile);
		}
		// Handled apart from Config because openstack.properties is merged rather than copied
		// whole.
		migrateOpenstackPros(sourceDir, "openstack.properties");
	}

	/**
	 * Picks the handling per type. CLOUD copies certificates and products and then merges
	 * properties. LDAP is copied whole over the target. DATABASE never reads the source and only
	 * rewrites the current password.
	 */
	private void migrateConfig(String sourceDir, Config type) {
		switch (type) {
			case CLOUD:
				//Certificates
				migrateCertificateFiles(sourceDir);
				//Products
				migrateProductsFiles(sourceDir);
				migrateSimpleProperties(sourceDir, type);
				break;
			case NETWORK_CONFIGURATION:
				migrateNetworkConfiguration(sourceDir);									
				break;
			case LDAP:
				migrateFile(sourceDir, type.getFileName());
				break;
			case DATABASE:
				restoreDB2Password(type);
				break;
			case RULES:
				updateRules(sourceDir, type);
				break;			
			case SERVER:
				migrateSimpleProperties(sourceDir, type);
				updateSSLKeyStoreLoc(type);
				break;
			default:
				migrateSimpleProperties(sourceDir, type);
				break;
		}
		
	}
	
	/**
	 * Has three outcomes: no source file does nothing, no target file copies the source whole, and
	 * otherwise the non-empty source properties are merged into the target.
	 */
	private void migrateOpenstackPros(String sourceDir, String fileName) {	
	
		File srcFile = new File(sourceDir + fileName);
		if (!srcFile.exists()) {
			return;
		}
		File desFile = new File(FileUtils.getCFSHome() + fileName);
		if (!desFile.exists()) {
			FileUtils.copyFileToCskConfigDir(srcFile.getAbsolutePath(), fileName);
			return;
		}
		
		Properties sourceProps = FileUtils.readPropertiesFile(sourceDir, fileName);
		
		if (! sourceProps.isEmpty()) {
			PropertiesUtils.updateProperty(FileUtils.getCFSHome() + fileName, sourceProps);
		}		
	}


	/**
	 * Rewrites the first occurrence of the flavors os-extra_specs pattern in the source rules
	 * text, then replaces the target file with the result. A source file that cannot be loaded
	 * leaves the target untouched.
	 */
	private void updateRules(String sourceDir, Config type) {
		String ruleConfig = FileUtils.loadConfigurationFileAsString(sourceDir, type.getFileName());
		if (ruleConfig != null) {
			String newConfig = ruleConfig.replaceFirst("/flavors/\\[\\^\\/\\]\\*/os-extra_specs", "/flavors/\\[\\^/]\\*/os-extra_specs(\\\\\\\\?\\[\\^\\/]\\*)\\?");
			// The old target is deleted before writing, so the new text replaces the file instead
			// of adding to it.
			FileUtils.delete(new File(type.getFilePath()));
			FileUtils.writeStringToFile(newConfig, type.getFileName(), FileUtils.getCFSHome());
		}
	}

	/**
	 * Acts only on DB2 setups and takes the password from the current database properties, not
	 * from the source directory.
	 */
	private void restoreDB2Password(Config type) {
		DatabaseProperties databaseProperties = new DatabaseProperties();
		if (!databaseProperties.isDB2()) {
			return;
		}
		//db2 property exists 
		String password = databaseProperties.getPassword();
		// A password already recognized as a CFS cipher is left as it is; any other value is
		// written back under database.password.
		if (!CryptoUtils.isCFSCypher(password)) {
			FileUtils.updateConfigurationProperty(type.getFileName(), DB2PASSWORDKEY, password);
		}
	}

	/**
	 * Merging runs only when the target exists as a regular file. Otherwise the source file is
	 * copied whole and adjustProps never applies, so stripped admin keys would arrive too.
	 */
	private void migrateSimpleProperties(String sourceDir, Config type) {
		//read in file first
		Properties sourceProps = FileUtils.readPropertiesFile(sourceDir, type.getFileName());
		//check file exits
		File confFile = new File(type.getFilePath());
		if (confFile.isFile()) {
			// An empty source changes nothing, even when the target exists.
			if (! sourceProps.isEmpty()) {
				adjustProps(type,sourceProps);
				updatePropertiesFile(type, sourceProps);
			}
		}
		else {
			//config file does not exist copy the file
			migrateFile(sourceDir, type.getFileName());				
		}
	}
	
	/**
	 * A failure here is logged at fine level and swallowed, so the remaining Config types are
	 * still migrated.
	 */
	private void updatePropertiesFile(Config type, Properties sourceProps) {
		try {
			PropertiesUtils.updateProperty(type.getFilePath(),sourceProps);
		} catch (Exception e) {
			Log.getInstance().fine("Error updating properties file " + type.getFileName() + ": " + e);
		}
	}
		

	/**
	 * Only AUTHENTICATION, DEPLOYMENT and METERING change the source properties before the merge;
	 * every other type is merged as read.
	 */
	private void adjustProps(Config type, Properties sourceProps) {
		switch (type) {
			case AUTHENTICATION:
				removeProps(sourceProps, authenticationNoUpdate);
				break;
			case DEPLOYMENT:
				// Defaults are appended before the rename step, so the renamed key is not one of
				// the names it checks.
				updateDefaultProps(sourceProps, type, deploymentDefaultProperties);
				addRenamedProps(sourceProps, deploymentRenames);
				break;					
			case METERING:
				updateDefaultProps(sourceProps, type, merteringDefaultProperties);
				break;
		}
	}
	
	
	/**
	 * Always points the keystore property at the .keystore in the CFS home, whatever the source
	 * said.
	 */
	private void updateSSLKeyStoreLoc(Config type) {	
		String newLocation = FileUtils.getCFSHome() + SSL_KEYSTORE_FILENAME;	
		FileUtils.updateConfigurationProperty(type.getFileName(), SSL_KEYSTORE, newLocation );		
	}


	/**
	 * For example, a value of 300 under the old interval name is set under the new
	 * hunging-deployments name. The old name is removed even when it was absent.
	 */
	private void addRenamedProps(Properties sourceProps, String [][] renames) {
		for (String [] rename : renames ) {
			String oldName = rename[0];
			String newName = rename[1];
			String value = sourceProps.getProperty(oldName);
			if (value != null) {
				//if the value was present add the new name
				sourceProps.setProperty(newName, value);
			}
			sourceProps.remove(oldName);
		}
	}

	
	private void removeProps(Properties sourceProps, String[] removes) {
		for (String remove : removes) {
			sourceProps.remove(remove);
		}
	}

	/**
	 * For each listed key that the target file lacks and the source defines, appends one line to
	 * the target. For example, if the target lacks com.ibm.cfs.cloud.sync and the source has true,
	 * the line "com.ibm.cfs.cloud.sync=true" is appended.
	 */
	private void updateDefaultProps(Properties sourceProps, Config type, String [] newProperties) {
		for (String propertyName : newProperties) {
			// Read straight from the target file each time, so a key appended earlier in this call
			// is seen by later checks.
			String value = PropertiesUtils.getPropertyByName(type.getFilePath(),propertyName);
			if (value == null) {
				//if not updated yet, will update now
				//only update if there is a value - otherwise use the default 
				if (sourceProps.getProperty(propertyName) != null) {
					String content = propertyName + "=" + sourceProps.getProperty(propertyName);
					// An append failure is logged and the loop goes on to the next key.
					try {
						FileUtils.appendStringToFile(content, new File(type.getFilePath()));
					} catch (IOException e) {
						Log.getInstance().fine("Error updating properties file " + type.getFileName() + ": " + e);
					}
				}	
			}
		}		
	}

	/**
	 * Copies every file whose name starts with the network configuration file name, so suffixed
	 * variants are carried too, each under its own name.
	 */
	private void migrateNetworkConfiguration(String sourceDir) {
		File sourceDirectory = new File(sourceDir);		
		File [] networkConfigurationFiles = sourceDirectory.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().startsWith(Config.NETWORK_CONFIGURATION.getFileName());
			}
		});
		
		for (File networkConfigurationFile : networkConfigurationFiles) {
			FileUtils.copyFileToCskConfigDir(networkConfigurationFile.getAbsolutePath(), networkConfigurationFile.getName());
		}
	}
	
	/**
	 * Copies every keystore in the top level of the source directory. The match ignores case, so
	 * "Server.JKS" is included.
	 */
	private void migrateCertificateFiles(String sourceDir){
		File sourceDirectory = new File(sourceDir);		
		File [] certFiles = sourceDirectory.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().toLowerCase().endsWith(JKS_SUFFIX);
			}
		});
		
		for (File certFile : certFiles) {
			FileUtils.copyFileToCskConfigDir(certFile.getAbsolutePath(), certFile.getName());
		}
	}
	
	/**
	 * Copies product definitions from the source products folder into a products folder under the
	 * CFS home.
	 */
	private void migrateProductsFiles(String sourceDir) {
			//sourceDir eg dir/
			sourceDir += ( sourceDir.endsWith("/") ? "" : FileUtils.FILE_SEPARATOR);
			
			File productsHome = new File(sourceDir + "products");
			if (!productsHome.exists()) {
				Log.getInstance().fine("No products home " + PRODUCTS_HOME + " directory exists. No products will be read." );	
				return;
			}
			
			// Only .xml files, in any case, are taken; subfolders are not searched.
			File [] products = productsHome.listFiles(new FileFilter() {				
				public boolean accept(File pathname) {					
					return pathname.getName().toLowerCase().endsWith(PRODUCT_FILE_TYPE);
				}
				
			});
			
			//make sure the products directory exists in the CFS Home
			File newProductsHome = new File(FileUtils.getCFSHome() +"products" + File.separator);
			// && binds tighter than ||, so mkdir runs when mkdirs failed for a missing folder or
			// when the path exists but is not a directory.
			if (!newProductsHome.exists() && !newProductsHome.mkdirs() || !newProductsHome.isDirectory()) {
				newProductsHome.mkdir();
			}
			for (File productFile : products) {
				// The relative target name puts each file inside the products folder instead of
				// the top of the config directory.
				FileUtils.copyFileToCskConfigDir(productFile.getAbsolutePath(), "products" +File.separator +productFile.getName());
			}		
	}
	
	/**
	 * Copies a single file under its own name; a missing source file is skipped without logging.
	 */
	private void migrateFile(String sourceDir, String fileName) {
		//copy incoming file to cfs home
		File sourceFile = new File(sourceDir + fileName);				
		if (sourceFile != null && sourceFile.exists()) {				
			FileUtils.copyFileToCskConfigDir(sourceFile.getAbsolutePath(), sourceFile.getName());				
		}	
	}

	/**
	 * Migrates the database at the given location into the newStoresService, then cleans up the old database.
	 * 
	 *  @param  databasePath        location of the database to migrate
	 *
	 */	
	public void migrateDataBase(String databasePath) {
		// Start time for the elapsed-time log line written after migrate returns.
		long startsTime = System.currentTimeMillis();
		Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.start"));		
		Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.sourcefolder", new Object [] {databasePath}));
		// Each step gets only the new store, so data comes from the database files at
		// databasePath.
		DatabaseMigrater migrater = new DatabaseMigrater(databasePath);
		// Steps are added in this sequence, which the migrater receives unchanged; reorder them
		// with care.
		migrater.addMigrationStep(new CloudsMigrationStep(newStoresService));
		migrater.addMigrationStep(new DomainsMigrationStep(newStoresService));
		migrater.addMigrationStep(new UsersMigrationStep(newStoresService));
		migrater.addMigrationStep(new PasswordResetMigrationStep(newStoresService));
		migrater.addMigrationStep(new ProjectsMigrationStep(newStoresService));
		migrater.addMigrationStep(new ExpirationPolicyMigrationStep(newStoresService));
		migrater.addMigrationStep(new EventsMigrationStep(newStoresService));
		migrater.addMigrationStep(new SequenceMigrationStep(newStoresService));
		migrater.addMigrationStep(new NetworkProfilesMigrationStep(newStoresService));
		migrater.addMigrationStep(new ImagesMigrationStep(newStoresService));	
		migrater.addMigrationStep(new DeploymentsMigrationStep(newStoresService));
		migrater.addMigrationStep(new RequestsMigrationStep(newStoresService));
		migrater.addMigrationStep(new AccountsMigrationStep(newStoresService));
		migrater.addMigrationStep(new MetricsMigrationStep(newStoresService));
		
		migrater.migrate();
		long ellapsed = System.currentTimeMillis() - startsTime;
		// The elapsed milliseconds are formatted as a time of day in UTC, so no local offset is
		// added; 83450 ms prints as "01:23.450".
		DateFormat time = new SimpleDateFormat("mm:ss.S", Locale.getDefault());
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.timespent", new Object [] { time.format(ellapsed)}));
		Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.complete"));
		
		// Runs only after migrate returns, so an exception thrown by migrate leaves the old
		// database files in place.
		cleanUpPreDBAfterMigration(databasePath);
	}
	
	/**
	 * Same steps and order as migrateDataBase, but each step also gets the previous store, and the
	 * old database is not deleted afterwards.
	 */
	public void upgradeDataBase(String databasePath) {
		long startsTime = System.currentTimeMillis();
		Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.start"));		
		Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.sourcefolder", new Object [] {databasePath}));

		//upgrade
		DatabaseMigrater migrater = new DatabaseMigrater(databasePath);
		migrater.addMigrationStep(new CloudsMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new DomainsMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new UsersMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new PasswordResetMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new ProjectsMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new ExpirationPolicyMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new EventsMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new SequenceMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new NetworkProfilesMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new ImagesMigrationStep(preStoresService, newStoresService));	
		migrater.addMigrationStep(new DeploymentsMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new RequestsMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new AccountsMigrationStep(preStoresService, newStoresService));
		migrater.addMigrationStep(new MetricsMigrationStep(preStoresService, newStoresService));
		migrater.migrate();
		long ellapsed = System.currentTimeMillis() - startsTime;
		DateFormat time = new SimpleDateFormat("mm:ss.S", Locale.getDefault());
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.timespent", new Object [] { time.format(ellapsed)}));
		Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.complete"));
	}

	/**
	 * Deletes the old database at the given path, the last step of migrateDataBase.
	 */
	private void cleanUpPreDBAfterMigration(String datbabasePath) {
		//delete the old database files
		new DatabaseManager().cleanUpDatabase(datbabasePath);
	}

}
