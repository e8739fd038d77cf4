// Stand-in for Restlet's CookieSetting: a cookie the server sets (written as a Set-Cookie header).
package org.restlet.data;

/**
 * Lacks Restlet's domain, max-age and secure settings, so no header carries them.
 */
public class CookieSetting extends Cookie {
    private final int version;
    private String path;
    private boolean accessRestricted;

    public CookieSetting(int version, String name, String value) {
        super(name, value);
        this.version = version;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAccessRestricted(boolean accessRestricted) {
        this.accessRestricted = accessRestricted;
    }

    /** The Set-Cookie header value. */
    public String toHeader() {
        StringBuilder sb = new StringBuilder(getName()).append('=').append(getValue());
        if (version > 0) {
            sb.append("; Version=").append(version);
        }
        if (path != null) {
            sb.append("; Path=").append(path);
        }
        if (accessRestricted) {
            sb.append("; HttpOnly");
        }
        return sb.toString();
    }
}
