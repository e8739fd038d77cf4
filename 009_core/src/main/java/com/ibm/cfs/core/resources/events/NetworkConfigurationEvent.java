package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.NetworkConfiguration;

import java.util.Locale;

public class NetworkConfigurationEvent extends Event<NetworkConfiguration> {

	/**
	 * Each constant resolves its text from "Action.<NAME>", e.g.
	 * "Action.NETWORK_CONFIGURATION_UPDATE".
	 */
	public static enum Action implements SystemAction {
		NETWORK_CONFIGURATION_CREATION,
		NETWORK_CONFIGURATION_UPDATE,
		NETWORK_CONFIGURATION_DELETION,
		;

		@Override
		public String getActionId() {
			// The action id is the constant name; renaming a constant changes the id.
			return name();
		}

		@Override
		public String toString() {
			return toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {

			String key = getClass().getSimpleName() + "." + name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	private final Action action;

	/**
	 * Creates a new Network Configuration event
	 * 
	 * @param networkConfig Network Configuration the event it is originated.
	 * @param action NetworkConfigurationEvent.Action that originated the event
	 * @param context CFSContext where the event is created.
	 */
	public NetworkConfigurationEvent(final NetworkConfiguration networkConfig, final Action action, final CFSContext context) {
		super(networkConfig, action, context);
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	@Override
	public String toString() {
		// Formats the action and the configuration's id; the source must be non-null.
		return Messages.getInstance().getString("tostring.networkconfigurationevent",getAction(),getEventSource().getId());	
	}

}
