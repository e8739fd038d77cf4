package com.ibm.cfs.services.auth.impl.internal;

import com.ibm.cfs.app.services.TokenServices;
import com.ibm.cfs.app.services.exceptions.TokenException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.SimpleToken;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.services.auth.internal.Constants;
import com.ibm.cfs.services.auth.internal.Log;
import com.ibm.cfs.services.auth.internal.Messages;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.ExpiringCache;
import com.ibm.cfs.util.ExpiringCache.ExpiringCacheEntry;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.exceptions.EncryptionException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Properties;

/**
 * Provide the serivices for managing the 'simple token' for authentication.
 * 
 */
public class TokenServicesImpl implements TokenServices {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /** the user name field in the simple token */
    private static final String USERNAME = "username";
    /** the expiration time field in the simple token */
    private static final String EXPIRATION = "expiration";
    /** the domain name field in the simple token */
    private static final String DOMAIN_NAME = "domainName";
    /** default token duration 4 hours */
    private static final long DEFAULT_TOKEN_DURATION = 4 * 60 * 60 * 1000;

    /** key for the AES encryption */
    private String secretKey;

    /**
     * The name of the HTTP header field that will hold the token.
     */
    private String headerField;

    /** duration in milliseconds. */
    private Long tokenDuration;

    /**
     * Keep token in a cache so they don't have to be re-generated unless they are expired. This map uses the user id as the key, and the encrypted
     * tokens as values.
     */
    private final ExpiringCache<String, String, ExpiringCacheEntry<String>> tokenCache = new ExpiringCache<String, String, ExpiringCacheEntry<String>>();

    /** default constructor */
    public TokenServicesImpl() {
        init();
    }

