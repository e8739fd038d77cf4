// Stand-in for Restlet's Status: an HTTP status code.
package org.restlet.data;

/**
 * Unlike Restlet's Status, holds no reason phrase.
 */
public class Status {
    public static final Status SUCCESS_OK = new Status(200);
    public static final Status CLIENT_ERROR_UNAUTHORIZED = new Status(401);
    public static final Status SERVER_ERROR_INTERNAL = new Status(500);

    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
