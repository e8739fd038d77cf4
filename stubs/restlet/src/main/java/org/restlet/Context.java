// Stand-in for Restlet's Context: the logger and attributes shared by a component's restlets.
package org.restlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class Context {
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    public static Logger getCurrentLogger() {
        return Logger.getLogger("org.restlet");
    }

    public Context createChildContext() {
        return new Context();
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
