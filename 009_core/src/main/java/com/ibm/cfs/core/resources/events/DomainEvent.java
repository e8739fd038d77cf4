package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Domain;

import java.util.Locale;

public class DomainEvent extends Event<Domain> {

	/**
	 * Message keys take the form "Action.<NAME>", e.g. "Action.DOMAIN_UPDATE", shared with every
	 * other Action enum of that name.
	 */
	public static enum Action implements SystemAction {
		DOMAIN_CREATION,
		DOMAIN_DELETION,
		DOMAIN_GET_BY_NAME,
		DOMAIN_GET_BY_ID,
		DOMAIN_GET_ALL,
		DOMAIN_GET_ENABLED,
		DOMAIN_UPDATE		
		;

		@Override
		public String getActionId() {
			// The constant name is the action id, so renaming a constant changes the id.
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
	 * Creates a new domain event
	 * 
	 * @param source Domain the event it is originated.
	 * @param action DomainEvent.Action that originated the event
	 * @param context CFSContext where the event is created.
	 */
	public DomainEvent(final Domain source, final Action action, final CFSContext context) {
		super(source, action, context);
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	@Override
	public String toString() {
		// Formats the action and the domain's id; a null source throws here.
		return Messages.getInstance().getString("tostring.domainevent",getAction(),getEventSource().getId());	
	}

}
