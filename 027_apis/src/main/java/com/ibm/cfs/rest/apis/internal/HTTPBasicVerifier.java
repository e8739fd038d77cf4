package com.ibm.cfs.rest.apis.internal;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.security.SecretVerifier;
import org.restlet.security.Verifier;

/**
 * Implements HTTP Basic verification based on configured authenticator.
 */
public class HTTPBasicVerifier extends SecretVerifier {

    private PrincipalPasswordAuthenticator authenticator = null;

    /**
     * Constructor for an HTTP Basic verifier.
     *
     * @param authenticator
     *     HTTPBasic authenticator associated with a REST application (service).
     */
    public HTTPBasicVerifier(Authenticator authenticator) {
        super();

        if (authenticator == null) {
            throw new NullPointerException("Authenticator is required.");
        }

        // Only password-based authenticators can check an identifier and secret.
        if(!(authenticator instanceof PrincipalPasswordAuthenticator)){
            throw new IllegalArgumentException("Required password based authenticator");
        }

        this.authenticator = (PrincipalPasswordAuthenticator)authenticator;
    }
    /**
     * Authenticates an identifier and secret with the configured 
     * authenticator.
     *
     * @param identifier
     *     Identifier (user name).
     * @param secret
     *     Secret (password) associated with the identifier.
     * @return Constant indicating whether valid credentials.
     */
    public int verify(String identifier, char[] secret) {
        // Surrounding whitespace is stripped from the password but not from the identifier.
        String password = new String(secret).trim();

        // Decode any escaped identifier, secret association (username/password)
        try {
            // URL decoding turns "+" into a space and "%40" into "@", so "a%40b" authenticates as
            // "a@b". Malformed escapes throw IllegalArgumentException and are treated as invalid credentials.
            identifier = URLDecoder.decode(identifier,"UTF-8");
            password = URLDecoder.decode(password,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard Java charset, so this return is not reached in practice.
            return Verifier.RESULT_UNSUPPORTED;
        } catch (IllegalArgumentException e) {
            return Verifier.RESULT_INVALID;
        }

        if (authenticator.authenticate(identifier, password)) {
            return Verifier.RESULT_VALID;
        } else {
            return Verifier.RESULT_INVALID;
        }
    }
}
