/*
 * Simulates an OpenStack client entirely in memory: most calls read or change the
 * OpenStackMockDataModel held in mockDataModel, and list results are wrapped in resource objects
 * stamped with a canned 200 response. Server lifecycle methods first check the server's current
 * status, then pass the transition to performServerAction. Because ACTIONS_ARE_ASYNC is true, that
 * runs a ServerActionTask on a fresh single-thread executor, which sleeps a fixed delay before
 * writing the new status and power state back to the model. The sendAdmin*Request methods route a
 * resource URI by regular expression to flavor, flavor extra spec and image handlers, which parse
 * JSON bodies and build JSON replies through the nested marshaller classes. Three blocking queues
 * back the event wait methods, and the only events this class puts on them are
 * SHUTDOWN_WAIT_THREAD markers that release waiting threads.
 */
package com.ibm.cfs.openstack.client.mock.internal;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.OpenStackServerOperationStatusVerifier;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.Log;
import com.ibm.cfs.openstack.client.impl.internal.Messages;
import com.ibm.cfs.openstack.client.io.parsers.internal.ImageParser;
import com.ibm.cfs.openstack.client.resources.AvailabilityZones;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolume.VolumeStatus;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;
import com.ibm.cfs.openstack.client.resources.ConsoleLog;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.FlavorExtraSpecs;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Hypervisor.HypervisorType;
import com.ibm.cfs.openstack.client.resources.HypervisorServers;
import com.ibm.cfs.openstack.client.resources.HypervisorStats;
import com.ibm.cfs.openstack.client.resources.Hypervisors;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.Images;
import com.ibm.cfs.openstack.client.resources.Keypair;
import com.ibm.cfs.openstack.client.resources.Keypairs;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Networks;
import com.ibm.cfs.openstack.client.resources.OpenStackEvent;
import com.ibm.cfs.openstack.client.resources.OpenStackEvent.EventType;
import com.ibm.cfs.openstack.client.resources.OpenStackVolumeEvent;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.SecurityGroup;
import com.ibm.cfs.openstack.client.resources.SecurityGroups;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Server.ServerStatus;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.openstack.client.resources.ServerSettings;
import com.ibm.cfs.openstack.client.resources.ServerUsage;
import com.ibm.cfs.openstack.client.resources.Servers;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Snapshot.SnapshotStatus;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.openstack.client.resources.Subnets;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.TenantUsage;
import com.ibm.cfs.openstack.client.resources.Volume;
import com.ibm.cfs.openstack.client.resources.VolumeAttachments;
import com.ibm.cfs.openstack.client.resources.Volumes;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * In-memory mock implementation of the OpenStack client.
 */
public class OpenStackMockMemoryClient implements OpenStackClient {

    /**
     * Shared logger for the entering/exiting traces in every method and for the severe messages
     * written when a background server action fails.
     */
    private final static Logger logger = Log.getInstance();

    /**
     * Passed as the source class to every trace call and to the OpenStackClientUtils error
     * helpers, so their messages name this class.
     */
    private final static String CLASS_NAME = OpenStackMockMemoryClient.class.getName();

    //Get the localizable messages
    protected final static LocalizedMessages MESSAGES = Messages.getInstance();

    // the tenant and domain names
    public static final String DEFAULT_TENANT_NAME = "admin";
    public static final String PUBLIC_TENANT_NAME  = "Public";
    public static final String DEFAULT_DOMAIN_NAME = "Default";
    public static final String DEFAULT_DOMAIN_ID   = "default";

    /**
     * Joins several allowed statuses into the one expected-status text given to
     * processInvalidServerStatusError; for example startServer passes STOPPED, the separator, then
     * SHUTOFF.
     */
    private static final String STATUS_SEPARATOR = ", ";

    // whether the server actions are async or not.
    // true - perform the action async and return success
    // false - perform the action and return the result
    private static final boolean ACTIONS_ARE_ASYNC = true;

    // milliseconds to sleep when performing server actions
    private static final long DEPLOY_TIME_IN_MILLISECONDS = 15000;
    /**
     * Each of these delays is slept inside performSyncServerAction before the matching state
     * change is written. In async mode the sleep happens on a worker thread, so the caller returns
     * at once while the server keeps its old status for the whole delay.
     */
    private static final long DELETE_TIME_IN_MILLISECONDS = 10000;
    private static final long START_TIME_IN_MILLISECONDS = 5000;
    private static final long STOP_TIME_IN_MILLISECONDS = 5000;
    private static final long SUSPEND_TIME_IN_MILLISECONDS = 5000;
    private static final long RESUME_TIME_IN_MILLISECONDS = 5000;
    private static final long PAUSE_TIME_IN_MILLISECONDS = 5000;
    private static final long UNPAUSE_TIME_IN_MILLISECONDS = 5000;
    private static final long POWERON_TIME_IN_MILLISECONDS = 10000;
    private static final long POWEROFF_TIME_IN_MILLISECONDS = 10000;
    private static final long REBOOT_TIME_IN_MILLISECONDS = 12000;
    private static final long RESIZE_TIME_IN_MILLISECONDS = 10000;
    private static final long BACKUP_TIME_IN_MILLISECONDS = 15000;
    /**
     * Live migration has the longest delay, so a server that migrateOnServer has set to MIGRATING
     * stays in that status for about 60 seconds before the model's migrateServer is called.
     */
    private static final long LIVEMIGRATE_TIME_IN_MILLISECONDS = 60000;
    private static final long ACTIVATING_TIME_IN_MILLISECONDS = 10000;
    /**
     * A POWERVM create sleeps ACTIVATING_TIME_IN_MILLISECONDS (10000) and then this value (15000),
     * so its task state returns to NONE about 25 seconds after createServer, against 15 seconds
     * for other hypervisor types.
     */
    private static final long POWERVM_DEPLOY_TIME_IN_MILLISECONDS = 15000;
    /**
     * Fixed id given to the single port that getPortsByServerUuid returns, whatever server uuid is
     * asked for.
     */
    private static final String MOCK_PORT_ID = "fc39204d-8572-4639-a953-5330679c4fc5";
    
    // typical success response
    private Response SUCCESS_RESPONSE = new Response(200, "");

    // typical error response
    private Response ERROR_RESPONSE = new Response(500, "{\"computeFault\": {\"code\": 500, \"message\": \"Fault!\", \"details\": \"This is a mock error response.\"}}");

    /**
     * 404 reply passed to processServiceRequestException when a lookup by id finds nothing, as in
     * getImage, getServer, getSubnets and updateNetwork; getFlavor uses the 500 ERROR_RESPONSE for
     * the same case.
     */
    private Response NOT_FOUND_RESPONSE = new Response(404, "{\"computeFault\": {\"code\": 404, \"message\": \"Fault!\", \"details\": \"This is a mock not found response.\"}}");

    /**
     * Holds every mock resource. The constructor creates it, and the worker threads started by
     * performAsyncServerAction read and write this same object.
     */
    private OpenStackMockDataModel mockDataModel;

    // A thread safe blocking queue
    private BlockingQueue<OpenStackEvent> imageEventQueue = null;

    // A thread safe blocking queue
    private BlockingQueue<OpenStackEvent> deploymentEventQueue = null;

    /**
     * waitForVolumeSnapshotEvent reads this same queue. A poll removes the event it returns, so
     * shutdown() queues one marker for each of the two waiters.
     */
    private BlockingQueue<OpenStackVolumeEvent> volumeEventQueue = null;

   /** 
    * Regular Expressions for RESTful Service URLs
    */  
    private static final String RES_URL_FLAVORS 			 = "/flavors(\\?[^/]*)?";
    /**
     * These patterns are applied with Pattern.matches, so the whole URI must match. Because [^/]*
     * cannot cross a slash, "/flavors/7/os-extra_specs" does not match RES_URL_FLAVOR, but
     * "/flavors/detail" does. That is why sendAdminGetRequest tests the detail and list patterns
     * first.
     */
    private static final String RES_URL_FLAVORS_DETAIL 		 = "/flavors/detail(\\?[^/]*)?";
    private static final String RES_URL_FLAVOR 				 = "/flavors/[^/]*";
    /**
     * The optional "(\\?[^/]*)?" group allows a trailing query string, so
     * "/flavors/7/os-extra_specs?x=1" still matches and is handled as the whole spec set.
     */
    private static final String RES_URL_FLAVOR_EXTRA_SPECS 	 = "/flavors/[^/]*/os-extra_specs(\\?[^/]*)?";
    private static final String RES_URL_FLAVOR_EXTRA_SPEC 	 = "/flavors/[^/]*/os-extra_specs/[^/]*";
    /**
     * sendAdminPostRequest compares RES_URL_IMAGES with equals rather than as a pattern, so only
     * the exact text "/images" creates an image. RES_URL_IMAGE needs one more segment, as in
     * "/images/abc".
     */
    private static final String RES_URL_IMAGES                = "/images";
    private static final String RES_URL_IMAGE                 = RES_URL_IMAGES + "/[^/]*";
    /**
     * Matched with Pattern.matches like the others, so a URI is treated as the license resource
     * only when it is exactly the text "licensing".
     */
    private static final String RES_URL_LICENSE              = "licensing";

    /**
     * Each queue is an unbounded LinkedBlockingQueue, so the put calls in the shutdown methods
     * never block waiting for space.
     */
    public OpenStackMockMemoryClient() {
        mockDataModel = new OpenStackMockDataModel();
        imageEventQueue = new LinkedBlockingQueue<OpenStackEvent>();
        deploymentEventQueue = new LinkedBlockingQueue<OpenStackEvent>();
        volumeEventQueue = new LinkedBlockingQueue<OpenStackVolumeEvent>();
    }

