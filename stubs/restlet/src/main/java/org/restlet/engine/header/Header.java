// Stand-in for Restlet's Header: one HTTP header (name and value).
package org.restlet.engine.header;

import org.restlet.util.NamedValue;

public class Header implements NamedValue {
    private final String name;
    private final String value;

    public Header(String name, String value) {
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
