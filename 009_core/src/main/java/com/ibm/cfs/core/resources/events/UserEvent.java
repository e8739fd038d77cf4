package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.User;

import java.util.Locale;

/**
 * Any event relating to user resources/usage.
 */
public class UserEvent extends Event<User> {
	/** The action that is taking place */
	private final Action action;

	/**
	 * Enum which specifies actions that can take place
	 */
	public enum Action implements SystemAction {
		/** A User has been created */
		USER_CREATION,

		/** A User has been updated */
		USER_UPDATE,

		/** A User has been deleted */
		USER_DELETION,

		/** A User has been requested */
		USER_ACCESS_REQUEST,

		/** A password reset has been requested */
		USER_PASSWORD_RESET_REQUEST,

		/** Admin auth has been granted to a user */
		ADMIN_AUTH_GRANTED,

		/** Admin auth has been revoked from a user */
		ADMIN_AUTH_REVOKED;

		@Override
		public String getActionId() {
			// Returns the constant's name; unlike toString, it does not depend on the locale.
			return this.name();
		}

		@Override
		public String toString() {
			return this.toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {
			// The key uses only the nested enum's simple name, for example
			// "Action.ADMIN_AUTH_GRANTED"; the other event enums share the same "Action." prefix.
			String key = this.getClass().getSimpleName() + "." + this.name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param source
	 *            - The {@link User} acting in the event
	 * @param action
	 *            - The action taking place
	 * @param context
	 *            - The CFSContext
	 */
	public UserEvent(User source, Action action, CFSContext context) {
		super(source, action, context);
		// Stored as Action so that getAction can return it without a cast.
		this.action = action;
	}

	@Override
	public Action getAction() {
		return this.action;
	}

	@Override
	public String toString() {
		return Messages.getInstance().getString("tostring.userevent",
				new Object[] { this.getAction(), this.getEventSource().getId() });
	}

}
