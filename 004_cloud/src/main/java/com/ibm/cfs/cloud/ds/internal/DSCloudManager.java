/*
 * Manages the cloud adapters that arrive as OSGi services and the single deployment cloud
 * configuration they serve. Adapters bound before activation are queued, and activate registers
 * them and then loads the stored configuration on a background thread. That thread decrypts or
 * encrypts the password, fills in default type, version and port, and tests the result. Applying a
 * configuration tests it through a temporary adapter built by a CloudFactory, then pushes it to
 * the registered adapter through ConfigurationAdmin, keyed by the adapter's component name. The
 * last ping result is kept in cloudStatus under this object's monitor, and listeners hear of
 * configuration updates and of state changes.
 */
package com.ibm.cfs.cloud.ds.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudFactory;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CloudManagerException;
import com.ibm.cfs.cloud.exceptions.CloudSecurityCertificateNotTrustedException;
import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudConfiguration.CloudState;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.IaasGateway;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.PropertiesUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.crypto.SecretKey;

import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;

/**
 * Declarative Services CloudManager
 */
public class DSCloudManager implements CloudManager, EventSource<CloudConfigurationEvent> {

    /**
     * The supported cloud types, each paired with the port that checkDefaults fills in when a
     * configuration leaves the port null.
     */
    private enum SupportCloudType
    {
    	VMWARE_CLOUD_TYPE("VMware", 443), VMCONTROL_CLOUD_TYPE("VMControl", 8422);
    	
    	private String cloudTypeName;
    	private int defaultPort;
    	
    	private SupportCloudType(String cloudTypeName, int defaultPort) {
    		this.cloudTypeName = cloudTypeName;
    		this.defaultPort = defaultPort;
		}
    	
    	public String getCloudTypeName() {
			return cloudTypeName;
		}

    	public int getDefaultPort() {
			return defaultPort;
		}
    	
    }
    
    /**
     * checkDefaults uses this type when the configured type is null, blank or already this type's
     * name; such configurations also get DEFAULT_CLOUD_VERSION and this type's port when those are
     * missing.
     */
    private static final SupportCloudType DEFAULT_CLOUD_TYPE = SupportCloudType.VMCONTROL_CLOUD_TYPE;
    private static final String DEFAULT_CLOUD_VERSION = "2.3.1.x";

    /**
     * Service property read from each Cloud reference as the adapter id; updateCloudService uses
     * that id as the ConfigurationAdmin PID.
     */
    private static final String COMPONENT_NAME_PROPERTY = "component.name";

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Holds Cloud references bound before activate. Its monitor also guards context, so
     * registerCloud and activate agree on whether activation has already happened.
     */
    private List<ServiceReference<Cloud>> cloudServiceRefs = new ArrayList<ServiceReference<Cloud>>();

    /**
     * Registered adapters keyed by the lower-cased cloud type, so "Foo" and "foo" find the same
     * entry; a second adapter reporting the same type replaces the first. Writes lock on the map.
     */
    private Map<String, ManagedCloud> clouds = new HashMap<String, ManagedCloud>();
    /**
     * Bound factories, guarded by their own monitor; cloudTypes is derived from this list and is
     * reset to null whenever a factory is added.
     */
    private List<CloudFactory> cloudFactories;
    /**
     * Lazily built TreeMap from cloud type to its versions; null means it must be rebuilt by
     * getAvailableCloudTypes.
     */
    private Map<String, List<String>> cloudTypes;
    private ComponentContext context;
    private ConfigurationAdmin configAdmin;
    /**
     * Last ping result, read and written under this object's monitor; null until the first ping or
     * until initialization succeeds, which the ping methods treat as "no state recorded yet".
     */
    private PingResults cloudStatus;

    /**
     * Guarded by the list's own monitor; notifyListeners iterates over a copy.
     */
    private List<EventListener<CloudConfigurationEvent>> listeners = new ArrayList<EventListener<CloudConfigurationEvent>>();

