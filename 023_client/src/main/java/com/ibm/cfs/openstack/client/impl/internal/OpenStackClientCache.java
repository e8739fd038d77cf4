package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.core.conf.ConfigFileUtils;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.Constants;
import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.cache.internal.FlavorCache;
import com.ibm.cfs.openstack.client.cache.internal.HypervisorCache;
import com.ibm.cfs.openstack.client.cache.internal.HypervisorCacheManager;
import com.ibm.cfs.openstack.client.cache.internal.ImageCache;
import com.ibm.cfs.openstack.client.cache.internal.NetworkCache;
import com.ibm.cfs.openstack.client.cache.internal.PortCache;
import com.ibm.cfs.openstack.client.cache.internal.ServerCache;
import com.ibm.cfs.openstack.client.cache.internal.SubnetCache;
import com.ibm.cfs.openstack.client.cache.internal.VolumeCache;
import com.ibm.cfs.openstack.client.cache.internal.VolumeSnapshotCache;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.notifications.events.internal.BaseEvent;
import com.ibm.cfs.openstack.client.notifications.events.internal.ComputeInstanceEvent;
import com.ibm.cfs.openstack.client.notifications.events.internal.ImageEvent;
import com.ibm.cfs.openstack.client.notifications.events.internal.NetworkEvent;
import com.ibm.cfs.openstack.client.notifications.events.internal.PortEvent;
import com.ibm.cfs.openstack.client.notifications.events.internal.RequestEvent;
import com.ibm.cfs.openstack.client.notifications.events.internal.SubnetEvent;
import com.ibm.cfs.openstack.client.notifications.events.internal.VolumeEvent;
import com.ibm.cfs.openstack.client.notifications.events.internal.VolumeSnapshotEvent;
import com.ibm.cfs.openstack.client.notifications.internal.NotificationsConnection;
import com.ibm.cfs.openstack.client.notifications.internal.NotificationsConnectionConfiguration;
import com.ibm.cfs.openstack.client.notifications.parsers.internal.BaseEventParser;
import com.ibm.cfs.openstack.client.notifications.parsers.internal.ComputeInstanceEventParser;
import com.ibm.cfs.openstack.client.notifications.parsers.internal.ImageEventParser;
import com.ibm.cfs.openstack.client.notifications.parsers.internal.NetworkEventParser;
import com.ibm.cfs.openstack.client.notifications.parsers.internal.PortEventParser;
import com.ibm.cfs.openstack.client.notifications.parsers.internal.SubnetEventParser;
import com.ibm.cfs.openstack.client.notifications.parsers.internal.VolumeEventParser;
import com.ibm.cfs.openstack.client.notifications.parsers.internal.VolumeSnapshotEventParser;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Hypervisors;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.Images;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Networks;
import com.ibm.cfs.openstack.client.resources.OpenStackEvent;
import com.ibm.cfs.openstack.client.resources.OpenStackVolumeEvent;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.Ports;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Servers;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.openstack.client.resources.Subnets;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * The OpenStack client cache which handles caching of images, servers,
 * hypervisors, flavors, volumes and Neutron resources.
 */
public class OpenStackClientCache implements MessageListener {
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final Logger logger = Log.getInstance();
    /**
     * Passed as the source class name to every logger entering, exiting and throwing call in this
     * class, so trace records from the handlers and from the inner EventQueue all carry the outer
     * class name.
     */
    private static final String CLASS_NAME = OpenStackClientCache.class.getName();

    /**
     * Each queue starts disabled and drops posted events until its first waitForEvent call enables
     * it. This queue receives supported Glance events, the in-progress snapshot results from
     * handleImageCreation, image-type events produced by a hypervisor refresh, and
     * IMAGE_JMS_RESUME after a Glance reconnect.
     */
    private EventQueue<OpenStackEvent> imageEventQueue = null;
    /**
     * Receives every event derived from compute.instance notifications, server-type events
     * produced by a hypervisor refresh, and DEPLOYMENT_JMS_RESUME when the Nova connection start
     * time changes.
     */
    private EventQueue<OpenStackEvent> deploymentEventQueue = null;
    /**
     * Receives the end events of volume create, delete, resize, attach and detach, plus
     * error-priority scheduler.create_volume events carrying only a volume id, status and type.
     */
    private EventQueue<OpenStackVolumeEvent> volumeEventQueue = null;
    /**
     * Receives snapshot create and delete end events; shutdown() posts its shutdown event inline
     * because no dedicated shutdownWait method exists for it.
     */
    private EventQueue<OpenStackVolumeEvent> volumeSnapshotsEventQueue = null;

    private OpenStackClientConfiguration clientConfig;

    // Nova notifications
    private NotificationsConnection novaNotificationsConnection = null;
    // Glance notifications
    private NotificationsConnection glanceNotificationsConnection = null;
    // Neutron notifications
    private NotificationsConnection neutronNotificationsConnection = null;
    // Cinder notifications
    private NotificationsConnection cinderNotificationsConnection = null;

    /**
     * Kept as fields so that a waitFor method finding its connection field null can build a new
     * NotificationsConnection from the same settings.
     */
    private NotificationsConnectionConfiguration novaNotificationsConnectionConfig = null;
    private NotificationsConnectionConfiguration glanceNotificationsConnectionConfig = null;
    private NotificationsConnectionConfiguration neutronNotificationsConnectionConfig = null;
    private NotificationsConnectionConfiguration cinderNotificationsConnectionConfig = null;

    // Nova: Previous start time of the notifications connection.
    private Date novaConnectionPreviousStartTime = null;
    // Glance: Previous start time of the notifications connection.
    private Date glanceConnectionPreviousStartTime = null;
    // Cinder: Previous start time of the notifications connection.
    private Date cinderConnectionPreviousStartTime = null;

    // Default timeout for "in-progress" image entries.
    private final static long DEFAULT_INPROGRESS_IMAGE_TIMEOUT_IN_MINUTES = 10L; // 10 minutes

    // Some of the Nova and Glance supported event types
    private final List<String> IMAGE_SUPPORTED_EVENT_TYPES = Arrays.asList("image.update", "image.prepare",
            "image.activate", "image.create", "image.upload", "image.delete");

    /**
     * Events of these types are forwarded with the raw Nova event type string as the
     * OpenStackEvent type, so the receiver sees the exact power, pause, reboot, shutdown or
     * rebuild phase.
     */
    private final List<String> COMPUTE_INSTANCE_SPECIAL_UPDATE_EVENT_TYPES = Arrays.asList(
            "compute.instance.suspend", "compute.instance.resume", "compute.instance.pause.start",
            "compute.instance.pause.end", "compute.instance.unpause.start", "compute.instance.unpause.end",
            "compute.instance.power_on.start", "compute.instance.power_on.end", "compute.instance.power_on.sync",
            "compute.instance.power_off.start", "compute.instance.power_off.end", "compute.instance.power_off.sync",
            "compute.instance.reboot.start", "compute.instance.reboot.end", "compute.instance.shutdown.start",
            "compute.instance.shutdown.end", "compute.instance.rebuild.start", "compute.instance.rebuild.end");

    /**
     * Events of these types are all collapsed to COMPUTE_INSTANCE_UPDATE; the two live migration
     * post start types in this list also mark a running migration as successful in
     * handleInstanceUpdate.
     */
    private final List<String> COMPUTE_INSTANCE_BASIC_UPDATE_EVENT_TYPES = Arrays.asList(
            "compute.instance.snapshot.start", "compute.instance.snapshot.end", "compute.instance.snapshot.sync",
            "compute.instance.create_ip.start", "compute.instance.create_ip.end", "compute.instance.delete_ip.start",
            "compute.instance.delete_ip.end", "compute.instance.live_migration.pre.start",
            "compute.instance.live_migration.pre.end", "compute.instance.live_migration._post.start",
            "compute.instance.live_migration._post.end", "compute.instance.live_migration.post.dest.start",
            "compute.instance.live_migration.post.dest.end", "compute.instance.live_migration._rollback.start",
            "compute.instance.live_migration._rollback.end", "compute.instance.live_migration.rollback.dest.start",
            "compute.instance.live_migration.rollback.dest.end", "compute.instance.volume.attach",
            "compute.instance.volume.detach");

    /**
     * Any of these types is posted as COMPUTE_INSTANCE_RESIZE_START, so prep, revert, confirm and
     * finish phases look the same to the receiver.
     */
    private final List<String> COMPUTE_INSTANCE_RESIZE_START_EVENT_TYPES = Arrays.asList(
            "compute.instance.resize.prep.start", "compute.instance.resize.revert.start",
            "compute.instance.resize.start", "compute.instance.finish_resize.start",
            "compute.instance.resize.confirm.start");

    /**
     * Any of these types, including the sync variants, is posted as COMPUTE_INSTANCE_RESIZE_END.
     */
    private final List<String> COMPUTE_INSTANCE_RESIZE_END_EVENT_TYPES = Arrays.asList(
            "compute.instance.resize.prep.end", "compute.instance.resize.revert.end", "compute.instance.resize.end",
            "compute.instance.finish_resize.end", "compute.instance.finish_resize.sync",
            "compute.instance.resize.confirm.end", "compute.instance.resize.confirm.sync");

    /**
     * Consulted only by handleComputeInstanceEvent, which writes a fine log entry for matching
     * events.
     */
    private final List<String> COMPUTE_INSTANCE_UNSUPPORTED_EVENT_TYPES = Arrays.asList(
            "compute.instance.restore.start", "compute.instance.restore.end", "compute.instance.soft_delete.start",
            "compute.instance.soft_delete.end");

    /**
     * Maps image id to the epoch milliseconds at which tracking started or last expired.
     * handleImageCreation adds and removes entries, getExpiredImagesInProgress refreshes the time
     * of expired ones, and deleteImagesInProgress removes them; the synchronized wrapper covers
     * access from listener threads and callers at once.
     */
    private final Map<String, Long> imagesInProgress = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * Holds ids of instances between a create start (or an update from BUILD to ERROR) and their
     * create end, failure or deletion. Membership suppresses status-reset events, gates task-state
     * deployment logging, and lets early BUILD updates through.
     */
    private final Set<String> instancesInProgress = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Maps volume id to the status carried by its first start event; the matching end event posts
     * to volumeEventQueue and removes the entry. getVolumesInProgress hands out this same live
     * map.
     */
    private final Map<String, CinderVolume.VolumeStatus> volumesInProgress = Collections
            .synchronizedMap(new HashMap<String, CinderVolume.VolumeStatus>());
    /**
     * Same scheme as volumesInProgress, keyed by snapshot id and filled only by snapshot create
     * and delete start events.
     */
    private final Map<String, Snapshot.SnapshotStatus> volumeSnapshotsInProgress = Collections
            .synchronizedMap(new HashMap<String, Snapshot.SnapshotStatus>());
    /**
     * Maps instance id to a newline-joined history of localized deployment log lines built by
     * updateDeploymentLogs; the entry is dropped when the instance is deleted.
     */
    private final Map<String, String> instancesDeploymentLogs = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Ids of instances whose task state went from NONE to MIGRATING; removed when the task state
     * returns to NONE, when the instance lands in ERROR, or on deletion.
     */
    private final Set<String> instancesMigrating = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Ids of migrating instances for which a live migration post start event arrived; decides
     * whether the end of a migration is reported as complete or failed.
     */
    private final Set<String> instancesMigrationSuccessful = Collections.synchronizedSet(new HashSet<String>());

    // Image cache collection interval - 30 seconds
    private final static int IMAGE_CACHE_COLLECTION_INTERVAL_IN_SECONDS = 30;
    // Image cache enabled flag
    private boolean imageCacheEnabled = false;
    // Tells if the Image cache collector has been started yet
    private boolean imageCacheCollectorStarted = false;
    // Image cache collector
    private Runnable imageCacheCollector = null;
    // Image cache executor thread
    private ScheduledExecutorService imageCacheExecutor = null;
    // Image cache
    private ImageCache imageCache = null;

    // Forces the next image cache collection to be full refresh.
    private boolean imageCacheFullRefreshRequired = false;

    // Server cache collection interval - 20 seconds
    private final static int SERVER_CACHE_COLLECTION_INTERVAL_IN_SECONDS = 20;
    // Server cache enabled flag
    private boolean serverCacheEnabled = false;
    // Tells if the Server cache collector has been started yet
    private boolean serverCacheCollectorStarted = false;
    // Server cache collector
    private Runnable serverCacheCollector = null;
    // Server cache executor thread
    private ScheduledExecutorService serverCacheExecutor = null;
    // Server cache
    private ServerCache serverCache = null;

    // Forces the next server cache collection to be full refresh.
    private boolean serverCacheFullRefreshRequired = false;
    /**
     * Once serverCacheChangesSinceRequests reaches this count, getChangesSinceForServers clears
     * the server cache and starts counting again from zero.
     */
    private final static int SERVER_CACHE_COLLECTION_FULL_REFRESH_FREQUENCY = 30;
    // Number of servers cache collections (changes since) since the last full
    // refresh
    private int serverCacheChangesSinceRequests = 0;

