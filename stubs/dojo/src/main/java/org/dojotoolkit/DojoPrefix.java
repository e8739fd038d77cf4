// Stand-in for the dojo toolkit bundle's service interface (served by no registry here).
package org.dojotoolkit;

public interface DojoPrefix {
    /**
     * Gives the URL alias under which the dojo toolkit's files are served.
     */
    public String getUrlPrefix();
}
