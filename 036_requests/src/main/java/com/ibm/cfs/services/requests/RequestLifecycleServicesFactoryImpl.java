/*
 * Builds a RequestLifecycleServicesImpl for each caller context, wiring in a new request store, a
 * new user store, project services made for that context, and every listener registered so far.
 * The factories and the listener list are static, so all instances share them, and the three
 * setters must run before newRequestLifecycleServices.
 */
package com.ibm.cfs.services.requests;

import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.RequestEvent;
import com.ibm.cfs.persistence.factories.RequestStoreFactory;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.persistence.stores.RequestStore;

import java.util.ArrayList;
import java.util.List;

public class RequestLifecycleServicesFactoryImpl implements
		RequestLifecycleServicesFactory {
	private static RequestStoreFactory requestStoreFactory;
	private static ProjectServicesFactory projectServiceFactory;
	/**
	 * Shared by all instances and guarded by synchronizing on the list itself.
	 */
	private static List<EventListener<RequestEvent>> listeners = new ArrayList<EventListener<RequestEvent>>();
	private static UserStoreFactory userStoreFactory;

	@Override
	public RequestLifecycleServices newRequestLifecycleServices(CFSContext ctx) {
		RequestStore requestStore = requestStoreFactory.newRequestStore();
		RequestLifecycleServicesImpl service = new RequestLifecycleServicesImpl(
				ctx, requestStore);
		service.setUserStore(userStoreFactory.newUserStore());
		service.setProjectServices(projectServiceFactory.newProjectServices(ctx));

		// A listener registered after this point is not attached to the service returned here.
		synchronized (listeners) {
			for (EventListener<RequestEvent> listener : listeners) {
				service.addEventListener(listener);
			}
		}

		return service;
	}

	public void addRequestEventListener(EventListener<RequestEvent> listener) {
		// Only listeners whose event class is exactly RequestEvent are kept; others, including
		// subclass listeners, are dropped without notice.
		if (listener.getEventClass() == RequestEvent.class) {
			synchronized (listeners) {
				listeners.add(listener);
				Log.getInstance().finer(
						"Registered request lifecycle services listener for "
								+ this.getClass().getSimpleName() + ": "
								+ listener);
			}
		}

	}

	public void setUserStoreFactory(UserStoreFactory userStoreFactory) {
		// Writes a static field, so the last call on any instance applies to all.
		this.userStoreFactory = userStoreFactory;
	}

	public void setProjectServicesFactory(ProjectServicesFactory requestServicesFactory) {
		this.projectServiceFactory = requestServicesFactory;
	}
	
	public void setRequestStoreFactory(RequestStoreFactory requestStoreFactory) {
		this.requestStoreFactory = requestStoreFactory;
	}
}
