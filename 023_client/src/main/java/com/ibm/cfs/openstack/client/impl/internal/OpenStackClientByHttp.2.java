package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.io.parsers.internal.FlavorExtraSpecsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.FlavorParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.FlavorsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.KeypairsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SecurityGroupsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.ServerParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SnapshotParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SnapshotsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.TenantUsageParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.VolumeAttachmentsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.VolumeParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.VolumesParser;
import com.ibm.cfs.openstack.client.requests.internal.CreateServerRequestFactory;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.FlavorExtraSpecs;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Hypervisors;
import com.ibm.cfs.openstack.client.resources.Keypairs;
import com.ibm.cfs.openstack.client.resources.SecurityGroups;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerSettings;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.TenantUsage;
import com.ibm.cfs.openstack.client.resources.Volume;
import com.ibm.cfs.openstack.client.resources.VolumeAttachments;
import com.ibm.cfs.openstack.client.resources.Volumes;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * OpenStack client that talks to the services over HTTP. Each call gets an Access scoped to a
 * tenant and builds a service object from it. If the token has expired, the access is refreshed
 * and the request is retried once.
 */
public class OpenStackClientByHttp implements OpenStackClient {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final Logger logger = Log.getInstance();
    private static final String CLASS_NAME = OpenStackClientByHttp.class.getName();
    private AccessManager accessManager;
    private OpenStackServices services;

    private OpenStackClientCache clientCache;

    private Tenant defaultTenant;

    @Override
    public TenantUsage getTenantUsage(String tenantId) throws OpenStackClientException {

        logger.entering(CLASS_NAME, "getTenantUsage");
        logger.finest("Getting usage of tenant");
        Access access = accessManager.getCurrentUserTenantScopedAccess(tenantId);
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);

        Response tenantUsageResponse = computeService.getTenantUsage(tenantId);

        // The token check runs only once, so a second expired-token response is not retried again.
        // It falls through to the isSuccessful check below.
        if (isAuthTokenExpired(tenantUsageResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            // The compute service was built from the old access, so it has to be given the
            // refreshed one. Without this the retry would go out with the stale token.
            computeService.updateAccesInfo(access);
            tenantUsageResponse = computeService.getTenantUsage(tenantId);
        }

        if (!tenantUsageResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getTenantUsage",
                                                                tenantUsageResponse);
        }

