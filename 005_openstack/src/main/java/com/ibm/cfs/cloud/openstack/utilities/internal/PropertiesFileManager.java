/*
 * Loads the OpenStack properties file into an in-memory cache on first request, merges its entries
 * into the shared cloud configuration, and starts a timer-driven monitor that reloads the file
 * whenever its modification time changes. openStackConfig goes through the synchronized
 * getPropertiesByType, which lazily creates the cache map, loads the file, reads the monitor
 * interval from the loaded values and starts a PropertiesFileMonitor. The monitor's timer task
 * calls back into loadPropertiesFile, which replaces the cached Properties object, so callers
 * holding an earlier object keep the old values.
 */
package com.ibm.cfs.cloud.openstack.utilities.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.util.FileUtils;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Internal class for managing property file values. Files are loaded into
 * memory and are monitored for changes. If the monitored file changes then
 * the properties are reloaded automatically.
 */
public class PropertiesFileManager {
	
	
	/**
	 * List of supported configuration file names.
	 */
	public static enum Config {
		OPENSTACK ("openstack.properties");
		
		private String fileName;
		
		Config(String file) {
			this.fileName = file;
		}
		
		public String getFileName() {
			return fileName;
		}
		
		public String getFilePath() {
			// No separator is inserted between home and file name, so the two strings are joined
			// as they are; a null home becomes the text "null".
			return new StringBuilder(String.valueOf(FileUtils.getCFSHome())).append(getFileName()).toString();
		}
	}
	
	private static Logger logger = Log.getInstance();
	
	/**
	 * Created lazily inside getPropertiesByType; until then loadPropertiesFile returns without
	 * doing anything.
	 */
	private static Map <Config, Properties> cfsProperties;
	private static Map <Config, PropertiesFileMonitor> cfsPropertiesFileMonitors;
		
	public final static String PROPERTIES_FILE_MONITOR_INTERVAL_IN_SECONDS_KEY = "com.ibm.cfs.properties.file.monitor.interval.in.seconds";
	
	private static PropertiesFileManager instance = new PropertiesFileManager();
	
	private static final String MONITOR_NAME = "Properties File Monitor Timer: ";
		
	/**
	 * Used when the interval key is absent or not a number; as a string it can be passed straight
	 * to getProperty as the default.
	 */
	private final String DEFAULT_PROPERTIES_FILE_MONITOR_INTERVAL = "30";  //30 seconds
	
	private PropertiesFileManager() {
	}
	
	public static PropertiesFileManager getInstance() {
		return instance;
	}
	
	public Properties openStackConfig() {
		return getPropertiesByType(Config.OPENSTACK);
	}


	/*
	 * Returns the cached properties, initializing them if
	 * necessary.
	 */
	private synchronized Properties getPropertiesByType(Config type) {
		// The map must exist before loading, since loadPropertiesFile returns early while it is
		// null.
		if (cfsProperties == null) {
			cfsProperties = Collections.synchronizedMap(new HashMap<Config, Properties>());
		}
		
		Properties props = cfsProperties.get(type);
		// A missing entry means first use for this type; later calls return the cached object and
		// never start a second monitor, even if the first failed to start.
		if (props == null) {
			loadPropertiesFile(type);
			props = cfsProperties.get(type);
			long monitorIntervalInSeconds = 0;
			try {
				// The interval is read from the file itself, e.g. a value of 60 gives a check
				// every 60 seconds, while 0 or a negative value disables monitoring.
				monitorIntervalInSeconds = new Long( props.getProperty(PropertiesFileManager.PROPERTIES_FILE_MONITOR_INTERVAL_IN_SECONDS_KEY, DEFAULT_PROPERTIES_FILE_MONITOR_INTERVAL) );
			} catch (NumberFormatException e) {
				// A non-numeric value such as "abc" logs a warning and falls back to 30 seconds.
				logger.warning( Messages.getInstance().getString("log.warning.invalid.properties.monitor.interval.value", new Object [] {type.getFileName(), DEFAULT_PROPERTIES_FILE_MONITOR_INTERVAL}) );
				monitorIntervalInSeconds = new Long( DEFAULT_PROPERTIES_FILE_MONITOR_INTERVAL);
			}
			if( monitorIntervalInSeconds > 0 ) {
				PropertiesFileMonitor propsMonitor = new PropertiesFileMonitor(type, monitorIntervalInSeconds);
				try {
					// start throws CloudException when the file cannot be found; the monitor is
					// then stopped so its timer thread ends, and it is never registered.
					propsMonitor.start();
					if (cfsPropertiesFileMonitors == null) {
						cfsPropertiesFileMonitors = Collections.synchronizedMap(new HashMap<Config, PropertiesFileMonitor>());
					}
					cfsPropertiesFileMonitors.put(type, propsMonitor);
				} catch (CloudException e) {
					propsMonitor.stop();
					logger.finest(new StringBuilder("An error occurred starting the properties file monitor for ").append(type.getFileName()).toString());
				} catch (Exception e) {
					propsMonitor.stop();
					logger.finest(new StringBuilder("An unexpected error occurred starting the properties file monitor for ").append(type.getFileName()).append(". Error:").append(e.getLocalizedMessage()).toString());
				}
			}
		}
		return props;
	}
	
	private static void loadPropertiesFile(Config type) {
		if (cfsProperties == null) return;
		// A null or empty result is replaced by an empty Properties, so after this call the cache
		// holds a non-null object for the type.
		Properties properties = FileUtils.readPropertiesFile(type.getFileName());
		
		if (properties == null || properties.isEmpty()) {
			properties = new Properties();
		}
		
		cfsProperties.put(type, properties);
		// Every load, including each reload by the monitor, merges these entries into the shared
		// cloud configuration.
		ConfigFileManager.getInstance().cloudConfig().putAll(properties);
	}
	