    /**
     * Performs no check at all, so against this mock the cloud always counts as reachable.
     */
    @Override
    public void pingCloud() throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "pingCloud");

        logger.exiting(CLASS_NAME, "pingCloud");
    }

    /**
     * Waits up to timeout seconds (30 means at most 30 s) and returns null if nothing arrives. A
     * successful poll removes the event, so when several threads wait, only one receives each
     * event or marker.
     */
    @Override
    public OpenStackEvent waitForImageEvent(long timeout) throws InterruptedException {
        logger.entering(CLASS_NAME,"waitForImageEvent",timeout);

        OpenStackEvent event = this.imageEventQueue.poll(timeout,TimeUnit.SECONDS);

        logger.exiting(CLASS_NAME,"waitForImageEvent");

        return event;
    }

    /**
     * Same poll semantics on the deployment queue: the timeout is in seconds, the result is null
     * on expiry, and the returned event is removed from the queue.
     */
    @Override
    public OpenStackEvent waitForDeploymentEvent(long timeout) throws InterruptedException {
        logger.entering(CLASS_NAME, "waitForDeploymentEvent", timeout);

        OpenStackEvent event =  this.deploymentEventQueue.poll(timeout, TimeUnit.SECONDS);

        logger.exiting(CLASS_NAME, "waitForDeploymentEvent");

        return event;
    }
    
    /**
     * Polls the volume queue, which waitForVolumeSnapshotEvent also reads, so the two callers
     * compete for each event; the result is null after timeout seconds with nothing queued.
     */
    @Override
	public OpenStackVolumeEvent waitForVolumeEvent(long timeout)
			throws InterruptedException {
		logger.entering(CLASS_NAME, "waitForVolumeEvent", timeout);

        OpenStackVolumeEvent event =  this.volumeEventQueue.poll(timeout, TimeUnit.SECONDS);

        logger.exiting(CLASS_NAME, "waitForVolumeEvent");
		return event;
	}

    /**
     * Queues one marker; the next waitForImageEvent poll returns it with event type
     * SHUTDOWN_WAIT_THREAD, and any events queued earlier are returned first because the queue is
     * FIFO.
     */
    @Override
    public void shutdownWaitForImageEvent() throws InterruptedException {
        logger.entering(CLASS_NAME,"shutdownWaitForImageEvent");

        OpenStackEvent event = new OpenStackEvent();
        event.setEventType(EventType.SHUTDOWN_WAIT_THREAD);
        this.imageEventQueue.put(event);

        logger.exiting(CLASS_NAME, "shutdownWaitForImageEvent");
    }

    @Override
    public void shutdownWaitForDeploymentEvent() throws InterruptedException {
        logger.entering(CLASS_NAME, "shutdownWaitForDeploymentEvent");

        OpenStackEvent event = new OpenStackEvent();
        event.setEventType(EventType.SHUTDOWN_WAIT_THREAD);
        this.deploymentEventQueue.put(event);

        logger.exiting(CLASS_NAME, "shutdownWaitForDeploymentEvent");
    }
    
    /**
     * Queues one marker on the shared volume queue; whichever of waitForVolumeEvent or
     * waitForVolumeSnapshotEvent polls next receives it.
     */
    @Override
	public void shutdownWaitForVolumeEvent() throws InterruptedException {
		logger.entering(CLASS_NAME, "shutdownWaitForDeploymentEvent");

        OpenStackVolumeEvent event = new OpenStackVolumeEvent();
        event.setEventType(EventType.SHUTDOWN_WAIT_THREAD);
        this.volumeEventQueue.put(event);

        logger.exiting(CLASS_NAME, "shutdownWaitForDeploymentEvent");
	}

    /**
     * Only queues markers and returns; it does not wait for the waiting threads to stop, and it
     * leaves any server action tasks that are still sleeping to finish on their own threads.
     */
    @Override
    public void shutdown() throws InterruptedException {
        logger.entering(CLASS_NAME, "shutdown");

        // shutdown the wait threads
        shutdownWaitForDeploymentEvent();
        shutdownWaitForImageEvent();
        // the volume and volume snapshot waiters share one queue, so each needs its own marker
        shutdownWaitForVolumeEvent();
        shutdownWaitForVolumeEvent();
        logger.exiting(CLASS_NAME, "shutdown");
    }

    /**
     * Wraps the model's image list as it is, with no filtering by owner or visibility, and stamps
     * the shared SUCCESS_RESPONSE.
     */
    @Override
    public Images getImages() throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "getImages");

        Images images = new Images();
        List<Image> imagesList = mockDataModel.getImages();
        images.setImages(imagesList);
        images.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "getImages", images.getImages().size());

        return images;
    }

    /**
     * A null uuid is reported through processIllegalArgumentException and an unknown one with
     * NOT_FOUND_RESPONSE; a found image is returned as the model gave it.
     */
    @Override
    public Image getImage(String imageUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getImage", imageUuid);

        if (imageUuid == null) {

            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "getImage",
                                                                 MESSAGES.getString("log.severe.image.uuid.is.null"));

        }

        Image image = mockDataModel.getImage(imageUuid);
        if(image == null) {
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getImage", NOT_FOUND_RESPONSE);
        }
        logger.exiting(CLASS_NAME, "getImage", image);

        return image;
    }
    
    /**
     * Renames the image by changing the object the model returned; unlike renameServer it makes no
     * further model call to store the change.
     */
    @Override
    public void updateImageName(String imageUuid, String newImageName)
            throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "updateImageName", new Object[] { imageUuid,
                newImageName });
        Assertions.assertNotNull(String.class, "imageUuid", imageUuid);
        Assertions.assertNotNull(String.class, "newImageName", newImageName);
        Image image = mockDataModel.getImage(imageUuid);
        if(image == null){
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "updateImageName", NOT_FOUND_RESPONSE);            
        }
        image.setName(newImageName);
        logger.exiting(CLASS_NAME, "updateImageName");
    }  	
    
    /**
     * Sets the image owner to the given tenant id without checking that a tenant with that id
     * exists in the model.
     */
    @Override
	public void updateImageOwner(String imageUUID, String tenantUUID)
			throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "updateImage", new Object[] { imageUUID,
                tenantUUID });
        Assertions.assertNotNull(String.class, "imageUUID", imageUUID);
        Assertions.assertNotNull(String.class, "tenantUUID", tenantUUID);
        Image image = mockDataModel.getImage(imageUUID);
        if(image == null){
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "updateImage", NOT_FOUND_RESPONSE); 
        }
        image.setOwner(tenantUUID);
        logger.exiting(CLASS_NAME, "updateImage", image);
		
	}

	/**
	 * Sets only the public flag; getV2Image later turns it into visibility "public" or "private".
	 */
	@Override
	public void updateImageIsPublc(String imageUUID, boolean isPublic)
			throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "updateImageIsPublc", new Object[] { imageUUID,
                isPublic });
        Assertions.assertNotNull(String.class, "imageUUID", imageUUID);
        Image image = mockDataModel.getImage(imageUUID);
        if(image == null){
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "updateImageIsPublc", NOT_FOUND_RESPONSE); 
        }
        image.setPublic(isPublic);
        logger.exiting(CLASS_NAME, "updateImageIsPublc", image);
	}

	/**
	 * The model's deleteImage returns the removed image, or null when nothing had that id; the
	 * null case is reported as a 404.
	 */
	@Override
    public void deleteImage(String imageUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "deleteImage", imageUuid);

        if (imageUuid == null) {

            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "deleteImage",
                                                                 MESSAGES.getString("log.severe.image.uuid.is.null"));
        }

        Image image = mockDataModel.deleteImage(imageUuid);
        if (image == null) {
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "deleteImage", NOT_FOUND_RESPONSE);
        }
        logger.exiting(CLASS_NAME, "deleteImage", image);
    }

    /**
     * Returns every flavor in the model, stamped with SUCCESS_RESPONSE.
     */
    @Override
    public Flavors getFlavors() throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getFlavors");

        Flavors flavors = new Flavors();
        List<Flavor> flavorsList = mockDataModel.getFlavors();
        flavors.setFlavors(flavorsList);
        flavors.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "getFlavors", flavors.getFlavors().size());

        return flavors;
    }

    /**
     * An unknown flavor id is reported with the 500 ERROR_RESPONSE rather than the 404 used by the
     * image and server lookups.
     */
    @Override
    public Flavor getFlavor(String flavorId) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getFlavor", flavorId);

        if (flavorId == null) {

            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "getFlavor",
                                                                 MESSAGES.getString("log.severe.flavor.uuid.is.null"));
        }

        Flavor flavor = mockDataModel.getFlavorById(flavorId);
        if (flavor == null) {
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getFlavor", ERROR_RESPONSE);
        }
        logger.exiting(CLASS_NAME, "getFlavor", flavor);

        return flavor;

    }

    /**
     * Returns all security groups in the model; the tenant overload below delegates here.
     */
    @Override
    public SecurityGroups getSecurityGroups() throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getSecurityGroups");

        SecurityGroups securityGroups = new SecurityGroups();
        List<SecurityGroup> securityGroupsList = mockDataModel.getSecurityGroups();
        securityGroups.setSecurityGroups(securityGroupsList);
        securityGroups.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "getSecurityGroups", securityGroups.getSecurityGroups().size());

        return securityGroups;
    }

	@Override
    public SecurityGroups getSecurityGroups(String tenantId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getSecurityGroups", tenantId);
		
		// this is a mock, don't care the tenant, just return all groups
		SecurityGroups securityGroups = getSecurityGroups();
		
        logger.exiting(CLASS_NAME, "getSecurityGroups", securityGroups.getSecurityGroups().size());

        return securityGroups;
    }

    /**
     * Returns all keypairs in the model, stamped with SUCCESS_RESPONSE.
     */
    @Override
    public Keypairs getKeypairs() throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "getKeypairs");

        Keypairs keypairs = new Keypairs();
        List<Keypair> keypairsList = mockDataModel.getKeypairs();
        keypairs.setKeypairs(keypairsList);
        keypairs.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "getKeypairs", keypairs.getKeypairs().size());

        return keypairs;
    }

    /**
     * Checks name, image id and flavor id for null (tenantId and settings are not checked), lets
     * the model build the server, and queues a CREATE action. The server is returned straight
     * away; its status becomes ACTIVE with power RUNNING only after the create delay on the worker
     * thread.
     */
    @Override
    public Server createServer(String name, String imageId, String flavorId, String tenantId, ServerSettings settings) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "createServer", name);

        if (name == null) {

            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "createServer",
                                                                 MESSAGES.getString("log.severe.server.name.is.null"));
        }

        if (imageId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "createServer",
                                                                 MESSAGES.getString("log.severe.image.id.is.null"));

        }

        if (flavorId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "createServer",
                                                                 MESSAGES.getString("log.severe.flavor.id.is.null"));
        }

        // The model assigns the server's id; that id is what the background CREATE task uses to
        // look the server up again.
        Server server = mockDataModel.createServer(name, imageId,flavorId, tenantId, settings);
        String serverUuid = server.getId();

        performServerAction(serverUuid, "createServer", ServerAction.CREATE);

        logger.exiting(CLASS_NAME, "createServer", serverUuid);

        return server;
    }

    /**
     * Returns all volumes in the model, stamped with SUCCESS_RESPONSE.
     */
    @Override
    public Volumes getVolumes() throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getVolumes");

        Volumes volumes= new Volumes();
        List<Volume> volumesList = mockDataModel.getVolumes();
        volumes.setVolumes(volumesList);
        volumes.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "getVolumes", volumes.getVolumes().size());

        return volumes;
    }

    /**
     * Returns all snapshots in the model, stamped with SUCCESS_RESPONSE.
     */
    @Override
    public Snapshots getVolumeSnapshots() throws OpenStackClientException,
                                                 ConnectionFailureException {

        logger.entering(CLASS_NAME, "getVolumeSnapshots");

        Snapshots snapshots= new Snapshots();
        List<Snapshot> snapshotsList = mockDataModel.getSnapshots();
        snapshots.setSnapshots(snapshotsList);
        snapshots.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "getVolumeSnapshots", snapshots.getSnapshots().size());

        return snapshots;

    }

    /**
     * The mock always reports that simple token authentication is disabled.
     */
    @Override
    public boolean isSimpleTokenAuthEnabled() {
        return false;
    }


    /**
     * Returns all servers in the model, whatever their tenant or status.
     */
    @Override
    public Servers getServers() throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getServers");

        Servers servers = new Servers();
        List<Server> serversList = mockDataModel.getServers();
        servers.setServers(serversList);
        servers.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "getServers", servers.getServers().size());

        return servers;
    }

    /**
     * Every lifecycle method and performSyncServerAction look servers up through this method, so
     * its null check is what turns an unknown uuid into a 404 for them.
     */
    @Override
    public Server getServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getServer", serverUuid);

        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "getServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Server server = mockDataModel.getServer(serverUuid);
        if (server == null) {
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getServer", NOT_FOUND_RESPONSE);
        }
        logger.exiting(CLASS_NAME, "getServer", server);

        return server;
    }

    /**
     * The mock keeps no cache, so this does the same model lookup and checks as getServer.
     */
    @Override
    public Server getServerNotUseCache(String serverUuid)
            throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getServerNotUseCache", serverUuid);

        if (serverUuid == null) {
            OpenStackClientUtils
                    .processIllegalArgumentException(
                            CLASS_NAME,
                            "getServerNotUseCache",
                            MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Server server = mockDataModel.getServer(serverUuid);
        if (server == null) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getServerNotUseCache", NOT_FOUND_RESPONSE);
        }
        logger.exiting(CLASS_NAME, "getServerNotUseCache", server);

        return server;
    }

    /**
     * Performs no status check, so a server in any status can be terminated. An unknown uuid is
     * not rejected here: it is first looked up by getServer inside performSyncServerAction on the
     * worker thread, where ServerActionTask catches and logs any exception. The server is removed
     * from the model after the 10-second delete delay.
     */
    @Override
    public void terminateServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "terminateServer", serverUuid);


        if (serverUuid == null) {

            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "terminateServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        performServerAction(serverUuid, "terminateServer", ServerAction.TERMINATE);

        logger.exiting(CLASS_NAME, "terminateServer");
    }

    /**
     * Creates the snapshot synchronously; no server action is queued and the server's status does
     * not change. metadata must not be null, because its "description" entry is read.
     */
    @Override
    public String snapshot(String serverUuid,
                           String snapshotName,
                           Map<String, String> metadata) throws OpenStackClientException,
                                                                ConnectionFailureException {

        logger.entering(CLASS_NAME, "snapshot", serverUuid);

        if (serverUuid == null) {

            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "snapshot",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }


        Server server = getServer(serverUuid);
        // getServer runs first, so an unknown uuid fails before any snapshot is created.
        Snapshot snapshot = mockDataModel.createSnapshot(snapshotName, metadata.get("description"), server);

        logger.exiting(CLASS_NAME, "snapshot", snapshot.getId());

        return snapshot.getId();
    }

    /**
     * Stop is queued only from ACTIVE. SHUTOFF or STOPPED is already the goal, so nothing happens,
     * and any other status is reported as invalid. The worker later sets status SHUTOFF and power
     * SHUTDOWN.
     */
    @Override
    public void stopServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "stopServer", serverUuid);

        if (serverUuid == null) {

            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "stopServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }


        Server server = getServer(serverUuid);

        // The status is not changed before the task runs, so two stop calls within the 5-second
        // delay both see ACTIVE and queue two STOP tasks; both end by writing SHUTOFF.
        ServerStatus status = server.getStatus();
        if (status == ServerStatus.ACTIVE) {

            performServerAction(serverUuid, "stopServer", ServerAction.STOP);

        } else if (status == ServerStatus.SHUTOFF || status == ServerStatus.STOPPED) {

            // server already has desired state
        } else {

            // invalid server state
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME,
                                                                 "stopServer",
                                                                 server,
                                                                 ServerAction.STOP,
                                                                 ServerStatus.ACTIVE.toString());

        }

        logger.exiting(CLASS_NAME, "stopServer");

    }

    /**
     * Start is queued only from SHUTOFF or STOPPED, ACTIVE is a no-op, and every other status is
     * an error listing both startable statuses; after 5 seconds the worker sets ACTIVE with power
     * RUNNING.
     */
    @Override
    public void startServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "startServer", serverUuid);

        if (serverUuid == null) {

            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "startServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Server server = getServer(serverUuid);

        ServerStatus status = server.getStatus();

        if (status == ServerStatus.SHUTOFF || status == ServerStatus.STOPPED) {

            performServerAction(serverUuid, "startServer", ServerAction.START);

        } else if (status == ServerStatus.ACTIVE) {

            // server already has desired state
        } else {

            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME,
                                                                 "startServer",
                                                                 server,
                                                                 ServerAction.START,
                                                                 ServerStatus.STOPPED.toString() + STATUS_SEPARATOR + ServerStatus.SHUTOFF);
        }

        logger.exiting(CLASS_NAME, "startServer");

    }

    /**
     * Suspend is queued only from ACTIVE and is a no-op when already SUSPENDED. The worker sets
     * status SUSPENDED with power state SHUTDOWN, the same power state used for stop.
     */
    @Override
    public void suspendServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "suspendServer", serverUuid);

        if (serverUuid == null) {

            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "suspendServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Server server = getServer(serverUuid);

        ServerStatus status = server.getStatus();
        if (status == ServerStatus.ACTIVE) {

            performServerAction(serverUuid, "suspendServer", ServerAction.SUSPEND);

        } else if (status == ServerStatus.SUSPENDED) {
            // server already has desired state

        } else {
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME,
                                                                 "suspendServer",
                                                                 server,
                                                                 ServerAction.SUSPEND,
                                                                 ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "suspendServer");

    }

    /**
     * Resume is queued only from SUSPENDED and is a no-op on ACTIVE; after
     * RESUME_TIME_IN_MILLISECONDS the server is ACTIVE and RUNNING again.
     */
    @Override
    public void resumeServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "resumeServer", serverUuid);

        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "resumeServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Server server = getServer(serverUuid);

        ServerStatus status = server.getStatus();
        if (status == ServerStatus.SUSPENDED) {

            performServerAction(serverUuid, "resumeServer", ServerAction.RESUME);

        } else if (status == ServerStatus.ACTIVE) {
            // server already has desired state
        } else {

            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME,
                                                                 "resumeServer",
                                                                 server,
                                                                 ServerAction.RESUME,
                                                                 ServerStatus.SUSPENDED.toString());
        }

        logger.exiting(CLASS_NAME, "resumeServer");
    }

    /**
     * Pause is queued only from ACTIVE and is a no-op when already PAUSED; the worker sets both
     * status and power state to PAUSED.
     */
    @Override
    public void pauseServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "pauseServer", serverUuid);

        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "pauseServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Server server = getServer(serverUuid);

        ServerStatus status = server.getStatus();
        if (status == ServerStatus.ACTIVE) {
            performServerAction(serverUuid, "pauseServer", ServerAction.PAUSE);

        } else if (status == ServerStatus.PAUSED) {
            // server already has desired state

        } else {
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME,
                                                                 "pauseServer",
                                                                 server,
                                                                 ServerAction.PAUSE,
                                                                 ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "pauseServer");
    }

    /**
     * Unpause is queued only from PAUSED and is a no-op on ACTIVE; the worker restores ACTIVE with
     * power RUNNING.
     */
    @Override
    public void unpauseServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "unpauseServer", serverUuid);

        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "unpauseServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Server server = getServer(serverUuid);

        ServerStatus status = server.getStatus();
        if (status == ServerStatus.PAUSED) {
            performServerAction(serverUuid, "unpauseServer", ServerAction.UNPAUSE);

        } else if (status == ServerStatus.ACTIVE) {
            // server already has desired state

        } else {
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME,
                                                                 "unpauseServer",
                                                                 server,
                                                                 ServerAction.UNPAUSE,
                                                                 ServerStatus.PAUSED.toString());
        }

        logger.exiting(CLASS_NAME, "unpauseServer");

    }


    /**
     * Follows the same status rules as stopServer and ends in the same SHUTOFF/SHUTDOWN state, but
     * the background delay is 10 seconds instead of 5.
     */
    @Override
    public void powerOffServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "powerOffServer", serverUuid);

        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "powerOffServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Server server = getServer(serverUuid);

        ServerStatus status = server.getStatus();
        if (status == ServerStatus.ACTIVE) {
            performServerAction(serverUuid, "powerOffServer", ServerAction.POWEROFF);

        } else if (status == ServerStatus.SHUTOFF || status == ServerStatus.STOPPED) {
            // server already has desired state

        } else {

            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME,
                                                                 "powerOffServer",
                                                                 server,
                                                                 ServerAction.POWEROFF,
                                                                 ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "powerOffServer");
    }



    /**
     * Follows the same status rules as startServer, with a 10-second delay before the server
     * becomes ACTIVE and RUNNING.
     */
    @Override
    public void powerOnServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {


        logger.entering(CLASS_NAME, "powerOnServer", serverUuid);

        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "powerOnServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Server server = getServer(serverUuid);
        ServerStatus status = server.getStatus();

        if (status == ServerStatus.SHUTOFF || status == ServerStatus.STOPPED) {
            performServerAction(serverUuid, "powerOnServer", ServerAction.POWERON);

        } else if (status == ServerStatus.ACTIVE) {
            // server already has desired state

        } else {

            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME,
                                                                 "powerOnServer",
                                                                 server,
                                                                 ServerAction.POWERON,
                                                                 ServerStatus.SHUTOFF.toString() + STATUS_SEPARATOR + ServerStatus.STOPPED.toString());
        }
        logger.exiting(CLASS_NAME, "powerOnServer");
    }

    /**
     * Reboot is accepted from five statuses, and every one of them ends as ACTIVE with power
     * RUNNING after 12 seconds. So rebooting a SHUTOFF or PAUSED server also leaves it running.
     */
    @Override
    public void rebootServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "rebootServer", serverUuid);

        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "rebootServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Server server = getServer(serverUuid);
        Server.ServerStatus status = server.getStatus();

        // Statuses not listed here, such as MIGRATING, fall through to the invalid-status error,
        // whose expected text lists all five accepted statuses.
        if ((status == ServerStatus.SHUTOFF) 	||
        	(status == ServerStatus.STOPPED) 	||
        	(status == ServerStatus.PAUSED) 	||
        	(status == ServerStatus.SUSPENDED) 	||
        	(status == ServerStatus.ACTIVE)) {

            performServerAction(serverUuid, "rebootServer", ServerAction.REBOOT);

        } else {
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME,
                                                                 "rebootServer",
                                                                 server,
                                                                 ServerAction.REBOOT,
                                                                 ServerStatus.SHUTOFF.toString() + STATUS_SEPARATOR +
                                                                 ServerStatus.STOPPED.toString()  + STATUS_SEPARATOR +
                                                                 ServerStatus.PAUSED.toString()   + STATUS_SEPARATOR +
                                                                 ServerStatus.SUSPENDED.toString() + STATUS_SEPARATOR +
                                                                 ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "rebootServer");
    }

    /**
     * Both arguments must be non-null; getServer supplies the 404 for an unknown uuid before the
     * name is changed.
     */
    @Override
    public void renameServer(String serverUuid, String newServerName)
            throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "renameServer", new Object[] { serverUuid,
                newServerName });
        Assertions.assertNotNull(String.class, "serverUuid", serverUuid);
        Assertions.assertNotNull(String.class, "newServerName", newServerName);
        
        Server server = getServer(serverUuid);
        server.setName(newServerName);
        // Writes the renamed server back through the model, unlike the image update methods, which
        // only change the object they fetched.
        mockDataModel.setServer(server);
        
        logger.exiting(CLASS_NAME, "renameServer");
        
    }
    
    
    /**
     * The service argument must be non-empty but is otherwise ignored; only resourceURI selects
     * the handler. Branches are tried in order: flavor list, single extra spec, all extra specs,
     * one flavor, one image. Anything else, including a bare "/images", is reported as
     * unsupported.
     */
    @Override
	public String sendAdminGetRequest(String service, String resourceURI)
			throws OpenStackClientException {

        logger.entering(CLASS_NAME, "sendAdminGetRequest");

		if ((service == null) || (resourceURI == null) || service.isEmpty()
				|| resourceURI.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"sendAdminGetRequest",
					MESSAGES.getString("invalid.request.parameters"));
		}

		// The reply body; it stays empty only if a branch reports an error without leaving the
		// method.
		String entityString = "";

		// from regular expression to determine what kind of resources it is
		if (Pattern.matches(RES_URL_FLAVORS_DETAIL, resourceURI)
				|| Pattern.matches(RES_URL_FLAVORS, resourceURI)) {

			List<Flavor> flavorList = mockDataModel.getFlavors();

			Flavors flavors = new Flavors();
			flavors.setFlavors(flavorList);

			// Any exception while marshalling the flavor list is turned into a 500 response that
			// carries the exception's message.
			try {
				FlavorsResourceMarshaller marshaller = new FlavorsResourceMarshaller();
				entityString = marshaller.marshal(flavors);

			} catch (Exception e) {
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminGetRequest",
						new Response(500, e.getMessage()));
			}

		} else if (Pattern.matches(RES_URL_FLAVOR_EXTRA_SPEC, resourceURI)) {

			// For "/flavors/7/os-extra_specs/hw:cpu?x=1", split("/") gives ["", "flavors", "7",
			// "os-extra_specs", "hw:cpu?x=1"]. The leading empty string is why the flavor id is at
			// index 2 and the key at index 4, and stripping at "?" leaves the key "hw:cpu".
			String[] segments = resourceURI.split("/");

			// the flavor id is in the 2nd segment
			String flavorId = segments[2];
			
			// the extra spec key is in the 4th segment. Also remove the query
			// string if exists
			String specKeyInUrl = segments[4].split("\\?")[0];
			
			//1. Check if the flavor exists or not
			if(!flavorIdExists(flavorId)){
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminGetRequest",
						new Response(404, MESSAGES.getString("exception.resource.notfound", flavorId)));	
			}
			
			//2. get the extra spec key pair by the key; return null if not found
			String val = mockDataModel.getFlavorExtraSpec(flavorId, specKeyInUrl);
			// The model returns null for a key the flavor does not have, and the 404 message then
			// names the key instead of the flavor.
			if(val == null){
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminGetRequest",
						new Response(404, MESSAGES.getString("exception.resource.notfound", specKeyInUrl)));
			}
		
			// A single spec is marshalled without the wrapper, giving a bare object such as
			// {"hw:cpu":"2"}.
			FlavorExtraSpecs spec = new FlavorExtraSpecs();
			spec.putExtraSpec(specKeyInUrl, val);
			FlavorExtraSpecsMarshaller marshaller = new FlavorExtraSpecsMarshaller();
			entityString = marshaller.marshal(spec, false);
			
		} else if (Pattern.matches(RES_URL_FLAVOR_EXTRA_SPECS, resourceURI)) {

			// the flavor id is in the 2nd segment (also remove the query string
			// if exists)
			String[] segments = resourceURI.split("/");
			// For "/flavors/7/os-extra_specs" the split gives ["", "flavors", "7",
			// "os-extra_specs"], so index 2 is the flavor id "7".
			String flavorId = segments[2].split("\\?")[0];
			
			//1. Check if the flavor exists or not
			if(!flavorIdExists(flavorId)){
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminGetRequest",
						new Response(404, MESSAGES.getString("exception.resource.notfound", flavorId)));	
			}
			
			//2. get the extra specs pair by the key; return null if not found
			FlavorExtraSpecs specs= mockDataModel.getFlavorExtraSpecs(flavorId);
			// A flavor that exists but for which the model returns no spec set is still reported
			// as a 404 naming that flavor's extra specs.
			if(specs == null){
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminGetRequest",
						new Response(404, MESSAGES.getString("exception.resource.notfound", "extra specs of flavor " + flavorId)));
			}
			
			// The full set is marshalled with the wrapper, for example
			// {"extra_specs":{"hw:cpu":"2"}}.
			FlavorExtraSpecsMarshaller marshaller = new FlavorExtraSpecsMarshaller();
			entityString = marshaller.marshal(specs, true);
			
		} else if (Pattern.matches(RES_URL_FLAVOR, resourceURI)) {

			// the flavor id is the last segment (also remove the query string
			// if exists)
			String flavorId = resourceURI.substring(resourceURI.lastIndexOf('/') + 1).split("\\?")[0];
			
			//1. Check if the flavor exists or not
			if(!flavorIdExists(flavorId)){
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminGetRequest",
						new Response(404, MESSAGES.getString("exception.resource.notfound", flavorId)));	
			}
			
			//2. get the flavor info pair by the flavor id; return null if not found
			List<Flavor> flavorList = mockDataModel.getFlavors();

			// Linear scan for the first flavor with this id; the match is marshalled as
			// {"flavor":{...}} through FlavorResourceMarshaller.
			for (Flavor flavor : flavorList) {
				if (flavorId.equals(flavor.getId())) {
					FlavorResourceMarshaller marshaller = new FlavorResourceMarshaller();
					entityString = marshaller.marshal(flavor);
					break;
				}
			}			
		} else if (Pattern.matches(RES_URL_IMAGE, resourceURI)) {

			// the image id is the last segment (also remove the query string
			// if exists)
			String imageId = resourceURI.substring(resourceURI.lastIndexOf('/') + 1).split("\\?")[0];

			//1. Check if the image exists or not
			if(imageId == null || mockDataModel.getImage(imageId) == null){
				// The image id comes from the last path segment with any query string removed, so
				// "/images/abc?x=1" looks up "abc".
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminGetRequest",
						new Response(404, MESSAGES.getString("exception.resource.notfound", imageId)));
			}

			// Replies with the flat image JSON built by getV2Image, not the flavor-style wrapped
			// form.
			entityString = getV2Image(mockDataModel.getImage(imageId));

		} else {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"sendAdminGetRequest",
					MESSAGES.getString("error.operation.not.support"));
		}

		logger.exiting(CLASS_NAME, "sendAdminGetRequest", entityString);
		return entityString;
	}


	/**
	 * Handles two resources: a single flavor extra spec, and a patch list applied to one image. A
	 * URI that is exactly "licensing" always raises an exception, and anything else is reported as
	 * unsupported.
	 */
	@Override
	public String sendAdminPutRequest(String service, String resourceURI,
			InputStream inputStream) throws OpenStackClientException,
			IOException {

		logger.entering(CLASS_NAME, "sendAdminPutRequest");
		if ((service == null) || (resourceURI == null) || service.isEmpty()
				|| resourceURI.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"sendAdminPutRequest",
					MESSAGES.getString("invalid.request.parameters"));
		}
		String entityString = "";

		if (Pattern.matches(RES_URL_FLAVOR_EXTRA_SPEC, resourceURI)) {

			// The request entity is read from the input stream once here and used as the JSON
			// body.
			Request request = OpenStackClientUtils
					.createOpenStackAdminRequest(inputStream);

			FlavorExtraSpecs specs = null;

			// 1. Parse the input json string to FlavorExtraSpecs object;
			try {
				// A PUT body is a bare key-value object such as {"hw:cpu":"4"}, with no
				// extra_specs wrapper; malformed JSON is reported as an illegal argument.
				specs = parseFlavorExtraSpecsRequestForPut(request.getEntity());
			} catch (JSONException e) {
				OpenStackClientUtils.processIllegalArgumentException(
						CLASS_NAME, "sendAdminPutRequest",
						MESSAGES.getString("invalid.request.parameters"));
			}

			// 2. Check if the URL request matches the request body
			String[] segments = resourceURI.split("/");

			// the flavor id is in the 2nd segment
			String flavorId = segments[2];

			// the extra spec key is in the 4th segment. Also remove the query
			// string if exists
			String specKeyInUrl = segments[4].split("\\?")[0];

			// 3. Check if the flavor exists or not
			if (!flavorIdExists(flavorId)) {
				// The body is parsed before this existence check, so for a missing flavor a
				// malformed body is reported as an illegal argument rather than as a 404.
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminPutRequest",
						new Response(404, MESSAGES.getString(
								"exception.resource.notfound", flavorId)));
			}

			// The body must hold exactly the key named in the URL. With URL key hw:cpu, the body
			// {"hw:cpu":"4","x":"1"} has two keys and is rejected, and {"other":"1"} lacks the key
			// and is rejected too.
			if (!specs.hasKey(specKeyInUrl) || specs.getSpecsNum() > 1) {
				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
						"sendAdminPutRequest",
						MESSAGES.getString("invalid.request.parameters"));
			}

			// 4. store the extra spec and return it
			mockDataModel.putFlavorExtraSpec(flavorId, specKeyInUrl,
					specs.getExtraSpecVal(specKeyInUrl));

			// The reply echoes the parsed body without a wrapper, which for an accepted request is
			// the single stored pair.
			FlavorExtraSpecsMarshaller marshaller = new FlavorExtraSpecsMarshaller();
			entityString = marshaller.marshal(specs, false);

		} else if (Pattern.matches(RES_URL_IMAGE, resourceURI)) {
 			// image
 			// the image id is the last segment (also remove the query string
 			// if exists)
 			String imageId = resourceURI.substring(resourceURI.lastIndexOf('/') + 1).split("\\?")[0];
 			
 			//1. Check if the image exists or not
 			if(imageId == null || mockDataModel.getImage(imageId) ==null){
 				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
 						"sendAdminPutRequest",
 						new Response(404, MESSAGES.getString("exception.resource.notfound", imageId)));	
 			}

            // The body is a JSON array of patch objects. Each object names its operation by a key,
            // "replace", "add" or "remove", whose value is a path such as "/name", and it carries
            // a "value" where needed. The operations are applied to the stored image in array
            // order.
            Image image = mockDataModel.getImage(imageId);
            Request request = OpenStackClientUtils.createOpenStackAdminRequest(inputStream);

            try {
                JSONArray imagePatchJson = new JSONArray(request.getEntity());

                for (int i = 0; i < imagePatchJson.length(); i++) {
                    JSONObject patchJson = imagePatchJson.getJSONObject(i);

                    // optString with a null default detects whether the key is present; an object
                    // with none of the three keys is skipped.
                    if (patchJson.optString("replace",null) != null) {
                        // substring(1) drops the leading slash, so
                        // {"replace":"/min_ram","value":512} calls setMinRam(512). A path not
                        // named below, such as "/os_type", is stored as a metadata property
                        // instead.
                        String replaceAttr = patchJson.getString("replace").substring(1);
                        if ("name".equalsIgnoreCase(replaceAttr)) {
                            image.setName(patchJson.getString("value"));
                        } else if ("min_ram".equalsIgnoreCase(replaceAttr)) {
                            image.setMinRam(patchJson.getInt("value"));
                        } else if ("min_disk".equalsIgnoreCase(replaceAttr)) {
                            image.setMinDisk(patchJson.getInt("value"));
                        } else if ("disk_format".equalsIgnoreCase(replaceAttr)) {
                            image.setDiskFormat(patchJson.getString("value"));
                        } else if ("container_format".equalsIgnoreCase(replaceAttr)) {
                            image.setContainerFormat(patchJson.getString("value"));
                        } else if ("protected".equalsIgnoreCase(replaceAttr)) {
                            image.setProtected(patchJson.getBoolean("value"));
                        } else {
                            // Metadata is created on first use, so an image without properties can
                            // still take a replaced or added property.
                            if (image.getMetadata() == null) {
                                image.setMetadata(new Properties());
                            }
                            image.getMetadata().setProperty(replaceAttr, patchJson.getString("value"));
                        }
                    } else if (patchJson.optString("add", null) != null) {
                        if (image.getMetadata() == null) {
                            image.setMetadata(new Properties());
                        }

                        // "add" always writes to metadata, even for a path like "/name"; only
                        // "replace" reaches the typed image fields.
                        image.getMetadata().setProperty(patchJson.getString("add").substring(1), patchJson.getString("value"));

                    } else if (patchJson.optString("remove", null) != null) {
                        // "remove" only deletes metadata properties; it cannot clear typed fields,
                        // and it has no effect when the image has no metadata.
                        if (image.getMetadata() != null) {
                            image.getMetadata().remove(patchJson.getString("remove").substring(1));
                        }
                    }
                }

                entityString = getV2Image(image);
                // update the image configuration strategy so in memory mock model is consistent with response.
                JSONObject updatedImageJson = new JSONObject().put("metadata", new JSONObject(entityString));
                // ImageParser reads the image from under a "metadata" key, so the flat JSON is
                // wrapped first; only the parsed configuration strategy is copied back, because
                // every other field was already set on the image above.
                Image updatedImage = new ImageParser(updatedImageJson).parse();
                image.setConfigurationStrategy(updatedImage.getConfigurationStrategy());
            } catch (JSONException e) {
                // JSON errors in an image patch are raised as a marshalling error, whereas a bad
                // flavor extra spec body is reported as an illegal argument.
                throw new OpenStackClientException(MESSAGES, "marshalling.error", e.getLocalizedMessage());
            }
        } else if (Pattern.matches(RES_URL_LICENSE, resourceURI)) {

            // The license resource is never handled by the mock; every matching request raises an
            // exception built with null message arguments.
            throw new OpenStackClientException( null, null );

        } else {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"sendAdminPutRequest",
					MESSAGES.getString("error.operation.not.support"));
		}

		logger.exiting(CLASS_NAME, "sendAdminPutRequest", entityString);
		return entityString;
	}

	/**
	 * Creates either a flavor, extra specs on an existing flavor, or an image (only for the exact
	 * URI "/images", with fields taken from request headers). The service argument is only checked
	 * for being non-empty.
	 */
	@Override
	public String sendAdminPostRequest(String service, String resourceURI,
			InputStream inputStream, Map<String, List<String>> requestHeaders) throws OpenStackClientException, IOException {
		 
		logger.entering(CLASS_NAME, "sendAdminPostRequest");

		if ((service == null) || (resourceURI == null) || service.isEmpty()
				|| resourceURI.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(
					CLASS_NAME,
					"sendAdminPostRequest",
					MESSAGES.getString("invalid.request.parameters"));
		}
		
		String entityString = "";	

		// Only the list pattern is accepted for creating a flavor, so a query string is allowed
		// but a path such as "/flavors/7" goes on to the later branches.
		if (Pattern.matches(RES_URL_FLAVORS, resourceURI)) {

			Request request = OpenStackClientUtils
					.createOpenStackAdminRequest(inputStream);

			Flavor flavor = null;

			// 1. Parse the input json string to a flavor object;
			try {
				// parseFlavorRequest accepts either {"flavor":{...}} or the bare flavor object.
				flavor = parseFlavorRequest(request.getEntity());

			} catch (JSONException e) {

				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
						"sendAdminPostRequest",
						MESSAGES.getString("invalid.request.parameters"));
			}

			// A name is required; the id may be absent, and then checkIfFlavorExists tests only
			// for a duplicate name.
			if ((flavor.getName()) == null) {
				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
						"sendAdminPostRequest",
						MESSAGES.getString("invalid.request.parameters"));
			}

			// 2. Check if duplicated flavor occurs
			if (checkIfFlavorExists(flavor)) {

				// An existing id or name gives 409 Conflict, with the flavor name in the message.
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminPostRequest", new Response(409,
								MESSAGES.getString("resource.already.exists",
										flavor.getName())));

			}

			// 3. create the flavor and return it
			Flavor newFlavor = mockDataModel.createFlavor(flavor.getId(),
					flavor.getName(), flavor.getNumCPUs(),
					flavor.getMemorySizeMB(), flavor.getDiskSizeGB(),
					flavor.getEphemeralDiskSizeGB(),
					flavor.getSwapSpaceMB());

			// The reply marshals the flavor the model returned, not the parsed one, so it shows
			// whatever id and values the model stored.
			FlavorResourceMarshaller marshaller = new FlavorResourceMarshaller();
			entityString = marshaller.marshal(newFlavor);

		} else if (Pattern.matches(RES_URL_FLAVOR_EXTRA_SPECS, resourceURI)) {

			// the flavor id is in the 2nd segment (also remove the query string
			// if exists)
			String[] segments = resourceURI.split("/");
			// Unlike the PUT branch, the flavor's existence is checked before the body is read, so
			// a missing flavor is reported as a 404 even when the body is malformed.
			String flavorId = segments[2].split("\\?")[0];

			// 1. Check if the flavor exists or not
			if (!flavorIdExists(flavorId)) {
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminPostRequest", new Response(404,
								MESSAGES.getString(
										"exception.resource.notfound", flavorId)));
			}

			// 2. Parse the input json string to a FlavorExtraSpecs object;
			Request request = OpenStackClientUtils
					.createOpenStackAdminRequest(inputStream);

			FlavorExtraSpecs specs = null;

			try {
				// A POST body must carry the extra_specs wrapper;
				// parseFlavorExtraSpecsRequestForPost reports a body without it.
				specs = parseFlavorExtraSpecsRequestForPost(request.getEntity());

			} catch (JSONException e) {

				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
						"sendAdminPostRequest",
						MESSAGES.getString("invalid.request.parameters"));
			}

			// 3. Put every extra spec to the flavor, replacing existing values
			for (String key : specs.getKeySet()) {
				mockDataModel.putFlavorExtraSpec(flavorId, key,
						specs.getExtraSpecVal(key));
			}

			// 4. return the stored extra specs

			FlavorExtraSpecsMarshaller marshaller = new FlavorExtraSpecsMarshaller();
			// Only the posted specs are echoed back, wrapped, and not the flavor's full stored set
			// after the merge.
			entityString = marshaller.marshal(specs, true);

		} else if (RES_URL_IMAGES.equals(resourceURI)) {
            // image
            try {
                // The reply entity is the new image's id as plain text, not JSON. Header values
                // that parseInt or parseLong cannot read raise NumberFormatException, which this
                // catch does not handle.
                entityString = createOsImage(requestHeaders);
            } catch (JSONException e) {
                OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                        "sendAdminPostRequest",
                        MESSAGES.getString("invalid.request.parameters"));
            }


        } else {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"sendAdminPostRequest",
					MESSAGES.getString("error.operation.not.support"));
		}

		logger.exiting(CLASS_NAME, "sendAdminPostRequest", entityString);
		return entityString;
	}


	/**
	 * Deletes one extra spec or one whole flavor; on success the reply is always the empty string.
	 */
	@Override
	public String sendAdminDeleteRequest(String service, String resourceURI)
			throws OpenStackClientException {

		logger.entering(CLASS_NAME, "sendAdminDeleteRequest");

		if ((service == null) || (resourceURI == null) || service.isEmpty()
				|| resourceURI.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"sendAdminDeleteRequest",
					MESSAGES.getString("invalid.request.parameters"));
		}

		String entityString = "";

		// Only the flavor is checked for existence; whether a missing spec key is an error is left
		// to the model's deleteFlavorExtraSpec.
		if (Pattern.matches(RES_URL_FLAVOR_EXTRA_SPEC, resourceURI)) {

			String[] segments = resourceURI.split("/");

			// the flavor id is in the 2nd segment
			String flavorId = segments[2];

			// the extra spec key is in the 4th segment. Also remove the query
			// string if exists
			String specKeyInUrl = segments[4].split("\\?")[0];

			// 1. Check if the flavor exists or not
			if (!flavorIdExists(flavorId)) {
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminDeleteRequest",
						new Response(404, MESSAGES.getString(
								"exception.resource.notfound", specKeyInUrl)));
			}

			// 2. Delete the extra specs from the flavor
			mockDataModel.deleteFlavorExtraSpec(flavorId, specKeyInUrl);

		} else if (Pattern.matches(RES_URL_FLAVOR, resourceURI)) {

			// the flavor id is the last segment (also remove the query string
			// if exists)
			String flavorId = resourceURI.substring(resourceURI.lastIndexOf('/') + 1).split("\\?")[0];

			// 1. Check if the flavor exists or not
			if (!flavorIdExists(flavorId)) {
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
						"sendAdminDeleteRequest",
						new Response(404, MESSAGES.getString(
								"exception.resource.notfound", flavorId)));
			}

			// 2. Delete flavor
			mockDataModel.deleteFlavor(flavorId);

		} else {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
					"sendAdminDeleteRequest",
					MESSAGES.getString("error.operation.not.support"));
		}

		logger.exiting(CLASS_NAME, "sendAdminDeleteRequest");
		return entityString;
	}

	/**
	 * With a null id only the name is checked, otherwise a match on either id or name counts. For
	 * example, posting {"name":"m1.tiny"} conflicts whenever any stored flavor is named m1.tiny.
	 */
	private boolean checkIfFlavorExists(Flavor flavor) {
		boolean flavorExists = false;
		if (flavor.getId() == null) {
			if (flavorNameExists(flavor.getName())) {
				flavorExists = true;
			}

		} else {
			if (flavorIdExists(flavor.getId())
					|| flavorNameExists(flavor.getName())) {
				flavorExists = true;
			}
		}

		return flavorExists;
	}

	/**
	 * Linear scan over the model's flavors comparing ids with equals, which is case-sensitive.
	 */
	private boolean flavorIdExists(String flavorId) {

		List<Flavor> flavors = mockDataModel.getFlavors();

		for (Flavor f : flavors) {
			if (f.getId().equals(flavorId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact, case-sensitive name comparison over all stored flavors.
	 */
	private boolean flavorNameExists(String flavorName) {
		List<Flavor> flavors = mockDataModel.getFlavors();

		for (Flavor f : flavors) {
			if (f.getName().equals(flavorName)) {
				return true;
			}
		}
		return false;

	}




    /**
     * Resize is allowed only from ACTIVE. The model's flavor is switched at once, before the
     * RESIZE task runs, and the task then rewrites ACTIVE/RUNNING after 10 seconds, so the
     * server's status stays ACTIVE throughout. The target flavor id is only checked for null, not
     * for existence.
     */
    @Override
    public void resizeServer(String serverUuid, String flavorId)
            throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "resizeServer", serverUuid);

        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "resizeServer",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        if (flavorId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "resizeServer",
                                                                 MESSAGES.getString("log.severe.flavor.id.is.null"));
        }

        Server server = getServer(serverUuid);

        ServerStatus status = server.getStatus();

        if (status == ServerStatus.ACTIVE) {

        	//Update server flavor id to the specified flavor id
        	mockDataModel.resizeServer(serverUuid, flavorId);
        	
            performServerAction(serverUuid, "resize", ServerAction.RESIZE);

        } else {
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME,
                                                                 "resizeServer",
                                                                 server,
                                                                 ServerAction.RESIZE,
                                                                 ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "resizeServer");
    }

    /**
     * ACTIONS_ARE_ASYNC is a compile-time true, so callers always get the async path; the sync
     * method is still what the worker thread runs.
     */
    private void performServerAction(String serverUuid,
                                      String methodName,
                                      ServerAction action) throws OpenStackClientException {

        if (ACTIONS_ARE_ASYNC) {

            performAsyncServerAction(serverUuid, methodName, action);

        } else {

            performSyncServerAction(serverUuid, methodName, action);
        }
    }

    /**
     * Runs on the calling thread, which in async mode is the task's worker thread. It re-reads the
     * server by uuid, sleeps the delay for the action, then writes the new state. Actions not
     * listed below do nothing after the lookup.
     */
    private void performSyncServerAction(String serverUuid,
                                          String methodName,
                                          ServerAction action) throws OpenStackClientException {

        // The server is fetched before the sleep and the same object is written back afterwards,
        // so the lookup fails quickly for an unknown uuid, before any delay.
        Server server = getServer(serverUuid);
        // sleep for the specified amount of time and then advance to the next state

        if (action == ServerAction.CREATE) {
        	// POWERVM servers pass through task state ACTIVATING before reaching NONE, with both
        	// steps keeping status ACTIVE and power RUNNING.
        	if(server.getHypervisorType().equals(HypervisorType.POWERVM)){
                //Support for PowerVM
                changeServerStatusTaskStateAndPowerState(server, Server.ServerStatus.ACTIVE, Server.ServerTaskState.ACTIVATING, Server.ServerPowerState.RUNNING, ACTIVATING_TIME_IN_MILLISECONDS);
                changeServerStatusTaskStateAndPowerState(server, Server.ServerStatus.ACTIVE, Server.ServerTaskState.NONE, Server.ServerPowerState.RUNNING, POWERVM_DEPLOY_TIME_IN_MILLISECONDS);
            } else{
            	changeServerStatusAndPowerState(server, Server.ServerStatus.ACTIVE, Server.ServerPowerState.RUNNING, DEPLOY_TIME_IN_MILLISECONDS);
            }
        	
        } else if (action == ServerAction.START) {

            changeServerStatusAndPowerState(server, Server.ServerStatus.ACTIVE, Server.ServerPowerState.RUNNING, START_TIME_IN_MILLISECONDS);

        } else if (action == ServerAction.STOP) {

            changeServerStatusAndPowerState(server, Server.ServerStatus.SHUTOFF, Server.ServerPowerState.SHUTDOWN, STOP_TIME_IN_MILLISECONDS);

        } else if (action == ServerAction.POWERON) {

            changeServerStatusAndPowerState(server, Server.ServerStatus.ACTIVE, Server.ServerPowerState.RUNNING, POWERON_TIME_IN_MILLISECONDS);

        } else if (action == ServerAction.POWEROFF) {

            changeServerStatusAndPowerState(server, Server.ServerStatus.SHUTOFF, Server.ServerPowerState.SHUTDOWN, POWEROFF_TIME_IN_MILLISECONDS);

        } else if (action == ServerAction.PAUSE) {

            changeServerStatusAndPowerState(server, Server.ServerStatus.PAUSED, Server.ServerPowerState.PAUSED, PAUSE_TIME_IN_MILLISECONDS);

        } else if (action == ServerAction.UNPAUSE) {

            changeServerStatusAndPowerState(server, Server.ServerStatus.ACTIVE, Server.ServerPowerState.RUNNING, UNPAUSE_TIME_IN_MILLISECONDS);

        } else if (action == ServerAction.SUSPEND) {

            // Suspend reuses power state SHUTDOWN; only the SUSPENDED status tells it apart from a
            // stopped server.
            changeServerStatusAndPowerState(server, Server.ServerStatus.SUSPENDED, Server.ServerPowerState.SHUTDOWN, SUSPEND_TIME_IN_MILLISECONDS);

        } else if (action == ServerAction.RESUME) {

            changeServerStatusAndPowerState(server, Server.ServerStatus.ACTIVE, Server.ServerPowerState.RUNNING, RESUME_TIME_IN_MILLISECONDS);

        } else if (action == ServerAction.REBOOT) {

            changeServerStatusAndPowerState(server, Server.ServerStatus.ACTIVE, Server.ServerPowerState.RUNNING, REBOOT_TIME_IN_MILLISECONDS);
        } else if (action == ServerAction.TERMINATE) {
            // wait, then remove the server from the data model
            sleep(DELETE_TIME_IN_MILLISECONDS);
            // Termination only sleeps and then removes the server from the model; its status is
            // never changed first.
            mockDataModel.deleteServer(serverUuid);
        } else if (action == ServerAction.RESIZE) {
        	changeServerStatusAndPowerState(server, Server.ServerStatus.ACTIVE, Server.ServerPowerState.RUNNING, RESIZE_TIME_IN_MILLISECONDS);
        } else if (action == ServerAction.BACKUP){
        	// A backup changes the server's image (the backup image that backupVirtualServer set),
        	// not the server's own status.
        	changeBackupStatus(server, Image.ImageStatus.ACTIVE, BACKUP_TIME_IN_MILLISECONDS);
        } else if (action == ServerAction.LIVEMIGRATE){
        	// The server's status is not touched here; whatever migrateServer in the model does is
        	// the only change after the 60-second delay.
        	sleep(LIVEMIGRATE_TIME_IN_MILLISECONDS);
        	mockDataModel.migrateServer(serverUuid);
        }
    }

    /**
     * Sleeps first, so the server keeps its old status and power state for the whole delay, then
     * sets both and stores the server through the model.
     */
    private void changeServerStatusAndPowerState(Server server,
                                                 Server.ServerStatus status,
                                                 Server.ServerPowerState powerState,
                                                 long delay) {
        sleep(delay);
        server.setStatus(status);
        server.setPowerState(powerState);

        mockDataModel.setServer(server);
    }
    
	/**
	 * Same pattern as changeServerStatusAndPowerState, with the task state also set; the PowerVM
	 * create calls it twice in a row.
	 */
	private void changeServerStatusTaskStateAndPowerState(Server server,
			Server.ServerStatus status, Server.ServerTaskState taskstate,
			Server.ServerPowerState powerState, long delay) {

		sleep(delay);
		server.setStatus(status);
		server.setTaskState(taskstate);
		server.setPowerState(powerState);

		mockDataModel.setServer(server);
	}
	
    /**
     * The image is looked up before the sleep, so a missing backup image is logged at once and no
     * status is set. Both exception types are logged as a failed BACKUP action and are not
     * rethrown to the worker.
     */
    private void changeBackupStatus(Server server,
                                         Image.ImageStatus state,
                                         long delay)
    {   try {
    		Image image = getImage(server.getImageId());
			sleep(delay);
            image.setStatus(state);
		} catch (OpenStackClientException e) {
			logger.severe(MESSAGES.getDetailedMessage("exception.error.performing.server.action",
                                                      server.getId(),
                                                      ServerAction.BACKUP.toString(),
                                                      e.getLocalizedMessage()));
		} catch (ConnectionFailureException e) {
			logger.severe(MESSAGES.getDetailedMessage("exception.error.performing.server.action",
                                                      server.getId(),
                                                      ServerAction.BACKUP.toString(),
                                                      e.getLocalizedMessage()));
		}
    }

    

    /**
     * Each call creates its own single-thread executor, so several actions, even on the same
     * server, run in parallel and their sleeps overlap.
     */
    private void performAsyncServerAction(String serverUuid,
                                          String methodName,
                                          ServerAction action) throws OpenStackClientException {

        ServerActionTask task = new ServerActionTask(serverUuid, methodName, action);
        ExecutorService exec = Executors.newSingleThreadExecutor();

        try {
            exec.execute(task);
            // shutdown lets the submitted task finish and allows the thread to end afterwards;
            // without it each call would leave an idle executor thread behind.
            exec.shutdown();
        } catch (Exception e) {
            logger.severe(MESSAGES.getDetailedMessage("exception.error.performing.server.action",
                                                      serverUuid,
                                                      action.toString(),
                                                      e.getLocalizedMessage()));
            OpenStackClientException oe = new OpenStackClientException(MESSAGES,
                                                                       "exception.error.performing.server.action",
                                                                       serverUuid,
                                                                       action.toString(),
                                                                       e.getLocalizedMessage());
            throw oe;
        }

    }

    /**
     * Carries one action's arguments to the worker thread; run delegates to
     * performSyncServerAction and contains every exception, so failures only reach the log and
     * never the original caller.
     */
    private class ServerActionTask implements Runnable {

        private String serverUuid;
        private String methodName;
        private ServerAction action;

        public ServerActionTask(String serverUuid,
                                String methodName,
                                ServerAction action) {
            this.serverUuid = serverUuid;
            this.methodName = methodName;
            this.action = action;
        }


        @Override
        public void run() {
            try {
                performSyncServerAction(serverUuid, methodName, action);
            } catch (Exception e) {
                String errMsg = null;
                // OpenStackClientException supplies its detailed message in the default locale;
                // other exceptions contribute their localized message.
                if (e instanceof OpenStackClientException) {
                    errMsg = ((OpenStackClientException) e).getDetailedMessage(Locale.getDefault());
                } else {
                    errMsg = e.getLocalizedMessage();
                }
                logger.log(Level.SEVERE,
                           MESSAGES.getDetailedMessage("exception.error.performing.server.action",
                                                       serverUuid,
                                                       action.toString(),
                                                       errMsg),
                           e);

            }
        }
    }

    /**
     * An interrupt ends the sleep early without an exception, so the caller goes on at once to the
     * state change that follows.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }
    
	
	/**
	 * Builds a new image from request headers, using only the first value of each header. Names
	 * are compared against getImportKey's lowercase, dash form, so a header must use dashes, as in
	 * X-Image-Meta-Min-Ram. A null map creates an image with null names and zero sizes.
	 */
	private String createOsImage(Map<String, List<String>> requestHeaders)
			throws JSONException, IOException {
		
		// create the os image
		String imageName = null;
		String diskFormat = null;
		String containerFormat = null;
		int minDisk = 0;
		int minRam = 0;
		long imageSize = 0;
		Properties metadata = null;
		
		// With no headers the loop is skipped and all fields keep their defaults: null name and
		// formats, 0 for min disk, min RAM and size, and no metadata.
		if(requestHeaders != null && requestHeaders.entrySet() != null){
			for(Entry <String, List<String>> entry : requestHeaders.entrySet()){
				if (entry != null && entry.getKey() != null) {
					String entryKey = entry.getKey();
					// startsWith is case-sensitive against the lowercase prefix, so only property
					// headers whose names are already lowercase, such as
					// x-image-meta-property-os_type, are stored as properties.
					if (entryKey.startsWith(getImportKey("X-Image-Meta-Property-"))) {
						if(metadata == null)
							metadata = new Properties();
						
						// The prefix is 22 characters long, so "x-image-meta-property-os_type" is
						// stored under the key "os_type".
						metadata.put(entryKey.substring("X-Image-Meta-Property-".length()),
							entry.getValue().get(0));
					} else if (entryKey.equalsIgnoreCase(getImportKey("X-Image-Meta-Name"))){
						imageName = entry.getValue().get(0);
					} else if (entryKey.equalsIgnoreCase(getImportKey("X-Image-Meta-Disk_format"))){
						diskFormat =  entry.getValue().get(0);
					} else if (entryKey.equalsIgnoreCase(getImportKey("X-Image-Meta-Container_format"))){
						containerFormat = entry.getValue().get(0);
					} else if (entryKey.equalsIgnoreCase(getImportKey("X-Image-Meta-Min_disk"))){
						minDisk = Integer.parseInt(entry.getValue().get(0));
					} else if (entryKey.equalsIgnoreCase(getImportKey("X-Image-Meta-Min_ram"))){
						minRam = Integer.parseInt(entry.getValue().get(0));
					} else if(entryKey.equalsIgnoreCase("content-length")) {
                        // content-length becomes the image size; for example a value of "1048576"
                        // sets the size to 1048576.
                        imageSize = Long.parseLong(entry.getValue().get(0));
					}
				}
			}		
		}
		
		// Returns only the id of the image the model creates; sendAdminPostRequest uses it as the
		// whole reply.
		return mockDataModel.createOsImage(imageName, diskFormat, containerFormat,minDisk, minRam, metadata, imageSize).getId();
	}

	/**
	 * Lowercases the name and turns underscores into dashes, so "X-Image-Meta-Disk_format" becomes
	 * "x-image-meta-disk-format".
	 */
	private String getImportKey (String headerKey){
 	    return headerKey.toLowerCase().replace("_", "-");
 	}
	
	/**
	 * Builds a flat JSON object for one image. Metadata properties are written first, so a fixed
	 * field written later, such as "name", replaces a property with the same key. Keys and values
	 * are cast to String, and putOpt skips fields whose value is null.
	 */
	static String getV2Image(Image image) throws OpenStackClientException{
		
		JSONObject imageJson = new JSONObject();
		try{
			// Property values must be Strings; any other value type would fail the cast below.
			if(image.getMetadata() != null){
				Set<Entry<Object,Object>> properties = image.getMetadata().entrySet();		
				for(Entry<Object,Object> entry : properties){
				  imageJson.putOpt((String)entry.getKey(), (String)entry.getValue());
				}
			}
			
			// Status and formats are written in lowercase, so an ACTIVE status is sent as
			// "active".
			if(image.getStatus() != null)
				imageJson.put("status", image.getStatus().toString().toLowerCase());
			
			imageJson.putOpt("name", image.getName());
			imageJson.putOpt("id",image.getId());
			
			if(image.getContainerFormat() != null)
				imageJson.putOpt("container_format", image.getContainerFormat().toString().toLowerCase());
			
			if(image.getDiskFormat() != null)
				imageJson.putOpt("disk_format",image.getDiskFormat().toString().toLowerCase());
			
			imageJson.putOpt("created_at",image.getCreated());
			imageJson.putOpt("updated_at",image.getUpdated());
			imageJson.putOpt("min_disk",image.getMinDisk());
			imageJson.putOpt("min_ram",image.getMinRam());
			// Visibility is derived from isPublic rather than stored: true gives "public", false
			// gives "private".
			imageJson.putOpt("visibility",image.isPublic() ? "public": "private");
			imageJson.putOpt("protected",image.isProtected());
            imageJson.putOpt("size", image.getSize());

		}
		catch (JSONException e) {
			throw new OpenStackClientException(MESSAGES,
					"marshalling.error", e.getLocalizedMessage());
		
		
		}
		
		return imageJson.toString();
	}
	
	/**
	 * Accepts either the bare flavor object or one wrapped under "flavor". Missing numeric fields
	 * default to 0 through optInt and optLong, so {"flavor":{"name":"m1","vcpus":2,"ram":2048}}
	 * yields disk 0 and ephemeral 0.
	 */
	private Flavor parseFlavorRequest(String requestEntity)
			throws JSONException {

		Flavor flavor = new Flavor();

		// 1. Create json object from created json string
		JSONObject flavorJSON = new JSONObject(requestEntity);

		// 2. Extract the flavor JSON object if the top level JSON Object is
		//    the "flavor", else use the "flavorJSON" directly
        JSONObject tmpFlavorJSON= flavorJSON.optJSONObject("flavor");
        // The wrapped form takes priority: when a "flavor" object is present, only its fields are
        // read.
        if(tmpFlavorJSON != null){
            flavorJSON = tmpFlavorJSON;
        }

		// 3. Populate the flavor from the json fields
		flavor.setId(flavorJSON.optString("id", null));
		flavor.setName(flavorJSON.optString("name", null));
		flavor.setNumCPUs(flavorJSON.optInt("vcpus"));
		flavor.setMemorySizeMB(flavorJSON.optLong("ram"));
		flavor.setDiskSizeGB(flavorJSON.optLong("disk"));
		flavor.setEphemeralDiskSizeGB(flavorJSON.optLong("OS-FLV-EXT-DATA:ephemeral"));

		// Swap is read as text. When it is absent or empty, no swap is set (it marshals as "");
		// "512" sets 512, and non-numeric text makes Long.valueOf throw NumberFormatException.
		String swapSpace = flavorJSON.optString("swap");
		if(swapSpace != null && !swapSpace.isEmpty())
			flavor.setSwapSpaceMB(Long.valueOf(swapSpace));

		return flavor;
	}

    /**
     * Requires the extra_specs wrapper, for example {"extra_specs":{"hw:cpu":2}}; a body without
     * it is reported as an illegal argument.
     */
    private FlavorExtraSpecs parseFlavorExtraSpecsRequestForPost(
    		String requestEntity) throws JSONException {

    	FlavorExtraSpecs specs = new FlavorExtraSpecs();

		// 1. Create json object from created json string
    	JSONObject extraSpecJson = new JSONObject(requestEntity);

		// 2. extract value from "extra_specs" key
        JSONObject tmpJson= extraSpecJson.optJSONObject("extra_specs");
        if(tmpJson != null){
        	extraSpecJson = tmpJson;
        }  else {
            // The lookup returned null here, so extraSpecJson is still the outer object if this
            // report does not leave the method.
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                    "parseFlavorExtraSpecsRequestForPost", MESSAGES.getString("invalid.request.parameters"));
        }

		// 3. Iterate json object keys and values, then put them to
		// flavor extra specs object directly
        Iterator<?> ite = extraSpecJson.keys();

		while (ite.hasNext()) {
			String key = (String) ite.next();
			Object val = extraSpecJson.get(key);
			// Every value is stored as text through String.valueOf, so the number 2 becomes "2"
			// and a nested object becomes its JSON text.
			specs.putExtraSpec(key, String.valueOf(val));
		}

		return specs;
	}

    /**
     * Reads a bare object with no wrapper; every top-level key becomes a spec, which is why the
     * PUT caller then checks that exactly one key is present.
     */
    private FlavorExtraSpecs parseFlavorExtraSpecsRequestForPut(
    		String requestEntity) throws JSONException {

    	FlavorExtraSpecs specs = new FlavorExtraSpecs();

		// 1. Create json object from created json string
    	JSONObject extraSpecJson = new JSONObject(requestEntity);

    	//2. Iterate json object keys and values, then put them to
		// flavor extra specs object directly
        Iterator<?> ite = extraSpecJson.keys();

		while (ite.hasNext()) {
			String key = (String) ite.next();
			Object val = extraSpecJson.get(key);
			specs.putExtraSpec(key, String.valueOf(val));
		}

		return specs;
	}


    /**
     * Builds {"flavors":[...]} by appending each flavor's JSON. With an empty list, append is
     * never called, so the reply is {} and has no "flavors" key.
     */
    private static class FlavorsResourceMarshaller {

		public String marshal(Flavors flavors) throws OpenStackClientException {

            JSONObject jsonFlavors = new JSONObject();

            try {

            	for (Flavor flavor : flavors.getFlavors()) {

            		JSONObject jsonFlavor =
            				new FlavorResourceMarshaller().marshalJSONObject(flavor);

            		// append creates the "flavors" array on the first flavor and adds to it on
            		// later ones, keeping the list's order.
            		jsonFlavors.append("flavors", jsonFlavor);
            	}

            } catch (JSONException e) {

                throw new OpenStackClientException(MESSAGES,
						"marshalling.error", e.getLocalizedMessage());
            }

            return jsonFlavors.toString();
		}
	}

    /**
     * marshal wraps a flavor as {"flavor":{...}}; marshalJSONObject builds the inner object, which
     * FlavorsResourceMarshaller also uses for each list entry.
     */
    static class FlavorResourceMarshaller {

		public String marshal(Flavor flavor) throws OpenStackClientException {

            JSONObject jsonFlavor = new JSONObject();

            try {

            	JSONObject jsonContent = marshalJSONObject(flavor);
            	jsonFlavor.put("flavor", jsonContent);

            } catch (JSONException e) {

                throw new OpenStackClientException(MESSAGES,
						"marshalling.error", e.getLocalizedMessage());
            }

            return jsonFlavor.toString();
		}

		public JSONObject marshalJSONObject(Flavor flavor) throws OpenStackClientException{

			JSONObject jsonObject = new JSONObject();

            try {

            	jsonObject.put("vcpus", flavor.getNumCPUs());
            	jsonObject.put("disk", flavor.getDiskSizeGB());
            	jsonObject.put("name", flavor.getName());
                jsonObject.put("OS-FLV-EXT-DATA:ephemeral", flavor.getEphemeralDiskSizeGB());
            	jsonObject.put("id", flavor.getId());
                jsonObject.put("ram", flavor.getMemorySizeMB());
                // A null swap is written as the empty string rather than omitted, matching what
                // parseFlavorRequest treats as "no swap".
                jsonObject.put("swap", (flavor.getSwapSpaceMB() == null) ? "" : flavor.getSwapSpaceMB());

                // Adds a single links entry whose href ends with the flavor's id.
                JSONArray linksArray = new JSONArray();
                JSONObject hrefObject = new JSONObject();
                hrefObject.put("href", "http://localhost:8774/v2/MOCK_TENANT_1/flavors/" + flavor.getId());
                linksArray.put(0, hrefObject);
                jsonObject.put("links", linksArray);

            } catch (JSONException e) {

                throw new OpenStackClientException(MESSAGES,
						  "marshalling.error", e.getLocalizedMessage());

            }

            return jsonObject;
		}
	}

    /**
     * Writes every key-value pair of a spec set; hasWrapper chooses between {"extra_specs":{...}}
     * and the bare object.
     */
    private static class FlavorExtraSpecsMarshaller {

		public String marshal(FlavorExtraSpecs  specs, boolean hasWrapper) throws OpenStackClientException {

            JSONObject jsonSpecs = new JSONObject();

            try {

            	for (String key : specs.getKeySet()) {

            		jsonSpecs.put(key, specs.getExtraSpecVal(key));
            	}

        		// With hasWrapper false, the bare object built above is returned after the try
        		// block.
        		if(hasWrapper){

        			JSONObject jsonWrapper = new JSONObject();
        			jsonWrapper.put("extra_specs", jsonSpecs);

        			return jsonWrapper.toString();
        		}


            } catch (JSONException e) {
                throw new OpenStackClientException(MESSAGES,
												   "marshalling.error", e.getLocalizedMessage());
            }

            return jsonSpecs.toString();
		}
	}
    
    /**
     * All four arguments must be non-null, and the server must exist; its status is not checked.
     * The backup image is created in the model and its id returned at once, while the BACKUP task
     * sets that image's status to ACTIVE after 15 seconds.
     */
    @Override
    public String backupVirtualServer(String serverUuid,
            String name,
            String backupType,
            String rotation) throws OpenStackClientException, ConnectionFailureException {

    	logger.entering(CLASS_NAME, "backupVirtualServer");

    	// Check for valid input
    	if (serverUuid == null) {

    	OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
    	"backupVirtualServer",
    	MESSAGES.getString("log.severe.server.uuid.is.null"));
    	}

    	if (name == null) {

    	OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
    	"backupVirtualServer",
    	MESSAGES.getString("log.severe.server.backupname.is.null"));
    	}

    	if (backupType == null) {

    	OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
    	"backupVirtualServer",
    	MESSAGES.getString("log.severe.server.backuptype.is.null"));
    	}

    	if (rotation == null) {

    	OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
    	"backupVirtualServer",
    	MESSAGES.getString("log.severe.server.backuprotation.is.null"));
    	}

    	// Set the image ID for the backup
    	Server server = getServer(serverUuid);
    	Image image =mockDataModel.createBackup(name, server);
    	// Pointing the server at the backup image is what lets changeBackupStatus find it through
    	// server.getImageId() on the worker thread.
    	server.setImageId(image.getId());	

    	//perform the backup asynchronously
    	performServerAction(serverUuid, "backupVirtualServer", ServerAction.BACKUP);

    	return image.getId();
    }
    
    /**
     * Returns every network in the model, stamped with SUCCESS_RESPONSE.
     */
    @Override
    public Networks getNetworks() throws OpenStackClientException,
    		ConnectionFailureException {

        logger.entering(CLASS_NAME, "getNetworks");

        Networks networks = new Networks();
        List<Network> networkList = mockDataModel.getNetworks();
        networks.setNetworks(networkList);
        networks.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "getNetworks", networks.getNetworks().size());

        return networks;
    }

	/**
	 * Scans the model's networks for an exact id match. An unknown id returns null rather than a
	 * 404.
	 */
	@Override
	public Network getNetwork(String networkId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getNetwork", networkId);

        Network foundNetwork = null;
        List<Network> networkList = mockDataModel.getNetworks();
        for(Network network : networkList){
        	if(network.getId().equals(networkId)){
        		foundNetwork = network;
        		break;
        	}
        }
        // The shared SUCCESS_RESPONSE is set on the stored network object itself, not on a copy
        // made here.
        if(foundNetwork != null){
        	foundNetwork.setResponse(SUCCESS_RESPONSE);
        }
        logger.exiting(CLASS_NAME, "getNetwork", foundNetwork);

        return foundNetwork;
		
	}

	/**
	 * Passes both values to the model without any null or duplicate check.
	 */
	@Override
	public Keypair createKeypair(String name, String publicKey) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "createKeypair");
 	      
        Keypair keypair = mockDataModel.createKeypair(name, publicKey);

        logger.exiting(CLASS_NAME, "createKeypair", keypair);

        return keypair;
	}
	
	/**
	 * Pass-through to the model with no tracing; what an unknown name yields is up to the model.
	 */
	@Override
	public Keypair getKeypair(String name) throws OpenStackClientException, ConnectionFailureException {

        return mockDataModel.getKeypair(name);
	}

	/**
	 * Pass-through to the model; nothing is returned or checked here.
	 */
	@Override
	public void deleteKeypair(String name) throws OpenStackClientException, ConnectionFailureException {

		 mockDataModel.deleteKeypair(name);		
	}

	/**
	 * Ignores the action and verifier and only sleeps START_TIME_IN_MILLISECONDS (5 seconds)
	 * before returning.
	 */
	@Override
	public void waitForServerPortsReleased(String serverUuid, ServerAction action, OpenStackServerOperationStatusVerifier verifier)
			throws OpenStackClientException, ConnectionFailureException {
		
		sleep(START_TIME_IN_MILLISECONDS);
	}

	/**
	 * Builds a new list each call holding one Port with only its id set to MOCK_PORT_ID, for any
	 * server uuid.
	 */
	@Override
	public List<Port> getPortsByServerUuid(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
		Port port = new Port();
        port.setId(MOCK_PORT_ID);
		List<Port> ports = new ArrayList<Port>(); 
		ports.add(port);	
		return ports;
	}
	
	/**
	 * Returns every network in the model, without setting a response object.
	 */
	@Override
	public Networks getValidNetworks() throws OpenStackClientException, ConnectionFailureException {

        Networks networks = new Networks();
        networks.setNetworks(mockDataModel.getNetworks());
        
        return networks;
	}

	/**
	 * Creates nothing and always returns null.
	 */
	@Override
	public Port createPort(Port port) throws OpenStackClientException, ConnectionFailureException {
		return null;
	}
	
	/**
	 * Only the name, tenant id, network id, IP version, CIDR, gateway and allocation pools are
	 * passed to the model; the subnet the model returns replaces the argument and is stamped with
	 * SUCCESS_RESPONSE.
	 */
	@Override
	public Subnet createSubnet(Subnet subnet) throws OpenStackClientException,
			ConnectionFailureException {
		logger.entering(CLASS_NAME, "createNetwork");

        subnet = mockDataModel.createSubnet(subnet.getName(), subnet.getTenantId(), subnet.getNetworkId(), subnet.getIpVersion(),
                                            subnet.getCidr(), subnet.getGatewayIP(), subnet.getAllocationPools());
        subnet.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "createNetwork", subnet);

        return subnet;
	}

	/**
	 * The model's returned network replaces the argument and is stamped with SUCCESS_RESPONSE
	 * before being returned.
	 */
	@Override
    public Network createNetwork(Network network) throws OpenStackClientException,
                                                         ConnectionFailureException {
        logger.entering(CLASS_NAME, "createNetwork");

        network = mockDataModel.createNetwork(network);
        network.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "createNetwork", network);

        return network;
    }
	
	/**
	 * Collects usage for the servers whose tenant id equals tenantId, keyed by server id, with the
	 * start time set to the current moment. A tenant with no servers gets an empty map.
	 */
	@Override
    public TenantUsage getTenantUsage(String tenantId)
    		throws OpenStackClientException,
    		ConnectionFailureException {

		logger.entering(CLASS_NAME, "getTenantUsage");

		TenantUsage fakeUsage = new TenantUsage();
		Map <String, ServerUsage> serverUsageMap = new HashMap<>();
		ServerUsage su = null;

		List<Server> serverList = mockDataModel.getServers();
		for (Server server : serverList) {
			// Every server in the model must have a non-null tenant id, because equals is called
			// on it.
			if (server.getTenantId().equals(tenantId)) {
				su = getServerUsage(server.getId());
				serverUsageMap.put(su.getServerId(), su);
			}
		}

		// set the servers with their usage
		fakeUsage.setServerUsages(serverUsageMap);

		// set start time if needed
		fakeUsage.setStartTime(new Date());

		logger.exiting(CLASS_NAME, "getTenantUsage", fakeUsage);

		return fakeUsage;
    }

	/**
	 * Builds usage from the server's flavor, with fixed values for hours (0.1) and uptime (1000).
	 * A server that has left the model yields an empty ServerUsage with no fields set.
	 */
	private ServerUsage getServerUsage(String serverUuid) {
		ServerUsage fakeServerUsage = new ServerUsage();
		Server server = mockDataModel.getServer(serverUuid);
		// The server's flavor must still exist in the model, because its fields are read without a
		// null check.
		if (server != null) {
			Flavor flavor = mockDataModel.getFlavorById(server.getFlavorId());

			fakeServerUsage.setDiskSizeGB(flavor.getDiskSizeGB());
			fakeServerUsage.setFlavorName(flavor.getName());
			fakeServerUsage.setHours(0.1);
			fakeServerUsage.setMemory(flavor.getMemorySizeMB());
			fakeServerUsage.setNumCPUs(flavor.getNumCPUs());
			fakeServerUsage.setServerId(server.getId());
			fakeServerUsage.setServerName(server.getName());
			fakeServerUsage.setStartedAt(new Date());
			fakeServerUsage.setState(server.getStatus().toString());
			fakeServerUsage.setTenantId(server.getTenantId());
			fakeServerUsage.setUptime(1000L);
		}

		return fakeServerUsage;
	}
	
	/**
	 * Totals come from summing all hypervisors, and usage from the flavors of all servers. For
	 * example, hypervisors with 65536 MB in total and two servers on 2048 MB flavors give used
	 * 4096 and free 61440. Free values go negative when servers exceed capacity.
	 */
	@Override
	public HypervisorStats getHypervisorStats() throws OpenStackClientException,
			ConnectionFailureException {

		HypervisorStats fakeStats = new HypervisorStats();

		int usedCPUs = 0;
		long usedMem = 0;
		long usedDisk = 0;
		long totalCPUs = 0;
		long totalMem = 0;
		long totalDisk = 0;
		
		// Get hypervisor info and set total counts
		List<Hypervisor> hyperList = mockDataModel.getHypervisors();
		// CPU, memory and disk totals are accumulated in long, so many large hypervisors cannot
		// overflow an int.
		for (Hypervisor hyper : hyperList) {
			totalCPUs += hyper.getNumCPUs();
			totalMem += hyper.getMemorySizeMB();
			totalDisk += hyper.getDiskSizeGB();
		}
		
		// Get vm usage info in order to calculate free counts
		ServerUsage su = null;
		List<Server> serverList = mockDataModel.getServers();
		// Every server counts toward usage whatever its status, so stopped and suspended servers
		// still reduce the free memory and disk.
		for (Server server : serverList) {
			su = getServerUsage(server.getId());
			usedCPUs += su.getNumCPUs();
			usedMem += su.getMemory();
			usedDisk += su.getDiskSizeGB();
		}

		// Finish setting up the counts
		fakeStats.setNumCPUs(totalCPUs);
		fakeStats.setUsedNumCPUs(usedCPUs);

		fakeStats.setMemorySizeMB(totalMem);
		fakeStats.setFreeMemorySizeMB(totalMem-usedMem);
		fakeStats.setUsedMemorySizeMB(usedMem);

		fakeStats.setDiskSizeGB(totalDisk);
		fakeStats.setFreeDiskSizeGB(totalDisk-usedDisk);
		fakeStats.setUsedDiskSizeGB(usedDisk);

		return fakeStats;
	}

	/**
	 * Returns every hypervisor in the model, stamped with SUCCESS_RESPONSE.
	 */
	@Override
	public Hypervisors getHypervisors()
			throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getHypervisors");

        Hypervisors hypers = new Hypervisors();
        List<Hypervisor> hyperList = mockDataModel.getHypervisors();
        hypers.setHypervisors(hyperList);
        hypers.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "getHypervisors", hypers);
        return hypers;
	}

	/**
	 * The id must be non-null; an unknown id returns whatever the model gives, with no 404 raised
	 * here.
	 */
	@Override
	public Hypervisor getHypervisor(String hypervisorId)
			throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getHypervisor", hypervisorId);

		Hypervisor hyper = null;
		Assertions.assertNotNull(String.class, "hypervisorId", hypervisorId);
		hyper = mockDataModel.getHypervisor(hypervisorId);

        logger.exiting(CLASS_NAME, "getHypervisor", hyper);
		return hyper;
	}

	/**
	 * The host name must be non-null; the model's result is returned unchanged.
	 */
	@Override
	public HypervisorServers getHypervisorServers(String hypervisorHostName)
			throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getHypervisorServers", hypervisorHostName);

        Assertions.assertNotNull(String.class, "hypervisorHostName", hypervisorHostName);

		HypervisorServers hyperServers = null;

		hyperServers = mockDataModel.getHypervisorServers(hypervisorHostName);

        logger.exiting(CLASS_NAME, "getHypervisorServers", hyperServers);
		return hyperServers;
	}

	@Override
	public VolumeAttachments getVolumeAttachments(String serverUuid)
			throws OpenStackClientException, ConnectionFailureException {
		return null; // no need to implement 
	}

	/**
	 * Pass-through to the model with tracing; no not-found error is raised here.
	 */
	@Override
	public Volume getVolumeById(String volumeUuid) throws OpenStackClientException, ConnectionFailureException {

	    logger.entering(CLASS_NAME, "getVolumeById");
	    
	    Volume volume = mockDataModel.getVolumeById(volumeUuid);

	    logger.exiting(CLASS_NAME, "getVolumeById", volume);
	    
		return volume;
	}


    /**
     * Changes nothing and always returns null.
     */
    @Override
    public Response updatePortByDeviceId(String portId, String deviceId)
            throws OpenStackClientException, ConnectionFailureException {
        return null;
    }


    @Override
    public void restorePortByCache(Port cachePort) throws OpenStackClientException,
            ConnectionFailureException {
        // no need to implement
    }

    /**
     * An unknown network id is ignored without error; only existing networks are passed to the
     * model's delete.
     */
    @Override
    public void deleteNetwork(String networkId) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "deleteNetwork");

        Network network = mockDataModel.getNetwork(networkId);
        if(network != null){
        	mockDataModel.deleteNetwork(networkId);
        }

        logger.exiting(CLASS_NAME, "deleteNetwork", network);

    }

	/**
	 * As with deleteNetwork, a subnet id that is not in the model is ignored without error.
	 */
	@Override
	public void deleteSubnet(String subnetId) throws OpenStackClientException,
			ConnectionFailureException {
        logger.entering(CLASS_NAME, "deleteSubnet");

        Subnet subnet = mockDataModel.getSubnet(subnetId);
        if(subnet != null){
        	mockDataModel.deleteSubnet(subnetId);
        }

        logger.exiting(CLASS_NAME, "deleteSubnet", subnet);
	}


	/**
	 * Scans the model's ports and asks the model to delete the one whose id matches; a port id not
	 * in the list is ignored without error.
	 */
	@Override
	public void deletePort(String portId) throws OpenStackClientException,
			ConnectionFailureException {
		logger.entering(CLASS_NAME, "deletePort");

        List<Port> portList = mockDataModel.getPorts();
        Port deletedPort = null;
        for(Port port : portList){
        	if(port.getId() != null && port.getId().equals(portId)){
        		deletedPort = port;
        		mockDataModel.deletePort(portId);
        	}
        }
        logger.exiting(CLASS_NAME, "deletePort", deletedPort);
		
	}
	

	/**
	 * A null network and an empty or null id are reported as illegal arguments, and an unknown id
	 * as a 404. Only the name is copied onto the stored network; every other field of the argument
	 * is ignored.
	 */
	@Override
	public void updateNetwork(Network network) throws OpenStackClientException,
			ConnectionFailureException {
		
		final String METHOD_NAME = "updateNetwork";
		//Check the pre conditions first
		if(network == null){
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.network.is.null"));
		}
		
		String networkId = network.getId();

        logger.entering(CLASS_NAME, METHOD_NAME, networkId);

        if(!isValidString(networkId)){
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.network.id.is.null"));
		}
		
		
		Network srcNetwork = mockDataModel.getNetwork(networkId);
		if(srcNetwork == null){
			//can not find the network by id, return 404
			 OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, NOT_FOUND_RESPONSE);
		}
		
		
		srcNetwork.setName(network.getName());
		
		logger.exiting(CLASS_NAME, METHOD_NAME, network);

	}
	
	
	/**
	 * True for any non-null, non-empty string, including one made only of spaces.
	 */
	private boolean isValidString(String inputStr){
		if(inputStr != null && !inputStr.isEmpty()){
			return true;
		}
		return false;
	}

	/**
	 * An unknown network id is reported as a 404. Subnet ids listed on the network that no longer
	 * resolve in the model are skipped, not reported.
	 */
	@Override
	public Subnets getSubnets(String networkId) throws OpenStackClientException,
			ConnectionFailureException {
		logger.entering(CLASS_NAME, "getSubnets");

        Network network = mockDataModel.getNetwork(networkId);
        if(network == null){
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getSubnets", NOT_FOUND_RESPONSE);
        }
        Subnets subnets = new Subnets();
        List<String> subnetIds = network.getSubnets();
        List<Subnet> subnetList = new ArrayList<Subnet>();
        for(String subnetId : subnetIds){
        	Subnet subnet = mockDataModel.getSubnet(subnetId);
        	if(subnet != null){
        		subnetList.add(subnet);
        	}
        	
        }
        subnets.setSubnets(subnetList);
        subnets.setResponse(SUCCESS_RESPONSE);

        logger.exiting(CLASS_NAME, "getSubnets", subnets);

        return subnets;
	}
	
	/**
	 * Changes originSubnet in place and makes no model call. The DHCP flag is copied only when the
	 * target marks it dirty, and the gateway only when it is non-empty. The first two target DNS
	 * servers replace or extend the origin's list by position.
	 */
	@Override
	public void updateSubnet(Subnet originSubnet, Subnet targetSubnet)
			throws OpenStackClientException, ConnectionFailureException {

		final String METHOD_NAME = "updateSubnet";
		if(targetSubnet == null || originSubnet == null){
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.subnet.is.null"));
		}
		
		String subnetId = targetSubnet.getId();
		
		if(!isValidString(subnetId)){
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.network.id.is.null"));
		}
		
        logger.entering(CLASS_NAME, METHOD_NAME, subnetId);
		
		// The dirty flag is what allows an explicit false to be applied, since a plain boolean
		// could not tell "unset" from false.
		if(targetSubnet.isEnableDHCPDirty()){
			originSubnet.setEnableDHCP(targetSubnet.isEnableDHCP());
		}
		if(targetSubnet.getGatewayIP() != null && !targetSubnet.getGatewayIP().isEmpty()){
			originSubnet.setGatewayIP(targetSubnet.getGatewayIP());
		}
		
		List<String> targetDNSList = targetSubnet.getDnsNameServers();
		List<String> dnsList = originSubnet.getDnsNameServers();
		
		String targetDNS1 = null;
		String targetDNS2 = null;
		
		// With a one-entry target list, get(1) throws and is logged at fine level, but targetDNS1
		// was already assigned, so the first server is still applied.
		if(targetDNSList != null){
			try{
				targetDNS1 = targetDNSList.get(0);
				targetDNS2 = targetDNSList.get(1);
			}catch(IndexOutOfBoundsException e){
				logger.fine("The DNS list out of index");
			}
		}
		
		// Example: origin [a] and target [x, y] give set(0, x) and then add(y), so [x, y]. The
		// origin's DNS list must be non-null whenever a target DNS server is given.
		if(targetDNS1 != null && !targetDNS1.isEmpty()){
			if(dnsList.size() > 0){
				dnsList.set(0, targetDNS1);
			}else{
				dnsList.add(targetDNS1);
			}
		}
		// With an empty origin list and target ["", y], the first step is skipped and y is added
		// at index 0, not index 1.
		if(targetDNS2 != null && !targetDNS2.isEmpty()){
			if(dnsList.size() > 1){
				dnsList.set(1, targetDNS2);
			}else{
				dnsList.add(targetDNS2);
			}
		}
		
		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Returns ports whose network id equals networkId; ports with no network id are skipped, and a
	 * null networkId matches nothing.
	 */
	@Override
	public List<Port> getPortsByNetworkId(String networkId) throws OpenStackClientException,
			ConnectionFailureException {

        logger.entering(CLASS_NAME, "getPortsByNetworkId");

        List<Port> portList = new ArrayList<Port>();
        
        List<Port> ports = mockDataModel.getPorts();
        for(Port port : ports){
        	if(port.getNetworkId() != null 
        			&& port.getNetworkId().equals(networkId)){
        		portList.add(port);
        	}
        }

        logger.exiting(CLASS_NAME, "getPortsByNetworkId", portList);
        
        return portList;
	}

	/**
	 * Unlike getNetwork, an unknown subnet id is reported here as a 404.
	 */
	@Override
	public Subnet getSubnet(String subnetId) throws OpenStackClientException,
			ConnectionFailureException {
		logger.entering(CLASS_NAME, "getSubnet");

        Subnet subnet = mockDataModel.getSubnet(subnetId);
        if(subnet == null){
        	OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getSubnet", NOT_FOUND_RESPONSE);
        }
        logger.exiting(CLASS_NAME, "getSubnet", subnet);
        
        return subnet;
	}

	/**
	 * Pass-through to the model with tracing.
	 */
	@Override
    public AvailabilityZones getAvailabilityZones() throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "getAvailabilityZones");

        AvailabilityZones availabilityZones = mockDataModel.getAvailabilityZones();

        logger.exiting(CLASS_NAME, "getAvailabilityZones", availabilityZones);
        return availabilityZones;
    }

	/**
	 * Pass-through to the model with tracing; the uuid is not checked.
	 */
	@Override
	public ConsoleLog getConsoleLog(String uuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "getConsoleLog", uuid);

        ConsoleLog vsLog = mockDataModel.getConsoleLog(uuid);

        logger.exiting(CLASS_NAME, "getConsoleLog", vsLog);
        return vsLog;
	}

    /**
     * Takes the tenant from the thread's current project. If the project's cloud id splits on the
     * UID separator into [x, y, t], then t is the tenant id. Without a project or cloud id, null
     * is passed to the model. split treats the separator as a regular expression.
     */
    @Override
    public CinderVolumes getCinderVolumes() {
        logger.entering(CLASS_NAME, "getCinderVolumes");

        // As the cloud does, a project's volumes are those of the tenant its cloud id ends with.
        Project project = CFSContext.getThreadContext().getProject();
        String tenantId = null;
        if (project != null && project.getCloudId() != null) {
            // Only the last piece is used, so a cloud id with no separator is used whole as the
            // tenant id.
            String[] splitId = project.getCloudId().split(UIDUtil.getUidSeparator());
            tenantId = splitId[splitId.length - 1];
        }
        CinderVolumes vols = mockDataModel.getCinderVolumes(tenantId);

        logger.exiting(CLASS_NAME, "getCinderVolumes", vols);
        return vols;
    }

	/**
	 * Pass-through to the model with tracing; an unknown uuid is not reported as an error here.
	 */
	@Override
	public CinderVolume getCinderVolumeById(String uuid)
			throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "getCinderVolumeById");
        
        CinderVolume volume = mockDataModel.getCinderVolumeById(uuid);
        
        logger.exiting(CLASS_NAME, "getCinderVolumeById", volume);
        return volume;
	}

	/**
	 * Both the volume and its id must be non-null. Only the description and name are copied onto
	 * the stored volume, and a volume the model does not know is ignored without error.
	 */
	@Override
	public void updateCinderVolume(CinderVolume volume)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "updateCinderVolume");
        Assertions.assertNotNull(CinderVolume.class, "volume", volume);
        Assertions.assertNotNull(String.class, "volumeId", volume.getId());
        
        CinderVolume vol = getCinderVolumeById(volume.getId());
        if(vol != null){
        	vol.setDescription(volume.getDescription());
        	vol.setName(volume.getName());
        }
        logger.exiting(CLASS_NAME, "updateCinderVolume", volume);
	}

	/**
	 * Sets tenantId on the caller's own volume object before the model stores it, so the caller
	 * sees that change afterwards.
	 */
	@Override
	public String createCinderVolume(CinderVolume volume, String tenantId) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "createCinderVolume");
        
        // The volume is kept in the tenant; the model decides the new volume's id.
        volume.setTenantId(tenantId);
        String volumeId = mockDataModel.createMockCinderVolume(volume);
        
        logger.exiting(CLASS_NAME, "createCinderVolume", volume);
        return volumeId;
	}
	
	/**
	 * The id must be non-null; everything else is left to the model.
	 */
	@Override
	public void deleteCinderVolumeById(String uniqueId)
			throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "deleteCinderVolumeById", uniqueId);
        Assertions.assertNotNull(String.class, "volumeId", uniqueId);
        
        mockDataModel.deleteCinderVolume(uniqueId);
        
        logger.exiting(CLASS_NAME, "deleteCinderVolumeById", uniqueId);
	}

	/**
	 * Only an ACTIVE server can migrate. Unlike the other actions, the host and MIGRATING status
	 * are set at once, and the LIVEMIGRATE task calls the model's migrateServer after 60 seconds.
	 */
	@Override
	public void migrateOnServer(String serverUuid, String targetHostName,
			boolean blockMigration, boolean diskOverCommit)
			throws OpenStackClientException, ConnectionFailureException {


        logger.entering(CLASS_NAME, "migrateOnServer", serverUuid);

        if (serverUuid == null) {
            OpenStackClientUtils
                    .processIllegalArgumentException(
                            CLASS_NAME,
                            "migrateOnServer",
                            MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Server server = getServer(serverUuid);

        ServerStatus status = server.getStatus();
        // Any status other than ACTIVE, including a migration already in progress, is reported as
        // an invalid status with ACTIVE as the expected one.
        if (status == ServerStatus.ACTIVE) {
        	// change the status to Migrating
        	server.setHost(targetHostName);
        	server.setStatus(ServerStatus.MIGRATING);
            performServerAction(serverUuid, "migrateOnServer",
                    ServerAction.LIVEMIGRATE);

        } else {
            // invalid server state
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME,
                    "migrateOnServer", server, ServerAction.LIVEMIGRATE,
                    ServerStatus.ACTIVE.toString());

        }
        logger.exiting(CLASS_NAME, "migrateOnServer");

	}
	
	/**
	 * Returns the first tenant whose domain id and name both equal the arguments. A null
	 * tenantName never matches, and when nothing matches the method returns null.
	 */
	@Override
    public Tenant getTenant(String tenantName, String domainId) throws OpenStackClientException, ConnectionFailureException {
		
		logger.entering(CLASS_NAME, "getTenant");
		
		List<Tenant> tenantList = mockDataModel.getTenants();
		
		for(Tenant t : tenantList){
			
			// Tenants with a null domain id or name are skipped rather than compared.
			if(t.getDomainId() != null 
					&& t.getDomainId().equals(domainId) 
					&& (t.getName() != null && tenantName != null 
					&& t.getName().equals(tenantName))){
			
				logger.exiting(CLASS_NAME, "getTenant", t);
				
				return t;
			}
		}
		// The exiting trace is written only on a match, so a lookup that fails leaves just the
		// entering trace.
		return null;

	}
	
	/**
	 * Attaches according to the attachment records already on the volume, using each record's
	 * volume id and device name. A volume with an empty attachment list attaches nothing, and the
	 * list must not be null.
	 */
	@Override
	public void attachVirtualServerVolume(String serverId, CinderVolume volume)
			throws OpenStackClientException, ConnectionFailureException {

			List<CinderVolume.Attachment> mockAttList = volume.getAttachments();
			for(CinderVolume.Attachment att : mockAttList){
				mockDataModel.attachVirtualServerVolume(serverId, att.getVolumeId(), att.getDeviceName());
		}
	}
	
	/**
	 * Pass-through to the model using the server id and attachment id as given.
	 */
	@Override
	public void detachVirtualServerVolume(String serverId,
			String volume_attachmentId) throws OpenStackClientException,
			ConnectionFailureException {

		mockDataModel.detachVirtualServerVolume(serverId,volume_attachmentId);
        
	}
	
    /**
     * The type must be non-null. An exception from getHypervisors is logged and the result is then
     * false; null hypervisors and null types are skipped, and the scan stops at the first equal
     * type.
     */
    @Override
    public boolean hypervisorExists(String hypervisorType) {
        logger.entering(CLASS_NAME, "hypervisorExists", hypervisorType);
        Assertions.assertNotNull(String.class, "hypervisorType", hypervisorType);
        Hypervisors hypervisors = null;
        try {
            hypervisors = getHypervisors();
        } catch (OpenStackClientException | ConnectionFailureException e) {
            logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }

        boolean hypervisorExists = false;

        if (hypervisors != null && hypervisors.getHypervisors() != null) {
            for (Hypervisor hypervisor : hypervisors.getHypervisors()) {
                if (hypervisor != null && hypervisor.getHypervisorType() != null) {
                    if (hypervisor.getHypervisorType().equals(hypervisorType)) {
                        hypervisorExists = true;
                        break;
                    }
                }
            }
        }

        logger.exiting(CLASS_NAME, "hypervisorExists", hypervisorExists);
        return hypervisorExists;
    }

	/**
	 * A new empty set is built on each call, so callers may change it freely.
	 */
	@Override
	public Set<String> getFailedImagesInProgress() {

        logger.entering(CLASS_NAME, "getFailedImagesInProgress");
		// the mock never reports failed images, so return an empty set
		Set<String> emptySet = new HashSet<String>();
        logger.exiting(CLASS_NAME, "getFailedImagesInProgress", emptySet);
		return emptySet;
	}

	/**
	 * Returns the model's endpoint reply; toString on a String returns the same text.
	 */
	@Override
    public String getEndpoints(String cloudId) throws OpenStackClientException, ConnectionFailureException {

        String rsp = mockDataModel.sendMockGetEndpoints(cloudId);

        return rsp.toString();
    }

	/**
	 * Returns the text form of the model's Response, not just its entity as the generic send
	 * methods do.
	 */
	@Override
    public String getServices(String cloudId) throws OpenStackClientException, ConnectionFailureException {

        Response rsp = mockDataModel.sendMockGetServices(cloudId);

        return rsp.toString();
    }

	/**
	 * These generic requests go straight to the model. The return value is the response entity.
	 */
	@Override
    public String sendGetRequest(String endpointId, String resourceURI) throws OpenStackClientException {

        // The model's status code is not checked; only the entity is returned, so an error reply
        // reaches the caller as its body text.
        Response rsp = mockDataModel.sendMockGetRequest(endpointId, resourceURI);

        return rsp.getEntity();
    }

    /**
     * As with sendGetRequest, only the model response's entity is returned and its status code is
     * ignored.
     */
    @Override
    public String sendPutRequest(String endpointId, String resourceURI, String requestBody) throws OpenStackClientException, IOException {

        Response rsp = mockDataModel.sendMockPutRequest(endpointId, resourceURI, requestBody);

        return rsp.getEntity();
    }

    /**
     * The body and headers are passed to the model unchanged, and only the entity of its response
     * is returned.
     */
    @Override
    public String sendPostRequest(String endpointId,
                                  String resourceURI,
                                  String requestBody, 
                                  Map<String, List<String>> requestHeaders) throws OpenStackClientException, IOException {

        Response rsp = mockDataModel.sendMockPostRequest(endpointId,
                                                         resourceURI, 
                                                         requestBody, 
                                                         requestHeaders);

        return rsp.getEntity();
    }

    /**
     * Only the entity of the model's delete response is returned.
     */
    @Override
    public String sendDeleteRequest(String endpointId, String resourceURI) throws OpenStackClientException {

        Response rsp = mockDataModel.sendMockDeleteRequest(endpointId, resourceURI);

        return rsp.getEntity();
    }

    /**
     * Accepts the call and changes nothing.
     */
    @Override
    public void updateImageCustomizedProperty(String imageUUID,
            Map<String, String> attributes) throws OpenStackClientException,
            ConnectionFailureException {
        //Do nothing
    }

    /**
     * Accepts the stream without reading it and always returns null.
     */
    @Override
    public String updateLicenseKey(InputStream is) throws OpenStackClientException, ConnectionFailureException {
        return null;
    }

    /**
     * Accepts the call and changes nothing.
     */
    @Override
    public void refreshSingleVolume(CinderVolume volume) {
        // no need to implement
    }

    /**
     * Always returns null, not an empty map.
     */
    @Override
    public Map<String, VolumeStatus> getVolumesInProgress() {
        // no need to implement
        return null;
    }

    /**
     * Accepts the call and deletes nothing.
     */
    @Override
    public void deleteVolumesInProgress(Set<String> skipDeleteList) {
        // no need to implement
    }

    /**
     * Pass-through to the model with tracing; an unknown id is not reported as an error here.
     */
    @Override
    public Snapshot getVolumeSnapshotById(String uniqueId) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "getVolumeSnapshotById");

        Snapshot snapshot = mockDataModel.getSnapshotById(uniqueId);
        
        logger.exiting(CLASS_NAME, "getVolumeSnapshotById", snapshot);
        return snapshot;
    }

    @Override
    public OpenStackVolumeEvent waitForVolumeSnapshotEvent(long timeout) throws InterruptedException {
        // delegates to the volumes wait, not going to have a separate queue for this
        return waitForVolumeEvent(timeout);
    }

    /**
     * Accepts the call and changes nothing.
     */
    @Override
    public void refreshSingleVolumeSnapshot(Snapshot snapshot) {
        // no need to implement
    }

    /**
     * Always returns null, not an empty map.
     */
    @Override
    public Map<String, SnapshotStatus> getVolumeSnapshotsInProgress() {
        // no need to implement
        return null;
    }

    /**
     * Accepts the call and deletes nothing.
     */
    @Override
    public void deleteVolumeSnapshotsInProgress(Set<String> skipDeleteList) {
        // no need to implement
    }
}
