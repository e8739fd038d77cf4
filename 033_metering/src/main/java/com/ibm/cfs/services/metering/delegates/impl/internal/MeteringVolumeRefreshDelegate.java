/*
 * Records metering intervals for block-storage volumes by comparing each volume's current state
 * with a cached snapshot. refresh() reads every volume across all projects, builds a MetricInfo
 * for each one through createVolumeMetricInfo, and checks it against the cache. A new volume opens
 * a record with METERING_START. A changed volume closes its cached record with METERING_UPDATE_END
 * and opens a fresh one with METERING_UPDATE_BEGIN. Cached volumes missing from a complete pass
 * are closed with METERING_END, and the cache is then written to file. The static cloudManager and
 * projectServicesFactory must be set through their setters before refresh or
 * createVolumeMetricInfo runs.
 */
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
import com.ibm.cfs.core.resources.MetricInfo.Identifier;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.Volume.Attachment;
import com.ibm.cfs.core.resources.Volume.VolumeStatus;
import com.ibm.cfs.core.resources.events.MeteringEvent;
import com.ibm.cfs.core.resources.events.MeteringEvent.Action;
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
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This class will perform the refresh operations for various metrics in volume metering.
 * 
 */
public class MeteringVolumeRefreshDelegate implements RefreshDelegate{
	private static final String CLASS_NAME = MeteringVolumeRefreshDelegate.class.getName();
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final Logger LOG = Log.getInstance();

	private CloudStats cloudStats;
	private MetricCache cache;
	private MetricStore metricStore;
	private VolumeServices volumeServices;
	private final EventSource<MeteringEvent> eventSource;

	/**
	 * These are static but set through instance setters, so every instance shares them and the
	 * most recent call to a setter wins for all.
	 */
	private static CloudManager cloudManager;
	private static ProjectServices projectServices;
	private static ProjectServicesFactory projectServicesFactory;

	private static final String OPENSTACK = "OpenStack";
	/**
	 * Stored instead of null for optional volume fields, so a missing value still yields a metric
	 * value that can be compared.
	 */
	private static String NONE = "None";

	public void setCloudManager(CloudManager cloudManager) {
		this.cloudManager = cloudManager;
	}
	public void setProjectServicesFactory(ProjectServicesFactory projectServicesFactory) {
		this.projectServicesFactory = projectServicesFactory;
	}
	public MeteringVolumeRefreshDelegate(CloudStats cloudStats, EventSource<MeteringEvent> eventSource, MetricStore metricStore,
			VolumeServices volumeServices, List<String> cloudFilter) {
		this.cloudStats = cloudStats;
		// All instances share the volume cache instance returned here, so cached keys persist
		// across delegates.
		this.cache = MetricCache.getVolumeCacheInstance();
		this.eventSource = eventSource;
		this.volumeServices = volumeServices;
		this.metricStore = metricStore;
	}

	/**
	 * Every field except eventSource stays null here, so refresh() returns at the cloudStats check
	 * before it touches the cache or the event source.
	 */
	public MeteringVolumeRefreshDelegate() {
		eventSource = null;
	}

