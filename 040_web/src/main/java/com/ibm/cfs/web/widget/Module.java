package com.ibm.cfs.web.widget;

/**
 * A UI module: the dojo namespace of a widget's code and the URL path it is loaded from.
 * Modules with the same name and path are equal.
 */
public class Module {
    private final String name;
    private final String path;

    public Module(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Module))
            return false;
        Module m = (Module) o;
        return name.equals(m.name) && path.equals(m.path);
    }

    public int hashCode() {
        return name.hashCode() * 31 + path.hashCode();
    }
}
