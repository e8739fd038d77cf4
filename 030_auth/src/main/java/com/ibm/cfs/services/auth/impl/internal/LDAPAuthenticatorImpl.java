/*
 * Authenticates user names and passwords by binding to an LDAP directory and keeps a matching
 * local user in step. The constructor runs init, which loads the LDAP configuration once into a
 * static field shared by all instances. init also resolves the search DN and its password, writing
 * a plain password back to both config files in encrypted form. authenticate hands the default
 * admin account to the local password authenticator. For everyone else it binds through
 * authenticatedBind, which adds or completes the local user, then applies the failed-login lock
 * rules and grants admin from a configured list through setAdminFlag.
 */
package com.ibm.cfs.services.auth.impl.internal;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.ldap.LDAPAuthenticator;
import com.ibm.cfs.ldap.LDAPConfig;
import com.ibm.cfs.ldap.LDAPConfigXMLParser;
import com.ibm.cfs.ldap.LDAPException;
import com.ibm.cfs.ldap.LDAPResultant;
import com.ibm.cfs.ldap.LdapAuthenticationProperties;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.auth.ApplicationAuthentication;
import com.ibm.cfs.services.auth.internal.Log;
import com.ibm.cfs.services.auth.internal.Messages;
import com.ibm.cfs.services.auth.osgi.internal.DSProxy;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.PropertiesUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;
import java.util.Properties;

import javax.crypto.SecretKey;

public class LDAPAuthenticatorImpl implements PrincipalPasswordAuthenticator {
	
	/**
	 * Passed with the key name to CryptoUtils whenever the search password's key is saved or
	 * retrieved.
	 */
	private final static String CLOUD_KEY_PASS = "cloudPass";
	
	/**
	 * Static search credentials shared by all instances. authenticatedBind uses them only when
	 * both are non-null, and init sets them only when both the DN and the password are non-empty.
	 */
	private static String ldapSearchUserID = null;
	private static String ldapSearchPassword = null;

	/*
	 *  A single LDAP config is shared across instances of LDAPAuthenticatorImpl
	 *  so it is only read once.
	 */
	private static LDAPConfig config;
	
	private final UserServices userServices;
	private final UserStore userStore;
	private final Locale locale = CFSContext.SYSTEM_CONTEXT.getLocale();
	
	/**
	 * Stays null if init fails before reading the properties; authenticate then retries loading
	 * them.
	 */
	private LdapAuthenticationProperties ldapAuth;
	
	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	public LDAPAuthenticatorImpl(UserServices service, UserStore userStore)
			throws LDAPException {
		Assertions.assertNotNull(LDAPAuthenticatorImpl.class, "userService", service);
		userServices = service;
		this.userStore = userStore;
		init();
	}
	
