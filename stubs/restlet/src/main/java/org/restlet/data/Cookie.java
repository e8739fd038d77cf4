// Stand-in for Restlet's Cookie: a cookie sent by the client.
package org.restlet.data;

import org.restlet.util.NamedValue;

public class Cookie implements NamedValue {
    private final String name;
    private final String value;

    public Cookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
