package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.billing.Account;

import java.util.Locale;

public class BillingEvent extends Event<Account> {

	public static enum Action implements SystemAction {
		//User-triggered actions
		ACCOUNT_CREATION,
		ACCOUNT_DELETION,
		
		BILL_CREATION,
		
		ACCOUNT_PAYMENT,
		ACCOUNT_CREDIT,
		
		//System actions
		ACCOUNT_DELINQUENCY_CHANGE,
		DELINQUENCY_ACTION_TAKEN,		
		ACCOUNT_LOW_ON_FUNDS,
		
		ACCOUNT_BROWSE,
		
		;

		@Override
		public String getActionId() {
			// The id is the constant name, so renaming a constant changes its id.
			return name();
		}

		@Override
		public String toString() {
			// Passes no locale and leaves the choice of locale to Messages.
			return toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {

			// The key is the nested enum's simple name plus the constant, e.g.
			// "Action.ACCOUNT_CREATION". Every Action enum shares the "Action." prefix, so equal
			// constant names share one message.
			String key = getClass().getSimpleName() + "." + name();
			return Messages.getInstance().getString(locale,key);
		}
	}

	private final Action action;

	/**
	 * Creates a new billing event
	 * 
	 * @param account Account the event it is originated.
	 * @param action BillingEvent.Action that originated the event
	 * @param context CFSContext where the event is created.
	 */
	public BillingEvent(final Account account, final BillingEvent.Action action, final CFSContext context) {
		super(account, action, context);
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	@Override
	public String toString() {
		// Throws if the event source is null.
		return Messages.getInstance().getString("tostring.billingevent",getAction(),getEventSource().getId());	
	}

}
