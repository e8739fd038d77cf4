/*
 * Builds image library services bound to a cloud, wiring in an image store, a combined project
 * store for that cloud, project and domain role checkers, and the image and cloud-configuration
 * listeners registered so far. The store factories and cloud manager sit in static fields that the
 * instance setters write, so all instances share them, and they must be set before a service is
 * created or a static store accessor is called. Both listener lists are guarded by the class lock,
 * which registration and service creation both take.
 */
package com.ibm.cfs.services.cloud.factories.impl.internal;

import com.ibm.cfs.app.roles.RoleCheckerFactory;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.ImageLibraryServicesFactory;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.persistence.factories.DomainStoreFactory;
import com.ibm.cfs.persistence.factories.ImageStoreFactory;
import com.ibm.cfs.persistence.factories.ProjectStoreFactory;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.cloud.impl.internal.ImageLibraryServicesImpl;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;

import java.util.ArrayList;
import java.util.List;

public class ImageLibraryServicesFactoryImpl implements ImageLibraryServicesFactory {

	private static final ProductInfo PRODUCT = ProductInfo.getInstance();

	/**
	 * Static, so a value set through one instance's setter is seen by every instance and by the
	 * static accessors; while still null, any call that uses it throws NullPointerException.
	 */
	private static ImageStoreFactory imageStoreFactory;
	private static ProjectStoreFactory projectStoreFactory;
	private static DomainStoreFactory domainStoreFactory;
	private static CloudManager cloudManager;
	/**
	 * Read and written only while holding the ImageLibraryServicesFactoryImpl class lock.
	 */
	private static List<EventListener<ImageEvent>> listeners = new ArrayList<EventListener<ImageEvent>>();
	private static List<EventListener<CloudConfigurationEvent>> cloudEventListeners = 
			new ArrayList<EventListener<CloudConfigurationEvent>>();

	/**
	 * Per instance, unlike the store factories; it supplies the role checkers handed to each new
	 * service.
	 */
	private RoleCheckerFactory roleCheckerFactory;
	
	public ImageLibraryServicesFactoryImpl() {
		roleCheckerFactory = new RoleCheckerFactory();
	}
	
	@Override
	public ImageLibraryServices newImageLibraryServices(CFSContext context) throws ImageLibraryException {
		
		// Get the deployment cloud from the cloud manager
		Cloud cloud = cloudManager.getDeploymentCloud();
		// Without a deployment cloud no service can be built, so an exception is thrown and its
		// message is filled with the product short name.
		if (cloud == null) {
			throw new ImageLibraryException(Messages.getInstance(), "exception.library.no.cloud", 
					new Object[] {PRODUCT.getShortname()});
		}
		
		// Services created through this path always have processors enabled; a caller that needs
		// another cloud or processors off uses the three-argument overload directly.
		return newImageLibraryServices(context, cloud, true);
	}

	@Override
	public ImageLibraryServices newImageLibraryServices(CFSContext context, 
			Cloud cloud, boolean useProcessors) {
		
		// Get the image store from the factory.
		ImageStore imageStore = imageStoreFactory.newImageStore();
		
		// Get the project store from the factory.
		ProjectStore projectStore = projectStoreFactory.newCombinedProjectStore(cloud);
		
		// The project and domain role checkers come from this instance's RoleCheckerFactory, and
		// the literal false goes unchanged to every service this factory builds.
		ImageLibraryServicesImpl service = new ImageLibraryServicesImpl(cloud, imageStore, projectStore, 
				context, roleCheckerFactory.getProjectRoleChecker(), 
				roleCheckerFactory.getDomainRoleChecker(), false, useProcessors);
		
		// Copies the listeners registered up to now onto the new service; a listener added later
		// reaches only services created afterwards. Taking the same lock as the add methods keeps
		// the lists from changing during the loop.
		synchronized(ImageLibraryServicesFactoryImpl.class) {
			for (EventListener<ImageEvent> listener: listeners) {
				service.addEventListener(listener);
			}
			
			for (EventListener<CloudConfigurationEvent> listener: cloudEventListeners) {
				service.addCloudEventListener(listener);
			}
		}
		
		return service;
	}

	/**
	 * Sets the image store factory.
	 * 
	 * @param imageStoreFactory
	 */
	public void setImageStoreFactory(ImageStoreFactory imageStoreFactory) {
		ImageLibraryServicesFactoryImpl.imageStoreFactory = imageStoreFactory;
	}
	
	/**
	 * Sets the project store factory.
	 * 
	 * @param projectStoreFactory
	 */
	public void setProjectStoreFactory(ProjectStoreFactory projectStoreFactory) {
		ImageLibraryServicesFactoryImpl.projectStoreFactory = projectStoreFactory;
	}
	
	/**
	 * Sets the CloudManager.
	 * 
	 * @param cloudManager
	 */
	public void setCloudManager(CloudManager cloudManager) {
		ImageLibraryServicesFactoryImpl.cloudManager = cloudManager;
	}

	public void addImageEventListener(
			EventListener<ImageEvent> listener) {
		// The event class must be exactly ImageEvent.class, compared by identity; any other
		// listener, including one for a subclass, is dropped without a log entry.
		if (listener.getEventClass() == ImageEvent.class) {
			synchronized(ImageLibraryServicesFactoryImpl.class) {
				listeners.add(listener);
				Log.getInstance().finer(Messages.getInstance().getString("log.info.registered.listenser", new Object[] {listener}));
			}
		}
	}
	
	public void addCloudConfigurationEventListener(
			EventListener<CloudConfigurationEvent> listener) {
		if (listener.getEventClass() == CloudConfigurationEvent.class) {
			synchronized(ImageLibraryServicesFactoryImpl.class) {
				cloudEventListeners.add(listener);
				Log.getInstance().finer("Registered cloud envent listener: " + listener);
			}
		}
	}
	
	/**
	 * Lets other code get an image store from the same shared factory without needing a factory
	 * instance.
	 */
	public static ImageStore newImageStore() {
		return imageStoreFactory.newImageStore();
	}
	
	/**
	 * Return a new or cached project store.  The returned project store
	 * is a non-cloud specific.
	 * 
	 * @return A new or cached project store.
	 */
	public static ProjectStore newProjectStore() {
		return projectStoreFactory.newProjectStore();
	}
	
	/**
	 * Sets the domain store factory.
	 * 
	 * @param factory
	 */
	public void setDomainStoreFactory(DomainStoreFactory factory) {
		ImageLibraryServicesFactoryImpl.domainStoreFactory = factory;
	}
	
	/**
	 * Return a new or cached domain store.
	 * 
	 * @return A new or cached domain store.
	 */
	public static DomainStore newDomainStore() {
		return domainStoreFactory.newDomainStore();
	}

}
