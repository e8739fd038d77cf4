package com.ibm.cfs.services.auth.internal;

import com.ibm.cfs.app.services.Authenticator;

public class Constants {

    public static final Authenticator.AuthenticationScheme DEFAULT_AUTHENTICATION_SCHEME = Authenticator.AuthenticationScheme.LOCAL;
    // The default value to name the header field that all tokens should use. So if we use the
    // default header field and then handle a token expected to be in a request header field,
    // we'd look for a field in the header with name "simpletoken" in order to find the cipher data.
    public static final String DEFAULT_HEADER_FIELD = "simpletoken";

    /** default token minimal duration is 60 seconds */
    public static long DEFAULT_TOKEN_MINIMAL_DURATION = 60 * 1000; // 1 minute in millis

    public static final String TOKEN_RENEWAL_PROPERTY = "com.ibm.cfs.token.autorenew.enabled";
    public static final boolean DEFAULT_TOKEN_RENEWAL = true;

    public static final String FAILED_LOGIN_CHECK = "com.ibm.cfs.failedlogincheck.enabled";
    
    public static final boolean DEFAULT_FAILED_LOGIN_CHECK = false;
}
