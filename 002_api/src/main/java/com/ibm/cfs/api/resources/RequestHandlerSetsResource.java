/*
 * Collects already-built handler-set resources into one list, keeping their order; a null list
 * throws NullPointerException.
 */
package com.ibm.cfs.api.resources;

import java.util.List;

public class RequestHandlerSetsResource extends ResourceList<RequestHandlerSetResource>
{

    public RequestHandlerSetsResource(List<RequestHandlerSetResource> baseList)
    {
        super();
        for (RequestHandlerSetResource res: baseList)
        {
            add(res);
        }
    }

}
