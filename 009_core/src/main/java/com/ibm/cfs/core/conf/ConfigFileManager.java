package com.ibm.cfs.core.conf;

import com.ibm.cfs.core.internal.Log;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.ReaderProxy;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager for configuration files.
 */
public class ConfigFileManager {
	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	public static final String SOURCE_PROPERTY = "source";
	private static final String CLOUD_GROUP_PREFIX = "cg-";

	private Map<Config, Properties> cskProperties;
	private String ldapConfig;
	private String networkConfig;
	private String rulesConfig;
	private volatile List<Properties> networkConfigurations;
	private List<Properties> clouds;
	/**
	 * Created eagerly at class initialisation, so every configuration file is read once, before
	 * the first getInstance() call returns.
	 */
	private static ConfigFileManager instance = new ConfigFileManager();

	/**
	 * ConcurrentHashMap rejects null keys and values, so a null cloud id or path throws
	 * NullPointerException on put or get.
	 */
	private Map<String, String> cloudConfigFiles = new ConcurrentHashMap<String, String>();

	/**
	 * Private constructor.
	 */
	private ConfigFileManager() {
		initConfig();
	}

	public String getConfigFilePathByCloudId(String cloudId) {
		return cloudConfigFiles.get(cloudId);
	}

	public void addConfigFile(String cloudId, String configFilePath) {
		cloudConfigFiles.put(cloudId, configFilePath);
	}

	/**
	 * Returns an instance of the manager.
	 * 
	 * @return The ConfigFileManager instance
	 */
	public static ConfigFileManager getInstance() {
		return instance;
	}

	/**
	 * Reads the shipped configuration files at start-up time if they have not
	 * already been read.
	 */
	protected void initConfig() {
		// The map is created before any load because loadConfigFile does nothing while it is null.
		// A second call does not reload.
		if (cskProperties == null) {
			Log.getInstance()
					.fine("Loading " + ProductInfo.getInstance().getShortname() + " configuration files.");
			cskProperties = new ConcurrentHashMap<Config, Properties>();

			// Load all config files.
			loadConfigFile(Config.AUTHENTICATION);
			// CLOUD must load before CLOUDS: loadCloudFiles reads cloudConfig() and calls
			// isEmpty() on it, which needs the CLOUD entry to exist.
			loadConfigFile(Config.CLOUD);
			loadConfigFile(Config.CLOUDS);
			loadConfigFile(Config.DEPLOYMENT);
			loadConfigFile(Config.EMAIL);
			loadConfigFile(Config.NETWORK_CONFIGURATION);
			loadConfigFile(Config.LDAP);
			loadConfigFile(Config.METERING);
			loadConfigFile(Config.BILLING);
			loadConfigFile(Config.APPROVALS);
			loadConfigFile(Config.DATABASE);
			loadConfigFile(Config.WEB);
			loadConfigFile(Config.MESSAGING);
			loadConfigFile(Config.RULES);
			loadConfigFile(Config.SERVER);
			loadConfigFile(Config.KEYSTONE);

			Log.getInstance().fine("Loading of " + ProductInfo.getInstance().getShortname()
					+ " configuration files is complete.");

		}
	}

	/**
	 * Gets the approvals configuration properties.
	 * 
	 * @return The approvals configuration properties
	 */
	public Properties approvalsConfig() {
		return getPropertiesByType(Config.APPROVALS);
	}

	/**
	 * Gets the billing configuration properties.
	 * 
	 * @return The billing configuration properties
	 */
	public Properties billingConfig() {
		return getPropertiesByType(Config.BILLING);
	}

	/**
	 * Gets the metering configuration properties.
	 * 
	 * @return The metering configuration properties
	 */
	public Properties meteringConfig() {
		return getPropertiesByType(Config.METERING);
	}

	/**
	 * Gets the authentication configuration properties.
	 * 
	 * @return The authentication configuration properties
	 */
	public Properties authenticationConfig() {
		return getPropertiesByType(Config.AUTHENTICATION);
	}

	/**
	 * Gets the cloud configuration properties.
	 * 
	 * @return The cloud configuration properties
	 */
	public Properties cloudConfig() {
		return getPropertiesByType(Config.CLOUD);
	}