    // Volume cache collection interval - 30 seconds
    private final static int VOLUME_CACHE_COLLECTION_INTERVAL_IN_SECONDS = 30;
    // Volume cache enabled flag
    private boolean volumeCacheEnabled = false;
    // Tells if the Volume cache collector has been started yet
    private boolean volumeCacheCollectorStarted = false;
    // Volume cache collector
    private Runnable volumeCacheCollector = null;
    // Volume cache executor thread
    private ScheduledExecutorService volumeCacheExecutor = null;
    // Volume cache
    private VolumeCache volumeCache = null;

    /**
     * Scheduled on volumeCacheExecutor next to the volume collector, so both Cinder collectors
     * share that executor's single thread and never run at the same time.
     */
    private Runnable volumeSnapshotCacheCollector = null;
    // Volume snapshot cache
    private VolumeSnapshotCache volumeSnapshotCache = null;

    // Neutron request queue
    private List<RequestEvent> neutronRequestQueue = Collections.synchronizedList(new ArrayList<RequestEvent>());

    // Neutron cache enabled flag
    private boolean neutronCacheEnabled = false;
    // Tells if the Neutron cache collection has been started yet
    private boolean neutronCacheCollectorStarted = false;
    // Neutron cache collector
    private Runnable neutronCacheCollector = null;
    // Neutron cache executor thread
    private ScheduledExecutorService neutronCacheExecutor = Executors.newScheduledThreadPool(1);

    // Caches for Neutron objects
    private NetworkCache networkCache = new NetworkCache();
    /**
     * The three Neutron caches are created unconditionally and never reassigned, so the Neutron
     * accessors and handlers can use them whether or not the Neutron connection started.
     */
    private SubnetCache subnetCache = new SubnetCache();
    private PortCache portCache = new PortCache();

    // Nova cache collection
    // Nova cache collection interval - 40 seconds
    private final static int NOVA_CACHE_COLLECTION_INTERVAL_IN_SECONDS = 40;
    // Tells if the Nova cache collections has been started yet
    private boolean novaCacheCollectorStarted;
    // Nova cache collector
    private Runnable novaCacheCollector;
    // Nova cache executor thread
    private ScheduledExecutorService novaCacheExecutor;
    // Flavor cache
    private FlavorCache flavorCache;
    // Cache for hypervisors.
    private HypervisorCache hypervisorCache;
    // Hypervisor cache manager
    private HypervisorCacheManager hypervisorCacheManager;

    /**
     * The OpenStack client cache constructor.
     * 
     * @throws OpenStackClientException
     */
    public OpenStackClientCache(OpenStackClientConfiguration clientConfig) throws OpenStackClientException {
        // Keep the client configuration
        this.clientConfig = clientConfig;

        // Every amqp, cache-enabled and exchange setting below falls back to its hard-coded
        // default when its key is absent from this file.
        Properties properties = FileUtils.readPropertiesFile("openstack.properties");

        // Use the Qpid credentials if set, otherwise the client credentials
        String qpidUsername = (clientConfig.getQpidUsername() != null) ? clientConfig.getQpidUsername()
                : clientConfig.getUserName();
        // The password is not written into the connection URL; it is handed to every
        // NotificationsConnectionConfiguration as its last argument.
        String qpidPassword = (clientConfig.getQpidPassword() != null) ? clientConfig.getQpidPassword()
                : clientConfig.getPassword();
        // A template whose literal words username, hostname and port are replaced below; the
        // password placeholder is left in the URL text.
        String defaultConnectionUrl = "amqp://username:password@/?brokerlist='tcp://hostname:port'";
        // replaceAll matches the literal word username in the template and puts the chosen Qpid or
        // client user name in its place.
        defaultConnectionUrl = defaultConnectionUrl.replaceAll("username", qpidUsername);
        defaultConnectionUrl = defaultConnectionUrl.replaceAll("hostname", clientConfig.getHostname());
        defaultConnectionUrl = (clientConfig.isSslEnabled()) ? defaultConnectionUrl.replaceAll(":port'", ":5671'")
                : defaultConnectionUrl.replaceAll(":port'", ":5672'");

        // Connection URL for Nova notifications
        String novaConnectionUrl = properties.getProperty("com.ibm.openstack.client.amqp.connection.nova.notifications",
                defaultConnectionUrl);
        // Exchange name for Nova notifications
        String novaExchangeName = properties.getProperty("com.ibm.openstack.client.amqp.exchange.nova.notifications",
                "nova");
        // Topic name for Nova notifications
        String novaTopicName = properties.getProperty("com.ibm.openstack.client.amqp.topic.nova.notifications",
                "notifications");

        // All four configurations share the SSL flag, keystore file, keystore password and Qpid
        // password; only the URL, exchange and topic differ, and Nova's exchange defaults to nova.
        novaNotificationsConnectionConfig = new NotificationsConnectionConfiguration(novaConnectionUrl, novaExchangeName,
                novaTopicName, clientConfig.isSslEnabled(), clientConfig.getKeystoreFile(),
                clientConfig.getKeystorePassword(), qpidPassword);

        // Connection URL for Glance notifications
        String glanceConnectionUrl = properties.getProperty(
                "com.ibm.openstack.client.amqp.connection.glance.notifications", defaultConnectionUrl);
        // Exchange name for Glance notifications
        String glanceExchangeName = properties.getProperty("com.ibm.openstack.client.amqp.exchange.glance.notifications",
                "openstack");
        // Topic name for Glance notifications
        String glanceTopicName = properties.getProperty("com.ibm.openstack.client.amqp.topic.glance.notifications",
                "notifications");

        // Glance and Cinder both default to the exchange named openstack and differ only in the
        // topic and URL they may be given through properties.
        glanceNotificationsConnectionConfig = new NotificationsConnectionConfiguration(glanceConnectionUrl,
                glanceExchangeName, glanceTopicName, clientConfig.isSslEnabled(), clientConfig.getKeystoreFile(),
                clientConfig.getKeystorePassword(), qpidPassword);

        // Connection URL for Neutron notifications
        String neutronConnectionUrl = properties.getProperty(
                "com.ibm.openstack.client.amqp.connection.neutron.notifications", defaultConnectionUrl);
        // Exchange name for Neutron notifications
        String neutronExchangeName = properties.getProperty(
                "com.ibm.openstack.client.amqp.exchange.neutron.notifications", "neutron");
        // Topic name for Neutron notifications
        String neutronTopicName = properties.getProperty("com.ibm.openstack.client.amqp.topic.neutron.notifications",
                "notifications");

        neutronNotificationsConnectionConfig = new NotificationsConnectionConfiguration(neutronConnectionUrl,
                neutronExchangeName, neutronTopicName, clientConfig.isSslEnabled(), clientConfig.getKeystoreFile(),
                clientConfig.getKeystorePassword(), qpidPassword);

        // Connection URL for Cinder notifications
        String cinderConnectionUrl = properties.getProperty("com.ibm.openstack.client.amqp.connection.cinder.notifications",
                defaultConnectionUrl);
        // Exchange name for Cinder notifications
        String cinderExchangeName = properties.getProperty("com.ibm.openstack.client.amqp.exchange.cinder.notifications",
                "openstack");
        // Topic name for Cinder notifications
        String cinderTopicName = properties.getProperty("com.ibm.openstack.client.amqp.topic.cinder.notifications",
                "notifications");

        // Cinder's configuration is always built, because waitForVolumeEvent and
        // waitForVolumeSnapshotEvent may create a connection from it later even outside push mode.
        cinderNotificationsConnectionConfig = new NotificationsConnectionConfiguration(cinderConnectionUrl,
                cinderExchangeName, cinderTopicName, clientConfig.isSslEnabled(), clientConfig.getKeystoreFile(),
                clientConfig.getKeystorePassword(), qpidPassword);

        // Outside push cloud sync mode the Nova, Glance and Cinder connection fields stay null,
        // start() skips them, and a waitFor method creates one from the stored configuration on
        // first use.
        if (ConfigFileUtils.isPushCloudSyncMode()) {
            novaNotificationsConnection = new NotificationsConnection(novaNotificationsConnectionConfig, this);
            glanceNotificationsConnection = new NotificationsConnection(glanceNotificationsConnectionConfig, this);
            cinderNotificationsConnection = new NotificationsConnection(cinderNotificationsConnectionConfig, this);
        }
        // The Neutron connection is created in every mode; start() treats a failure to start it as
        // non-fatal and then leaves the Neutron collector unscheduled.
        neutronNotificationsConnection = new NotificationsConnection(neutronNotificationsConnectionConfig, this);

        // Create the image event queue
        imageEventQueue = new EventQueue<OpenStackEvent>(OpenStackEvent.EventType.IMAGE_JMS_RESUME, OpenStackEvent.class);
        // Create the deployment event queue
        deploymentEventQueue = new EventQueue<OpenStackEvent>(OpenStackEvent.EventType.DEPLOYMENT_JMS_RESUME,
                OpenStackEvent.class);
        // Create the volume event queue
        volumeEventQueue = new EventQueue<OpenStackVolumeEvent>(OpenStackEvent.EventType.VOLUME_JMS_RESUME,
                OpenStackVolumeEvent.class);

        // Create the volume snapshot event queue
        volumeSnapshotsEventQueue = new EventQueue<OpenStackVolumeEvent>(OpenStackEvent.EventType.VOLUME_JMS_RESUME,
                OpenStackVolumeEvent.class);

        // Should image cache be enabled?
        imageCacheEnabled = Boolean.parseBoolean(properties.getProperty("com.ibm.openstack.client.image.cache.enabled",
                "true"));
        // The executor and cache exist only when the flag is true; accessors that test
        // imageCacheEnabled return null or do nothing otherwise.
        if (imageCacheEnabled) {
            imageCacheExecutor = Executors.newSingleThreadScheduledExecutor();
            imageCache = new ImageCache();
        }

        // Should server cache be enabled?
        serverCacheEnabled = Boolean.parseBoolean(properties.getProperty("com.ibm.openstack.client.server.cache.enabled",
                "true"));
        // Same pattern as the image cache: with the property false, serverCache and
        // serverCacheExecutor stay null and the flag-checking server accessors return null.
        if (serverCacheEnabled) {
            serverCacheExecutor = Executors.newSingleThreadScheduledExecutor();
            serverCache = new ServerCache();
        }

        // Should Cinder caches be enabled?
        volumeCacheEnabled = Boolean.parseBoolean(properties.getProperty(
                "com.ibm.openstack.client.volume.cache.enabled", "true"));
        // A single flag controls both the volume and the snapshot cache, and both collectors later
        // run on this one executor.
        if (volumeCacheEnabled) {
            volumeCacheExecutor = Executors.newSingleThreadScheduledExecutor();
            volumeCache = new VolumeCache();
            volumeSnapshotCache = new VolumeSnapshotCache();
        }

        // Nova caches
        novaCacheExecutor = Executors.newSingleThreadScheduledExecutor();
        // Flavor and hypervisor caches have no enabled property; they and the Nova executor are
        // always created, and the Nova collector is always scheduled by start().
        flavorCache = new FlavorCache();
        hypervisorCache = new HypervisorCache();
        hypervisorCacheManager = new HypervisorCacheManager();
    }

