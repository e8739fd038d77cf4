package com.ibm.cfs.director.vmc.client;

import com.ibm.cfs.director.client.common.ClientService;

import java.io.File;

/**
 * VM Control Client Service Interface
 */
public interface VMControlClientService extends ClientService
{
    /**
     * Create a VM Control Client
     *
     * @param host
     * @param User
     * @param port
     * @param password
     * @param protocol
     * @param trustKeystoreFile
     * @param contextRoot of VMControl on host. It is null if the default value is used
     * @return {@link VMControlClient}
     */
    public VMControlClient createClient(String host, String User, Integer port, String password, String protocol, File trustKeystoreFile, String contextRoot ) throws VMControlClientException;
}
