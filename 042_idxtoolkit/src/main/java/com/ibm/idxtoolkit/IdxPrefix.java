/*
 * Declares access to the URL alias under which web content is served.
 */
package com.ibm.idxtoolkit;

public interface IdxPrefix {
    public String getUrlPrefix();
}