    /**
     * The one deployment configuration; it starts empty and is replaced by the initialization
     * thread and by configureDeploymentCloud.
     */
    private CloudConfiguration cloudConfiguration;
    
    public DSCloudManager() {
        cloudFactories = new ArrayList<CloudFactory>();
        cloudConfiguration = new CloudConfiguration();
    }

    /**
     * Activation hook: stores the context and registers queued adapters under the cloudServiceRefs
     * lock, then loads the configuration on a separate thread so activation does not wait for the
     * cloud test ping.
     */
    public void activate(ComponentContext context) {

        synchronized (cloudServiceRefs) {
            this.context = context;
            // add all clouds which were registered before activation
            for (ServiceReference<Cloud> serviceRef : cloudServiceRefs) {
                // addManagedCloud needs context to fetch the service, which is why these
                // references could not be handled when they were bound.
                addManagedCloud(serviceRef);
            }
            // Cleared so queued references are not registered twice; references bound later go
            // straight to addManagedCloud through registerCloud.
            cloudServiceRefs.clear();
        }

        Thread configureCloud = new Thread(new Runnable() {
        	
            public void run() {
            
                Log.getInstance().fine("Initializing Cloud manager...");

                // Properties come from the cloud configuration file; the password handling below
                // changes only this in-memory copy, and the file in the encrypt branch.
                Properties cloudProps = ConfigFileManager.getInstance().cloudConfig();

                // If the password has already been saved-encrypted, need to decrypt it and stuff it into cloudProps so it can be used.
                // If the password has not been saved-encrypted, need to encrypt it and save it to the cloud properties file
                String cloudPassword = cloudProps.getProperty("com.ibm.cfs.cloud.password");
                if (CryptoUtils.isCFSCypher(cloudPassword)) {
                    // decrypt and restore it
                    SecretKey key = CryptoUtils.retrieveKey("com.ibm.cfs.cloud.password", "cloudPass");
                    String decryptedPassword = new String(CryptoUtils.cfsDecrypt(cloudPassword, key));
                    cloudProps.setProperty("com.ibm.cfs.cloud.password", decryptedPassword);
                } else {
                    //-------------- encrypt the password that is not encrypted yet
                    SecretKey key = CryptoUtils.generateDESKey();
                    // The file receives the encrypted value while cloudProps keeps the plain
                    // password, so the configuration built below can use it directly.
                    String encryptedPassword = new String(CryptoUtils.cfsEncrypt(cloudPassword, key)).trim();

                    // save key
                    CryptoUtils.saveKey("com.ibm.cfs.cloud.password", key, "cloudPass");

                    // update encrypted password in the cloud properties file
                    String configFilePath = ConfigFileManager.Config.CLOUD.getFilePath();
                    PropertiesUtils.updateProperty(configFilePath, "com.ibm.cfs.cloud.password", encryptedPassword);
                }
                
                // Replaces the empty configuration from the constructor; readers may see the empty
                // one until this runs.
                cloudConfiguration = CloudConfiguration.fromProperties(cloudProps);
                
                // Must run before updateCloudService, which throws on an empty type; the defaults
                // supply one.
                checkDefaults(cloudConfiguration);

                PingResults results = null;
                try {
                    // Throws if no adapter of the configured type is registered yet; the thread
                    // then logs and ends, leaving cloudStatus null so the first status request
                    // starts a ping.
                    results = updateCloudService(cloudConfiguration);
                } catch (CloudManagerException e) {
                    Log.getInstance().severe(e.getLocalizedMessage());
                    return;
                }
                
                // Locks the outer instance, the same monitor as the synchronized(this) blocks, not
                // the anonymous Runnable.
                synchronized (DSCloudManager.this) {
                    cloudStatus = results;
                }
                Log.getInstance().info(MESSAGES.getString("using.cloud.adapter", new Object[]{cloudConfiguration.getCloudType()}));
            }


            /**
             * Check cloud configuration defaults, making sure that at least we have a Cloud type and version. 
             * @param cloudConfiguration the cloud configuration.
             */
            private void checkDefaults(CloudConfiguration cloudConfiguration) {

                String cloudType = cloudConfiguration.getCloudType();
                // Example: a type of "" becomes the default type name, gets DEFAULT_CLOUD_VERSION
                // if the version is blank and the default type's port if the port is null; the
                // other supported type only gets its port; any other type is left unchanged.
                if (cloudType == null || cloudType.trim().equals("") || cloudType.equals(DEFAULT_CLOUD_TYPE.getCloudTypeName())) {

                    // if there is no cloudType, use the default cloudType
                    cloudConfiguration.setCloudType(DEFAULT_CLOUD_TYPE.getCloudTypeName());

                    // if there is no version, use the default cloud version
                    if (cloudConfiguration.getVersion() == null || cloudConfiguration.getVersion().trim().equals("")) {
                        
                        cloudConfiguration.setVersion(DEFAULT_CLOUD_VERSION);
                    }
                    
                    if (cloudConfiguration.getCloudPort() == null ) {
                        cloudConfiguration.setCloudPort(DEFAULT_CLOUD_TYPE.getDefaultPort());
                    }
                } else if (cloudType.trim().equals(SupportCloudType.VMWARE_CLOUD_TYPE.getCloudTypeName())) {
                	if (cloudConfiguration.getCloudPort() == null ) {
                        cloudConfiguration.setCloudPort(SupportCloudType.VMWARE_CLOUD_TYPE.getDefaultPort());
                	}
                }
            }

        }, "Cloud Initialization Thread");
        
        // Configure the cloud asynchronously
        configureCloud.start();
    }
    
