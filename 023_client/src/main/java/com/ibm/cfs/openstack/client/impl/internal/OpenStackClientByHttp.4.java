package com.ibm.cfs.openstack.client.impl.internal;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.io.parsers.internal.ServerActionParser;
import com.ibm.cfs.openstack.client.requests.internal.RebootServerActionRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.RenameServerRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.ServerAdminActionRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.SnapshotActionRequestFactory;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * OpenStackClient implementation that sends server operations over HTTP, plus admin GET requests
 * to the compute or image service. Each call builds a request, gets access from accessManager and
 * a service handler from services, and retries once after a token refresh. Unsuccessful responses
 * go to OpenStackClientUtils. Lifecycle methods read the server status first and treat a server
 * already in the target state as success.
 */
public class OpenStackClientByHttp implements OpenStackClient {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final Logger logger = Log.getInstance();

    private static final String CLASS_NAME = OpenStackClientByHttp.class.getName();

    private AccessManager accessManager;
    private OpenStackServices services;

    private OpenStackClientCache clientCache;

    /**
     * Live migration helper. The PowerVM metadata step runs only when the target host is non-null
     * and non-empty. The migration request itself gets targetHostName exactly as passed, including
     * null or empty.
     */
    private void performServerLiveMigrationAction(Server server, String action, String methodName,
            String targetHostName, boolean blockMigration, boolean diskOverCommit) throws OpenStackClientException {

        // clear deferred placement for PowerVM when a target host is given
        if ((Hypervisor.HypervisorType.POWERVM == server.getHypervisorType()) && (targetHostName != null)
                && (!targetHostName.isEmpty())) {
            // Boolean.parseBoolean is true only for a case-insensitive "true". A missing (null) or
            // any other metadata value means no metadata call is made.
            boolean deferPlacement = Boolean
                    .parseBoolean(server.getMetadataPropertyValue("powervm:defer_placement"));
            if (deferPlacement) {
                Map<String, String> serverMetadata = new HashMap<String, String>();
                // Writes the lowercase text "false", which parseBoolean reads back as false. This
                // update is sent before the live migration request is built and sent.
                serverMetadata.put("powervm:defer_placement", Boolean.FALSE.toString().toLowerCase());
                setServerMetadata(server.getId(), serverMetadata);
            }
        }

        // prepare the request
        ServerAdminActionRequestFactory factory = new ServerAdminActionRequestFactory(action);
        Request request = factory.createLiveMigrationJSONRequest(targetHostName, blockMigration, diskOverCommit);

        // perform the action
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        Response serverActionResponse = computeService.performServerAction(server.getId(), request);
        // An expired-token response gets exactly one retry: the access is refreshed, passed to the
        // same compute service, and the same request object is sent again. The second response is
        // only checked for success, so a second expiry is reported as a service error rather than
        // retried.
        if (isAuthTokenExpired(serverActionResponse)) {
            // refresh the access and try again
            access = accessManager.refreshAccess(access);
            // Reassigning the local access does not reach the service object, so the refreshed
            // access has to be pushed in before the retry.
            computeService.updateAccesInfo(access);
            serverActionResponse = computeService.performServerAction(server.getId(), request);
        }
        // process response
        if (!serverActionResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, methodName, serverActionResponse);
        }

    }

    /**
     * Offline migration helper. Access, retry and error handling match the live path, and
     * targetCloudId is the only request parameter.
     */
    private void performServerMigrationAction(String serverUuid, String action, String methodName,
            String targetCloudId) throws OpenStackClientException {
        // prepare migration action request
        ServerAdminActionRequestFactory factory = new ServerAdminActionRequestFactory(action);

        Request request = factory.createMigrationJSONRequest(targetCloudId);
        // perform the action
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        Response serverActionResponse = computeService.performServerAction(serverUuid, request);
        if (isAuthTokenExpired(serverActionResponse)) {
            // refresh the access and try again
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            serverActionResponse = computeService.performServerAction(serverUuid, request);
        }
        // process response
        if (!serverActionResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, methodName, serverActionResponse);
        }
    }

    /**
     * Sends the named admin action, such as os-stop, os-start, suspend, resume, pause or unpause,
     * with no extra parameters.
     */
    private void performServerAdminAction(String serverUuid, String action, String methodName)
            throws OpenStackClientException {
        // prepare the request
        ServerAdminActionRequestFactory factory = new ServerAdminActionRequestFactory(action);
        Request request = factory.createJSONRequest();

        // perform the action
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        Response serverActionResponse = computeService.performServerAction(serverUuid, request);
        if (isAuthTokenExpired(serverActionResponse)) {
            // refresh the access and try again
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            serverActionResponse = computeService.performServerAction(serverUuid, request);
        }
        // process response
        if (!serverActionResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, methodName, serverActionResponse);
        }
    }

    @Override
    public void powerOffServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "powerOffServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "powerOffServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // power off the server
        this.stopServer(serverUuid);

        logger.exiting(CLASS_NAME, "powerOffServer");
    }

    @Override
    public void powerOnServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "powerOnServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "powerOnServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        // The branches act on this single status read. startServer and rebootServer each fetch the
        // server again and re-check its status.
        Server.ServerStatus status = server.getStatus();

        // 1. if server status is SHUTOFF then start the server
        // 2. if server status is STOPPED then start the server
        // 3. if server status is ACTIVE then do nothing
        // 4. otherwise throw error
        if (status == Server.ServerStatus.SHUTOFF || status == Server.ServerStatus.STOPPED) {
            try {
                // KVM and QEMU servers are started through the hard reboot in rebootServer, which
                // accepts SHUTOFF and STOPPED. Every other hypervisor type goes through
                // startServer and os-start.
                if ((Hypervisor.HypervisorType.KVM == server.getHypervisorType())
                        || (Hypervisor.HypervisorType.QEMU == server.getHypervisorType())) {
                    // KVM and QEMU servers are powered on by a hard reboot
                    rebootServer(serverUuid);
                } else
                    this.startServer(serverUuid);
            } catch (OpenStackClientException e) {
                // if powering on fails, fall back to a hard reboot
                logger.log(Level.WARNING, e.getDetailedMessage(Locale.getDefault()), e);
                // Any OpenStackClientException from the first attempt leads to one more hard
                // reboot. For KVM or QEMU this repeats the same reboot. The fallback is outside
                // the try, so if it fails the exception reaches the caller.
                logger.fine("Hard reboot server " + serverUuid);
                rebootServer(serverUuid);
            }
        } else if (status == Server.ServerStatus.ACTIVE) {
            // already running, nothing to do
        } else {
            // the server must be SHUTOFF or STOPPED to power on
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "powerOnServer", server,
                    ServerAction.POWERON, Server.ServerStatus.SHUTOFF.toString() + ", "
                            + Server.ServerStatus.STOPPED.toString());
        }

        logger.exiting(CLASS_NAME, "powerOnServer");
    }

    @Override
    public void rebootServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "rebootServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "rebootServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        Server.ServerStatus status = server.getStatus();

        // only SHUTOFF, STOPPED, PAUSED, SUSPENDED and ACTIVE servers can be rebooted
        if (status == Server.ServerStatus.SHUTOFF || status == Server.ServerStatus.STOPPED
                || status == Server.ServerStatus.PAUSED || status == Server.ServerStatus.SUSPENDED
                || status == Server.ServerStatus.ACTIVE) {
            // prepare the request
            // always a hard reboot
            RebootServerActionRequestFactory factory = new RebootServerActionRequestFactory("HARD");
            // Every reboot is sent as HARD. SHUTOFF and STOPPED are accepted above, and
            // powerOnServer depends on that to bring KVM and QEMU servers up through this method.
            Request request = factory.createJSONRequest();

            // perform the action
            Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
            OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
            Response serverActionResponse = computeService.performServerAction(serverUuid, request);
            if (isAuthTokenExpired(serverActionResponse)) {
                // refresh the access and try again
                access = accessManager.refreshAccess(access);
                computeService.updateAccesInfo(access);
                serverActionResponse = computeService.performServerAction(serverUuid, request);
            }
            // process response
            if (!serverActionResponse.isSuccessful()) {
                OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "rebootServer", serverActionResponse);
            }
        } else {
            // invalid server status to reboot it
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "rebootServer", server,
                    ServerAction.REBOOT,
                    Server.ServerStatus.SHUTOFF.toString() + ", " + Server.ServerStatus.STOPPED.toString() + ", "
                            + Server.ServerStatus.PAUSED.toString() + ", " + Server.ServerStatus.SUSPENDED.toString()
                            + ", " + Server.ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "rebootServer");
    }

    @Override
    public String snapshot(String serverUuid, String snapshotName, Map<String, String> metadata)
            throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "snapshot", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "snapshot",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // prepare the request
        SnapshotActionRequestFactory factory = new SnapshotActionRequestFactory(snapshotName, metadata);
        // snapshotName and metadata are handed to the factory as given; only serverUuid is checked
        // here.
        Request request = factory.createJSONRequest();

        // perform the action
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        Response serverActionResponse = computeService.performServerAction(serverUuid, request);
        if (isAuthTokenExpired(serverActionResponse)) {
            // refresh the access and try again
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            serverActionResponse = computeService.performServerAction(serverUuid, request);
        }
        if (!serverActionResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "snapshot", serverActionResponse);
        }
        // get the image id from the server action response and return
        ServerActionParser serverActionParser = new ServerActionParser(serverActionResponse);
        // The new image id is read from the action response. The cache is told about the new image
        // only after this id has been obtained, so a parse failure leaves it unnotified.
        String uuid = serverActionParser.parse().getId();

        // notify the cache that a new image was created
        clientCache.newImageCreated();

        logger.exiting(CLASS_NAME, "snapshot", uuid);
        return uuid;

    }

    @Override
    public void stopServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "stopServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "stopServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);

        Server.ServerStatus status = server.getStatus();
        // 1. if server status is ACTIVE then stop the server
        // 2. if server status is SHUTOFF or STOPPED then do nothing
        // 3. otherwise throw error
        if (status == Server.ServerStatus.ACTIVE) {
            // ACTIVE is the only status that sends os-stop. SHUTOFF and STOPPED return without a
            // request, so a repeated stop succeeds.
            performServerAdminAction(serverUuid, "os-stop", "stopServer");
        } else if (status == Server.ServerStatus.SHUTOFF || status == Server.ServerStatus.STOPPED) {
            // already stopped do nothing - as idempotent
        } else {
            // the server must be ACTIVE to stop
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "stopServer", server, ServerAction.STOP,
                    Server.ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "stopServer");
    }

    @Override
    public void startServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "startServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "startServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        Server.ServerStatus status = server.getStatus();

        // start the server
        if (status == Server.ServerStatus.SHUTOFF || status == Server.ServerStatus.STOPPED) {
            // SHUTOFF and STOPPED both lead to os-start, and ACTIVE returns without a request, so
            // a repeated start succeeds.
            performServerAdminAction(serverUuid, "os-start", "startServer");
        } else if (status == Server.ServerStatus.ACTIVE) {
            // do nothing
        } else {
            // the server must be STOPPED or SHUTOFF to start
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "startServer", server, ServerAction.START,
                    Server.ServerStatus.STOPPED.toString() + ", " + Server.ServerStatus.SHUTOFF.toString());
        }

        logger.exiting(CLASS_NAME, "startServer");
    }

    @Override
    public void migrateOnServer(String serverUuid, String targetHostName, boolean blockMigration,
            boolean diskOverCommit) throws OpenStackClientException, ConnectionFailureException {
        // Boxed into one array because logger.entering takes several parameters as a single
        // Object[].
        Object[] params = new Object[] { serverUuid, targetHostName, blockMigration, diskOverCommit };

        logger.entering(CLASS_NAME, "migrateOnServer", params);

        // Validate arguments
        Assertions.assertNotNull(String.class, "serverUuid", serverUuid);
        Assertions.assertNotNull(Boolean.class, "blockMigration", blockMigration);
        Assertions.assertNotNull(Boolean.class, "diskOverCommit", diskOverCommit);

        // Get server status
        Server server = this.getServer(serverUuid);
        Server.ServerStatus status = server.getStatus();

        // ACTIVE servers get a live migration carrying the host name and both flags. SHUTOFF or
        // STOPPED servers get a plain migrate, with targetHostName passed as the factory's
        // targetCloudId and the two flags unused.
        if (status == Server.ServerStatus.ACTIVE) {
            // live migration for a running server
            performServerLiveMigrationAction(server, "os-migrateLive", "migrateOnServer", targetHostName, blockMigration,
                    diskOverCommit);
        } else if (status == Server.ServerStatus.SHUTOFF || status == Server.ServerStatus.STOPPED) {
            // offline migration also passes the target
            performServerMigrationAction(serverUuid, "migrate", "migrateOnServer", targetHostName);
        } else {
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "migrateOnServer", server,
                    ServerAction.LIVEMIGRATE, Server.ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "migrateOnServer");
    }

    @Override
    public void suspendServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "suspendServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "suspendServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        Server.ServerStatus status = server.getStatus();

        // suspend the server
        if (status == Server.ServerStatus.ACTIVE) {
            // Only ACTIVE sends suspend. A server that is already SUSPENDED returns quietly, and
            // PAUSED or stopped servers are status errors.
            performServerAdminAction(serverUuid, "suspend", "suspendServer");
        } else if (status == Server.ServerStatus.SUSPENDED) {
            // already suspended do nothing - as idempotent
        } else {
            // the server must be ACTIVE to suspend
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "suspendServer", server,
                    ServerAction.SUSPEND, Server.ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "suspendServer");
    }

    @Override
    public void resumeServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "resumeServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "resumeServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        Server.ServerStatus status = server.getStatus();

        // resume the server
        if (status == Server.ServerStatus.SUSPENDED) {
            // ACTIVE is treated as already resumed, so resume after resume succeeds without a
            // request.
            performServerAdminAction(serverUuid, "resume", "resumeServer");
        } else if (status == Server.ServerStatus.ACTIVE) {
            // do nothing
        } else {
            // the server must be SUSPENDED to resume
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "resumeServer", server,
                    ServerAction.RESUME, Server.ServerStatus.SUSPENDED.toString());
        }

        logger.exiting(CLASS_NAME, "resumeServer");
    }

    @Override
    public void pauseServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "pauseServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "pauseServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        Server.ServerStatus status = server.getStatus();

        // pause the server
        if (status == Server.ServerStatus.ACTIVE) {
            // Only ACTIVE sends pause, and PAUSED returns quietly. A SUSPENDED server is a status
            // error, not a no-op.
            performServerAdminAction(serverUuid, "pause", "pauseServer");
        } else if (status == Server.ServerStatus.PAUSED) {
            // already paused do nothing - as idempotent
        } else {
            // the server must be ACTIVE to pause
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "pauseServer", server, ServerAction.PAUSE,
                    Server.ServerStatus.ACTIVE.toString());
        }

        logger.exiting(CLASS_NAME, "pauseServer");
    }

    @Override
    public void unpauseServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "unpauseServer", serverUuid);

        // if serverUuid is null then throw an illegal argument exception
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "unpauseServer",
                    MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        // get server status
        Server server = this.getServer(serverUuid);
        Server.ServerStatus status = server.getStatus();

        // unpause the server
        if (status == Server.ServerStatus.PAUSED) {
            // ACTIVE is treated as already unpaused, so unpause after unpause succeeds without a
            // request.
            performServerAdminAction(serverUuid, "unpause", "unpauseServer");
        } else if (status == Server.ServerStatus.ACTIVE) {
            // do nothing
        } else {
            // the server must be PAUSED to unpause
            OpenStackClientUtils.processInvalidServerStatusError(CLASS_NAME, "unpauseServer", server,
                    ServerAction.UNPAUSE, Server.ServerStatus.PAUSED.toString());
        }

        logger.exiting(CLASS_NAME, "unpauseServer");
    }

    @Override
    public void renameServer(String serverUuid, String newServerName)
            throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "renameServer", new Object[] { serverUuid, newServerName });
        // Validate arguments
        Assertions.assertNotNull(String.class, "serverUuid", serverUuid);
        // Only null is rejected here; an empty newServerName is passed on to the request factory.
        Assertions.assertNotNull(String.class, "newServerName", newServerName);

        // Create rename server request
        RenameServerRequestFactory renameServerRequest = new RenameServerRequestFactory(newServerName);

        Request request = renameServerRequest.createJSONRequest();

        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);

        // Rename goes through the compute service's rename call instead of a server action, but
        // keeps the same single refresh-and-retry rule on token expiry.
        Response renameServerResponse = computeService.renameServer(serverUuid, request);
        if (isAuthTokenExpired(renameServerResponse)) {
            // refresh the access and try again
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            renameServerResponse = computeService.renameServer(serverUuid, request);
        }
        if (!renameServerResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "renameServer", renameServerResponse);
        }

        logger.exiting(CLASS_NAME, "renameServer");

    }

    @Override
    public String sendAdminGetRequest(String service, String resourceURI) throws OpenStackClientException {
        logger.entering(CLASS_NAME, "sendAdminGetRequest");

        // A null or empty service or URI is rejected with the same message as an unsupported
        // service name.
        if (service == null || resourceURI == null || service.isEmpty() || resourceURI.isEmpty()) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminGetRequest",
                    MESSAGES.getString("error.operation.not.support"));
        }
        Response response = null;
        // Service names are matched ignoring case, so "Compute" or "IMAGE" are accepted. Only
        // compute and image are supported.
        if ("compute".equalsIgnoreCase(service)) {
            // Call compute service, get access and service handler first.
            Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
            OpenStackComputeServiceByHttp computeService = services.getComputeService(access);

            response = computeService.performAdminGetRequest(resourceURI);
            if (isAuthTokenExpired(response)) {
                // refresh the access and try again
                access = accessManager.refreshAccess(access);

                computeService.updateAccesInfo(access);
                response = computeService.performAdminGetRequest(resourceURI);
            }
            // process response if response is not successful.
            if (!response.isSuccessful()) {
                OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendAdminGetRequest", response);
            }

        } else if ("image".equalsIgnoreCase(service)) {
            // Call image service, get access and service handler first.
            Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
            OpenStackImageServiceByHttp imageService = services.getImageService(access);

            // The image path follows the compute path step for step, with the refreshed access
            // pushed into the image service.
            response = imageService.performAdminGetRequest(resourceURI);
            if (isAuthTokenExpired(response)) {
                // refresh the access and try again
                access = accessManager.refreshAccess(access);

                imageService.updateAccesInfo(access);
                response = imageService.performAdminGetRequest(resourceURI);
            }
            // process response if response is not successful.
            if (!response.isSuccessful()) {
                OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "sendAdminGetRequest", response);
            }

        } else {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "sendAdminGetRequest",
                    MESSAGES.getString("error.operation.not.support"));
        }

        logger.exiting(CLASS_NAME, "sendAdminGetRequest");

        // Returns the response entity string as received. No parsing is done here.
        return response.getEntity();
    }

}
