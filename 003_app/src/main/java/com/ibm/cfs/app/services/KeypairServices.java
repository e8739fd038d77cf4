/*
 * Declares listing, creating, fetching and deleting keypairs, and listing them by cloud id; none
 * of these declares an exception.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.core.resources.Keypair;

import java.util.List;

public interface KeypairServices
{
    public List<Keypair> getKeypairs();

    public Keypair createKeypair( Keypair keypair );

    public Keypair getKeypair( String keypairId );

    public void deleteKeypair( String keypairId );
    
    public List<Keypair> getKeypairsByCloudId( String cloudId );
}