    /**
     * Wraps a Cloud service in a ManagedCloud keyed by the adapter's reported type. Callers hold
     * the cloudServiceRefs lock with context already set.
     */
    private void addManagedCloud(ServiceReference<Cloud> serviceRef) {
        String cloudId = (String) serviceRef.getProperty(COMPONENT_NAME_PROPERTY);
        String bundle = serviceRef.getBundle().getSymbolicName();
        
        Cloud cloud = context.getBundleContext().getService(serviceRef);
        // The map key comes from the adapter's own cloud info rather than the service property,
        // and unregisterCloud derives its key the same way.
        String type = cloud.getCloudInfo().getCloudType();
        
        ManagedCloud managedCloud = new ManagedCloud(cloud, type, cloudId, bundle);
        synchronized (clouds) {
            clouds.put(type.toLowerCase(), managedCloud);
        }
        
        // log success
        String msg = MESSAGES.getString(Locale.getDefault(), "DSCloudManager.registered.cloud.adapter", new Object[]{managedCloud});
        Log.getInstance().info(msg);
    }

    /**
     * DS bind method. Before activation context is null, so the reference is queued for activate;
     * the shared lock stops a reference being queued after activate has drained the list.
     */
    public void registerCloud(ServiceReference<Cloud> cloudServiceRef) {
        synchronized (cloudServiceRefs) {
            // if DS already started
            if (context != null) {
                addManagedCloud(cloudServiceRef);
            } else {
                cloudServiceRefs.add(cloudServiceRef);
            }
        }
    }

    /**
     * Registers a CloudFactory binding to the component.
     * @see CloudFactory
     * @param cloudFactory factory.
     */
    public void registerCloudFactory(CloudFactory cloudFactory) {
        // Allow this to be called before or after activation
        synchronized (cloudFactories) {
            cloudFactories.add(cloudFactory);
            // Drops the cached type map so the next getAvailableCloudTypes includes this factory.
            cloudTypes = null;
        }
        
    }
    
    public void unregisterCloud(Cloud cloud) {
        Log.getInstance().fine(new StringBuilder("Unregistering Cloud : \"").append(cloud.getCloudInfo().getCloudType()).append("\"").toString());
        synchronized (clouds) {
            // Lower-cased to match the keys written by addManagedCloud.
            clouds.remove(cloud.getCloudInfo().getCloudType().toLowerCase());
        }
    }

