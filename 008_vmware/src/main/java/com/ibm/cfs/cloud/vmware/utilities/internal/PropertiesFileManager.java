/*
 * Loads vmware.properties once through a singleton and then keeps it current with a timer that
 * polls the file's modification time. The first request for a type reads the file and takes the
 * poll interval from that file. If the interval is positive, it starts a monitor for the file. On
 * each tick, a changed timestamp reloads the map entry and reflectively asks the first configured
 * cloud's client to reload its own properties. Both the request path and the timer thread write
 * the shared static maps.
 */
package com.ibm.cfs.cloud.vmware.utilities.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmware.internal.CloudFactoryImpl;
import com.ibm.cfs.cloud.vmware.internal.Log;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.cloud.vmware.internal.VMWareCloud;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.vmware.client.VMWareAPIClient;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * This is a class that is used for loading properties files for the client.  It also
 * monitors the properties files from the client, reloading the VMWareAPIClient
 * when the files are modified. 
 *
 */
public class PropertiesFileManager {
	
	/**
	 * The different configuration properties that can be loaded by this class
	 *
	 */
	public enum Config{
		VMWARE("vmware.properties"); //$NON-NLS-1$
		
		private String fileName;
		
		private Config(String file) {
			fileName = file;
		}
		
		public String getFileName() {
			return fileName;
		}
		public String getFilePath() {
			// The home path and file name are joined with no separator inserted here.
			return FileUtils.getCFSHome() + getFileName();
		}
	}
	
	/**
	 * Created lazily and wrapped as synchronized maps, because the timer thread replaces entries
	 * while callers read them.
	 */
	private static Map<Config, Properties> cfsProperties;
	private static Map<Config, PropertiesFileMonitor> cfsPropertiesFileMonitors;
	
	/**
	 * Read from the loaded file itself, in seconds; zero or a negative value turns monitoring off.
	 */
	public static final String PROPERTIES_FILE_MONITOR_INTERVAL_IN_SECONDS_KEY = "com.ibm.cfs.properties.file.monitor.interval.in.seconds"; //$NON-NLS-1$
	/**
	 * Name of the no-argument method looked up by reflection on the client's runtime class.
	 */
	private static final String RELOAD_PROPERTIES = "reloadProperties"; //$NON-NLS-1$

	private static PropertiesFileManager instance = new PropertiesFileManager();
	
	private PropertiesFileManager() {
		// Intentional empty code
	}

	public static PropertiesFileManager getInstance() {
		return instance;
	}
	
	public Properties vmwareConfig(){
		return getPropertiesByType(Config.VMWARE);
	}
	
	/**
	 * Synchronized, so two first requests cannot both load the file and start two monitors for one
	 * type.
	 */
	private synchronized Properties getPropertiesByType(Config type){
		if(cfsProperties == null){
			cfsProperties = Collections.synchronizedMap(new HashMap<Config, Properties>());
		}
		
		Properties props = cfsProperties.get(type);
		if(props == null){
			// The entry is filled by loadPropertiesFile, which always stores a non-null
			// Properties, so getProperty below is safe to call.
			loadPropertiesFile(type);
			props = cfsProperties.get(type);
			long monitorIntervalInSeconds;
			try {
				monitorIntervalInSeconds = new Long(props.getProperty(PROPERTIES_FILE_MONITOR_INTERVAL_IN_SECONDS_KEY, 
						DEFAULT_PROPERTIES_FILE_MONITOR_INTERVAL));
			} catch (NumberFormatException e) {
				Log.getInstance().warning(Messages.getInstance().getString(
						"log.warning.invalid.properties.monitor.interval.value", //$NON-NLS-1$
						new Object[] {type.getFileName(), DEFAULT_PROPERTIES_FILE_MONITOR_INTERVAL}));
				monitorIntervalInSeconds = new Long(DEFAULT_PROPERTIES_FILE_MONITOR_INTERVAL);
			}
			if (monitorIntervalInSeconds > 0) {
				PropertiesFileMonitor propsMonitor = new PropertiesFileMonitor(type, monitorIntervalInSeconds);
				try {
					propsMonitor.start();
					if (cfsPropertiesFileMonitors == null) {
						cfsPropertiesFileMonitors = Collections.synchronizedMap(new HashMap<Config, PropertiesFileMonitor>());
					}
					cfsPropertiesFileMonitors.put(type, propsMonitor);
				} catch (CloudException e) {
					Log.getInstance().finest("An error occurred starting the properties file monitor for " + type.getFileName()); //$NON-NLS-1$
				} catch (Exception e) {
					Log.getInstance().finest("An unexpected error occurred starting the properties file monitor for " //$NON-NLS-1$
							+ type.getFileName() + ". Error:" + e.getLocalizedMessage()); //$NON-NLS-1$
				}
			}
		}
		return props;
	}
	
	private static void loadPropertiesFile(Config type){
		// Does nothing until getPropertiesByType has created the map.
		if(cfsProperties == null){
			return;
		}
		Properties properties = FileUtils.readPropertiesFile(type.getFileName());
		// A missing or empty file is stored as an empty Properties, so lookups fall back to their
		// defaults.
		if (properties == null || properties.isEmpty()) {
			properties = new Properties();
		}
		cfsProperties.put(type, properties);
		return;
	}
	
