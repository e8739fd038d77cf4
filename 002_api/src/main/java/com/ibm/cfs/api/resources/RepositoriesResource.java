/*
 * Wraps repositories into a list resource, tolerating a null list, and reports its size as a
 * total.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Repository;

import java.util.List;

public class RepositoriesResource extends ResourceList<RepositoryResource>
{

    public RepositoriesResource()
    {
        super();
    }

    public RepositoriesResource(List<Repository> baseList)
    {
        super();
        if (baseList != null)
        {
            for (Repository repository : baseList)
            {
                add(new RepositoryResource(repository));
            }
        }
    }
    
    /**
     * Computed from the current list, so entries added after construction are counted too.
     */
    public int getTotal()
    {
    	return getResources().size();
    }
 
}