	/**
	 * Gets the deployment configuration properties.
	 * 
	 * @return The deployment configuration properties
	 */
	public Properties deploymentConfig() {
		return getPropertiesByType(Config.DEPLOYMENT);
	}

	/**
	 * Gets the server configuration properties.
	 * 
	 * @return The server configuration properties
	 */
	public Properties serverConfig() {
		return getPropertiesByType(Config.SERVER);
	}

	/**
	 * Gets the clouds configuration properties.
	 * 
	 * @return The cloud configuration properties
	 */
	public List<Properties> cloudsConfig() {
		return this.clouds;
	}

	/**
	 * Gets the network configuration properties.
	 * 
	 * @return The network configuration properties
	 * 
	 */
	public List<Properties> networkConfigurationConfig() {
		return this.networkConfigurations;
	}

	/**
	 * Gets the network configuration properties.
	 * 
	 * @param reload
	 *            force the reloading of the file
	 * 
	 * @return The network configuration properties
	 * 
	 */
	public List<Properties> networkConfigurationConfig(boolean reload) {
		// Reloading replaces the list field with a new list. Lists returned earlier are left
		// unchanged.
		if (reload) {
			loadConfigFile(Config.NETWORK_CONFIGURATION);
		}
		return this.networkConfigurations;
	}

	/**
	 * Gets the email configuration properties.
	 * 
	 * @return The email configuration properties
	 */
	public Properties emailConfig() {
		return getPropertiesByType(Config.EMAIL);
	}

	/**
	 * Gets the database configuration properties.
	 * 
	 * @return The database configuration properties
	 */
	public Properties databaseConfig() {
		return getPropertiesByType(Config.DATABASE);
	}

	/**
	 * Gets the web configuration properties.
	 * 
	 * @return The web configuration properties
	 */
	public Properties webConfig() {
		return getPropertiesByType(Config.WEB);
	}

	/**
	 * Gets the messaging configuration properties.
	 * 
	 * @return The messaging configuration properties
	 */
	public Properties messagingConfig() {
		return getPropertiesByType(Config.MESSAGING);
	}

	/**
	 * Gets the LDAP configuration.
	 * 
	 * @return The LDAP configuration
	 */
	public InputStream ldapConfig() {
		if (this.ldapConfig == null) {
			return null;
		} else {
			// A new stream is returned on each call, so every caller reads from the start.
			// getBytes() uses the platform default charset.
			return new ByteArrayInputStream(this.ldapConfig.getBytes());
		}
	}

	/**
	 * Gets the network configuration.
	 * 
	 * @return The network configuration, or null if none
	 */
	public InputStream networkConfig() {
		if (this.networkConfig == null) {
			return null;
		} else {
			return new ByteArrayInputStream(this.networkConfig.getBytes());
		}
	}

	/**
	 * Gets the API Rules configuration
	 * 
	 * @return A JSON string
	 */
	public String rulesConfig() {
		return this.rulesConfig;
	}

	/**
	 * Gets properties by a specific type from the shipped configuration files.
	 * 
	 * @param type
	 *            The type of properties to retrieve
	 * 
	 * @return The properties of the specified type
	 */
	protected Properties getPropertiesByType(Config type) {
		if (cskProperties == null) {
			return null;
		}
		return cskProperties.get(type);
	}

	/**
	 * Gets the shipped configuration properties from the configuration files.
	 * 
	 * @return Collection of all the shipped configuration properties from the
	 *         configuration files.
	 */
	public Properties allProperties() {
		// Later sources overwrite earlier ones on duplicate keys, so metering wins over web, web
		// over database, and so on.
		Properties frameworkProperties = new Properties();

		// Loads the shipped properties from all the configuration files
		frameworkProperties.putAll(approvalsConfig());
		frameworkProperties.putAll(authenticationConfig());
		frameworkProperties.putAll(billingConfig());
		frameworkProperties.putAll(cloudConfig());
		frameworkProperties.putAll(deploymentConfig());
		frameworkProperties.putAll(emailConfig());
		frameworkProperties.putAll(databaseConfig());
		frameworkProperties.putAll(webConfig());
		frameworkProperties.putAll(meteringConfig());

		// Add the replacements property.
		frameworkProperties.put(ProductInfo.getInstance().getReplacementsPropKey(),
				ProductInfo.getInstance().getReplacements());
		return frameworkProperties;
	}

