/*
 * Wraps a request under its id and adds two caller-set values, a desired state and a parameter
 * object, both kept apart from the wrapped request.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;

public class RequestResource extends Resource<Request>
{
    /**
     * Null until setDesiredState is called; nothing here reads or checks it.
     */
    private String desiredState;
    /**
     * Held separately from the Request and null until setParameters is called.
     */
    private RequestParameters parameters;

    public RequestResource(Request request)
    {
        super(request);
    }

    @Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }

    public String getDesiredState()
    {
        return desiredState;
    }

    public void setDesiredState(String desiredState)
    {
        this.desiredState = desiredState;
    }

    public void setParameters(RequestParameters parameters)
    {
        this.parameters = parameters;
    }

    public RequestParameters getParameters()
    {
        return parameters;
    }

}
