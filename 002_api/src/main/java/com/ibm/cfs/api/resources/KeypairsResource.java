/*
 * Wraps each keypair in a KeypairResource, keeping input order.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Keypair;

import java.util.List;

public class KeypairsResource extends ResourceList<KeypairResource>
{
    public KeypairsResource()
    {
        super();
    }

    public KeypairsResource(List<Keypair> baseList)
    {
        super();
        // A null list yields an empty resource list rather than an exception.
        if(baseList != null)
        {
            for (Keypair keypair : baseList)
                add(new KeypairResource(keypair));
        }
    }
}
