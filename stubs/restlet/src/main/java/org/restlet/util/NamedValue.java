// Stand-in for Restlet's named entries (headers, cookies): what Series looks up by name.
package org.restlet.util;

public interface NamedValue {
    String getName();

    String getValue();
}
