/*
 * Builds a list of RequestResource wrappers in input order, with a total supplied by the caller.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.requests.Request;

import java.util.List;

public class RequestsResource extends ResourceList<RequestResource>
{
    /**
     * Not derived from the list; it is 0 until setTotal, so it can differ from the number of
     * entries held.
     */
    private int total;
    
    public RequestsResource()
    {
        super();
    }

    public RequestsResource(List<Request> baseList)
    {
        super();
        for (Request request : baseList)
            add(new RequestResource(request));
    }
    
    public int getTotal()
    {
        return total;
    }
    
    public void setTotal(int total)
    {
    	this.total = total;
    }

}
