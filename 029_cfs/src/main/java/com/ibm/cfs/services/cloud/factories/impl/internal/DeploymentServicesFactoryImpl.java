/*
 * Assembles DeploymentServicesImpl instances from collaborators injected through setters into
 * static fields, so every instance of this factory shares one set of store factories, cloud
 * manager and listener lists. A caller either asks for services on the current deployment cloud,
 * which fails when none exists, or supplies a cloud directly. Either way stores, image library and
 * expiration policy services are created, registered listeners are attached and request lifecycle
 * services are set. The setters must run first, since the create paths dereference the factories
 * unchecked. The static store methods hand other code stores from the same factories.
 */
package com.ibm.cfs.services.cloud.factories.impl.internal;

import com.ibm.cfs.app.roles.RoleCheckerFactory;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ExpirationPolicyServicesFactory;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.ImageLibraryServicesFactory;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.persistence.factories.DeploymentStoreFactory;
import com.ibm.cfs.persistence.factories.DomainStoreFactory;
import com.ibm.cfs.persistence.factories.ImageStoreFactory;
import com.ibm.cfs.persistence.factories.ProjectStoreFactory;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.cloud.impl.internal.DeploymentServicesImpl;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

public class DeploymentServicesFactoryImpl implements
		DeploymentServicesFactory {

	/** Localized message handler */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Static like the other collaborators below: a setter on any instance replaces the value for
	 * all instances, and the last call wins.
	 */
	private static ImageStoreFactory imageStoreFactory;

	private static ProjectStoreFactory projectStoreFactory;

	private static DeploymentStoreFactory deploymentStoreFactory;
	
	private static DomainStoreFactory domainStoreFactory;
	
	private static ExpirationPolicyServicesFactory expirationPolicyServicesFactory;

	private static CloudManager cloudManager;

	/**
	 * Both listener lists are guarded by the class lock, which the add methods and
	 * newDeploymentServices share when they touch them.
	 */
	private static List<EventListener<DeploymentEvent>> listeners = new ArrayList<EventListener<DeploymentEvent>>();

	private static List<EventListener<CloudConfigurationEvent>> cloudEventListeners = new ArrayList<EventListener<CloudConfigurationEvent>>();

	private static RequestLifecycleServicesFactory requestServicesFactory;

	private static ImageLibraryServicesFactory imageLibraryServicesFactory;

	/**
	 * Unlike the collaborators, this is per instance and created eagerly.
	 */
	private RoleCheckerFactory roleCheckerFactory = new RoleCheckerFactory();

	@Override
	public DeploymentServices newDeploymentServices(CFSContext context)
			throws DeploymentException {
		// A null cloud means none is configured for deployment and is reported as a
		// DeploymentException carrying the product short name; otherwise the full overload runs
		// with processors enabled.
		Cloud cloud = cloudManager.getDeploymentCloud();
		if (cloud == null) {
			throw new DeploymentException(MESSAGES, "exception.deployment.no.cloud",  //$NON-NLS-1$
					new Object[] { ProductInfo.getInstance().getShortname() });
		} else {
			return newDeploymentServices(context, cloud, true);
		}
	}

	@Override
	public DeploymentServices newDeploymentServices(CFSContext context,
			Cloud cloud, boolean useProcessors) {

		ImageStore imageStore = imageStoreFactory.newImageStore();
		// The project store is built for this cloud, unlike the image and deployment stores, whose
		// factory calls take no cloud argument.
		ProjectStore projectStore = projectStoreFactory.newCombinedProjectStore(cloud);
		DeploymentStore deploymentStore = deploymentStoreFactory.newDeploymentStore();
		ImageLibraryServices imageService = imageLibraryServicesFactory.newImageLibraryServices(context, cloud, useProcessors);
		ExpirationPolicyServices expirationPolicyService = expirationPolicyServicesFactory.newExpirationPolicyServices();

		DeploymentServicesImpl service = new DeploymentServicesImpl(cloud,
				deploymentStore, projectStore, imageStore, imageService, expirationPolicyService,
				roleCheckerFactory.getProjectRoleChecker(), context, useProcessors, cloudManager);

		// Listeners are copied onto the new service under the class lock, so a listener added
		// later only reaches services created after it, not services already built here.
		synchronized (DeploymentServicesFactoryImpl.class) {
			for (EventListener<DeploymentEvent> listener : listeners)
				service.addEventListener(listener);

			for (EventListener<CloudConfigurationEvent> listener : cloudEventListeners)
				service.addCloudEventListener(listener);
		}

		// Request lifecycle services are created with the caller's context, not the system
		// context.
		service.setRequestLifecycleServices(requestServicesFactory
				.newRequestLifecycleServices(context));
		return service;
	}

	public void setImageStoreFactory(ImageStoreFactory imageStoreFactory) {
		DeploymentServicesFactoryImpl.imageStoreFactory = imageStoreFactory;
	}

	public void setProjectStoreFactory(ProjectStoreFactory projectStoreFactory) {
		DeploymentServicesFactoryImpl.projectStoreFactory = projectStoreFactory;
	}

	/**
	 * Throws NullPointerException until setProjectStoreFactory has been called; the same holds for
	 * newDeploymentStore and newDomainStore with their factories.
	 */
	public static ProjectStore newProjectStore() {
		return projectStoreFactory.newProjectStore();
	}

	public void setDeploymentStoreFactory(DeploymentStoreFactory deploymentStoreFactory) {
		DeploymentServicesFactoryImpl.deploymentStoreFactory = deploymentStoreFactory;
	}

	public static DeploymentStore newDeploymentStore() {
		return deploymentStoreFactory.newDeploymentStore();
	}

	public void setCloudManager(CloudManager cloudManager) {
		DeploymentServicesFactoryImpl.cloudManager = cloudManager;
	}

	public void setRequestLifecycleServicesFactory(
			RequestLifecycleServicesFactory rlsFactory) {
		DeploymentServicesFactoryImpl.requestServicesFactory = rlsFactory;
	}
	
	/* ------------------------------------------------------------- */
    /**
     * Add a deployment event listener that will subsequently be registered on each created deployment service
     * 
     * @param listener An <code>EventListener&lt;DeploymentEvent&gt;</code>
     */
    public void addDeploymentEventListener(final EventListener<DeploymentEvent> listener)
    {
        // The check is exact class identity, so a listener reporting a subclass of
        // DeploymentEvent, or any other class, is silently ignored.
        if( listener.getEventClass() == DeploymentEvent.class )
        {
            synchronized( DeploymentServicesFactoryImpl.class )
            {
            	 listeners.add( listener );
                Log.getInstance().finer( "Registered listener: " + listener ); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * Add a cloud configuration event listener that will subsequently be registered on each created deployment service
     * 
     * @param listener An <code>EventListener&lt;CloudConfigurationEvent&gt;</code>
     */
    public void addCloudConfigurationEventListener( final EventListener<CloudConfigurationEvent> listener )
    {
        // The same exact-class filter applies as for deployment listeners: anything but
        // CloudConfigurationEvent is dropped without a log entry.
        if (listener.getEventClass() == CloudConfigurationEvent.class) {
            synchronized( DeploymentServicesFactoryImpl.class )
            {
                cloudEventListeners.add( listener );
                Log.getInstance().finer( "Registered cloud envent listener: " + listener ); //$NON-NLS-1$
            }
        }
    }

    public void setImageLibraryServicesFactory(
			ImageLibraryServicesFactory imageLibraryServicesFactory) {
		DeploymentServicesFactoryImpl.imageLibraryServicesFactory = imageLibraryServicesFactory;
	}
    
    public void setExpirationPolicyServicesFactory(
			ExpirationPolicyServicesFactory expirationPolicyFactory) {
		DeploymentServicesFactoryImpl.expirationPolicyServicesFactory = expirationPolicyFactory;
	}

	/**
	 * The domain store factory is only used by newDomainStore, not when assembling deployment
	 * services.
	 */
	public void setDomainStoreFactory(DomainStoreFactory domainStoreFactory) {
		DeploymentServicesFactoryImpl.domainStoreFactory = domainStoreFactory;
	}

	public static DomainStore newDomainStore() {
		return domainStoreFactory.newDomainStore();
	}
}
