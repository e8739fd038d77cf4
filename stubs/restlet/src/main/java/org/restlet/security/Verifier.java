// Stand-in for Restlet's Verifier: checks the credentials of a request.
package org.restlet.security;

import org.restlet.Request;
import org.restlet.Response;

public interface Verifier {
    int RESULT_INVALID = -1;
    int RESULT_MISSING = 0;
    int RESULT_STALE = 1;
    int RESULT_UNSUPPORTED = 3;
    int RESULT_VALID = 4;

    int verify(Request request, Response response);
}
