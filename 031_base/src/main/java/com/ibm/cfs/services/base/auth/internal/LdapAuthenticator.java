/*
 * Authenticates users against an LDAP directory and copies each successful login into the user
 * store. init parses the LDAP configuration once into static fields shared by every instance, and
 * can also read a search DN and its password from the authentication properties. authenticateUser
 * builds a new LDAPAuthenticator from those fields on each call and, on success, passes the
 * returned full name and email to updateUser. setUserStoreFactory must run before a successful
 * login, because updateUser reads the store it creates.
 */
package com.ibm.cfs.services.base.auth.internal;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.ldap.LDAPAuthenticator;
import com.ibm.cfs.ldap.LDAPConfig;
import com.ibm.cfs.ldap.LDAPConfigXMLParser;
import com.ibm.cfs.ldap.LDAPException;
import com.ibm.cfs.ldap.LDAPResultant;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.PropertiesUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Properties;

import javax.crypto.SecretKey;

/**
 * This is the LDAP authenticator which allows CFS to authenticate with LDAP.
 */
public class LdapAuthenticator implements Authenticator {

    // For search User
    protected static final String CLOUD_KEY_PASS = "cloudPass";
    /**
     * Property keys read from the authentication configuration; the password key also names the
     * key that CryptoUtils saves and retrieves.
     */
    protected static final String LDAP_SEARCHDN = "ldap.searchdn";
    protected static final String LDAP_SEARCHDN_PASSWORD = "ldap.searchdn.password";

    /**
     * Set by init only when both the search DN and its password are non-empty; authenticateUser
     * binds with them only when both are non-null.
     */
    protected static String ldapSearchUserID = null;
    protected static String ldapSearchPassword = null;

    // The Cached LDAP Configuration
    protected static LDAPConfig config;

    protected static LdapAuthenticator instance;

    /**
     * Created by setUserStoreFactory and read by updateUser on every successful login.
     */
    private UserStore userStore;

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    public void init() throws LDAPException {
        // The null check makes parsing run once per process. Because config is assigned before the
        // password steps, a later failure there still leaves it set, and later calls skip this
        // whole block.
        if (config == null) {
            try {
                // Parse and Access LDAP config
                config = new LDAPConfigXMLParser().parse(ConfigFileManager.getInstance().ldapConfig());
                Properties authProps = ConfigFileManager.getInstance().authenticationConfig();

                // See if a search DN and search DN password are configured to connect to the LDAP server
                String ldapStringDN = authProps.getProperty(LDAP_SEARCHDN);
                // This local shadows the static field of the same name, so the static is written
                // through the class name further down.
                String ldapSearchPassword = authProps.getProperty(LDAP_SEARCHDN_PASSWORD);

                if (ldapStringDN != null && ldapSearchPassword != null && !ldapStringDN.isEmpty()
                    && !ldapSearchPassword.isEmpty()) {
                    ldapSearchUserID = ldapStringDN;

                    // A value already in encrypted form is decrypted with the key saved under this
                    // property name. Plain text is instead encrypted and written back to the file,
                    // so the next start takes the decrypt branch.
                    if (CryptoUtils.isCFSCypher(ldapSearchPassword)) {

                        // Here we do decryption to get the password
                        SecretKey key = CryptoUtils.retrieveKey(LDAP_SEARCHDN_PASSWORD, CLOUD_KEY_PASS);
                        String decryptedPassword = new String(CryptoUtils.cfsDecrypt(ldapSearchPassword, key));
                        LdapAuthenticator.ldapSearchPassword = decryptedPassword;

                    } else {
                        // Here we do encryption so next time it will start decrypting
                        SecretKey key = CryptoUtils.generateDESKey();
                        String encryptedPassword = new String(CryptoUtils.cfsEncrypt(ldapSearchPassword, key)).trim();
                        // The key is saved before the file is rewritten, so the key exists by the
                        // time the file holds the ciphertext it decrypts.
                        CryptoUtils.saveKey(LDAP_SEARCHDN_PASSWORD, key, CLOUD_KEY_PASS);
                        // The in-memory copy keeps the plain text read from the file; only the
                        // file receives the encrypted form.
                        LdapAuthenticator.ldapSearchPassword = ldapSearchPassword;

                        String configFilePath = ConfigFileManager.Config.AUTHENTICATION.getFilePath();
                        PropertiesUtils.updateProperty(configFilePath, LDAP_SEARCHDN_PASSWORD, encryptedPassword);
                    }
                }
            } catch (Exception e) {
                // Any failure is swallowed here. It is logged as severe only when
                // authentication.type names LDAP, so installs that use another scheme start
                // without this error.
                Properties authenticationProperties = ConfigFileManager.getInstance().authenticationConfig();

                if (authenticationProperties != null && !authenticationProperties.isEmpty()) {
                    String authType = authenticationProperties.getProperty("authentication.type");

                    if (authType != null && authType.trim().equals(AuthenticationScheme.LDAP.toString())) {
                        Log.getInstance().severe(
                                                 MESSAGES.getDetailedMessage("log.severe.ladpauthenticator.problem.initializing",
                                                                             new Object[] { e.getMessage() }));
                    }
                }
            }
        }
    }

