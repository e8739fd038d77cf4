/*
 * Wires UserServicesImpl objects to a cloud, the caller's context, a set of store factories, a
 * cloud manager and a request lifecycle services factory. All of these are kept in static fields,
 * so any instance's setter changes what every instance uses. Without a cloud, the manager's
 * deployment cloud is used. Each new service gets the domain role checker at construction, then
 * the context, cloud and factories, a synchronize delegate, the listeners registered so far and a
 * fresh request lifecycle service, and it is initialized last. The builder checks only the user
 * store factory.
 */
package com.ibm.cfs.services.base.factories.impl.internal;

import com.ibm.cfs.app.roles.RoleCheckerFactory;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.UserEvent;
import com.ibm.cfs.persistence.factories.AccountStoreFactory;
import com.ibm.cfs.persistence.factories.DeploymentStoreFactory;
import com.ibm.cfs.persistence.factories.DomainStoreFactory;
import com.ibm.cfs.persistence.factories.ImageStoreFactory;
import com.ibm.cfs.persistence.factories.PasswordResetStoreFactory;
import com.ibm.cfs.persistence.factories.ProjectStoreFactory;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.services.base.delegates.UserSynchronizeDelegate;
import com.ibm.cfs.services.base.impl.internal.UserServicesImpl;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * UserServicesFactoryImpl class. Constructs and initializes UserServices from
 * the given store factories and a list of UserEventListeners.
 *
 */
public class UserServicesFactoryImpl implements UserServicesFactory {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static UserStoreFactory userStoreFactory;
	private static AccountStoreFactory accountStoreFactory;
	private static ProjectStoreFactory projectStoreFactory;
	private static DomainStoreFactory domainStoreFactory;
	private static PasswordResetStoreFactory passwordResetManagerFactory;
	private static CloudManager cloudManager;
	private static DeploymentStoreFactory deploymentStoreFactory;
	private static ImageStoreFactory imageStoreFactory;
	private static RequestLifecycleServicesFactory requestServicesFactory;
	
	/**
	 * Per instance and not final, unlike the listener list; its domain role checker is handed to
	 * each new service's constructor.
	 */
	private RoleCheckerFactory roleCheckerFactory = new RoleCheckerFactory();
	/**
	 * Guarded by its own monitor; each service copies the list when it is built, so a listener
	 * added afterwards reaches only later services.
	 */
	private final List<EventListener<UserEvent>> listeners = new ArrayList<EventListener<UserEvent>>();

	
	public UserServicesFactoryImpl(){}
	
	
	/**
	 * Creates a new UserServicesFactoryBuilder to setup a
	 * UserServicesFactory instance.
	 * 
	 * @return
	 */
	public static UserServicesFactoryBuilder getBuilder() {
		return new UserServicesFactoryBuilder();
	}
	
	/**
	 * UserServicesFactoryBuilder to create UserServicesFactory.
	 * Requires a UserStoreFactory to be set.
	 * 
	 */
	public static class UserServicesFactoryBuilder{
		
		public UserServicesFactoryBuilder(){}
		
		/**
		 * Creates a new instance of a UserServicesFactory.
		 * 
		 * @return
		 */
		public UserServicesFactoryImpl getInstance(){
			UserServicesFactoryImpl instance = new UserServicesFactoryImpl();
			
			// The instance already exists when this check runs, but it is returned only if a user
			// store factory was set earlier; the other dependencies are not checked.
			if(userStoreFactory == null){
				throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.userservicesfactory.no.user.store.available"));
			}
			return instance;
		}
	}
	
	/**
	 * Constructs a UserService for the deployment cloud.
	 * 
	 * @return
	 */
	@Override
	public UserServices newUserServices(CFSContext context) {
	    Cloud cloud = cloudManager.getDeploymentCloud();
	    return newUserServices(context, cloud);
	}
	
