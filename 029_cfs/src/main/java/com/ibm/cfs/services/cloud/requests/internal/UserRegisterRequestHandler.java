package com.ibm.cfs.services.cloud.requests.internal;

import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.UserEvent;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A handler class responsible to handle user access requests.
 * 
 * 
 */
public class UserRegisterRequestHandler extends AbstractRequestHandler {

	/** A hook on the factory service that we use to get to the User Services */
	private UserServicesFactory factory;

	/** Events raised by this handler: User Access requests */
	@Override
	public SystemAction getSystemAction() {
		return UserEvent.Action.USER_ACCESS_REQUEST;
	}

	/**
	 * Approving a user means allowing it to be created. To do this, this scripts
	 * calls on the services provided by the {@link UserServices} service. For more
	 * information regarding these services, please refer to UserSericesFactory or
	 * UserServices 's documentation
	 * 
	 * @param request The request that needs to be approved.
	 */
	@Override
	public void approve(Request request) throws Exception {
		// Attempt the creation of the User, and allow the services to complain.
		User requestedUser = parseParameters(request);
		UserServices userServices = factory.newUserServices(request.getRequestContext());
		userServices.sendUserAccessRequest(requestedUser);
	}

	/**
	 * Withdrawing this user access request needs no further action.
	 * 
	 * @param request The request that needs to be canceled
	 */
	@Override
	public void withdraw(Request request) throws Exception {
		// Nothing to do besides transiting the request's state.
	}

	@Override
	public void reject(Request request) throws Exception {
		// Rejecting a request for a new user is like ignoring it.
	}

	@Override
	public void reopen(Request request) throws Exception {
		// No-op: No other action must be taken besides transiting request state
	}
	
	/**
	 * This handler is not visible.
	 */
	@Override
	public boolean isVisible() {
		return false;
	}

	
	@Override
	public Boolean isEnabled(String ownerType, String ownerId) {
		return new Boolean(true);
	}

	/**
	 * @param userServicesFactory Setter for injection
	 */
	public void setUserServiceFactory(UserServicesFactory userServicesFactory) {
		this.factory = userServicesFactory;
	}
	
	/**
	 * Parse the parameters from a request, and return the corresponding User object.
	 * @param request Must have a non-null {@link RequestParameters} object 
	 * @return A User object populated with the values of the request parametes.
	 * @throws RequestLifecycleException If parsing is not possible.
	 */
	private User parseParameters(Request request) throws RequestLifecycleException {
		RequestParameters requestParameters = request.getRequestParameters();

		User user = new User();
		user.setUsername(requestParameters.getValue(RequestParameters.USER_NAME));
		user.setName(requestParameters.getValue(RequestParameters.NAME));
		user.setPlainTextPassword(requestParameters.getValue(RequestParameters.PASSWORD));
		user.setEmail(requestParameters.getValue(RequestParameters.EMAIL));
		user.setEmailNotifications(Boolean.parseBoolean(requestParameters.getValue(RequestParameters.EMAIL_NOTIFICATIONS)));
		user.setAdmin(Boolean.parseBoolean(requestParameters.getValue(RequestParameters.IS_ADMIN)));

		if (requestParameters.getValue(RequestParameters.TIME_ZONE) != null)
			user.setTimeZone(TimeZone.getTimeZone(requestParameters.getValue(RequestParameters.TIME_ZONE)));
		else
			user.setTimeZone(null);

		if (requestParameters.getValue(RequestParameters.LOCALE) != null) {
			String locale = requestParameters.getValue(RequestParameters.LOCALE);

			// The delimeter for the client is '-', and for the server it is '_'
			if (locale != null) {
				if (locale.indexOf("-") > 0) {
					String language = locale.substring(0, locale.indexOf("-"));
					String country = locale.substring(locale.indexOf("-") + 1, locale.length());
					user.setLocale(new Locale(language, country));
				} else
					user.setLocale(new Locale(locale));
			}
		} else
			user.setLocale(null);

		return user;
	}

}