    /**
     * Start the AMQP/QPID connection.
     * 
     * @throws OpenStackClientException
     */
    public void start() throws OpenStackClientException {
        // The previous start time is recorded only the first time, so after a reconnect
        // handleNotificationsConnectionsRestart sees a different start time and posts a resume
        // event. A start failure propagates out and the remaining connections and collectors are
        // not started.
        if (novaNotificationsConnection != null) {
            novaNotificationsConnection.start();
            if (null == novaConnectionPreviousStartTime) {
                novaConnectionPreviousStartTime = novaNotificationsConnection.getConnectionStartTime();
            }
        }
        if (glanceNotificationsConnection != null) {
            glanceNotificationsConnection.start();
            if (null == glanceConnectionPreviousStartTime) {
                glanceConnectionPreviousStartTime = glanceNotificationsConnection.getConnectionStartTime();
            }
        }
        // On failure the connection field is set to null and neutronCacheEnabled stays false, so
        // the Neutron collector block below is skipped and network events are never received.
        if (neutronNotificationsConnection != null) {
            // Neutron notifications are optional
            try {
                neutronNotificationsConnection.start();
                neutronCacheEnabled = true;
            } catch (OpenStackClientException e) {
                neutronNotificationsConnection = null;
                logger.log(Level.WARNING, MESSAGES.getString("log.warning.register.network.events",
                        new Object[] { e.getDetailedMessage(Locale.getDefault()) }), e);
            }
        }
        if (cinderNotificationsConnection != null) {
            cinderNotificationsConnection.start();
            if (null == cinderConnectionPreviousStartTime) {
                cinderConnectionPreviousStartTime = cinderNotificationsConnection.getConnectionStartTime();
            }
        }

        // Start the image cache collector thread.
        if (imageCacheEnabled && !imageCacheCollectorStarted) {
            // Runs the collector at once, then 30 seconds after each run ends. The collector must
            // be set with setImageCacheColletor first, since scheduleWithFixedDelay rejects a null
            // task with a NullPointerException; the started flag keeps a repeated start() from
            // scheduling it twice.
            imageCacheExecutor.scheduleWithFixedDelay(imageCacheCollector, 0,
                    IMAGE_CACHE_COLLECTION_INTERVAL_IN_SECONDS, TimeUnit.SECONDS);
            imageCacheCollectorStarted = true;
        }

        // Start the server cache collector thread.
        if (serverCacheEnabled && !serverCacheCollectorStarted) {
            // Same scheme as the image collector with a 20 second delay; requires
            // setServerCacheColletor to have been called.
            serverCacheExecutor.scheduleWithFixedDelay(serverCacheCollector, 0,
                    SERVER_CACHE_COLLECTION_INTERVAL_IN_SECONDS, TimeUnit.SECONDS);
            serverCacheCollectorStarted = true;
        }

        // Start the Nova cache collector thread.
        if (!novaCacheCollectorStarted) {
            // Scheduled unconditionally with a 40 second delay, so setNovaCacheColletor must be
            // called before every first start().
            novaCacheExecutor.scheduleWithFixedDelay(novaCacheCollector, 0, NOVA_CACHE_COLLECTION_INTERVAL_IN_SECONDS,
                    TimeUnit.SECONDS);
            novaCacheCollectorStarted = true;
        }

        // Start the Neutron/network events cache collector thread.
        if (neutronCacheEnabled && !neutronCacheCollectorStarted && neutronCacheCollector != null) {
            // The Neutron collector is not periodic: it runs once per schedule call. A REFRESH_ALL
            // request is queued first so its first run can take it through getNeutronRequestEvent;
            // later runs are scheduled by refreshNeutronObject.
            RequestEvent request = new RequestEvent(RequestEvent.Type.REFRESH_ALL, null);
            neutronRequestQueue.add(request);
            neutronCacheExecutor.schedule(neutronCacheCollector, 0, TimeUnit.SECONDS);
            neutronCacheCollectorStarted = true;
        }

        // Start the Cinder volume events cache collector thread.
        if (volumeCacheEnabled && !volumeCacheCollectorStarted) {
            // Both Cinder collectors use the same single-thread executor with the same 30 second
            // delay, so one always waits for the other.
            volumeCacheExecutor.scheduleWithFixedDelay(volumeCacheCollector, 0,
                    VOLUME_CACHE_COLLECTION_INTERVAL_IN_SECONDS, TimeUnit.SECONDS);
            volumeCacheExecutor.scheduleWithFixedDelay(volumeSnapshotCacheCollector, 0,
                    VOLUME_CACHE_COLLECTION_INTERVAL_IN_SECONDS, TimeUnit.SECONDS);
            volumeCacheCollectorStarted = true;
        }
    }

    /**
     * Shuts down all of the connections, executors, etc.
     **/
    public void shutdown() throws InterruptedException {
        // Each connection is shut down and its field nulled, so a later start() skips it; only a
        // waitFor call would create a new one.
        if (novaNotificationsConnection != null) {
            novaNotificationsConnection.shutdown();
            novaNotificationsConnection = null;
        }
        if (glanceNotificationsConnection != null) {
            glanceNotificationsConnection.shutdown();
            glanceNotificationsConnection = null;
        }
        if (neutronNotificationsConnection != null) {
            neutronNotificationsConnection.shutdown();
            neutronNotificationsConnection = null;
        }
        if (cinderNotificationsConnection != null) {
            cinderNotificationsConnection.shutdown();
            cinderNotificationsConnection = null;
        }

        // Stop the image cache collector thread.
        if (imageCacheEnabled && imageCacheCollectorStarted) {
            // executor.shutdown() lets a running collection finish but accepts no new runs, and
            // clearing the enabled flag makes the flag-checking accessors return null; start()
            // will not reschedule since the flag is false.
            imageCacheExecutor.shutdown();
            imageCacheCollectorStarted = false;
            imageCacheEnabled = false;
            imageCache.clear();
        }

        // Stop the server cache collector thread.
        if (serverCacheEnabled && serverCacheCollectorStarted) {
            // Mirrors the image branch: stop scheduling, clear the flags so accessors return null,
            // and empty the cache.
            serverCacheExecutor.shutdown();
            serverCacheCollectorStarted = false;
            serverCacheEnabled = false;
            serverCache.clear();
        }

        // Stop the Nova cache collections
        if (novaCacheCollectorStarted) {
            // Nova has no enabled flag to clear; the flavor cache and both hypervisor structures
            // are emptied through clearCachedHypervisors.
            novaCacheExecutor.shutdown();
            novaCacheCollectorStarted = false;
            flavorCache.clear();
            clearCachedHypervisors();
        }

        // Stop the neutron cache collections.
        if (neutronCacheCollectorStarted) {
            // The Neutron executor is asked to stop, and the flag and the cached objects are reset.
            neutronCacheExecutor.shutdown();
            neutronCacheCollectorStarted = false;
            networkCache.clear();
            subnetCache.clear();
            portCache.clear();
        }

        // Clears both Cinder caches together, since a single executor and flag govern them.
        if (volumeCacheEnabled && volumeCacheCollectorStarted) {
            volumeCacheExecutor.shutdown();
            volumeCacheCollectorStarted = false;
            volumeCacheEnabled = false;
            volumeCache.clear();
            volumeSnapshotCache.clear();
        }
        // Each queue gets a SHUTDOWN_WAIT_THREAD event so a thread blocked in its waitForEvent
        // returns and disables the queue; a queue never enabled drops the event.
        shutdownWaitForDeploymentEvent();
        shutdownWaitForImageEvent();
        shutdownWaitForVolumeEvent();
        // Built inline because the snapshot queue has no shutdownWait method of its own.
        OpenStackVolumeEvent snapshotShutdownEvent = new OpenStackVolumeEvent();
        snapshotShutdownEvent.setEventType(OpenStackEvent.EventType.SHUTDOWN_WAIT_THREAD);
        volumeSnapshotsEventQueue.postEvent(snapshotShutdownEvent);
    }

    /**
     * The setters only store the Runnable; each must be called before start(), which schedules
     * whatever reference the field holds at that moment.
     */
    public void setImageCacheColletor(Runnable imageCacheCollector) {
        this.imageCacheCollector = imageCacheCollector;
    }

    public void setServerCacheColletor(Runnable serverCacheCollector) {
        this.serverCacheCollector = serverCacheCollector;
    }

    public void setNovaCacheColletor(Runnable novaCacheCollector) {
        this.novaCacheCollector = novaCacheCollector;
    }

    /**
     * This collector is also used by refreshNeutronObject for one-shot runs, so it must be set
     * before any subnet or instance event arrives as well.
     */
    public void setNeutronCacheColletor(Runnable neutronCacheCollector) {
        this.neutronCacheCollector = neutronCacheCollector;
    }

    public void setVolumeCacheColletor(Runnable volumeCacheCollector) {
        this.volumeCacheCollector = volumeCacheCollector;
    }

    public void setVolumeSnapshotCacheColletor(Runnable volumeSnapshotCacheCollector) {
        this.volumeSnapshotCacheCollector = volumeSnapshotCacheCollector;
    }

    /**
     * Get an Image from the cache
     * 
     * @param imageId
     *            - Image UUID
     **/
    public Image getCachedImage(String imageId) {
        // A null result covers both a disabled cache and an id the cache does not hold, so callers
        // treat it as a cache miss.
        if (imageCacheEnabled) {
            return imageCache.getResource(imageId);
        } else {
            return null;
        }
    }

    /**
     * Get all cached Images from the cache
     **/
    public Images getCachedImages() {
        if (imageCacheEnabled) {
            List<Image> imagesList = imageCache.getResources();

            // A null list from the cache means it has no usable content, and returning null tells
            // the caller to go to the server instead; a hit carries a Response with the cached
            // status code and an empty body.
            if (null != imagesList) {
                Images images = new Images();
                images.setImages(imagesList);
                images.setResponse(getCachedResponse());
                return images;
            }
        }
        // used to indicate if the request should be serviced from the cache.
        return null;
    }

    /**
     * Delegates to the cache so it can take note of a new image.
     */
    public void newImageCreated() {
        if (imageCacheEnabled) {
            imageCache.newResourceCreated();
        }
    }

    /**
     * Refresh the cache of Images. It does not matter what the original status of
     * the cache is. Using the input images list parameter, the cache is
     * effectively re-initialized by using the full list of images(if not
     * <code>null</code>).
     * 
     * @param images
     *            full list of Images. Optional - It can be <code>null</code> in
     *            which case, it implies update to cache should be done instead of
     *            initialization
     */
    public void refreshCachedImages(Images images) {
        // When images is null a null list is passed to refresh, which the method's contract treats
        // as an update rather than a full reinitialisation.
        List<Image> imagesList = null;

        if (null != images) {
            imagesList = images.getImages();
        }

        logger.fine("Refreshing image cache: " + images);
        imageCache.refresh(imagesList);
        logger.fine("Refreshed image cache: " + imageCache);
    }

    /**
     * Clears all cached Images in the cache
     **/
    public void clearCachedImages() {
        imageCache.clear();
    }

    /**
     * Returns the cache's last refresh time as the changes-since marker, or null exactly once
     * after a hypervisor refresh set imageCacheFullRefreshRequired; the flag is reset, so the
     * following call returns the time again.
     */
    public String getChangesSinceForImages() {
        String lastRefreshTime = imageCache.getLastRefreshTime();
        // short-circuit
        if (imageCacheFullRefreshRequired) {
            imageCacheFullRefreshRequired = false;
            lastRefreshTime = null;
        }

        return lastRefreshTime;
    }

    public void invalidateImage(String uuid) {
        if (imageCacheEnabled) {
            // Marks the entry stale by recording the current time against the image id.
            imageCache.update(uuid, new Date().getTime());
        }
    }

    /**
     * Invalidate a cached Server
     * 
     * @param serverId
     *            - Server UUID
     **/
    public void invalidateServer(String serverId) {
        if (serverCacheEnabled) {
            // Same as invalidateImage but for the server cache, and a no-op when that cache is
            // disabled.
            serverCache.update(serverId, new Date().getTime());
        }
    }

    /**
     * Get a Server from the cache
     * 
     * @param serverId
     *            - Server UUID
     **/
    public Server getCachedServer(String serverId) {
        if (serverCacheEnabled) {
            return serverCache.getResource(serverId);
        } else {
            return null;
        }
    }

    /**
     * Get all cached Servers from the cache
     **/
    public Servers getCachedServers() {
        // Builds a Servers wrapper with the cached status only when the cache returns a list; null
        // means the caller must query Nova.
        if (serverCacheEnabled) {
            List<Server> serversList = serverCache.getResources();

            if (null != serversList) {
                Servers servers = new Servers();
                servers.setServers(serversList);
                servers.setResponse(getCachedResponse());
                return servers;
            }
        }
        // used to indicate if the request should be serviced from the cache.
        return null;
    }

    public void newServerCreated() {
        if (serverCacheEnabled) {
            serverCache.newResourceCreated();
        }
    }

    /**
     * Refresh the cache of Servers. It does not matter what the original status of
     * the cache is. Using the input servers list parameter, the cache is
     * effectively re-initialized by using the full list of servers(if not
     * <code>null</code>).
     * 
     * @param servers
     *            full list of Servers. Optional - It can be <code>null</code> in
     *            which case, it implies update to cache should be done instead of
     *            initialization
     */
    public void refreshCachedServers(Servers servers) {
        List<Server> serversList = null;

        if (null != servers) {
            serversList = servers.getServers();
        }

        logger.fine("Refreshing server cache: " + servers);
        serverCache.refresh(serversList);
        logger.fine("Refreshed server cache: " + serverCache);
    }

    /**
     * Clears all cached Servers in the cache
     **/
    public void clearCachedServers() {
        serverCache.clear();
    }

    public String getChangesSinceForServers() {
        // reset changes since
        if (serverCacheFullRefreshRequired || serverCacheChangesSinceRequests >= SERVER_CACHE_COLLECTION_FULL_REFRESH_FREQUENCY) {
            logger.fine("A full refresh of the server cache is required: full refresh required = "
                    + serverCacheFullRefreshRequired + ", changes since requests = " + serverCacheChangesSinceRequests);

            serverCacheFullRefreshRequired = false;
            serverCacheChangesSinceRequests = 0;

            // the assumption is that when server cache is refreshed, the fresh
            // list is cached as-is.
            clearCachedServers();
        }

        String lastRefreshTime = serverCache.getLastRefreshTime();

        // do not count a changes-since request when there is no last refresh
        // time
        if (null != lastRefreshTime) {
            // Only calls that return a marker are counted. Example: with the counter at 29, a call
            // increments it to 30 and returns the time; the next call sees 30 >= 30, resets to 0,
            // clears the cache, and counts itself only if a time is still returned.
            serverCacheChangesSinceRequests++;
        }

        return lastRefreshTime;
    }

