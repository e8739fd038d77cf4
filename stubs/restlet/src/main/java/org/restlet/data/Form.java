// Stand-in for Restlet's Form: a series of name/value pairs (used for extra response headers).
package org.restlet.data;

import org.restlet.engine.header.Header;
import org.restlet.util.Series;

public class Form extends Series<Header> {
    private static final long serialVersionUID = 1L;

    public boolean add(String name, String value) {
        return add(new Header(name, value));
    }
}