	/**
	 * Refresh stats of
	 * - volume
	 */
	private void refreshVolumesData() {

		List<Volume> volumes = null;
		// Starts as every cached volume id. Each volume seen in this pass is removed, so the keys
		// left at the end are volumes that are gone or no longer collectable.
		Set<String> allCachedKey = cache.getAllCachedKey();
			try {
				// The project services are created for the current thread's context and stored in
				// the shared static field.
				projectServices = projectServicesFactory.newProjectServices(CFSContext.getThreadContext());
				List<Project> projects = projectServices.getProjects();
				volumes = volumeServices.getVolumes(projects);
				if(volumes == null) {
					LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.stats.service.volume.not.available"));
					return;
				}
				for(Volume vol : volumes) {
					// Each listed volume is fetched again by id, and that result is the one whose
					// state and fields are metered.
					Volume volume = volumeServices.getVolumeById(vol.getId());
					// A skipped volume's key stays in allCachedKey. For example, a cached volume
					// that moves to a status outside VOLUME_COLLECT_STATE_SET is closed as deleted
					// later in the method.
					if(!isVolumeReadyForCollection(volume)) {
						continue;
					}
					MetricInfo metricInfo = createVolumeMetricInfo(volume);
					if (cache.isCached(volume.getId())) {
						allCachedKey.remove(volume.getId());
						MetricInfo cacheMetricInfo = cache.getMetricInfo(volume.getId());
						// The cached record's end time moves forward on every pass, even when
						// nothing changed, so an unchanged volume keeps one open record that grows
						// over time.
						cacheMetricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
						// When the values differ, the old record is closed and stored first, and
						// only then is a new record with a fresh start time stored and cached
						// under the same id.
						if (!MeteringUtil.isMetricValuesEqual(metricInfo,cacheMetricInfo)) {
							updateAndUncacheMetricInfo(cacheMetricInfo, false);
							storeAndCacheMetricInfo(metricInfo, false);
						}
					} else {
						storeAndCacheMetricInfo(metricInfo, true);
					}
				}
			} catch (VolumeException e) {
				LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.volume.stats.generalerror"));
				LOG.throwing(CLASS_NAME, "refresh", e);
				return;
			}
		// Skipped after a VolumeException, so cached volumes are kept until a complete pass.
		for(String key : allCachedKey){
			MetricInfo metricInfo = cache.getMetricInfo(key);
			if(null != metricInfo){
				// The end time is stamped now, then the record is stored, uncached and announced
				// as METERING_END.
				metricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
				updateAndUncacheMetricInfo(metricInfo, true);
			}
		}
	}
	@Override
        public void refresh() {
		// Without CloudStats nothing is refreshed and the cache file is not rewritten.
		if(cloudStats == null){
			LOG.fine("Cloud does not provide stats, therefore Cloud stats won't be collected.");
			return;
		}
		refreshVolumesData();
		// The cache is saved even after refreshVolumesData returns early on a VolumeException or a
		// null volume list.
		cache.cacheToFile();
	}

	/**
	 * Persists the record's final state, removes it from the cache by object id, and notifies
	 * listeners. volumeDeleted chooses METERING_END; otherwise the action is METERING_UPDATE_END,
	 * marking one half of a change.
	 */
	private void updateAndUncacheMetricInfo(MetricInfo metricInfo, boolean volumeDeleted) {
		metricStore.updateMetricInfo(metricInfo);
		cache.unCache(metricInfo.getObjectId());
		MeteringEvent.Action action;
		if(volumeDeleted == true) {
			action = Action.METERING_END;
		}
		else {
			action = Action.METERING_UPDATE_END;
		}
		MeteringEvent e = new MeteringEvent(metricInfo, action, CFSContext.getThreadContext());
		eventSource.notifyListeners(e);
	}

	/**
	 * Sets the start time, adds the record to the store and notifies listeners. Only after that
	 * does it stamp the end time and cache the same instance, so listeners see the record before
	 * it has an end time.
	 */
	private void storeAndCacheMetricInfo(MetricInfo metricInfo, boolean firstCreated) {
		metricInfo.setStartDateTime(new Date(System.currentTimeMillis()));
		metricStore.addMetricInfo(metricInfo);
		MeteringEvent.Action action;
		if(firstCreated == true) {
			action = Action.METERING_START;
		}
		else {
			action = Action.METERING_UPDATE_BEGIN;
		}
		MeteringEvent e = new MeteringEvent(metricInfo, action, CFSContext.getThreadContext());
		eventSource.notifyListeners(e);
		metricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
		cache.cache(metricInfo.getObjectId(), metricInfo);
	}

