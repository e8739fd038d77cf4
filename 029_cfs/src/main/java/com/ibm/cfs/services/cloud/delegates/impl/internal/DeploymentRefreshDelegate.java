/*
 * Synchronizes the deployments kept in the local DeploymentStore with the deployments the cloud
 * reports, once per refresh() call, either inline or on a fixed thread pool. setupRefresh sorts
 * stored deployments into refreshable and non-refreshable wrapper lists. It then builds
 * externalDeployments from the cloud's list plus any refreshable local deployment the cloud left
 * out, and indexes the refreshable wrappers by cloud id. syncronizeExternal then runs for every
 * external entry and syncronizeLocal for every refreshable one; they merge state, virtual servers,
 * networks, storages and snapshots, or mark deployments failed, unknown, deleted or discovered,
 * saving and publishing DeploymentEvents. After every task ends, the cloud groups seen in the
 * cycle are flagged as deployment-sync-done and announced with a CloudConfigurationEvent.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Deployment.State;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.util.VMControlKnownDeploymentFailuresReasons;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.FailedVirtualMachineStateProcessor;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.UndeploymentProcessor;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.UnknownVirtualMachineStateProcessor;
import com.ibm.cfs.services.cloud.factories.impl.internal.CloudGroupServicesFactoryImpl;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;
import com.ibm.cfs.services.cloud.impl.internal.CloudConfigurationEventSource;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.processors.CloudProcessors;
import com.ibm.cfs.services.cloud.processors.extensions.ExtensionCloudProcessorProvider;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Runs as a RefreshDelegate under CFSContext.SYSTEM_CONTEXT, whose context is attached to every
 * event it sends. As an EventListener it reacts only to DEPLOYMENT_JMS_RESUME, by scheduling one
 * delayed refresh() on the shared static scheduler. The per-cycle fields below are rebuilt by
 * setupRefresh and then read by every worker task, so a cycle must finish before the next one
 * starts on the same instance.
 */
public class DeploymentRefreshDelegate extends AbstractServices implements RefreshDelegate, EventListener<DeploymentEvent> {

    /**
     * Read once when the class loads. A value of 1 selects the serial path in refresh(); any other
     * value sets the thread count, as shown in refresh().
     */
    private static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();

    /**
     * One scheduler thread shared by every instance of this class. notify() keeps at most one
     * delayed refresh queued on it, so a burst of resume events collapses into a single cycle.
     */
    private static final ScheduledThreadPoolExecutor JMS_RECONNECT_THREADPOOL = new ScheduledThreadPoolExecutor(1);
    private static final String VMWARE_CLOUD = "VMware";
    private static final String VMCONTROL_CLOUD = "VMControl";
    private static final String OPENSTACK_CLOUD = "OpenStack";
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    /**
     * Static, so the stuck-deployment cleanup in setupRefresh runs only in the first cycle of any
     * instance in this class loader. It is set to false in a finally block, so a cleanup that
     * throws is still not retried.
     */
    private static boolean REMOVE_DEPLOYMENTS_STUCK_DEPLOYING = true;
    /**
     * Marker text searched for in a MIGRATING deployment's logs by isInMigratingQueue. When it is
     * present, syncronizeExternal leaves that deployment untouched for the cycle.
     */
    private final static String MIGRATING_QUEUE_SIGN = "CYX6346I";
    private final Cloud cloud;
    private final CloudProcessors processorExtensions;

    private final EventSource<DeploymentEvent> deploymentEventSource;
    private final EventSource<CloudConfigurationEvent> cloudEventSource;

    /**
     * SCE deployments that can be refreshed.
     */
    private List<DeploymentWrapper> cskRefreshableDeployments;

    /**
     * SCE deployments that cannot be refreshed.
     */
    private List<DeploymentWrapper> cskNonRefreshableDeployments;

    /**
     * Deployments that have been found in the cloud that may or may not be known to SCE.
     */
    private List<Deployment> externalDeployments;

    /**
     * Atomic because worker threads on the parallel path increment it concurrently. It is reset to
     * 0 at the start of each pass and reported in refresh()'s closing log line. It counts only the
     * branches that increment it, not every deployment visited.
     */
    private AtomicInteger deploymentsProcessed;

    /**
     * Rebuilt at the end of setupRefresh. Every refreshable wrapper was created with a non-null
     * cloud id. When two wrappers share a cloud id, the one added later replaces the earlier one
     * in the map.
     */
    private Map<String, DeploymentWrapper> refreshableDeploymentsByCloudID;

    /**
     * Created anew for each parallel refresh and shut down at its end; the serial path never sets
     * it.
     */
    private ExecutorService executor;
    /**
     * Static and never reset to false: it becomes true after the first refresh() of any instance
     * that gets past the null-cloud check, and isExecuted() exposes it.
     */
    private static boolean executed = false;
    /**
     * Set only when the cloud id equals "multi-1". When it is true, getCloudFilter returns null,
     * so every stored deployment is loaded rather than only those of this cloud group.
     */
    private boolean isMultipleCloud = true;
    /**
     * Known cloud groups
     */
    private Map<String, CloudGroup> cloudGroups;

    /**
     * Create a new {@code DeploymentRefreshDelegate} for the specified
     * {@code cloud}.
     *
     * @param cloud
     *                              The cloud to refresh.
     * @param deploymentEventSource
     * @param cloudEventSource
     */
    public DeploymentRefreshDelegate(Cloud cloud, EventSource<DeploymentEvent> deploymentEventSource, EventSource<CloudConfigurationEvent> cloudEventSource) {
        super(CFSContext.SYSTEM_CONTEXT);
        this.cloud = cloud;
        this.deploymentEventSource = deploymentEventSource;
        this.cloudEventSource = cloudEventSource;
        this.deploymentsProcessed = new AtomicInteger();
        this.processorExtensions = new ExtensionCloudProcessorProvider().getCloudProcessors();
        this.isMultipleCloud = "multi-1".equals(cloud.getId());
        cloudGroups = new HashMap<String, CloudGroup>();
    }

    @Override
    public void refresh() {
        Log.getInstance().fine("Synchronizing with Cloud...");
        // Each property gets the default toString of a brand-new Object. The value is derived from
        // that object's identity, so it normally differs from the previous cycle's value.
        System.setProperty("request.counter", (new Object()).toString());
        System.setProperty("vmc.clear.caches", (new Object()).toString());
        // NULL Cloud check
        if (cloud == null) {
            Log.getInstance().finer("Cloud reference is null, skipping refresh cycle.");
            return;
        }
        long start = System.currentTimeMillis();
        if (AVAILABLE_PROCESSORS == 1) {
            Log.getInstance().finest("Will run Cloud serial deployment refresh.");
            doSerialRefresh();
        } else {
            // The configured cap falls back to 6 when the property is missing. If the text cannot
            // be parsed as an int, the exception is swallowed and maxThreads keeps 6.
            String maxThreadsProp = ConfigFileManager.getInstance().cloudConfig().getProperty("com.ibm.cfs.max.refresh.threads", "6");
            int maxThreads = 6;
            try {
                maxThreads = Integer.parseInt(maxThreadsProp);
            }
            catch (Exception e) {
                // failed to get max threads, leave to default
            }
            // One thread more than the CPU count, capped by the configured maximum. Example: 4
            // CPUs with the default cap of 6 gives min(5, 6) = 5 threads; 8 CPUs gives min(9, 6) =
            // 6.
            int numThreads = Math.min(AVAILABLE_PROCESSORS + 1, maxThreads);

            Log.getInstance().finest(
                new StringBuilder("Will run Cloud parallel deployment refresh using ").append(numThreads).append(" threads on ").append(
                    AVAILABLE_PROCESSORS).append(" CPUs.").toString());

            doParallelRefresh(numThreads);
        }
        // The elapsed milliseconds are formatted as minutes:seconds.fraction through a date
        // format, so the log shows how long the whole cycle took.
        long duration = System.currentTimeMillis() - start;
        DateFormat time = new SimpleDateFormat("mm:ss.S", Locale.getDefault());
        String timeText = time.format(duration);

        Log.getInstance().fine(new StringBuilder("Synchronized ").append(deploymentsProcessed).append(" deployments from Cloud in ").append(timeText).append(
            "m.").toString());
        // Reached only when the refresh path returns normally; an exception escaping either path
        // leaves executed unchanged.
        executed = true;
    }

    /**
     * Setup, then every synchronization inline on the calling thread, then the sync-done event.
     * The event therefore reflects a completed pass.
     */
    private void doSerialRefresh() {
        setupRefresh();
        refreshDeploymentsSerially();
        emitDeploymentSyncDoneEvent();
    }

    private void refreshDeploymentsSerially() {
        deploymentsProcessed.set(0);

        // External entries are handled before local ones, the same order in which the parallel
        // path submits its tasks.
        for (final Deployment externalDeployment : externalDeployments) {
            syncronizeExternal(externalDeployment);
        }
        // toDeploymentList skips wrappers whose deployment is null, so syncronizeLocal never
        // receives a null.
        List<Deployment> refreshableDeploymentList = toDeploymentList(cskRefreshableDeployments);
        for (final Deployment cskDeployment : refreshableDeploymentList) {
            syncronizeLocal(cskDeployment);
        }
    }