    // init
    private void init() {

        /*
         * Let's initialize the '...token.key' property. If the property is not set, we will generate a new one and save it. If the property is set
         * but it is an invalid key, an error is logged and the configured value is still used.
         */
        Properties authProperties = ConfigFileManager.getInstance().authenticationConfig();
        if (secretKey == null) {

            String propertyHolder = authProperties.getProperty("com.ibm.cfs.token.key");

            if (propertyHolder == null || propertyHolder.trim().length() == 0) {
                // not set so generate.
                secretKey = CryptoUtils.generateAESKey();

                // flush it
                FileUtils.updateConfigurationProperty(ConfigFileManager.Config.AUTHENTICATION.getFileName(), "com.ibm.cfs.token.key", secretKey);
                Log.getInstance().fine("Generated secret token key.");
            } else {
                propertyHolder = propertyHolder.trim();
                secretKey = propertyHolder;
                if (!CryptoUtils.validateAESKey(propertyHolder)) {
                    // config file has invalid value; can't throw an exception here.
                    Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.invalid.secret.key", new Object[] { "com.ibm.cfs.token.key" }));
                }
            }
        }

        // get the name of the header field to use .
        if (headerField == null) {
            headerField = authProperties.getProperty("com.ibm.cfs.token.header.field.name", Constants.DEFAULT_HEADER_FIELD);
            if (headerField == null || headerField.trim().length() == 0) {
                headerField = Constants.DEFAULT_HEADER_FIELD;
            }
            headerField = headerField.trim();
        }
        Log.getInstance().fine("Using header field name '" + headerField + "' for tokens.");

        // init the default token duration
        if (tokenDuration == null) {
            String propertyHolder = authProperties.getProperty("com.ibm.cfs.token.duration");
            if (propertyHolder == null) {
                tokenDuration = DEFAULT_TOKEN_DURATION;
            } else {
                try {
                    // should be in seconds
                    tokenDuration = Long.parseLong(propertyHolder.trim());
                    if (tokenDuration <= 0) {
                        throw new IllegalArgumentException("Token duration must be a postitive non-zero number.");
                    }
                    tokenDuration = tokenDuration * 1000; // convert to millis
                } catch (Exception e) {
                    tokenDuration = null;
                    Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.invalid.token.duration", new Object[] { "com.ibm.cfs.token.duration",
                            ConfigFileManager.Config.AUTHENTICATION.getFileName() }));
                }
            }
            if (tokenDuration == null) {
                tokenDuration = DEFAULT_TOKEN_DURATION;
            }
        }
        Log.getInstance().fine("Using default token expiration of " + tokenDuration + "ms");
    }

    /**
     * This method must be called before disposing a TokenServices object, in order to properly terminate any running threads.
     */
    public void shutdown() {
        tokenCache.getExecutor().shutdown();
    }

    public long getTokenDuration() {
        return tokenDuration;
    }

    public long setTokenDuration(Long duration) {
        if (duration == null || duration <= 0) {
            throw new IllegalArgumentException("Invalid duration " + duration);
        }
        long existingDuration = tokenDuration;
        tokenDuration = duration;
        return existingDuration;
    }

    // build a token
    private ExpiringCacheEntry<String> buildToken(String userId, String domainName, Long expiration) throws JSONException, EncryptionException {

        JSONObject jsonToken = new JSONObject();
        if (expiration == null) {
            expiration = System.currentTimeMillis() + tokenDuration;
        }

        jsonToken.put(USERNAME, userId);
        jsonToken.put(DOMAIN_NAME, domainName);
        jsonToken.put(EXPIRATION, expiration);
        String token = CryptoUtils.encryptUsingAES(secretKey, jsonToken.toString(), null);

        return new ExpiringCacheEntry<String>(expiration, token);
    }

    /**
     * Get (or generate) the 'simple' token for a user. If a valid (unexpired) token already exists for the user, it is returned if it is still valid
     * for at least the minimal duration. Otherwise a new token is generated.
     * 
     * @param user The user whose token is requested
     * @param minimalDuration The minimal duration of the token in milliseconds.
     * @return the simple token
     * @throws TokenException
     */
    public SimpleToken getToken(User user, Long minimalDuration) throws TokenException {

        Assertions.assertNotNull(TokenServicesImpl.class, "user", user);

        return getToken(user.getId(), user.getDomain().getName(), minimalDuration);
    }

    /**
     * Get (or generate) the 'simple' token for a user. If a valid (unexpired) token already exists for the user, it is returned if it is still valid
     * for at least the minimal duration. Otherwise a new token is generated.
     * 
     * @param userId The user ID for which the token is obtained
     * @param minimalDuration The minimal duration of the token in milliseconds. If null, the smaller of the default minimal duration and the token
     *            duration is used.
     * @return the simple token
     * @throws TokenException
     */
    public SimpleToken getToken(String userId, String domainName, Long minimalDuration) throws TokenException {

        Assertions.assertNotNull(TokenServicesImpl.class, "user ID", userId);

        if (minimalDuration == null) {
            minimalDuration = Constants.DEFAULT_TOKEN_MINIMAL_DURATION < tokenDuration ? Constants.DEFAULT_TOKEN_MINIMAL_DURATION : tokenDuration;
        }

        SimpleToken token;

        synchronized (userId.intern()) {

            ExpiringCacheEntry<String> cachedToken = tokenCache.get(userId);
            if (cachedToken == null || cachedToken.isExpired() || !cachedToken.isValidFor(minimalDuration)) {
                try {
                    cachedToken = buildToken(userId, domainName, null);
                } catch (Exception e) {
                    throw new TokenException(e, MESSAGES, "exception.cannot.create.token");
                }

                // add to cache.
                tokenCache.put(userId, cachedToken);
            }
            token = new SimpleToken(userId, domainName, cachedToken.getExpiration(), cachedToken.getValue());
        }

        return token;
    }

    public SimpleToken encryptToken(String userId, String domainName, Long expiration) throws JSONException, EncryptionException {
        ExpiringCacheEntry<String> rawToken = buildToken(userId, domainName, expiration);
        return new SimpleToken(userId, domainName, rawToken.getExpiration(), rawToken.getValue());
    }

    /**
     * Get a SimpleToken object from an encrypted simple token.
     * 
     * @param encryptedToken
     * @return the SimpleToken
     * @throws TokenException
     */
    @Override
    public SimpleToken decryptToken(String encryptedToken) throws TokenException {
        Assertions.assertNotNull(TokenServicesImpl.class, "encrypted token", encryptedToken);

        try {
            String rawToken = CryptoUtils.decryptUsingAES(secretKey, encryptedToken, null);
            JSONObject jsonToken = new JSONObject(rawToken);

            return new SimpleToken(jsonToken.getString(USERNAME), jsonToken.getString(DOMAIN_NAME), jsonToken.getLong(EXPIRATION), encryptedToken);

        } catch (Exception e) {
            throw new TokenException(e, MESSAGES, "exception.cannot.decrypt.token");
        }
    }

    @Override
    public String getTokenHeaderFieldName() {
        return headerField;
    }

    /**
     * Renew the encrypted token and get a new simple token with a new end time.
     */
    public SimpleToken renewToken(String encryptedToken) throws TokenException {
        SimpleToken token = decryptToken(encryptedToken);
        return getToken(token.getUserId(), token.getDomainName(), tokenDuration);
    }

    @Override
    public SimpleToken renewToken(SimpleToken token) throws TokenException {
        Assertions.assertNotNull(TokenServicesImpl.class, "token", token);
        return getToken(token.getUserId(), token.getDomainName(), tokenDuration);
    }
}