	/**
	 * Creates the metric info object for a volume 
	 * @param volume
	 * @return
	 */
	public static MetricInfo createVolumeMetricInfo(Volume volume)
	{
		// Identifier values are stored as strings with a null number, while the volume size is the
		// only numeric value.
		MetricInfo metricInfo = new MetricInfo();
		metricInfo.setUserId(volume.getOwner() == null ? null: volume.getOwner().getUsername());
		metricInfo.setGlobalObjectId(volume.getCloudId());
		metricInfo.setObjectId(volume.getId());
		metricInfo.setObjectType(MetricInfo.ObjectType.STORAGE_BLOCK);
		metricInfo.setMeteringInterval(MeteringUtil.getMeteringExportInterval());	
		try{
			// If getCloudIdFromUid throws, cloud id stays null.
			metricInfo.setCloudId(UIDUtil.getCloudIdFromUid(volume.getCloudId()));
		}catch(ArrayIndexOutOfBoundsException e)
		{
			LOG.warning("Cloud id could not be resolved for volume " + volume.getId());
			metricInfo.setCloudId(null);
		}
		if(volume.getCloudInfo() != null) {
			// When the group name is missing, it is looked up by matching the cloud group id. If
			// no group matches, the cloud name stays unset.
			if(volume.getCloudInfo().getCloudGroupName() == null) {
				/* No cloud group name: resolve it from the cloud group Id */
				for(CloudGroup cg : cloudManager.getCloudGroups()) {
					if(cg.getId().equals(volume.getCloudInfo().getId())) {
						metricInfo.setCloudName(cg.getCloudGroupName());
						break;
					}
				}
			}
			else {
				metricInfo.setCloudName(volume.getCloudInfo().getCloudGroupName());
			}
			metricInfo.setCloudType(volume.getCloudInfo().getCloudType());
		}	
		// The state value is the enum name of the volume status, so any change of status makes the
		// comparison in refreshVolumesData differ.
		metricInfo.addMetricValue(new MetricValue(Identifier.STATE.name(), volume.getVolumeStatus().name(), null));

		if (volume.getAttachments() != null) {

			//string list of attachmentIds.
			int count = 1;
			for (Attachment attch : volume.getAttachments()) {
				// A server id that is not already a UID is rewritten in place on the volume's
				// attachment, using the volume's cloud id. Without cloud info it is left as is.
				if (!UIDUtil.isUid(attch.getServerId()) && volume.getCloudInfo() != null) {
					attch.setServerId(UIDUtil.createUid(volume.getCloudInfo().getId(), attch.getServerId()));
				}
				metricInfo.addMetricValue(new MetricValue(Identifier.ATTACHMENTS.name() + "." + String.valueOf(count),
						attch.getServerId(), null));
				count++;
			}
			//Adding total number of attachments available.
			metricInfo.addMetricValue(new MetricValue(Identifier.ATTACHMENTS.name() + ".total", String.valueOf(volume.getAttachments().size()),
					null));
		}
		// The project must be non-null. Only its missing id triggers a lookup by the project's
		// cloud id, and that lookup replaces the volume's project object.
		if (volume.getProject().getId() == null) {
			setProject(volume);
		}
		metricInfo.addMetricValue(new MetricValue(Identifier.PROJECT_ID.name(), volume.getProject().getId(), null));
		metricInfo.addMetricValue(new MetricValue(Identifier.PROJECT_NAME.name(), volume.getProject().getName(), null));
		metricInfo.addMetricValue(new MetricValue(Identifier.AVAILABILITY_ZONE.name(), volume.getAvailabilityZone(), null));

		metricInfo.addMetricValue(new MetricValue(Identifier.SOURCE_VOL_ID.name(),
				volume.getSourceVolId() == null ? NONE : volume.getSourceVolId() , null));
		metricInfo.addMetricValue(new MetricValue(Identifier.SNAPSHOT_ID.name(),
				volume.getSnapshotId() == null ? NONE : volume.getSnapshotId() , null));
		metricInfo.addMetricValue(new MetricValue(Identifier.CREATED_AT.name(), volume.getCreated(), 
				null));
		metricInfo.addMetricValue(new MetricValue(Identifier.VOLUME_TYPE.name(), 
				volume.getVolumeType() == null ? NONE : volume.getVolumeType() , null));
		metricInfo.addMetricValue(new MetricValue(Identifier.DESC.name(), volume.getDescription()== null ? NONE : volume.getDescription(), 
				null));
		metricInfo.addMetricValue(new MetricValue(Identifier.HOST_NAME.name(), volume.getHost(),null));

		// The size goes into the numeric slot as a Double and the string slot stays null.
		metricInfo.addMetricValue(new MetricValue(Metric.MetricsName.VOLUME_SIZE.name(), null,
				Double.valueOf(volume.getSize())));

		metricInfo.addMetricValue(new MetricValue(Identifier.OBJECT_NAME.name(), volume.getName(),null));

		// Each metadata entry becomes METADATA.<key> with its value as a string, followed by
		// METADATA.total. An empty or null map adds nothing.
		if (volume.getMetadata() != null && volume.getMetadata().size() > 0) {
			Set<Entry<Object, Object>> entries= volume.getMetadata().entrySet();
			for(Entry<Object, Object> entry: entries){
				metricInfo.addMetricValue(new MetricValue(Identifier.METADATA.name()+"."+entry.getKey(),
						String.valueOf(entry.getValue()), null));
			}
			metricInfo.addMetricValue(new MetricValue(Identifier.METADATA.name()+".total", String.valueOf(volume.getMetadata().size()), null));
		}
		
		return metricInfo;
	}