	/*
	 * Put your configuration key into your openstack properties file as a CSV list;
	 * retrieve it here and return a set of values
	 */
	public static Set<String> getConfiguredPropertyValues(String propertyName) {
		Set<String> values = new HashSet<String>();
		
		// Goes through openStackConfig, so the first call here also triggers the load and the
		// monitor start.
		String valuesString = PropertiesFileManager.getInstance().openStackConfig().getProperty(propertyName);
		
		if (valuesString != null) {
			/*
			 * The default service user list is extended with ceilometer and heat.
			 */
			if (propertyName.equals("com.ibm.cfs.cloud.openstack.service.users") && 
					valuesString.equals("cinder,glance,keystone,nova,quantum,neutron,sceagent,gwagent,powervc")) {
				valuesString = new StringBuilder(valuesString).append(",ceilometer,heat").toString();
				logger.info(new StringBuilder("The original service users was: cinder,glance,keystone,nova,quantum,neutron,sceagent,gwagent,powervc, change to: ").append(valuesString).toString());
			}
			// Whitespace around commas is trimmed, e.g. "nova , heat" gives {nova, heat};
			// duplicates collapse in the set, while spaces at the very start or end of the string
			// are kept.
			List<String> valueList = Arrays.asList((valuesString).split("\\s*,\\s*"));
			values.addAll(valueList);
		}
		
		return values;
	}
	
	/**
	 * Inner, non-static class, so each monitor is tied to the manager instance; it owns one Timer
	 * thread named after the file.
	 */
	public class PropertiesFileMonitor {
				
		private final String CLASSNAME = PropertiesFileMonitor.class.getName();
		
		private Config type;
		private File propsFile;
		/**
		 * Starts at 0, so the first timer run, which fires at once because monitorDelay is 0,
		 * normally sees a different value and reloads the file once more.
		 */
		private long previousLastModified;
		private long monitorInterval;
		private long monitorDelay;
		private Timer timer;
		private boolean monitoring;

		public PropertiesFileMonitor(Config type, long monitorIntervalInSeconds) {
			this.type = type;
			// Stored in milliseconds for Timer, e.g. 30 seconds becomes 30000; the getter divides
			// back to seconds.
			this.monitorInterval = monitorIntervalInSeconds * 1000;
			this.monitorDelay = 0;
			this.timer = new Timer(new StringBuilder(MONITOR_NAME).append(type!= null?type.getFileName():"").toString());
			this.monitoring = false;
		}

		public Config getType() {
			return type;
		}

		public void setType(Config type) {
			this.type = type;
		}

		public long getMonitorIntervalInSeconds() {
			return monitorInterval/1000;
		}

		public void setMonitorIntervalInSeconds(long monitorIntervalInSeconds) {
			this.monitorInterval = monitorIntervalInSeconds * 1000;
		}

		public long getPreviousLastModified() {
			return previousLastModified;
		}

		public void start() throws CloudException {
			// The monitoring flag makes a second start on a running monitor do nothing, and a null
			// type never schedules anything.
			if (!monitoring  && type != null) {
				monitoring = true;
				
				// Search order: the home-based path, the same path rebuilt from the file name,
				// then the directory of a class path resource, falling back to the home path again
				// when no resource exists.
				String propsFileName = type.getFilePath();
				propsFile = new File(propsFileName);
				if( !propsFile.exists() ) {
					propsFileName = type.getFileName();
					String path = FileUtils.getCFSHome();
					propsFile = new File(new StringBuilder(String.valueOf(path)).append(propsFileName).toString());
					if( !propsFile.exists() ) {
						URL url = PropertiesFileMonitor.class.getClassLoader().getResource(propsFileName);
						if( url != null ) {
							// The resource URL's path, less the file name, is used as a directory
							// prefix, and the file name is appended to it.
							path = url.getPath().substring(0, url.getPath().length() - propsFileName.length());
						}
						propsFile = new File(new StringBuilder(String.valueOf(path)).append(propsFileName).toString());
						if( !propsFile.exists() ) {
							// The flag is reset before throwing, so the monitor is marked as not
							// running.
							monitoring = false;
							CloudException e = new CloudException(Messages.getInstance(), "exception.could.not.find.properties.file", new Object [] {propsFileName});
							logger.throwing(CLASSNAME, "start", e);
							throw e;
						}
					}
				}
				
				// Runs every monitorInterval milliseconds on the timer thread, outside the
				// synchronized getPropertiesByType; the cache map it writes through
				// loadPropertiesFile is a synchronized map.
				timer.scheduleAtFixedRate( new TimerTask() { 
					@Override
					public void run() {
						long lastModified = propsFile.lastModified();
						// Any change in modification time, earlier or later, triggers a reload.
						if( lastModified != previousLastModified ) {
							logger.finest( new StringBuilder("The properties file ").append(type.getFileName()).append(" may have changed. Reloading the properties.").toString() );
							previousLastModified = lastModified;
							PropertiesFileManager.loadPropertiesFile(type);
							reloadClientProperties();
						}
					}
				}, monitorDelay, monitorInterval);
			}
		}
		
		/*
		 * Intentionally empty: there are no client properties to reload.
		 */
		private void reloadClientProperties() {
		}

		public void stop() {
			// Cancelling the Timer ends its thread and discards scheduled tasks; a cancelled Timer
			// cannot accept new tasks.
			timer.cancel();
			monitoring = false;
		}
	}

}
