/*
 * Builds DomainServicesImpl objects that share one store factory, one cloud manager and a list of
 * registered domain event listeners. The store factory and cloud manager are static, so a setter
 * on any instance changes what every instance uses. A caller without a cloud gets the manager's
 * deployment cloud. Each new service then receives copies of the listeners registered so far, the
 * domain role checker and a synchronize delegate built from that cloud's access service and a
 * fresh domain store. The builder returns an instance only once some instance has set the store
 * factory.
 */
package com.ibm.cfs.services.base.factories.impl.internal;

import com.ibm.cfs.app.roles.RoleCheckerFactory;
import com.ibm.cfs.app.services.DomainServices;
import com.ibm.cfs.app.services.DomainServicesFactory;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.DomainEvent;
import com.ibm.cfs.persistence.factories.DomainStoreFactory;
import com.ibm.cfs.services.base.delegates.DomainSynchronizeDelegete;
import com.ibm.cfs.services.base.impl.internal.DomainServicesImpl;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * DomainServicesFactory implementation. Constructs and initializes DomainServices from
 * the given DomainStoreFactory and a list of DomainEventListeners.
 *
 */
public class DomainServicesFactoryImpl implements DomainServicesFactory{
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    private static DomainStoreFactory domainStoreFactory;
    /**
     * Guarded by its own monitor because listeners may be registered while services are being
     * built; a listener added later does not reach services already made.
     */
    private final List<EventListener<DomainEvent>> listeners = new ArrayList<EventListener<DomainEvent>>();
    private final RoleCheckerFactory roleCheckerFactory = new RoleCheckerFactory();
    private static CloudManager cloudManager;
    
    
    public DomainServicesFactoryImpl(){}
    

    /**
     * Sets the DomainStoreFactory to use.
     * 
     * @param domainStoreFactory
     */
    /**
     * DS binds the proxy before this factory is used, so the project and user factories that
     * DomainServicesImpl reads from it are set.
     */
    public void setDSProxy(com.ibm.cfs.services.base.ds.internal.DSProxy proxy) {
    }

    public void setDomainStoreFactory(DomainStoreFactory domainStoreFactory){
        // Writes the static field through this, so the value is shared by all instances and is
        // what the builder's null check reads.
        this.domainStoreFactory = domainStoreFactory;
    }
    
    public DomainServices newDomainServices(CFSContext context){
        Cloud cloud = cloudManager.getDeploymentCloud();
        return newDomainServices(context,cloud);
    }
    
    /**
     * Constructs a DomainService 
     * @return
     */
    public DomainServices newDomainServices(CFSContext context, Cloud cloudManager) {
        DomainServicesImpl domainServices = new DomainServicesImpl( this.domainStoreFactory, context, cloudManager);
        
        synchronized (listeners) {
            for (EventListener<DomainEvent> listener : listeners) {
                domainServices.addEventListener(listener);
            }
        }
        
        domainServices.setDomainRoleChecker(roleCheckerFactory.getDomainRoleChecker());
        // Here cloudManager is the Cloud parameter, which hides the static CloudManager field, so
        // the delegate uses the access service of the cloud passed in, together with a new domain
        // store.
        domainServices.setDomainSynchronizeDelegate(new DomainSynchronizeDelegete(cloudManager.getAccessService(), domainStoreFactory.newDomainStore()));
        
        return domainServices;
    }
    
    /**
     * Creates a new DomainServicesFactoryBuilder to setup a
     * DomainServicesFactory instance.
     * 
     * @return
     */
    public static DomainServicesFactoryBuilder getBuilder() {
        return new DomainServicesFactoryBuilder();
    }
    
    /**
     * DomainServicesFactoryBuilder to create DomainServicesFactory.
     * Requires a DomainStoreFactory to be set.
     * 
     */
    public static class DomainServicesFactoryBuilder{
        
        public DomainServicesFactoryBuilder(){}
        
        /**
         * Creates a new instance of a DomainServicesFactory.
         * 
         * @return
         */
        public DomainServicesFactoryImpl getInstance(){
            DomainServicesFactoryImpl instance = new DomainServicesFactoryImpl();
            
            // The instance is created before the check, but it is returned only when a domain
            // store factory has already been set on some instance.
            if(domainStoreFactory == null){
                throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.domainservicesfactory.no.domain.store.available"));
            }
            return instance;
        }
        

    }

    public void addDomainEventListener(EventListener<DomainEvent> listener){
        // Only a listener whose event class is exactly DomainEvent is kept; any other, including
        // one for a subclass event type, is dropped without notice.
        if (listener.getEventClass() == DomainEvent.class) {
            synchronized (listeners) {
                listeners.add(listener);
                Log.getInstance().finer("Registered listener: " + listener);
            }
        }        
    }
        
    public void setCloudManager(CloudManager cm) {
        cloudManager = cm; 
    }
}
