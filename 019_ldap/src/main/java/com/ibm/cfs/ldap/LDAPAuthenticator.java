package com.ibm.cfs.ldap;

import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;

/**
 * Main Authentication tool, it keeps track of all the needed data and configurations
 * for the LDAP authentication. With configuration parsed LDAP step data can be collected.
 * After authentication, the LDAP result will be generated associated with resources
 * allocated for the authentication results.
 *
 */
public class LDAPAuthenticator {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	// list of steps to data store for while performing user name lookups
	protected LDAPConfig bindSteps;

	protected static String ldapSearchUserID = null;
	protected static String ldapSearchPassword = null;

	// tag for search fetch
	protected static final String FILTER_TAG = "FILTER";

	public LDAPAuthenticator(LDAPConfig steps) {
		if (steps == null) {
			throw new IllegalArgumentException(MESSAGES
					.getString("illegal.argument.exception.ldapauthenticator.config.cannot.null"));
		}
		bindSteps = steps;
	}

	public LDAPAuthenticator(LDAPConfig steps, String ldapSearchUserId,
			String ldapSearchPassword) {
		if (steps == null) {
			throw new IllegalArgumentException(MESSAGES
					.getString("illegal.argument.exception.ldapauthenticator.config.cannot.null"));
		}
		bindSteps = steps;

		// authentication search userid and password

		ldapSearchUserID = ldapSearchUserId;
		LDAPAuthenticator.ldapSearchPassword = ldapSearchPassword;

	}

	/**
	 * Authenticates user with provided credential and returns an LDAP resultant
	 * which represents the LDAP data found.
	 * 
	 * @param username
	 *            filter variable to obtain a result from LDAP
	 * @param pass
	 *            password data for the given filter
	 * @return LDAP resultant representing the back end data store.
	 */
	public LDAPResultant authenticate(String username, String pass)
			throws LDAPException {
		return doBindSteps(bindSteps.clone(), username, pass);
	}

	/**
	 * Authenticate to obtain data elements
	 * 
	 * @param filter
	 *            filtered data
	 * @return Ldap result outputs
	 */

	public LDAPResultant doAnonymousBindSteps(String filter)
			throws LDAPException {
		return this.authenticate(filter, null);
	}

	/**
	 * Authenticate to obtain data elements on empty parameter
	 * 
	 * @return Ldap result outputs
	 */
	public LDAPResultant doAnonymousBindSteps() throws LDAPException {
		return this.authenticate(null, null);
	}

	/**
	 * Runs the bind step of authentication and provides the outputs for that
	 * configuration
	 * 
	 * @param steps
	 *            List of steps to preform for configuration
	 * @param filterVal
	 *            first step input filter value for fetching data
	 * @param password
	 *            password used for getting the data
	 * @return Ldap result outputs
	 */
	protected LDAPResultant doBindSteps(LDAPConfig steps, String filterVal,
			String password) throws LDAPException {

		LDAPResultant result = new LDAPResultant();

		if (password != null)
			result.setAuthenticated(false);

		boolean verifyInputParam = true;

		if (steps.isEmpty()) {

			Log.getInstance()
					.fine("There are no steps defined in ldap.xml configuration, at least one step is required.");
			result.setAuthenticated(false);
			return result;

		} else {

			// Make sure all steps have a host and either an authdn or a searchfilter
			for (int i = 0; i < steps.size(); i++) {
				LDAPBindStep step = steps.get(i);
				if (step.getHost() == null || step.getHost().isEmpty()) {

					result.setAuthenticated(false);
					verifyInputParam = false;
					break;
				}

				if (((step.getAuthDN() == null || step.getAuthDN().isEmpty()) && (step
						.getSearchFilter() == null || step.getSearchFilter()
						.isEmpty()))) {
					result.setAuthenticated(false);
					verifyInputParam = false;
					break;

				}

			}
		}

		if (verifyInputParam) {
			Map<String, String> inputs = new HashMap<String, String>();
			for (LDAPBindStep step : steps) {
				int stepNum = steps.indexOf(step);

				// The first step in the chain is initialized with the filter
				// value from the request; subsequent steps receive their
				// inputs from the outputs of the previous step.
				if ((stepNum == 0) && (filterVal != null)) {
					inputs.put(FILTER_TAG, filterVal);
				}

				try {
					step.run(inputs, password);

					List<LDAPOutput> results = step.getOutputs();
					if (null != results) {
						inputs = new HashMap<String, String>();
						for (LDAPOutput output : results) {
							if (output.isAttribute()
									&& output.getValue() != null) {
								result.setAttribute(output.getAttribute(),
										output.getValue());
							} else if (null != output.getPassElement()) {
								inputs.put(output.getPassElement(),
										output.getValue());
							}
						}
					}
				} // as default we are going to assume that the above exceptions
					// are caused by the failure to authenticate.
				catch (NullPointerException e) {
					Log.getInstance()
							.severe(MESSAGES
									.getDetailedMessage("log.servere.ldapauthenticator.authentication.failure.username",
											filterVal));
					result.setAuthenticated(false);
					return result;

				} catch (AuthenticationException e) {
					Log.getInstance()
							.severe(MESSAGES
									.getDetailedMessage("log.servere.ldapauthenticator.authentication.failure.wrong.crediential",
											filterVal));
					result.setAuthenticated(false);
					return result;

				} catch (NamingException e) {
					Log.getInstance()
							.severe(MESSAGES
									.getDetailedMessage("log.servere.ldapauthenticator.authentication.failure.unknown",
											filterVal, e));
					throw new LDAPException(
							MESSAGES
									.getString(
											"log.servere.ldapauthenticator.authentication.failure.unknown",
											filterVal, e));

				} catch (UnsupportedOperationException e) {
					Log.getInstance()
							.severe(MESSAGES
									.getDetailedMessage("log.servere.ldapauthenticator.authentication.failure.unknown",
											filterVal, e));
					throw new LDAPException(
							MESSAGES
									.getString(
											"log.servere.ldapauthenticator.authentication.failure.unknown",
											filterVal, e));

				}
			}
			result.setAuthenticated(true);

		}

		return result;

	}

}