	/**
	 * Loads the LDAP configuration.
	 */
	protected void loadLdapConfig() {
		// Load LDAP Configuration.
		ldapConfig = FileUtils.loadConfigurationFileAsString(Config.LDAP.getFileName());
		// Write warning message if the configuration file can't be found.
		if (ldapConfig == null) {
			Log.getInstance()
					.fine(MESSAGES.getDetailedMessage("log.warning.configfilemanager.config.file.not.exist",
							Config.LDAP.getFileName(), ProductInfo.getInstance().getShortname(),
							FileUtils.getCFSHome()));

		}
	}

	/**
	 * Loads the API Rules configuration.
	 */
	protected void loadAPIRulesConfig() {
		// Load Rules Configuration.
		rulesConfig = FileUtils.loadConfigurationFileAsString(Config.RULES.getFileName());

		// Write warning message if the configuration file can't be found.
		if (rulesConfig == null) {
			Log.getInstance()
					.fine(MESSAGES.getDetailedMessage("log.warning.configfilemanager.config.file.not.exist",
							Config.RULES.getFileName(), ProductInfo.getInstance().getShortname(),
							FileUtils.getCFSHome()));

		}
	}

	/**
	 * Reads a configuration file and updates the static holder.
	 * 
	 * @param type
	 *            The type of the configuration file to read
	 */
	protected void loadConfigFile(Config type) {
		// CLOUDS, NETWORK_CONFIGURATION, LDAP and RULES keep their data in their own fields. For
		// them properties stays null, so an empty Properties is stored under their key.
		Properties properties = null;

		if (cskProperties == null) {
			return;
		}

		switch (type) {
		case CLOUDS:
			loadCloudFiles();
			break;
		case NETWORK_CONFIGURATION:
			loadNetworkConfigurationFiles();
			break;
		case LDAP:
			loadLdapConfig();
			break;
		case RULES:
			loadAPIRulesConfig();
			break;
		default:
			properties = FileUtils.readPropertiesFile(type.getFileName());
			break;
		}

		if ((properties == null || properties.isEmpty())) {
			Log.getInstance()
					.fine(MESSAGES.getDetailedMessage("log.warning.configfilemanager.config.file.not.exist",
							type.getFileName(), ProductInfo.getInstance().getShortname(),
							FileUtils.getCFSHome()));

			properties = new Properties();
		} else {
			Log.getInstance().fine("Loaded configuration file " + type.getFileName() + ".");
		}
		cskProperties.put(type, properties);
	}

