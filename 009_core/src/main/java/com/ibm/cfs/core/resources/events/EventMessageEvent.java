package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.EventMessage;

import java.util.Locale;

public class EventMessageEvent extends Event<EventMessage> {

	public static enum Action implements SystemAction {
		/**
		 * Sole action; its message key is "Action.EVENT_MESSAGE_GET_BY_DOMAIN_ID".
		 */
		EVENT_MESSAGE_GET_BY_DOMAIN_ID
		
		;

		@Override
		public String getActionId() {
			// The action id is the constant name, so renaming changes the id.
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
	 * Creates a new Event Message event
	 * 
	 * @param source EventMessage the event it is originated.
	 * @param action EventMessageEvent.Action that originated the event
	 * @param context CFSContext where the event is created.
	 */
	public EventMessageEvent(final EventMessage source, final Action action, final CFSContext context) {
		super(source, action, context);
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	@Override
	public String toString() {
		// Formats the action with the source's id; the source must be non-null.
		return Messages.getInstance().getString("tostring.eventmessageevent",getAction(),getEventSource().getId());	
	}

}
