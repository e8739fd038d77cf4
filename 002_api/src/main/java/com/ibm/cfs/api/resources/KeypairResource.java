/*
 * Exposes a core keypair as a resource whose id is the keypair's own id, which ResourceList uses
 * to build its URI.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Keypair;

public class KeypairResource extends Resource<Keypair>
{
    public KeypairResource(Keypair keypair)
    {
        super(keypair);
    }
    
    @Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }

}
