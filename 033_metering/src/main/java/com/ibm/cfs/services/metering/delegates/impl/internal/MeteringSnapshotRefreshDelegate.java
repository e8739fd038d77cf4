package com.ibm.cfs.services.metering.delegates.impl.internal;

import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.app.services.VolumeServices;
import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.MeteringEvent;
import com.ibm.cfs.persistence.stores.MetricStore;
import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.services.metering.delegates.RefreshDelegate;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.services.metering.persistence.cache.MetricCache;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Metering Snapshot refresh delegate, poll Cloud, get the Snapshots and compare each Snapshot
 * metering data returned from Cloud with existing metering data. Three scenarios are involved:
 * 1. New Snapshot metering data that doesn't exist, has never been cached.
 * 2. New Snapshot metering data that is different from existing metering data
 * 3. Previous cached Snapshot metering data that doesn't exist anymore in a poll of Cloud data
 *
 */
public class MeteringSnapshotRefreshDelegate implements RefreshDelegate {

    private final static String CLASS_NAME = MeteringSnapshotRefreshDelegate.class.getName();
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final Logger LOG = Log.getInstance();

    private CloudStats cloudStats;
    private MetricCache cache;
    private MetricStore metricStore;
    private VolumeServices volumeServices;

    private final EventSource<MeteringEvent> eventSource;
    /**
     * These static fields are set through instance setters and shared by every instance, because
     * the static methods createSnapshotMetricInfo and setProject need them.
     */
    private static CloudManager cloudManager;
    private static ProjectServices projectServices;
    private static ProjectServicesFactory projectServicesFactory;

    private static final String OPENSTACK = "OpenStack";
    private static String NONE = "None";
	private static final Set<VolumeSnapshot.SnapshotStatus> SNAPSHOT_COLLECT_STATE_SET = new HashSet<VolumeSnapshot.SnapshotStatus>(Arrays.asList(VolumeSnapshot.SnapshotStatus.AVAILABLE, VolumeSnapshot.SnapshotStatus.CREATING,
	                VolumeSnapshot.SnapshotStatus.IN_USE, VolumeSnapshot.SnapshotStatus.ERROR_DELETING, VolumeSnapshot.SnapshotStatus.ERROR, VolumeSnapshot.SnapshotStatus.DELETED));

    public void setCloudManager(CloudManager cloudManager) {
        MeteringSnapshotRefreshDelegate.cloudManager = cloudManager;
    }

    public void setProjectServicesFactory(ProjectServicesFactory projectServicesFactory) {
        MeteringSnapshotRefreshDelegate.projectServicesFactory = projectServicesFactory;
    }

    public MeteringSnapshotRefreshDelegate (CloudStats cloudStats,
                                            EventSource<MeteringEvent> eventSource,
                                            MetricStore metricStore,
                                            VolumeServices volumeServices,
                                            List<String> cloudFilter) {
        this.cloudStats = cloudStats;
        this.cache = MetricCache.getSnapshotCacheInstance();
        this.eventSource = eventSource;
        this.volumeServices = volumeServices;
        this.metricStore = metricStore;
    }

    public MeteringSnapshotRefreshDelegate() {
        this.eventSource = null;
    }

