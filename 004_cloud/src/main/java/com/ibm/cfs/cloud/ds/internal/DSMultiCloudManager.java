/*
 * Keeps a set of cloud connections, each keyed by its group id, inside one shared MultiCloud,
 * alongside a synchronized list of CloudGroup settings and two maps of per-id ping results.
 * Registered factories turn a configuration into a Cloud: createCloud picks the first factory
 * whose type and version fit. addCloud, addDeploymentCloud and updateCloud first ping a freshly
 * built Cloud through testCloud and register a cloud only when the state is OK or ERROR. Changes
 * are reported as CloudConfigurationEvent objects to listeners on the caller's thread.
 * pingDeploymentCloud fans the per-group pings out over a bounded thread pool and blocks until all
 * finish, so the list, the MultiCloud and both result maps are shared across threads.
 */
package com.ibm.cfs.cloud.ds.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudFactory;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.cloud.exceptions.CloudConfigurationException;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CloudManagerException;
import com.ibm.cfs.cloud.exceptions.CloudSecurityCertificateException;
import com.ibm.cfs.cloud.impl.internal.MultiCloud;
import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.IaasGateway;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts both as the cloud manager and as the event source its own add, update, trust and remove
 * paths publish to.
 */
public class DSMultiCloudManager implements CloudManager, EventSource<CloudConfigurationEvent> {

    /**
     * Localized message bundle used for every exception key and for the localized log texts below.
     */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private List<CloudFactory> cloudFactories;
    /**
     * Cloud type to accepted versions, filled by addCloudType on each registration;
     * getCloudFactory treats an empty version list as accepting any version.
     */
    private Map<String, List<String>> cloudTypes;
    /**
     * Latest test result per cloud id, written by the add and trust paths and the protected
     * setter, and dropped in cloudRemoved.
     */
    private Map<String, PingResults> lastTestCloudGroupsResults;
    /**
     * Last known status per cloud id; syncInitIaasGateWayCloud compares a new ping against it to
     * decide whether to announce a state change.
     */
    private Map<String, PingResults> cloudGroupsStatus;
    private List<EventListener<CloudConfigurationEvent>> listeners;
    /**
     * The synchronized wrapper makes single calls atomic, but the for-each loops in this class
     * still end with a break right after they modify the list, since continuing to iterate after a
     * change would throw ConcurrentModificationException.
     */
    private List<CloudGroup> cloudGroups;
    /**
     * Replaced as a whole by reset, so code holding the old reference keeps the old set of clouds.
     */
    private MultiCloud unifiedCloud = new MultiCloud();
    /**
     * One more than the processor count, e.g. 5 on a 4-processor machine; pingDeploymentCloud uses
     * the smaller of this and the configured maximum.
     */
    protected static final int DEFAULT_THREAD_POOL_SIZE = (Runtime.getRuntime().availableProcessors()+1);

    /**
     * The maps are concurrent so ping worker threads can write to them; the listener list is a
     * plain list and is guarded by synchronized blocks instead.
     */
    public DSMultiCloudManager() {
        this.listeners = new ArrayList<EventListener<CloudConfigurationEvent>>();
        this.cloudFactories = new ArrayList<CloudFactory>();
        cloudGroups = Collections.synchronizedList(new ArrayList<CloudGroup>());
        this.lastTestCloudGroupsResults = new ConcurrentHashMap<String, PingResults>();
        this.cloudGroupsStatus = new ConcurrentHashMap<String, PingResults>();
        cloudTypes = new ConcurrentHashMap<String, List<String>>();

    }

    /**
     * Registration order matters: getCloudFactory takes the first matching factory, so an earlier
     * factory of the same type and version wins.
     */
    public void registerCloudFactory(CloudFactory cloudFactory) {
        cloudFactories.add(cloudFactory);
        addCloudType(cloudFactory);
    }

    public Cloud getDeploymentCloud() { // return unified cloud
        return unifiedCloud;
    }

    /**
     * Returns null; per-cloud settings are held in cloudGroups instead.
     */
    public CloudConfiguration getCloudConfiguration() {
        return null;
    }


    /**
     * Read-only view backed by the live list, so later additions and removals show through it.
     */
    public List<CloudGroup> getCloudGroups() {
        return Collections.unmodifiableList(cloudGroups);
    }

    /**
     * Builds a new list on each call with a case-insensitive type match, e.g. "openstack" matches
     * a group typed "OpenStack"; a null type gives an empty list.
     */
    public List<CloudGroup> getCloudGroups(String cloudType) {
        List<CloudGroup> filteredCloud = new ArrayList<CloudGroup>();

        if(cloudType==null)
            return filteredCloud;

        for (CloudGroup cg : cloudGroups) {
            if(cloudType.equalsIgnoreCase(cg.getCloudType()))
                filteredCloud.add(cg);
        }
        return filteredCloud;
    }

