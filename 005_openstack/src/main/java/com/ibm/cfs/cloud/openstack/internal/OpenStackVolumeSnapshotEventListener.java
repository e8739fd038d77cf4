/*
 * Turns OpenStack volume snapshot notifications into VolumeSnapshotEvent objects and delivers them
 * to registered listeners. Two background workers share the listener list and the client.
 * EventThread blocks on the client's snapshot event queue and reports completed creations and
 * deletions. ActiveJobMoniter polls the client's in-progress map and reports snapshots that went
 * to an error status. start must run before any event flows, and shutdown stops both workers and
 * clears the listeners.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.openstack.io.internal.VolumeSnapshotToSnapshotConverter;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.resources.OpenStackEvent;
import com.ibm.cfs.openstack.client.resources.OpenStackVolumeEvent;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenStackVolumeSnapshotEventListener implements EventSource<VolumeSnapshotEvent> {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private final String CLASS_NAME = OpenStackVolumeSnapshotEventListener.class.getName();
	private static Logger logger = Log.getInstance();

	private OpenStackClient openStackClient = null;
	private OpenStackCloud openStackCloud = null;

	private List<EventListener<VolumeSnapshotEvent>> listeners = null;
	private ExecutorService executor = null;
	private ScheduledExecutorService InProgChecker = null;

	/**
	 * The monitor keeps a map entry while the snapshot's current status is one of these, and drops
	 * it for any other status except the two error cases.
	 */
	private static final List<Snapshot.SnapshotStatus> VOLUME_SNAPSHOT_STATUS_IN_PROGRESS_TYPES = Arrays.asList(
			Snapshot.SnapshotStatus.CREATING, Snapshot.SnapshotStatus.DELETING, Snapshot.SnapshotStatus.DELETED);

	/**
	 * A timed-out wait returns null and the loop simply waits again, so shutdown relies on
	 * interrupt rather than on this timeout.
	 */
	private static final long EVENT_WAIT_TIME_IN_SECONDS = 60L;
	/**
	 * Used with a fixed delay: the first pass runs at once, and each later pass starts 30 seconds
	 * after the previous one ends.
	 */
	private static final int VOLUME_SNAPSHOT_IN_PROGRESS_CHECKING_INTERVAL_IN_SECONDS = 30;

	public OpenStackVolumeSnapshotEventListener(OpenStackClient openStackClient, OpenStackCloud openStackCloud) {
		super();
		// The list is shared by callers and both worker threads; iteration still needs an explicit
		// synchronized block on it.
		listeners = Collections.synchronizedList(new ArrayList<EventListener<VolumeSnapshotEvent>>());
		this.openStackClient = openStackClient;
		this.openStackCloud = openStackCloud;
	}

	/**
	 * Listeners are deduplicated by class name, so a second instance of an already registered
	 * class is silently not added; null is ignored.
	 */
	public void addEventListener(EventListener<VolumeSnapshotEvent> listener) {
		logger.entering(CLASS_NAME, "addEventListener", listener);
		boolean sameListener = false;

		if (listener != null) {
			synchronized (listeners) {
				for (EventListener<VolumeSnapshotEvent> tempListener : listeners) {
					if (tempListener.getClass().getName().equals(listener.getClass().getName())) {
						sameListener = true;
						break;
					}
				}
				if (!sameListener) {
					listeners.add(listener);
				}
			}
		}
		logger.exiting(CLASS_NAME, "addEventListener");
	}

	public void removeEventListener(EventListener<VolumeSnapshotEvent> listener) {
		// Removal uses the listener's equals, not the class-name match used when adding.
		listeners.remove(listener);
	}

	@Override
	public void notifyListeners(VolumeSnapshotEvent event) {
		synchronized (listeners) {
			for (EventListener<VolumeSnapshotEvent> listener : listeners) {
				try {
					logger.fine("Sending event: "+event.getAction().name() +" ("+event.getEventSource().getCloudId()+")");
					
					listener.notify(event);
				} catch (Exception e) {
					logger.log(Level.WARNING, e.getLocalizedMessage(), e);
				}
			}
		}
	}

	/**
	 * Executors are created lazily and kept, so each call submits another EventThread and
	 * schedules another monitor on the existing ones.
	 */
	public void start() {
		logger.fine("Starting the OpenStack volume snapshot event listener thread...");
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(new EventThread());

		if (InProgChecker == null) {

			InProgChecker = Executors.newSingleThreadScheduledExecutor();
		}

		InProgChecker.scheduleWithFixedDelay(new ActiveJobMoniter(), 0,
				VOLUME_SNAPSHOT_IN_PROGRESS_CHECKING_INTERVAL_IN_SECONDS, TimeUnit.SECONDS);
	}

	public void shutdown() {
		logger.fine("Shutting down the OpenStack volume snapshot event listener thread...");
		if (executor != null) {
			try {
				// The EventThread's loop ends only on interrupt or on a SHUTDOWN_WAIT_THREAD event.
				// shutdownWaitForVolumeEvent posts that event to the volume queue, which only the
				// mock client shares with snapshots, so shutdownNow interrupts the thread, or the
				// termination poll below never finishes.
				executor.shutdownNow();
				openStackClient.shutdownWaitForVolumeEvent();
				// Polls every two seconds until the event thread has left its loop.
				while (!executor.isTerminated()) {
					Thread.sleep(2000);
				}
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, e.getLocalizedMessage(), e);
				executor.shutdownNow();
			}
			executor = null;
		}

		// Cleared before the monitor stops, so a monitor pass still running finds no listeners to
		// notify.
		listeners.clear();

		if (InProgChecker != null) {
			try {
				// shutdown lets a running pass finish, and a periodic task is not rescheduled
				// after shutdown by default.
				InProgChecker.shutdown();
				while (!InProgChecker.isTerminated()) {
					Thread.sleep(2000);
				}
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, e.getLocalizedMessage(), e);
				InProgChecker.shutdownNow();
			}
			InProgChecker = null;
		}
	}

	private boolean isFiltered(OpenStackVolumeEvent event) {
		// Returns true when the event's tenant is one of the cloud's service tenants; such events
		// are dropped unreported.
		Set<String> serviceTenantIds = openStackCloud.getServiceTenantIds();
		return serviceTenantIds.contains(event.getTenantId());
	}

	/**
	 * Compares each in-progress snapshot's recorded status with its current status and reports
	 * failures.
	 */
	private class ActiveJobMoniter implements Runnable {

		@Override
		public void run() {
			String snapshotId = null;
			Snapshot snapshot = null;

			try {
				Map<String, Snapshot.SnapshotStatus> InProgMap = openStackClient.getVolumeSnapshotsInProgress();
				if (InProgMap == null || InProgMap.isEmpty()) {
					return;
				}
				// A fresh action list per id keeps one snapshot's actions from leaking into the
				// next event.
				for (String id : InProgMap.keySet()) {
					List<VolumeSnapshotEvent.Action> actions = new ArrayList<VolumeSnapshotEvent.Action>();

					// Kept outside the loop so the catch can log which id failed; an exception
					// ends the whole pass, and the remaining ids are retried on the next run.
					snapshotId = id;
					snapshot = openStackClient.getVolumeSnapshotById(snapshotId);
					// A snapshot that cannot be fetched keeps its entry and is checked again next
					// pass.
					if (snapshot != null) {
						Snapshot.SnapshotStatus status = snapshot.getStatus();
						switch (status) {
						case ERROR_DELETING:

							// Only a recorded DELETING or DELETED status yields a deletion error;
							// for example, a recorded CREATING followed by ERROR_DELETING sends
							// nothing and keeps the entry.
							if (Arrays.asList(Snapshot.SnapshotStatus.DELETING, Snapshot.SnapshotStatus.DELETED).contains(InProgMap.get(snapshotId))) {
								actions.add(VolumeSnapshotEvent.Action.VOLUME_SNAPSHOT_DELETION_ERROR);
								sendAddtionalVolumeEvent(snapshotId, actions);
							}

							break;
						case ERROR:
							// ERROR is reported as a creation error whatever status was recorded.
							actions.add(VolumeSnapshotEvent.Action.VOLUME_SNAPSHOT_CREATION_ERROR);
							sendAddtionalVolumeEvent(snapshotId, actions);
							break;
						default:
							// Any other status outside CREATING, DELETING and DELETED drops the entry
							// without sending an event.
							if (!VOLUME_SNAPSHOT_STATUS_IN_PROGRESS_TYPES.contains(status)) {
								Set<String> vIds = new HashSet<String>();
								vIds.add(snapshotId);
								openStackClient.deleteVolumeSnapshotsInProgress(vIds);
								logger.fine("Remove volume: " + snapshotId
										+ " from progress map, because volume snapshot no longer in progress status");

							}
							logger.fine("Ignoring volume status: " + status);
							break;
						}
					}
				}
			} catch (Exception e) {

				logger.log(Level.WARNING, MESSAGES.getString("log.warning.process.volume.inprogress",
						new Object[] { snapshotId, e.getLocalizedMessage() }));
			}
		}

	}

	/**
	 * The event carries only the snapshot id. The id is removed from the in-progress map before
	 * notifying, so a later pass never reports it again even if the lookup below finds nothing.
	 */
	private void sendAddtionalVolumeEvent(String snapshotId, List<VolumeSnapshotEvent.Action> actions) {
		OpenStackVolumeEvent vEvent = new OpenStackVolumeEvent();
		Set<String> vIds = new HashSet<String>();
		vIds.add(snapshotId);
		vEvent.setSnapshotId(snapshotId);
		openStackClient.deleteVolumeSnapshotsInProgress(vIds);
		sendVolumeSnapshotEventNotifications(vEvent, actions);
	}

	/**
	 * Loops until interrupted or a SHUTDOWN_WAIT_THREAD event arrives; any other exception is
	 * logged and the loop waits for the next event.
	 */
	private class EventThread implements Runnable {
		public void run() {
			logger.fine("Start volume snapshot event listener thread.");

			while (true) {
				OpenStackVolumeEvent event = null;
				try {
					try {
						event = openStackClient.waitForVolumeSnapshotEvent(EVENT_WAIT_TIME_IN_SECONDS);
					} catch (InterruptedException e) {
						logger.log(Level.FINE,
								"Volume snapshot event listener thread was interrupted: " + e.getLocalizedMessage(),
								e);
						break;
					}
					if (event != null) {
						if (OpenStackEvent.EventType.SHUTDOWN_WAIT_THREAD != event.getEventType()) {
							logger.fine("Volume snapshot event recieved: " + event);

							if (isFiltered(event)) {
								logger.fine("Ignoring volume snapshot event (" + event
										+ ") because volume belongs to a service tenant.");
								continue;
							}

							List<VolumeSnapshotEvent.Action> actions = new ArrayList<VolumeSnapshotEvent.Action>();

							// Built from event fields; only the deletion branch uses it, since
							// creation reloads the snapshot from the cloud.
							VolumeSnapshot snapshot = new VolumeSnapshot();
							snapshot.setCloudId(event.getSnapshotId());
							snapshot.setId(event.getSnapshotId());

							snapshot.setName(event.getDisplayName());
							snapshot.setVolumeId(event.getVolumeId());

							switch (event.getEventType()) {
							case SNAPSHOT_CREATE_START:
							case SNAPSHOT_DELETE_START:
								// Start events are skipped; continue goes straight to the next
								// wait.
								continue;
							case SNAPSHOT_CREATE_END:
								// Creation is reported with the snapshot as the cloud returns it,
								// not the one built above.
								actions.add(VolumeSnapshotEvent.Action.VOLUME_SNAPSHOT_CREATION);
								sendVolumeSnapshotEventNotifications(event, actions);
								break;
							case SNAPSHOT_DELETE_END:
								// The deleted snapshot can no longer be looked up, so its project
								// and owner come from the event's tenant and user ids.
								Project proj = new Project();
								proj.setCloudId(event.getTenantId());
								snapshot.setProject(proj);
								User user = new User();
								user.setCloudId(event.getUserId());
								snapshot.setOwner(user);
								sendEventNotification(snapshot,
										VolumeSnapshotEvent.Action.VOLUME_SNAPSHOT_DELETION);
								break;
							default:
								logger.fine("Ignoring volume snapshot event type: " + event.getEventType());
								break;
							}
						} else {
							logger.fine("Volume snapshot event listener thread was shutdown.");
							break;
						}
					}
				} catch (Exception e) {
					logger.log(Level.WARNING,
							MESSAGES.getString("log.warning.process.event", new Object[] { event,
									e.getLocalizedMessage() }),
							e);
				}
			}
			logger.fine("End volume snapshot event listener thread.");
		}
	}

	/**
	 * Looks up the current snapshot by id, converts it and passes it to
	 * refreshSingleVolumeSnapshot before any listener hears of it. Each action becomes a separate
	 * event. A missing snapshot sends nothing. Errors are logged, not rethrown, so neither worker
	 * stops.
	 */
	private void sendVolumeSnapshotEventNotifications(OpenStackVolumeEvent event, List<VolumeSnapshotEvent.Action> actions) {
		VolumeSnapshot snapshot = null;
		try {
			
			snapshot = openStackCloud.getVolumeSnapshotById(event.getSnapshotId());
			if (snapshot != null) {
			
				Snapshot osSnapshot = new VolumeSnapshotToSnapshotConverter().convert(snapshot);
				openStackClient.refreshSingleVolumeSnapshot(osSnapshot);
				for (VolumeSnapshotEvent.Action action : actions) {
					sendEventNotification(snapshot, action);
				}
			} else {
				logger.fine("Ignoring Volume snapshot event (" + event + ") because Volume snapshot no longer exists.");
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,
					MESSAGES.getString("log.warning.process.event", new Object[] { event, e.getLocalizedMessage() }), e);
		}

	}

	private void sendEventNotification(VolumeSnapshot snapshot, VolumeSnapshotEvent.Action action) {
		logger.entering(CLASS_NAME, "sendEventNotification");
		// Events are stamped with the system context and this cloud's id, and are delivered on the
		// caller's thread.
		VolumeSnapshotEvent event = new VolumeSnapshotEvent(snapshot, action,
				CFSContext.SYSTEM_CONTEXT, openStackCloud.getId());
		notifyListeners(event);
		logger.exiting(CLASS_NAME, "sendEventNotification", event);
	}


}