    /**
     * Go through each Snapshot and check if metrics and properties change and do proper processing if
     * any of them change.
     *
     */
    private void refreshSnapshotsData() {
        List<VolumeSnapshot> snapshots = null;
        //get snapshots already cached
        Set<String> existingCachedSnapshotIds = cache.getAllCachedKey();

        try {
           // This assigns the shared static projectServices, which setProject also reassigns on
           // each lookup.
           projectServices = projectServicesFactory.newProjectServices(CFSContext.getThreadContext());
           List<Project> projects = projectServices.getProjects();

           //retrieve the all volume snapshots from cloud
           snapshots = volumeServices.getVolumeSnapshotsByProjects(projects);

            // no snapshot data is available, so skip the refresh
            if ( null == snapshots) {
                LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.stats.service.volume.not.available"));
                // Returning here also skips the deletion pass below, so no cached snapshot is
                // ended when no list comes back; refresh() still writes the cache to file
                // afterwards.
                return;
            }

            // process snapshots
            for (VolumeSnapshot vos : snapshots) {
                VolumeSnapshot snapshot = volumeServices.getVolumeSnapshotById(vos.getId());
                // check to see if the snapshot is ready for metering collection
                if (!isSnapshotReadyForCollection(snapshot)) {
                    // A snapshot in a status outside SNAPSHOT_COLLECT_STATE_SET is skipped before
                    // its id is removed from existingCachedSnapshotIds, so if it was cached it is
                    // ended as deleted by the loop below.
                    continue;
                }

                MetricInfo metricInfo = createSnapshotMetricInfo(snapshot);

                if (cache.isCached(snapshot.getId())) {
                    //existing snapshot
                    existingCachedSnapshotIds.remove(snapshot.getId());
                    MetricInfo cacheMetricInfo = cache.getMetricInfo(snapshot.getId());
                    // update the endDateTime of the cached metric info
                    cacheMetricInfo.setEndDateTime( new Date(System.currentTimeMillis()));

                    //compare with cached snapshot
                    if (!MeteringUtil.isMetricValuesEqual(metricInfo, cacheMetricInfo)) {
                        //update & replace cached snapshot
                        updateAndUncacheMetricInfo(cacheMetricInfo, false);
                        // The old record is ended and uncached before the new one is stored,
                        // because both are kept under the same object id and the second call
                        // caches over it.
                        storeAndCacheMetricInfo(metricInfo, false);
                    }

                } else {
                    //new snapshot
                    storeAndCacheMetricInfo(metricInfo, true);
                }
            }
        } catch (VolumeException e) {
           LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.volume.stats.generalerror"));
           LOG.throwing (CLASS_NAME, "refresh", e);
           return;
        }
        // if any of the previous snapshot exists, it might have been deleted, so get it done
        for (String key : existingCachedSnapshotIds) {
            MetricInfo metricInfo = cache.getMetricInfo(key);
            if (metricInfo != null) {
                //snapshot deleted
                metricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
                updateAndUncacheMetricInfo(metricInfo, true);
            }
        }
    }

    @Override
    public void refresh() {
        // The no-argument constructor leaves cloudStats null, so an instance built that way always
        // stops here.
        if (cloudStats == null) {
            LOG.fine("Cloud does not provide stats, therefore Cloud stats won't be collected.");
            return;
        }

        // gather data
        refreshSnapshotsData();

        // then after gathered the data, persist all metric in the cache file
        cache.cacheToFile();
    }

    /**
     * The update is persisted before the entry leaves the cache, and listeners are notified last.
     */
    private void updateAndUncacheMetricInfo(MetricInfo metricInfo, boolean snapshotDeleted) {
        metricStore.updateMetricInfo(metricInfo);

        cache.unCache(metricInfo.getObjectId());
        MeteringEvent.Action action;
        if (snapshotDeleted) {
            action = MeteringEvent.Action.METERING_END;
        } else {
            action = MeteringEvent.Action.METERING_UPDATE_END;
        }

        MeteringEvent e = new MeteringEvent(metricInfo, action, CFSContext.getThreadContext());
        eventSource.notifyListeners(e);
    }

    private void storeAndCacheMetricInfo(MetricInfo metricInfo, boolean firstCreated) {
        // The start time is set before persisting and notifying. The end time is set only
        // afterwards, just before caching, so the stored record and the event carry no end time
        // from this call.
        metricInfo.setStartDateTime(new Date(System.currentTimeMillis()));
        metricStore.addMetricInfo(metricInfo);

        MeteringEvent.Action action;
        if (firstCreated) {
            action = MeteringEvent.Action.METERING_START;
        } else {
            action = MeteringEvent.Action.METERING_UPDATE_BEGIN;
        }

        MeteringEvent e = new MeteringEvent(metricInfo, action, CFSContext.getThreadContext());
        eventSource.notifyListeners(e);

        metricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
        cache.cache(metricInfo.getObjectId(), metricInfo);
    }