    /**
     * Chooses among three paths: a new trusted group gets a cloud at once, a new untrusted group
     * only has its stored settings refreshed (plus a cloud if it is a mock), and a known group
     * goes through updateCloud.
     */
    public void configureDeploymentCloud(CloudGroup cloudGroup) {
        if (cloudGroup.getId() == null) {
            throw new CloudManagerException(MESSAGES, "cloud.manager.cloud.configuration.null");
        }

        CFSContext context = cloudGroup.getContext();
        if (context == null) {
            context = CFSContext.UNKNOWN_CONTEXT;
        }

        // Stays null when nothing is tested, e.g. an untrusted, non-mock group with no cloud yet,
        // so the reachability check below is skipped and the update event still fires.
        PingResults attempt = null;
        Cloud managedCloud = unifiedCloud.getCloud(cloudGroup.getId());

        if (managedCloud == null) {

            // The certificate is trusted first so that createCloud and the ping that follows can
            // connect.
            if(cloudGroup.isTrusted()) {
                setCloudCertificateTrust(cloudGroup, true, false);

                Cloud newCloud = createCloud(cloudGroup);
                unifiedCloud.addCloud(newCloud);

                //also add the cloudgroup in the list
                for (CloudGroup cg : cloudGroups) {
                    // Swaps the stored group with the same id for the incoming object; when no
                    // stored group has that id, the incoming group is not added to the list.
                    if(cloudGroup.getId().equals(cg.getId())) {
                        cloudGroups.remove(cg);
                        cloudGroups.add(cloudGroup);
                        break;
                    }
                }
                attempt = testCloud(cloudGroup);
                Log.getInstance().fine("Managed cloud is null.");
            } else {
                // untrusted: only copy the settings into the stored group
                for (CloudGroup group : cloudGroups) {
                    // The stored object is kept and only its fields are overwritten, so anyone
                    // holding that instance sees the new values.
                    if (!group.getId().equals(cloudGroup.getId())) {
                        continue;
                    }
                    group.setCloudGroupDescription(cloudGroup.getCloudGroupDescription());
                    group.setCloudGroupName(cloudGroup.getCloudGroupName());
                    group.setCloudPort(cloudGroup.getCloudPort());
                    group.setSslEnabled(cloudGroup.isSslEnabled());
                    group.setCloudType(cloudGroup.getCloudType());
                    group.setHostname(cloudGroup.getHostname());
                    group.setJmsPort(cloudGroup.getJmsPort());
                    group.setMockType(cloudGroup.getMockType());
                    group.setPassword(cloudGroup.getPassword());
                    group.setTenantName(cloudGroup.getTenantName());
                    group.setQpidUsername(cloudGroup.getQpidUsername());
                    group.setQpidPassword(cloudGroup.getQpidPassword());
                    group.setState(cloudGroup.getState());
                    group.setTimeout(cloudGroup.getTimeout());
                    group.setUsername(cloudGroup.getUsername());
                    group.setVersion(cloudGroup.getVersion());
                    group.setTrusted(cloudGroup.isTrusted());
                    break;
                }
                // Mock groups are given a live cloud and tested even though they are not trusted.
                if (cloudGroup.isMock()) {
                    Cloud newCloud = createCloud(cloudGroup);
                    unifiedCloud.addCloud(newCloud);
                    attempt = testCloud(cloudGroup);
                    Log.getInstance().fine("Managed cloud is null.");
                }
            }
        } else {
            // For a known cloud the trust flag is pushed to the factory again before updateCloud
            // rebuilds and tests it.
            if(cloudGroup.isTrusted()) {
                setCloudCertificateTrust(cloudGroup, true, false);
            }
            attempt = updateCloud(cloudGroup);
        }
        // Only UNREACHABLE and OFFLINE abort; an ERROR result still lets the update event go out,
        // and the throw happens before listeners hear of the change.
        if (attempt!=null && (attempt.getCloudState() == CloudConfiguration.CloudState.UNREACHABLE || attempt.getCloudState() == CloudConfiguration.CloudState.OFFLINE)) {
            throw new CloudManagerException(MESSAGES, "cloud.manager.exception.unreachable.cloud", attempt.getCloudStatus(Locale.getDefault()));
        }

        // Listeners are told of every successful configuration, using the context defaulted above
        // when the group has none.
        CloudConfigurationEvent e = new CloudConfigurationEvent(cloudGroup, CloudConfigurationEvent.Action.CONFIGURATION_UPDATED, context);
        notifyListeners(e);
        Log.getInstance().fine("Saved Cloud properties.");
    }
    
    /**
     * Reports a bad connection by returning false rather than throwing; unlike addDeploymentCloud
     * it neither maps the group id to the cloud nor notifies listeners. The configuration must be
     * a CloudGroup or the cast below throws ClassCastException.
     */
    public boolean addCloud(CloudConfiguration cloudConfiguration){
    	String deploymentCloudType = cloudConfiguration.getCloudType();
        if( deploymentCloudType== null || deploymentCloudType.isEmpty()) {
            throw new CloudManagerException(MESSAGES, "exception.cloudmanager.cloud.type.not.specified");
        }
        
        CFSContext context = cloudConfiguration.getContext();
        if (context == null) {
            context = CFSContext.UNKNOWN_CONTEXT;
        }

        // The result is stored before the state check, so a failed attempt is still visible
        // through lastTestCloudGroupsResults.
        PingResults testResults = testCloud(cloudConfiguration);
        lastTestCloudGroupsResults.put(cloudConfiguration.getId(), testResults);
                                        
        if (testResults.getCloudState() == CloudConfiguration.CloudState.UNREACHABLE) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloud.manager.unreachable.cloud", new Object[] { testResults.getCloudStatus(Locale.getDefault()) }));
        }

        CloudConfiguration.CloudState cloudState = testResults.getCloudState();
        // E.g. UNREACHABLE or OFFLINE returns false here, while ERROR goes on to register the
        // cloud.
        if (cloudState != CloudConfiguration.CloudState.OK && cloudState != CloudConfiguration.CloudState.ERROR) { // return false if state is not OK or ERROR
            return false;
        }