	/**
	 * Every exception is caught at the end and logged as severe only when authentication.type
	 * names LDAP, so the constructor does not fail because of exceptions thrown here.
	 */
	private void init()
			throws LDAPException {
		try {
			// Parsed once per class; later instances reuse the static config.
			if (config == null) {
				config = new LDAPConfigXMLParser().parse(ConfigFileManager.getInstance().ldapConfig());
			}
			
			ldapAuth = config.getProperties();
			
			// If there is not a dn from the ldap-config.xml, get from the authentication-config properties
			String ldapStringDN = null;
			
			
			Properties authProps = ConfigFileManager.getInstance().authenticationConfig();
			
			// A DN in ldap-config.xml takes precedence over ldap.searchdn in the properties. The
			// password is chosen the same way, independently of the DN.
			if (ldapAuth.getdn() == null)
			{
				ldapStringDN = authProps.getProperty("ldap.searchdn");
			}
			else
			{
				ldapStringDN = ldapAuth.getdn();
			}
			
			// get the password
			String ldapSearchPassword = ldapAuth.getdnPassword();
			if (ldapSearchPassword == null)
			{
				ldapSearchPassword =  authProps.getProperty("ldap.searchdn.password");
			}
								
			
			
			// If either value is missing or empty, the static search credentials keep whatever
			// they held before.
			if (ldapStringDN != null && ldapSearchPassword != null && !ldapStringDN.isEmpty() && !ldapSearchPassword.isEmpty()) 
			{
				ldapSearchUserID = ldapStringDN;
				// A password already in CFS cipher form is decrypted with the saved key and kept
				// in memory as plain text.
				if (CryptoUtils.isCFSCypher(ldapSearchPassword)) 
				{
				 // decrypt password
					SecretKey key = CryptoUtils.retrieveKey("ldap.searchdn.password", CLOUD_KEY_PASS);
					String decryptedPassword = new String(CryptoUtils.cfsDecrypt(ldapSearchPassword, key));
					LDAPAuthenticatorImpl.ldapSearchPassword = decryptedPassword;
				}
				else
				{
					
					// encrypt the dn password
					SecretKey key = CryptoUtils.generateDESKey();
					// A plain password is used as is for binding. A fresh DES key is saved, and
					// the encrypted form replaces the plain text in both the properties file and
					// ldap-config.xml.
					String encryptedPassword = new String(CryptoUtils.cfsEncrypt(ldapSearchPassword, key)).trim();
					CryptoUtils.saveKey("ldap.searchdn.password", key, CLOUD_KEY_PASS);
					LDAPAuthenticatorImpl.ldapSearchPassword = ldapSearchPassword;
					
					// force the password of one of the executing dn into authentication-config.properties 
					// to be a cypher string for security protection						
					String configFilePath = ConfigFileManager.Config.AUTHENTICATION.getFilePath();
					PropertiesUtils.updateProperty(configFilePath, "ldap.searchdn.password", encryptedPassword);
					
					// encrypt password in ldap-config.xml							
					LDAPConfigXMLParser ldapFile = new LDAPConfigXMLParser();
					ldapFile.setConfigFile();
					ldapFile.saveDNPassword(encryptedPassword);
				}				
			}
		} catch (Exception e) {
			// Failures are expected when another scheme is configured, so they are logged only
			// when LDAP is the configured type.
			Properties authenticationProperties =  ConfigFileManager.getInstance().authenticationConfig();
			if (authenticationProperties != null && !authenticationProperties.isEmpty()) {
				String authType = authenticationProperties.getProperty("authentication.type");
				
				if (authType != null && authType.trim().equals(AuthenticationScheme.LDAP.toString())) {

					Log.getInstance().severe(
							MESSAGES.getDetailedMessage("log.severe.ladpauthenticator.problem.initializing",
									new Object[] {e.getMessage()}));
					
				} 
				// else not a concern, this isn't ldap, so a failure here is expected
			}
			
		}
	}
	
	/**
	 * Adds the user when absent, with the name falling back to the username when the display name
	 * is null or empty. An existing user only gets a name or email filled in where its own is
	 * null, and is saved only if something changed. User service failures are rethrown as
	 * LDAPException.
	 */
	private void updateUser(String username, String displayName, String email)
			throws LDAPException {
		if (userServices == null) {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.ladpauthenticator.no.user.store"));
		}
		User user = userServices.getUser(username);
		if (user == null) {
			Log.getInstance().fine("Ldap user not yet in DB.  Adding.");
			user = new User();
			user.setUsername(username);
			if (displayName == null || displayName.isEmpty()) {
				user.setName(username);
			} else {
				user.setName(displayName);
			}
			user.setEmail(email);
			try {
				userServices.addUser(user);
			} catch (UserException ue) {
				throw new LDAPException("exception.creating.ldap.user", ue);
			}
		}
		boolean updateUser = false;
		if (user.getName() == null && displayName != null) {
			user.setName(displayName);
			updateUser = true;
		}
		if (user.getEmail() == null && email != null) {
			user.setEmail(email);
			updateUser = true;
		}
		if (updateUser) {
			try {
				userServices.updateUser(user);
			} catch (UserException ue) {
				throw new LDAPException("exception.updating.ldap.user", ue);
			}
		}
	}

