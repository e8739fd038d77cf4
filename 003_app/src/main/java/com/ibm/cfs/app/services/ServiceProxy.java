/*
 * Generic wrapper whose getService returns a service of type T.
 */
package com.ibm.cfs.app.services;

public interface ServiceProxy<T> {
    public T getService();
}
