/*
 * Reacts to billing events by first writing an event-log entry and then sending the matching
 * notification, with the event's action choosing both the message key and the notification call.
 * notify drives the switch, and logBillingEvent builds an EventLogger for each call and picks the
 * interested parties and participants by action. A NotificationException is caught and logged as a
 * warning. An IllegalArgumentException from the participant checks leaves notify to its caller.
 * Actions not listed in the switch are ignored.
 */
package com.ibm.cfs.services.base.listeners;

import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.app.services.NotificationServices;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.DelinquencyPolicy;
import com.ibm.cfs.core.resources.events.BillingEvent;
import com.ibm.cfs.services.base.factories.impl.internal.EventServicesFactoryImpl;
import com.ibm.cfs.services.base.impl.internal.NotificationServicesImpl;
import com.ibm.cfs.services.base.internal.EventLogger;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * CFS listener for billing events.
 */
public class BillingEventsListener implements EventListener<BillingEvent> {
	

	/**
	 * Built directly from the base implementation, not looked up through a factory as the event
	 * services are.
	 */
	private NotificationServices notifications = new NotificationServicesImpl();
	/**
	 * Reassigned on every logBillingEvent call; it only carries the looked-up factory to the
	 * EventLogger built right after.
	 */
	private EventServicesFactory eventServicesFactory;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * Sends notifications upon incoming Billing Events.
	 */
	@Override
	public void notify(final BillingEvent event) {
		
		Log.getInstance().finer(new StringBuilder("Processing billing event by Base services: ").append(event).toString());
		
		try {
			// In each case logging comes before notifying, so a failing notification does not stop
			// the log entry.
			switch (event.getAction()) {
			case ACCOUNT_CREATION:
				logBillingEvent(event, "account.created");
				this.notifications.notifyAboutNewAccount(event);
				break;
			case ACCOUNT_DELETION:
				logBillingEvent(event, "account.deleted"); 
				this.notifications.notifyAboutDeletedAccount(event);
				break;
			case BILL_CREATION:
				logBillingEvent(event, "bill.created");
				this.notifications.notifyAboutNewBill(event);
				break;
			case ACCOUNT_PAYMENT:
				logBillingEvent(event, "event.payment.received");
				this.notifications.notifyAboutPaymentReceived(event);
				break;
			case ACCOUNT_CREDIT:
				logBillingEvent(event, "event.credit.received");
				// Credits reuse the payment-received notification; only the log key tells the two
				// apart.
				this.notifications.notifyAboutPaymentReceived(event);
				break;
			case ACCOUNT_DELINQUENCY_CHANGE:
				logBillingEvent(event, "event.delinquency.changed");
				this.notifications.notifyAboutDelinquencyChange(event);
				break;
			case DELINQUENCY_ACTION_TAKEN:
				// Checked before logging, so a malformed delinquency event is neither logged nor
				// notified, and the NotificationException catch below does not cover the resulting
				// exception.
				assertDelinquencyActionParticipants(event);
				logBillingEvent(event, "event.delinquency.policy.action.taken");
				this.notifications.notifyAboutDelinquencyPolicyExecuted(event);
				break;
			case ACCOUNT_LOW_ON_FUNDS:
				logBillingEvent(event, "account.threshold");
				this.notifications.notifyAboutAccountBalanceThreshold(event);
				break;
			default:
				break;
			}
		} catch (final NotificationException e) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.billingeventslistener.unable.send.notification", new Object[] {event, e.getMessage()}));
		}
	}
	
	/**
	 * Asserts that the event participants for a DELINQUENCY_ACTION_TAKEN event
	 * are formatted as expected, otherwise throws an IllegalArgumentException.
	 */
	private void assertDelinquencyActionParticipants(final BillingEvent event) {
		// The expected shape is exactly [policy, account]; a list of one or three items fails
		// here, before any type check.
		if (event.getEventParticipants().size() != 2) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.invalid.event.participants"));
		}
		if (!(event.getEventParticipants().get(0) instanceof DelinquencyPolicy)) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.first.participant.not.policy"));
		}
		if (!(event.getEventParticipants().get(1) instanceof Account)) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.second.participant.not.policy"));
		}
	}


	/**
	 * If the factory lookup fails, the event is skipped with a warning rather than rethrown, so
	 * notify still sends the notification.
	 */
	private void logBillingEvent(final BillingEvent event, final String eventKey) {
		
		try {
			this.eventServicesFactory =  EventServicesFactoryImpl.getBuilder().getInstance();
		} catch (final Exception e) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.billingeventslistener.disable.logging", new Object[] {e.getMessage()}));
			//no recover logging from here
			return ;
		}
		
		// This is a system fired event, thus we must query the event source and/or participants to 
		// get the event initiator and interested parties
		final CFSContext context = event.getContext();
		
		final EventLogger eventLogger = new EventLogger(this.eventServicesFactory.newEventServices(context), context);
				
		
		final List<Resource> participantList = event.getEventParticipants();
		// Stays null only on the branches that return early; both remaining branches fill it
		// before logUserEvent.
		Resource[] participants = null;
		
		// for bill creation the first participant is the bill
        if (event.getAction() == BillingEvent.Action.BILL_CREATION) {
        	Bill bill = null;
        	try {
        		// A first participant that is not a Bill is rethrown as an
        		// IllegalArgumentException that names the event and the participant's class, in
        		// the context's locale.
        		bill = (Bill)participantList.get(0);
        	}catch(final ClassCastException e) {
        		final Locale locale = event.getContext().getLocale();
        		final String simpleName = participantList.get(0).getClass().getSimpleName();
        		final String msg = Messages.getInstance().getString(locale, "illegal.argument.exception.wrong.particiapant", new Object[] {event, simpleName});
        		throw new IllegalArgumentException(msg);
        	}
        	final User buyer = bill.getConsumer().getBuyer();
        	// Bill events list the event source, the bill and the buyer of the bill's consumer, in
        	// that order.
        	participants = new Resource[] {(Resource)event.getEventSource(), bill, buyer}; 
		} else if ((event.getAction() == BillingEvent.Action.ACCOUNT_PAYMENT ) || 
			       (event.getAction() == BillingEvent.Action.ACCOUNT_DELINQUENCY_CHANGE ) ||
			       (event.getAction() == BillingEvent.Action.ACCOUNT_LOW_ON_FUNDS) ||
			       (event.getAction() == BillingEvent.Action.ACCOUNT_CREDIT)) {
        	// Interested parties are the source's members plus its owner, with no deduplication.
        	// No originator is passed, so EventLogger falls back to the context user or the
        	// unknown user.
        	final List<String> interestedPartyIds = new ArrayList<String>(User.getUserIds(event.getEventSource().getMembers()));
        	interestedPartyIds.add(event.getEventSource().getOwner().getId());
			eventLogger.logEvent(eventKey, interestedPartyIds, (Resource)event.getEventSource());
			return;
        } else if (event.getAction() == BillingEvent.Action.DELINQUENCY_ACTION_TAKEN ) {
        	final List<String> interestedPartyIds = new ArrayList<String>(User.getUserIds(event.getEventSource().getMembers()));
        	interestedPartyIds.add(event.getEventSource().getOwner().getId());
			// Same party list as above, but every participant (policy, then account) is logged
			// instead of only the source.
			eventLogger.logEvent(eventKey, interestedPartyIds, event.getEventParticipants().toArray(new Resource[0]));
			return;
        } else {
        	// Account creation and deletion reach this branch and log only the event source.
        	participants = new Resource [] {(Resource)event.getEventSource()};
        }
        
		// logUserEvent takes the interested parties from the users of the context's domain plus
		// the context user.
		eventLogger.logUserEvent(eventKey, participants);
	}
	
	@Override
	public Class<BillingEvent> getEventClass() {
		return BillingEvent.class;
	}
	
	@Override
	public String toString() {
		return MESSAGES.getString("toString.billingeventslistener");
	}
}