	private boolean authenticatedBind(String username, String pass) {

		try {
			// use the search dn and password when they are configured
			LDAPResultant result;
			// Binds with the search DN and password when both are set; otherwise it binds using
			// the configuration alone.
			if (ldapSearchUserID != null && ldapSearchPassword != null) {
				result = new LDAPAuthenticator(config, 
						ldapSearchUserID, 
						ldapSearchPassword).authenticate(username, pass);
			} else {
				result = new LDAPAuthenticator(config).authenticate(username, pass);
			}
			
			boolean authenticated = result.isAuthenticated();

			// If the local add or update fails, it throws LDAPException, and the catch below turns
			// that into false even though the bind succeeded.
			if (authenticated) {
				updateUser(username, result.getAttribute("fullname"),
								  result.getAttribute("email"));
				
				if (result.getAttribute("fullname") == null) {
					Log.getInstance().warning(
							MESSAGES.getDetailedMessage("log.warning.ladpauthenticator.couldnot.retrieve.user.fullname"));
				}
	
				if (result.getAttribute("email") == null) {						
					Log.getInstance().warning(
							MESSAGES.getDetailedMessage("log.warning.ladpauthenticator.couldnot.retrieve.user.email",
									new Object[] {username}));
				}
					
			}
			return authenticated;
		} catch (LDAPException e) {
			Log.getInstance().severe(
					MESSAGES.getDetailedMessage("log.severe.ladpauthenticator.error",
							new Object[] {e.getMessage()}));
		}			
		return false;
	}

