package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.MetricInfo;

import java.util.Locale;

public class MeteringEvent extends Event<MetricInfo> {
	/**
	 * Each constant needs a message entry keyed "Action.<NAME>", e.g. "Action.METERING_START".
	 */
	public static enum Action implements SystemAction {
		METERING_START,
		METERING_UPDATE_BEGIN,
		METERING_UPDATE_END,
		METERING_END,
		;

		@Override
		public String getActionId() {
			// The constant name is the action id, so renaming changes the id.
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
	 * Creates a new metering event
	 *
	 * @param source MetricInfo the event it is originated.
	 * @param action MeteringEvent.Action that originated the event
	 * @param context CFSContext where the event is created.
	 */
	public MeteringEvent(final MetricInfo source, final Action action, final CFSContext context) {
		super(source, action, context);
		// The action is kept in its own enum type so getAction needs no cast.
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	@Override
	public String toString() {
		return Messages.getInstance().getString("tostring.billingevent",getAction(),getEventSource().getId());	
	}

}
