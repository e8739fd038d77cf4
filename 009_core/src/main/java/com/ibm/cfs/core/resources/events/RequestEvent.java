package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.requests.Request;

import java.util.Locale;

/**
 * Any event relating to request resources.
 */
public class RequestEvent extends Event<Request> {

	/**
	 * Enum which specifies actions that can take place
	 */
	public enum Action implements SystemAction {
		/** A request has been created */
		REQUEST_CREATION,
		/** A request has been approved */
		REQUEST_APPROVAL,
		/** A request has been denied */
		REQUEST_DENIAL,
		/** A request has been withdrawn */
		REQUEST_WITHDRAWAL,
		/** A comment has been added to a request */
		REQUEST_COMMENT_ADD,

		/** A request has been reopened */
		REQUEST_REOPEN;

		@Override
		public String getActionId() {
			// Uses the constant's name as an id that does not depend on the locale;
			// SystemActionLookup maps it back with valueOf.
			return this.name();
		}

		@Override
		public String toString() {
			// The text is localized and can differ between locales; use getActionId where a stable
			// value is needed.
			return this.toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {
			// The key is, for example, "Action.REQUEST_DENIAL", without the event class name.
			String key = this.getClass().getSimpleName() + "." + this.name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	private final Action action;

	/**
	 * Constructor
	 * 
	 * @param source
	 *            - The {@link Request} acting in the event
	 * @param action
	 *            - The action taking place
	 * @param context
	 *            - The CFSContext
	 */
	public RequestEvent(Request source, Action action, CFSContext context) {
		super(source, action, context);
		this.action = action;
	}

	@Override
	public Action getAction() {
		return this.action;
	}

	@Override
	public String toString() {
		return Messages.getInstance().getString("tostring.requestevent",
				new Object[] { this.getAction(), this.getEventSource().getId() });
	}

}