        // In this method parsing follows the status check, unlike most of the methods below.
        TenantUsage tenantUsage = new TenantUsageParser(tenantUsageResponse).parse();
        logger.exiting(CLASS_NAME, "getTenantUsage", tenantUsage);
        return tenantUsage;
    }

    // Refreshes the cached flavor and hypervisor information.
    private class NovaCacheCollector implements Runnable {
        /**
         * The inner class's own name, used so its entering/exiting log records are separate from
         * the outer class's.
         */
        private final String NOVA_CACHE_COLLECTOR_CLASS_NAME = NovaCacheCollector.class.getName();

        private void logException(Exception e) {
            logger.log(Level.WARNING, MESSAGES.getString("log.warning.client.cache.collection",
                                                         new Object[] {e.getLocalizedMessage()}), e);
        }

        /**
         * On a failed reload the cached flavors are cleared rather than kept. getFlavors then
         * finds no cached value and asks OpenStack.
         */
        private void exceptionClearFlavorCache(Exception e) {
            // Reaches the outer client's cache through OpenStackClientByHttp.this, so the
            // collector works on the cache of the client that created it.
            OpenStackClientByHttp.this.clientCache.clearCachedFlavors(); // clear cache
            logException(e);
        }

        /**
         * Same as for flavors: a failed hypervisor reload drops the cached hypervisors instead of
         * keeping the old ones.
         */
        private void exceptionClearHypervisorCache(Exception e) {
            OpenStackClientByHttp.this.clientCache.clearCachedHypervisors(); // clear cache
            logException(e);
        }

        @Override
        public void run() {

            logger.entering(NOVA_CACHE_COLLECTOR_CLASS_NAME, "run");

            // get flavors
            try {
                // This calls getLatestFlavors, not getFlavors. getFlavors returns the cached copy
                // when there is one, so the cache would never be refreshed.
                Flavors flavors = OpenStackClientByHttp.this.getLatestFlavors();
                OpenStackClientByHttp.this.clientCache.refreshCachedFlavors(flavors);
            } catch (Exception e) {
                exceptionClearFlavorCache(e);
            }

            // get hypervisors
            try {
                Hypervisors hypervisors = OpenStackClientByHttp.this.getLatestHypervisors();
                OpenStackClientByHttp.this.clientCache.refreshCachedHypervisors(hypervisors);
            } catch (Exception e) {
                exceptionClearHypervisorCache(e);
            }
            logger.exiting(NOVA_CACHE_COLLECTOR_CLASS_NAME, "run");

        }

    }

    @Override
    public Flavors getFlavors() throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getFlavors");

        // A non-null value is a cache hit and is returned without contacting OpenStack. Null means
        // nothing is cached yet.
        Flavors flavors = clientCache.getCachedFlavors();

        if (flavors != null) {
            logger.exiting(CLASS_NAME, "getFlavors", "Returning flavors from the cache.");
            return flavors;
        }

        // get Flavors from OpenStack
        flavors = getLatestFlavors();

        logger.exiting(CLASS_NAME, "getFlavors", flavors != null
                                                                ? flavors.getFlavors().size()
                                                                : null);

        return flavors;
    }

    /**
     * Always goes to OpenStack, bypassing the cache. It is used both by getFlavors on a cache miss
     * and by the cache collector.
     */
    private Flavors getLatestFlavors() throws OpenStackClientException {

        logger.entering(CLASS_NAME, "getLatestFlavors");
        // Flavors are read with the current user's access, scoped to the current tenant or the
        // default one.
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);

        Response flavorsResponse = computeService.getFlavorsDetail();

        if (isAuthTokenExpired(flavorsResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            flavorsResponse = computeService.getFlavorsDetail();
        }

        // Here the body is parsed before the status is checked, so FlavorsParser also runs on a
        // failed response.
        Flavors flavors = new FlavorsParser(flavorsResponse).parse();

        if (!flavorsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getLatestFlavors",
                                                                flavorsResponse);
        }
        // Add extra specs data to each flavor
        for (Flavor flavor : flavors.getFlavors()) {
            Response flavorsExtraSpecsResponse = computeService.getFlavorExtraSpecs(flavor.getId());
            FlavorExtraSpecs flavorExtraSpecs = new FlavorExtraSpecsParser(flavorsExtraSpecsResponse).parse();
            flavor.setExtraSpecs(flavorExtraSpecs);
        }
        // The log records the number of flavors, or null when there is no result.
        logger.exiting(CLASS_NAME, "getLatestFlavors", flavors != null
                                                                      ? flavors.getFlavors().size()
                                                                      : null);
        return flavors;
    }

    @Override
    public Flavor getFlavor(String flavorId) throws OpenStackClientException,
                                            ConnectionFailureException {
        logger.entering(CLASS_NAME, "getFlavor");
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        Response flavorResponse = computeService.getFlavor(flavorId);

        if (isAuthTokenExpired(flavorResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            flavorResponse = computeService.getFlavor(flavorId);
        }

        Flavor flavor = new FlavorParser(flavorResponse).parse();

        if (!flavorResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getFlavor",
                                                                flavorResponse);
        }
        logger.exiting(CLASS_NAME, "getFlavor");
        return flavor;
    }

    @Override
    public SecurityGroups getSecurityGroups() throws OpenStackClientException,
                                             ConnectionFailureException {
        // With no tenant given, the current tenant is used, or the default one if there is none.
        logger.entering(CLASS_NAME, "getSecurityGroups");
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        SecurityGroups securityGroups = getSecurityGroups(access);
        logger.exiting(CLASS_NAME, "getSecurityGroups", securityGroups != null
                                                                              ? securityGroups.getSecurityGroups().size()
                                                                              : null);
        return securityGroups;
    }

    @Override
    public SecurityGroups getSecurityGroups(String tenantId) throws OpenStackClientException,
                                                            ConnectionFailureException {
        logger.entering(CLASS_NAME, "getSecurityGroups", tenantId);

        // A null tenant is rejected before any access is requested.
        if (tenantId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "getSecurityGroups",
                                                                 MESSAGES.getString("log.severe.tenant.id.is.null"));
        }
        Access access = accessManager.getCurrentUserTenantScopedAccess(tenantId);
        SecurityGroups securityGroups = getSecurityGroups(access);
        logger.exiting(CLASS_NAME, "getSecurityGroups", securityGroups != null
                                                                              ? securityGroups.getSecurityGroups().size()
                                                                              : null);
        return securityGroups;
    }

    /**
     * Shared by both public getSecurityGroups overloads. The access is copied to a local because
     * the final parameter cannot be reassigned on refresh.
     */
    private SecurityGroups getSecurityGroups(final Access access) throws OpenStackClientException,
                                                                 ConnectionFailureException {
        Access currentAccess = access;
        OpenStackComputeServiceByHttp computeService = services.getComputeService(currentAccess);
        Response securityGroupsResponse = computeService.getSecurityGroups();

        if (isAuthTokenExpired(securityGroupsResponse)) {
            // refresh access info and retry
            currentAccess = accessManager.refreshAccess(currentAccess);
            computeService.updateAccesInfo(currentAccess);
            securityGroupsResponse = computeService.getSecurityGroups();
        }

        SecurityGroups securityGroups = new SecurityGroupsParser(securityGroupsResponse).parse();

        if (!securityGroupsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getSecurityGroups",
                                                                securityGroupsResponse);
        }
        return securityGroups;
    }

    @Override
    public Keypairs getKeypairs() throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "getKeypairs");
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        Response keypairsResponse = computeService.getKeypairs();

        if (isAuthTokenExpired(keypairsResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            keypairsResponse = computeService.getKeypairs();
        }

        Keypairs keypairs = new KeypairsParser(keypairsResponse).parse();

        if (!keypairsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getKeypairs",
                                                                keypairsResponse);
        }
        logger.exiting(CLASS_NAME, "getKeypairs",
                       keypairs != null
                                       ? keypairs.getKeypairs().size()
                                       : null);
        return keypairs;
    }

    @Override
    public VolumeAttachments getVolumeAttachments(String serverUuid)
                                                                    throws OpenStackClientException {
        logger.entering(CLASS_NAME, "getVolumeAttachments", serverUuid);

        // input validation
        if (serverUuid == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME,
                                                                 "getVolumeAttachments",
                                                                 MESSAGES.getString("log.severe.server.uuid.is.null"));
        }

        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
        Response resp = computeService.getAttachedVolumes(serverUuid);

        if (isAuthTokenExpired(resp)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            resp = computeService.getAttachedVolumes(serverUuid);
        }

        // The attachments are parsed before the status is checked.
        VolumeAttachments vas = new VolumeAttachmentsParser(resp).parse();

        if (!resp.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getVolumeAttachments",
                                                                resp);
        }

        logger.exiting(CLASS_NAME, "getVolumeAttachments", vas);
        return vas;
    }

    @Override
    public Volume getVolumeById(String volumeId) throws OpenStackClientException,
                                                ConnectionFailureException {
        logger.entering(CLASS_NAME, "getVolumeById", volumeId);

        // input validation
        if (volumeId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "getVolumeById",
                                                                 MESSAGES.getString("log.severe.volume.uuid.is.null"));
        }

        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        // Volume lookups go through the volume service, not the compute service, but use the same
        // refresh-and-retry pattern.
        OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
        Response vaResponse = volumeService.getCinderVolumeById(volumeId);

        if (isAuthTokenExpired(vaResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            volumeService.updateAccesInfo(access);
            vaResponse = volumeService.getCinderVolumeById(volumeId);
        }

        Volume volume = new VolumeParser(vaResponse).parse();

        if (!vaResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getVolumeById",
                                                                vaResponse);
        }

        logger.exiting(CLASS_NAME, "getVolumeById", volume);
        return volume;
    }

    @Override
    public Snapshot getVolumeSnapshotById(String snapshotId) throws OpenStackClientException,
                                                            ConnectionFailureException {
        logger.entering(CLASS_NAME, "getVolumeById", snapshotId);

        // input validation
        if (snapshotId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "getVolumeById",
                                                                 MESSAGES.getString("log.severe.snapshot.uuid.is.null"));
        }

        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
        Response vsResponse = volumeService.getCinderVolumeSnapshotById(snapshotId);

        if (isAuthTokenExpired(vsResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            volumeService.updateAccesInfo(access);
            vsResponse = volumeService.getCinderVolumeSnapshotById(snapshotId);
        }

        // The Cinder API version is read after any refresh and retry, because the parser needs it
        // to read the snapshot body.
        OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();

        Snapshot snapshot = new SnapshotParser(vsResponse, ver).parse();

        if (!vsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getVolumeById",
                                                                vsResponse);
        }

        logger.exiting(CLASS_NAME, "getVolumeById", snapshot);
        return snapshot;
    }

    @Override
    public Volumes getVolumes() throws OpenStackClientException, ConnectionFailureException {

        logger.entering(CLASS_NAME, "getVolumes");

        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();

        OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);

        Response volumesResponse = volumeService.getCinderVolumes();

        if (isAuthTokenExpired(volumesResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            volumeService.updateAccesInfo(access);
            volumesResponse = volumeService.getCinderVolumes();
        }

        // VolumesParser runs before the status check, so it also sees error bodies.
        Volumes volumes = new VolumesParser(volumesResponse).parse();

        if (!volumesResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getVolumes",
                                                                volumesResponse);
        }

        logger.exiting(CLASS_NAME, "getVolumes", volumes != null
                                                                ? volumes.getVolumes().size()
                                                                : null);
        return volumes;

    }

    /**
     * This method should only be invoked if it's requested
     * to get snapshots from all tenants.
     */
    public Snapshots getVolumeSnapshotsFromAllTenants() throws OpenStackClientException {

        logger.entering(CLASS_NAME, "getVolumeSnapshotsFromDefaultTenant()");

        Access access = null;

        // Uses the system user's access scoped to defaultTenant, so defaultTenant must be set
        // before this is called. The request itself asks Cinder for snapshots of all tenants.
        access = accessManager.getSystemUserTenantScopedAccess(defaultTenant.getId());

        OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);

        Response snapshotsResponse = volumeService.getCinderVolumeSnapshotsFromAllTenants();

        if (isAuthTokenExpired(snapshotsResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            volumeService.updateAccesInfo(access);
            snapshotsResponse = volumeService.getCinderVolumeSnapshotsFromAllTenants();
        }

        // The version is read from the same volume service that made the request, and
        // SnapshotsParser interprets the list according to it.
        OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();

        Snapshots snapshots = new SnapshotsParser(snapshotsResponse, ver).parse();

        if (!snapshotsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME,
                                                                "getVolumeSnapshotsFromDefaultTenant()",
                                                                snapshotsResponse);
        }
        logger.exiting(CLASS_NAME, "getVolumeSnapshotsFromDefaultTenant()",
                       snapshots != null
                                         ? snapshots.getSnapshots().size()
                                         : null);
        return snapshots;
    }

    @Override
    public Snapshots getVolumeSnapshots() throws OpenStackClientException,
                                                                ConnectionFailureException {

        logger.entering(CLASS_NAME, "getSnapshots");

        // Requires a project in the current thread's CFSContext.
        Project project = CFSContext.getThreadContext().getProject();

        // The project's cloud id is split on the UID separator, and its last piece is taken as the
        // tenant id. For an id of the form a<sep>b<sep>t the tenant is t. An id with no separator
        // is used whole.
        String[] splitId = project.getCloudId().split(UIDUtil.getUidSeparator());
        String tenantId = splitId[splitId.length - 1];
        Access access = null;

        // Snapshots for the project's tenant are read with the system user's access, not the
        // current user's.
        access = accessManager.getSystemUserTenantScopedAccess(tenantId);

        OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);

        Response snapshotsResponse = volumeService.getCinderVolumeSnapshots();

        if (isAuthTokenExpired(snapshotsResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            volumeService.updateAccesInfo(access);
            snapshotsResponse = volumeService.getCinderVolumeSnapshots();
        }

        // Same as for all-tenant snapshots: the version comes from the service that made the
        // request.
        OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();

        Snapshots snapshots = new SnapshotsParser(snapshotsResponse, ver).parse();

        if (!snapshotsResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getSnapshots",
                                                                snapshotsResponse);
        }
        logger.exiting(CLASS_NAME, "getSnapshots", snapshots != null
                                                                        ? snapshots.getSnapshots().size()
                                                                        : null);
        return snapshots;
    }

    @Override
    public Server createServer(String name, String imageId, String flavorId, String tenantId,
                               ServerSettings settings) throws OpenStackClientException,
                                                       ConnectionFailureException {

        logger.entering(CLASS_NAME, "createServer", name);

        // The parameter dump is built only when FINEST is enabled, so the string work is skipped
        // otherwise.
        if (logger.isLoggable(Level.FINEST)) {
            StringBuffer msg = new StringBuffer(80);
            msg.append("Create server with the following parameters:\n");
            msg.append("\tname: ").append(name).append("\n");
            msg.append("\timageId: ").append(imageId).append("\n");
            msg.append("\tflavorId: ").append(flavorId).append("\n");
            msg.append("\ttenantId: ").append(tenantId).append("\n");
            // Settings are optional, so they are only appended when present.
            if (settings != null) {
                msg.append(settings.toString());
            }
            logger.finest(msg.toString());
        }

        // input validation
        if (name == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "createServer",
                                                                 MESSAGES.getString("log.severe.server.name.is.null"));
        }

        if (imageId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "createServer",
                                                                 MESSAGES.getString("log.severe.image.id.is.null"));
        }

        if (flavorId == null) {
            OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "createServer",
                                                                 MESSAGES.getString("log.severe.flavor.id.is.null"));
        }

        // The factory builds the JSON body and also decides whether the server is created with a
        // volume.
        CreateServerRequestFactory factory = new CreateServerRequestFactory(name, imageId, flavorId, settings);

        Request request = factory.createJSONRequest();
        // This flag is passed to the service together with the request, so both must come from the
        // same factory.
        boolean createServerWithVolume = factory.isCreateServerWithVolume();

        // tenantId is not checked for null here, unlike name, imageId and flavorId above. It goes
        // straight to the access lookup.
        Access access = accessManager.getCurrentUserTenantScopedAccess(tenantId);
        OpenStackComputeServiceByHttp computeService = services.getComputeService(access);

        Response createServerResponse = computeService.createServer(createServerWithVolume,
                                                                    request); // send out request

        if (isAuthTokenExpired(createServerResponse)) {
            // refresh access info and retry
            access = accessManager.refreshAccess(access);
            computeService.updateAccesInfo(access);
            // The retry resends the same Request object built above.
            createServerResponse = computeService.createServer(createServerWithVolume, request);
        }

        // The response is parsed before the status is checked, so ServerParser also sees error
        // responses.
        Server server = new ServerParser(createServerResponse).parse(); // parse response data into
                                                                        // a Server object

        if (!createServerResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "createServer",
                                                                createServerResponse);
        }

        // The cache is told about the new server only after the response check.
        clientCache.newServerCreated();

        logger.exiting(CLASS_NAME, "createServer", server != null
                                                                 ? server.getId()
                                                                 : null);
        return server;
    }

}
