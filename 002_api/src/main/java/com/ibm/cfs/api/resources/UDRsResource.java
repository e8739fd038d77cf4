/*
 * Builds a list of UDRResource wrappers in input order, with a separate total count.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.MetricInfo;

import java.util.List;

public class UDRsResource extends ResourceList<UDRResource>
{
    /**
     * Not derived from the list; it stays 0 until setTotal, so it can differ from the entry count.
     */
    private int total;
    
    public UDRsResource()
    {
        super();
    }

    public UDRsResource(List<MetricInfo> baseList)
    {
        super();
        for (MetricInfo metricInfo : baseList)
            add(new UDRResource(metricInfo));
    }
    
    public void setTotal(int total)
    {
        this.total = total;
    }
    
    public int getTotal()
    {
      return total;
    }
}