    /**
     * Unlike the image and server refresh, volumes go through initialize, and a null volumes
     * argument passes a null list to it.
     */
    public void refreshCachedVolumes(CinderVolumes volumes) {
        List<CinderVolume> volumesList = null;

        if (null != volumes) {
            volumesList = volumes.getVolumes();
        }

        logger.fine("Refreshing volume cache: " + volumes);
        volumeCache.initialize(volumesList);
        logger.fine("Refreshed volume cache: " + volumeCache);
    }

    /**
     * Inserts or replaces one volume entry without touching the rest of the cache.
     */
    public void refreshCachedSingleVolume(CinderVolume volume) {
        logger.fine("Refreshing volume cache: " + volume);
        volumeCache.updateResouce(volume);
        logger.fine("Refreshed volume cache: " + volume);
    }

    /**
     * Clears all cached volumes in the cache
     **/
    public void clearCachedVolumes() {
        volumeCache.clear();
    }

    /**
     * Reinitialises the snapshot cache from the full list, passing null when snapshots is null.
     */
    public void refreshCachedVolumeSnapshots(Snapshots snapshots) {
        List<Snapshot> snapshotsList = null;

        if (null != snapshots) {
            snapshotsList = snapshots.getSnapshots();
        }

        logger.fine("Refreshing volume snapshot cache: " + snapshots);
        volumeSnapshotCache.initialize(snapshotsList);
        logger.fine("Refreshed volume snapshot cache: " + volumeSnapshotCache);
    }

    /**
     * Inserts or replaces one snapshot in the snapshot cache.
     */
    public void refreshCachedSingleVolumeSnapshot(Snapshot snapshot) {
        logger.fine("Refreshing volume cache: " + snapshot);
        volumeSnapshotCache.updateResouce(snapshot);
        logger.fine("Refreshed volume cache: " + volumeSnapshotCache);
    }

    /**
     * Clears all cached volume snapshots in the cache
     **/
    public void clearCachedVolumeSnapshots() {
        volumeSnapshotCache.clear();
    }

    // Responses served from the cache use HTTP 203 (non-authoritative information)
    private Response getCachedResponse() {
        return new Response(Constants.CACHED_RESPONSE_STATUS, "");
    }

    // Flavor caching methods.
    public void clearCachedFlavors() {
        flavorCache.clear();
    }

    /**
     * Flavors have no enabled flag and are always reinitialised from the given list, or from null
     * when flavors is null.
     */
    public void refreshCachedFlavors(Flavors flavors) {
        List<Flavor> flavorList = null;

        if (flavors != null) {
            flavorList = flavors.getFlavors();
        }

        logger.fine("Refreshing flavor cache: " + flavors);
        flavorCache.initialize(flavorList);
    }

    /**
     * A null list from the flavor cache is reported as null so the caller knows the cache has no
     * content yet.
     */
    public Flavors getCachedFlavors() {
        List<Flavor> flavorsList = flavorCache.getResources();
        if (flavorsList == null) {
            return null;
        }
        Flavors flavors = new Flavors();
        flavors.setFlavors(flavorsList);
        flavors.setResponse(getCachedResponse());
        return flavors;
    }

    // Hypervisor caching methods.
    public void clearCachedHypervisors() {
        hypervisorCache.clear();
        hypervisorCacheManager.clear();
    }

    /**
     * The list initialises the hypervisor cache, while the manager compares the whole Hypervisors
     * object with what it knew before and returns events. Image-type events force the next image
     * changes-since to be null and go to the image queue, server-type events do the same for
     * servers; others are only logged.
     */
    public void refreshCachedHypervisors(Hypervisors hypervisors) {
        List<Hypervisor> hypervisorsList = null;

        if (hypervisors != null) {
            hypervisorsList = hypervisors.getHypervisors();
        }

        logger.fine("Refreshing hypervisor cache: " + hypervisors);
        hypervisorCache.initialize(hypervisorsList);
        // Collect the hypervisor events caused by this refresh.
        List<OpenStackEvent> hypervisorEvents = hypervisorCacheManager.refresh(hypervisors);
        if (!hypervisorEvents.isEmpty()) {
            for (OpenStackEvent hypervisorEvent : hypervisorEvents) {
                try {
                    if (hypervisorEvent.getEventType().isImageEvent()) {
                        // Force a full image cache refresh.
                        this.imageCacheFullRefreshRequired = true;
                        this.imageEventQueue.postEvent(hypervisorEvent);
                    } else if (hypervisorEvent.getEventType().isServerEvent()) {
                        // Force a full server cache refresh.
                        this.serverCacheFullRefreshRequired = true;
                        this.deploymentEventQueue.postEvent(hypervisorEvent);
                    } else {
                        logger.fine("Ignoring hypervisor event: " + hypervisorEvent);
                    }
                } catch (InterruptedException e) {
                    logger.log(Level.WARNING, MESSAGES.getString("log.warning.process.notification.event",
                            new Object[] { hypervisorEvent, e.getLocalizedMessage() }), e);
                }
            }
        }
    }

    /**
     * Same null-means-miss convention as the other cached list accessors.
     */
    public Hypervisors getCachedHypervisors() {
        List<Hypervisor> hypervisorsList = hypervisorCache.getResources();
        if (hypervisorsList == null) {
            return null;
        }
        Hypervisors hypervisors = new Hypervisors();
        hypervisors.setHypervisors(hypervisorsList);
        hypervisors.setResponse(getCachedResponse());
        return hypervisors;
    }

    /**
     * The four hypervisor methods delegate straight to the cache manager, which holds the
     * hypervisor state gathered by refreshCachedHypervisors.
     */
    public void setServerHypervisorDetails(Server server) {
        hypervisorCacheManager.setServerHypervisorDetails(server);
    }

    public void setServersHypervisorDetails(Servers servers) {
        hypervisorCacheManager.setServersHypervisorDetails(servers);
    }

    public void checkImageHypervisorDetails(Image image) {
        hypervisorCacheManager.checkImageHypervisorDetails(image);
    }

    public boolean hypervisorExists(String hypervisorType) {
        return hypervisorCacheManager.hypervisorExists(hypervisorType);
    }

    /**
     * Check for any image events that have been generated.
     * 
     * @param timeout
     *            - the maximum time in seconds to wait for an event
     * @throws InterruptedException
     **/
    public OpenStackEvent waitForImageEvent(long timeout) throws InterruptedException {
        // A missing Glance connection is replaced from the stored configuration and assigned here
        // but not started by this method.
        if (glanceNotificationsConnection == null) {
            logger.warning(MESSAGES.getDetailedMessage("log.warning.notifications.connection.not.started"));

            // Create a new (and temporary) Glance notifications connection
            glanceNotificationsConnection = new NotificationsConnection(glanceNotificationsConnectionConfig, this);
        }

        // Blocks up to timeout seconds and returns null on timeout; the first call after
        // construction or after a shutdown event instead returns IMAGE_JMS_RESUME right away.
        OpenStackEvent event = imageEventQueue.waitForEvent(timeout);

        // Short-circuit
        // An event that is received is marked automatically as "dirty" in cache.
        if (imageCacheEnabled && event != null && event.getEventSourceId() != null) {
            imageCache.update(event.getEventSourceId(), new Date().getTime());
        }

        return event;
    }

    /**
     * Check for any deployment events that have been generated.
     * 
     * @param timeout
     *            - the maximum time in seconds to wait for an event
     * @throws InterruptedException
     **/
    public OpenStackEvent waitForDeploymentEvent(long timeout) throws InterruptedException {
        // A missing Nova connection is replaced from the stored configuration and assigned here
        // but not started by this method.
        if (novaNotificationsConnection == null) {
            logger.warning(MESSAGES.getDetailedMessage("log.warning.notifications.connection.not.started"));

            // Create a new (and temporary) Nova notifications connection
            novaNotificationsConnection = new NotificationsConnection(novaNotificationsConnectionConfig, this);
        }

        // Returns null on timeout, DEPLOYMENT_JMS_RESUME first after each enable, and otherwise
        // the oldest posted deployment event.
        OpenStackEvent event = deploymentEventQueue.waitForEvent(timeout);

        // Short-circuit
        // An event that is received is marked automatically as "dirty" in cache.
        if (serverCacheEnabled && event != null && event.getEventSourceId() != null) {
            serverCache.update(event.getEventSourceId(), new Date().getTime());
        }

        return event;
    }

    /**
     * Check for any volume events that have been generated.
     * 
     * @param timeout
     *            - the maximum time in seconds to wait for an event
     * @throws InterruptedException
     **/
    public OpenStackVolumeEvent waitForVolumeEvent(long timeout) throws InterruptedException {
        // A missing Cinder connection is replaced from the stored configuration;
        // waitForVolumeSnapshotEvent does the same check on the same field.
        if (cinderNotificationsConnection == null) {
            logger.warning(MESSAGES.getDetailedMessage("log.warning.notifications.connection.not.started"));

            // Create a new (and temporary) Cinder notifications connection
            cinderNotificationsConnection = new NotificationsConnection(cinderNotificationsConnectionConfig, this);
        }

        OpenStackVolumeEvent event = null;

        event = volumeEventQueue.waitForEvent(timeout);

        // Short-circuit
        // An event that is received is marked automatically as "dirty" in cache.

        if (volumeCacheEnabled && event != null && event.getVolumeId() != null) {
            CinderVolume volume = volumeCache.getResource(event.getVolumeId());

            if (volume == null) {
                volume = new CinderVolume();
                volume.setId(event.getVolumeId());
            }

            // The event's status string is mapped to the VolumeStatus enum through
            // getEnumValueFromString.
            volume.setStatus(CinderVolume.VolumeStatus.getEnumValueFromString(event.getStatus()));
            volume.setAvailabilityZone(event.getAvailabilityZone());
            volume.setName(event.getDisplayName());
            volume.setCreated(event.getCreatedAt());
            volume.setTenantId(event.getTenantId());
            volume.setUserId(event.getUserId());
            volume.setType(event.getVolumeType());
            volume.setSizeGB(event.getSize());

            volume.setSnapshotId(event.getSnapshotId());
            volumeCache.updateResouce(volume);
        }

        return event;
    }

    /**
     * Check for any volume snapshot events that have been generated.
     * 
     * @param timeout
     *            - the maximum time in seconds to wait for an event
     * @throws InterruptedException
     **/
    public OpenStackVolumeEvent waitForVolumeSnapshotEvent(long timeout) throws InterruptedException {
        if (cinderNotificationsConnection == null) {
            logger.warning(MESSAGES.getDetailedMessage("log.warning.notifications.connection.not.started"));

            // Create a new (and temporary) Cinder notifications connection
            cinderNotificationsConnection = new NotificationsConnection(cinderNotificationsConnectionConfig, this);
        }

        OpenStackVolumeEvent event = null;

        // Returns null on timeout and the oldest posted snapshot event otherwise.
        event = volumeSnapshotsEventQueue.waitForEvent(timeout);

        // Short-circuit
        // An event that is received is marked automatically as "dirty" in cache.

        if (volumeCacheEnabled && event != null && event.getVolumeId() != null) {
            Snapshot snapshot = volumeSnapshotCache.getResource(event.getSnapshotId());

            if (snapshot == null) {
                snapshot = new Snapshot();
                snapshot.setId(event.getSnapshotId());

            }

            // Status, creation time, name, size and parent volume id all come from the event and
            // overwrite any cached values.
            snapshot.setStatus(Snapshot.SnapshotStatus.getEnumValueFromString(event.getStatus()));
            snapshot.setCreated(event.getCreatedAt());
            snapshot.setName(event.getDisplayName());
            snapshot.setSizeGB(event.getSize());
            snapshot.setVolumeId(event.getVolumeId());

            volumeSnapshotCache.updateResouce(snapshot);
        }

        return event;
    }

    /**
     * Shutdown the Image Wait thread.
     **/
    public void shutdownWaitForImageEvent() throws InterruptedException {
        // Delivered only if the image queue is enabled; the waiting thread then receives it,
        // disables the queue and clears it, and its next waitForImageEvent re-enables the queue
        // with a fresh resume event.
        OpenStackEvent event = new OpenStackEvent();
        event.setEventType(OpenStackEvent.EventType.SHUTDOWN_WAIT_THREAD);
        imageEventQueue.postEvent(event);
    }

    /**
     * Shutdown the Wait thread.
     **/
    public void shutdownWaitForDeploymentEvent() throws InterruptedException {
        // Same handshake as shutdownWaitForImageEvent, applied to the deployment queue.
        OpenStackEvent event = new OpenStackEvent();
        event.setEventType(OpenStackEvent.EventType.SHUTDOWN_WAIT_THREAD);
        deploymentEventQueue.postEvent(event);
    }

