package com.ibm.cfs.rest.apis.internal;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.rest.apis.AuthenticatorProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeScheme;
import org.restlet.security.ChallengeAuthenticator;
import org.restlet.security.Verifier;

/**
 * Composite authentication verifier.  Verifiers depend upon the type of 
 * authenticator configured to protect access to the REST resource.
 */
public class CompositeAuthenticator extends ChallengeAuthenticator {

	/**
	 * Constructor for composite authenticator.
	 * 
	 * @param context
	 *     Contextual information supporting the authenticator.
	 * @param proxy
	 *     Authenticator proxy interface to the REST Service authentication configuration.
	 */
	public CompositeAuthenticator(Context context, AuthenticatorProxy proxy) {
		// Not optional: requests that fail verification are challenged with HTTP Basic under the
		// realm "SCEntry".
		super(context, false, ChallengeScheme.HTTP_BASIC, "SCEntry");
		
		if (proxy == null) {
		    throw new NullPointerException("Authenticator proxy cannot be null.");
		}

		setVerifier(new CompositeVerifier(proxy));
	}
	
	/**
	 * Runs every memo the verifiers stored on the request, such as the renewed token cookie, once
	 * the response exists.
	 */
	@Override
	protected void afterHandle(Request request, Response response) {
		Map<String, RequestMemo> memos = RequestUtils.getRequestMemos(request);
		
		if (memos != null) {
			for (RequestMemo memo : memos.values()) {
				memo.afterHandle(request, response);
			}
		}
	}
	
	/**
	 * Verifier composition class. Delegates to verifiers using the Composite pattern.
	 */
	private class CompositeVerifier implements Verifier {

		private final AuthenticatorProxy proxy;

		/**
		 * Constructor for composite verifiers.
		 * 
		 * @param proxy
		 *     Authenticator proxy interface to the authentication configuration.
		 */
		public CompositeVerifier(AuthenticatorProxy proxy ) {
			super();
			
			this.proxy = proxy;
		}

		@Override
        public int verify(Request request, Response response) {
			// The first verifier that finds credentials decides the result, and RESULT_MISSING
			// moves on to the next. With no authenticators, or none finding credentials, the
			// result is RESULT_INVALID.
			for (Verifier verifier : getVerifiers()) {
				int ret = verifier.verify(request, response);
				
				if (ret != RESULT_MISSING) {
					return ret;
				}
			}
			
			return RESULT_INVALID;
		}
		
		/**
		 * Rebuilt on each verify, so the list follows the proxy's authenticators at the time of
		 * the request.
		 */
		private List<Verifier> getVerifiers() {
			List<Verifier> verifiers = new ArrayList<Verifier>();
			
			for (Authenticator authenticator : proxy.getAuthenticators()) {
			    // Any scheme other than TOKEN gets the HTTP Basic verifier, which requires a
			    // PrincipalPasswordAuthenticator.
			    if (authenticator.getAuthenticationScheme() == Authenticator.AuthenticationScheme.TOKEN) {
			        verifiers.add(new SimpleTokenVerifier(authenticator));
			    } else {
		            verifiers.add(new HTTPBasicVerifier(authenticator));
			    }
			}
			
			return verifiers;
		}
	}
}
