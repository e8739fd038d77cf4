/*
 * Exposes a repository as a resource keyed by the repository's own id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Repository;

public class RepositoryResource extends Resource<Repository>
{

    public RepositoryResource(Repository repository)
    {
        super(repository);
    }

    @Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }

}
