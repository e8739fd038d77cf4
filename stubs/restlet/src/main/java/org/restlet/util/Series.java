// Stand-in for Restlet's Series: an ordered list of named entries, looked up by name.
package org.restlet.util;

import java.util.ArrayList;

public class Series<T extends NamedValue> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    private final Class<T> entryClass;

    public Series() {
        this(null);
    }

    public Series(Class<T> entryClass) {
        this.entryClass = entryClass;
    }

    public boolean add(String name, String value) {
        try {
            return add(entryClass.getConstructor(String.class, String.class).newInstance(name, value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public T getFirst(String name, boolean ignoreCase) {
        for (T entry : this) {
            if (ignoreCase ? entry.getName().equalsIgnoreCase(name) : entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    public T getFirst(String name) {
        return getFirst(name, false);
    }
}
