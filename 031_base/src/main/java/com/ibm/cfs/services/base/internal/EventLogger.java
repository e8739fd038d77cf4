package com.ibm.cfs.services.base.internal;

import com.ibm.cfs.app.services.EventServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.services.base.factories.impl.internal.UserServicesFactoryImpl;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Facility that helps log events using an underlying event services.
 */
public class EventLogger {

	private static final ProductInfo PRODUCT_INFO = ProductInfo.getInstance();
	private final EventServices eventServices;
	private final CFSContext context;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * Creates an event logger.
	 * @param eventServices the event services
	 * @param context the context
	 */
	public EventLogger(final EventServices eventServices, final CFSContext context) {
		// The event services are required, and a null here is rejected at construction time.
		if (eventServices == null) {
    		throw new IllegalArgumentException(MESSAGES.getString(context.getLocale(),"illegal.argument.exception.eventlogger.eventservice.null"));
		}
		this.eventServices = eventServices;
		this.context = context;
	}

	/**
	 * Logs an event.
	 * @param messageKey the event message key
	 * @param interestedPartiesIds the users who are interested in this event
	 * @param eventParticipants the resources that participated in this event
	 */
	public void logEvent(final String messageKey, final Collection<String> interestedPartiesIds, final Resource... eventParticipants) {
		// No originator is given, so the other overload uses the context user, or UNKNOWN_USER if
		// there is none.
		logEvent(messageKey, null, interestedPartiesIds, eventParticipants);
	}
	
	/**
	 * Logs an event.
	 * @param messageKey the event message key
	 * @param originator the originator of the event
	 * @param interestedPartiesIds the users who are interested in this event
	 * @param eventResources the resources that participated in this event
	 */
	public void logEvent(final String messageKey, User originator, final Collection<String> interestedPartiesIds, final Resource... eventResources) {

		if (this.eventServices == null) {
			Log.getInstance().finer(new StringBuilder("Event services are not available. Will not log event with key \"").append( messageKey).append("\".").toString());
			return;
		}

		// An originator without a name counts as missing, since only its name is passed on. After
		// this block the originator is never null.
		if (originator == null || originator.getName() == null) {
			if (context != null && context.getUser() != null) {
				originator = context.getUser();
			} else {
				originator = CFSContext.UNKNOWN_USER;
				Log.getInstance().finer(String.format("Null %s context in service: %s",
													  PRODUCT_INFO.getShortname(),
													  this.getClass().getSimpleName()));
			}
		}

		this.eventServices.logEvent(messageKey, originator.getName(), interestedPartiesIds, eventResources);
	}

	/**
	 * Logs an event involving an image.
	 * @param messageKey the event message key
	 * @param eventResources the event resources
	 */
	public void logImageSystemEvent(final String messageKey, final Resource... eventResources) {

		final Collection<String> allIds = new ArrayList<String>();
		// The first resource must be an Image, and its project's domain decides who is told. An
		// empty array or another type throws before anything is logged.
		final Image image = (Image)eventResources[0];


		final UserServicesFactory userServicesFactory =  UserServicesFactoryImpl.getBuilder().getInstance();
		final UserServices userServices = userServicesFactory.newUserServices(this.context);
		// A failed user lookup does not stop the event. It is still logged with whatever ids were
		// gathered, possibly none.
		try {
			allIds.addAll(User.getUserIds(userServices.getUsers(false, image.getProject().getDomain().getId())));
		 } catch (final Exception e) {
			Log.getInstance().fine("Unable to get user services.");
		 }
		
		// Image events are attributed to SYSTEM_USER, not the context user.
		logEvent(messageKey, CFSContext.SYSTEM_USER, allIds, eventResources);
	}
	
	/**
	 * Logs an event involving users.
	 * @param messageKey the event message key
	 * @param eventResources the event resources
	 */
	public void logUserEvent(final String messageKey, final Resource... eventResources) {

		final Collection<String> allIds = new ArrayList<String>();

		final UserServicesFactory userServicesFactory =  UserServicesFactoryImpl.getBuilder().getInstance();
		final UserServices userServices = userServicesFactory.newUserServices(this.context);
		// If the domain lookup throws, the context user's id is not added either. Ids are not
		// de-duplicated, so the current user may appear twice.
		try {
			allIds.addAll(User.getUserIds(userServices.getUsers(true, this.context.getDomain().getId())));
			allIds.add(this.context.getUser().getId());
		 } catch (final Exception e) {
			Log.getInstance().fine("Unable to get user services.");
		 }


		// The originator is left to the context.
		logEvent(messageKey, allIds, eventResources);
	}
}