	/**
	 * The user must already exist locally, since its admin flag is read directly. The update's
	 * result is returned only when the flag had to change. An already-admin user gives false, and
	 * so does a logged update failure.
	 */
	private boolean makeUserAdmin(String userId) {
		User newUser = userServices.getUser(userId);
		if (!newUser.isAdmin()) {
			newUser.setAdmin(true);
			try {
				return userServices.updateUser(newUser);
			} catch (DatabaseException e) {
                Log.getInstance().warning(
                		MESSAGES.getDetailedMessage("log.warning.userservicesimpl.unable.update.user",
                				new Object[] { userId, e.getLocalizedMessage(locale) }));
				return false;
			} catch (UserException e) {
				Log.getInstance().warning(
						MESSAGES.getDetailedMessage(
								"exception.cannot.update.user",
								new Object[] { e.getLocalizedMessage(locale), e.getDetailedMessage(locale), e.getResponse(locale), userId } ));
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean authenticate(String username, String pass) {
		// The default admin is matched before any lowercasing and is authenticated locally, never
		// against LDAP.
		if (userServices.getDefaultAdminUser().getId().equals(username)) {
			try {
				return DSProxy.getUserPasswordAuthenticator().authenticate(
						username, pass);
			} catch (AuthenticationException e) {
				Log.getInstance().severe(
						MESSAGES.getDetailedMessage(
								"exception.error.creating.auth.service",
								new Object[] { e.getLocalizedMessage(), UserPasswordAuthenticatorImpl.class.getName() }));
				return false;
			}
		}
		
		
		// Retries loading the config if init left it unset. Parse errors are logged, and ldapAuth
		// then stays null, so usernames are case-sensitive.
		if (ldapAuth == null)
		{
			// Retrieve the LDAP configuration if it is not loaded yet
			if (config == null)
			{
			
				try {
					config = new LDAPConfigXMLParser().parse(ConfigFileManager.getInstance().ldapConfig());
				} catch (LDAPException e) {
					Log.getInstance().severe(
							MESSAGES.getDetailedMessage("log.severe.ladpauthenticator.problem.initializing",
									new Object[] {e.getMessage()}));
				}
			}
			
			if (config != null) {
				ldapAuth = config.getProperties();
			}
		}
		
		Log.getInstance().finest("Using 'LDAP' authentication to authenticate user '" + username + "'.");
		// Lowercasing happens before the store lookup and the bind, so with case-insensitive names
		// 'Bob' is looked up and bound as 'bob'.
		boolean isCaseSensitive = isUserNameCaseSensitive();
		if (!isCaseSensitive)
			username = username.toLowerCase();
		
		boolean authenticated = false;
		boolean failedCheck = ApplicationAuthentication.isFailedLoginCheckEnabled();
		User user = userStore.getUser(username);
		
		/*
		 * Users have a one-to-one mapping between CFS users and LDAP users.
		 * If an authenticated bind is allowed and the user isn't in CFS then create it.
		 */
		if (user == null) {
			// A first login creates the user through authenticatedBind and returns without any
			// failed-login counting. A failed bind for an unknown user records nothing.
			authenticated = authenticatedBind(username, pass);
			if (authenticated) {
				user = userStore.getUser(username);
				
				setAdminFlag(username, isCaseSensitive);
				
				return true;
			} else {
				return false;
			}
		}
		
		
		if (user.isLocked()) {

			// A locked user is let through only when more than 86400000 ms have passed since the
			// first failure and at least 3 failures are counted; otherwise the call fails before
			// any bind.
			long expiredTime = System.currentTimeMillis() - user.getFirstAttemptTime();
			if (expiredTime > 86400000L && 
					user.getFailedTimes().intValue() >= 3) {
				user.setLocked(false);
				user.setFailedTimes(0);	
				user.setFirstAttemptTime(Long.MAX_VALUE);
				
			} else {
				return false;
			}
		}
				
		authenticated = authenticatedBind(username, pass);	
		if (failedCheck) {		
			if (authenticated) {
				user.setFailedTimes(0);
				user.setFirstAttemptTime(Long.MAX_VALUE);
				
			} else {
				// The first failure stamps the start time, and the third failure sets the lock.
				user.setFailedTimes(user.getFailedTimes().intValue()+1);				
				if (user.getFirstAttemptTime().longValue() == Long.MAX_VALUE) {
					user.setFirstAttemptTime(System.currentTimeMillis());
				}
				
				if (user.getFailedTimes().intValue() >= 3) {
					user.setLocked(true);
				}			
			}
		}		
		
		// The user is saved even when failed-login checking is off, so an unlock made above is
		// kept.
		userStore.updateUser(user);

		// Admin rights are reapplied on every successful login, so a name added to the admin list
		// takes effect at that user's next login.
		if (authenticated && userServices.userExists(username)) {
			setAdminFlag(username, isCaseSensitive);
		}

		return authenticated;
	}

	@Override
	public Authenticator.AuthenticationScheme getAuthenticationScheme() {
		return Authenticator.AuthenticationScheme.LDAP;
	}

	@Override
	public boolean isUserNameCaseSensitive() {
        // Names are case-sensitive unless the LDAP properties give 'false' in any letter case.
        // 'FALSE' makes names insensitive, while 'no' or an unset value leaves them sensitive.
        boolean isCaseSensitive = true;
		
		String caseSensitive;
		
		if ((ldapAuth != null) && (caseSensitive = ldapAuth.getUserNameCaseSensitive()) != null
				&& caseSensitive.equalsIgnoreCase(Boolean.FALSE.toString())) {
		    isCaseSensitive = false;
		}
		return isCaseSensitive;
	}

	/**
	 * Sets admin flag for user if they are in admin users list.
	 * 
	 * @param userName
	 * @param isCaseSensitive
	 */
	private void setAdminFlag(String userName, boolean isCaseSensitive) {
		String adminUsersProp = null;
		// Check to see if the admin flag is set in the ldap-config.xml file
		// If we didn't get the admin flag from the ldap-config.xml file
		// check the authentication-config.properties file
		
		if (ldapAuth != null ) {
			// The admin list from ldap-config.xml takes precedence; ldap.admin.users in the
			// properties is used when that list is absent or ldapAuth is null.
			if ((adminUsersProp = ldapAuth.getAdminUsers()) == null) {
				adminUsersProp = ConfigFileManager.getInstance().authenticationConfig().getProperty(
							"ldap.admin.users");
			}
		}
		else{
			adminUsersProp = ConfigFileManager.getInstance().authenticationConfig().getProperty(
					"ldap.admin.users");
		}
		
		if (adminUsersProp != null) {
			// Only the list is lowercased here, because the caller has already lowercased the
			// username in case-insensitive mode.
			if (!isCaseSensitive)
				adminUsersProp = adminUsersProp.toLowerCase();
			// Entries are trimmed: "bob, amy" yields " amy", which matches "amy".
			String[] adminUsers = adminUsersProp.split(",");
			for (int i = 0; i < adminUsers.length; i++) {
				// A name listed twice calls makeUserAdmin twice, and the second call finds the
				// flag already set. The result of makeUserAdmin is ignored.
				if (userName.equals(adminUsers[i].trim()))
					makeUserAdmin(userName);
			}
		} 
	}

	@Override
	public void setCloudAccessService(CloudAccessService cloudAccessService, String cloudId) {
	}

}
