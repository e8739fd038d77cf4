/*
 * Assembles ProjectServicesImpl objects for a cloud from store factories, an expiration policy
 * services factory and a cloud manager, all held in static fields so that a setter on one instance
 * serves every instance. Calling without a cloud picks the manager's deployment cloud. For each
 * service it opens a combined project store for that cloud, fresh user and domain stores and a new
 * policy service. It builds the service through ProjectServicesImpl's builder, then adds the
 * listeners registered so far, both role checkers and a synchronize delegate. Every factory and
 * the cloud manager must be set before the first call, as each is dereferenced without a check.
 */
package com.ibm.cfs.services.base.factories.impl.internal;

import com.ibm.cfs.app.roles.RoleCheckerFactory;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ExpirationPolicyServicesFactory;
import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.events.ProjectEvent;
import com.ibm.cfs.email.Messages;
import com.ibm.cfs.persistence.factories.DomainStoreFactory;
import com.ibm.cfs.persistence.factories.ProjectStoreFactory;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.base.delegates.ProjectSynchronizeDelegate;
import com.ibm.cfs.services.base.impl.internal.ProjectServicesImpl;
import com.ibm.cfs.services.base.internal.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ProjectServicesFactory implementation. Builds and initializes ProjectServices from
 * the given ProjectStoreFactory. 
 *
 */
public class ProjectServicesFactoryImpl implements ProjectServicesFactory {
	
	private static ProjectStoreFactory projectStoreFactory;
	private static UserStoreFactory userStoreFactory;
	private static DomainStoreFactory domainStoreFactory;
	private static ExpirationPolicyServicesFactory policyServiceFactory;
	/**
	 * Per instance and guarded by its own monitor; each service takes a snapshot when it is
	 * created, so later registrations do not reach it.
	 */
	private final List<EventListener<ProjectEvent>> listeners = new ArrayList<EventListener<ProjectEvent>>();
	private final RoleCheckerFactory roleCheckerFactory = new RoleCheckerFactory();
	private static CloudManager cloudManager;
	
	/**
	 * Constructs a new ProjectService for the deployment cloud.
	 */
	@Override
	public ProjectServices newProjectServices(CFSContext context){
	    Cloud cloud = cloudManager.getDeploymentCloud();
	    return newProjectServices(context, cloud);
	}

	@Override
	public ProjectServices newProjectServices(CFSContext context, Cloud cloud) {

		// The service reads through a store combined with the given cloud, while the synchronize
		// delegate below gets a plain project store.
		ProjectStore projectStore = projectStoreFactory.newCombinedProjectStore(cloud);
		UserStore userStore = userStoreFactory.newUserStore();
		DomainStore domainStore = domainStoreFactory.newDomainStore();
        // One policy service is shared by the service itself and its synchronize delegate.
        ExpirationPolicyServices policyService = policyServiceFactory.newExpirationPolicyServices();
        
        
		ProjectServicesImpl.ProjectServicesImplBuilder builder = ProjectServicesImpl.getBuilder(cloud, projectStore, userStore, domainStore, policyService, context);
		ProjectServicesImpl service = builder.getInstance();
		
		synchronized (listeners) {
			for (EventListener<ProjectEvent> listener : listeners) {
				service.addEventListener(listener);
			}
		}
		
		service.setProjectRoleChecker(roleCheckerFactory.getProjectRoleChecker());
		service.setDomainRoleChecker(roleCheckerFactory.getDomainRoleChecker());
		// The delegate gets its own new project and domain stores, separate from those the service
		// was built on, plus the access service of the cloud passed in.
		service.setProjectSynchronizeDelegate(new ProjectSynchronizeDelegate(cloud.getAccessService(), 
				                                                             projectStoreFactory.newProjectStore(), domainStoreFactory.newDomainStore(), 
				                                                             policyService, context));
		return service;
	}
	
	/**
	 * Creates a new ProjectServicesFactoryBuilder to setup a
	 * ProjectServicesFactoryImpl instance.
	 * 
	 * @return
	 */
	public static ProjectServicesFactoryBuilder getBuilder(){
		return new ProjectServicesFactoryBuilder();
	}

	/**
	 * ProjectServicesFactoryBuilder to create ProjectServicesFactory.
	 * Requires a ProjectStoreFactory to be set.
	 * 
	 */
	public static class ProjectServicesFactoryBuilder{
		
		public ProjectServicesFactoryBuilder(){}
		
		/**
		 * Creates a new instance of a ProjectServicesFactoryImpl.
		 * 
		 * @return
		 */
		public ProjectServicesFactoryImpl getInstance(){
			ProjectServicesFactoryImpl instance = new ProjectServicesFactoryImpl();
			
			// Only the project store factory is checked; the other static dependencies may still
			// be null when the instance is returned.
			if(projectStoreFactory == null){
				throw new IllegalArgumentException(Messages.getInstance().getString("", new Object[]{ProductInfo.getInstance().getShortname()}));
			}
			return instance;
		}
	}
	

	/**
	 * Sets the ProjectStoreFactory to use.
	 * 
	 * @param projectStoreFactory
	 */
	public void setProjectStoreFactory(ProjectStoreFactory projectStoreFactory){
		// Writes the static field through this, so every instance and the builder see the new
		// value.
		this.projectStoreFactory = projectStoreFactory;
	}
	
	/**
	 * Sets the UserStoreFactory to use.
	 * 
	 * @param userStoreFactory
	 */
	public void setUserStoreFactory(UserStoreFactory userStoreFactory){
		this.userStoreFactory = userStoreFactory;
	}
	
    public void setExpirationPolicyServicesFactory(ExpirationPolicyServicesFactory expirationPolicyServicesFactory){
        policyServiceFactory = expirationPolicyServicesFactory;
    }
    
    public void setCloudManager(CloudManager cm) {
        cloudManager = cm;
    }
    
    /**
     * Registers a ProjectEventListener that is added to every new ProjectServices.
     * 
     * @param listener
     */
	public void addProjectEventListener(EventListener<ProjectEvent> listener){
		// A listener is kept only if its event class is exactly ProjectEvent; others are ignored
		// and nothing is logged for them.
		if (listener.getEventClass() == ProjectEvent.class) {
			synchronized (listeners) {
				listeners.add(listener);
				Log.getInstance().finer("Registered listener: " + listener);
			}
		}		
	}

	/**
	 * Sets the DomainStoreFactory to use.
	 * 
	 * @param domainStoreFactory
	 */
	public void setDomainStoreFactory(DomainStoreFactory domainStoreFactory) {
		this.domainStoreFactory = domainStoreFactory;
	}
}
