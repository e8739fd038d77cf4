/*
 * Tracks an on/off flag per owner for a request handler, keeping cloud-group and project owners in
 * separate maps keyed by owner id. enable and disable create or update a flag, isEnabled reads it,
 * and unregisterActionForOwner drops it. Owner types are matched ignoring case.
 */
package com.ibm.cfs.services.cloud.requests.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.requests.RequestHandler;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractRequestHandler implements RequestHandler {

	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Computed once, at class load, from a new Deployment's resource type.
	 */
	public static final String DEPLOYMENT_PARAMETER = new Deployment().getResourceType();
	
	
	/**
	 * Holds CLOUDGROUP flags; reads and removals also land here for any type other than PROJECT.
	 */
	private Map<String, AtomicBoolean> cloudId2EnabledMap = new HashMap<String, AtomicBoolean>();
	private Map<String, AtomicBoolean> projectId2EnabledMap = new HashMap<String, AtomicBoolean>();
	

	public void disable(String ownerType, String ownerId) {
		setHandlerEnablement(ownerType, ownerId, false);
	}

	public void enable(String ownerType, String ownerId) {
		setHandlerEnablement(ownerType, ownerId, true);
	}
	
	private void setHandlerEnablement(String ownerType, String ownerId, boolean isEnabled) {
		Map<String, AtomicBoolean> tempMap = null;
		// Any other owner type leaves tempMap null, so nothing is stored.
		if(ownerType.equalsIgnoreCase("CLOUDGROUP"))
			tempMap = cloudId2EnabledMap;
		else if(ownerType.equalsIgnoreCase("PROJECT"))
			tempMap = projectId2EnabledMap;
		
		if(tempMap!=null)
		{
			// An existing flag is updated in place rather than replaced.
			AtomicBoolean enabled = tempMap.get(ownerId);
			if (enabled != null)
				enabled.set(isEnabled);			
			else
				tempMap.put(ownerId, new AtomicBoolean(isEnabled));
		}
	}

	/**
	 * Gives null, not false, when no flag was set; isEnabled("project", "p1") before any enable
	 * returns null.
	 */
	public Boolean isEnabled(String ownerType, String ownerId) {
		Map<String, AtomicBoolean> tempMap = null;
		if(ownerType.equalsIgnoreCase("PROJECT"))
			tempMap = projectId2EnabledMap;
		else
			tempMap = cloudId2EnabledMap;
		
		AtomicBoolean enabled = tempMap.get(ownerId);
		if (enabled != null)
			return new Boolean(enabled.get());
		return null;
	}

	public void unregisterActionForOwner(String ownerType, String ownerId) {
		Map<String, AtomicBoolean> tempMap = null;
		if(ownerType.equalsIgnoreCase("PROJECT"))
			tempMap = projectId2EnabledMap;
		else
			tempMap = cloudId2EnabledMap;
		
		tempMap.remove(ownerId);
	}
	
	public boolean isVisible(){
		return true;
	}

}
