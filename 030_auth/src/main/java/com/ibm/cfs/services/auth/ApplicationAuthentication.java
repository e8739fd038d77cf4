package com.ibm.cfs.services.auth;

import com.ibm.cfs.app.services.Authenticator.AuthenticationScheme;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.services.auth.internal.Constants;
import com.ibm.cfs.services.auth.internal.Log;
import com.ibm.cfs.services.auth.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Properties;

/**
 * Holds process-wide authentication settings from the authentication config. Each value is read
 * once and cached in a static field, so config edits made after the first read are not seen until
 * restart.
 */
public class ApplicationAuthentication {
	private static final Object LOCK = new Object();
	private static final Object RENEWAL_LOCK = new Object();
	private static final Object FAILED_LOGIN_CHECK_LOCK = new Object();

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private static AuthenticationScheme scheme;
	private static Boolean RENEWAL_ENABLED = null;
	private static Boolean FAILED_LOGIN_CHECK_ENABLED = null;

	public static AuthenticationScheme getLoginScheme() {
		// Always the same, from config
		if (scheme != null) {
			return scheme;
		}

		// Each setting has its own lock, so resolving one value never waits on another.
		synchronized (LOCK) {
			if (scheme != null) {
				return scheme;
			}

			/**
			 * <pre>
			 * authentication.type=&lt;see {@link AuthenticationScheme#values()}&gt;
			 * </pre>
			 * 
			 * If it is not defined, we will use {@link Constants#DEFAULT_AUTHENTICATION_SCHEME}.
			 */
			Properties authProps = ConfigFileManager.getInstance().authenticationConfig();
			String authType = authProps.getProperty("authentication.type"); //$NON-NLS-1$
			for (AuthenticationScheme type : AuthenticationScheme.values()) {
				// TOKEN is never taken here, even when it is the configured type.
				if (type.equals(authType) && !type.equals(AuthenticationScheme.TOKEN)) {
					scheme = type;
					return scheme;
				}
			}

			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.userservicesimpl.no.authcfgprop.property", //$NON-NLS-1$
					new Object[] { "authentication.type" })); //$NON-NLS-1$
			Log.getInstance().finer("Authentication mode not specified by user, defaulting to '" //$NON-NLS-1$
					+ Constants.DEFAULT_AUTHENTICATION_SCHEME + "' authentication."); //$NON-NLS-1$
			// Anything not picked above falls back to the default and is cached the same way a
			// configured value would be.
			scheme = Constants.DEFAULT_AUTHENTICATION_SCHEME;
			return scheme;
		}
	}

	/**
	 * Returns {@code true} if the optional behavior of not refreshing token if
	 * currently valid is <b>disabled</b>.
	 * 
	 * @return {@code true} if the optional behavior of not refreshing token if
	 *         currently valid is <b>disabled</b>.
	 */
	public static boolean isTokenRenewalEnabled() {
		if (RENEWAL_ENABLED != null) {
			return RENEWAL_ENABLED;
		}
		
		synchronized (RENEWAL_LOCK) {
			if (RENEWAL_ENABLED != null) {
				return RENEWAL_ENABLED;
			}
		
			// Get token renew flag from config, default is true
			Properties authProps = ConfigFileManager.getInstance().authenticationConfig();
			String boolProp = authProps.getProperty("com.ibm.cfs.token.autorenew.enabled"); //$NON-NLS-1$
			if (boolProp == null) {
				logDefaultProperty();
				RENEWAL_ENABLED = true;
				return RENEWAL_ENABLED;
			}
	
			// Trimmed and matched case-insensitively, so " False " counts as false. Any other
			// text, such as "yes", logs the default warning and gives true.
			boolProp = boolProp.trim();
			if (boolProp.equalsIgnoreCase(Boolean.TRUE.toString())) {
				RENEWAL_ENABLED = true;
			} else if (boolProp.equalsIgnoreCase(Boolean.FALSE.toString())) {
				RENEWAL_ENABLED = false;
			} else {
				// invalid property value
				logDefaultProperty();
				RENEWAL_ENABLED = true;
			}
	
			// Logged only when the property is present, because the missing case returns earlier.
			Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.token.renewal.policy", new Object[] { RENEWAL_ENABLED })); //$NON-NLS-1$
	
			return RENEWAL_ENABLED;
		}
	}
	
	public static boolean isFailedLoginCheckEnabled() {
		if (FAILED_LOGIN_CHECK_ENABLED  != null) {
			return FAILED_LOGIN_CHECK_ENABLED ;
		}

		synchronized (FAILED_LOGIN_CHECK_LOCK) {
			if (FAILED_LOGIN_CHECK_ENABLED  != null) {
				return FAILED_LOGIN_CHECK_ENABLED ;
			}

			// Get failed login check flag from config, default is false
			Properties authProps = ConfigFileManager.getInstance().authenticationConfig();
			String boolProp = authProps.getProperty("com.ibm.cfs.failedlogincheck.enabled"); //$NON-NLS-1$
			// Unlike renewal, a missing or unrecognized value gives false and logs nothing.
			if (boolProp == null) {
				FAILED_LOGIN_CHECK_ENABLED = false;
				return FAILED_LOGIN_CHECK_ENABLED ;
			}

			boolProp = boolProp.trim();
			if (boolProp.equalsIgnoreCase(Boolean.TRUE.toString())) {
				FAILED_LOGIN_CHECK_ENABLED  = true;
			} else if (boolProp.equalsIgnoreCase(Boolean.FALSE.toString())) {
				FAILED_LOGIN_CHECK_ENABLED  = false;
			} else {
				// invalid property value
				FAILED_LOGIN_CHECK_ENABLED  = false;
			}

			return FAILED_LOGIN_CHECK_ENABLED ;
		}
	}

	/**
	 * Reports that renewal defaulted to true. The argument order must match the message template.
	 */
	private static void logDefaultProperty() {
		Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.no.token.renew.property", //$NON-NLS-1$
				new Object[] { true, "com.ibm.cfs.token.autorenew.enabled" })); //$NON-NLS-1$
	}

}