    /**
     * Shutdown the Volume Wait thread.
     **/
    public void shutdownWaitForVolumeEvent() throws InterruptedException {
        // Same handshake for the volume queue; the snapshot queue is handled inline in shutdown().
        OpenStackVolumeEvent event = new OpenStackVolumeEvent();
        event.setEventType(OpenStackEvent.EventType.SHUTDOWN_WAIT_THREAD);
        volumeEventQueue.postEvent(event);
    }

    /**
     * Each non-null group replaces its cache's contents through initialize; a null group leaves
     * that cache as it was, so networks can be loaded without touching ports.
     */
    public void loadNeutronResources(Networks networks, Subnets subnets, Ports ports) {
        if (networks != null) {
            List<Network> networkList = networks.getNetworks();
            logger.fine("Loading network cache: " + networks);
            networkCache.initialize(networkList);
        }
        if (subnets != null) {
            List<Subnet> subnetList = subnets.getSubnets();
            logger.fine("Loading subnet cache: " + subnets);
            subnetCache.initialize(subnetList);
        }
        if (ports != null) {
            List<Port> portList = ports.getPorts();
            logger.fine("Loading port cache: " + ports);
            portCache.initialize(portList);
        }
    }

    /**
     * Requests are taken oldest first from the synchronized list; null means nothing is pending.
     */
    public RequestEvent getNeutronRequestEvent() {
        if (neutronRequestQueue.size() > 0) {
            return neutronRequestQueue.remove(0);
        }
        return null;
    }

    public Network getCachedNetwork(String networkId) {
        return networkCache.getResource(networkId);
    }

    /**
     * A null list means the network cache holds nothing yet, and null is returned so the caller
     * can query Neutron instead.
     */
    public Networks getCachedNetworks() {
        List<Network> networkList = networkCache.getResources();
        if (networkList != null) {
            Networks networks = new Networks();
            networks.setNetworks(networkList);
            networks.setResponse(getCachedResponse());
            return networks;
        }
        return null;
    }

    public void updateCachedNetwork(Network network) {
        networkCache.updateResouce(network);
    }

    public void deleteCachedNetwork(String networkId) {
        networkCache.removeResouce(networkId);
    }

    public Subnet getCachedSubnet(String subnetId) {
        return subnetCache.getResource(subnetId);
    }

    public Subnets getCachedSubnets() {
        List<Subnet> subnetList = subnetCache.getResources();
        if (subnetList != null) {
            Subnets subnets = new Subnets();
            subnets.setSubnets(subnetList);
            subnets.setResponse(getCachedResponse());
            return subnets;
        }
        return null;
    }

    /**
     * Filters cached subnets by network id; a null list from the cache yields null rather than an
     * empty wrapper.
     */
    public Subnets getCachedSubnetsForNetwork(String networkId) {
        List<Subnet> subnetList = subnetCache.getSubnetsForNetwork(networkId);
        if (subnetList != null) {
            Subnets subnets = new Subnets();
            subnets.setSubnets(subnetList);
            subnets.setResponse(getCachedResponse());
            return subnets;
        }
        return null;
    }

    public void updateCachedSubnet(Subnet subnet) {
        subnetCache.updateResouce(subnet);
    }

    public void deleteCachedSubnet(String subnetId) {
        subnetCache.removeResouce(subnetId);
    }

    public Port getCachedPort(String portId) {
        return portCache.getResource(portId);
    }

    /**
     * Same null-means-miss convention as getCachedNetworks and getCachedSubnets.
     */
    public Ports getCachedPorts() {
        List<Port> portList = portCache.getResources();
        if (portList != null) {
            Ports ports = new Ports();
            ports.setPorts(portList);
            ports.setResponse(getCachedResponse());
            return ports;
        }
        return null;
    }

    /**
     * The per-instance lookup is also used by handleInstanceCreation to find ports still DOWN
     * after a deployment.
     */
    public List<Port> getCachedPortsForInstance(String instanceId) {
        return portCache.getPortsForInstance(instanceId);
    }

    public List<Port> getCachedPortsForNetwork(String networkId) {
        return portCache.getPortsForNetwork(networkId);
    }

    public void updateCachedPort(Port port) {
        portCache.updateResouce(port);
    }

    public void deleteCachedPort(String portId) {
        portCache.removeResouce(portId);
    }

    /**
     * Called for every message on each connection, since all four were given this object as
     * listener. Only MapMessage bodies are processed, and processing exceptions are logged rather
     * than thrown so the listener keeps going.
     */
    @Override
    public void onMessage(Message message) {
        if (message instanceof MapMessage) {
            try {
                // Check whether the Glance or Nova notifications connections were restarted.
                handleNotificationsConnectionsRestart();

                MapMessage mapMessage = (MapMessage) message;

                // A base parse reads only enough to get the event type, priority and payload; the
                // type-specific parser then parses the same message again. For example
                // compute.instance.create.end goes to ComputeInstanceEventParser and
                // handleComputeInstanceEvent.
                BaseEvent baseEvent = new BaseEventParser(mapMessage).parse();
                if (baseEvent != null && baseEvent.getEventType() != null) {
                    // Here we parse the OpenStack notification data into an event object.
                    logger.finest("OpenStack Notification Event: " + baseEvent);

                    String eventType = baseEvent.getEventType();
                    if (eventType.startsWith("image.")) {
                        ImageEvent imageEvent = new ImageEventParser(mapMessage).parse();
                        handleImageEvent(imageEvent);
                    } else if (eventType.startsWith("compute.instance.")) {
                        ComputeInstanceEvent computeInstanceEvent = new ComputeInstanceEventParser(mapMessage)
                                .parse();
                        handleComputeInstanceEvent(computeInstanceEvent);
                    } else if (eventType.startsWith("network.")) {
                        NetworkEvent networkEvent = new NetworkEventParser(mapMessage).parse();
                        handleNetworkEvent(networkEvent);
                    } else if (eventType.startsWith("subnet.")) {
                        SubnetEvent subnetEvent = new SubnetEventParser(mapMessage).parse();
                        handleSubnetEvent(subnetEvent);
                    } else if (eventType.startsWith("port.")) {
                        PortEvent portEvent = new PortEventParser(mapMessage).parse();
                        handlePortEvent(portEvent);
                    } else if (eventType.startsWith("volume.")) {
                        VolumeEvent volumeEvent = new VolumeEventParser(mapMessage).parse();
                        handleVolumeEvent(volumeEvent);
                    } else if (eventType.equals("scheduler.create_volume")) {
                        handleSpecialVolumeEvent(mapMessage, baseEvent);
                    } else if (eventType.startsWith("snapshot.")) {
                        VolumeSnapshotEvent volumeSnapshotEvent = new VolumeSnapshotEventParser(mapMessage).parse();
                        handleVolumeSnapShotEvent(volumeSnapshotEvent);
                    } else {
                        logger.fine("Ignoring unsupported event type: " + eventType);
                    }
                } else {
                    // Reached when the base parse yields no event or no event type.
                    logger.fine("Skipping unknown event: " + mapMessage);
                }
            } catch (OpenStackClientException e) {
                logger.log(
                        Level.WARNING,
                        MESSAGES.getString("log.warning.process.notification.event", new Object[] { message,
                                e.getDetailedMessage(Locale.getDefault()) }), e);
            } catch (InterruptedException e) {
                logger.log(Level.WARNING,
                        MESSAGES.getString("log.warning.process.notification.event",
                                new Object[] { message, e.getLocalizedMessage() }),
                        e);
            }
        } else {
            // Unknown message type - do not process
            logger.fine("Ignoring unknown message type: " + message.getClass());
        }
    }

    /**
     * Handle the notifications connections restarts.
     *
     **/
    synchronized private void handleNotificationsConnectionsRestart() throws InterruptedException {
        // Glance: Check if the notifications connection has been restarted.
        if (glanceNotificationsConnection != null) {
            // Synchronized because several connection listener threads can enter at once. Example:
            // stored start time T1 and current T2 differ, so IMAGE_JMS_RESUME is posted and T2
            // stored, and later messages on that connection see no change.
            Date currentStartTime = glanceNotificationsConnection.getConnectionStartTime();
            if (currentStartTime != null && !currentStartTime.equals(glanceConnectionPreviousStartTime)) {
                logger.fine("Glance notifications connection restarted: previous="
                        + glanceConnectionPreviousStartTime + ", current=" + currentStartTime);
                // Post IMAGE_JMS_RESUME to the image event queue.
                OpenStackEvent osEvent = new OpenStackEvent();
                osEvent.setEventType(OpenStackEvent.EventType.IMAGE_JMS_RESUME);
                imageEventQueue.postEvent(osEvent);
                glanceConnectionPreviousStartTime = currentStartTime;
            }
        }
        // Nova: Check if the notifications connection has been restarted.
        if (novaNotificationsConnection != null) {
            Date currentStartTime = novaNotificationsConnection.getConnectionStartTime();
            if (currentStartTime != null && !currentStartTime.equals(novaConnectionPreviousStartTime)) {
                logger.fine("Nova notifications connection restarted: previous="
                        + novaConnectionPreviousStartTime + ", current=" + currentStartTime);
                // Post DEPLOYMENT_JMS_RESUME to the deployment event queue.
                OpenStackEvent osEvent = new OpenStackEvent();
                osEvent.setEventType(OpenStackEvent.EventType.DEPLOYMENT_JMS_RESUME);
                deploymentEventQueue.postEvent(osEvent);
                novaConnectionPreviousStartTime = currentStartTime;
            }
        }
    }

    private void handleImageEvent(ImageEvent imageEvent) throws InterruptedException {
        logger.entering(CLASS_NAME, "handleImageEvent", imageEvent);

        BaseEvent.EventPriority imageEventPriority = imageEvent.getPriority();
        String imageEventType = imageEvent.getEventType();
        String imageId = imageEvent.getId();

        // Only INFO events with an image id are acted on. Supported types are forwarded with their
        // raw event type and the image owner as tenant, and every such event also goes through
        // in-progress tracking, even when its type is not in the list.
        if (BaseEvent.EventPriority.INFO == imageEventPriority && imageId != null) {
            if (IMAGE_SUPPORTED_EVENT_TYPES.contains(imageEventType)) {
                // Post all supported Image event types
                OpenStackEvent osEvent = new OpenStackEvent();
                osEvent.setEventSourceId(imageId);
                osEvent.setTenantId(imageEvent.getOwner());
                osEvent.setEventType(imageEventType);
                imageEventQueue.postEvent(osEvent);
            }
            // Now handle image creation, update for InProgress tracking
            handleImageCreation(imageEvent);
        } else if (BaseEvent.EventPriority.WARN == imageEventPriority
                || BaseEvent.EventPriority.ERROR == imageEventPriority
                || BaseEvent.EventPriority.CRITICAL == imageEventPriority) {
            // Non-INFO priorities are only logged, and INFO events without an id are dropped
            // silently.
            logger.fine("Critical, error or warning image event encountered: " + imageEvent);
        }

        logger.exiting(CLASS_NAME, "handleImageEvent");
    }

    private void handleVolumeEvent(VolumeEvent volumeEvent) throws InterruptedException {
        logger.entering(CLASS_NAME, "handleVolumeEvent", volumeEvent);

        String volumeId = volumeEvent.getVolumeId();
        BaseEvent.EventPriority volumeEventPriority = volumeEvent.getPriority();

        // Only INFO events with a volume id reach lifecycle tracking; other priorities are logged
        // and INFO without an id is ignored.
        if (BaseEvent.EventPriority.INFO == volumeEventPriority && volumeId != null) {
            handleVolumeLifeCycleOperation(volumeEvent);
        } else if (BaseEvent.EventPriority.WARN == volumeEventPriority
                || BaseEvent.EventPriority.ERROR == volumeEventPriority
                || BaseEvent.EventPriority.CRITICAL == volumeEventPriority) {
            logger.fine("Critical, error or warning volume event encountered: " + volumeEvent);
        }

        logger.exiting(CLASS_NAME, "handleVolumeEvent");
    }

    private void handleVolumeSnapShotEvent(VolumeSnapshotEvent snapshotEvent) throws InterruptedException {
        logger.entering(CLASS_NAME, "handleVolumeSnapShotEvent", snapshotEvent);

        String volumeId = snapshotEvent.getVolumeId();
        BaseEvent.EventPriority volumeEventPriority = snapshotEvent.getPriority();

        // Gated on the parent volume id rather than the snapshot id, like the volume handler.
        if (BaseEvent.EventPriority.INFO == volumeEventPriority && volumeId != null) {
            handleVolumeSnapShotLifeCycleOperation(snapshotEvent);
        } else if (BaseEvent.EventPriority.WARN == volumeEventPriority
                || BaseEvent.EventPriority.ERROR == volumeEventPriority
                || BaseEvent.EventPriority.CRITICAL == volumeEventPriority) {
            logger.fine("Critical, error or warning volume event encountered: " + snapshotEvent);
        }

        logger.exiting(CLASS_NAME, "handleVolumeSnapShotEvent");
    }

