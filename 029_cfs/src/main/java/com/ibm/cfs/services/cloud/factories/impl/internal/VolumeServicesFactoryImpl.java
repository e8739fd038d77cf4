/*
 * Builds volume services and volume snapshot services for a cloud, each with a project store and a
 * user store combined for that cloud plus the project role checker and the matching listeners
 * registered so far. Volume services also get request lifecycle services for the same context;
 * snapshot services get none here. The cloud manager and the store and lifecycle factories are
 * static fields written by instance setters, so all instances share them and they must be set
 * before services are created.
 */
package com.ibm.cfs.services.cloud.factories.impl.internal;

import com.ibm.cfs.app.roles.RoleCheckerFactory;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.app.services.VolumeServices;
import com.ibm.cfs.app.services.VolumeServicesFactory;
import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.persistence.factories.ProjectStoreFactory;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.cloud.impl.internal.VolumeServicesImpl;
import com.ibm.cfs.services.cloud.impl.internal.VolumeSnapshotServicesImpl;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link VolumeServicesFactory}.
 */
public class VolumeServicesFactoryImpl implements VolumeServicesFactory {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static CloudManager cloudManager;
	private static ProjectStoreFactory projectStoreFactory;
	private static UserStoreFactory userStoreFactory;
	private static RequestLifecycleServicesFactory requestServicesFactory;

	/**
	 * Per instance; the same factory supplies the project role checker for both kinds of service.
	 */
	private RoleCheckerFactory roleCheckerFactory;
	
	/**
	 * Attached only to snapshot services, while the list below is attached only to volume
	 * services; both are read and written under the VolumeServicesFactoryImpl class lock.
	 */
	private static List<EventListener<VolumeSnapshotEvent>> volumeSnapshotlisteners = 
			new ArrayList<EventListener<VolumeSnapshotEvent>>();
	private static List<EventListener<VolumeEvent>> listeners = new ArrayList<EventListener<VolumeEvent>>();
	
	public VolumeServicesFactoryImpl() {
		roleCheckerFactory = new RoleCheckerFactory();
	}
	
	/**
	 * Sets the CloudManager.
	 * 
	 * @param cloudManager
	 */
	public void setCloudManager(CloudManager cloudManager) {
		VolumeServicesFactoryImpl.cloudManager = cloudManager;
	}

	@Override
	public VolumeServices newVolumeServices(CFSContext context) throws VolumeException {


		// Get the deployment cloud from the cloud manager
		Cloud cloud = cloudManager.getDeploymentCloud();
		// A missing deployment cloud becomes a VolumeException carrying the product short name;
		// otherwise the two-argument overload does the work.
		if (cloud == null) {
			throw new VolumeException(MESSAGES, "exception.no.cloud", 
					new Object[] {ProductInfo.getInstance().getShortname()});
		}

		return newVolumeServices(context, cloud);
	}
	
	@Override
	public VolumeServices newVolumeServices(CFSContext context, Cloud cloud) {

		// Get the combined project and user stores from the factories
		ProjectStore projectStore = projectStoreFactory.newCombinedProjectStore(cloud);
		// The user store is combined from the cloud's access service, whereas the project store
		// takes the cloud itself.
		UserStore userStore = userStoreFactory.newCombinedUserStore(cloud.getAccessService());

		VolumeServicesImpl volumeServices = new VolumeServicesImpl(context, cloudManager,
				cloud, projectStore, userStore, roleCheckerFactory.getProjectRoleChecker());
		// Each volume service gets a fresh lifecycle service from the injected factory, created
		// for the same context.
		volumeServices.setRequestLifecycleServices(
				requestServicesFactory.newRequestLifecycleServices(context));
		
		// Copies the volume listeners present now; listeners added later reach only services
		// created afterwards. The shared lock keeps addVolumeEventListener from changing the list
		// during the loop.
		synchronized(VolumeServicesFactoryImpl.class) {
			for (EventListener<VolumeEvent> listener: listeners) {
				volumeServices.addEventListener(listener);
			}
		}

		return volumeServices;
	}

	/**
	 * Sets the project store factory.
	 * 
	 * @param projectStoreFactory
	 */
	public void setProjectStoreFactory(ProjectStoreFactory projectStoreFactory) {
		VolumeServicesFactoryImpl.projectStoreFactory = projectStoreFactory;
	}

	/**
	 * Sets the user store factory.
	 * 
	 * @param UserStoreFactory
	 */
	public void setUserStoreFactory(UserStoreFactory UserStoreFactory) {
		VolumeServicesFactoryImpl.userStoreFactory = UserStoreFactory;
	}
	
	/**
	 * Set the request lifecycle services factory.
	 * 
	 * @param rlsFactory
	 */
	public void setRequestLifecycleServicesFactory(RequestLifecycleServicesFactory rlsFactory) {
		requestServicesFactory = rlsFactory;
	}
	
	public void addVolumeEventListener(
			EventListener<VolumeEvent> listener) {
		// Only a listener whose event class is exactly VolumeEvent.class is kept; any other,
		// including one for a subclass, is ignored without a log entry.
		if (listener.getEventClass() == VolumeEvent.class) {
			synchronized(VolumeServicesFactoryImpl.class) {
				listeners.add(listener);
				Log.getInstance().finer("Registered listener: " + listener);
			}
		}
	}
	
	/**
	 * Static accessors reach the shared factories without a factory instance; they call
	 * newProjectStore and newUserStore rather than the combined variants the service builders use.
	 */
	public static ProjectStore newProjectStore() {
		return projectStoreFactory.newProjectStore();
	}
	
	public static UserStore newUserStore() {
		return userStoreFactory.newUserStore();
	}
	
	public void addVolumeSnapshotEventListener(EventListener<VolumeSnapshotEvent> listener) {
		// Same exact-class rule as for volume listeners, applied to VolumeSnapshotEvent.
		if (listener.getEventClass() == VolumeSnapshotEvent.class) {
			synchronized(VolumeServicesFactoryImpl.class) {
				volumeSnapshotlisteners.add(listener);
				Log.getInstance().finer("Registered listener: " + listener);
			}
		}	
	}

	@Override
	public VolumeServices newVolumeSnapshotServices(CFSContext context, Cloud cloud) {
		// Get the combined project and user stores from the factories
		ProjectStore projectStore = projectStoreFactory.newCombinedProjectStore(cloud);
		UserStore userStore = userStoreFactory.newCombinedUserStore(cloud.getAccessService());

		// Built like volume services but as a VolumeSnapshotServicesImpl, returned through the
		// VolumeServices type.
		VolumeSnapshotServicesImpl volumeSnapshotServices = new VolumeSnapshotServicesImpl(context, cloudManager,
				cloud, projectStore, userStore, roleCheckerFactory.getProjectRoleChecker());
		// Only snapshot listeners are attached here, under the same class lock as their
		// registration.
		synchronized(VolumeServicesFactoryImpl.class) {
			for (EventListener<VolumeSnapshotEvent> listener: volumeSnapshotlisteners) {
				volumeSnapshotServices.addEventListener(listener);
			}
		}

		return volumeSnapshotServices;
	}

}
