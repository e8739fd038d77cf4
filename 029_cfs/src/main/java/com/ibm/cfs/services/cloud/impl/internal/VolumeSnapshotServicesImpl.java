/*
 * Acts as an event source for volume snapshot events and triggers snapshot refreshes through a
 * refresh delegate. The delegate factory is built from the cloud passed to the constructor, and
 * each delegate receives the context and this instance. Listeners are kept in a plain list and
 * called in the order they were added. The volume and snapshot query and change methods required
 * by VolumeServices return null or do nothing.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.VolumeServices;
import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.delegates.factories.impl.internal.VolumeSnapshotRefreshDelegateFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

public class VolumeSnapshotServicesImpl extends AbstractServices implements VolumeServices, EventSource<VolumeSnapshotEvent> {

	private Cloud cloud;

	protected static final LocalizedMessages MESSAGES = Messages.getInstance(); 
	

	private List<EventListener<VolumeSnapshotEvent>> listeners;
	/**
	 * Stays null until the first refresh call, which builds it; later calls reuse the same
	 * factory.
	 */
	private VolumeSnapshotRefreshDelegateFactoryImpl volumeSnapshotRefreshDelegateFactory;

	public VolumeSnapshotServicesImpl(CFSContext context, CloudManager cloudManager,
				Cloud cloud, ProjectStore projectManager, UserStore userManager, RoleChecker<Project> roleChecker) {
			super(projectManager, context);
			this.cloud = cloud;
			this.listeners = new ArrayList<EventListener<VolumeSnapshotEvent>>();
	}

	@Override
	public void refresh() {
		// Built lazily, so one factory bound to the constructor's cloud serves every refresh on
		// this instance.
		if (volumeSnapshotRefreshDelegateFactory == null) {
			volumeSnapshotRefreshDelegateFactory = new VolumeSnapshotRefreshDelegateFactoryImpl(cloud);
		}

		// This instance is passed as the event source for the delegate; if the factory returns
		// null, the refresh is skipped.
		RefreshDelegate reDeleg = volumeSnapshotRefreshDelegateFactory.createDelegate(context, this);
		if (reDeleg != null) {
			reDeleg.refresh();
		}
		
	}


	@Override
	public void addEventListener(EventListener<VolumeSnapshotEvent> listener) {
		// The same listener can be added twice, and is then notified twice per event.
		this.listeners.add(listener);
	}

	@Override
	public void removeEventListener(EventListener<VolumeSnapshotEvent> listener) {
		// ArrayList.remove drops only the first equal entry, so a listener added twice must be
		// removed twice.
		this.listeners.remove(listener);

	}
	@Override
	public void notifyListeners(VolumeSnapshotEvent event) {
		if (listeners != null) { 
			for (EventListener<VolumeSnapshotEvent> listener : listeners) {
				// Each listener is called in turn on the caller's thread, so a listener that
				// throws stops the rest from being notified.
				listener.notify(event);
			}
		}
	}

	// all deprecated methods
		@Override
		@Deprecated
		 public Volume getVolumeById(String id) throws VolumeException {
				// Always returns null, whatever the id, so callers must handle a null volume.
				return null;
		}
	
		@Override
		@Deprecated
		 public List<Volume> getVolumes() throws VolumeException {
				return null;
		}
	
		@Override
		@Deprecated
		 public VolumeSnapshot getVolumeSnapshotById(String id) throws VolumeException {
	        	
				return null;
		}
	
		@Override
		@Deprecated
		 public List<VolumeSnapshot> getVolumeSnapshots() throws VolumeException{
	        	
				return null;
		}
	
		@Override
		@Deprecated
		public List<VolumeSnapshot> getVolumeSnapshotsByProjects(
	             List<Project> projects) throws VolumeException {
	       return null;
		}
	
		@Override
		@Deprecated
		public List<Volume> getVolumes(List<Project> projects) {
	       return null;
		}
	
		@Override
		@Deprecated
		 public void updateVolume(Volume volume) throws VolumeException {
			//do nothing
		}
	
		@Override
		@Deprecated
		public String createVolume(Volume volume) throws VolumeException {
			// No volume is created and no id is produced; callers get null.
			return null;
		}
	
		@Override
		@Deprecated
		public void deleteVolume(String id) throws VolumeException {
	
	       //do nothing
		}

}
