// Stand-in for Restlet's ChallengeResponse: the credentials a request carries (identifier and secret).
package org.restlet.data;

/**
 * The fields never change here, while Restlet's ChallengeResponse has setters.
 */
public class ChallengeResponse {
    private final ChallengeScheme scheme;
    private final String identifier;
    private final char[] secret;

    public ChallengeResponse(ChallengeScheme scheme, String identifier, String secret) {
        this(scheme, identifier, secret == null ? null : secret.toCharArray());
    }

    public ChallengeResponse(ChallengeScheme scheme, String identifier, char[] secret) {
        this.scheme = scheme;
        this.identifier = identifier;
        this.secret = secret;
    }

    public ChallengeScheme getScheme() {
        return scheme;
    }

    public String getIdentifier() {
        return identifier;
    }

    public char[] getSecret() {
        return secret;
    }
}
