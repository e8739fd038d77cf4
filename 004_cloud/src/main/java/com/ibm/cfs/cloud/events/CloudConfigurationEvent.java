/*
 * Carries a change to a cloud configuration through the core event mechanism, tagged with one
 * action from a fixed set and, optionally, the cloud involved. The action goes to the base event
 * and is also kept here, so getAction can return it as the typed enum. Each action's display text
 * comes from the cloud message bundle.
 */
package com.ibm.cfs.cloud.events;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.util.nls.Localizable;

import java.util.Locale;

public class CloudConfigurationEvent extends Event<CloudConfiguration> {
	public enum Action implements Localizable, SystemAction
	{
		CONFIGURATION_UPDATED, CONFIGURATION_STATE_CHANGED, 
		CLOUD_SWITCH, CLOUD_LOADED, CLOUD_CREATED, CLOUD_REMOVE,
		CLOUD_REMOVE_COMPLETE, CLOUD_DEPLOYMENTS_SYNC_COMPLETE,
		CLOUD_APPLIANCES_SYNC_COMPLETE, CLOUD_SYNC_COMPLETE, CLOUD_RESUME, CLOUD_Certificate_GET;
		public String getActionId() { return name(); }		
		public String toString() { return toLocalizedString(null); }		
		public String toLocalizedString(Locale locale) {
			// The key is built from the enum's simple name and the constant name, so CLOUD_SWITCH
			// looks up "Action.CLOUD_SWITCH".
			String key = getClass().getSimpleName() + "." + name();
			return Messages.getInstance().getString(locale, key);
		}
	}
	
	private final Action action;
	private final Cloud cloud;
	
	public CloudConfigurationEvent(CloudConfiguration config, Action action, CFSContext context) {
		super(config, action, context);
		this.action = action;
		// With this constructor getCloud returns null, so callers must handle a missing cloud.
		this.cloud=null;
	}
	
	public CloudConfigurationEvent(CloudConfiguration config, Action action, CFSContext context, Cloud cloud) {
		super(config, action, context);
		this.action = action;
		this.cloud=cloud;
	}
	
	public Action getAction() {
		return action;
	}
	
	public Cloud getCloud(){
		return cloud;
	}

	public String toString() {
		// The source id printed here comes from the CloudConfiguration passed to the constructor.
		return Messages.getInstance().getString("tostring.cloudconfigurationevent",
				new Object[] { getAction(), getEventSource().getId() });
	}

}
