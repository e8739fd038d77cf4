/*
 * Keeps one registry of request handlers, keyed by action id and shared by all instances through
 * static fields. It keeps each handler's enabled state for each owner in step with a request
 * store. Registration replays the stored states onto the handler, then stores and applies a
 * disabled state for each project and cloud group that has no stored entry. Owner creation and
 * removal reset or clear state across every registered handler, and the enable and disable methods
 * switch named actions for one owner. The three setters must run before register or any lifecycle
 * method, because those methods use the static factories and project services.
 */
package com.ibm.cfs.services.requests.osgi;

import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.requests.RequestHandler;
import com.ibm.cfs.persistence.factories.CloudGroupStoreFactory;
import com.ibm.cfs.persistence.factories.RequestStoreFactory;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.RequestStore;
import com.ibm.cfs.services.requests.Messages;
import com.ibm.cfs.services.requests.RequestHandlerManager;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSRequestHandlers implements RequestHandlerManager {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static RequestStoreFactory requestStoreFactory;
	private static CloudGroupStoreFactory cloudGroupStoreFactory;
	/**
	 * A synchronized map makes single calls thread-safe, but walking its views still needs the
	 * map's lock or a copy, as the methods below do.
	 */
	private static Map<String, RequestHandler> handlers = Collections.synchronizedMap(new HashMap<String, RequestHandler>());
	private static ProjectServices projectServices;

	@Override
	public void register(RequestHandler handler) {
		if (handler == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.handler.null"));
		}
		SystemAction systemAction = handler.getSystemAction();
		if (systemAction == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.action.null"));
		}
		String actionId = systemAction.getActionId();
		if (actionId == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.action.id.null"));
		}
		
		RequestStore requestStore = requestStoreFactory.newRequestStore();
		// A null owner id asks for the stored states of all owners of that type for this action,
		// as a map from owner id to enabled flag.
		Map<String,Boolean> cloudId2EnabledMap = requestStore.isHandlerEnabledForCloud(null, actionId);
		setHandlerEnablement("CLOUDGROUP", cloudId2EnabledMap, handler);
		Map<String, Boolean> projectId2EnabledMap = requestStore.isHandlerEnabledForProject(null, actionId);
		setHandlerEnablement("PROJECT", projectId2EnabledMap, handler);

		// Any project missing from the stored map is treated as new for this handler. For example,
		// a project with no stored row gets a false row saved and the handler disabled for it. The
		// map is also updated so a duplicate project in the list is handled only once.
		List<Project> projectList  = projectServices.getProjects();
		for(Project project: projectList) {
			if (project != null) {
				if (projectId2EnabledMap.get(project.getId()) == null) {
					projectId2EnabledMap.put(project.getId(), false);
   				    requestStore.saveHanlderState("PROJECT", project.getId(), handler.getSystemAction().getActionId(), false);
					handler.disable("PROJECT", project.getId());
				}
			}
		}
		
		CloudGroupStore cloudGroupStore = cloudGroupStoreFactory.newCloudGroupStore();
		List<CloudGroup> cloudGroups = cloudGroupStore.getCloudGroups();

		for(CloudGroup cloudGroup: cloudGroups) {
			if (cloudGroup != null) {
				if (cloudId2EnabledMap.get(cloudGroup.getId()) == null) {
					cloudId2EnabledMap.put(cloudGroup.getId(), false);
   				    requestStore.saveHanlderState("CLOUDGROUP", cloudGroup.getId(), handler.getSystemAction().getActionId(), false);
					handler.disable("CLOUDGROUP", cloudGroup.getId());
				}
			}
		}
		
		// The handler is published only after its states are applied. A later handler with the
		// same action id replaces this one.
		handlers.put(actionId, handler);
	}

	private void setHandlerEnablement(String ownerType,	Map<String, Boolean> ownerId2EnabledMap, RequestHandler handler) {
		for (String ownerId : ownerId2EnabledMap.keySet()) {
			// The Boolean is unboxed here, so a null value in the stored map would throw
			// NullPointerException.
			if (ownerId2EnabledMap.get(ownerId))
				handler.enable(ownerType, ownerId);
			else
				handler.disable(ownerType, ownerId);
		}
	}
	
	@Override
	public void createLifecycleActions(String ownerType, String ownerId) {
		// Looping over a copy avoids holding the map lock during store writes and avoids iterating
		// while register or unregister changes the map.
		for(RequestHandler handler:new ArrayList<>(handlers.values())){
			//by default all lifecycle actions are disabled on creation
			//specific actions must be explicitly enabled upon ownerId creation
			RequestStore requestStore = requestStoreFactory.newRequestStore();
			requestStore.saveHanlderState(ownerType, ownerId, handler.getSystemAction().getActionId(), false);
      		handler.disable(ownerType, ownerId);
		}
	}

	@Override
	public void unregister(RequestHandler handler) {
		if (handler == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.handler.null"));
		}
		SystemAction systemAction = handler.getSystemAction();
		if (systemAction == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.action.null"));
		}
		String actionId = systemAction.getActionId();
		if (actionId == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.action.id.null"));
		}
		
		// Only the registry entry goes; stored states stay, so registering again replays them.
		handlers.remove(actionId);
	}

	public void setRequestStoreFactory(RequestStoreFactory requestStoreFactory) {
		DSRequestHandlers.requestStoreFactory = requestStoreFactory;
	}


	@Override
	public void enableLifecycleForActions( String ownerType, String ownerId, List<String> actionIds) {
		RequestStore requestStore = requestStoreFactory.newRequestStore();
		for(String actionId: actionIds) {
			// An action id with no registered handler gives null from getByActionId, which throws
			// here. Ids earlier in the list stay enabled and saved.
			this.getByActionId(actionId).enable(ownerType,ownerId);
			requestStore.saveHanlderState(ownerType, ownerId, actionId, true);
		}
	}

	@Override
	public void disableLifecycleForActions( String ownerType, String ownerId, List<String> actionIds) {
		RequestStore requestStore = requestStoreFactory.newRequestStore();
		for(String actionId: actionIds) {
			this.getByActionId(actionId).disable(ownerType, ownerId);
			requestStore.saveHanlderState(ownerType, ownerId, actionId, false);
		}
	}

	@Override
	public List<SystemAction> getApprovableActions() {
		List<SystemAction> actions = new ArrayList<>();
		Collection<RequestHandler> values = DSRequestHandlers.handlers.values();
		// The values view is taken outside the lock but walked only while holding it, which the
		// synchronized map requires for iteration.
		synchronized (DSRequestHandlers.handlers) {
			for (RequestHandler requestHandler : values) {
				SystemAction action = requestHandler.getSystemAction();
				actions.add(action);
			}
		}
		return actions;
	}

	@Override
	public RequestHandler getByActionId(String actionId) {
		if(actionId == null){
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.action.id.null"));
		}
		return handlers.get(actionId);
	}

	@Override
	public Collection<RequestHandler> asCollection() {
		// Returns a live read-only view that reflects later registrations and removals rather than
		// a snapshot.
		return Collections.unmodifiableCollection(handlers.values());
	}
	
	@Override
	public void removeLifecycleActions(String ownerType, String ownerId) {
		RequestStore requestStore = requestStoreFactory.newRequestStore();
		// The null action id removes stored states for every action of this owner in one call.
		// Each handler then drops the owner itself.
		requestStore.removeHandler(ownerType, ownerId, null);
		for(RequestHandler handler:new ArrayList<>(handlers.values())){
			handler.unregisterActionForOwner(ownerType, ownerId);
		}
	}

	public void setProjectServicesFactory(ProjectServicesFactory projectServicesFactory) {
		// Built once with the system context, so register can list all projects.
		DSRequestHandlers.projectServices = projectServicesFactory.newProjectServices(CFSContext.SYSTEM_CONTEXT);
	}

	public void setCloudGroupStoreFactory(CloudGroupStoreFactory cloudGroupStoreFactory) {
		DSRequestHandlers.cloudGroupStoreFactory = cloudGroupStoreFactory;	
	}
}
