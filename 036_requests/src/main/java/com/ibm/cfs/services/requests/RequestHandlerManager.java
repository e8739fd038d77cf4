/*
 * Contract for a registry of request handlers looked up by action id, which also lists approvable
 * actions, switches an approval lifecycle on or off for given action ids, and creates or removes a
 * lifecycle's actions per request type.
 */
package com.ibm.cfs.services.requests;

import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.requests.RequestHandler;

import java.util.Collection;
import java.util.List;

public interface RequestHandlerManager {

	public void register(RequestHandler handler);
	
	public void unregister(RequestHandler handler);
	
	public List<SystemAction> getApprovableActions();
	
	public RequestHandler getByActionId(String actionId);

	public Collection<RequestHandler> asCollection();
	
	public void enableLifecycleForActions(String requestType, String lifecycleName, List<String> actionIds);
	
	public void disableLifecycleForActions(String requestType, String lifecycleName, List<String> actionIds);
	
	public void createLifecycleActions(String type, String lifecycleName);
	
	public void removeLifecycleActions(String type, String lifecycleName);
}