    /**
     * Returns deployment Cloud. If deployment cloud type is not set or
     * corresponding Cloud adapter is not installed returns <code>null</code>.
     * 
     * @return deployment Cloud.
     */
    public Cloud getDeploymentCloud() {
        
        // Reads the current configuration without locking; during startup this may still be the
        // empty initial configuration.
        String deploymentCloudType = cloudConfiguration.getCloudType();
        
        if (deploymentCloudType == null || deploymentCloudType.equals("")) {
            Log.getInstance().finer("Cloud type has not been specified, no Cloud connection will be established.");
            return null;
        }
        
        // Lower-cased to match the keys written by addManagedCloud.
        ManagedCloud managedCloud = clouds.get(deploymentCloudType.toLowerCase());
        if(managedCloud == null) {
            String msg = new StringBuilder("No Cloud adapter for the selected Cloud type ")
                .append(deploymentCloudType)
                .append(" is installed. Check your installation and restart ")
                .append(ProductInfo.getInstance().getShortname())
                .toString();
            Log.getInstance().finer(msg);
            return null;
        }
        
        return managedCloud.getCloud();
    }
    
    public CloudConfiguration getCloudConfiguration() {
        return cloudConfiguration;
    }

    public List<CloudConfiguration> getCloudConfigurations() {
        
        // Return a list of one element
        List<CloudConfiguration> configs = new ArrayList<CloudConfiguration>();
        configs.add(cloudConfiguration);
        return configs;
    }