    // A volume snapshot event has occurred
    private void handleVolumeSnapShotLifeCycleOperation(VolumeSnapshotEvent snapshotEvent) throws InterruptedException {
        logger.entering(CLASS_NAME, "handleVolumeSnapShotCreation", snapshotEvent);

        String snapshotId = snapshotEvent.getSnapshotId();
        String eventType = snapshotEvent.getEventType();

        // The status read here is stored only by the start branches; the end branches copy the
        // whole event instead.
        Snapshot.SnapshotStatus status = Snapshot.SnapshotStatus.getEnumValueFromString(snapshotEvent.getStatus());

        // Create in progress
        if ("snapshot.create.start".equals(eventType)) {
            // The first start for a snapshot wins, and later starts do not overwrite its status;
            // any event type other than the four matched here is ignored.
            if (!volumeSnapshotsInProgress.containsKey(snapshotId)) {

                logger.fine("Create in progress for volume snapshot: " + snapshotId);
                volumeSnapshotsInProgress.put(snapshotId, status);
            }
        }
        // Create complete
        else if ("snapshot.create.end".equals(eventType)) {
            // The end event is posted before the entry is removed, so a reader of the in-progress
            // map and the queue can see both at once briefly.
            logger.fine("Creation completed for volume snapshot: " + snapshotId);
            OpenStackVolumeEvent vEvent = new OpenStackVolumeEvent(snapshotEvent);
            volumeSnapshotsEventQueue.postEvent(vEvent);
            volumeSnapshotsInProgress.remove(snapshotId);
        }
        // Delete in progress
        else if ("snapshot.delete.start".equals(eventType)) {
            if (!volumeSnapshotsInProgress.containsKey(snapshotId)) {
                logger.fine("Delete in progress for volume snapshot: " + snapshotId);
                volumeSnapshotsInProgress.put(snapshotId, status);
            }
        }
        // Delete complete
        else if ("snapshot.delete.end".equals(eventType)) {
            logger.fine("Deletion completed for volume snapshot: " + snapshotId);
            OpenStackVolumeEvent vEvent = new OpenStackVolumeEvent(snapshotEvent);
            volumeSnapshotsEventQueue.postEvent(vEvent);
            volumeSnapshotsInProgress.remove(snapshotId);
        }

        logger.exiting(CLASS_NAME, "handleVolumeSnapShotCreation");
    }

    // A scheduler volume creation event has occurred
    private void handleSpecialVolumeEvent(MapMessage mapMessage, BaseEvent event) throws InterruptedException,
            OpenStackClientException {
        logger.entering(CLASS_NAME, "handleSpecialVolumeEvent", event);

        BaseEvent.EventPriority volumeEventPriority = event.getPriority();
        String volumeId = null;
        String state = null;
        JSONObject payloadJson = null;

        try {
            // Volume id and state come straight from the raw payload; if the payload is not a Map
            // both stay null and nothing is posted.
            Object payload = mapMessage.getObject("payload");

            if (payload instanceof Map) {
                logger.finest("Parsing event payload: " + event.getPayload());
                payloadJson = new JSONObject((Map) payload);

                if (null != payloadJson) {
                    volumeId = payloadJson.optString("volume_id");
                    state = payloadJson.optString("state");
                }
            }

        } catch (JSONException e) {
            // Both parse failures are wrapped in OpenStackClientException and rethrown, and
            // onMessage logs them as a failed notification.
            OpenStackClientException oe = new OpenStackClientException(e, MESSAGES,
                    "exception.parse.notification.event", event, e.getLocalizedMessage());
            logger.throwing(CLASS_NAME, "handleSpecialVolumeEvent", oe);
            throw oe;
        } catch (JMSException e) {
            OpenStackClientException oe = new OpenStackClientException(e, MESSAGES,
                    "exception.parse.notification.event", event, e.getLocalizedMessage());
            logger.throwing(CLASS_NAME, "handleSpecialVolumeEvent", oe);
            throw oe;
        }

        // Only an error priority volume creation event is posted
        if (BaseEvent.EventPriority.ERROR == volumeEventPriority && volumeId != null) {
            OpenStackVolumeEvent vEvent = new OpenStackVolumeEvent();
            vEvent.setVolumeId(volumeId);
            vEvent.setStatus(state);
            vEvent.setEventType(event.getEventType());
            volumeEventQueue.postEvent(vEvent);
        }

        logger.exiting(CLASS_NAME, "handleSpecialVolumeEvent");
    }

    // A volume event has occurred
    private void handleVolumeLifeCycleOperation(VolumeEvent volumeEvent) throws InterruptedException {
        // Handles start and end pairs for create, delete, resize, attach and detach. A start
        // records the volume with its status unless already tracked; the matching end posts the
        // whole event to the volume queue and drops the entry. Example: attach.start stores the
        // status, and attach.end posts and removes it.
        logger.entering(CLASS_NAME, "handleVolumeCreation", volumeEvent);

        String volumeId = volumeEvent.getVolumeId();
        String eventType = volumeEvent.getEventType();

        CinderVolume.VolumeStatus status = CinderVolume.VolumeStatus.getEnumValueFromString(volumeEvent.getStatus());

        // Create in progress
        if ("volume.create.start".equals(eventType)) {
            if (!volumesInProgress.containsKey(volumeId)) {

                logger.fine("Create in progress for volume: " + volumeId);
                volumesInProgress.put(volumeId, status);
            }
        }
        // Create complete
        else if ("volume.create.end".equals(eventType)) {
            logger.fine("Creation completed for volume: " + volumeId);
            OpenStackVolumeEvent vEvent = new OpenStackVolumeEvent(volumeEvent);
            volumeEventQueue.postEvent(vEvent);
            volumesInProgress.remove(volumeId);
        }
        // Delete in progress
        else if ("volume.delete.start".equals(eventType)) {
            if (!volumesInProgress.containsKey(volumeId)) {
                logger.fine("Delete in progress for volume: " + volumeId);
                volumesInProgress.put(volumeId, status);
            }
        }
        // Delete complete
        else if ("volume.delete.end".equals(eventType)) {
            logger.fine("Deletion completed for volume: " + volumeId);
            OpenStackVolumeEvent vEvent = new OpenStackVolumeEvent(volumeEvent);
            volumeEventQueue.postEvent(vEvent);
            volumesInProgress.remove(volumeId);
        }
        // Resize in progress
        else if ("volume.resize.start".equals(eventType)) {
            if (!volumesInProgress.containsKey(volumeId)) {
                logger.fine("Resize in progress for volume: " + volumeId);
                volumesInProgress.put(volumeId, status);
            }
        }
        // Resize complete
        else if ("volume.resize.end".equals(eventType)) {
            logger.fine("Resize completed for volume: " + volumeId);
            OpenStackVolumeEvent vEvent = new OpenStackVolumeEvent(volumeEvent);
            volumeEventQueue.postEvent(vEvent);
            volumesInProgress.remove(volumeId);
        }
        // Attach in progress
        else if ("volume.attach.start".equals(eventType)) {
            if (!volumesInProgress.containsKey(volumeId)) {
                logger.fine("Attach in progress for volume: " + volumeId);
                volumesInProgress.put(volumeId, status);
            }
        }
        // Attach complete
        else if ("volume.attach.end".equals(eventType)) {
            logger.fine("Attach completed for volume: " + volumeId);
            OpenStackVolumeEvent vEvent = new OpenStackVolumeEvent(volumeEvent);
            volumeEventQueue.postEvent(vEvent);
            volumesInProgress.remove(volumeId);
        }
        // Detach in progress
        else if ("volume.detach.start".equals(eventType)) {
            if (!volumesInProgress.containsKey(volumeId)) {
                logger.fine("Detach in progress for volume: " + volumeId);
                volumesInProgress.put(volumeId, status);
            }
        }
        // Detach complete
        else if ("volume.detach.end".equals(eventType)) {
            logger.fine("Detach completed for volume: " + volumeId);
            OpenStackVolumeEvent vEvent = new OpenStackVolumeEvent(volumeEvent);
            volumeEventQueue.postEvent(vEvent);
            volumesInProgress.remove(volumeId);
        }

        logger.exiting(CLASS_NAME, "handleVolumeCreation");
    }

    private void handleNetworkEvent(NetworkEvent networkEvent) {
        logger.entering(CLASS_NAME, "handleNetworkEvent");

        String networkEventType = networkEvent.getEventType();
        String networkId = networkEvent.getId();

        logger.fine("Handle network event: " + networkEventType);

        // Events without a type or with a null or empty network id are ignored; only the .end
        // phases change the cache.
        if (null != networkEventType && null != networkId && !networkId.isEmpty()) {
            // Create a Network cache entry
            if (networkEventType.equals("network.create.end")) {
                Network network = new Network(networkEvent);
                logger.fine("Creating network in cache: " + network);
                networkCache.updateResouce(network);
            }
            // Update a Network cache entry
            else if (networkEventType.equals("network.update.end")) {
                Network network = new Network(networkEvent);
                logger.fine("Updating network in cache: " + network);
                networkCache.updateResouce(network);
            }
            // Delete a Network cache entry
            else if (networkEventType.equals("network.delete.end")) {
                logger.fine("Deleting network from cache: " + networkId);
                networkCache.removeResouce(networkId);
            }
        }

        logger.exiting(CLASS_NAME, "handleNetworkEvent");
    }

    private void handleSubnetEvent(SubnetEvent subnetEvent) {
        logger.entering(CLASS_NAME, "handleSubnetEvent");

        String subnetEventType = subnetEvent.getEventType();
        String subnetId = subnetEvent.getId();

        logger.fine("Handle subnet event: " + subnetEventType);

        if (null != subnetEventType && null != subnetId && !subnetId.isEmpty()) {
            // Create a Subnet cache entry
            if (subnetEventType.equals("subnet.create.end")) {
                Subnet subnet = new Subnet(subnetEvent);
                logger.fine("Creating subnet in cache: " + subnet);
                subnetCache.updateResouce(subnet);
                // There have been changes to the associated network, so refresh it.
                refreshNeutronObject(subnet.getNetworkId(), RequestEvent.Type.REFRESH_NETWORK, 0);
            }
            // Update a Subnet cache entry
            else if (subnetEventType.equals("subnet.update.end")) {
                Subnet subnet = new Subnet(subnetEvent);
                logger.fine("Updating subnet in cache: " + subnet);
                subnetCache.updateResouce(subnet);
            }
            // Delete a Subnet cache entry
            else if (subnetEventType.equals("subnet.delete.end")) {
                logger.fine("Deleting subnet from cache: " + subnetId);

                // Deletion only acts on subnets already in the cache, because the network id to
                // refresh comes from the cached entry; the refresh is delayed by 2 seconds.
                Subnet subnet = subnetCache.getResource(subnetId);
                if (subnet != null) {
                    subnetCache.removeResouce(subnetId);
                    // The associated network has changed, so refresh it.
                    refreshNeutronObject(subnet.getNetworkId(), RequestEvent.Type.REFRESH_NETWORK, 2);
                }
            }
        }

        logger.exiting(CLASS_NAME, "handleSubnetEvent");
    }

    private void handlePortEvent(PortEvent portEvent) {
        logger.entering(CLASS_NAME, "handlePortEvent");

        String portEventType = portEvent.getEventType();
        String portId = portEvent.getId();

        logger.fine("Handle port event: " + portEventType);

        // Same rules as networks: only .end events with a non-empty id, with create and update
        // both upserting.
        if (null != portEventType && null != portId && !portId.isEmpty()) {
            // Create a Port cache entry
            if (portEventType.equals("port.create.end")) {
                Port port = new Port(portEvent);
                logger.fine("Creating port in cache: " + port);
                portCache.updateResouce(port);
            }
            // Update a Port cache entry
            else if (portEventType.equals("port.update.end")) {
                Port port = new Port(portEvent);
                logger.fine("Updating port in cache: " + port);
                portCache.updateResouce(port);
            }
            // Delete a Port cache entry
            else if (portEventType.equals("port.delete.end")) {
                logger.fine("Deleting port from cache: " + portId);
                portCache.removeResouce(portId);
            }
        }

        logger.exiting(CLASS_NAME, "handlePortEvent");
    }

    /**
     * Queues the request, then schedules one run of the Neutron collector after delay seconds;
     * each run is expected to take requests through getNeutronRequestEvent. A null id queues and
     * schedules nothing.
     */
    private void refreshNeutronObject(String id, RequestEvent.Type type, int delay) {
        logger.entering(CLASS_NAME, "refreshNeutronObject", id);

        if (id != null) {
            RequestEvent request = new RequestEvent(type, id);
            neutronRequestQueue.add(request);
            neutronCacheExecutor.schedule(neutronCacheCollector, delay, TimeUnit.SECONDS);
        }

        logger.exiting(CLASS_NAME, "refreshNeutronObject");
    }