	/**
	 * Loads all network configuration files located in the CFS home directory.
	 * The default network configuration comes first in the list; if it has no
	 * source, a source and a name are set on it.
	 */
	private void loadNetworkConfigurationFiles() {
		File cskDirectory = new File(FileUtils.getCFSHome());
		// Matches the default file networkConfiguration.properties and variants such as
		// networkConfiguration-lab.properties.
		File[] networkConfigurationFiles = cskDirectory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().startsWith(Config.NETWORK_CONFIGURATION.getFileName())
						&& pathname.getName().endsWith(".properties"))
					return true;
				else
					return false;
			}
		});
		// listFiles returns null when the home directory is missing or unreadable. That case is
		// treated as no files.
		if (networkConfigurationFiles == null) {
			networkConfigurationFiles = new File[0];
		}
		List<Properties> loadedNetworkConfigurations = new ArrayList<Properties>();
		Properties defaultNetworkConfiguration = new Properties();
		List<Properties> otherNetworkConfigurations = new ArrayList<Properties>();
		for (File file : networkConfigurationFiles) {
			Properties networkConfiguration = loadNetworkConfigurationFile(file.getName());
			if (networkConfiguration == null) {
				continue;
			}
			if (file.getName()
					.equalsIgnoreCase(Config.NETWORK_CONFIGURATION.getFileName() + ".properties")) {
				defaultNetworkConfiguration = networkConfiguration;
			} else {
				otherNetworkConfigurations.add(networkConfiguration);
			}
		}
		// The default entry is always first in the list. If no default file exists, it is an empty
		// Properties that gets a source path and name here.
		if (defaultNetworkConfiguration.getProperty(SOURCE_PROPERTY) == null) {
			String defaultNetworkConfigurationPath = cskDirectory.getAbsolutePath() + FileUtils.FILE_SEPARATOR
					+ Config.NETWORK_CONFIGURATION.getFileName() + ".properties";
			defaultNetworkConfiguration.setProperty(SOURCE_PROPERTY, defaultNetworkConfigurationPath);
			defaultNetworkConfiguration.setProperty("name", "Network configuration");
		}
		loadedNetworkConfigurations.add(defaultNetworkConfiguration);
		loadedNetworkConfigurations.addAll(otherNetworkConfigurations);
		networkConfigurations = loadedNetworkConfigurations;
	}

	private Properties loadNetworkConfigurationFile(String fileName) {
		File cskDirectory = new File(FileUtils.getCFSHome());
		String cskDirectoryPath = cskDirectory.getAbsolutePath() + FileUtils.FILE_SEPARATOR;

		Properties networkConfigurationProps = new Properties();
		try {
			String networkConfiguration = FileUtils.loadConfigurationFileAsString(fileName);
			if (networkConfiguration == null) {
				return null;
			}
			ReaderProxy reader = new ReaderProxy(new StringReader(networkConfiguration));
			String line = null;
			while ((line = reader.readLineWithLengthLimit()) != null) {
				// A line containing '#' anywhere is skipped entirely, not only from the '#'
				// onward.
				if (line.contains("#") || line.trim().length() == 0) {
					continue;
				}
				line = line.trim();
				String[] noneIPAddressProperties = NetworkConfiguration.NETWORK_PROPERTIES;
				// binarySearch needs sorted input. This sorts the shared array in place.
				Arrays.sort(noneIPAddressProperties);
				// Limit 2 keeps any later '=' in the value, e.g. "k=a=b" gives key "k" and value
				// "a=b". The key is not trimmed, so "k = v" does not match a listed name.
				String[] splitLine = line.split("=", 2);
				if (splitLine.length > 1 && Arrays.binarySearch(noneIPAddressProperties, splitLine[0]) > -1) {
					networkConfigurationProps.put(splitLine[0], splitLine[1].trim());
				} else {
					// Lines that are not listed name=value pairs are stored with the whole line as
					// both key and value. The source is set only when at least one such line
					// appears.
					networkConfigurationProps.setProperty(line, line);
					networkConfigurationProps.setProperty(SOURCE_PROPERTY, cskDirectoryPath + fileName);
				}
			}
		} catch (FileNotFoundException e) {
			// Nothing to do as it means that we don't have a networkConfiguration file.
		} catch (IOException e) {
			Log.getInstance()
					.fine(MESSAGES.getString(
							"log.warning.configfilemanager.problem.parsing.default.network.configuration.file",
							Config.NETWORK_CONFIGURATION.getFileName(), e.getMessage()));
		} catch (ReaderProxy.StringLengthOutOfMaxSizeException e) {
			Log.getInstance()
					.fine(MESSAGES.getString(
							"log.warning.configfilemanager.problem.reading.default.network.configuration.file",
							Config.NETWORK_CONFIGURATION.getFileName(), e.getMessage()));
		}

		// The filter guarantees a ".properties" suffix, so period is never -1. For example,
		// networkConfiguration-lab.properties gives "network configuration from:
		// networkConfiguration-lab".
		if (networkConfigurationProps.get("name") == null) {
			int period = fileName.lastIndexOf(".");
			String fileNameNoExtension = fileName.substring(0, period);

			networkConfigurationProps.put("name", "network configuration from: " + fileNameNoExtension);
		}

		Log.getInstance().fine("Loaded configuration file " + fileName + ".");
		return networkConfigurationProps;
	}

	private void loadCloudFiles() {
		File cloudsDirectory = new File(Config.CLOUDS.getFilePath());
		File[] cloudFiles = cloudsDirectory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Each cloud group is a subdirectory whose name starts with "cg-" and that holds a
				// cloud.properties file. The file name is matched ignoring case.
				return pathname.getName().startsWith(CLOUD_GROUP_PREFIX);
			}
		});

		clouds = new ArrayList<Properties>();
		Properties defaultCloudconfig = cloudConfig();
		if (defaultCloudconfig.isEmpty()) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("error.reading.cloud.properties",
					Config.CLOUD.getFilePath()));
		}

		// This writes into the stored CLOUD properties object itself, so cloudConfig() also shows
		// this source.
		defaultCloudconfig.put(SOURCE_PROPERTY, Config.CLOUD.getFilePath());
		if (cloudFiles != null) {
			for (File cloudItem : cloudFiles) {
				File[] cloudConfigurationFiles = cloudItem.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return pathname.getName().equalsIgnoreCase("cloud.properties");
					}
				});

				if (cloudConfigurationFiles != null && cloudConfigurationFiles.length > 0) {
					Properties cloud = new Properties();
					File cloudProperties = null;

					// If reading fails, the cloud is still added, with whatever keys loaded before
					// the error plus its source.
					try {
						cloudProperties = cloudConfigurationFiles[0];
						try (FileInputStream input = new FileInputStream(cloudProperties)) {
							cloud.load(input);
						}
					} catch (IOException e) {
						Log.getInstance().severe(MESSAGES.getDetailedMessage("error.reading.cloud.properties",
								cloudProperties.getAbsolutePath(), e.getMessage()));
					}

					// The source is the absolute path. getCloudPropertes matches on this exact
					// string.
					cloud.put(SOURCE_PROPERTY, cloudProperties.getAbsolutePath());
					Properties mergedConfiguration = overWriteDefaultPreporties(defaultCloudconfig, cloud);
					clouds.add(mergedConfiguration);

				}

			}
		} else {
			cloudFiles = new File[0];
		}
	}

	private Properties overWriteDefaultPreporties(Properties defaultConfiguration,
			Properties specificConfiguraton) {
		// The per-cloud values overlay a copy of the default, so cloud-specific keys, including
		// source, win and the default object stays unchanged.
		Properties mergedProperties = (Properties) defaultConfiguration.clone();
		mergedProperties.putAll(specificConfiguraton);
		return mergedProperties;
	}

	/**
	 * Looks up the path registered for the id, then returns the merged cloud whose source equals
	 * it. Returns null when none matches.
	 */
	public Properties getCloudPropertes(String cloudId) {
		String filePath = cloudConfigFiles.get(cloudId);
		for (Properties eachProperties : clouds) {
			if (eachProperties.get(SOURCE_PROPERTY).equals(filePath)) {
				return eachProperties;
			}
		}
		return null;
	}

	/**
	 * Gets the configuration file name for LDAP
	 * 
	 * @return The LDAP configuration file name
	 */
	public String getLdapConfigFile() {
		return Config.LDAP.getFileName();
	}

	/**
	 * Gets the configuration file name for Auth
	 * 
	 * @return The authentication configuration file name
	 */
	public String getAuthConfigFile() {
		return Config.AUTHENTICATION.getFileName();
	}

	/**
	 * Gets the keystone configuration properties.
	 * 
	 * @return The keystone configuration properties
	 */
	public Properties keystoneConfig() {
		return getPropertiesByType(Config.KEYSTONE);
	}

	/**
	 * Enumerator for a shipped configuration file.
	 */
	public enum Config {
		AUTHENTICATION("authentication.properties"),
		CLOUD("cloud.properties"),
		CLOUDS("clouds"),
		DEPLOYMENT("deployment.properties"),
		EMAIL("email.properties"),
		NETWORK_CONFIGURATION("networkConfiguration"),
		LDAP("ldap.xml"),
		METERING("metering.properties"),
		BILLING("billing.properties"),
		APPROVALS("approvals.properties"),
		DATABASE("database.properties"),
		WEB("web.properties"),
		MESSAGING("messaging.properties"),
		RULES("service_rules.json"),
		SERVER("server.properties"),
		KEYSTONE("keystone.properties");

		private Config(String file) {
			this.fileName = file;
		}

		private String fileName;

		/**
		 * Gets the configuration file name.
		 * 
		 * @return The configuration file name
		 */
		public String getFileName() {
			return this.fileName;
		}

		/**
		 * Gets the configuration file path.
		 * 
		 * @return The configuration file path
		 */
		public String getFilePath() {
			// No separator is inserted, so this is a path inside the home directory only when
			// getCFSHome() ends with one.
			return FileUtils.getCFSHome() + this.getFileName();
		}
	};
}
