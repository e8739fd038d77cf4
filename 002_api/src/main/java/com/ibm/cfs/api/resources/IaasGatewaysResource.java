/*
 * Wraps core gateway records in IaasGatewayResource objects and keeps them in the inherited
 * resource list, sorted by that type's natural order.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.IaasGateway;

import java.util.Collections;
import java.util.List;

public class IaasGatewaysResource extends ResourceList<IaasGatewayResource>
{

    public IaasGatewaysResource()
    {
        super();
    }

    public IaasGatewaysResource(List<IaasGateway> baseList)
    {
        super();
        for ( IaasGateway config : baseList)
        {
            add(new IaasGatewayResource(config));
        }
        // Sorts the live inherited list in place; a null baseList has already failed in the loop
        // with a NullPointerException.
        Collections.sort(getResources());
    }

}