    /**
     * Applies a new configuration: tests it, rejects it when unreachable, merges it into the
     * current one, saves the merged properties with the password encrypted and sends
     * CONFIGURATION_UPDATED. Exceptions from updateCloudService propagate before anything is
     * stored.
     */
    public void configureDeploymentCloud(CloudConfiguration cloudConfiguration) {
        
        CFSContext context = cloudConfiguration.getContext();
        if (context == null) {
            // Events need a context, so callers that set none are reported with the unknown
            // context.
            context = CFSContext.UNKNOWN_CONTEXT;
        }
        
        // testing
        PingResults attempt = updateCloudService(cloudConfiguration); 
                
        // If cloud was found unreachable  
        if (attempt.getCloudState() == CloudState.UNREACHABLE) {
            // Thrown before cloudStatus or cloudConfiguration change, so a rejected configuration
            // leaves the previous state in place.
            throw new CloudManagerException(MESSAGES,
                                            "cloud.manager.exception.unreachable.cloud",
                                            attempt.getCloudStatus(Locale.getDefault()));
        }
                
        synchronized (this) {
            this.cloudStatus = attempt;
        }
        
        // merge takes the incoming configuration and the current one; everything persisted below
        // comes from the merged result.
        this.cloudConfiguration = CloudConfiguration.merge(cloudConfiguration, this.cloudConfiguration);
        
        // persisting configuration
        Properties cloudProperties = CloudConfiguration.toProperties(this.cloudConfiguration);
        Log.getInstance().finer("Saving Cloud properties...");

        //------------- encrypt the password before saving it ---------
        String cloudPassword = cloudProperties.getProperty("com.ibm.cfs.cloud.password");

        // Reuses the stored key when there is one; a new key is made only when none is stored.
        SecretKey key = CryptoUtils.retrieveKey("com.ibm.cfs.cloud.password", "cloudPass");
        if (key == null) {
            key = CryptoUtils.generateDESKey();
        }
        
        String encryptedPassword = new String(CryptoUtils.cfsEncrypt(cloudPassword, key)).trim();

        // save key
        CryptoUtils.saveKey("com.ibm.cfs.cloud.password", key, "cloudPass");

        cloudProperties.setProperty("com.ibm.cfs.cloud.password", encryptedPassword);

        //-------------------------------------------------
        
        String cloudConfigFilePath = ConfigFileManager.Config.CLOUD.getFilePath();
        // A failed write is only logged: the in-memory configuration stays merged and listeners
        // are still notified.
        if (!PropertiesUtils.updateProperty(cloudConfigFilePath, cloudProperties)) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("error.persisting.cloud.properties", new Object[]{cloudConfigFilePath}));
        }

        // The event carries the caller's configuration object, not the merged one stored above.
        CloudConfigurationEvent e = new CloudConfigurationEvent(cloudConfiguration, CloudConfigurationEvent.Action.CONFIGURATION_UPDATED, context);
        notifyListeners(e);
        Log.getInstance().fine("Saved Cloud properties.");
    }

    /**
     * Tests a configuration on a fresh adapter through testCloud; for OK or ERROR it writes the
     * configuration into the ConfigurationAdmin entry whose PID is the registered adapter's
     * component name, so that adapter is reconfigured. Other states return the test result without
     * updating. Throws CloudManagerException for an empty type, for a type with no registered
     * adapter, or when ConfigurationAdmin fails with an IOException.
     */
    private PingResults updateCloudService(CloudConfiguration cloudConfiguration) {
        
        String deploymentCloudType = cloudConfiguration.getCloudType();
        
        if (deploymentCloudType == null || deploymentCloudType.equals("")) {
            throw new CloudManagerException(MESSAGES, "exception.cloudmanager.cloud.type.not.specified");
        }

        ManagedCloud managedCloud = clouds.get(deploymentCloudType.toLowerCase());
        if (managedCloud == null) {
            throw new CloudManagerException(MESSAGES, "exception.cloudmanager.cloud.type.not.configure", deploymentCloudType);
        }

        //------------------------------------------------------------
        // Test the configuration; only an OK or ERROR result updates the
        // configuration of the managed cloud service
        //------------------------------------------------------------	

        Configuration cloudConfig = null;
        
        try {
        	PingResults testResults = testCloud(cloudConfiguration);
        	//see if cloudState is null, or is anything other than OK or ERROR
        	CloudState cloudState = testResults.getCloudState();
        	if((cloudState != CloudState.OK) && (cloudState != CloudState.ERROR)){
        		return testResults;
        	}
        	else{
        		// ConfigurationAdmin.getConfiguration creates the entry when none exists for the
        		// PID, and update delivers the new properties to the service registered under it.
        		cloudConfig = configAdmin.getConfiguration(managedCloud.getId());
        		cloudConfig.update(CloudConfiguration.toDictionary(cloudConfiguration));
        		return testResults;
        	}
         } catch (IOException e) {	
            throw new CloudManagerException(e, MESSAGES, "exception.cloudmanager.update.configration", managedCloud.getType(), managedCloud.getId(), e.getMessage());
        }
    }
    
    /**
     * Refreshes cloudStatus. The cases are tried in order: an incomplete configuration gives
     * NOT_CONFIGURED, a missing adapter gives ERROR, and an inactive adapter is reconfigured and
     * pinged only if that makes it active. Otherwise the adapter itself is pinged. Listeners hear
     * only of the first result or of a change of state.
     */
    public void pingDeploymentCloud() {
        
        PingResults ping = new LocalizablePingResults(MESSAGES);
                
        Cloud deploymentCloud = getDeploymentCloud();
        
        CloudConfiguration cloudConfig = getCloudConfiguration();
 
        Log.getInstance().fine(new StringBuilder("Pinging Cloud: ").append(cloudConfig).toString() );
               
        boolean doPing = true;
            
        // Tested first, so an incomplete configuration reports NOT_CONFIGURED even when no adapter
        // is registered.
        if (!cloudConfig.isComplete()) {
            ((LocalizablePingResults)ping).setCloudState(CloudState.NOT_CONFIGURED);
            ((LocalizablePingResults)ping).setCloudStatusKey("ping.results.incomplete.cloud.configuration", cloudConfig.getMissingConfig());
            Log.getInstance().fine(MESSAGES.getString("incomplete.cloud.configuration"));
            doPing = false;

        } else if (deploymentCloud == null) {
            ((LocalizablePingResults)ping).setCloudState(CloudState.ERROR);
            ((LocalizablePingResults)ping).setCloudStatusKey("ping.results.no.cloud.available");
            Log.getInstance().fine(MESSAGES.getString("ping.results.no.cloud.available"));
            doPing = false;
        } else if (!deploymentCloud.isActive()) {
            try {
                // The test result replaces ping; if the adapter stays inactive, this is the result
                // that gets recorded.
                ping = updateCloudService(cloudConfiguration);
            } catch (Exception e){
            	((LocalizablePingResults)ping).setCloudState(CloudState.NOT_CONFIGURED);
				((LocalizablePingResults)ping).setCloudStatusKey("ping.results.invalid.cloud.configuration", e.getMessage());
				// On failure the local NOT_CONFIGURED result is kept, carrying the exception
				// message.
				Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
            }

            // The ConfigurationAdmin update may have activated the adapter; only an active adapter
            // is pinged below.
            if (!deploymentCloud.isActive()) {
                doPing = false;
            }
        }
        
        if (doPing) {
            ping = deploymentCloud.ping(); 
        }

        // Example: a stored OK followed by a new OK gives no event, while OK followed by
        // UNREACHABLE gives one CONFIGURATION_STATE_CHANGED event. The comparison and the
        // assignment share one lock, so each result is compared with the one stored just before
        // it.
        boolean notify = false;
        synchronized(this){
            if (cloudStatus == null) { // first ping recorded
                notify = true;
            } else if (cloudStatus.getCloudState() != ping.getCloudState()) {
                notify = true;
            }
            this.cloudStatus = ping;
        }
        if (notify) {
            // log ping results
            Log.getInstance().info(MESSAGES.getString("cloud.state", new Object[]{ping.getCloudState(), cloudConfig}));

            
            // notify listeners
            cloudConfig.setState(ping.getCloudState());
            CloudConfigurationEvent e = 
                new CloudConfigurationEvent(cloudConfig,
                                            CloudConfigurationEvent.Action.CONFIGURATION_STATE_CHANGED,
                                            CFSContext.SYSTEM_CONTEXT);
            notifyListeners(e);
        }
    }


    /**
     * Returns the cached result when there is one. Otherwise it records a CONNECTING placeholder,
     * notifies listeners and starts a background pingDeploymentCloud. Because cloudStatus is no
     * longer null, that ping notifies again only if its state differs from CONNECTING.
     */
    public PingResults getDeploymentCloudLastPingResults() {
        
        synchronized (DSCloudManager.this) {
            if (cloudStatus != null) {
                return cloudStatus;
            }
        }

        LocalizablePingResults ping = new LocalizablePingResults(MESSAGES);
        ping.setCloudState(CloudState.CONNECTING);
        ping.setCloudStatusKey("ping.results.cloud.connecting");
        synchronized (DSCloudManager.this) {
            cloudStatus = ping;
        }

        // log ping results
        CloudConfiguration cloudConfig = getCloudConfiguration();
        Log.getInstance().info(MESSAGES.getString("cloud.state", new Object[]{ping.getCloudState(), cloudConfig}));

        cloudConfig.setState(ping.getCloudState());
        CloudConfigurationEvent e = 
            new CloudConfigurationEvent(cloudConfig,
                                        CloudConfigurationEvent.Action.CONFIGURATION_STATE_CHANGED,
                                        CFSContext.SYSTEM_CONTEXT);
        notifyListeners(e);

        Thread pinger = new Thread(new Runnable() {
            
            public void run() {
                pingDeploymentCloud();
            }
        });
        pinger.start();
        
        return ping;
    }

    /**
     * Builds a TreeMap sorted by type; factories sharing a type have their versions merged under
     * one entry. Example: factories for type T listing [1] and [2] give T mapped to [1, 2].
     * Callers get the cached map itself, which stays in use until a factory is added.
     */
    public Map<String, List<String>> getAvailableCloudTypes() {
        synchronized (cloudFactories) {
        if (cloudTypes != null) {
            return cloudTypes;
        }
        cloudTypes = new TreeMap<String, List<String>>();
        
        for (CloudFactory factory : cloudFactories) {
            String type = factory.getCloudType();
            List<String> versions = cloudTypes.get(type);
            if (versions == null) {
                cloudTypes.put(type, factory.getCloudVersions());
            } else {
                versions.addAll(factory.getCloudVersions());
            }
        }
        return cloudTypes;
        }
    }

    /**
     * Test a specific cloud configuration.
     * @param desiredConfig The desired cloud configuration.
     * @return A PingResults indicating if the cloud is reachable/viable.
     */
    public PingResults testCloud(CloudConfiguration desiredConfig) {

        CloudFactory desiredFactory = getCloudFactory(desiredConfig);
        
        PingResults ping = null;
        try {
            Cloud cloud = desiredFactory.newCloud(desiredConfig);
            ping = cloud.ping();
        } catch (CloudSecurityCertificateNotTrustedException e) {
        	// Handled separately so the result carries the exception's localized explanation.
        	ping = new LocalizablePingResults(MESSAGES);
            ((LocalizablePingResults)ping).setCloudState(CloudState.UNREACHABLE);
            ((LocalizablePingResults)ping).setCloudStatusKey("cloud.not.reachable.reason.explanation", e.getExplanation(Locale.getDefault()));
            Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
        } catch (CloudException e) {
            ping = new LocalizablePingResults(MESSAGES);
            ((LocalizablePingResults)ping).setCloudState(CloudState.UNREACHABLE);
            ((LocalizablePingResults)ping).setCloudStatusKey("ping.results.cloud.exception", e.getLocalizedMessage());
            Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
        }
        
        return ping;
    }

    /**
     * Has no effect.
     */
    public void reset() {
    }
    
    // Event Support
    
    public void notifyListeners(CloudConfigurationEvent event) {

        List<EventListener<CloudConfigurationEvent>> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<EventListener<CloudConfigurationEvent>>(listeners);
        }
        for (EventListener<CloudConfigurationEvent> listener : snapshot) {
            listener.notify(event);
        }
    }
    
    public void addEventListener(EventListener<CloudConfigurationEvent> listener) {

        // Only listeners whose event class is exactly CloudConfigurationEvent are kept; any other
        // listener is ignored without error.
        if (listener.getEventClass() == CloudConfigurationEvent.class) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void removeEventListener (EventListener<CloudConfigurationEvent> listener) {

        // Uses the same check as addEventListener, so a listener that was never added is not
        // looked up.
        if (listener.getEventClass() == CloudConfigurationEvent.class) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    // Dependency Injection
    
    public void setConfigurationAdmin(ConfigurationAdmin configAdmin) {
        // Used by updateCloudService; it must be set before any configuration is applied, or that
        // method fails when it reaches ConfigurationAdmin.
        this.configAdmin = configAdmin;
    }


    /**
     * Checks in order: a null configuration, a null type, a type no factory offers, then a version
     * absent from a non-empty version list, each giving IllegalArgumentException. It then returns
     * the first factory of that type listing the version. Example: if T lists [1, 2], version 3
     * fails the version check, and a null version fails it too, so a null version reaches the loop
     * only when the type lists no versions.
     */
    private CloudFactory getCloudFactory(CloudConfiguration cloudConfig) {
        if (cloudConfig == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.configuration")); 
        }
        String type = cloudConfig.getCloudType();
        if (type == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.configuration.type")); 
        }
        Map<String, List<String>> cloudTypes = getAvailableCloudTypes();
        List<String> versions = cloudTypes.get(type);
        if (versions == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.unknown.configuration.type", new Object[]{type})); 
        }
        String version = cloudConfig.getVersion();
        if (!versions.isEmpty() && !versions.contains(version)) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.unknown.configuration.version", new Object[]{version, type})); 
        }
        CloudFactory desiredFactory = null;
        for (CloudFactory factory : cloudFactories) {
            if (factory.getCloudType().equals(type)
                && (version == null || factory.getCloudVersions().contains(version)))
            {
                desiredFactory = factory;
                break;
            }
        }
        if (desiredFactory == null) {
            // Reached when no factory of the type lists the version, for example when every
            // factory for the type lists no versions and the version is not null.
            throw new CloudManagerException(MESSAGES, "cloud.manager.exception.unsupported.cloud.type", type, version); 
        }
        return desiredFactory;
    }


	@Override
	public Certificate getCloudCertificate(CloudConfiguration cloudConfig) {
      Cloud cloud = null;
       
        // Use the registered Cloud adapter if there is one...save a call to the factory.
        String cloudType = cloudConfig.getCloudType();
        if (cloudType != null) {
            ManagedCloud managedCloud = clouds.get(cloudType.toLowerCase());
            if (managedCloud != null) {
                cloud = managedCloud.getCloud();
            }
        }            
        
        if (cloud != null) {
            return cloud.getCertificate();
        } else {
            CloudFactory desiredFactory = getCloudFactory(cloudConfig);
            return desiredFactory.getCloudSecurityCertificate(cloudConfig);
        } 
	}


	@Override
	public boolean isCloudCertificateTrusted(CloudConfiguration cloudConfig) {
	    Cloud cloud = null;
        
        // Use the registered Cloud adapter of that type if there is one...save a call to the factory.
        String cloudType = cloudConfig.getCloudType();
        if (cloudType != null) {
            ManagedCloud managedCloud = clouds.get(cloudType.toLowerCase());
            if (managedCloud != null) {
                cloud = managedCloud.getCloud();
            }
        }            
        
        if (cloud != null) {
            return cloud.isCertificateTrusted();
        } else {
            CloudFactory desiredFactory = getCloudFactory(cloudConfig);
            return desiredFactory.isCloudSecurityCertificateTrusted(cloudConfig);
        }

	}


	@Override
	public void setCloudCertificateTrust(CloudConfiguration cloudConfig, boolean trust, boolean test) {

        CloudFactory desiredFactory = getCloudFactory(cloudConfig);
        desiredFactory.setCloudSecurityCertificateTrust(cloudConfig, trust);

	}


	@Override
	public void addDeploymentCloud(CloudGroup cloudGroup) {
		// Not implemented in the DS Manager yet
	}


	@Override
	public void configureDeploymentCloud(CloudGroup cloudGroup) {
		// Not implemented in the DS Manager yet
	}


	@Override
	public void removeCloud(CloudGroup cloudGroup) {
		// Not implemented in the DS Manager yet
	}


	/**
	 * Returns null for every id; the deployment adapter is reached through the no-argument
	 * getDeploymentCloud.
	 */
	@Override
	public Cloud getDeploymentCloud(String cloudId) {
		// Not implemented in the DS Manager yet
		return null;
	}


	@Override
	public List<CloudGroup> getCloudGroups() {
		// Not implemented in the DS Manager yet
		return null;
	}


	@Override
	public List<CloudGroup> getCloudGroups(String cloudType) {
		// Not implemented in the DS Manager yet
		return null;
	}


	@Override
	public void addCloudGroupConfiguration(CloudGroup cloudGroup) {
		// Not implemented in the DS Manager yet

	}

    @Override
    public void cloudRemoved(CloudGroup cloudGroup) {
        // Not implemented in the DS Manager yet
    }

    @Override
    public void initDeploymentCloud(CloudGroup cloudGroup) {
        // Not implemented in the DS Manager yet
    }

    @Override
    public List<Keypair> getCloudKeypairs(String id) {
        // Not implemented in the DS Manager yet
        return null;
    }

    @Override
    public boolean isNetworkConfigurationSupported(String type) {
        // Not implemented in the DS Manager yet
        return false;
    }

    @Override
    public int getMaxCloudsByType(String cloudType) {
        // Not implemented in the DS Manager yet
        return 0;
    }

    @Override
    public void asyncInitIaasGateWayCloud() {
        // Not implemented in the DS Manager yet
    }

    @Override
    public void syncInitIaasGateWayCloud() {
        // Not implemented in the DS Manager yet
    }

    @Override
    public IaasGateway getIaasGateway() {
        // Not implemented in the DS Manager yet
        return null;
    }

}
