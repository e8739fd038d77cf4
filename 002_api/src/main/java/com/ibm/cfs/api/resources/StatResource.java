/*
 * Wraps a statistic with an empty id, so inside a list it takes the list's own URI.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Stat;

public class StatResource extends Resource<Stat>
{

    public StatResource(Stat stat)
    {
        super(stat);
    }

    @Override
    public String getId()
    {
        return "";
    }
}
