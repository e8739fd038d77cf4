// Stand-in for Restlet's ChallengeAuthenticator: lets a call through when its verifier accepts it, else answers 401 with a challenge.
package org.restlet.security;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Status;
import org.restlet.routing.Filter;

public class ChallengeAuthenticator extends Filter {
    private final boolean optional;
    private final ChallengeScheme scheme;
    private final String realm;
    private volatile Verifier verifier;

    public ChallengeAuthenticator(Context context, boolean optional, ChallengeScheme scheme, String realm) {
        super(context);
        this.optional = optional;
        this.scheme = scheme;
        this.realm = realm;
    }

    public Verifier getVerifier() {
        return verifier;
    }

    public void setVerifier(Verifier verifier) {
        this.verifier = verifier;
    }

    @Override
    protected int beforeHandle(Request request, Response response) {
        int result = verifier == null ? Verifier.RESULT_MISSING : verifier.verify(request, response);
        if (result == Verifier.RESULT_VALID) {
            request.getClientInfo().setAuthenticated(true);
            return CONTINUE;
        }
        if (optional && result == Verifier.RESULT_MISSING) {
            return CONTINUE;
        }
        response.setStatus(Status.CLIENT_ERROR_UNAUTHORIZED);
        // This stub writes the header text directly into the response, unlike Restlet, which adds
        // a ChallengeRequest to the response's challenge requests and lets the connector format
        // the header.
        response.getChallengeHeaders().put("WWW-Authenticate", scheme.getTechnicalName() + " realm=\"" + realm + "\"");
        return STOP;
    }
}