    private void doParallelRefresh(int numThreads) {

        // A new pool per cycle. The try/finally shuts it down even when setup or task submission
        // throws. In that case the exception propagates, the wait loop and sync-done event below
        // are skipped, and any tasks already submitted still finish.
        executor = Executors.newFixedThreadPool(numThreads);

        try {
            setupRefresh();
            refreshDeploymentsParallel();
        }
        finally {
            executor.shutdown();
        }
        Log.getInstance().fine(new Date() + ": Waiting for syncronization to finish..." + AVAILABLE_PROCESSORS);
        // Polls every second until every submitted task has finished. An interrupt is printed and
        // ignored, so the loop keeps waiting until termination.
        while (!executor.isTerminated()) {
            try {
                Thread.sleep(1 * 1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.getInstance().fine(new Date() + ": Syncronization done!");
        // Sent only after all tasks have finished, so groups are flagged after their deployments
        // were processed.
        emitDeploymentSyncDoneEvent();
    }

    // Marks every known cloud group whose deployments are not yet synchronized as done
    // and notifies the cloud configuration listeners.
    private void emitDeploymentSyncDoneEvent() {
        CloudGroupStore cloudStore = CloudGroupServicesFactoryImpl.newCloudGroupStore();
        for (CloudGroup cg : cloudGroups.values()) {
            // get the latest from cloud group store
            CloudGroup cgFromDb = cloudStore.getCloudGroup(cg.getId());
            if (cgFromDb == null) {
                // deleted cloud/cloud group
                continue;
            }
            else if (cgFromDb.getDeploymentSyncDone() != null && cgFromDb.getDeploymentSyncDone()) {
                // already marked as synchronized
                continue;
            }
            else {
                boolean acquired = false;
                try {
                    // The CloudConfigurationEventSource semaphore is held around both the store
                    // update and the notification. acquired guards the release, so an interrupt
                    // during acquire never releases a permit it did not take. In that case the
                    // group stays unflagged and can be flagged in a later cycle.
                    CloudConfigurationEventSource.acquireSemp();
                    acquired = true;
                    cgFromDb.setDeploymentSyncDone(true);
                    cloudStore.updateCloudGroup(cgFromDb);
                    CloudConfigurationEvent e = new CloudConfigurationEvent(cgFromDb, CloudConfigurationEvent.Action.CLOUD_DEPLOYMENTS_SYNC_COMPLETE, context);
                    cloudEventSource.notifyListeners(e);
                }
                catch (InterruptedException e) {
                    Log.getInstance().fine("Thread interrupted when waiting for the CloudConfigurationEventSource semaphore. " + e.getLocalizedMessage());
                }
                finally {
                    if (acquired) {
                        CloudConfigurationEventSource.releaseSemp();
                    }
                }
            }
        }
    }

    /**
     * Only submits tasks and returns at once. Tasks run in any order and concurrently, so the
     * external and local tasks for the same deployment may overlap. Each task creates its own
     * store objects and reloads deployments where it needs current data.
     */
    private void refreshDeploymentsParallel() {
        deploymentsProcessed.set(0);

        for (final Deployment externalDeployment : externalDeployments) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    syncronizeExternal(externalDeployment);
                }
            });
        }
        List<Deployment> refreshableDeploymentList = toDeploymentList(cskRefreshableDeployments);
        for (final Deployment cskDeployment : refreshableDeploymentList) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    syncronizeLocal(cskDeployment);
                }
            });
        }
    }

    /**
     * The order matters. Local lists must exist before initCloudDeployments, which appends
     * refreshable locals the cloud did not return. The one-time cleanup needs both lists, and the
     * cloud-id map is built last from the refreshable list. cloudGroups is cleared so only groups
     * seen in this cycle get flagged by emitDeploymentSyncDoneEvent.
     */
    private void setupRefresh() {
        cloudGroups.clear();
        initLocalDeployments();
        initCloudDeployments();

        if (REMOVE_DEPLOYMENTS_STUCK_DEPLOYING) {
            try {

                DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();

                // A null filter loads every stored deployment. removeAll then drops the ones
                // already classified, relying on Deployment's equals, which leaves deployments
                // that have no cloud id and were not expanded from a multi-deployment.
                List<Deployment> allSCEDeployments = deploymentStore.getDeployments(null);
                List<Deployment> deploymentsAlreadyProcessed = toDeploymentList(cskRefreshableDeployments);
                deploymentsAlreadyProcessed.addAll(toDeploymentList(cskNonRefreshableDeployments));

                allSCEDeployments.removeAll(deploymentsAlreadyProcessed);

                // Only leftovers with no cloud id that are still EXECUTING are failed: they never
                // got a cloud counterpart and no later step would ever resolve them.
                for (Deployment deployment : allSCEDeployments) {
                    if ((deployment.getCloudId() == null || deployment.getCloudId().isEmpty())
                        && deployment.getState() == Deployment.State.EXECUTING) {
                        Log.getInstance().fine(
                            new StringBuilder("Failing Deployment ").append(deployment.getName()).append(
                                ", failed to find a cloud counterpart.").toString());
                        updateFailedDeploymentAndSave(deployment);
                    }
                }

                List<Deployment> deployments = toDeploymentList(cskRefreshableDeployments);

                // Refreshable DELETING deployments with a cloud id are checked directly. If the
                // cloud no longer has one, handleDeletedWorkload deletes it locally. Otherwise the
                // cloud's deployment state, and each virtual server state matched by cloud id and
                // non-null, are copied and saved.
                for (Deployment deployment : deployments) {

                    if (deployment.getState() == Deployment.State.DELETING && deployment.getCloudId() != null && deployment.getCloudId().isEmpty() == false) {
                    	// Reloaded by id so the copy that gets saved holds the store's current
                    	// data rather than the copy loaded at the start of setup.
                    	deployment = deploymentStore.getDeploymentByID(deployment.getId());
                        Deployment cloudDeployment = cloud.getDeployment(deployment.getCloudId());

                        if (cloudDeployment == null) {
                            handleDeletedWorkload(deployment, cloudDeployment);
                        }
                        else {
                            deployment.setState(cloudDeployment.getState());
                            for (VirtualServer vs : deployment.getVirtualServers()) {
                                for (VirtualServer cloudVS : cloudDeployment.getVirtualServers()) {
                                    if ((vs.getCloudId().equals(cloudVS.getCloudId())) && (cloudVS.getState() != null)) {
                                        vs.setState(cloudVS.getState());
                                    }
                                }
                            }
                            deploymentStore.save(deployment);
                        }
                    }
                }
            }
            finally {
                REMOVE_DEPLOYMENTS_STUCK_DEPLOYING = false;
            }
        }

        // Keys are the cloud ids captured in the wrappers at setup time. syncronizeExternal looks
        // wrappers up by the cloud id each external entry carried.
        refreshableDeploymentsByCloudID = new HashMap<String, DeploymentWrapper>();
        for (DeploymentWrapper wrapper : cskRefreshableDeployments) {
            refreshableDeploymentsByCloudID.put(wrapper.getDeployment().getCloudId(), wrapper);
        }
    }

    /**
     * Collect the cloud groups the deployments belong to
     * 
     * @param deployments
     */
    private void getCloudGroups(List<Deployment> deployments) {
        for (Deployment deployment : deployments) {
            // The first group object seen for an id is kept. Entries without cloud info or without
            // a group id are skipped. Both the stored and the cloud deployment lists feed this
            // map.
            if (deployment.getCloudInfo() != null && deployment.getCloudInfo().getId() != null && !cloudGroups.containsKey(deployment.getCloudInfo().getId())) {
                cloudGroups.put(deployment.getCloudInfo().getId(), deployment.getCloudInfo());
            }
        }
    }

    /**
     * Give the cloud deployment's first virtual server the hostname of the local one and rename it in the cloud
     * 
     * @param internal
     * @param external
     */
    private void renameToOriginName(Deployment internal, Deployment external) {
        // Uses only the first virtual server on each side, so both deployments must have at least
        // one. If the rename delegate throws, the failure is logged at info level and the refresh
        // carries on; the hostname set on the in-memory virtual server stays.
        VirtualServer vs = external.getVirtualServers().get(0);
        String originName = internal.getVirtualServers().get(0).getHostname();
        vs.setHostname(originName);

        // Rename the current deployment and vs hostname
        DeploymentDelegate powerManagementDelegate = new SimpleRehostnameDelegate(cloud);
        try {
            powerManagementDelegate.execute(external);
        }
        catch (DeploymentException e) {
            Log.getInstance().info(
                MESSAGES.getDetailedMessage("log.info.deployment.restore.fail.due.to.rename.of.new.deployment.fail", external.getName()));
        }
    }

    /**
     * Deployment created in SCE.
     *
     * @param cskDeployment
     */
    private void syncronizeLocal(Deployment cskDeployment) {
        DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();
        Log.getInstance().fine("Synchronizing deployment " + cskDeployment.getId() + " in syncronizeLocal");
        // A probe holding only the cloud id. latestFromCloud replaces it with the cloud's current
        // copy, or with null when the cloud does not have the deployment.
        Deployment cloudDeployment = new Deployment();
        cloudDeployment.setCloudId(cskDeployment.getCloudId());
        cloudDeployment = latestFromCloud(cloudDeployment);

        // Re-read after the cloud query, so a state change made since setup, such as a delete
        // request, is seen here.
        cskDeployment = deploymentStore.getDeploymentByID(cskDeployment.getId());
        // The deployment is no longer stored locally.
        if (cskDeployment == null) {
            return;
        }
        // For DELETING, handleDeletedWorkload removes the local record only when the cloud copy is
        // null, FAILED or has no virtual servers; otherwise nothing happens in this cycle.
        if (cskDeployment.getState() == State.DELETING) {
            handleDeletedWorkload(cskDeployment, cloudDeployment);
            return;
        }
        else if ((cskDeployment.getState() == State.OK || cskDeployment.getState() == State.STOPPED) && cskDeployment.getOriginalCloudId() != null) {
            this.deleteOriginalWorkload(cskDeployment);
            if (cloudDeployment != null) {
                renameToOriginName(cskDeployment, cloudDeployment);
            }
        }

        // When the cloud still has the deployment, merging is left to syncronizeExternal. Example
        // without a cloud copy: a local OK deployment is counted and marked UNKNOWN, an EXECUTING
        // one is failed, and a FAILED one is left alone.
        if (cloudDeployment != null) {
            return;
        }
        else if (cskDeployment.getState() == State.EXECUTING) {
            updateFailedDeploymentAndSave(cskDeployment);
            return;
        }
        else if (cskDeployment.getState() != State.FAILED) {
            deploymentsProcessed.getAndIncrement();

            // marking the state as unknown if the Cloud doesn't know about it.
            Log.getInstance().finer("Marking deployment as Unknown in syncronize local.");
            Log.getInstance().finer("Locale deployment: " + cskDeployment + " \nCloud deployment: " + cloudDeployment);
            updateLostDeploymentAndSave(cskDeployment);
        }
    }

    /**
     * delete the original workload in deployment restore scenario
     * 
     * @param internalDeployment
     */
    private void deleteOriginalWorkload(Deployment internalDeployment) {

        DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();
        String originalCloudId = internalDeployment.getOriginalCloudId();

        // The original cloud id has been deleted
        if (cloud.getSimpleDeployment(originalCloudId) == null) {
            internalDeployment.setOriginalCloudId(null);
            deploymentStore.save(internalDeployment);
            DeploymentEvent e = new DeploymentEvent(internalDeployment, DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_ORIGINAL_SUCCESS, context);
            deploymentEventSource.notifyListeners(e);
        }
        else {
            // This is that in between state of two actions in restore backup, delete the original
            // deployment
            String jobUri = null;
            try {
                jobUri = cloud.undeploy(originalCloudId);
                if (jobUri != null) {
                    internalDeployment.setJobUri(jobUri);
                    deploymentStore.save(internalDeployment);
                }
            }
            catch (Exception e) {
                Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deployment.restore.fail.due.to.deletion.of.original.deployment.fail", internalDeployment.getName())); 
            }
            finally {
                DeploymentEvent e = new DeploymentEvent(internalDeployment, DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_ORIGINAL_EXECUTING, context);
                deploymentEventSource.notifyListeners(e);
            }
        }
    }

    /**
     * Deployment exists in the Cloud. Might be local copy, might be external Cloud copy.
     *
     * @param externalDeployment
     */
    private void syncronizeExternal(Deployment externalDeployment) {
        // Captured before latestFromCloud replaces the reference, because the lookups below still
        // need the id when the cloud returns null.
        String knownCloudId = externalDeployment.getCloudId();

        DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();

        ProjectStore projectStore = DeploymentServicesFactoryImpl.newProjectStore();
        DomainStore domainStore = DeploymentServicesFactoryImpl.newDomainStore();
        CloudGroupStore cloudManager = CloudGroupServicesFactoryImpl.newCloudGroupStore();
        // Relies on every external entry carrying cloud info. If the group is no longer in the
        // store, the entry is skipped before the cloud is queried.
        CloudGroup cloudGroup = cloudManager.getCloudGroup(externalDeployment.getCloudInfo().getId());
        // multi cloud: skip the deployments which are related to deleted clouds
        if (cloudGroup == null) {// deleted clouds
            return;
        }

        // Re-fetched from the cloud. The result is null when the deployment has vanished, and
        // always null for a local deployment the cloud left out of its list.
        externalDeployment = latestFromCloud(externalDeployment);
        // Skip the original deployment of a restore in progress.
        if (externalDeployment != null && this.isOriginalDeployment(externalDeployment)) {
            return;
        }

        // Ignore the deployment in suspending state
        if (externalDeployment != null && Deployment.State.SUSPENDING == externalDeployment.getState()) {
            return;
        }

        // The entry is handled in the first matching case: a refreshable wrapper, a
        // non-refreshable wrapper, a deployment already stored locally, a vanished deployment, or
        // else a newly discovered one.
        DeploymentWrapper refreshableWrapper = refreshableDeploymentsByCloudID.get(knownCloudId);
        if (refreshableWrapper != null) {
            // Reloads the wrapped deployment from the store. It becomes null if the deployment was
            // deleted after setup.
            refreshableWrapper.refresh();
            if (refreshableWrapper.getDeployment() == null) {
                // double check the deployment exists
                return;
            }

            // Skip over trying to update isInMigratingQueue Deployments
            if (isInMigratingQueue(refreshableWrapper))
                return;

            // Captured before the merge steps below can overwrite the state, so the EXPIRED state
            // can be put back at the end.
            boolean isExpired = refreshableWrapper.getDeployment().getState() == Deployment.State.EXPIRED;

            // Counted once for every refreshable deployment that gets past the skips above,
            // whatever branch follows.
            deploymentsProcessed.getAndIncrement();
            // if deleting a VMware deployment reported an error, take the state back from the cloud
            Deployment resetStatusDeployment = refreshableWrapper.getDeployment();
            // Only for a DELETING deployment on a VMWARE_CLOUD group. The delete error text is
            // requested without a job uri. If any text comes back and the cloud still has the
            // deployment, the deployment state and the first virtual server's state are taken from
            // the cloud and saved.
            if (VMWARE_CLOUD.equals(resetStatusDeployment.getCloudInfo().getCloudType()) && refreshableWrapper.getDeployment().getState() == Deployment.State.DELETING) {
                String logs = cloud.getErrorMessageOnDeleteDeployment(resetStatusDeployment.getCloudId(), null);
                if (logs != null) {
                    Deployment cloudDeployment = cloud.getDeployment(resetStatusDeployment.getCloudId());
                    if (cloudDeployment == null) {
                        // the deployment no longer exists in the cloud, leave the state as it is
                    }
                    else {
                        resetStatusDeployment.setState(cloudDeployment.getState());
                        resetStatusDeployment.getVirtualServers().get(0).setState(cloudDeployment.getVirtualServers().get(0).getState());
                        deploymentStore.save(resetStatusDeployment);
                    }
                }
            }

            // Compare the virtualServer target host Id before and after migrating workload
            if (refreshableWrapper.getDeployment().getState() == Deployment.State.MIGRATING) {
                List<VirtualServer> refreshableWrapperVirtualServers = refreshableWrapper.getDeployment().getVirtualServers();
                for (VirtualServer WrapperVS : refreshableWrapperVirtualServers) {
                    if (WrapperVS.getState() == VirtualServer.State.MIGRATING && externalDeployment != null) {
                        if (externalDeployment.getState() == Deployment.State.OK) {
                            String WrapperVSCloudId = WrapperVS.getCloudId();
                            List<VirtualServer> externalVirtualServers = externalDeployment.getVirtualServers();
                            for (VirtualServer externalVS : externalVirtualServers) {
                                if (externalVS.getCloudId().equalsIgnoreCase(WrapperVSCloudId)) {
                                    if (WrapperVS.getVirtualizationProperties().get("runtime.hostId").equalsIgnoreCase(
                                        externalVS.getVirtualizationProperties().get("runtime.hostId"))) {
                                        Log.getInstance().log(Level.WARNING,
                                            Messages.getInstance().getDetailedMessage("log.warning.vs.migrate.failed"), WrapperVS.getName());
                                        DeploymentEvent e = new DeploymentEvent(refreshableWrapper.getDeployment(),
                                            DeploymentEvent.Action.VIRTUAL_SERVER_MIGRATION_FAILED, context);
                                        deploymentEventSource.notifyListeners(e);
                                    }
                                    else {
                                        Log.getInstance().log(Level.INFO, Messages.getInstance().getDetailedMessage("log.info.vs.migrate.completed"),
                                            WrapperVS.getName());
                                        DeploymentEvent e = new DeploymentEvent(refreshableWrapper.getDeployment(),
                                            DeploymentEvent.Action.VIRTUAL_SERVER_MIGRATION_COMPLETE, context);
                                        deploymentEventSource.notifyListeners(e);
                                    }
                                }
                            }
                        }
                        else if (externalDeployment.getState() == Deployment.State.ERROR) {// migration failed case 2
                            Log.getInstance().log(Level.WARNING, Messages.getInstance().getDetailedMessage("log.warning.vs.migrate.failed"), WrapperVS.getName());
                            DeploymentEvent e = new DeploymentEvent(refreshableWrapper.getDeployment(), DeploymentEvent.Action.VIRTUAL_SERVER_MIGRATION_FAILED, context);
                            deploymentEventSource.notifyListeners(e);
                        }
                    }
                }
            }

            // A DELETING deployment without a job uri waits for a later cycle. When the cloud
            // returns delete error text, the text is added to the logs, and the merge runs with
            // isCompleteWithError true so it can save despite DELETING.
            if (refreshableWrapper.getDeployment().getState() == Deployment.State.DELETING) {
                if (refreshableWrapper.getDeployment().getJobUri() == null) {
                    return;
                }
                String logs = cloud.getErrorMessageOnDeleteDeployment(refreshableWrapper.getDeployment().getCloudId(), refreshableWrapper.getDeployment().getJobUri());
                if (logs == null) {
                    return;
                }
                else {
                    if (refreshableWrapper.getDeployment().getDeploymentLogs() != null) {
                        refreshableWrapper.getDeployment().appendToDeploymentLogs(logs);
                    }
                    else {
                        refreshableWrapper.getDeployment().setDeploymentLogs(logs);
                    }
                    mergeDeploymentAndSave(refreshableWrapper, externalDeployment, true);
                }
            }
            else if (isExpired && externalDeployment != null && externalDeployment.getState() == Deployment.State.OK) {
                // when SCE deployment state is EXPIRED, but cloudDeployment's state is OK
                this.powerOffExpiredVirtualServers(refreshableWrapper);
                Log.getInstance().finer("Stop the running workload in cloud due to the Expired State in SKC.");
            }
            else if (isUnknownStateHack(refreshableWrapper.getDeployment(), externalDeployment)) {
                // marking the deployment state as unknown if the Cloud can't return a
                // deployment.
                Log.getInstance().finer("Marking deployment as unknown in syncronize external.");
                updateLostDeploymentAndSave(refreshableWrapper.getDeployment());
            }
            else if (refreshableWrapper.isCskDeployment() == false && externalDeployment != null) {
                mergeDeploymentAndSave(refreshableWrapper, externalDeployment, false);
            }
            else if (externalDeployment == null && refreshableWrapper.getDeployment().getState() == Deployment.State.EXECUTING) {
                updateFailedDeploymentAndSave(refreshableWrapper.getDeployment());
            }
            else if (externalDeployment.getState() == Deployment.State.FAILED) {
                updateBadDeploymentAndSave(refreshableWrapper.getDeployment(), externalDeployment);
            }
            else if (externalDeployment.getState() == Deployment.State.ERROR && refreshableWrapper.getDeployment().getState() != Deployment.State.ERROR) {
                updateBadDeploymentAndSave(refreshableWrapper.getDeployment(), externalDeployment);
            }
            else {
                mergeDeploymentAndSave(refreshableWrapper, externalDeployment, false);
            }

            // EXPIRED wins over whatever the merge set. Capabilities are cleared and the state is
            // forced back and saved on the same instance the merge may have saved a moment
            // earlier.
            if (isExpired) {
                Deployment deployment = refreshableWrapper.getDeployment();
                if (deployment.hasVirtualServers()) {
                    for (VirtualServer vs : deployment.getVirtualServers()) {
                        vs.clearCapabilities();
                    }
                }
                deployment.setState(Deployment.State.EXPIRED);
                deploymentStore.save(deployment);
            }
        }
        else {
            // Non-refreshable deployments are touched only when they are UNKNOWN and the cloud has
            // them again; the merge then restores their cloud state.
            refreshableWrapper = findByCloudId(cskNonRefreshableDeployments, knownCloudId);
            if (refreshableWrapper != null) {
                // Only sync up an unknown deployment if the Cloud still has it.
                if (refreshableWrapper.getDeployment().getState().equals(Deployment.State.UNKNOWN) && externalDeployment != null) {
                    mergeDeploymentAndSave(refreshableWrapper, externalDeployment, false);
                }
            }
            else if (deploymentStore.getDeploymentByCloudID(knownCloudId) != null) {
                // already stored locally, nothing to do
            }
            else if (externalDeployment == null) {
                return;
            }
            else {
                // Deployment not known locally: sync its storages and add it to a project
                String hypervisorType = externalDeployment.getHypervisor();
                for (VirtualServer vs : externalDeployment.getVirtualServers()) {
                    List<Storage> storages = cloud.getAvailableStorages(vs.getCloudId(), hypervisorType);
                    syncStorages(storages, vs, externalDeployment.getCloudInfo());
                }
                externalDeployment.setCloudName(externalDeployment.getName());
                // identify proper project for the deployment
                Project destinationProject = DeploymentRefreshUtils.findDestinationProject(externalDeployment, this.cloud, projectStore, domainStore);
                // store the discovered deployment
                deploymentStore.save(externalDeployment);
                projectStore.attachDeploymentToProject(externalDeployment.getId(), destinationProject.getId());
                deploymentsProcessed.getAndIncrement();

                externalDeployment.setProject(destinationProject);
                destinationProject.addDeployment(externalDeployment);
                DeploymentEvent e = new DeploymentEvent(externalDeployment, DeploymentEvent.Action.DEPLOYMENT_DISCOVERY, context);
                deploymentEventSource.notifyListeners(e);
            }
        }
    }

    private boolean isInMigratingQueue(DeploymentWrapper refreshableWrapper) {
        // True only for a MIGRATING deployment whose logs exist and contain MIGRATING_QUEUE_SIGN.
        if (refreshableWrapper.getDeployment().getState().equals(Deployment.State.MIGRATING)
            && refreshableWrapper.getDeployment().getDeploymentLogs() != null
            && refreshableWrapper.getDeployment().getDeploymentLogs().contains(MIGRATING_QUEUE_SIGN)) {
            return true;
        }
        return false;
    }

    /**
     * Whether the cloud deployment is the original one of a restore in progress and must not be synchronized.
     * On OpenStack a stopped non-PowerVM deployment with a virtual server without networks counts as such too.
     *
     * @param externalDeployment
     * @return
     */
    private boolean isOriginalDeployment(Deployment externalDeployment) {
        // The cloud type is trimmed before comparing with OPENSTACK_CLOUD. For such a cloud, and
        // unless the hypervisor check returns false first, a STOPPED deployment counts as an
        // original when any of its virtual servers has no networks.
        if (externalDeployment.getCloudInfo().getCloudType().trim().equals(OPENSTACK_CLOUD)) {
            String hypervisorType = externalDeployment.getHypervisor();
            if (hypervisorType == Deployable.Hypervisor.PowerVM.toString()) {
                return false;
            }
            List<VirtualServer> vss = externalDeployment.getVirtualServers();
            if (vss != null && vss.size() > 0) {
                for (VirtualServer vs : vss) {
                    List<Network> networks = vs.getNetworks();

                    if ((networks == null || networks.size() == 0) && externalDeployment.getState() == Deployment.State.STOPPED) {
                        return true;
                    }
                }
            }
        }

        // Otherwise it is an original when some refreshable local deployment names this cloud id
        // as its originalCloudId, that is, a restore is replacing it.
        List<Deployment> refreshableDeploymentList = toDeploymentList(cskRefreshableDeployments);
        for (Deployment refreshableDeployment : refreshableDeploymentList) {
            if (refreshableDeployment.getOriginalCloudId() != null && externalDeployment.getCloudId() != null
                && refreshableDeployment.getOriginalCloudId().equals(externalDeployment.getCloudId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Power off the running workloads whose state is EXPIRED in SKC but still run in cloud.
     */
    private void powerOffExpiredVirtualServers(DeploymentWrapper refreshableWrapper) {
        // A MultiDeployment gets the multi delegate, anything else the simple one, both built with
        // false as the second argument. A DeploymentException is swallowed, so the state is
        // re-applied as EXPIRED even if the power-off fails.
        Deployment deployment = refreshableWrapper.getDeployment();
        DeploymentDelegate powerManagementDelegate;
        if (deployment instanceof MultiDeployment) {
            powerManagementDelegate = new MultiPowerManagementDelegate(cloud, false);
        }
        else {
            powerManagementDelegate = new SimplePowerManagementDelegate(cloud, false);
        }
        try {
            powerManagementDelegate.execute(deployment);
        }
        catch (DeploymentException e) {
            // Ignore
        }
    }

    /**
     * get the deployment from cloud; if the cloud returns it without a cloud id, mark its state as FAILED
     * 
     * @param deployment
     * @return
     */
    private Deployment latestFromCloud(Deployment deployment) {
        String knownCloudId = deployment.getCloudId();
        deployment = cloud.getDeployment(deployment.getCloudId());

        // deployment returned without a cloud id, save this fact on local
        if ((deployment != null) && (deployment.getCloudId() == null)) {
            deployment.setState(Deployment.State.FAILED);
            deployment.setCloudId(knownCloudId);
        }
        return deployment;
    }

    /**
     * Set up the initial list of local deployments.
     */
    private void initLocalDeployments() {
        DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();
        // The filter limits loading to this cloud's group unless this is the "multi-1" cloud; the
        // groups of all loaded deployments are collected before classification.
        List<Deployment> localDeployments = deploymentStore.getDeployments(getCloudFilter());
        getCloudGroups(localDeployments);
        cskRefreshableDeployments = new ArrayList<DeploymentWrapper>();
        cskNonRefreshableDeployments = new ArrayList<DeploymentWrapper>();
        for (Deployment deployment : localDeployments) {
            // A multi-deployment without its own cloud id is split into its sub deployments, each
            // wrapped with its parent. Sub deployments, and plain deployments, that have no cloud
            // id are not tracked.
            if (deployment.getCloudId() == null) {
                if (deployment instanceof MultiDeployment) {
                    MultiDeployment multiDeployment = (MultiDeployment) deployment;
                    List<Deployment> individualDeployments = multiDeployment.getDeployments();
                    for (Deployment individualDeployment : individualDeployments) {
                        if (individualDeployment.getCloudId() == null) {
                            // This is non-CSK deployment, leave alone
                            continue;
                        }
                        if (!isRefreshable(individualDeployment)) {
                            cskNonRefreshableDeployments.add(new DeploymentWrapper(individualDeployment, multiDeployment));
                        }
                        else {
                            cskRefreshableDeployments.add(new DeploymentWrapper(individualDeployment, multiDeployment));
                        }
                    }
                }
                else {
                    // This is non-CSK deployment, leave alone
                }
            }
            else {
                // A deployment with a cloud id is wrapped on its own, without a parent, and placed
                // in one list or the other by isRefreshable.
                if (!isRefreshable(deployment)) {
                    cskNonRefreshableDeployments.add(new DeploymentWrapper(deployment));
                }
                else {
                    cskRefreshableDeployments.add(new DeploymentWrapper(deployment));
                }
            }
        }
    }

    private Pagination getCloudFilter() {
        // null means no filter at all. Otherwise a Pagination(0, 0) holds a single filter on the
        // cloud group id, which is the cloud's own id.
        Pagination pagination = null;
        // filter by cloud group unless this is the multi cloud
        if (!isMultipleCloud) {
            pagination = new Pagination(0, 0);
            pagination.addFilter(Deployment.Attribute.CLOUDGROUPID, cloud.getId());
        }
        return pagination;
    }

    /**
     * Set up list of deployments that we found in the Cloud.
     */
    private void initCloudDeployments() {
        // The list the cloud returned is extended in place; its groups are collected before the
        // local additions.
        List<Deployment> workloadsToGet = cloud.getDeployments();
        getCloudGroups(workloadsToGet);

        // Index the cloud workloads by cloud id
        Map<String, Deployment> workloadsByCloudID = new HashMap<String, Deployment>();
        for (Deployment workload : workloadsToGet) {
            workloadsByCloudID.put(workload.getCloudId(), workload);
        }
        // Refreshable local deployments whose cloud id is absent from the cloud's list are
        // appended, so syncronizeExternal also runs for them, with a null cloud copy.
        for (Deployment cskDeployment : toDeploymentList(cskRefreshableDeployments)) {
            if (workloadsByCloudID.get(cskDeployment.getCloudId()) == null) {
                // Also process local deployments the cloud did not return.
                workloadsToGet.add(cskDeployment);
            }
        }

        // The final list is copied into a new list held in the field used by both refresh paths.
        externalDeployments = new ArrayList<Deployment>();
        for (Deployment workload : workloadsToGet) {
            externalDeployments.add(workload);
        }
    }

    private boolean isRefreshable(Deployment deployment) {
    	// Listed states are refreshable. PAUSED counts only when the hypervisor equals the ZVM
    	// value, and FAILED only for a MultiDeployment. Any other state is refreshable when it has
    	// a cloud id and is hidden. Example: a non-hidden ATTEMPTED deployment with a cloud id
    	// returns false.
    	State state = deployment.getState();
        if (state == State.DELETING) {
            return true;
        }
        if (state == State.EXECUTING) {
            return true;
        }
        if (state == State.OK) {
            return true;
        }
        if (state == State.EXPIRED) {
            return true;
        }
        if (state == State.STOPPED) {
            return true;
        }
        if (state == State.SUSPENDED) {
            return true;
        }
        if (state == State.PAUSED) {
            if (deployment.getHypervisor().equals(Deployable.Hypervisor.ZVM.toString())) {
                return true;
            }
            else {
                return false;
            }
        }
        if (state == State.RESTORING) {
            return true;
        }
        if (state == State.RESIZING) {
            return true;
        }
        if (state == State.UNKNOWN) {
            return true;
        }
        if (state == State.MIGRATING) {
            return true;
        }
        if (state == State.ERROR) {
            return true;
        }
        if (state == State.FAILED) {
            if (deployment instanceof MultiDeployment) {
                // MultiDeployments can be faulty, we fix them up
                return true;
            }
        }
        else {
            if (deployment.getCloudId() == null) { // cloud id can be null for multi deployments
                return false;
            }
            if (deployment.isHidden()) {
                return true;
            }
            // Don't sync up non CSK deployments
        }
        return false;
    }

    private List<Deployment> toDeploymentList(List<DeploymentWrapper> list) {
        // Wrappers whose deployment was reloaded as null are dropped, so the result may be shorter
        // than the input.
        List<Deployment> deployments = new ArrayList<Deployment>();
        for (DeploymentWrapper wrapper : list) {
            if (wrapper.getDeployment() != null) {
                deployments.add(wrapper.getDeployment());
            }
        }
        return deployments;
    }

    /**
     * Linear search that returns the first wrapper whose deployment has this cloud id. equals is
     * called on cloudId, so it must not be null.
     */
    public static DeploymentWrapper findByCloudId(List<DeploymentWrapper> deployments, String cloudId) {
        for (DeploymentWrapper wrapper : deployments) {
            Deployment deployment = wrapper.getDeployment();
            if (cloudId.equals(deployment.getCloudId())) {
                return wrapper;
            }
        }
        return null;
    }

    private boolean deploymentCompletedExecuting(Deployment internal, Deployment external) {
        // True only at the moment execution ends: local EXECUTING while the cloud already reports
        // OK or STOPPED.
        if ((internal.getState() == State.EXECUTING)
            && ((external.getState() == State.OK) || (external.getState() == State.STOPPED))) {
            return true;
        }
        return false;
    }

    private void handleCompletedDeployment(DeploymentWrapper internalWrapper,
                                           Deployment external) {

        DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();

        Deployment internal = internalWrapper.getDeployment();
        // Sets the execution end first. For a sub deployment, once the parent is no longer
        // EXECUTING, the parent's execution end is copied from its last sub deployment's
        // timestamps and the parent is saved.
        updateDeploymentTimestamps(internal, external);

        if (internalWrapper.isSubDeployment()) {
            MultiDeployment multi = internalWrapper.getParent();
            // Once the parent is no longer executing, it ends with its last sub deployment.
            if (multi.getState() != State.EXECUTING) {
                List<Deployment> subDeployments = multi.getDeployments();
                Deployment lastDeployment = subDeployments.get(subDeployments.size() - 1);

                Long executionEnd = lastDeployment.getTimestamps().getExecutionEnd();
                multi.getTimestamps().setExecutionEnd(executionEnd);

                deploymentStore.save(multi);
            }
        }
    }

    @Override
    public void notify(DeploymentEvent event) {
        // Only DEPLOYMENT_JMS_RESUME is handled. Under the class lock, a refresh is scheduled
        // after the configured delay in seconds only when nothing is queued and at most one
        // scheduler task is active. Example: a second resume event while one refresh is already
        // queued returns without scheduling.
        switch (event.getAction()) {
            case DEPLOYMENT_JMS_RESUME:
                synchronized (DeploymentRefreshDelegate.class) {
                    if (JMS_RECONNECT_THREADPOOL.getQueue().size() < 1) {
                        if (JMS_RECONNECT_THREADPOOL.getActiveCount() <= 1 && JMS_RECONNECT_THREADPOOL.getQueue().size() == 0) {
                            JMS_RECONNECT_THREADPOOL.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    Log.getInstance().info("Deployment JMS reconnect to AMQ");
                                    refresh();
                                }
                            }, CloudConfiguration.getRefreshDelayTimeOnJMSResumed(), TimeUnit.SECONDS);
                        }
                    }
                    else {
                        return;
                    }
                }
        }

    }

    @Override
    public Class<DeploymentEvent> getEventClass() {
        // Returns null instead of the event class; callers that register this listener receive
        // that null.
        return null;
    }

    /**
     * Return true for versions before 2.4.2.x
     * 
     * @param version
     * @return
     */
    private boolean isVmcBeforeV242x(String version) {
        if (version.equals("2.2") || version.equals("2.3.0.1") || version.equals("2.3.1.x")
            || version.equals("2.4.0.0") || version.equals("2.4.1.x")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Merge data found in the system with data found in the cloud and save it.
     *
     * @param internalWrapper
     *                            The deployment saved in skc.
     * @param external
     *                            The deployment returned by the cloud.
     * @param isCompleteWithError
     *                            Whether a deletion ended with an error; then a deployment in DELETING state is saved.
     */
    private void mergeDeploymentAndSave(DeploymentWrapper internalWrapper, Deployment external,
                                        boolean isCompleteWithError) {

        // While restoring, do nothing until the cloud deployment is OK.

        if (internalWrapper.getDeployment().getState() == Deployment.State.RESTORING && external.getState() != Deployment.State.OK)
            return;

        // A RESTORING deployment is skipped above until the cloud reports OK, so a half-restored
        // workload does not overwrite local data.
        DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();

        Deployment internal = internalWrapper.getDeployment();
        boolean barelyCompleted = false;

        // The cloud's name, description and id always replace the local cloud fields.
        internal.setCloudName(external.getName());
        internal.setCloudDescription(external.getDescription());
        internal.setCloudId(external.getCloudId());

        // VMware and VMControl from 2.4.2.x on take the cloud name as the deployment name.
        if (((internal.getCloudInfo().getCloudType().equals(VMCONTROL_CLOUD) && !isVmcBeforeV242x(internal.getCloudInfo().getVersion())) || internal
                                                                                                                                                   .getCloudInfo()
                                                                                                                                                   .getCloudType()
                                                                                                                                                   .equals(VMWARE_CLOUD))) {
            // Only for VMCONTROL_CLOUD groups whose version is not in the older list, and for
            // VMWARE_CLOUD groups, is the local name replaced by the cloud's name.
            internal.setName(external.getName());
        }

        // Hypervisor and architecture are copied only when the cloud knows them, so an UNKNOWN or
        // unknown value never overwrites stored data.
        if (external.getHypervisor() != null && !Deployable.Hypervisor.UNKNOWN.name().equalsIgnoreCase(external.getHypervisor())) {
            internal.setHypervisor(external.getHypervisor());
        }
        if (external.getArchitecture() != null && !VirtualServer.Architecture.unknown.name().equalsIgnoreCase(external.getArchitecture())) {
            internal.setArchitecture(external.getArchitecture());
        }

        // The deployment just finished executing: complete its timestamps
        barelyCompleted = deploymentCompletedExecuting(internal, external);
        // Computed before the state is overwritten below, because deploymentCompletedExecuting
        // compares the old local state with the cloud state.
        if (barelyCompleted) {
            handleCompletedDeployment(internalWrapper, external);
        }

        DeploymentEvent.Action action = null;

        // The unknown case sets UNKNOWN and sends no status event. Otherwise the start or stop
        // action is worked out from the old state before the cloud state is copied in.
        if (isUnknownStateHack(internal, external)) {
            internal.setState(State.UNKNOWN);
        }
        else {
            action = checkStatusAction(internal, external);
            internal.setState(external.getState());
        }

        if (external.getDeploymentLogs() != null) {
            // When the stored logs contain the "CYX4677I" text, the cloud logs are appended.
            // Otherwise they replace the stored logs only while the cloud still reports EXECUTING,
            // the state just copied in, or when execution has just ended.
            if (internal.getDeploymentLogs() != null && internal.getDeploymentLogs().contains("CYX4677I")) {
                internal.appendToDeploymentLogs(external.getDeploymentLogs());
            }
            else {
                if ((internal.getState() == State.EXECUTING) || barelyCompleted) {
                    internal.setDeploymentLogs(external.getDeploymentLogs());
                }
            }
        }

        List<DeploymentEvent.Action> vsActionList = null;
        if (external.hasVirtualServers()) {
            // Between the two restore steps, once the new workload is OK, the first virtual
            // server's storages are synced. Its virtualization properties are then cleared so that
            // updateVirtualServers copies the cloud's properties afresh.
            if (internalWrapper.getDeployment().getOriginalCloudId() != null && Deployment.State.OK == external.getState()) {
                // This is that in between step of restore backup
                String hypervisorType = external.getHypervisor();
                VirtualServer vsDb = internal.getVirtualServers().get(0);
                VirtualServer vsCloud = external.getVirtualServers().get(0);
                List<Storage> storagesFromCloud = this.cloud.getAvailableStorages(vsCloud.getCloudId(), hypervisorType);
                syncStorages(storagesFromCloud, vsDb, external.getCloudInfo());

                // clear the vs properties after restoring workload, so that sync vs property value
                vsDb.getVirtualizationProperties().clear();
            }
            vsActionList = updateVirtualServers(internal, external);
        }

        // The state is re-read without its definition. If a delete was started meanwhile
        // (DELETING), an ordinary merge is dropped. A delete-error merge is also dropped when the
        // stored job uri is null; otherwise it saves, with the job uri cleared. Dropped merges
        // send no events.
        Deployment latest = deploymentStore.getDeploymentWithoutDefinition(internal.getId());
        if (latest != null && latest.getState() == Deployment.State.DELETING) {
            if (isCompleteWithError == false) {
                Log.getInstance().finest("mergeDeploymentAndSave: Not saving due to state change to DELETING");
                return;
            }
            else if (latest.getJobUri() == null) {
                Log.getInstance().finest("mergeDeploymentAndSave: Not saving due to state change to DELETING");
                return;
            }
            internal.setJobUri(null);
        }
        deploymentStore.save(internal);

        // Events follow the save: first the virtual server actions, then the start or stop action,
        // then execution success.
        if (vsActionList != null) {
            for (DeploymentEvent.Action vsAction : vsActionList) {
                DeploymentEvent e = new DeploymentEvent(internal, vsAction, context);
                deploymentEventSource.notifyListeners(e);
            }
        }

        if (action != null) {
            DeploymentEvent e = new DeploymentEvent(internal, action, context);
            deploymentEventSource.notifyListeners(e);
        }

        if (barelyCompleted) {
            DeploymentEvent e = new DeploymentEvent(internal, DeploymentEvent.Action.DEPLOYMENT_EXECUTION_SUCCESSFUL, context);
            deploymentEventSource.notifyListeners(e);
        }
    }

    /**
     * Return DEPLOYMENT_START_UP when the state changes from STOPPED to OK, DEPLOYMENT_STOP when it changes
     * from OK to STOPPED, otherwise null.
     *
     * @param internalDeployment
     * @param cloudWorkload
     */
    private DeploymentEvent.Action checkStatusAction(Deployment internalDeployment, Deployment cloudWorkload) {

        if (internalDeployment.getState().equals(Deployment.State.STOPPED) == true && cloudWorkload.getState().equals(Deployment.State.OK) == true) {
            return DeploymentEvent.Action.DEPLOYMENT_START_UP;
        }
        if (internalDeployment.getState().equals(Deployment.State.OK) == true && cloudWorkload.getState().equals(Deployment.State.STOPPED) == true) {
            return DeploymentEvent.Action.DEPLOYMENT_STOP;
        }
        return null;
    }

    /**
     * Delete the local deployment once the cloud no longer has it, has it failed or has it without virtual servers,
     * and release its IP addresses.
     *
     * @param internalDeployment
     * @param cloudWorkload
     */
    private void handleDeletedWorkload(Deployment internalDeployment, Deployment cloudWorkload) {

        DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();

        // Acts only when the cloud copy is null, FAILED or without virtual servers. The deletion
        // event is sent first, then the record is deleted. Then the undeployment processor runs on
        // the in-memory object to release IP addresses, and its failure is only logged.
        if (cloudWorkload == null || Deployment.State.FAILED.equals(cloudWorkload.getState()) || cloudWorkload.hasVirtualServers() == false) {
            DeploymentEvent e = new DeploymentEvent(internalDeployment, DeploymentEvent.Action.DEPLOYMENT_DELETION, context);
            deploymentEventSource.notifyListeners(e);
            deploymentStore.deleteDeployment(internalDeployment.getId());

            // Release IP
            AbstractProcessor deletionProcessor = new UndeploymentProcessor();
            try {
                deletionProcessor.process(internalDeployment);
            }
            catch (DeploymentPreparationException e1) {
                Log.getInstance().log(Level.SEVERE, "Exception freeing IP addresses", e1);
            }
        }
    }

    /**
     * Complete the timestamps of the skc deployment.
     *
     * @param internal
     * @param external
     */
    private void updateDeploymentTimestamps(Deployment internal, Deployment external) {
        // No execution date or no cloud id means the deployment was never sent to the cloud; its
        // timestamps are left alone.
        if (internal.getExecutionDate() == null || internal.getCloudId() == null) {
            // This deployment is not yet added to the Cloud
            return;
        }
        if (deploymentCompletedExecuting(internal, external)) {
            internal.getTimestamps().setExecutionEnd(new Date().getTime());
        }
        // Any exit from EXECUTING ends the timestamps if they are still incomplete. Example: local
        // EXECUTING and cloud ERROR skips the step above but ends execution here.
        if (internal.getState() == Deployment.State.EXECUTING) {
            if (external.getState() != Deployment.State.EXECUTING) {
                if (internal.getTimestamps().isComplete() == false) {
                    internal.getTimestamps().executionEnd();
                }
            }
        }
    }

    /**
     * Example: cloud copy missing and local OK returns true, while local EXECUTING returns false.
     * Cloud FAILED with local STOPPED returns true; with local RESTORING it returns false.
     */
    private boolean isUnknownStateHack(Deployment internalDeployment, Deployment externalDeployment) {

        if (externalDeployment == null) {
            if (internalDeployment.getState().equals(Deployment.State.EXECUTING)) {
                return false;
            }
            return true;
        }

        State internalState = internalDeployment.getState();
        State externalState = externalDeployment.getState();
        if ((Deployment.State.EXECUTING.equals(internalState) == false)
            && (Deployment.State.FAILED.equals(internalState) == false)
            && (Deployment.State.RESTORING.equals(internalState) == false)
            && (Deployment.State.FAILED.equals(externalState) == true)) {
            return true;
        }
        return false;
    }

    /**
     * Get the virtual server by cloud id <br />
     * If cloud id is not found, then match the last one without a cloud id
     * 
     * @param cloudId
     * @param virtualServers
     * @return
     */
    private VirtualServer getVSByCloudIdFromList(String cloudId, List<VirtualServer> virtualServers) {
        // An exact cloud-id match is returned at once. Otherwise the last server with a null or
        // empty cloud id is returned as a placeholder. Example: servers with ids "x", null and ""
        // looked up by "y" return the "" one; with no placeholder the result is null.
        if (cloudId == null) return null;

        VirtualServer vsResult = null;
        for (VirtualServer vs : virtualServers) {
            if (cloudId.equals(vs.getCloudId())) {
                return vs;
            }
            else if (vs.getCloudId() == null || vs.getCloudId().isEmpty()) {
                vsResult = vs;
            }
        }
        return vsResult;
    }

    /**
     * Update the virtualServers in the SKC deployment with the VirtualServers from the Cloud.
     *
     * @param cskDeployment
     * @param cloudDeployment
     * @return 
     */
    private List<DeploymentEvent.Action> updateVirtualServers(Deployment cskDeployment, Deployment cloudDeployment) {

        // Collects the events caused by snapshot, storage and property changes, in the order
        // found, for the caller to send after saving.
        List<DeploymentEvent.Action> result = new ArrayList<DeploymentEvent.Action>();

        boolean propertyChangeFlag = false;

        String hypervisorType = cloudDeployment.getHypervisor();
        for (VirtualServer cloudVS : cloudDeployment.getVirtualServers()) {
            VirtualServer cskVS = getVSByCloudIdFromList(cloudVS.getCloudId(), cskDeployment.getVirtualServers());
            // A cloud server with neither a match nor a placeholder is added whole, and no further
            // syncing is done for it in this pass.
            if (cskVS == null) {
                // Add the VM where is known
                cskDeployment.addVirtualServer(cloudVS);
                continue;
            }
            else {
                // A placeholder takes on the cloud id, so later cycles match it exactly; its
                // architecture is taken only when known.
                if (cskVS.getCloudId() == null || cskVS.getCloudId().isEmpty()) {
                    cskVS.setCloudId(cloudVS.getCloudId());
                    VirtualServer.Architecture arch = cloudVS.getArchitecture();
                    if (VirtualServer.Architecture.unknown.equals(arch) == false) {
                        cskVS.setArchitecture(arch);
                    }
                }

                if (cloudVS.getState() != null) {
                    cskVS.setState(cloudVS.getState());
                }
            }

            // Properties are merged in only when the cloud has some and at least one differs; then
            // the update event is queued once at the end.
            if ((!cloudVS.getVirtualizationProperties().isEmpty() && checkIfVSPropertyChange(cskVS, cloudVS))) {
                cskVS.addAllVirtualizationProperties(cloudVS.getVirtualizationProperties());
                propertyChangeFlag = true;
            }

            // update host name when not having Original deployment
            if (cloudVS.getName() != null && !cloudVS.getName().equals("")) {
                // During a restore (originalCloudId set) the local hostname is kept, because
                // renameToOriginName restores it from there.
                if (!cloudVS.getName().equals(cskVS.getHostname()) && cskDeployment.getOriginalCloudId() == null) {
                    cskVS.setHostname(cloudVS.getName());
                    propertyChangeFlag = true;
                }
            }

            // With no local networks, all cloud networks are copied. Otherwise each cloud IP
            // missing locally goes first into a network with an empty IP, then into the first
            // network whose IP was not matched, and else into a new network. Example: local [A,
            // ""], cloud [A, B] puts B into the empty network; local [C], cloud [D] overwrites C
            // with D.
            if (!cloudVS.getNetworks().isEmpty()) {
                if (cskVS.getNetworks().isEmpty()) {
                    // Copy in all data
                    for (Network cloudNetwork : cloudVS.getNetworks()) {
                        cskVS.addNetwork(cloudNetwork);
                    }
                }
                else {
                    List<String> foundIpAddrs = new ArrayList<String>();
                    List<String> notFoundIpAddrs = new ArrayList<String>();
                    // Check which ones we are missing
                    for (String cloudIpAddr : cloudVS.getIpAddresses()) {
                        if (cloudIpAddr != null && cloudIpAddr.length() > 0) {
                            if (cskVS.getIpAddresses().contains(cloudIpAddr) == true) {
                                foundIpAddrs.add(cloudIpAddr);
                            }
                            else {
                                notFoundIpAddrs.add(cloudIpAddr);
                            }
                        }
                    }
                    for (String cloudIpAddr : notFoundIpAddrs) {
                        Boolean foundNetwork = false;
                        for (Network cskNetwork : cskVS.getNetworks()) {
                            String cskIpAddr = cskNetwork.getIpAddress();
                            if (cskIpAddr == null || cskIpAddr.length() == 0) {
                                // Network exist to hold this ip
                                cskNetwork.setIpAddress(cloudIpAddr);
                                foundNetwork = true;
                                break;
                            }
                        }
                        if (foundNetwork == false) {
                            for (Network cskNetwork : cskVS.getNetworks()) {
                                String cskIpAddr = cskNetwork.getIpAddress();
                                if (foundIpAddrs.contains(cskIpAddr)) {
                                    // skip, if have processed those ipAddrs.
                                    continue;
                                }
                                cskNetwork.setIpAddress(cloudIpAddr);
                                foundNetwork = true;
                                break;
                            }
                        }
                        if (foundNetwork == false) {
                            // No network left to hold this ip, add one
                            Network network = new Network();
                            network.setIpAddress(cloudIpAddr);
                            cskVS.addNetwork(network);
                        }
                        foundIpAddrs.add(cloudIpAddr);
                    }
                }
            }

            // Local IPs the cloud no longer reports are removed, but only when the cloud reported
            // some networks. An empty cloud list keeps the stored IPs.
            if (!cskVS.getNetworks().isEmpty()) {
                if (!cloudVS.getNetworks().isEmpty()) {
                    // Check which ones we are missing
                    List<String> notFoundIpAddrs = new ArrayList<String>();
                    for (String cskIpAddr : cskVS.getIpAddresses()) {
                        if (cskIpAddr != null && cskIpAddr.length() > 0) {
                            if (cloudVS.getIpAddresses().contains(cskIpAddr) == false) {
                                notFoundIpAddrs.add(cskIpAddr);
                            }
                        }
                    }
                    for (String cloudIpAddr : notFoundIpAddrs) {
                        Log.getInstance().fine(
                            new StringBuilder("SCE can not retrieve the ip address[").append(cloudIpAddr).append("] of VirtualServer[").append(
                                cskVS.getName()).append("] from cloud, will remove it from the VirtualServer.").toString());
                        cskVS.removeNetwork(cloudIpAddr);
                    }
                }
                else {
                    Log.getInstance()
                        .fine(
                            new StringBuilder("SCE can not retrieve the ip addresses of VirtualServer[").append(cskVS.getName()).append(
                                "] from cloud, will use the old ip addresses ").append("which stored in SCE.").toString());
                }
            }

            // Update the capabilities
            if (cloudVS.getCapabilities() != null) {
                // When the cloud supplies a capability map, it replaces the local set completely;
                // entries mapped to false stay disabled.
                cskVS.clearCapabilities();
                for (Map.Entry<VirtualServer.Capability, Boolean> entry : cloudVS.getCapabilities().entrySet()) {
                    if (entry.getValue().booleanValue()) {
                        cskVS.enableCapability(entry.getKey());
                    }
                }
            }

            // Update snapshots
            if (cloudVS.getSnapshots() != null) {
                // Snapshots are synced only when the cloud gives a list; a null list leaves stored
                // snapshots untouched.
                result.addAll(syncSnapshots(cloudVS.getSnapshots(), cskVS));
            }
            // Sync storages when none are known locally, and always for VMware and OpenStack
            if (cskVS.getStorages().size() == 0 || VMWARE_CLOUD.equalsIgnoreCase(cloudDeployment.getCloudInfo().getCloudType()) || OPENSTACK_CLOUD.equalsIgnoreCase(cloudDeployment.getCloudInfo().getCloudType())) {
                // Storages are queried per virtual server, using the deployment's hypervisor, and
                // their attach and detach events are added to the result.
                List<Storage> storagesFromCloud = this.cloud.getAvailableStorages(cloudVS.getCloudId(), hypervisorType);
                List<DeploymentEvent.Action> actions = syncStorages(storagesFromCloud, cskVS, cloudDeployment.getCloudInfo());
                result.addAll(actions);
            }
        }
        
        // Publish virtual server property changes
        if (propertyChangeFlag) {
            // One properties event per call, however many servers changed.
            result.add(DeploymentEvent.Action.VIRTUAL_SERVER_PROPERTIES_UPDATE);
        }

        return result;

    }

    private boolean checkIfVSPropertyChange(VirtualServer vsDb, VirtualServer vsCloud) {
        // Only keys present in the cloud map are compared, so local keys the cloud lacks never
        // count as a change. Example: local {a=1}, cloud {a=1, b=null} gives false; cloud {a=2}
        // gives true.
        Set<String> vsCloudPropertyKeySet = vsCloud.getVirtualizationProperties().keySet();
        for (String vsPropertyKey : vsCloudPropertyKeySet) {
            String propertyValue = vsDb.getVirtualizationProperties().get(vsPropertyKey);
            if (propertyValue == null) {
                if (vsCloud.getVirtualizationProperties().get(vsPropertyKey) == null) {
                    continue;
                }
                return true;
            }

            if (!(propertyValue.equals(vsCloud.getVirtualizationProperties().get(vsPropertyKey)))) {
                return true;
            }

        }
        return false;
    }

    /**
     * Update and save a deployment the cloud reports as failed or in error. A failed deployment with a known
     * retryable reason is marked ATTEMPTED and retried once.
     *
     * @param deployment
     * @param workload
     */
    private void updateBadDeploymentAndSave(Deployment deployment, Deployment workload) {
        DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();

        // A restore backup whose new deployment came back failed or errored.
        if (deployment.getState() == Deployment.State.RESTORING) {
            // A failed or errored restore reverts to the original workload. On an OPENSTACK_CLOUD
            // group reporting ERROR, the new workload's id is stored in originalCloudId before the
            // failure processor runs.
            if (deployment.getCloudInfo().getCloudType().trim().equals(OPENSTACK_CLOUD) && workload.getState() == Deployment.State.ERROR) {
                // This work load needs to be deleted.
                deployment.setOriginalCloudId(workload.getCloudId());
                this.runFailedRestoreDeploymentProcessor(deployment);
            }
            // The cloud id takes whatever originalCloudId holds at this point. originalCloudId is
            // then cleared, and the deployment is left STOPPED, saved and announced.
            deployment.setCloudId(deployment.getOriginalCloudId());
            deployment.setOriginalCloudId(null);
            deployment.setState(Deployment.State.STOPPED);
            Log.getInstance().severe(MESSAGES.getString("log.severe.deployment.refreshdelegate.deployment.log", workload.getDeploymentLogs()));
            deploymentStore.save(deployment);
            // Notify listeners of the fact that we are now back to the original workload and its
            // state.
            DeploymentEvent e = new DeploymentEvent(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_RESTORE_BACKUP_FAIL, context);
            deploymentEventSource.notifyListeners(e);
            return;
        }

        StringBuilder logs = new StringBuilder();

        updateDeploymentTimestamps(deployment, workload);

        // Null cloud id or FAILED: the stored definition is kept, and failure text is built.
        // Example: not retried before and a known reason matched means ATTEMPTED plus the attempt
        // processor; otherwise FAILED plus the failure processor. Both paths send DEPLOYMENT_FAIL.
        if (workload.getCloudId() == null || workload.getState() == State.FAILED) {
            Deployment dbDeployment = deploymentStore.getDeploymentByID(deployment.getId());

            // Keep the stored deployment definition.
            if (dbDeployment != null) {
                deployment.setDeploymentDefinition(dbDeployment.getDeploymentDefinition());
            }

            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.deployment.refreshdelegate.deployment.failed", deployment.getName()));

            logs.append(MESSAGES.getString("log.severe.deployment.refreshdelegate.deployment.failed.or.deleted") + "\n");
            if (workload.getDeploymentLogs() != null) {
                logs.append(MESSAGES.getString("log.severe.deployment.refreshdelegate.deployment.log", workload.getDeploymentLogs()));
            }

            boolean alreadyRetriedOnce = VMControlKnownDeploymentFailuresReasons.isRetry(deployment);
            String matchedReason = VMControlKnownDeploymentFailuresReasons.shouldRetry(workload);

            if (!alreadyRetriedOnce && matchedReason != null) {
                deployment.setState(Deployment.State.ATTEMPTED);
                String retryMsg = Messages.getInstance().getString("will.retry.failed.deployment.once", deployment.getName(), matchedReason);
                Log.getInstance().info(retryMsg);
                logs.append("\n" + retryMsg + "\n");
                runAttemptedDeploymentProcessor(deployment);
            }
            else {
                deployment.setState(Deployment.State.FAILED);
                runFailedDeploymentProcessor(deployment, "Failed");
            }

            DeploymentEvent e = new DeploymentEvent(deployment, DeploymentEvent.Action.DEPLOYMENT_FAIL, context);
            deploymentEventSource.notifyListeners(e);

        }
        else if (workload.getState() == State.ERROR) {  
        	// ERROR sets only the state and copies any non-empty cloud logs; no processor runs and
        	// no event is sent.
        	deployment.setState(Deployment.State.ERROR); 
        	if(workload.getDeploymentLogs() != null && !"".equals(workload.getDeploymentLogs())) {
        		logs.append(workload.getDeploymentLogs());
        	}
            Log.getInstance().severe(MESSAGES.getDetailedMessage("description.deployment.refreshdelegate.deployment.error", deployment.getName()));
        }
        // The gathered text is appended, possibly empty when neither branch matched, and the
        // deployment is saved with whatever state the branches set.
        deployment.appendToDeploymentLogs(logs.toString());
        Log.getInstance().severe(logs.toString());

        deploymentStore.save(deployment);
    }

    /**
     * Update Deployment state in the system as FAILED and notify listeners that this deployment failed.
     * Log to the deployment logs that this failure occurred.
     * 
     * @param deployment
     */
    private void updateFailedDeploymentAndSave(Deployment deployment) {
        DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();
        // The failure processor and event run before the log text is appended and the deployment
        // is saved, so listeners see the FAILED state before the save.
        deployment.setState(State.FAILED);
        runFailedDeploymentProcessor(deployment, "Failed");
        DeploymentEvent e = new DeploymentEvent(deployment, DeploymentEvent.Action.DEPLOYMENT_FAIL, context);
        deploymentEventSource.notifyListeners(e);

        StringBuilder logs = new StringBuilder();
        logs.append(MESSAGES.getString("log.severe.deployment.refreshdelegate.deployment.failed.or.deleted") + "\n");
        deployment.appendToDeploymentLogs(logs.toString());
        Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.deployment.refreshdelegate.deployment.failed", deployment.getName()));
        deploymentStore.save(deployment);
    }

    /**
     * The deployment was not found in the lower layers update deployment state and log what happened.
     *
     * @param lost
     *                       Deployment to update
     */
    private void updateLostDeploymentAndSave(Deployment lost) {

        // Already UNKNOWN means it was handled in an earlier cycle; returning keeps later cycles
        // from logging, processing and sending the event again.
        if (State.UNKNOWN == lost.getState()) {
            return;
        }

        DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();
        Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.deployment.refreshdelegate.deployment.lost", lost.getName()));

        lost.setState(State.UNKNOWN);
        for (VirtualServer vs : lost.getVirtualServers()) {
            vs.clearCapabilities();
        }
        lost.appendToDeploymentLogs(MESSAGES.getString("log.severe.deployment.refreshdelegate.deployment.not.found"));
        lost.appendToDeploymentLogs(MESSAGES.getString("log.severe.deployment.refreshdelegate.deployment.deleleted"));
        runFailedDeploymentProcessor(lost, "Unknown");
        deploymentStore.save(lost);

        DeploymentEvent e = new DeploymentEvent(lost, DeploymentEvent.Action.DEPLOYMENT_NOT_FOUND, context);
        deploymentEventSource.notifyListeners(e);
    }

    /**
     * Deployment has been discovered to have failed or has been deleted. Same processor
     * will run in both cases but vm state will be marked at different values.
     *
     * @param deployment
     * @param virtualServerState
     */
    private void runFailedDeploymentProcessor(Deployment deployment, String virtualServerState) {

        // With "Failed" and a cloud id, the cloud is asked once more. If it still has the
        // deployment, the failed virtual machine processor runs. Otherwise the extension processor
        // for the cloud type, version and hypervisor runs, if one exists. "Unknown" never queries
        // the cloud and also marks the servers unknown.
        AbstractProcessor failureProcessor = null;

        Deployment cloudDeployment = null;
        // if the virtual server state is "Failed," we'll try a bit harder to get any actual state 
        // from the cloud
        if ("Failed".equals(virtualServerState) && deployment.getCloudId() != null) {
            cloudDeployment = cloud.getSimpleDeployment(deployment.getCloudId());
        }

        if (cloudDeployment == null) { // if we were unable to get anything at all, try to find a failure processor
            CloudGroup cloudInfo = deployment.getCloudInfo();
            // With no cloud type or version no extension lookup is made, so only the info log
            // below is written.
            if ((cloudInfo.getCloudType() == null) || (cloudInfo.getVersion() == null)) {
                failureProcessor = null;
            }
            else {
                failureProcessor = this.processorExtensions.getDeploymentFailureProcessor(cloudInfo.getCloudType(), cloudInfo.getVersion(), deployment
                                                                                                                                                     .getHypervisor());
            }
        }
        else { // the cloud still has the deployment, use the failed virtual machine processor
            failureProcessor = new FailedVirtualMachineStateProcessor();
        }

        try {

            if (failureProcessor != null) {
                failureProcessor.process(deployment);
            }
            else {
                Log.getInstance().info(MESSAGES.getString("log.info.deployment.refreshdelegate.no.failed.processor.extensions"));
            }

            // Mark the virtual machines with an Unknown state
            if ("Unknown".equalsIgnoreCase(virtualServerState)) {
                new UnknownVirtualMachineStateProcessor().process(deployment);
            }
        }
        catch (DeploymentPreparationException e) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.deployment.refreshdelegate.failed.processing", e.getMessage(), deployment.getName()));
        }
    }

    /**
     * After a failed restore backup, run the registered deployment failure processor, if any, on the deployment.
     *
     * @param deployment
     *                       deployment to add to the failure processor
     */
    private void runFailedRestoreDeploymentProcessor(Deployment deployment) {
        // Unlike runFailedDeploymentProcessor, the cloud type and version are passed without null
        // checks; a missing processor is silently skipped.
        AbstractProcessor processor = this.processorExtensions.getDeploymentFailureProcessor(deployment.getCloudInfo().getCloudType(), deployment.getCloudInfo()
                                                                                                                                                 .getVersion(), deployment
                                                                                                                                                                           .getHypervisor());
        if (processor != null) {
            try {
                processor.process(deployment);
            }
            catch (DeploymentPreparationException e) {
                Log.getInstance()
                    .warning(MESSAGES.getDetailedMessage("log.warning.deployment.refreshdelegate.failed.processing", e.getMessage(), deployment.getName()));
            }
        }
    }

    /**
     * Service method to execute any registered AttemptProcessor and ensure that we retry an attempted deployment.
     *
     * @param deployment
     *                       deployment to add to the attempt processor
     */
    private void runAttemptedDeploymentProcessor(Deployment deployment) {
        CloudGroup cloudInfo = deployment.getCloudInfo();
        // The lookup uses the cloud type, version and hypervisor. A processing failure is logged
        // as a warning and the deployment stays ATTEMPTED.
        AbstractProcessor attemptProcessor = this.processorExtensions.getDeploymentAttemptProcessor(cloudInfo.getCloudType(), cloudInfo.getVersion(), deployment
                                                                                                                                                         .getHypervisor());
        try {
            if (attemptProcessor != null) {
                attemptProcessor.process(deployment);
            }
            else {
                Log.getInstance().info(MESSAGES.getString("log.info.deployment.services.no.processors.registered"));
            }
        }
        catch (DeploymentPreparationException e) {
            Log.getInstance()
                .warning(MESSAGES.getDetailedMessage("log.warning.deployment.refreshdelegate.failed.processing", e.getMessage(), deployment.getName()));
        }
    }

    /**
     * Synchronize the storages of a virtual server with the storages found in the cloud.
     *
     * @param storagesFromCloud
     *                              Storages that we found in the Cloud.
     * @param virtualServer
     *                              Known virtualServer to attache the storage to.
     * @param cloudInfo
     * @return
     */
    private List<DeploymentEvent.Action> syncStorages(List<Storage> storagesFromCloud, VirtualServer virtualServer, CloudGroup cloudInfo) {
        // The server's storage list must not be null. Storages are matched by cloud id, and both
        // the returned attach and detach events and the removals follow from that match.
        List<Storage> storagesFromDB = virtualServer.getStorages();
        List<DeploymentEvent.Action> result = new ArrayList<DeploymentEvent.Action>();

        if (storagesFromDB == null) {
            throw new IllegalArgumentException(MESSAGES.getDetailedMessage("illegal.argument.virtualserver.storages.null"));
        }

        // No storage known locally on a VMControl 2.3.0.1 / 2.3.1.x cloud
        if ((storagesFromDB.size() == 0) && (storagesFromCloud.size() > 0)
            && (VMCONTROL_CLOUD.equalsIgnoreCase(cloudInfo.getCloudType()) && (cloudInfo.getVersion().equals("2.3.0.1") || cloudInfo.getVersion().equals(
                "2.3.1.x")))) {

            // VMC comes with a single storage, we will just add it
            Storage cloudStorage = storagesFromCloud.get(0);
            cloudStorage.setName(MESSAGES.getDetailedMessage(this.locale, "root.storage.volume.name"));
            cloudStorage.setVirtualServer(virtualServer);
            Log.getInstance().finest(
                new StringBuilder("syncStorages: Adding storage found in cloud (").append(cloudStorage.getCloudId()).append(" ").append(
                    cloudStorage.getName()).append(")").toString());
            virtualServer.addStorage(cloudStorage);
            result.add(DeploymentEvent.Action.STORAGE_ATTACH);
        }
        else { // this will handle the cloud and storage size updates, as well as storage deletions ++

            // Each stored storage missing from the cloud is removed from the server, deleted from
            // the store and reported as detached; a matched one takes the cloud's size and name.
            Iterator<Storage> it = storagesFromDB.iterator();
            while (it.hasNext()) {
                Storage dbStorage = it.next();
                boolean foundStorage = false;
                for (Storage cloudStorage : storagesFromCloud) {
                    if (cloudStorage.getCloudId().equals(dbStorage.getCloudId())) {
                        foundStorage = true;
                        if (dbStorage.getSize() != cloudStorage.getSize()) {
                            dbStorage.setSize(cloudStorage.getSize());
                        }
                        if (dbStorage.getName() == null) {
                            dbStorage.setName(cloudStorage.getName());
                        }
                        else {
                            if (!dbStorage.getName().equals(cloudStorage.getName())) {
                                dbStorage.setName(cloudStorage.getName());
                            }
                        }
                        break;
                    }
                }
                if (!foundStorage) {
                    virtualServer.removeStorage(dbStorage);
                    result.add(DeploymentEvent.Action.STORAGE_DETACH);
                    DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();
                    deploymentStore.deleteStorage(dbStorage);
                }
            }
            // Cloud storages that no stored storage matches are linked to the server and reported
            // as attached.
            for (Storage cloudStorage : storagesFromCloud) {
                boolean foundStorage = false;
                for (Storage dbStorage : storagesFromDB) {
                    if (dbStorage.getCloudId().equals(cloudStorage.getCloudId())) {
                        foundStorage = true;
                        break;
                    }
                }
                if (!foundStorage) {
                    cloudStorage.setVirtualServer(virtualServer);
                    virtualServer.addStorage(cloudStorage);
                    result.add(DeploymentEvent.Action.STORAGE_ATTACH);
                }
            }
        }
        return result;
    }

    private List<DeploymentEvent.Action> syncSnapshots(List<Snapshot> snapshotsFromCloud, VirtualServer virtualServer) {
        // Runs in three passes: stored snapshots are updated or marked missing, missing ones are
        // removed, then new cloud snapshots are added. Null entries on either side are skipped.
        List<Snapshot> snapshotsFromDB = virtualServer.getSnapshots();
        List<DeploymentEvent.Action> result = new ArrayList<DeploymentEvent.Action>();

        if (snapshotsFromDB == null) {
            throw new IllegalArgumentException(MESSAGES.getDetailedMessage("illegal.argument.virtualserver.snapshots.null"));
        }

        List<Snapshot> snapshotsToDelete = new ArrayList<Snapshot>();
        Iterator<Snapshot> it = snapshotsFromDB.iterator();
        while (it.hasNext()) {
            Snapshot dbSnapshot = it.next();
            if (dbSnapshot != null) {
                boolean foundSnapshot = false;
                for (Snapshot cloudSnapshot : snapshotsFromCloud) {
                    if (cloudSnapshot != null && cloudSnapshot.getCloudId().equals(dbSnapshot.getCloudId())) {
                        foundSnapshot = true;
                        // Only snapshots that differ are updated and written to the store
                        // immediately, with one updated event each.
                        if (!cloudSnapshot.isIdenticalTo(dbSnapshot)) {
                            dbSnapshot.setName(cloudSnapshot.getName());
                            dbSnapshot.setDescription(cloudSnapshot.getDescription());
                            dbSnapshot.setCurrentSnapshot(cloudSnapshot.isCurrentSnapshot());
                            dbSnapshot.setCreationTimestamp(cloudSnapshot.getCreationTimestamp());
                            result.add(DeploymentEvent.Action.VIRTUAL_SERVER_SNAPSHOT_UPDATED);
                            // Update the changed snapshot to DB
                            DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();
                            deploymentStore.updateSnapshot(dbSnapshot);
                        }
                        break;
                    }
                }
                if (!foundSnapshot) {
                    snapshotsToDelete.add(dbSnapshot);
                }
            }
        }

        // Removal waits until the scan over the stored list is finished, so that list is not
        // changed while it is being iterated.
        for (Snapshot dbSnapshot : snapshotsToDelete) {
            virtualServer.removeSnapshot(dbSnapshot);
            result.add(DeploymentEvent.Action.VIRTUAL_SERVER_SNAPSHOT_REMOVED);
            // Update the deleted snapshot to DB
            DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();
            deploymentStore.deleteSnapshot(dbSnapshot);
        }

        // Cloud snapshots without a stored match are linked to the server and reported as added;
        // the deployment save later stores them.
        for (Snapshot cloudSnapshot : snapshotsFromCloud) {
            if (cloudSnapshot != null) {
                boolean foundSnapshot = false;
                for (Snapshot dbSnapshot : snapshotsFromDB) {
                    if (dbSnapshot != null && dbSnapshot.getCloudId().equals(cloudSnapshot.getCloudId())) {
                        foundSnapshot = true;
                        break;
                    }
                }
                if (!foundSnapshot) {
                    cloudSnapshot.setVirtualServer(virtualServer);
                    virtualServer.addSnapshot(cloudSnapshot);
                    result.add(DeploymentEvent.Action.VIRTUAL_SERVER_SNAPSHOT_ADDED);
                }
            }
        }

        return result;
    }

    public static boolean isExecuted() {
        // True once any instance has finished a refresh in this class loader.
        return executed;
    }

    /**
     * Wrapper for Deployment that links a sub deployment to its multi-deployment.
     */
    private class DeploymentWrapper {
        /**
         * Replaced on each refresh(); it becomes null when the deployment was deleted from the
         * store, which callers check.
         */
        private Deployment deployment = null;
        private MultiDeployment parent = null;

        DeploymentWrapper(Deployment d) {
            this.deployment = d;
        }

        DeploymentWrapper(Deployment d, MultiDeployment parent) {
            this.deployment = d;
            this.parent = parent;
        }

        boolean isSubDeployment() {
            if (parent != null) {
                return true;
            }
            return false;
        }

        Deployment getDeployment() {
            return this.deployment;
        }

        MultiDeployment getParent() {
            return this.parent;
        }

        boolean isCskDeployment() {
            // A deployment counts as CSK when it has an execution date; syncronizeExternal merges
            // non-CSK ones whenever the cloud has them.
            if (this.deployment.getExecutionDate() != null) {
                return true;
            }
            return false;
        }

        public void refresh() {
            // Reloads without the definition; the parent multi-deployment is not reloaded.
            DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();
            this.deployment = deploymentStore.getDeploymentWithoutDefinition(deployment.getId());
        }
    }

}
