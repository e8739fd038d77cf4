/*
 * Wraps a log text; its id is the text's hash code in decimal, so equal texts give equal ids.
 */
package com.ibm.cfs.api.resources;

public class LogsResource extends Resource<String>
{

    public LogsResource(String logs)
    {
        super(logs);
    }

    @Override
    public String getId()
    {
        return new Integer(super.getBaseObject().hashCode()).toString();
    }

}
