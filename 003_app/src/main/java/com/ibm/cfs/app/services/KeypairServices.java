package com.ibm.cfs.app.services;

import com.ibm.cfs.core.resources.Keypair;

import java.util.List;

public interface KeypairServices
{
    public List<Keypair> getKeypairs();

    public Keypair createKeypair( Keypair keypair );

    public Keypair getKeypair( String cloudId );

    public void deleteKeypair( String cloudId );
    
    /**
     * The argument is named userName, while the other lookups take a cloudId.
     */
    public List<Keypair> getKeypairsByCloudId( String userName );
}