    public void setUserStoreFactory(UserStoreFactory userStoreFactory) {
        userStore = userStoreFactory.newUserStore();
    }

    /**
     * Adds the user to the database if missing, and fills in the name or
     * email if they are not yet stored.
     *
     * @param username the user name
     * @param displayName the full name from LDAP, may be null
     * @param email the email from LDAP, may be null
     */
    protected void updateUser(String username, String displayName, String email) {
        if (userStore == null) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.ladpauthenticator.no.user.store"));
        }
        // The lookup is by the exact user name passed in; a null result means the user is added
        // here.
        User user = userStore.getUser(username);
        if (user == null) {
            Log.getInstance().fine("Ldap user not yet in DB.  Adding.");
            user = new User();
            user.setUsername(username);

            // A new user takes the LDAP full name, or the user name when that is null or empty.
            // For example, user1 with no full name is stored with the name user1.
            if (displayName == null || displayName.isEmpty()) {
                user.setName(username);
            } else {
                user.setName(displayName);
            }
            user.setEmail(email);
            userStore.addUser(user);
        }

        // Update name only if it does not exist in the DB already
        if (user.getName() == null && displayName != null) {
            user.setName(displayName);
            userStore.updateUser(user);
        }

        // Update email only if it does not exist in the DB already
        if (user.getEmail() == null && email != null) {
            user.setEmail(email);
            userStore.updateUser(user);
        }
    }

    public boolean authenticateUser(String username, String pass) {

        try {
            LDAPResultant result;
            // Both search credentials must be set to bind with them; otherwise the authenticator
            // is built from config alone.
            if (ldapSearchUserID != null && ldapSearchPassword != null) {
                result = new LDAPAuthenticator(config, ldapSearchUserID, ldapSearchPassword).authenticate(username,
                                                                                                          pass);
            } else {
                result = new LDAPAuthenticator(config).authenticate(username, pass);

            }
            boolean authenticated = result.isAuthenticated();
            if (authenticated) {
                // The store is updated before the warnings, so a missing email is stored as null
                // and can be filled on a later login that returns it.
                updateUser(username, result.getAttribute("fullname"), result.getAttribute("email"));

                // Warn if appropriate
                if (result.getAttribute("fullname") == null) {
                    Log.getInstance().warning(
                                              MESSAGES.getDetailedMessage("log.warning.ladpauthenticator.couldnot.retrieve.user.fullname"));
                }
                if (result.getAttribute("email") == null) {
                    Log.getInstance().warning(
                                              MESSAGES.getDetailedMessage(
                                                                          "log.warning.ladpauthenticator.couldnot.retrieve.user.email",
                                                                          new Object[] { username }));
                }
            }
            return authenticated;

        } catch (LDAPException e) {
            Log.getInstance().severe(
                                     MESSAGES.getDetailedMessage("log.severe.ladpauthenticator.error",
                                                                 new Object[] { e.getMessage() }));
        }

        return false;
    }

    @Override
    public AuthenticationScheme getAuthenticationScheme() {
        return AuthenticationScheme.LDAP;
    }

    @Override
    public void setCloudAccessService(CloudAccessService cloudAccessService, String cloudId) {
    }

    @Override
    public boolean isUserNameCaseSensitive() {

        Properties authProps = ConfigFileManager.getInstance().authenticationConfig();
        // Defaults to true. Only the value false, in any letter case, turns it off: FALSE gives
        // false, while no or a missing key gives true.
        boolean isCaseSensitive = true;

        String caseSensitive = authProps.getProperty("ldap.username.casesensitive");
        if (caseSensitive != null && caseSensitive.equalsIgnoreCase(Boolean.FALSE.toString())) {
            isCaseSensitive = false;
        }

        return isCaseSensitive;
    }

}
