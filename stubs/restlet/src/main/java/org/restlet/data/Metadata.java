// Stand-in for Restlet's Metadata: a named value such as a language, character set or media type.
package org.restlet.data;

public class Metadata {
    private final String name;

    public Metadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && name.equalsIgnoreCase(((Metadata) o).name);
    }

    @Override
    public int hashCode() {
        return name.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