	private static final String MONITOR_NAME = "Properties File Monitor Timer: "; //$NON-NLS-1$
	/**
	 * Default poll interval in seconds, also reported in the invalid-value warning.
	 */
	private final String DEFAULT_PROPERTIES_FILE_MONITOR_INTERVAL = "30"; //$NON-NLS-1$

	/**
	 * This is a timer monitor task that is responsible for detecting when the content of
	 * vmware.properties was modified
	 *
	 */
	public class PropertiesFileMonitor {
		private final String CLASSNAME = PropertiesFileMonitor.class.getName();
		private Config type;
		private File propsFile;
		/**
		 * Starts at 0, so the first tick always differs from an existing file's timestamp and
		 * triggers a reload.
		 */
		private long previousLastModified;
		private long monitorInterval;
		private long monitorDelay;
		private Timer timer;
		private boolean monitoring;
		
		
		public PropertiesFileMonitor (Config type, long monitorIntervalInSeconds) {
			this.type = type;
			// Seconds are stored as milliseconds, e.g. 30 becomes 30000.
			monitorInterval = monitorIntervalInSeconds * 1000;
			// A zero delay makes the first check run as soon as start schedules the task.
			monitorDelay = 0;
			timer = new Timer(MONITOR_NAME
					+ ((type != null) ? type.getFileName() : "")); //$NON-NLS-1$
			monitoring = false;
		}

		/**
		 * @return the type
		 */
		public Config getType() {
			return type;
		}

		/**
		 * @param type the type to set
		 */
		public void setType(Config type) {
			this.type = type;
		}

		/**
		 * @return the monitorIntervalInSeconds
		 */
		public long getMonitorIntervalInSeconds() {
			return monitorInterval / 1000;
		}

		/**
		 * @param monitorIntervalInSeconds the monitorIntervalInSeconds to set
		 */
		public void setMonitorIntervalInSeconds(long monitorIntervalInSeconds) {
			// Changes only the stored value; a task already scheduled keeps its old period.
			this.monitorInterval = monitorIntervalInSeconds * 1000;
		}

		/**
		 * @return the previousLastModified
		 */
		public long getPreviousLastModified() {
			return previousLastModified;
		}


		public void start() throws CloudException {
			// The monitoring flag makes repeated calls do nothing once the task is scheduled.
			if (!monitoring && type != null) {
				monitoring = true;
				// Check the properties file under the CFS home location
				String propsFileName = type.getFilePath();
				propsFile = new File(propsFileName);
				if (!propsFile.exists()) {
					// Check under path of properties file
					propsFileName = type.getFileName();
					String path = FileUtils.getCFSHome();
					propsFile = new File(path + propsFileName);
					if (!propsFile.exists()) {
						// Check inside CFS jar, etc, if on classpath
						URL url = PropertiesFileMonitor.class
								.getClassLoader()
								.getResource(propsFileName);
						if (url != null) {
							// the resource path already ends with the file name
							try {
								propsFile = new File(url.toURI());
							} catch (Exception uriException) {
								// File(URI) rejects non-file URIs, such as resources inside a jar,
								// so the raw URL path is used instead.
								propsFile = new File(url.getPath());
							}
						} else {
							propsFile = new File(path + propsFileName);
						}
						// The flag is cleared before throwing, so a later start can try again.
						if (!propsFile.exists()) {
							monitoring = false;
							CloudException e = new CloudException(Messages.getInstance(), "exception.could.not.find.properties.file", new Object[] { propsFileName}); //$NON-NLS-1$
							Log.getInstance().throwing(CLASSNAME, "start", e); //$NON-NLS-1$
							throw e;
						}
					}
				}
				
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						// File.lastModified returns 0 for a file that has disappeared, which also
						// counts as a change.
						long lastModified = propsFile.lastModified();
						if (lastModified != previousLastModified) {
							Log.getInstance().finest(
									"The properties file " + 
									type.getFileName() + " may have changed. Reloading the properties."); //$NON-NLS-1$ //$NON-NLS-2$
							// Stored before reloading, so a reload that fails is not retried until
							// the file's timestamp changes again.
							previousLastModified = lastModified;
							PropertiesFileManager.loadPropertiesFile(type);
							reloadClientProperties();
						}
					}
				}, monitorDelay , monitorInterval);
			}
		}
		
		/**
		 * Reload the client properties value for vmware.properties
		 */
		private void reloadClientProperties() {
			try {
				Collection<VMWareCloud> clouds = CloudFactoryImpl.getVMWareClouds();
				if (clouds != null && !clouds.isEmpty()) {
					// Only the first cloud's client is asked to reload.
					VMWareAPIClient client = clouds.iterator().next().getVMWareAPIClient();
					if (client != null) {
						// getDeclaredMethod searches only the client's own class, not its
						// superclasses.
						Method m = client.getClass().getDeclaredMethod(RELOAD_PROPERTIES);
						m.invoke(client);
					} else {
						Log.getInstance().fine("Could not reload the client properties. The vmwareApiClient could not be found."); //$NON-NLS-1$
					}
				} else {
					Log.getInstance().fine("Could not reload the client properties. There are no configured clouds."); //$NON-NLS-1$
				}
			} catch (Exception e) {
				Log.getInstance().log(Level.FINE, e.getLocalizedMessage(), e);
			}
		}
		
		public void stop() {
			// A cancelled Timer cannot schedule again, so this monitor cannot be started after
			// stop.
			timer.cancel();
			monitoring = false;
		}
		
	}
}