    /**
     * Create a MetricInfo representing all metering data for this Snapshot. The metadata, if it exist, it's been digested so it can be easy to be serialized later
     * @param snapshot the VolumeSnapshot to be digested
     * @return MetricInfo representing metering metrics
     */
    public static MetricInfo createSnapshotMetricInfo(VolumeSnapshot snapshot) {
        MetricInfo metricInfo = new MetricInfo();

        // A snapshot without an owner is recorded with a null user id.
        metricInfo.setUserId(snapshot.getOwner() == null ? null : snapshot.getOwner().getUsername());
        metricInfo.setGlobalObjectId(snapshot.getCloudId());
        metricInfo.setObjectId(snapshot.getId());
       
        metricInfo.setObjectType(MetricInfo.ObjectType.VOLUME_SNAPSHOT);
        metricInfo.setMeteringInterval(MeteringUtil.getMeteringExportInterval());

        //cloudId is set to null if it can't be taken from the snapshot's uid
        try {
            metricInfo.setCloudId(UIDUtil.getCloudIdFromUid(snapshot.getCloudId()));
        } catch (ArrayIndexOutOfBoundsException e) {
            metricInfo.setCloudId(null);
        }
        if ( null != snapshot.getCloudInfo() ) {
            // if the CloudInfo object has no CloudGroupName, fetch it from CloudManager
            if ( null == snapshot.getCloudInfo().getCloudGroupName() ) {
               // Matching is by cloud group id. If no group matches, the cloud name stays
               // unset.
               for ( CloudGroup cg : cloudManager.getCloudGroups()) {
                  if (cg.getId().equals(snapshot.getCloudInfo().getId())) {
                     metricInfo.setCloudName(cg.getCloudGroupName());
                     break;
                  }
               }
            } else {
               metricInfo.setCloudName(snapshot.getCloudInfo().getCloudGroupName());
            }
            metricInfo.setCloudType(snapshot.getCloudInfo().getCloudType());
        }

        // Callers filter through isSnapshotReadyForCollection first, so the status is one of the
        // collected states here.
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.STATE.name(), snapshot
            .getSnapshotStatus().name(), null));

        //check to see if there is a project id, if not then look up the project that should be mapped to the volume snapshot
        if (snapshot.getProject().getId() == null ) {
            // try to identify the project
            setProject(snapshot);
        }
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.PROJECT_ID.name(), snapshot
            .getProject().getId(), null));

        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.PROJECT_NAME.name(), snapshot
            .getProject().getName(), null));
        // A null volume id or description is recorded as "None".
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.VOLUME_ID.name(), snapshot
            .getVolumeId() == null ? NONE : snapshot.getVolumeId() , null));

        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.CREATED_AT.name(),
            snapshot.getCreated(), null));

        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.DESC.name(),
            snapshot.getDescription() == null ? NONE : snapshot.getDescription(), null));

        // Size goes in the numeric slot with a null string value; the other values use the string
        // slot only.
        metricInfo.addMetricValue(new MetricValue(Metric.MetricsName.SNAPSHOT_SIZE.name(), null,
           (double) snapshot.getSize()));

        metricInfo
            .addMetricValue(new MetricValue(MetricInfo.Identifier.OBJECT_NAME.name(), snapshot.getName(), null));

        //each metadata entry is added to the MetricInfo as its own value, followed by the entry count
        if (snapshot.getMetadata() != null && snapshot.getMetadata().size() > 0) {
            Set<Map.Entry<Object, Object>> entries = snapshot.getMetadata().entrySet();
            for (Map.Entry<Object, Object> entry : entries) {
               // Each entry becomes its own value named METADATA.<key>, followed by a count. For
               // example, entries a=1 and b=x give METADATA.a="1", METADATA.b="x" and
               // METADATA.total="2". Null or empty metadata adds nothing, not even a total.
               metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.METADATA.name() + "."
                                           + entry.getKey(), String.valueOf(entry.getValue()), null));
            }
            metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.METADATA.name() + ".total", String.valueOf(snapshot.getMetadata().size()), null));
         }

        return metricInfo;
    } // end of method createSnapshotMetricInfo

    private static void setProject(VolumeSnapshot snapshot) {
        String projectCloudId = snapshot.getProject().getCloudId();

        projectServices = projectServicesFactory.newProjectServices(CFSContext.getThreadContext());
        // A project cloud id that is not already a UID is turned into one from the cloud id and
        // the project's cloud id. For OpenStack, the IaaS gateway id is used as the cloud id
        // instead.
        if (!UIDUtil.isUid(snapshot.getProject().getCloudId())) {

            String cloudId = snapshot.getCloudInfo().getId();
            //for OpenStack, the id of the IaaS gateway is used as the cloud id
            if (snapshot.getCloudInfo().getCloudType().equals(OPENSTACK)) {
               cloudId = cloudManager.getIaasGateway().getId();
            }
            
            projectCloudId = UIDUtil.createUid(cloudId, snapshot.getProject().getCloudId());

        }
        // The snapshot's project object is replaced with the one looked up, so the callers below
        // read its id and name from the looked-up project.
        snapshot.setProject(projectServices.getProjectByCloudId(projectCloudId));
     }

    /*
     * Check to see if this snapshot is ready for metering collection: its state must be
     * one of the states in which metering data is collected.
     */
    public static boolean isSnapshotReadyForCollection(VolumeSnapshot snapshot) {
        VolumeSnapshot.SnapshotStatus status = snapshot.getSnapshotStatus();
        // A null status is never in the set, so the snapshot is treated as not ready.
        return SNAPSHOT_COLLECT_STATE_SET.contains(status);
    }
}
