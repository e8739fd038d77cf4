// Stand-in for Restlet's SecretVerifier: verifies the identifier and secret of the request's challenge response.
package org.restlet.security;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeResponse;

public abstract class SecretVerifier implements Verifier {

    public int verify(Request request, Response response) {
        ChallengeResponse cr = request.getChallengeResponse();
        if (cr == null) {
            return RESULT_MISSING;
        }
        return verify(cr.getIdentifier(), cr.getSecret() == null ? new char[0] : cr.getSecret());
    }

    public abstract int verify(String identifier, char[] secret);
}
