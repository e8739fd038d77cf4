/*
 * An ArrayList of REST resources that also keeps the Response it was built from and can look up an
 * element by its id.
 */
package com.ibm.cfs.rest.client.resources;

import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.ListIterator;

public class RESTResourceList<T extends RESTResource> extends ArrayList<T> {
    protected static final long serialVersionUID = 1L;

    protected Response response;

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * Scans from the start and returns the first element whose getId equals id, or null if none
     * does; a null id throws NullPointerException.
     */
    public T findById(String id) {
        ListIterator<T> i = this.listIterator();

        while (i.hasNext()) {
            final T r = i.next();
            if (id.equals(r.getId())) {
                return r;
            }

        }

        return null;
    }

    public Response getResponse() {
        return this.response;
    }

}
