/*
 * Turns volume snapshot lifecycle events into metering records. Each create, delete or error event
 * goes to a handler that opens, closes or replaces a MetricInfo record through MeteringServices
 * and mirrors the open record in the shared snapshot MetricCache, keyed by snapshot id. A record
 * is open while its end time is null: storing stamps a fresh start time, adds the record and
 * caches it, while closing sets the end time, updates it as deleted and drops it from the cache.
 * Every handler runs between ProcessMeteringSnapshotTask.acquireSemaphore and releaseSemaphore,
 * with the release in a finally block so a failing handler still gives the semaphore back.
 */
package com.ibm.cfs.services.metering.listeners;

import com.ibm.cfs.app.services.MeteringServices;
import com.ibm.cfs.app.services.MeteringServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.services.metering.delegates.impl.internal.MeteringSnapshotRefreshDelegate;
import com.ibm.cfs.services.metering.factories.impl.interal.MeteringServicesFactoryImpl;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.services.metering.persistence.cache.MetricCache;
import com.ibm.cfs.services.metering.tasks.ProcessMeteringSnapshotTask;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Date;

public class VolumeSnapshotEventListener implements
		EventListener<VolumeSnapshotEvent> {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final MeteringServicesFactory METERING_FACTORY = new MeteringServicesFactoryImpl();
	/**
	 * One process-wide snapshot cache, loaded from its file on first use; whether a snapshot id is
	 * a key here decides whether the handlers treat it as having an open record.
	 */
	private static final MetricCache cache = MetricCache
			.getSnapshotCacheInstance();

	/**
	 * @see com.ibm.cfs.core.events.EventListener#getEventClass()
	 */
	@Override
	public Class<VolumeSnapshotEvent> getEventClass() {
		return VolumeSnapshotEvent.class;
	}

	/**
	 * @see com.ibm.cfs.core.events.EventListener#notify()
	 */
	@Override
	public void notify(VolumeSnapshotEvent event) {

		// With metering off the event is dropped entirely, so neither the services nor the cache
		// change.
		if (!MeteringUtil.isMeteringEnabled()) {
			return;
		}

		VolumeSnapshot snapshot = event.getEventSource();

		// A null event source cannot be keyed, so it is logged and ignored.
		if (snapshot == null) {
			Log.getInstance().warning(
					MESSAGES
							.getDetailedMessage("log.warning.metering.listener.event.resource.invalid"));
			return;
		}

		// Any exception from a handler, including DeploymentException, is logged with its
		// localized message and not rethrown to the caller of notify.
		try {
			switch (event.getAction()) {
			case VOLUME_SNAPSHOT_CREATION:
				ProcessMeteringSnapshotTask.acquireSemaphore();
				try {
					volumeSnapshotAllocation(snapshot);
				} finally {
					ProcessMeteringSnapshotTask.releaseSemaphore();
				}

				break;
			case VOLUME_SNAPSHOT_DELETION:
				ProcessMeteringSnapshotTask.acquireSemaphore();
				try {
					volumeSnapshotDeletion(snapshot);
				} finally {
					ProcessMeteringSnapshotTask.releaseSemaphore();
				}
				break;
			case VOLUME_SNAPSHOT_ERROR:
				ProcessMeteringSnapshotTask.acquireSemaphore();
				try {
					volumeSnapshotErroneousUpdate(snapshot);
				} finally {
					ProcessMeteringSnapshotTask.releaseSemaphore();
				}
				break;
			case VOLUME_SNAPSHOT_CREATION_ERROR:
				ProcessMeteringSnapshotTask.acquireSemaphore();
				try {
					volumeSnapshotErroneousAllocation(snapshot);
				} finally {
					ProcessMeteringSnapshotTask.releaseSemaphore();
				}
				break;
			// A failed deletion means the snapshot still exists, so its record is compared and
			// possibly replaced through volumeSnapshotUpdate rather than closed.
			case VOLUME_SNAPSHOT_DELETION_ERROR:
				ProcessMeteringSnapshotTask.acquireSemaphore();
				try {
					volumeSnapshotUpdate(snapshot);
				} finally {
					ProcessMeteringSnapshotTask.releaseSemaphore();
				}
				break;
			// Other actions are ignored without taking the semaphore.
			default:
				break;
			}
		} catch (Exception e) {
			Log.getInstance().warning(
					MESSAGES
							.getDetailedMessage(
									"log.warning.metering.listener.event.store.error",
									new Object[] { e.getLocalizedMessage() }));
			return;
		}
	}

	/**
	 * Only a snapshot that is not cached and is ready for collection gets a record here; a
	 * snapshot not yet ready stores nothing.
	 */
	private void volumeSnapshotAllocation(VolumeSnapshot snapshot)
			throws DeploymentException {
		String sid = snapshot.getId();
		// if is duplicated event, then ignore this event
		if (cache.isCached(sid)) {
			return;
		}

		if (MeteringSnapshotRefreshDelegate.isSnapshotReadyForCollection(snapshot)) {
			storeMetricInfo(MeteringSnapshotRefreshDelegate.createSnapshotMetricInfo(snapshot));
		}
	}

	/**
	 * Uses getVolumeSnapshotID so that a snapshot carrying only a cloud id can still be matched to
	 * its cached record.
	 */
	private void volumeSnapshotDeletion(VolumeSnapshot snapshot)
			throws DeploymentException {

		String sid = getVolumeSnapshotID(snapshot);
		// if metric info does not cache, then ignore this event
		if (!cache.isCached(sid)) {
			return;
		}

		// The cached object is changed in place and then persisted; a record reloaded from the
		// cache file holds only its object id and record id.
		MetricInfo cacheMetricInfo = cache.getMetricInfo(sid);
		cacheMetricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
		updateMetricInfo(cacheMetricInfo, true);
	}

	/**
	 * A creation error always ends with a new open record; a cached record with different metric
	 * values is closed first, and one with equal values leaves everything untouched.
	 */
	private void volumeSnapshotErroneousAllocation(VolumeSnapshot snapshot)
			throws DeploymentException {
		MetricInfo metricInfo = MeteringSnapshotRefreshDelegate
				.createSnapshotMetricInfo(snapshot);
		// Check whether instance cache does include this snapshot.
		if (cache.isCached(snapshot.getId())) {
			MetricInfo cacheMetricInfo = cache.getMetricInfo(snapshot.getId());
			// 1. if is duplicated event, then ignore this event
			if (isDuplicatedEvent(metricInfo, cacheMetricInfo)) {
				return;
			}
			// 2. close the cached record before a new one is stored
			cacheMetricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
			updateMetricInfo(cacheMetricInfo, true);
		}

		clearMetricInfoId(metricInfo);
		storeMetricInfo(metricInfo);
	}

	private void volumeSnapshotUpdate(VolumeSnapshot snapshot)
			throws DeploymentException {
		String sid = getVolumeSnapshotID(snapshot);

		// if is duplicated event or snapshot not cached, then ignore this event
		if (!cache.isCached(sid)) {
			return;
		}

		MetricInfo cacheMetricInfo = cache.getMetricInfo(sid);

		MetricInfo metricInfo = MeteringSnapshotRefreshDelegate.createSnapshotMetricInfo(snapshot);

		// For example, if the cached record holds a size of 10 and the event yields 20, the old
		// record is closed at the current time and a new one starts at that time; with equal
		// values nothing happens.
		if (isDuplicatedEvent(metricInfo, cacheMetricInfo)) {
			return;
		}

		cacheMetricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
		updateMetricInfo(cacheMetricInfo, true);
		storeMetricInfo(metricInfo);
	}

	private void volumeSnapshotErroneousUpdate(VolumeSnapshot snapshot)
			throws DeploymentException {
		String sid = getVolumeSnapshotID(snapshot);

		// if snapshot has been cached, treat it as an update; otherwise store it
		if (cache.isCached(sid)) {
			volumeSnapshotUpdate(snapshot);
		} else {
			storeMetricInfo(MeteringSnapshotRefreshDelegate.createSnapshotMetricInfo(snapshot));
		}
	}

	/**
	 * Falls back to the id derived from the cloud id only when the plain id is null; if both are
	 * null the result is null.
	 */
	private String getVolumeSnapshotID(VolumeSnapshot snapshot) {
		String sid = snapshot.getId();
		if ((sid == null) && snapshot.getCloudId() != null) {
			sid = UIDUtil.getResourceIdFromUid(snapshot.getCloudId());
		}
		return sid;
	}

	private boolean isDuplicatedEvent(MetricInfo metricInfo,
			MetricInfo cacheMetricInfo) {
		return MeteringUtil.isMetricValuesEqual(metricInfo, cacheMetricInfo);
	}

	private void storeMetricInfo(MetricInfo metricInfo)
			throws DeploymentException {

		// Nulling the ids lets addMetricInfo persist the record and its values as new entries.
		clearMetricInfoId(metricInfo);

		MeteringServices meteringServices = METERING_FACTORY
				.newMeteringServices(CFSContext.getThreadContext());

		metricInfo.setStartDateTime(new Date(System.currentTimeMillis()));
		metricInfo.setEndDateTime(null);

		meteringServices.addMetricInfo(metricInfo, true);

		// The record is cached only after addMetricInfo returns, so a failing add leaves the cache
		// unchanged.
		cache.cache(metricInfo.getObjectId(), metricInfo);
	}

	private void clearMetricInfoId(MetricInfo metricInfo) {
		metricInfo.setId(null);

		for (MetricValue metricValue : metricInfo.getMetricValues()) {
			metricValue.setId(null);
		}
	}

	/**
	 * When volumeSnapshotDeleted is true the record is also removed from the cache; every call in
	 * this class passes true.
	 */
	private void updateMetricInfo(MetricInfo metricInfo,
			boolean volumeSnapshotDeleted) throws DeploymentException {
		MeteringServices meteringServices = METERING_FACTORY
				.newMeteringServices(CFSContext.getThreadContext());

		meteringServices.updateMetricInfo(metricInfo, volumeSnapshotDeleted);

		if (volumeSnapshotDeleted) {
			cache.unCache(metricInfo.getObjectId());
		}
	}
}