        Cloud newCloud = createCloud(cloudConfiguration);
        unifiedCloud.addCloud(newCloud);
        cloudGroups.add((CloudGroup)cloudConfiguration);
    	
    	return true;
    }
    
    /**
     * Same checks as addCloud, but a bad connection raises an exception, the group's state is set
     * from the test, and listeners are notified.
     */
    public void addDeploymentCloud(CloudGroup cloudGroup){
    	String deploymentCloudType = cloudGroup.getCloudType();
        if( deploymentCloudType== null || deploymentCloudType.isEmpty()) {
            throw new CloudManagerException(MESSAGES, "exception.cloudmanager.cloud.type.not.specified");
        }
        
        CFSContext context = cloudGroup.getContext();
        if (context == null) {
            context = CFSContext.UNKNOWN_CONTEXT;
        }

        // testCloud builds its own Cloud just for the ping; a second one is created below for
        // registration.
        PingResults testResults = testCloud(cloudGroup);
        lastTestCloudGroupsResults.put(cloudGroup.getId(), testResults);
        cloudGroup.setState(testResults.getCloudState()); // set the state, which can be ERROR
                                                
        if (testResults.getCloudState() == CloudConfiguration.CloudState.UNREACHABLE) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloud.manager.unreachable.cloud", new Object[] { testResults.getCloudStatus(Locale.getDefault()) }));
        }

        CloudConfiguration.CloudState cloudState = testResults.getCloudState();
        // Throws with the localized status text, after the group's state has already been set from
        // the test.
        if (cloudState != CloudConfiguration.CloudState.OK && cloudState != CloudConfiguration.CloudState.ERROR) { // fail if state is not OK or ERROR
            throw new CloudManagerException(MESSAGES, "exception.cloud.connection.invalid", testResults.getCloudStatus(Locale.getDefault()));
        }

        Cloud newCloud = createCloud(cloudGroup);
        
        unifiedCloud.addCloud(newCloud);
        // Links the group id to the new cloud in addition to adding it to the MultiCloud.
        unifiedCloud.addCloudGroupMapping(cloudGroup.getId(), newCloud);
        // Replaces any stored group with the same id, or appends the group when none matches.
        addCloudGroupConfiguration(cloudGroup);
        
        // In push mode listeners first get CLOUD_LOADED, carrying the IaaS gateway cloud id when
        // the MultiCloud has one, and then CLOUD_CREATED; in poll mode only CLOUD_CREATED is sent.
        if (isPush()) {

        String iaasGatewayCloudId = unifiedCloud.getIaasGatewayCloudId();
        CloudConfigurationEvent e = null;
        if(iaasGatewayCloudId == null) { // no iaas gateway cloud
            e = new CloudConfigurationEvent(cloudGroup, CloudConfigurationEvent.Action.CLOUD_LOADED, context, new SingleCloudWrapper(newCloud));
        } else { // there's a iaas gateway cloud
            e = new CloudConfigurationEvent(cloudGroup, CloudConfigurationEvent.Action.CLOUD_LOADED, context, new SingleCloudWrapper(newCloud, iaasGatewayCloudId));

        }
        if( e!= null)
            notifyListeners(e);
        }
        
        CloudConfigurationEvent e = new CloudConfigurationEvent(cloudGroup, CloudConfigurationEvent.Action.CLOUD_CREATED, context, new SingleCloudWrapper(newCloud));
        notifyListeners(e);

    }

    /**
     * Protected hook that adds an already built cloud without testing it or storing its settings.
     */
    protected void addCloudGroupToMultiCloud(Cloud cloud){
        unifiedCloud.addCloud(cloud);
    }

    /**
     * Appends without checking for an existing id; the argument must be a CloudGroup or the cast
     * throws.
     */
    protected void addCloudGroupConfigurationToMultiCloud(CloudConfiguration cloudConfiguration) {
        cloudGroups.add((CloudGroup) cloudConfiguration);
    }

    /**
     * True on the first stored group that CloudGroup.isDuplicate accepts; an empty list gives
     * false.
     */
    protected boolean existsConfig(CloudGroup cloudGroup){
        for (CloudGroup eachConfig : cloudGroups) {
            if(eachConfig.isDuplicate(cloudGroup))
                return true;
        }
        return false;
    }

    /**
     * Tests the new settings first and, unless the state is OK or ERROR, returns that result
     * without touching the stored group or the running cloud.
     */
    protected PingResults updateCloud(CloudGroup cloudGroup){

        if (cloudGroup.getId() == null) {
            throw new CloudManagerException(MESSAGES, "cloud.manager.cloud.configuration.null");
        }

        CFSContext context = cloudGroup.getContext();
        if (context == null) {
            context = CFSContext.UNKNOWN_CONTEXT;
        }

        // Fetched before the swap below, so it still refers to the cloud that was running under
        // this id.
        Cloud managedCloud = unifiedCloud.getCloud(cloudGroup.getId());

        PingResults testResults = testCloud(cloudGroup);
        CloudConfiguration.CloudState cloudState = testResults.getCloudState();
        if (cloudState != CloudConfiguration.CloudState.OK && cloudState != CloudConfiguration.CloudState.ERROR) { // return testResults if state is not OK or ERROR
            return testResults;
        }

        Cloud newCloud = createCloud(cloudGroup);
        
        //updating the list of cloudGroups
        for (CloudGroup cg : cloudGroups) {
            // The list entry and the MultiCloud entry are swapped only when a stored group has
            // this id; the break avoids further iteration over the modified list.
            if(cloudGroup.getId().equals(cg.getId())) {
                cloudGroups.remove(cg);
                cloudGroups.add(cloudGroup);
                unifiedCloud.removeCloud(managedCloud);
                unifiedCloud.addCloud(newCloud);
                break;
            }
        }

        // Identity check on the object createCloud returned: a different object means the old
        // cloud is shut down and, in push mode, CLOUD_SWITCH is sent; the same object is updated
        // in place with the new settings.
        if (newCloud != managedCloud) {
            managedCloud.shutdown();
            if (isPush()) {
                CloudConfigurationEvent e = new CloudConfigurationEvent(cloudGroup, CloudConfigurationEvent.Action.CLOUD_SWITCH, context, new SingleCloudWrapper(newCloud));
                notifyListeners(e);
                Log.getInstance().fine("The cloud has been updated to a new hostname.");
            }
        } else {
            managedCloud.update(cloudGroup);
        }
        return testResults;
    }

    /**
     * Reads com.ibm.cfs.cloud.sync from the deployment configuration; only the exact value "poll"
     * gives false, and any other value, such as "Poll" or an empty string, counts as push.
     */
    private boolean isPush(){
        String syncManner = ConfigFileManager.getInstance().deploymentConfig().getProperty("com.ibm.cfs.cloud.sync", "push");
        if(!"poll".equals(syncManner) && !"push".equals(syncManner)) // default
            syncManner = "push";

        return "push".equals(syncManner);
    }

    /**
     * Thread count example: with 8 processors and the default "6", min(9, 6) gives 6 threads; a
     * non-numeric setting falls back to 6, while zero or a negative number makes
     * Executors.newFixedThreadPool throw IllegalArgumentException.
     */
    public void pingDeploymentCloud() {
        String maxThreadsProp = ConfigFileManager.getInstance().cloudConfig().getProperty("com.ibm.cfs.max.refresh.threads", "6");
        int maxThreads = 6;
        try {
            maxThreads = Integer.parseInt(maxThreadsProp);
        } catch (Exception e) {}
        int numThreads = Math.min(DEFAULT_THREAD_POOL_SIZE, maxThreads);
        ExecutorService executorService = Executors.newFixedThreadPool(numThreads);


        for (CloudGroup cloudProps : cloudGroups) {
            // Groups in DELETING state are skipped so no ping runs against a cloud being removed.
            if(!CloudConfiguration.CloudState.DELETING.equals(cloudProps.getState())) { // filter, don't ping if it's being deleted
                MultiCloudGroupPing pingDeploymentCloudGroupThread = new MultiCloudGroupPing(this, unifiedCloud, cloudProps);
                executorService.execute(pingDeploymentCloudGroupThread);
            }
        }

        // shutdown lets queued pings finish; the loop then checks once a second, so this method
        // returns only after every ping task has ended, and an interrupt is printed and waiting
        // continues.
        executorService.shutdown();
        while (!executorService.isTerminated()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns null; per-cloud results are kept in the two result maps instead.
     */
    public PingResults getDeploymentCloudLastPingResults() {
        return null;
    }

    /**
     * The constructor creates cloudTypes, so the first check returns the live map kept current by
     * addCloudType.
     */
    public Map<String, List<String>> getAvailableCloudTypes() {
    	if(cloudTypes!=null)
    		return cloudTypes;
    	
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

    /**
     * Every factory of a type adds its versions to that type's entry in cloudTypes, so each of
     * them can be chosen in getCloudFactory.
     */
    private void addCloudType(CloudFactory newFactory){
    	// The first factory's version list is stored as the factory returned it.
    	String type = newFactory.getCloudType();
        List<String> versions = cloudTypes.get(type);
        
        if (versions == null) {
            cloudTypes.put(type, newFactory.getCloudVersions());
        } else if (!versions.isEmpty()) {
            List<String> merged = new ArrayList<String>(versions);
            merged.addAll(newFactory.getCloudVersions());
            cloudTypes.put(type, merged);
        }
        
    }
    
    /**
     * Builds a new Cloud from the configuration and pings it; the cloud is used only for this ping
     * and is not registered.
     */
    public PingResults testCloud(CloudConfiguration desiredConfig) {

        PingResults ping;

        try {
            Cloud cloud = createCloud(desiredConfig);
            ping = cloud.ping();
        } catch (CloudConfigurationException e) {
            // Configuration errors reach the caller instead of being turned into an UNREACHABLE
            // result.
            throw e;
        } catch(CloudSecurityCertificateException e) {
            // Certificate problems become UNREACHABLE, with the exception's own explanation as the
            // status text.
            ping = new LocalizablePingResults(MESSAGES);
            ((LocalizablePingResults)ping).setCloudState(CloudConfiguration.CloudState.UNREACHABLE);
            ((LocalizablePingResults)ping).setCloudStatusKey( "cloud.not.reachable.reason.explanation", e.getExplanation(Locale.getDefault()));

        } catch(CloudException e) {
            // Any other cloud failure is printed and also reported as UNREACHABLE.
            e.printStackTrace();
            ping = new LocalizablePingResults(MESSAGES);
            ((LocalizablePingResults)ping).setCloudState(CloudConfiguration.CloudState.UNREACHABLE);

            // Matches on the text of the cause, e.g. a cause printing as
            // "java.net.ConnectException: Connection refused" takes the explanation branch; each
            // listed cause gets the explanation key, while other causes or a missing cause fall
            // back to the exception's localized message.
            if (e.getCause() != null) {
                if (e.getCause().toString().contains("java.net.UnknownHostException")) {
                    ((LocalizablePingResults)ping).setCloudStatusKey( "cloud.not.reachable.reason.explanation", e.getExplanation(Locale.getDefault()));
                } else if (e.getCause().toString().contains("java.net.ConnectException")) {
                    ((LocalizablePingResults)ping).setCloudStatusKey( "cloud.not.reachable.reason.explanation", e.getExplanation(Locale.getDefault()));
                } else if (e.getCause().toString().contains("com.vmware.vim25.InvalidLoginFaultMsg")) { // VMware - invalid login
                    ((LocalizablePingResults)ping).setCloudStatusKey( "cloud.not.reachable.reason.explanation", e.getExplanation(Locale.getDefault()));
                } else if (e.getCause().toString().contains("java.security.NoSuchAlgorithmException")) {
                    ((LocalizablePingResults)ping).setCloudStatusKey( "cloud.not.reachable.reason.explanation", e.getExplanation(Locale.getDefault()));
                } else if (e.getCause().toString().contains("com.ibm.cfs.openstack.client.exceptions.OpenStackClientException")) {
                    ((LocalizablePingResults)ping).setCloudStatusKey( "cloud.not.reachable.reason.explanation", e.getExplanation(Locale.getDefault()));
                } else {
                    ((LocalizablePingResults)ping).setCloudStatusKey("ping.results.cloud.exception", e.getLocalizedMessage());
                }
            } else {
                ((LocalizablePingResults)ping).setCloudStatusKey("ping.results.cloud.exception", e.getLocalizedMessage());
            }
        }

        return ping;
    }

    /**
     * Throws IllegalArgumentException or CloudManagerException from getCloudFactory when no
     * registered factory fits.
     */
    protected Cloud createCloud(CloudConfiguration desiredConfig) {
        CloudFactory desiredFactory = getCloudFactory(desiredConfig);

        return desiredFactory.newCloud(desiredConfig);
    }

    /**
     * Validates in order: non-null configuration, non-null type, a known type, and a version
     * listed for that type unless the list is empty. A null version fails that check whenever the
     * list is non-empty and holds no null.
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
            String message = MESSAGES.getDetailedMessage("illegal.argument.exception.unknown.configuration.type", new Object[] { type });
            Log.getInstance().finest(message);
            throw new IllegalArgumentException(message);
        }
        
        // The type comparison here and in the loop is case-sensitive, unlike the filter in
        // getCloudGroups.
        String version = cloudConfig.getVersion();
        if (!versions.isEmpty() && !versions.contains(version)) {
            String message = MESSAGES.getDetailedMessage("illegal.argument.exception.unknown.configuration.version", new Object[] { version, type });
            Log.getInstance().finest(message);
            throw new IllegalArgumentException(message);
        }

        CloudFactory desiredFactory = null;
        for (CloudFactory factory : cloudFactories) {
        	
            // Check type
            if (!factory.getCloudType().equals(type)) {
                // Example: factories A of type T with versions [1] and B of type T with versions
                // [2]; a request for version 2 skips A here or in the version check and picks B.
                Log.getInstance().finest(new StringBuilder("The type is incompatible with the factory").append(type).append(" != ").append(factory.getCloudType()).toString());
                continue;
            }
                                    
            // Check version
            if (version != null && !factory.getCloudVersions().isEmpty() && !factory.getCloudVersions().contains(version)) {
                // A factory with an empty version list accepts any version.
                Log.getInstance().finest(new StringBuilder("The version is incompatible with the factory").append(version).append(" not in ").append(factory.getCloudVersions()).toString());
                continue;
            }

            desiredFactory = factory;
            break;
        }

        // Reached only if the type passed the checks above but no factory fits both type and
        // version.
        if (desiredFactory == null) {
            throw new CloudManagerException(MESSAGES, "cloud.manager.exception.unsupported.cloud.type", type, version);
        }
        
        return desiredFactory;
    }

    /**
     * Only the MultiCloud and the group list are reset; factories, listeners, type versions and
     * both result maps are kept.
     */
    public synchronized void reset() { // recreate unified cloud
        unifiedCloud = new MultiCloud();
        cloudGroups.clear();
    }

    /**
     * Copies the listeners under the lock and calls them outside it, so a listener may add or
     * remove listeners without a ConcurrentModificationException. Calls run on the caller's
     * thread, and an exception from one listener stops the rest.
     */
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
        // Listeners whose event class is not exactly CloudConfigurationEvent are ignored; the same
        // listener added twice is notified twice.
        if (listener.getEventClass() == CloudConfigurationEvent.class) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void removeEventListener(EventListener<CloudConfigurationEvent> listener) {
        // Same exact-class check as when adding; List.remove drops only the first occurrence.
        if (listener.getEventClass() == CloudConfigurationEvent.class) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }


    /**
     * A missing id is set to "default" on the caller's object; a registered cloud answers first,
     * otherwise the matching factory fetches the certificate from the configuration.
     */
    public Certificate getCloudCertificate(CloudConfiguration cloudConfig) {
        if (cloudConfig.getId() == null) {
            cloudConfig.setId("default");
        }
        Cloud cloud = unifiedCloud.getCloud(cloudConfig.getId());
        if (cloud != null) {
            return cloud.getCertificate();
        }
        // else ask the matching factory for the certificate
        CloudFactory desiredFactory = getCloudFactory(cloudConfig);

        return desiredFactory.getCloudSecurityCertificate(cloudConfig);
    }

    public boolean isCloudCertificateTrusted(CloudConfiguration cloudConfig) {
        // Same id defaulting and lookup order as getCloudCertificate.
        if (cloudConfig.getId() == null) {
            cloudConfig.setId("default");
        }

        Cloud cloud = unifiedCloud.getCloud(cloudConfig.getId());
        if (cloud != null) {
            return cloud.isCertificateTrusted();
        }

        CloudFactory desiredFactory = getCloudFactory(cloudConfig);

        return desiredFactory.isCloudSecurityCertificateTrusted(cloudConfig);
    }

    
    /**
     * The factory records the trust decision first; without an id nothing else happens. Revoking
     * trust shuts down and removes the running cloud, records UNREACHABLE and marks the stored
     * group untrusted, while granting it runs a fresh test and records that result.
     */
    public void setCloudCertificateTrust(CloudConfiguration cloudConfig, boolean trust, boolean test) {
        CloudFactory desiredFactory = getCloudFactory(cloudConfig);

        desiredFactory.setCloudSecurityCertificateTrust(cloudConfig, trust);

        if (cloudConfig.getId() == null) {
            return;
        }
        if (!trust) {
            // remove the cloud
            Cloud cloud = unifiedCloud.getCloud(cloudConfig.getId());
            if (cloud != null) {
                cloud.shutdown();
                Log.getInstance().fine("Shut down event source after removing the cloud.");
                unifiedCloud.removeCloud(cloud);
            }

            LocalizablePingResults results = new LocalizablePingResults(MESSAGES);
            results.setCloudState(CloudConfiguration.CloudState.UNREACHABLE);
            lastTestCloudGroupsResults.put(cloudConfig.getId(), results );

            updateTrustStatus(cloudConfig, trust);

        } else {
            PingResults testResults = testCloud(cloudConfig);
            updateTrustStatus(cloudConfig, trust);
            lastTestCloudGroupsResults.put(cloudConfig.getId(), testResults );
        }
    }

    /**
     * Case-insensitive id match that changes only the first stored group; the caller has already
     * checked that the id is not null.
     */
    private void updateTrustStatus(CloudConfiguration cloudConfig, boolean trust){
        //update the cloud passed
        for (CloudGroup cloudGroup : cloudGroups) {
            if (cloudConfig.getId().equalsIgnoreCase(cloudGroup.getId())) {
                cloudGroup.setTrusted(trust);
                break;
            }
        }
    }

    /**
     * Protected accessors for the two result maps; syncInitIaasGateWayCloud uses them to record
     * results and compare states.
     */
    protected void putLastTestCloudGroupsResult(String cloudId, PingResults lastTestCloudResults) {
        lastTestCloudGroupsResults.put(cloudId, lastTestCloudResults);
    }

    protected PingResults getLastTestCloudGroupResult(String cloudId) {
        return lastTestCloudGroupsResults.get(cloudId);
    }

    protected void putCloudGroupStatus(String cloudId, PingResults cloudStatus) {
        cloudGroupsStatus.put(cloudId, cloudStatus);
    }
    protected PingResults getCloudGroupStatus(String cloudId) {
        return cloudGroupsStatus.get(cloudId);
    }

    /**
     * Returns null; configurations are held as CloudGroup objects in cloudGroups instead.
     */
    @Override
    public List<CloudConfiguration> getCloudConfigurations() {
        return null;
    }

	@Override
	public Cloud getDeploymentCloud(String cloudId) {
		return unifiedCloud.getCloud(cloudId); 
	}
	
	/**
	 * Only announces CLOUD_REMOVE; the cloud and its stored data stay in place until cloudRemoved
	 * runs.
	 */
	@Override
    public void removeCloud(CloudGroup cloudGroup){
		CloudConfigurationEvent e = new CloudConfigurationEvent(cloudGroup, CloudConfigurationEvent.Action.CLOUD_REMOVE, cloudGroup.getContext());
		notifyListeners(e);
	}
	
	/**
	 * Drops the cloud, the first stored group with that id and both result entries, then sends
	 * CLOUD_REMOVE_COMPLETE wrapping the removed cloud.
	 */
	@Override
    public void cloudRemoved(CloudGroup cloudGroup) {
        Cloud cloud = unifiedCloud.getCloud(cloudGroup.getId());
		unifiedCloud.removeCloud(cloud);
		
        for (int i = 0; i < cloudGroups.size(); i++) {
            if (cloudGroups.get(i).getId().equals(cloudGroup.getId())) {
                cloudGroups.remove(i);
                break;
            }
        }
        
        cloudGroupsStatus.remove(cloudGroup.getId());
        lastTestCloudGroupsResults.remove(cloudGroup.getId());
        
        CloudConfigurationEvent e = new CloudConfigurationEvent(cloudGroup, CloudConfigurationEvent.Action.CLOUD_REMOVE_COMPLETE, cloudGroup.getContext(), new SingleCloudWrapper(cloud));
		notifyListeners(e);
    }

    /**
     * Replace-by-id: a stored group with the same id is dropped and the new one is appended at the
     * end, so list order can change; both branches end in the same add.
     */
    public void addCloudGroupConfiguration(CloudGroup cloudGroup) {
        if(!cloudGroups.isEmpty()) {
            for (CloudGroup tempCloudGroup : cloudGroups) {
                if (tempCloudGroup.getId().equals(cloudGroup.getId())) {
                    cloudGroups.remove(tempCloudGroup);
                    break;
                }
            }
            cloudGroups.add(cloudGroup);
        }else{
            cloudGroups.add(cloudGroup);
        }
    }


    @Override
    public List<Keypair> getCloudKeypairs(String cloudId) {
        return unifiedCloud.getCloudKeypairs(cloudId);
    }

    @Override
    public boolean isNetworkConfigurationSupported(String cloudId) {
        return unifiedCloud.isNetworkConfigurationSupported(cloudId);
    }
    
    /**
     * Every factory of the type is visited and the last match wins, e.g. two factories of that
     * type reporting 5 and then 3 give 3; no match gives 0.
     */
    @Override
    public int getMaxCloudsByType(String cloudType) {
    	int maxCloudsNum = 0;
    	for (CloudFactory factory : cloudFactories) {
            if(factory.getCloudType().equals(cloudType)){
            	maxCloudsNum =  factory.getMaxClouds();
            }
        }
    	return maxCloudsNum;
    }

    /**
     * Stores the group in CONNECTING state without creating a cloud or checking for an existing
     * id, so calling it twice stores the group twice.
     */
    public void initDeploymentCloud(CloudGroup cloudGroup) {
        String deploymentCloudType = cloudGroup.getCloudType();
        if( deploymentCloudType== null || deploymentCloudType.isEmpty()) {
            throw new CloudManagerException(MESSAGES, "exception.cloudmanager.cloud.type.not.specified");
        }
        cloudGroup.setState(CloudConfiguration.CloudState.CONNECTING);
        cloudGroups.add(cloudGroup);
        Log.getInstance().fine(new StringBuilder("Find cloud ").append(cloudGroup.getCloudGroupName()).append("and initialize it with Connecting state.").toString());
    }
    
    /**
     * Starts one background thread for the first group of type "IaaSGateway" and returns at once;
     * later gateway groups are not handled.
     */
    public void asyncInitIaasGateWayCloud() {
        for (CloudGroup cloudProps : cloudGroups) {
        	if(!cloudProps.getCloudType().equals("IaaSGateway")){
        		continue;
        	}
        	MultiCloudGroupPing pingIaasGateWayCloud = new MultiCloudGroupPing(this, unifiedCloud, cloudProps);
        	pingIaasGateWayCloud.needWaitIaasGateWayActivated();
        	Thread t = new Thread(pingIaasGateWayCloud);
        	t.start();
        	break;
        }
    }
    
    /**
     * Connects the first stored "IaaSGateway" group on the caller's thread and does nothing if a
     * cloud already exists for it; addDeploymentCloud throws when the connection test fails.
     */
    public void syncInitIaasGateWayCloud() {
    	for (CloudGroup cloudProps : cloudGroups) {
        	if(!cloudProps.getCloudType().equals("IaaSGateway")){
        		continue;
        	}
        	Cloud deploymentCloud = getDeploymentCloud(cloudProps.getId());
        	if(deploymentCloud !=null){
        		return;
        	}
        	
    		PingResults ping = new LocalizablePingResults(MESSAGES);
    		boolean notify = false;
    		boolean notify_resume = false;
            // Verify that this is a valid cloud configuration
    		addDeploymentCloud(cloudProps);
    		
            deploymentCloud = getDeploymentCloud(cloudProps.getId());
            // Failing to find the cloud right after adding it is reported as ERROR with a no-cloud
            // message and then thrown.
            if(deploymentCloud == null){
            	((LocalizablePingResults) ping).setCloudState(CloudConfiguration.CloudState.ERROR);
                ((LocalizablePingResults) ping).setCloudStatusKey("ping.results.no.cloud.available");
                Log.getInstance().fine(MESSAGES.getString("ping.results.no.cloud.available"));
                throw new CloudManagerException(MESSAGES, "exception.cloud.connection.invalid", ping.getCloudStatus(Locale.getDefault()));
            }else{
            	if(!deploymentCloud.isActive()){ // retry through updateCloud while the cloud is not active yet
            		// An inactive cloud gets one more try through updateCloud; an exception there
            		// is turned into a NOT_CONFIGURED result, whose status text is used if the
            		// cloud is still inactive.
            		try {
            			ping = updateCloud(cloudProps);
            			deploymentCloud = getDeploymentCloud(cloudProps.getId());
                        putLastTestCloudGroupsResult(cloudProps.getId(), ping);
                    } catch (Exception e) {
                        ((LocalizablePingResults) ping).setCloudState(CloudConfiguration.CloudState.NOT_CONFIGURED);
                        ((LocalizablePingResults) ping).setCloudStatusKey("ping.results.invalid.cloud.configuration", e.getMessage());
                    }
            		if(!deploymentCloud.isActive()){
            			throw new CloudManagerException(MESSAGES, "exception.cloud.connection.invalid", ping.getCloudStatus(Locale.getDefault()));
            		}
            	}

                //Verify cloud connect at the beginning
                PingResults multiCloudPing = deploymentCloud.ping();
                // A null ping from the live cloud leaves the earlier result in place.
                if(multiCloudPing != null) {
                    ping = multiCloudPing;
                    putLastTestCloudGroupsResult(cloudProps.getId(), ping);
                }
                
                PingResults cloudStatus = getCloudGroupStatus(cloudProps.getId());
                // A state change is announced when no earlier status exists or the state differs;
                // a move from UNREACHABLE to OK also triggers CLOUD_RESUME, so that case sends
                // both events.
                if (cloudStatus == null || cloudStatus.getCloudState() != ping.getCloudState()) {
                    notify = true;
                }

                if (cloudStatus != null) {
                    if (ping.getCloudState() == CloudConfiguration.CloudState.OK && cloudStatus.getCloudState() == CloudConfiguration.CloudState.UNREACHABLE) {
                        notify_resume = true;
                    }
                }

                // The new status is stored before the listeners run, so later comparisons start
                // from this ping.
                cloudStatus = ping;
                putCloudGroupStatus(cloudProps.getId(), ping);
                // A state is filled in only when the group has none; the notify branch below
                // overwrites it anyway.
                if (cloudProps.getState() == null){
                    cloudProps.setState(cloudStatus.getCloudState());
                }
                
                
                if (notify) { // log the new state and notify the state change
                    String sCloudConfig = cloudProps.toString();
                    Cloud managedCloud = unifiedCloud.getCloud(cloudProps.getId());
                    if (managedCloud != null) {
                        // In the logged text the type name is replaced by the cloud's management
                        // system name when the two differ.
                        String oemCloudName = managedCloud.getCloudManagementSystemName();
                        if (oemCloudName != null && !oemCloudName.equals(cloudProps.getCloudType())) {
                            sCloudConfig = sCloudConfig.replace(cloudProps.getCloudType(), oemCloudName);
                        }
                    }
                    Log.getInstance().info(MESSAGES.getString("cloud.state", new Object[] { ping.getCloudState(), sCloudConfig }));
                    cloudProps.setState(ping.getCloudState());
                    CloudConfigurationEvent e = new CloudConfigurationEvent(cloudProps, CloudConfigurationEvent.Action.CONFIGURATION_STATE_CHANGED, CFSContext.SYSTEM_CONTEXT);
                    notifyListeners(e); // Notify the state change
                }
                

                if (notify_resume) { // cloud went from UNREACHABLE back to OK
                    String temp = cloudProps.toString();
                    Cloud managedCloud = unifiedCloud.getCloud(cloudProps.getId());
                    if (managedCloud != null) {
                        String oemCloudName = managedCloud.getCloudManagementSystemName();
                        if (oemCloudName != null && !oemCloudName.equals(cloudProps.getCloudType()))
                            temp = temp.replace(cloudProps.getCloudType(), oemCloudName);
                    }
                    Log.getInstance().info(MESSAGES.getString("cloud.state", new Object[] { ping.getCloudState(), temp }));
                    cloudProps.setState(ping.getCloudState());
                    CloudConfigurationEvent e = new CloudConfigurationEvent(cloudProps, CloudConfigurationEvent.Action.CLOUD_RESUME, CFSContext.SYSTEM_CONTEXT, new SingleCloudWrapper(deploymentCloud));
                    notifyListeners(e);

                }
            }
            // Only the first gateway group is handled, whatever the outcome above.
            break;
        }
    }
    
    /**
     * Builds a new IaasGateway from the first stored group of type "IaaSGateway", with regions
     * taken from the live cloud's access service when one exists; without such a group it returns
     * null.
     */
    @Override
    public IaasGateway getIaasGateway(){
        for (CloudGroup cloudGroup : cloudGroups) {
            if ("IaaSGateway".equals(cloudGroup.getCloudType())) {
                IaasGateway iaasgateway = new IaasGateway();
                iaasgateway.setId(cloudGroup.getId());
                iaasgateway.setCloudGroupName(cloudGroup.getCloudGroupName());
                iaasgateway.setCloudGroupDescription(cloudGroup.getCloudGroupDescription());
                iaasgateway.setTrusted(cloudGroup.isTrusted());
                iaasgateway.setCloudPort(cloudGroup.getCloudPort());
                iaasgateway.setSslEnabled(cloudGroup.isSslEnabled());
                iaasgateway.setCloudType(cloudGroup.getCloudType());
                iaasgateway.setHostname(cloudGroup.getHostname());
                iaasgateway.setJmsPort(cloudGroup.getJmsPort());
                iaasgateway.setJmsSslEnable(cloudGroup.isJmsSslEnable());
                iaasgateway.setMock(cloudGroup.isMock());
                iaasgateway.setMockType(cloudGroup.getMockType());
                iaasgateway.setPassword(cloudGroup.getPassword());
                iaasgateway.setTimeout(cloudGroup.getTimeout());
                iaasgateway.setUsername(cloudGroup.getUsername());
                iaasgateway.setVersion(cloudGroup.getVersion());
                iaasgateway.setState(cloudGroup.getState());
                iaasgateway.setCloudCapabilities(cloudGroup.getCloudCapabilities());
                iaasgateway.setTenantName(cloudGroup.getTenantName());
                iaasgateway.setQpidUsername(cloudGroup.getQpidUsername());
                iaasgateway.setQpidPassword(cloudGroup.getQpidPassword());
                Cloud iCloud = unifiedCloud.getCloud(cloudGroup.getId());
                if (iCloud != null && iCloud.getAccessService() != null) {
                	iaasgateway.setRegions(iCloud.getAccessService().getRegionList());
				}
                return iaasgateway;
            }
        }

        return null;
    }

}
