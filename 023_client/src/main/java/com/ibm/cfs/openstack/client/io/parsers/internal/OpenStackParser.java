package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;

/**
 * A <b>factory</b> to create an instance of {@link OpenStackRESTResource}
 * from a {@link Response}.
 */
public interface OpenStackParser<T> {

    /**
     * Implementations will parse the HTTP response and create the {@link RESTResource} implementation.
     * @return an instance of {@link RESTResource}.
     * @throws OpenStackClientException
     */
    T parse() throws OpenStackClientException;
}