	/**
	 * Resolves the volume's project by its project cloud id and sets it on the volume
	 * @param volume
	 */
	private static void setProject(Volume volume) {
		// If the project cloud id is already a UID, it is used as is. Otherwise it is wrapped into
		// a UID below.
		String projectCloudId = volume.getProject().getCloudId();
		// This also replaces the shared static projectServices set by refreshVolumesData, using
		// the current thread's context.
		projectServices = projectServicesFactory.newProjectServices(CFSContext.getThreadContext());
		if (!UIDUtil.isUid(volume.getProject().getCloudId())) {
			String cloudId = volume.getCloudInfo().getId();
			if (volume.getCloudInfo().getCloudType().equals(OPENSTACK)) {
				cloudId = cloudManager.getIaasGateway().getId(); // use the IaaS gateway id for OpenStack clouds
			}
			projectCloudId = UIDUtil.createUid(cloudId, volume.getProject().getCloudId());
		}
		// The volume is given whatever project the lookup returns for the computed UID.
		volume.setProject(projectServices.getProjectByCloudId(projectCloudId));
	}
	
	/**
	 * Volume statuses that are metered. A status outside this set is not collected, and a cached
	 * record for that volume is closed.
	 */
	private static final Set<VolumeStatus> VOLUME_COLLECT_STATE_SET = new HashSet<VolumeStatus>(
			Arrays.asList(new VolumeStatus[] {
					VolumeStatus.AVAILABLE,
					VolumeStatus.ATTACHING,
					VolumeStatus.DETACHING,
					VolumeStatus.ERROR_ATTACHING,
					VolumeStatus.ERROR_DETACHING,
					VolumeStatus.ERROR_RESTORING,
					VolumeStatus.IN_USE,
					VolumeStatus.UPLOADING,
					VolumeStatus.DOWNLOADING,
					VolumeStatus.ERROR,
					VolumeStatus.ERROR_DELETING,
					VolumeStatus.DELETING,
					VolumeStatus.EXTENDING,
					VolumeStatus.ERROR_EXTENDING }));

	/**
	 * A null status gives false, since the set holds no null, so such a volume is skipped.
	 */
	public static boolean isVolumeReadyForCollection(Volume volume)
	{
		VolumeStatus status = volume.getVolumeStatus();
		return VOLUME_COLLECT_STATE_SET.contains(status);
	}
}
