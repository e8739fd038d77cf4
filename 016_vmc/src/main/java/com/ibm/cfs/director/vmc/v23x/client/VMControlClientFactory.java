package com.ibm.cfs.director.vmc.v23x.client;

import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.client.common.ClientConstants;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient.VMControlVersion;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.VMControlClientException;
import com.ibm.cfs.director.vmc.client.VMControlClientService;
import com.ibm.cfs.director.vmc.v23x.client.http.RawVMControl22ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.RawVMControl2301ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.RawVMControl231ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.RawVMControl241ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.RawVMControl242ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.RawVMControl243ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.RawVMControl244ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.RawVMControl245ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.RawVMControl24ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl22ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl2301ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl231ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl241ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl242ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl243ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl244ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl245ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl24ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.internal.Log;
import com.ibm.cfs.director.vmc.v23x.client.mock.VMControlMockClientFactory;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.RESTClientException;
import com.ibm.cfs.rest.client.conn.SSLConnection;

import java.io.File;

/**
 * VMControl client factory
 */
public class VMControlClientFactory implements VMControlClientService
  {
    
    /**
     * Used whenever no version is given on any creation path, so changing it changes the client
     * that callers get from the short overloads.
     */
    private static final VMControlVersion DEFAULT_VERSION = VMControlVersion.V241X;
    /**
     * This fixed message replaces the REST error text, but the original exception is kept as the
     * cause.
     */
    private static final String CONNECTION_FAILURE = "Error creating the VMControl secure connection.";
    
    /**
     * Shared by every factory instance and read on every new SSL connection. It stays null until
     * setTimeout is called, and null is then passed to SSLConnection as it is.
     */
    private static Integer timeout;
    
    // ----- static methods
    
    /**
     * Create a VMControl client instance using the integrated protocol handler.
     * By default, the client:
     *  assumes the default version,
     *  assumes the default SSL certificate and password,
     *  and assumes the default port.
     * @throws VMControlClientException 
     */
    public static VMControlClient getInstance(String host, String user, String password) throws VMControlClientException
      {
        // Each null argument selects a default: DEFAULT_VERSION, port 8422 and the built-in
        // keystore password. The certificate is passed on as null.
        return VMControlClientFactory.getInstance(null,host,user,password,null,null,null);
      } // end getInstance
    
    /**
     * Create a VMControl client instance using the integrated protocol handler.
     * By default, the client:
     *  assumes the default version,
     *  assumes the default SSL certificate and password,
     *  and assumes the default port.
     * @throws VMControlClientException 
     */
    public static HttpVMControlClient getRawInstance(String host, String user, String password) throws VMControlClientException
    {
      // Takes the same defaults as getInstance, but returns the unwrapped HTTP client.
      return VMControlClientFactory.getRawInstance(null,host,user,password,null,null,null);
    } // end getRawInstance
    
    /**
     * Create a VMControlClient instance using the integrated protocol handler.
     * 
     * @param version Version of VMControl to issue commands against.
     * @param host Hostname or IP address of VMControl instance to issue commands against.
     * @param user Username to use when authenticating against VMControl instance.
     * @param password Password to use when authenticating against VMControl instance.
     * @param port Port to use when connecting to the VMControl instance
     *  (defaults to 8422).
     * @param certificate Keystore to use for SSL connections to VMControl
     *  (defaults to default keystore).
     * @param certificatePassword Password to use with keystore for SSL connections to VMControl
     *  (defaults to default keystore password).
     * @throws VMControlClientException 
     */
    public static VMControlClient getInstance(VMControlVersion version, String host, String user, String password, Integer port, File certificate, String certificatePassword) throws VMControlClientException 
      {
        return VMControlClientFactory.getClient(VMControlClientFactory.getRawInstance(version, host, user, password, port, certificate, certificatePassword));
      } // end getInstance
    
    /**
     * Create a VMControlClient instance using the integrated protocol handler.
     * 
     * @param version Version of VMControl to issue commands against.
     * @param host Hostname or IP address of VMControl instance to issue commands against.
     * @param user Username to use when authenticating against VMControl instance.
     * @param password Password to use when authenticating against VMControl instance.
     * @param port Port to use when connecting to the VMControl instance
     *  (defaults to 8422).
     * @param certificate Keystore to use for SSL connections to VMControl
     *  (defaults to default keystore).
     * @param certificatePassword Password to use with keystore for SSL connections to VMControl
     *  (defaults to default keystore password).
     * @throws VMControlClientException 
     */
    public static HttpVMControlClient getRawInstance(VMControlVersion version, String host, String user, String password, Integer port, File certificate, String certificatePassword) throws VMControlClientException 
      {
        return VMControlClientFactory.getRawClient(version, host, user, password, port, certificate, certificatePassword);
      } // end getRawInstance
    
    /**
     * Create a VMControlClient instance using an external protocol handler.
     * @param version VMControl version to be used for the VMControl client.
     * @param httpClient Protocol handler to be used to communicate with VMControl.
     */
    public static VMControlClient getInstance(VMControlVersion version, HttpClient httpClient)
      {
        return VMControlClientFactory.getClient(VMControlClientFactory.getRawInstance(version, httpClient));
      } // end getInstance
    
    /**
     * Create a VMControlClient instance using an external protocol handler.
     * @param version VMControl version to be used for the VMControl client.
     * @param httpClient Protocol handler to be used to communicate with VMControl.
     */
    public static HttpVMControlClient getRawInstance(VMControlVersion version, HttpClient httpClient)
      {
        // httpClient must be non-null, since its connection is fetched immediately. This path
        // never applies the port or keystore-password defaults; the connection is used as
        // supplied.
        return VMControlClientFactory.getRawClient(version, httpClient.getConnection());
      } // end getRawInstance
    
    /**
     * Private method to obtain an implementation of the HttpVMControlClient interface based on the given version.
     * Provides a common implementation point for the integrated protocol handler.
     */
    private static HttpVMControlClient getRawClient(VMControlVersion version, String host, String user, String password, Integer port, File certificate, String certificatePassword) throws VMControlClientException
      {
        // if no version is given, the default version is assumed.
        if (version == null)
          {
            // Logged at fine level only, so a silent fallback is visible only with fine logging
            // enabled.
            version = VMControlClientFactory.DEFAULT_VERSION;
            Log.getInstance().fine("Requested "+BrandingInfo.getInstance().getVMControlName()+" version was null, will default to "+VMControlClientFactory.DEFAULT_VERSION);
          } // end if
        // return a client for the requested version
        if (version.equals(VMControlVersion.V22))
          return new RawVMControl22ByHttp(VMControlClientFactory.getSSLConnection(host, user, password, port, certificate, certificatePassword));
        else if (version.equals(VMControlVersion.V231X))
          return new RawVMControl231ByHttp(VMControlClientFactory.getSSLConnection(host, user, password, port, certificate, certificatePassword));
        else if (version.equals(VMControlVersion.V24))
          return new RawVMControl24ByHttp(version,VMControlClientFactory.getSSLConnection(host, user, password, port, certificate, certificatePassword));
        else if (version.equals(VMControlVersion.V241X))
          return new RawVMControl241ByHttp(version,VMControlClientFactory.getSSLConnection(host, user, password, port, certificate, certificatePassword));
        else if (version.equals(VMControlVersion.V242X))
          return new RawVMControl242ByHttp(version,VMControlClientFactory.getSSLConnection(host, user, password, port, certificate, certificatePassword));
        else if (version.equals(VMControlVersion.V243X))
          return new RawVMControl243ByHttp(version,VMControlClientFactory.getSSLConnection(host, user, password, port, certificate, certificatePassword));
        else if (version.equals(VMControlVersion.V244X))
          return new RawVMControl244ByHttp(version,VMControlClientFactory.getSSLConnection(host, user, password, port, certificate, certificatePassword));
        else if (version.equals(VMControlVersion.V245X))
          return new RawVMControl245ByHttp(version,VMControlClientFactory.getSSLConnection(host, user, password, port, certificate, certificatePassword));
        else   
          // right now, default is assumed to be 2.3.0
          return new RawVMControl2301ByHttp(VMControlClientFactory.getSSLConnection(host, user, password, port, certificate, certificatePassword));
      } // end getRawClient
    
    /**
     * Private method to obtain an implementation of the VMControlClient interface based on a given client.
     */
    private static VMControlClient getClient(HttpVMControlClient client)
      {
        // return a client for the version of the given client
        if ( client.getVMControlVersion().equals(VMControlVersion.V22) )
          return new VMControl22ByHttp(client);
        else if (client.getVMControlVersion().equals(VMControlVersion.V231X))
          return new VMControl231ByHttp(client);
        else if (client.getVMControlVersion().equals(VMControlVersion.V24))
          return new VMControl24ByHttp(client);
        else if (client.getVMControlVersion().equals(VMControlVersion.V241X))
          return new VMControl241ByHttp(client);
        else if (client.getVMControlVersion().equals(VMControlVersion.V242X))
          return new VMControl242ByHttp(client);
        else if (client.getVMControlVersion().equals(VMControlVersion.V243X))
          return new VMControl243ByHttp(client);
        else if (client.getVMControlVersion().equals(VMControlVersion.V244X))
          return new VMControl244ByHttp(client);         
        else if (client.getVMControlVersion().equals(VMControlVersion.V245X))
          return new VMControl245ByHttp(client);
        else   
          // right now, default is assumed to be 2.3.0
          return new VMControl2301ByHttp(client);
      } // end getClient
    
    /**
     * Private method to obtain an implementation of the HttpVMControlClient interface based on the given version.
     * Provides a common implementation point for external protocol handlers.
     */
    private static HttpVMControlClient getRawClient(VMControlVersion version, HttpConnection connection)
      {
        if (version == null)
          version = VMControlClientFactory.DEFAULT_VERSION;
        if (version.equals(VMControlVersion.V22))
          return new RawVMControl22ByHttp(connection);
        else if (version.equals(VMControlVersion.V231X))
          return new RawVMControl231ByHttp(connection);
        else if (version.equals(VMControlVersion.V24))
          return new RawVMControl24ByHttp(version,connection);
        else if (version.equals(VMControlVersion.V241X))
          return new RawVMControl241ByHttp(version,connection);
        else if (version.equals(VMControlVersion.V242X))
          return new RawVMControl242ByHttp(version,connection);
        else if (version.equals(VMControlVersion.V243X))
          return new RawVMControl243ByHttp(version,connection);
        else if (version.equals(VMControlVersion.V244X))
          return new RawVMControl244ByHttp(version,connection);
        else if (version.equals(VMControlVersion.V245X))
          return new RawVMControl245ByHttp(version,connection);
        else   
          // right now, default is assumed to be 2.3.0
          return new RawVMControl2301ByHttp(connection);
      } // end getRawClient
    
    /**
     * Private method to obtain and configure an SSL connection to VMControl.
     */
    private static HttpConnection getSSLConnection(String host, String user, String password, Integer port, File certificate, String certificatePassword) throws VMControlClientException
      {
        // if null, used our KeyStore default password
        if (certificatePassword == null)
          certificatePassword = "<keystore-password>";
        // if null, used the default rest port
        if (port == null)
          port = ClientConstants.DEFAULT_HTTPS_PORT;
        // Only RESTClientException is translated, so any other runtime exception from
        // SSLConnection reaches the caller unchanged.
        try
          {
            return new SSLConnection(host,port,user,password,certificate,certificatePassword,timeout);
          } // end try
        catch (RESTClientException e)
          {
            // This is the only way this method fails with a checked exception. Version fallback
            // never throws.
            throw new VMControlClientException(VMControlClientFactory.CONNECTION_FAILURE,e);
          } // end catch
      } // end getSSLConnection
    
    /**
     * The timeout is in seconds and is passed to SSLConnection unconverted.
     */
    @Override
    public void setTimeout(int seconds)
      {  
        // This static write from an instance method changes the timeout for all factories. It
        // applies only to connections created after the call; existing clients keep theirs. The
        // value is stored without checks, so zero or negative seconds are passed through.
        VMControlClientFactory.timeout = seconds;
      } // end setTimeout

    @Override
    public VMControlClient createClient(String version, String host, Integer port, String user, String password, File keystore, String keystorePassword) throws VMControlClientException
      {
        // convert the version parameter from String to VMControlVersion
        VMControlVersion versionConstant = VMControlVersion.parse(version);
        // A null result from parse falls back to DEFAULT_VERSION, so from here on versionConstant
        // is never null.
        if (versionConstant == null)
            {
                versionConstant = VMControlClientFactory.DEFAULT_VERSION;
                // Reached for any string that parse cannot map, not only for a null string.
                Log.getInstance().fine("Requested "+BrandingInfo.getInstance().getVMControlName()+" version was null, will default to "+VMControlClientFactory.DEFAULT_VERSION);
            } // end if
        
        // handle configuring mock client
        if (host.endsWith("mock"))
            {
                // This branch is reached only when host ends with "mock". For example, "filemock"
                // gives the file-based mock and "mock" gives the in-memory one. Mock clients
                // ignore port, credentials, keystore and timeout. host must be non-null, because
                // endsWith is called on it first.
                if (host.contains("file"))
                    return VMControlMockClientFactory.getFileBasedMockClient(versionConstant);
                else
                    return VMControlMockClientFactory.getMemoryBasedMockClient(versionConstant);
            }
        
        // getSSLConnection applies the same 8422 default, so this only makes the port explicit.
        // Both places must change together to move the default.
        if (port == null)
            port = ClientConstants.DEFAULT_HTTPS_PORT;
        
        // The keystore password is left as given, so a null still gets the default keystore
        // password downstream.
        return VMControlClientFactory.getInstance(versionConstant,host,user,password,port,keystore,keystorePassword);
      } // end createClient
    
  } // end VMControlClientFactory
