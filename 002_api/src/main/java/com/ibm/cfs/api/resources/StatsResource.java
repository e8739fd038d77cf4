/*
 * Builds a list of StatResource wrappers in input order, plus a group-by column name that callers
 * set and read.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Stat;

import java.util.List;

public class StatsResource extends ResourceList<StatResource>
{
    /**
     * Package-private and null by default; nothing in the list logic reads it.
     */
    String groupByColumn;
    
    public StatsResource()
    {
        super();
    }

    public StatsResource(List<Stat> baseList)
    {
        super();
        for (Stat stat : baseList)
            add(new StatResource(stat));
    }
    
    public String getGroupByColumn()
    {
        return groupByColumn;
    }

    public void setGroupByColumn(String groupByColumn)
    {
        this.groupByColumn = groupByColumn;
    }

}
