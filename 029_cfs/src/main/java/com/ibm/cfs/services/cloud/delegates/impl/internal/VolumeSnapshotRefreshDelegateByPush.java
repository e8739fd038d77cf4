package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.factories.impl.internal.VolumeServicesFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Delegate for updating volume snapshots by push.
 */
public class VolumeSnapshotRefreshDelegateByPush implements EventListener<VolumeSnapshotEvent>, RefreshDelegate {

	private final EventSource<VolumeSnapshotEvent> eventSource;
	private Cloud cloud;

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Constructor
	 *
	 * @param cloud the cloud to listen to
	 * @param eventSource the source used to dispatch volume snapshot events
	 */
	public VolumeSnapshotRefreshDelegateByPush(Cloud cloud, EventSource<VolumeSnapshotEvent> eventSource) {
		this.cloud = cloud;
		this.eventSource = eventSource;
	}

	/**
	 * Nothing to poll; snapshot updates arrive only through the listener that start() registers.
	 */
	@Override
	public void refresh() {
	}

	/**
	 * No snapshot events reach this delegate until this is called.
	 */
	public void start() {
		cloud.registerVolumeSnapshotEventListener(this);
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void notify(VolumeSnapshotEvent event) {

		// A null event is ignored, whereas an event without a source throws below.
		if (event == null)
			return;
		// Assumes the event source is a VolumeSnapshot; any other type fails with
		// ClassCastException.
		VolumeSnapshot volumeSnapshot = event.getEventSource();
		if (volumeSnapshot == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volumeSnapshot.refresh.delegate.bypush.no.event.source"));
		}

		Log.getInstance().fine("Delegate receive event [" + event.getAction() + "] of volume [" + volumeSnapshot.getCloudId() + "] from adapter event source.");

		// Creation, deletion and every error action share one sync-and-forward path; actions not
		// listed here are dropped without being forwarded.
		switch (event.getAction()) {
		case VOLUME_SNAPSHOT_CREATION:
		case VOLUME_SNAPSHOT_DELETION:
		case VOLUME_SNAPSHOT_ERROR:
		case VOLUME_SNAPSHOT_CREATION_ERROR:
		case VOLUME_SNAPSHOT_DELETION_ERROR:
			// Replace metadata in volume snapshot with those in local database.
			SyncVolumeSnapshotLocalUserId(volumeSnapshot);
			// Both syncs mutate the received snapshot, so listeners see local owner and project
			// objects.
			SyncVolumeSnapshotLocalProjectId(volumeSnapshot);

			// Need to change the call context to system while we are
			// dispatching the event.
			VolumeSnapshotEvent e = new VolumeSnapshotEvent(volumeSnapshot, event.getAction(), CFSContext.SYSTEM_CONTEXT);
			// Listeners get a new event; the original event and its context are not forwarded.
			eventSource.notifyListeners(e);
		}
	}

	/**
	 * When cloud send us the volume snapshot, its owner is the user's remote ID.
	 * Replace that with the local DB user.
	 *
	 * @param volumeSnapshot
	 * @return the same volume snapshot
	 */
	private VolumeSnapshot SyncVolumeSnapshotLocalUserId(VolumeSnapshot volumeSnapshot) {
		if (volumeSnapshot != null) {
			// Replace owner id with DB user.
			UserStore userManager = VolumeServicesFactoryImpl.newUserStore();
			User owner = volumeSnapshot.getOwner();
			if ((owner != null) && (owner.getCloudId() != null)) {
				User sceOwner = userManager.getUserByCloudId(owner.getCloudId());
				// The lookup result is set without checking it, so the owner becomes whatever the
				// store returns for that cloud ID.
				volumeSnapshot.setOwner(sceOwner);
			}
		}

		return volumeSnapshot;
	}

	/**
	 * When cloud send us the volume snapshot, its project is the project's remote ID.
	 * Replace that with the local DB project.
	 *
	 * @param volumeSnapshot
	 * @return the same volume snapshot
	 */
	private VolumeSnapshot SyncVolumeSnapshotLocalProjectId(VolumeSnapshot volumeSnapshot) {

		if (volumeSnapshot != null) {
			// Replace project with DB project.
			ProjectStore projectManager = VolumeServicesFactoryImpl.newProjectStore();
			Project volCloudProj = volumeSnapshot.getProject();
			if ((volCloudProj != null) && (volCloudProj.getCloudId() != null)) {
				Project newProj = projectManager.getProjectByCloudId(volCloudProj.getCloudId());
				// The lookup result replaces the project unchecked, matching the owner sync.
				volumeSnapshot.setProject(newProj);
			}
		}

		return volumeSnapshot;
	}

	@Override
	public Class<VolumeSnapshotEvent> getEventClass() {
		return VolumeSnapshotEvent.class;
	}
}
