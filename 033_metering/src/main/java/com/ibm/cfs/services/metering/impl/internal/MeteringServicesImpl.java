/*
 * Provides metering for one request context: user-scoped access to usage record files and stored
 * metric records, refresh runs for deployments, volumes and snapshots, and listener events
 * whenever a metric record is added or updated. Each refresh method first blocks until the cloud
 * manager reports a deployment cloud and a stats adapter. It then hands the stats, this service,
 * the metric store, the relevant services and the cloud filter to a new delegate. File and metric
 * reads pass through validateUser, which lets admins through and limits other users to their own
 * records. The static start and stop methods close the open metric records held in the deployment,
 * volume and snapshot caches and then clear those caches; start holds each task's semaphore while
 * that task's cache is processed.
 */
package com.ibm.cfs.services.metering.impl.internal;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.MeteringServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.VolumeServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.MeteringException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.MeteringEvent;
import com.ibm.cfs.persistence.factories.MetricStoreFactory;
import com.ibm.cfs.persistence.stores.MetricStore;
import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.services.metering.delegates.ExportDataToFileDelegate;
import com.ibm.cfs.services.metering.delegates.RefreshDelegate;
import com.ibm.cfs.services.metering.delegates.RemoveExpiredDataDelegate;
import com.ibm.cfs.services.metering.delegates.impl.internal.MeteringExportDelegate;
import com.ibm.cfs.services.metering.delegates.impl.internal.MeteringRefreshDelegate;
import com.ibm.cfs.services.metering.delegates.impl.internal.MeteringRemoveDelegate;
import com.ibm.cfs.services.metering.delegates.impl.internal.MeteringSnapshotRefreshDelegate;
import com.ibm.cfs.services.metering.delegates.impl.internal.MeteringVolumeRefreshDelegate;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.services.metering.persistence.cache.MetricCache;
import com.ibm.cfs.services.metering.tasks.ProcessMeteringSnapshotTask;
import com.ibm.cfs.services.metering.tasks.ProcessMeteringTask;
import com.ibm.cfs.services.metering.tasks.ProcessMeteringVolumeTask;
import com.ibm.cfs.util.ShutDownTimeUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class MeteringServicesImpl implements MeteringServices, EventSource<MeteringEvent> {
    protected static final LocalizedMessages MESSAGES = Messages.getInstance();
    /**
     * Resolved once when the class loads; every file lookup below builds its paths by appending to
     * this string.
     */
    private static String meteringDirPath = MeteringUtil.getUDRDataFilePath();

    private CFSContext context;
    private CloudManager cloudManager;
    private CloudStats cloudStats;
    private DeploymentServices deploymentServices;
    private VolumeServices volumeServices;
    private UserServices users;
    private MetricStore metricStore;
    /**
     * Per-instance list that the factory fills before handing out the service; it is read and
     * changed without a lock.
     */
    private List<EventListener<MeteringEvent>> listeners;

    public MeteringServicesImpl(CFSContext context, CloudManager cloudManager, MetricStoreFactory metricStoreFactory) throws DeploymentException {
        this.context = context;
        this.cloudManager = cloudManager;
        // Can be null when no deployment cloud or stats adapter exists yet; waitingCloud fills it
        // in before any refresh uses it.
        this.cloudStats = getCloudStats();
        this.metricStore = metricStoreFactory.newMetricStore();
        this.listeners = new ArrayList<EventListener<MeteringEvent>>();
    }

    public void setDeploymentServices(DeploymentServices deploymentServices) {
        this.deploymentServices = deploymentServices;
    }

    public void setVolumeServices(VolumeServices volumeServices) {
        this.volumeServices = volumeServices;
    }

    public void setUsers(UserServices users) {
        this.users = users;
    }

    /**
     * Lists the regular, non-hidden files in one subdirectory of the usage record directory. With
     * a null metric, validateUser leaves the user id null, so only admins pass. A dirName such as
     * "../other" canonicalizes outside the base, so the method returns an empty list. A missing
     * directory also gives an empty list, because list() then returns null.
     */
    public List<File> getUDRlist(String dirName) throws MeteringException {
        validateUser(null);
        List<File> fileList = new ArrayList<File>();
        // The trailing separator lets checkFile and the File constructor below join plain file
        // names onto dirPath.
        String dirPath = meteringDirPath + dirName + File.separator;
        File meteringDir = new File(dirPath);
        if (!isInMeteringDir(meteringDir)) {
            return fileList;
        }
        String[] fileNames = meteringDir.list();
        if (fileNames == null || fileNames.length == 0) {
            return fileList;
        } else {

            for (String fileName : fileNames) {
                if (checkFile(dirPath, fileName)) {
                    fileList.add(new File(dirPath, fileName));
                }
            }
            return fileList;
        }

    }

    /**
     * Lists the non-hidden subdirectories directly under the usage record directory, admins only;
     * checkFileDir skips plain files.
     */
    public List<File> getUDRDirctoryList() throws MeteringException {
        validateUser(null);
        List<File> fileList = new ArrayList<File>();
        File meteringDir = new File(meteringDirPath);
        String[] folderNames = meteringDir.list();
        if (folderNames == null || folderNames.length == 0) {
            return fileList;
        } else {

            for (String folderName : folderNames) {
                if (checkFileDir(meteringDirPath, folderName)) {
                    fileList.add(new File(meteringDirPath, folderName));
                }
            }
            return fileList;
        }
    }

    /**
     * Returns the named file only if it resolves inside the usage record directory and is a
     * regular, non-hidden file; a null name or any failed check gives null rather than an
     * exception.
     */
    public File getUDRfileByName(String fileName) throws MeteringException {
        validateUser(null);
        if (fileName != null && isInMeteringDir(new File(meteringDirPath + fileName)) && checkFile(meteringDirPath, fileName)) {
            return new File(meteringDirPath + fileName);
        } else
            return null;
    }

    /**
     * Compares canonical paths so that "." and ".." segments are resolved before the test. The
     * separator is added to the base before the prefix match, so a base of /data/udr does not
     * accept /data/udr2/x. An IOException during resolution counts as outside.
     */
    private boolean isInMeteringDir(File file) {
        try {
            String base = new File(meteringDirPath).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean checkFileDir(String filePath, String dirName) {
        File file = new File(filePath + dirName);
        if (file.exists() && file.isDirectory() && !file.isHidden()) {
            return true;
        } else
            return false;
    }

    private boolean checkFile(String filePath, String fileName) {
        File file = new File(filePath + fileName);
        if (file.exists() && file.isFile() && !file.isHidden()) {
            return true;
        } else
            return false;
    }

    /**
     * Runs a deployment refresh with a null cloud filter through refreshOnClouds.
     */
    @Override
    public void refresh() {
        this.refreshOnClouds(null);
    }

    @Override
    public void refreshVolume() {
        this.refreshVolumeOnClouds(null);
    }

    public void refreshVolumeOnClouds(List<String> cloudFilter) {
        // dont attempt to perform a metering refresh if the cloud is not available yet.
        // this will block until a cloud is available.
        waitingCloud();

        Log.getInstance().fine("Doing volume metering data refresh...");
        // Volume and snapshot refreshes are both given the volume services, not the deployment
        // services.
        RefreshDelegate volumeRefreshDeleage = new MeteringVolumeRefreshDelegate(cloudStats, this, metricStore, volumeServices, cloudFilter);
        volumeRefreshDeleage.refresh();
        Log.getInstance().fine("Volume metering data refresh is finished");

    }

    @Override
    public void refreshSnapshot() {
        this.refreshSnapshotOnClouds(null);

    }

    public void refreshSnapshotOnClouds(List<String> cloudFilter) {
        // dont attempt to perform a metering refresh if the cloud is not available yet.
        // this will block until a cloud is available.
        waitingCloud();

        Log.getInstance().fine("Doing snapshot metering data refresh...");
        RefreshDelegate snapshotRefreshDeleage = new MeteringSnapshotRefreshDelegate(cloudStats, this, metricStore, volumeServices, cloudFilter);
        snapshotRefreshDeleage.refresh();
        Log.getInstance().fine("Snapshot metering data refresh is finished");

    }

    /**
     * Polls once a second with no timeout, first until a deployment cloud exists and then until a
     * stats adapter can be obtained. An interrupt is logged and polling continues.
     */
    private void waitingCloud() {
        // dont attempt to perform a metering refresh if the cloud is not available yet.
        // this will block until a cloud is available.
        Cloud cloud = cloudManager.getDeploymentCloud();
        while (cloud == null) {
            Log.getInstance().fine("Cloud is not available, can not start metering data refresh service waiting....");
            cloud = cloudManager.getDeploymentCloud();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
            }
        }

        // Needed because a cloud can be present while getCloudStats still returns null, and the
        // delegates are given cloudStats directly. Because the result stays in the field, later
        // refreshes on this instance skip this loop.
        while (cloudStats == null) {
            Log.getInstance().fine("Cloud is not available, can not start metering data refresh service waiting....");
            cloudStats = getCloudStats();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
            }
        }

    }

    @Override
    public void refreshOnClouds(List<String> cloudFilter) {

        // dont attempt to perform a metering refresh if the cloud is not available yet.
        // this will block until a cloud is available.
        waitingCloud();

        Log.getInstance().fine("Doing metering data refresh...");
        // cloudStats is non-null here because waitingCloud has returned.
        RefreshDelegate refreshDelegate = new MeteringRefreshDelegate(cloudStats, this, metricStore, deploymentServices, cloudFilter);
        refreshDelegate.refresh();
        Log.getInstance().fine("metering data refresh is finished");
    }

    /**
     * closes the MetricInfos left open in the caches with the last shutdown time, clears the caches
     * and closes any remaining open MetricInfos in the DB
     */
    public static void start(MetricStoreFactory metricStoreFactory) {

        // deployment cache
        boolean acquired = false;
        boolean volumeAcquired = false;
        boolean snapshotAcquired = false;
        // The semaphores are taken in the order deployment, volume, snapshot, each just before its
        // own cache is processed. The flags record which were obtained, so finally releases
        // exactly those. If a step throws, the later caches are skipped and a warning is logged,
        // but every semaphore already held is still released.
        try {
            ProcessMeteringTask.acquireSemaphore();
            acquired = true;
            MetricCache cache = MetricCache.getInstance();
            MetricStore metricStore = metricStoreFactory.newMetricStore();
            // The last shutdown time becomes the end of records that were open in a cache when the
            // process stopped.
            setCachedMetricInfos(cache, ShutDownTimeUtils.getLastShutdownTime(), metricStore);
            cache.clearCache();

            ProcessMeteringVolumeTask.acquireSemaphore();
            volumeAcquired = true;
            // volume cache
            MetricCache volumeCache = MetricCache.getVolumeCacheInstance();
            setCachedMetricInfos(volumeCache, ShutDownTimeUtils.getLastShutdownTime(), metricStore);
            volumeCache.clearCache();

            ProcessMeteringSnapshotTask.acquireSemaphore();
            snapshotAcquired = true;
            // snapshot cache
            MetricCache snapshotCache = MetricCache.getSnapshotCacheInstance();
            setCachedMetricInfos(snapshotCache, ShutDownTimeUtils.getLastShutdownTime(), metricStore);
            snapshotCache.clearCache();

            // Runs after all three caches, so records still open in the store but absent from the
            // caches are closed with end equal to start, giving them zero duration.
            setEndTimeForList(metricStore);
        } catch (Exception e) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.metering.task.cache.start.failed", new Object[] { e.getLocalizedMessage() }));
        } finally {
            if (acquired) {
                ProcessMeteringTask.releaseSemaphore();
            }
            if (volumeAcquired) {
                ProcessMeteringVolumeTask.releaseSemaphore();
            }
            if (snapshotAcquired) {
                ProcessMeteringSnapshotTask.releaseSemaphore();
            }
        }

        // The enabled setting only chooses the log message; the cache recovery above runs either
        // way.
        if (!MeteringUtil.isMeteringEnabled()) {
            Log.getInstance().info(Messages.getInstance().getString("log.info.metering.services.disabled"));
        } else {
            Log.getInstance().info(Messages.getInstance().getString("log.info.metering.services.enabled"));
        }
    }

    /**
     * Closes the cached open records with the current time and clears all three caches. Each
     * setCachedMetricInfos call builds its own Date, so the three caches can get end times a few
     * milliseconds apart. An exception stops the remaining steps and is logged as a warning.
     */
    public static void stop(MetricStoreFactory metricStoreFactory) {

        MetricCache cache = MetricCache.getInstance();
        MetricCache volumeCache = MetricCache.getVolumeCacheInstance();
        MetricCache snapshotCache = MetricCache.getSnapshotCacheInstance();
        try {
            MetricStore metricStore = metricStoreFactory.newMetricStore();
            setCachedMetricInfos(cache, new Date(), metricStore);
            setCachedMetricInfos(volumeCache, new Date(), metricStore);
            setCachedMetricInfos(snapshotCache, new Date(), metricStore);
            cache.clearCache();
            volumeCache.clearCache();
            snapshotCache.clearCache();
        } catch (Exception e) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.metering.task.cache.stop.failed", new Object[] { e.getLocalizedMessage() }));
        }
    }

    /**
     * set the EndDateTime of all the MetricInfos that are cached with the date parameter
     * 
     * @param cache
     * @param endDateTime
     * @param metricStore
     */
    private static void setCachedMetricInfos(MetricCache cache, Date endDateTime, MetricStore metricStore) {

        // update every metric that is cached
        Set<String> allCachedKey = cache.getAllCachedKey();
        for (String key : allCachedKey) {
            // get the corresponding MetricInfo object from the cache
            MetricInfo cacheMetricInfo = cache.getMetricInfo(key);

            // get the corresponding MetricInfo object from the metering service DB
            MetricInfo metricInfo = metricStore.getMetricInfoByID(cacheMetricInfo.getId());

            // only update metrics that match the cached object and are still open
            if (metricInfo != null) {
                // A start later than endDateTime is used as the end, so end never precedes start.
                // For example, start 10:05 with endDateTime 10:00 gives end 10:05.
                if (metricInfo.getObjectId().equals(cacheMetricInfo.getObjectId()) && metricInfo.getEndDateTime() == null) {
                    if (metricInfo.getStartDateTime() != null) {
                        if (metricInfo.getStartDateTime().after(endDateTime)) {
                            metricInfo.setEndDateTime(metricInfo.getStartDateTime());
                        } else {
                            metricInfo.setEndDateTime(endDateTime);
                        }
                    }
                    // Written back even when the start is null; in that case the end time stays
                    // null.
                    metricStore.updateMetricInfo(metricInfo);
                }
            }
        }
    }

    /**
     * set the endDateTime of an entire list of MetricInfos to their start time
     * 
     * @param metricStore
     */
    private static void setEndTimeForList(MetricStore metricStore) {

        // Each record that still lacks an end time gets its start as its end; a record with a null
        // start keeps a null end.
        for (MetricInfo metricInfo : metricStore.getNullEndTimeMetrics()) {
            metricInfo.setEndDateTime(metricInfo.getStartDateTime());
            metricStore.updateMetricInfo(metricInfo);
        }

    }

    /**
     * Stores the record first, then notifies listeners: deploymentCreated true sends
     * METERING_START, false sends METERING_UPDATE_BEGIN. Listeners run synchronously on the
     * caller's thread, so an exception from one skips the rest and reaches the caller.
     */
    @Override
    public void addMetricInfo(MetricInfo metricInfo, boolean deploymentCreated) {

        metricStore.addMetricInfo(metricInfo);
        MeteringEvent e;
        if (deploymentCreated) {
            e = new MeteringEvent(metricInfo, MeteringEvent.Action.METERING_START, this.context);
        } else {
            e = new MeteringEvent(metricInfo, MeteringEvent.Action.METERING_UPDATE_BEGIN, this.context);
        }
        notifyListeners(e);

    }

    /**
     * update MetricInfo to DB
     * 
     * @param metricInfo
     * @param deploymentDeleted
     */
    @Override
    public void updateMetricInfo(MetricInfo metricInfo, boolean deploymentDeleted) {

        // Same pattern as addMetricInfo: deploymentDeleted true sends METERING_END, false sends
        // METERING_UPDATE_END.
        metricStore.updateMetricInfo(metricInfo);
        MeteringEvent e;
        if (deploymentDeleted) {
            e = new MeteringEvent(metricInfo, MeteringEvent.Action.METERING_END, this.context);
        } else {
            e = new MeteringEvent(metricInfo, MeteringEvent.Action.METERING_UPDATE_END, this.context);
        }
        notifyListeners(e);
    }

    @Override
    public void removeExpiredMeteringData(Date expiredDate) {
        // A new delegate is built around this instance's metric store on each call.
        RemoveExpiredDataDelegate removeExpiredDataDelegate = new MeteringRemoveDelegate(metricStore);
        removeExpiredDataDelegate.removeExpiredMetrics(expiredDate);
    }

    public void addEventListener(EventListener<MeteringEvent> listener) {
        listeners.add(listener);
    }

    @Override
    public void notifyListeners(MeteringEvent event) {
        Log.getInstance().finest(new StringBuilder("Notifying metering services listeners: ").append(listeners).toString());
        // Listeners are called in list order, which for listeners copied by the factory is the
        // order in which they were registered there.
        for (EventListener<MeteringEvent> listener : listeners) {
            listener.notify(event);
        }
    }

    public void removeEventListener(EventListener<MeteringEvent> listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a Statistics adapter using the Cloud Adapter, or null if none is available
     */
    private CloudStats getCloudStats() {
        // Returns null both when the cloud manager has no deployment cloud and when that cloud
        // gives no stats adapter for the context locale; both cases log the same fine-level
        // message.
        CloudStats cloudStats = null;
        // Get the Cloud implementation that will support OOB Stats data
        Cloud cloud = cloudManager.getDeploymentCloud();
        if (cloud == null) {
            Log.getInstance().fine(Messages.getInstance().getString("log.info.metering.services.statsdataservices.adapter.unsupported"));
        } else {

            // Get the Statistics Adapter implementation that will handle stats collection for the target Deployment Targets
            cloudStats = cloud.getCloudStats(this.context.getLocale());

            if (cloudStats == null) {
                Log.getInstance().fine(Messages.getInstance().getString("log.info.metering.services.statsdataservices.adapter.unsupported"));
            }
        }

        return cloudStats;
    }

    /**
     * validateUser can rewrite the query before the store is searched: for a non-admin, a user id
     * that is null, blank or "*" is narrowed to that user's own name.
     */
    public List<MetricInfo> getMetrics(MetricInfo metric, Pagination pagination) throws MeteringException {
        validateUser(metric);
        return metricStore.getMetricsByMetricInfo(metric, pagination);
    }

    /**
     * Worked cases for a non-admin named alice: a metric user id of "*" becomes "alice" and
     * passes; "bob" throws operation.not.allowed; a null metric leaves the id null and throws. An
     * admin passes in every case, and the metric is left unchanged. A missing context user, or a
     * username the user services do not know, throws no.requester. The user services must be set
     * before this runs.
     */
    private void validateUser(MetricInfo metric) throws MeteringException {
        String userId = null;
        if (metric != null) {

            userId = metric.getUserId();

        }
        User user = this.context.getUser();
        if (user == null) {
            throw new MeteringException(MESSAGES, "metering.exception.no.requester");
        }
        String username = user.getUsername();
        User requester = this.users.getUser(username);
        if (requester == null) {
            throw new MeteringException(MESSAGES, "metering.exception.no.requester", new Object[] { username });
        }
        if (metric != null && (!requester.isAdmin())) {
            if (userId == null || userId.trim().isEmpty() || userId.equals("*")) {
                // if userId is null or *
                metric.setUserId(username);
                userId = username;
            }
        }

        if (!requester.isAdmin() && !username.equals(userId)) {
            throw new MeteringException(MESSAGES, "metering.exception.operation.not.allowed", new Object[] { username });
        }

    }

    /**
     * The store is read before the check. When no record exists, validateUser(null) lets only
     * admins through, so a non-admin gets operation.not.allowed rather than null.
     */
    public MetricInfo getMetric(String metricId) throws MeteringException {
        MetricInfo metric = this.metricStore.getMetricInfoByID(metricId);
        if (metric == null) {
            validateUser(null);
        } else {
            validateUser(metric);
        }
        return metric;
    }

    @Override
    public void exportToFile() {
        // Builds a new export delegate over this instance's metric store on each call.
        ExportDataToFileDelegate exportDataToFileDelegate = new MeteringExportDelegate(metricStore);
        exportDataToFileDelegate.exportToFiles();
    }

}