	/**
	 * Constructs a UserService from the store factories with the registered
	 * UserEventListeners.
	 * 
	 * @return
	 */
	public UserServices newUserServices(CFSContext context, Cloud cloud) {
		UserServicesImpl userServices = new UserServicesImpl(this.roleCheckerFactory.getDomainRoleChecker());
		userServices.setContext(context);
		userServices.setCloud(cloud);
		userServices.setUserManagerFactory(userStoreFactory);
		userServices.setAccountStoreFactory(accountStoreFactory);
		userServices.setProjectManagerFactory(projectStoreFactory);
		userServices.setPasswordResetManagerFactory(passwordResetManagerFactory);
		userServices.setDomainManagerFactory(domainStoreFactory);
		userServices.setDeploymentStoreFactory(deploymentStoreFactory);
		userServices.setImageStoreFactory(imageStoreFactory);
		// The delegate opens its own new project, domain and user stores on every call and uses
		// the given cloud's access service, so those three store factories must already be set.
		userServices.setUserSynchronizeDelegate(new UserSynchronizeDelegate(cloud.getAccessService(), 
				                                                            projectStoreFactory.newProjectStore(), domainStoreFactory.newDomainStore(), userStoreFactory.newUserStore()));
	
		/* add listeners to user services building */
		synchronized (listeners) {
			// Listeners are attached before the request lifecycle service is set and before init
			// runs on the service.
			for (EventListener<UserEvent> listener : listeners) {
				userServices.addEventListener(listener);
			}
		}
				
		// Makes a new request lifecycle service per user service with the same context; the
		// factory must be set first, as it is used without a null check.
		userServices.setRequestLifecycleServices(requestServicesFactory.newRequestLifecycleServices(context));
				
		/* init the user services */
		userServices.init();
		return userServices;
	}
	
	public void setUserStoreFactory(UserStoreFactory userStoreFactory){
		// Writes the static field through this, so the value is shared with every instance and
		// with the builder's check.
		this.userStoreFactory = userStoreFactory;
	}
	
	public void setProjectStoreFactory(ProjectStoreFactory projectStoreFactory){
		this.projectStoreFactory = projectStoreFactory;
	}

	public void setPasswordResetManagerFactory(PasswordResetStoreFactory passwordResetManagerFactory) {
		this.passwordResetManagerFactory = passwordResetManagerFactory;
	}
	
	public void setAccountStoreFactory(AccountStoreFactory accountStoreFactory){
		this.accountStoreFactory = accountStoreFactory;
	}
	
	public void setCloudManager(CloudManager cm) {
		cloudManager = cm;
	}
	
	/**
	 * Sets the DomainStoreFactory to use.
	 * @param domainStoreFactory
	 */
	public void setDomainStoreFactory(DomainStoreFactory domainStoreFactory){
		this.domainStoreFactory = domainStoreFactory;
	}

	/**
	 * Sets the DeploymentStoreFactory to use.
	 * 
	 * @param deploymentStoreFactory
	 */
	public void setDeploymentStoreFactory(DeploymentStoreFactory deploymentStoreFactory){
		this.deploymentStoreFactory = deploymentStoreFactory;
	}
	
	/**
	 * Sets the ImageStoreFactory to use.
	 * 
	 * @param imageStoreFactory
	 */
	public void setImageStoreFactory(ImageStoreFactory imageStoreFactory){
		this.imageStoreFactory = imageStoreFactory;
	}
	
    /**
     * Sets the RequestLifecycleService Factory to use.
     * 
     * @param rlsFactory
     */
	public void setRequestLifecycleServicesFactory(RequestLifecycleServicesFactory rlsFactory) {
        // Static like the other dependencies, and needed on every newUserServices call.
        requestServicesFactory = rlsFactory;
    }
	
	public void addUserEventListener(EventListener<UserEvent> listener){
		// Only a listener whose event class is exactly UserEvent is stored and logged at finer
		// level; any other is dropped silently.
		if (listener.getEventClass() == UserEvent.class) {
			synchronized (listeners) {
				listeners.add(listener);
				Log.getInstance().finer("Registered listener: " + listener);
			}
		}	
	}

}
