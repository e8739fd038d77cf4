package com.ibm.cfs.director.base.client;

import com.ibm.cfs.director.client.common.ClientService;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.exceptions.DirectorClientException;

/**
 * This interface defines the java client for doing create http client object.
 * 
 * 
 */
public interface DirectorClientService
  extends ClientService
{
  /**
   * Creates an ISD client that is specific to the specified version of the ISD API.
   * 
   * @param version The version of the ISD API.
   * @param address The address to SystemDirector Server.
   * @param username The user name to SystemDirector Server.
   * @param password The password to SystemDirector Server.
   * @return Returns the DirectorClient object.
   * @throws DirectorClientException
   * @see DirectorClient.DirectorVersion
   */
  public DirectorClient createClient(
    DirectorClient.DirectorVersion version, String address, String username, String password)
    throws DirectorClientException;
  
  /**
   * Creates an ISD client from the given a HttpClient object that should have been
   * created for the specified version of the ISD API.
   * 
   * @param client
   * @return Returns the DirectorClient object.
   */
  public DirectorClient createClient(HttpClient client);
}