    // An image lifecycle event has occurred
    private void handleImageCreation(ImageEvent imageEvent) throws InterruptedException {
        String imageId = imageEvent.getId();
        Image.ImageStatus imageStatus = imageEvent.getStatus();
        String imageEventType = imageEvent.getEventType();
        String imageType = null;
        // The image_type property is used only in the log messages below.
        if (imageEvent.getProperties() != null) {
            imageType = imageEvent.getProperties().getProperty("image_type");
        }

        // Handle "in-progress" image event types
        if (imagesInProgress.containsKey(imageId)) {
            OpenStackEvent osEvent = null;

            if ("image.update".equals(imageEventType) || "image.activate".equals(imageEventType)) {
                // Activated
                if (Image.ImageStatus.ACTIVE == imageStatus) {
                    logger.fine("Create " + imageType + " completed for image: " + imageId);
                    osEvent = new OpenStackEvent();
                    osEvent.setEventSourceId(imageId);
                    osEvent.setTenantId(imageEvent.getOwner());
                    osEvent.setEventType(OpenStackEvent.EventType.IMAGE_SNAPSHOT_COMPLETE);
                }
                // Failed
                else if (Image.ImageStatus.ERROR == imageStatus || Image.ImageStatus.KILLED == imageStatus) {
                    logger.fine("Create " + imageType + " failed for image: " + imageId);
                    osEvent = new OpenStackEvent();
                    osEvent.setEventSourceId(imageId);
                    osEvent.setTenantId(imageEvent.getOwner());
                    osEvent.setEventType(OpenStackEvent.EventType.IMAGE_SNAPSHOT_FAIL);
                }
            } else if ("image.delete".equals(imageEventType)) {
                logger.fine("Create " + imageType + " deleted for image: " + imageId);
                osEvent = new OpenStackEvent();
                osEvent.setEventSourceId(imageId);
                osEvent.setTenantId(imageEvent.getOwner());
                osEvent.setEventType(OpenStackEvent.EventType.IMAGE_SNAPSHOT_FAIL);
            }

            // The entry is removed before posting, so a second completion event for the same image
            // finds nothing tracked and posts nothing.
            if (osEvent != null) {
                // Remove the "in-progress" image
                imagesInProgress.remove(imageId);
                // Post the event
                imageEventQueue.postEvent(osEvent);
            }
        }
        // Track "in-progress" image event types
        if ("image.create".equals(imageEventType) || "image.upload".equals(imageEventType)
                && (Image.ImageStatus.SAVING == imageStatus || Image.ImageStatus.QUEUED == imageStatus)) {
            // Only the first start is timed; getExpiredImagesInProgress measures the 10 minute
            // timeout from this value.
            if (!imagesInProgress.containsKey(imageId)) {
                logger.fine("Create " + imageType + " in progress for image: " + imageId);
                // Add the "in-progress" tracking image
                imagesInProgress.put(imageId, new Date().getTime());
            }
        }
    }

    private void handleComputeInstanceEvent(ComputeInstanceEvent computeInstanceEvent) throws InterruptedException {
        logger.entering(CLASS_NAME, "handleComputeInstanceEvent", computeInstanceEvent);

        if (COMPUTE_INSTANCE_UNSUPPORTED_EVENT_TYPES.contains(computeInstanceEvent.getEventType())) {
            logger.fine("Ignoring unsupported compute instance event: " + computeInstanceEvent);
        }

        BaseEvent.EventPriority eventPriority = computeInstanceEvent.getPriority();
        // All three handlers see each INFO event and pick by type. Example: an update from BUILD
        // to ERROR for an untracked instance first yields DEPLOYMENT_CREATION and tracking from
        // the creation handler, then DEPLOYMENT_FAIL and untracking from the update handler;
        // create.sync similarly yields DEPLOYMENT_CREATION and DEPLOYMENT_STATUS_RESET.
        if (BaseEvent.EventPriority.INFO == eventPriority && computeInstanceEvent.getInstanceId() != null) {
            handleInstanceCreation(computeInstanceEvent);
            handleInstanceUpdate(computeInstanceEvent);
            handleInstanceDeletion(computeInstanceEvent);
        } else if (BaseEvent.EventPriority.WARN == eventPriority || BaseEvent.EventPriority.ERROR == eventPriority
                || BaseEvent.EventPriority.CRITICAL == eventPriority) {
            logger.fine("Critical, error or warn compute instance event encountered: " + computeInstanceEvent);
        }
        logger.exiting(CLASS_NAME, "handleComputeInstanceEvent");
    }

    private void handleInstanceCreation(ComputeInstanceEvent computeInstanceEvent) throws InterruptedException {
        OpenStackEvent osEvent = null;

        String instanceId = computeInstanceEvent.getInstanceId();
        Server.ServerStatus state = computeInstanceEvent.getState();
        Server.ServerStatus oldState = computeInstanceEvent.getOldState();
        String eventType = computeInstanceEvent.getEventType();

        // Track "in-progress" instance create event types
        if ("compute.instance.create.start".equals(eventType) || "compute.instance.create.sync".equals(eventType)
                || "compute.instance.update".equals(eventType) && Server.ServerStatus.ERROR == state
                && (Server.ServerStatus.BUILD == oldState || Server.ServerStatus.BUILDING == oldState)) {
            // An instance already tracked posts nothing here. The sync variant posts
            // DEPLOYMENT_CREATION and logs it as created without tracking it, while start or an
            // update to ERROR from BUILD tracks it and logs the deployment start.
            if (!instancesInProgress.contains(instanceId)) {
                osEvent = new OpenStackEvent(instanceId, computeInstanceEvent.getTenantId(),
                        OpenStackEvent.EventType.DEPLOYMENT_CREATION);
                if ("compute.instance.create.sync".equals(eventType)) {
                    logger.fine("Sync creation completed for instance: " + instanceId);
                    updateDeploymentLogs("log.deployment.state.msg", instanceId,
                            MESSAGES.getString("deployment.created"), computeInstanceEvent.getTimestamp());
                } else {
                    logger.fine("Create in progress for instance: " + instanceId);
                    instancesInProgress.add(instanceId);
                    updateDeploymentLogs("log.deployment.state.msg", instanceId,
                            MESSAGES.getString("deployment.start"), computeInstanceEvent.getTimestamp());
                }
            }
        }
        // Handle "in-progress" instance event types
        else if ("compute.instance.create.end".equals(eventType)) {
            // Success is posted for every create end, tracked or not, and the id leaves the
            // in-progress set so later updates can raise status resets.
            logger.fine("Creation completed for instance: " + instanceId);
            osEvent = new OpenStackEvent();
            osEvent.setEventSourceId(instanceId);
            osEvent.setTenantId(computeInstanceEvent.getTenantId());
            osEvent.setEventType(OpenStackEvent.EventType.DEPLOYMENT_EXECUTION_SUCCESSFUL);
            updateDeploymentLogs("log.deployment.state.msg", instanceId,
                    MESSAGES.getString("deployment.successful"), computeInstanceEvent.getTimestamp());
            // Remove the "in-progress" instance
            instancesInProgress.remove(instanceId);

            // Neutron: refresh the ports of this instance that are still down.
            List<Port> listPorts = portCache.getPortsForInstance(instanceId);
            // Ports of the new instance that Neutron still reports as DOWN are each queued for an
            // immediate refresh, so the port cache picks up their new status.
            if (listPorts != null && listPorts.size() > 0) {
                for (Port port : listPorts) {
                    if (port.getStatus() != null && port.getStatus().equals("DOWN")) {
                        logger.fine("Refresh port " + port.getId() + " for instance " + instanceId);
                        refreshNeutronObject(port.getId(), RequestEvent.Type.REFRESH_PORT, 0);
                    }
                }
            }
        }
        // Post the event
        if (null != osEvent) {
            deploymentEventQueue.postEvent(osEvent);
        }
    }

    private void handleInstanceUpdate(ComputeInstanceEvent computeInstanceEvent) throws InterruptedException {
        OpenStackEvent osEvent = null;

        String eventType = computeInstanceEvent.getEventType();
        String instanceId = computeInstanceEvent.getInstanceId();

        if ("compute.instance.update".equals(eventType)) {
            osEvent = new OpenStackEvent();
            osEvent.setEventSourceId(instanceId);
            osEvent.setTenantId(computeInstanceEvent.getTenantId());

            // A fresh entry into ERROR from any state but BUILD or BUILDING is reported as
            // DEPLOYMENT_IN_ERROR and ends any migration tracking; from BUILD or BUILDING it is a
            // failed creation.
            if (Server.ServerStatus.ERROR == computeInstanceEvent.getState()
                    && Server.ServerStatus.ERROR != computeInstanceEvent.getOldState()) {
                if (Server.ServerStatus.BUILD != computeInstanceEvent.getOldState()
                        && Server.ServerStatus.BUILDING != computeInstanceEvent.getOldState()) {
                    instancesMigrating.remove(instanceId);
                    instancesMigrationSuccessful.remove(instanceId);
                    osEvent.setEventType(OpenStackEvent.EventType.DEPLOYMENT_IN_ERROR);
                } else {
                    logger.fine("Creation failed for instance: " + instanceId);
                    osEvent.setEventType(OpenStackEvent.EventType.DEPLOYMENT_FAIL);
                    instancesInProgress.remove(instanceId);
                    updateDeploymentLogs("log.deployment.state.msg", instanceId,
                            MESSAGES.getString("deployment.failed"), computeInstanceEvent.getTimestamp());
                }
            } else if (Server.ServerTaskState.MIGRATING == computeInstanceEvent.getNewTaskState()
                    && Server.ServerTaskState.NONE == computeInstanceEvent.getOldTaskState()) {
                if (!instancesMigrating.contains(instanceId)) {
                    osEvent.setEventType(OpenStackEvent.EventType.DEPLOYMENT_MIGRATION_STARTED);
                    instancesMigrating.add(instanceId);
                } else {
                    // Must be a redundant update, which insures the instance will be refreshed.
                    osEvent.setEventType(OpenStackEvent.EventType.COMPUTE_INSTANCE_UPDATE);
                }
            } else if (Server.ServerTaskState.NONE == computeInstanceEvent.getNewTaskState()
                    && Server.ServerTaskState.MIGRATING == computeInstanceEvent.getOldTaskState()) {
                // When the task state returns to NONE, the migration is complete if a post start
                // event was seen while migrating and failed otherwise. Example: MIGRATING to NONE
                // with the success marker set posts DEPLOYMENT_MIGRATION_COMPLETE, and both
                // markers are cleared.
                if (instancesMigrating.contains(instanceId)) {
                    if (instancesMigrationSuccessful.contains(instanceId)) {
                        osEvent.setEventType(OpenStackEvent.EventType.DEPLOYMENT_MIGRATION_COMPLETE);
                    } else {
                        osEvent.setEventType(OpenStackEvent.EventType.DEPLOYMENT_MIGRATION_FAILED);
                    }
                    instancesMigrationSuccessful.remove(instanceId);
                    instancesMigrating.remove(instanceId);
                } else {
                    // Must be a redundant update, which insures the instance will be refreshed.
                    osEvent.setEventType(OpenStackEvent.EventType.COMPUTE_INSTANCE_UPDATE);
                }
            } else {
                // A changed state from a real previous state, for an instance not being created
                // and not entering BUILD, BUILDING or DELETED, posts DEPLOYMENT_STATUS_RESET
                // before the update event; for example ERROR to a state outside those three.
                if ((computeInstanceEvent.getState() != computeInstanceEvent.getOldState())
                        && (Server.ServerStatus.NONE != computeInstanceEvent.getOldState())
                        && !instancesInProgress.contains(instanceId)
                        && Server.ServerStatus.BUILD != computeInstanceEvent.getState()
                        && Server.ServerStatus.BUILDING != computeInstanceEvent.getState()
                        && Server.ServerStatus.DELETED != computeInstanceEvent.getState()) {
                    logger.fine("Status reset from " + computeInstanceEvent.getOldState() + " to "
                            + computeInstanceEvent.getState() + " for instance: " + instanceId);
                    OpenStackEvent osStatusResetEvent = new OpenStackEvent();
                    osStatusResetEvent.setEventSourceId(instanceId);
                    osStatusResetEvent.setTenantId(computeInstanceEvent.getTenantId());
                    osStatusResetEvent.setEventType(OpenStackEvent.EventType.DEPLOYMENT_STATUS_RESET);
                    // Post the status reset event
                    deploymentEventQueue.postEvent(osStatusResetEvent);
                }

                osEvent.setEventType(OpenStackEvent.EventType.COMPUTE_INSTANCE_UPDATE);

                // Task state changes are added to the deployment log only for instances still
                // being created and only when the new task state is not NONE.
                if (computeInstanceEvent.getNewTaskState() != computeInstanceEvent.getOldTaskState()) {
                    if (!(computeInstanceEvent.getNewTaskState().toString().equalsIgnoreCase(Server.ServerTaskState.NONE.toString()))
                            && (instancesInProgress.contains(instanceId))) {
                        // Log the new task state of the instance being created
                        updateDeploymentLogs("log.deployment.task.state.msg", instanceId,
                                computeInstanceEvent.getNewTaskState().toString(), computeInstanceEvent.getTimestamp());
                    }
                }
                // Instance in building state but not tracked yet, so skip the update.
                if ((Server.ServerStatus.BUILD == computeInstanceEvent.getState() || Server.ServerStatus.BUILDING == computeInstanceEvent
                        .getState()) && !instancesInProgress.contains(instanceId)) {
                    logger.fine("Ignoring early update event for new instance: " + instanceId);
                    osEvent = null;
                }
            }
        }
        // Handle generic compute instance update event types
        else if ("compute.instance.live_migration.post.dest.sync".equals(eventType)) {
            osEvent = new OpenStackEvent(instanceId, computeInstanceEvent.getTenantId(),
                    OpenStackEvent.EventType.DEPLOYMENT_MIGRATION_COMPLETE);
        } else if ("compute.instance.live_migration._rollback.sync".equals(eventType)) {
            osEvent = new OpenStackEvent(instanceId, computeInstanceEvent.getTenantId(),
                    OpenStackEvent.EventType.DEPLOYMENT_MIGRATION_FAILED);
        } else if (COMPUTE_INSTANCE_BASIC_UPDATE_EVENT_TYPES.contains(eventType)) {
            osEvent = new OpenStackEvent(instanceId, computeInstanceEvent.getTenantId(),
                    OpenStackEvent.EventType.COMPUTE_INSTANCE_UPDATE);
        } else if (COMPUTE_INSTANCE_SPECIAL_UPDATE_EVENT_TYPES.contains(eventType)) {
            osEvent = new OpenStackEvent();
            osEvent.setEventSourceId(instanceId);
            osEvent.setTenantId(computeInstanceEvent.getTenantId());
            osEvent.setEventType(eventType);
        } else if (COMPUTE_INSTANCE_RESIZE_START_EVENT_TYPES.contains(eventType)) {
            osEvent = new OpenStackEvent();
            osEvent.setEventSourceId(instanceId);
            osEvent.setTenantId(computeInstanceEvent.getTenantId());
            osEvent.setEventType(OpenStackEvent.EventType.COMPUTE_INSTANCE_RESIZE_START);
        } else if (COMPUTE_INSTANCE_RESIZE_END_EVENT_TYPES.contains(eventType)) {
            osEvent = new OpenStackEvent();
            osEvent.setEventSourceId(instanceId);
            osEvent.setTenantId(computeInstanceEvent.getTenantId());
            osEvent.setEventType(OpenStackEvent.EventType.COMPUTE_INSTANCE_RESIZE_END);
        } else if ("compute.instance.create.sync".equals(eventType)) {
            osEvent = new OpenStackEvent(instanceId, computeInstanceEvent.getTenantId(),
                    OpenStackEvent.EventType.DEPLOYMENT_STATUS_RESET);
        }
        // Checked apart from the chain above, since these two start types are also in the basic
        // update list and are posted as COMPUTE_INSTANCE_UPDATE; the marker is only set while the
        // instance is tracked as migrating.
        if (("compute.instance.live_migration.post.dest.start".equals(eventType)
                || "compute.instance.live_migration._post.start".equals(eventType))
                && instancesMigrating.contains(instanceId)) {
            // Note any "successful" migration events.
            instancesMigrationSuccessful.add(instanceId);
        }
        // Post the event
        if (null != osEvent) {
            deploymentEventQueue.postEvent(osEvent);
        }
    }

