package com.ibm.cfs.rest.apis.internal;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.TokenAuthenticator;
import com.ibm.cfs.core.resources.SimpleToken;
import com.ibm.cfs.rest.apis.internal.RequestUtils.URLCodec;
import com.ibm.cfs.services.auth.ApplicationAuthentication;
import com.ibm.cfs.util.Assertions;

import java.util.Map;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.CookieSetting;
import org.restlet.engine.header.Header;
import org.restlet.security.Verifier;
import org.restlet.util.Series;

/**
 * Attempts to verify a simple token based authenticator.
 */
public class SimpleTokenVerifier implements Verifier {

	private final TokenAuthenticator authenticator;

	public SimpleTokenVerifier(Authenticator authenticator) {
		Assertions.assertNotNull(Authenticator.class, "authenticator", authenticator);
		
		if(!(authenticator instanceof TokenAuthenticator)) {
		    throw new IllegalArgumentException("Required Token based authenticator");
		}

		this.authenticator = (TokenAuthenticator)authenticator;
	}

	@Override
	public int verify(Request request, Response response) {
        Map<String, Object> attrs = request.getAttributes();
        // Charsets come from the client's Accept-Charset preferences, with UTF-8 as the fallback.
        // The memo reuses this codec to name the cookie.
        URLCodec codec = new URLCodec(request.getClientInfo().getAcceptedCharacterSets());

		// Request the token header field name.  The field name may arrive raw 
		// or encoded, so provide both a raw and encoded value.
		String field        = authenticator.getTokenHeaderFieldName();
		// For example, "X Token" encodes as "X+Token"; a name with no reserved characters encodes
		// to itself.
		String encodedField = codec.encode(field);
		
		// The raw name comes first, so it wins over the encoded one in header and cookie lookups.
		String[] fields = {field, encodedField};
		
		String token = null; 
	
		// Use the field name to retrieve the value of the token from the HTTP header.
		token = RequestUtils.getHeaderValue(((Series<Header>) attrs.get(RequestUtils.HEADER_ATTRIBUTE_NAME)), fields);		

		// If not found in header, use the cookie as a last resort.
		if(token == null) {
			// Parse cookies associated with the client.
	    	token = RequestUtils.getCookieValue(request.getCookies(), fields);
		}
		
		// With no token in the header or a cookie, this verifier abstains so the composite can try
		// the next verifier.
		if(token == null) {
	    	return Verifier.RESULT_MISSING;
		}
						
		SimpleToken renewedToken=null;
		// Only a non-null renewal counts as valid. The renewed token, not the presented one,
		// becomes the Basic password.
		if ((renewedToken = authenticator.renew(token)) != null) {
            // Set username, password credentials on the request.  The password 
            // represents the simple (session) token. 
            request.setChallengeResponse(new ChallengeResponse(
                    ChallengeScheme.HTTP_BASIC, 
                    renewedToken.getUserId(), 
                    renewedToken.getToken()));

	        // If automatic token renewal is enabled, the access token is set as an HttpOnly cookie, so 
	        // the real token value remains hidden to javascript.
            if (ApplicationAuthentication.isTokenRenewalEnabled()) {
                // Renew the token as an HttpOnly cookie.
                RequestUtils.setRequestMemo(
                        request, 
                        RenewedTokenCookieMemo.TOKEN_MEMO_KEY, 
                        new RenewedTokenCookieMemo(renewedToken, codec));
            } 
	        
			return Verifier.RESULT_VALID;
		} else {
			// A token that is present but not renewed is rejected outright, and no later verifier
			// is tried.
			return Verifier.RESULT_INVALID;
		}
	}

    /**
     * Holds the renewed token until the response exists; CompositeAuthenticator.afterHandle then
     * writes it as a cookie.
     */
    private class RenewedTokenCookieMemo implements RequestMemo {

        /**
         * A fixed key, so a second renewal on the same request replaces the earlier memo.
         */
        static final String TOKEN_MEMO_KEY = "com.ibm.cfs.token.memo";

        private final SimpleToken token;
        private final URLCodec encoding;

        public RenewedTokenCookieMemo(SimpleToken token, URLCodec encoding) {	    
            Assertions.assertNotNull(SimpleToken.class, "token",token);
            Assertions.assertNotNull(URLCodec.class, "encoding",encoding);

            this.token    = token;
            this.encoding = encoding;
        }

        @Override
        public void afterHandle(Request request, Response response) {
            String token = this.token.getToken();
            // The cookie is named with the encoded field name, which verify also looks up.
            String encodedHeader = encoding.encode(authenticator.getTokenHeaderFieldName());

            // Version 0 cookie at path "/", so every path on the host sends it back.
            // Access-restricted makes it HttpOnly.
            CookieSetting agentCookie = new CookieSetting(RequestUtils.DRAFT_SPEC_COOKIE_VERSION, encodedHeader, token);
            agentCookie.setPath(RequestUtils.ROOT_PATH);
            agentCookie.setAccessRestricted(true);

            response.getCookieSettings().add(agentCookie);
        }
    }
}
