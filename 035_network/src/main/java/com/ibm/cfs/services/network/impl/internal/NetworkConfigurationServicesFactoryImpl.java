/*
 * Builds network configuration service objects and hands each one a snapshot of the registered
 * event listeners. Each call to newNetworkConfigurationServices creates fresh stores from the
 * injected store factories and combines them with the injected cloud manager and the caller's
 * context. It then attaches every listener registered so far and runs init. All three setters must
 * be called before the first service is requested. The listener list is shared across threads and
 * guarded by synchronizing on the list itself.
 */
package com.ibm.cfs.services.network.impl.internal;

import com.ibm.cfs.app.services.NetworkConfigurationServices;
import com.ibm.cfs.app.services.NetworkConfigurationServicesFactory;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.NetworkConfigurationEvent;
import com.ibm.cfs.persistence.factories.ImageStoreFactory;
import com.ibm.cfs.persistence.factories.NetworkConfigurationStoreFactory;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.NetworkConfigurationStore;
import com.ibm.cfs.services.network.internal.Log;

import java.util.ArrayList;
import java.util.List;

public class NetworkConfigurationServicesFactoryImpl implements NetworkConfigurationServicesFactory {

	private NetworkConfigurationStoreFactory configurationStoreFactory;
	private ImageStoreFactory imageStoreFactory;
	
	private List<EventListener<NetworkConfigurationEvent>> listeners = new ArrayList<EventListener<NetworkConfigurationEvent>>();
	
	/**
	 *  @see com.ibm.cfs.app.services.NetworkConfigurationServicesFactory#newNetworkConfigurationServices(com.ibm.cfs.core.resources.CFSContext)
	 */
	public NetworkConfigurationServices newNetworkConfigurationServices(CFSContext context) {
		// If either setter has not run, the factory field is null and this call fails with a
		// NullPointerException.
		NetworkConfigurationStore configurationStore = configurationStoreFactory.newNetworkConfigurationStore(); 
		ImageStore imageStore = imageStoreFactory.newImageStore();   
				
		NetworkConfigurationServicesImpl configurationServicesImpl = new NetworkConfigurationServicesImpl(configurationStore, imageStore, cloudManager, context);
		
		// The lock stops a concurrent add from changing the list mid-iteration. Listeners added
		// after this copy never reach this instance.
		synchronized (listeners) {
			for(EventListener<NetworkConfigurationEvent> listener: listeners){
				configurationServicesImpl.addEventListener(listener);
			}
		}
		
		// init runs only after all listeners known at this point are attached.
		configurationServicesImpl.init();
		
		return configurationServicesImpl;
	}

	/**
	 *  @see com.ibm.cfs.app.services.NetworkConfigurationServicesFactory#resetNetworkConfigurationServices(com.ibm.cfs.core.resources.CFSContext)
	 */
	public void resetNetworkConfigurationServices(CFSContext context) {
		// The context argument is unused; the reset acts through a static method of the
		// implementation class.
		NetworkConfigurationServicesImpl.reset();
	}

	/**
	 * Injection
	 * @param configurationStoreFactory the configurationStoreFactory to set
	 */
	public void setConfigurationStoreFactory(NetworkConfigurationStoreFactory configurationStoreFactory) {
		this.configurationStoreFactory = configurationStoreFactory;
	}
	
	/**
	 * Injection: 
	 * @param imageStoreFactory the imageStoreFactory to set
	 */
	public void setImageStoreFactory(ImageStoreFactory imageStoreFactory) {
		this.imageStoreFactory = imageStoreFactory;
	}
	
	// Injection
	private CloudManager cloudManager;
	
	/**
	 * @param cloudManager the cloudManager to set
	 */
	public void setCloudManager(CloudManager cloudManager) {
		this.cloudManager = cloudManager;
	}

	/**
	 *  @see com.ibm.cfs.app.services.NetworkConfigurationServicesFactory#addNetworkConfigurationEventListener(com.ibm.cfs.core.events.EventListener)
	 */
	public void addNetworkConfigurationEventListener(EventListener<NetworkConfigurationEvent> listener) {
		// This is an exact class identity test, so a listener reporting a subclass or another
		// event class is dropped without any log entry.
		if(listener.getEventClass() == NetworkConfigurationEvent.class){
			synchronized (listeners) {
				listeners.add(listener);
				Log.getInstance().finer("Registered listener: " + listener);
			}
		}
		
	}

}