    private void handleInstanceDeletion(ComputeInstanceEvent computeInstanceEvent) throws InterruptedException {
        String instanceId = computeInstanceEvent.getInstanceId();

        String eventType = computeInstanceEvent.getEventType();

        // Instance deleted, either by a delete end or a synchronous delete notification
        if ("compute.instance.delete.end".equals(eventType) || "compute.instance.delete.sync".equals(eventType)) {
            logger.fine("Delete completed for instance: " + instanceId);
            OpenStackEvent osEvent = new OpenStackEvent();
            osEvent.setEventSourceId(instanceId);
            osEvent.setTenantId(computeInstanceEvent.getTenantId());
            osEvent.setEventType(OpenStackEvent.EventType.DEPLOYMENT_DELETION);
            // Remove the "in-progress" instance if exists
            instancesInProgress.remove(instanceId);
            instancesMigrating.remove(instanceId);
            instancesMigrationSuccessful.remove(instanceId);
            instancesDeploymentLogs.remove(instanceId);
            // Post the event
            deploymentEventQueue.postEvent(osEvent);
        }
    }

    /**
     * Formats the message with the branded OpenStack name, the event timestamp and the value, and
     * appends it to any existing history. Example: an existing entry A followed by a new line B
     * stores A, newline, B.
     */
    private void updateDeploymentLogs(String msg, String id, String value, String timeStamp) {
        // Generate the new log info with the time stamp, log message
        String newLog = MESSAGES.getString(msg,
                new Object[] { BrandingInfo.getInstance().getOpenStackName(), timeStamp, value });
        if (instancesDeploymentLogs.containsKey(id)) {
            String oldLog = instancesDeploymentLogs.get(id);
            newLog = oldLog + "\n" + newLog;
        }
        // save the new log info
        instancesDeploymentLogs.put(id, newLog);
    }

    /**
     * A null id returns null rather than querying the map; an unknown id also yields null.
     */
    public String getCachedDeploymentLogs(String serverId) {
        String deploymentLogs = null;
        if (null != serverId) {
            deploymentLogs = instancesDeploymentLogs.get(serverId);
        }
        return deploymentLogs;
    }

    /**
     * Copies each server's log history onto it, setting null for servers with no history; servers
     * must not be null.
     */
    public void setDeploymentsLogs(Servers servers) {
        List<Server> sList = servers.getServers();
        for (Server server : sList) {
            String dlogs = getCachedDeploymentLogs(server.getId());
            server.setDeploymentLogs(dlogs);
        }
    }

    // A generic event queue to block wait on for a particular type of events
    private class EventQueue<T extends OpenStackEvent> {
        /**
         * Unbounded, so the put in postEvent never blocks the listener thread.
         */
        private BlockingQueue<T> eventQueue = null;
        /**
         * Volatile because listener threads read it in postEvent while the waiting thread writes
         * it in waitForEvent.
         */
        private volatile boolean eventQueueEnabled = false;
        /**
         * The resume event type placed at the head of the queue each time it is re-enabled.
         */
        private OpenStackEvent.EventType enabledEventType = null;
        /**
         * Used to create the resume event reflectively, which needs T to have an accessible
         * no-argument constructor.
         */
        private Class<T> cls;

        public EventQueue(OpenStackEvent.EventType enabledEventType, Class<T> cls) {
            eventQueue = new LinkedBlockingQueue<T>();
            eventQueueEnabled = false;
            this.enabledEventType = enabledEventType;
            this.cls = cls;
        }

        /**
         * Wait for an event.
         * 
         * @param timeout
         *            - the maximum time in seconds to wait for an event
         * @throws InterruptedException
         **/
        public T waitForEvent(long timeout) throws InterruptedException {
            // On enable, stale events are discarded and a resume event is queued first, so the
            // first call after construction or after a shutdown returns that event at once and
            // later events follow in posting order.
            logger.entering(CLASS_NAME, "waitForEvent", timeout);
            // Has the queue been enabled?
            if (!eventQueueEnabled) {
                // Enable the queue
                logger.fine("Re-enabling the event queue.");
                eventQueue.clear();
                try {
                    T enabledEvent = cls.newInstance();
                    enabledEvent.setEventType(enabledEventType);
                    eventQueue.add(enabledEvent);
                    eventQueueEnabled = true;
                } catch (IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                }
            }
            // Wait for an event
            Date waitStart = new Date();
            // Returns null when no event arrives within timeout seconds; a timeout of zero returns
            // immediately.
            T event = eventQueue.poll(timeout, TimeUnit.SECONDS);
            Date waitComplete = new Date();
            logger.finer("Wait time on event queue: " + (waitComplete.getTime() - waitStart.getTime()));

            // Did we receive a shutdown?
            if (event != null && OpenStackEvent.EventType.SHUTDOWN_WAIT_THREAD == event.getEventType()) {
                // Yes, disable the event queue
                logger.fine("Disabling the event queue.");
                eventQueueEnabled = false;
                eventQueue.clear();
            }

            logger.exiting(CLASS_NAME, "waitForEvent", event);
            return event;
        }

        /**
         * Post an event to the the event queue but only if the event queue is enabled.
         * 
         * @param event
         *            the event to queue
         * @throws InterruptedException
         **/
        public void postEvent(T event) throws InterruptedException {
            // Events posted while the queue is disabled, and null events, are discarded without
            // notice.
            if (eventQueueEnabled && event != null) {
                this.eventQueue.put(event);
            }
        }
    }

    /**
     * Get a list of images from the images in progress cache which
     * has expired, and cannot return to active state by themselves
     **/
    public Set<String> getExpiredImagesInProgress() {
        logger.entering(CLASS_NAME, "getExpiredImagesInProgress");
        Set<String> expiredImages = new HashSet<>();
        // The map is locked for the whole loop, because entries can be added or removed
        // concurrently by notification handling.
        synchronized (imagesInProgress) {
        for (String imageId : imagesInProgress.keySet()) {
            // Get this entry's entry time
            long nowTime = new Date().getTime();
            Long imageUpdateTime = imagesInProgress.get(imageId);

            // The timeout is 10 minutes, 600000 ms. Example: an entry started at t=0 and checked
            // at t=600001 is reported and its time set to 600001, so it is reported again only
            // after another 10 minutes unless removed.
            if (imageUpdateTime != null  && nowTime > imageUpdateTime + DEFAULT_INPROGRESS_IMAGE_TIMEOUT_IN_MINUTES * 60 * 1000) {
                // Expired image in progress entry
                expiredImages.add(imageId);
                // Updates the time in the map 
                if (null == imagesInProgress.put(imageId, nowTime)) {
                    // Inconsistent state - remove the new entry from the cache
                    imagesInProgress.remove(imageId);
                }
            }
        }
        }
        logger.exiting(CLASS_NAME, "getExpiredImagesInProgress", expiredImages);
        return expiredImages;
    }

    /**
     * Delete this specified image entry from the image in progress cache 
     *
     * @param images
     *            the specified image entries to delete
     **/
    public void deleteImagesInProgress(Set<String> images) {
        logger.entering( CLASS_NAME, "deleteImagesInProgress", images);
        // Ids that are not tracked are ignored; a null set causes a NullPointerException in the
        // loop.
        for (String imageId : images) {
            imagesInProgress.remove(imageId);
        }
        logger.exiting( CLASS_NAME, "deleteImagesInProgress");
    }

    /**
     * Get the volumes in-progress
     *
     * @return volumes in-progress
     **/
    public Map<String, CinderVolume.VolumeStatus> getVolumesInProgress() {
        // Returns the live synchronized map, not a copy, so changes from the listener are visible
        // to the caller, and iterating it needs a lock on the map.
        logger.entering(CLASS_NAME, "getVolumesInProgress");
        logger.exiting(CLASS_NAME, "getVolumesInProgress");
        return volumesInProgress;
    }

    /**
     * Delete the specified volumes from the in-progress cache
     *
     * @param volumes
     *            the volumes to delete
     **/
    public void deleteVolumesInProgress(Set<String> volumes) {
        logger.entering(CLASS_NAME, "deleteVolumesInProgress");
        // Ids not present in the map are ignored.
        for (String vId : volumes) {
            volumesInProgress.remove(vId);
        }
        logger.exiting(CLASS_NAME, "deleteVolumesInProgress");
    }

    /**
     * Get the volume snapshots in-progress
     *
     * @return volume snapshots in-progress
     **/
    public Map<String, Snapshot.SnapshotStatus> getVolumeSnapshotsInProgress() {
        // Also the live synchronized map; removals through deleteVolumeSnapshotsInProgress or by
        // the listener show up in it at once.
        logger.entering(CLASS_NAME, "getVolumeSnapshotsInProgress");
        logger.exiting(CLASS_NAME, "getVolumeSnapshotsInProgress");
        return volumeSnapshotsInProgress;
    }

    /**
     * Delete the specified volume snapshots from the in-progress cache
     *
     * @param snapshots
     *            the volume snapshots to delete
     **/
    public void deleteVolumeSnapshotsInProgress(Set<String> snapshots) {
        logger.entering(CLASS_NAME, "deleteVolumeSnapshotsInProgress");
        for (String vId : snapshots) {
            volumeSnapshotsInProgress.remove(vId);
        }
        logger.exiting(CLASS_NAME, "deleteVolumeSnapshotsInProgress");
    }
}
