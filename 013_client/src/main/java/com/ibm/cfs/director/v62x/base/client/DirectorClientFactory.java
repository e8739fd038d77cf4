package com.ibm.cfs.director.v62x.base.client;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.DirectorClientService;
import com.ibm.cfs.director.base.client.HttpDirectorClient;
import com.ibm.cfs.director.client.common.ClientConstants;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.exceptions.DirectorClientException;
import com.ibm.cfs.director.v62x.base.client.http.Director632ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.Director633ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.Director634ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.Director635ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.Director63ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.DirectorByHttp;
import com.ibm.cfs.director.v62x.base.client.http.RawDirector632ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.RawDirector633ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.RawDirector634ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.RawDirector635ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.RawDirector63ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.RawDirectorByHttp;
import com.ibm.cfs.director.v62x.base.client.mock.DirectorMockClientFactory;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.RESTClientException;
import com.ibm.cfs.rest.client.conn.SSLConnection;

import java.io.File;

/**
 * This class is a factory of {@link DirectorClient} instances.
 */
 
public class DirectorClientFactory implements DirectorClientService {
	
	
	/**
	 * Message for the DirectorClientException thrown when the SSL connection cannot be built; the
	 * RESTClientException is kept as the cause.
	 */
	private final static String CONNECTION_FAILURE = "Error creating the Director secure connection.";
	
	/**
	 * Static, so it is shared by every factory instance. It stays null until setTimeout is called,
	 * and it is passed to SSLConnection as it stands.
	 */
	private static Integer timeout = null;
	
 /**
  * Returns a new {@link HttpDirectorClient} for the specified Director version using the specified hostname, username and password.
  * 
  * @param version version of the Director e.g 6.3.0
  * @param hostname The hostname of the Director
  * @param username The username used for authentication
  * @param password The password used for authentication
  * @return a new {@link HttpDirectorClient} for the specified Director version using the specified username and password.
  * @throws DirectorClientException if the secure connection cannot be created
  * 
  */
	public static HttpDirectorClient getRawInstance ( DirectorClient.DirectorVersion version, String hostname, String username, String password ) throws DirectorClientException {

		// No port or keystore is given, so getSSLConnection uses port 8422 and its default
		// keystore password, and the keystore file is null.
		return getRawClient(version, getSSLConnection(hostname,  username,  password, null, null, null) ) ;
	}
	
	
	/**
	 * Returns a new {@link DirectorClient} for Director version.
	 * @param version version of the Director e.g 6.3.0
	 * @param hostname the Director hostname.
	 * @param username the Director user used for authentication.
	 * @param password the Director password used for authentication.
	 * @return the new {@link DirectorClient}
	 * @throws DirectorClientException  if the connection to hostname fails
	 */
	public static DirectorClient getInstance ( DirectorClient.DirectorVersion version, String hostname, String username, String password ) throws DirectorClientException {
		return getClient(getRawInstance(version, hostname, username, password));
	}
	
	
	/**
	 * Returns a new {@link HttpDirectorClient} for Director version.
	 * @param version version of the Director e.g 6.3.0
	 * @param hostname the Director hostname
	 * @param username the Director user used for authentication
	 * @param password the Director password used for authentication
	 * @param port the Director port
	 * @param keystoreFile the keystore file
	 * @param keystorePassword the keystore password
	 * @return the new {@link HttpDirectorClient}
	 * @throws DirectorClientException if the connection to hostname fails
	 */
	public static HttpDirectorClient getRawInstance ( DirectorClient.DirectorVersion version, String hostname, String username,
			String password, Integer port, File keystoreFile, String keystorePassword ) throws DirectorClientException {
		// A null port or keystorePassword is replaced with a default in getSSLConnection.
		return getRawClient(version, getSSLConnection(hostname, username, password, port, keystoreFile, keystorePassword));
	}
	
	/**
	 * Returns a new {@link DirectorClient} for the specified parameters.
	 * @param version director version
	 * @param hostname the Director hostname
	 * @param username the Director user used for authentication
	 * @param password the Director password used for authentication
	 * @param port the Director port
	 * @param keystoreFile the keystore file
	 * @param keystorePassword the keystore password
	 * @return the new {@link DirectorClient}
	 * @throws DirectorClientException if the connection to hostname fails
	 */
	public static DirectorClient getInstance ( DirectorClient.DirectorVersion version, String hostname, String username,
			String password, Integer port, File keystoreFile, String keystorePassword ) throws DirectorClientException {
		return getClient( getRawInstance(version, hostname, username, password, port, keystoreFile, keystorePassword));
	}
	
	
	
	/**
     * Returns a new {@link HttpDirectorClient} for the specified HTTP client.
     * The API version will depend on the underlying HTTP client.
     *
     * @param client the {@link HttpClient}
     * @return a new {@link HttpDirectorClient} for the specified HTTP client
     */
	
	public static HttpDirectorClient getRawInstance ( HttpClient client ) {
		// The new raw client wraps the existing connection object of client; no new connection is
		// built here.
		return  getRawClient(client.getISDAPIVersion() ,client.getConnection());
	}
	
	
	/**
	 * Maps an ISDAPI version to a raw client. V621 and V62 share the base client, and null or any
	 * unlisted version falls back to the 6.3.2 raw client.
	 */
	private static HttpDirectorClient getRawClient(HttpClient.ISDAPIVersion version, HttpConnection connection) {
		if (version == null){
			return new RawDirector632ByHttp( connection);
		}
        else if ( HttpClient.ISDAPIVersion.V621.equals(version) || HttpClient.ISDAPIVersion.V62.equals(version) ) {
            return new RawDirectorByHttp ( connection );
        }
        else if(HttpClient.ISDAPIVersion.V63.equals(version) ){
        	return new RawDirector63ByHttp(connection);
        }
        else if(HttpClient.ISDAPIVersion.V632.equals(version) ){
        	return new RawDirector632ByHttp(connection);
        }	
        else if(HttpClient.ISDAPIVersion.V633.equals(version) ){
        	return new RawDirector633ByHttp(connection);
        }
        else if(HttpClient.ISDAPIVersion.V634.equals(version) ){
        	return new RawDirector634ByHttp(connection);
        }
        else if(HttpClient.ISDAPIVersion.V635.equals(version) ){
        	return new RawDirector635ByHttp(connection);
        }
        else{
        	return new RawDirector632ByHttp( connection);
        }
       
	}
	
	/**
	 * Only V612, V63 and V633 are matched. Null and every other value get the 6.3 raw client, so
	 * the server is then spoken to through that client.
	 */
	private static HttpDirectorClient getRawClient(DirectorClient.DirectorVersion version, HttpConnection connection) {
		//If version is null then the 6.3 client is used
		if (version == null){
			return new RawDirector63ByHttp( connection);
		}
		else if(DirectorClient.DirectorVersion.V612.equals(version)){
			return new RawDirectorByHttp ( connection );
		}
		else if(DirectorClient.DirectorVersion.V63.equals(version)){
        	return new RawDirector63ByHttp( connection);
        }
		else if(DirectorClient.DirectorVersion.V633.equals(version)){
			return new RawDirector633ByHttp ( connection );
		}
        else{
        	return new RawDirector63ByHttp( connection);
        }


	}

    private static DirectorClient getClient( HttpDirectorClient rawClient ) {
    	if(rawClient.getDirectorVersion().equals("6.1.2")){
    		return new DirectorByHttp(rawClient);
		}
		else if(rawClient.getDirectorVersion().equals("6.3.0.0")){
			return new Director63ByHttp(rawClient);
		}
		else if(rawClient.getDirectorVersion().equals("6.3.2.0")){
			return new Director632ByHttp(rawClient);
		}
		else if(rawClient.getDirectorVersion().equals("6.3.3.0")){
			return new Director633ByHttp(rawClient);
		}
		else if(rawClient.getDirectorVersion().equals("6.3.4.0")){
			return new Director634ByHttp(rawClient);
		}
		else if(rawClient.getDirectorVersion().equals("6.3.5.0")){
			return new Director635ByHttp(rawClient);
		}
		else{
			return new Director63ByHttp(rawClient);
		}
    }
    
    public static DirectorClient getInstance ( HttpClient client ) {
        return getClient(getRawInstance(client));
    }

    /**
     * A null port becomes 8422 and a null keystore password gets a fixed default; the other
     * arguments go to SSLConnection as given.
     */
    private static HttpConnection getSSLConnection( String hostname, String username, String password,
            Integer port, File keystoreFile, String keystorePassword ) throws DirectorClientException {
    	if(keystorePassword == null) {
    		keystorePassword = "ibmpassw0rd";
    	}
    	if(port == null) {
    		port = ClientConstants.DEFAULT_HTTPS_PORT;
    	}
    	
        // Only RESTClientException is translated; unchecked exceptions from SSLConnection
        // propagate unchanged.
        try {
            return (HttpConnection) new SSLConnection(hostname, port, username, password, keystoreFile, keystorePassword, timeout);
        } catch (RESTClientException e) {
            throw new DirectorClientException(CONNECTION_FAILURE, e);
        }
    }
    
    
    /**
     * Writes the static field, so it affects connections created afterwards by any factory
     * instance. Connections built earlier received the earlier value.
     */
    public void setTimeout(int timeoutInSeconds) {
    	timeout = timeoutInSeconds;
    }
    
    @Override
    /**
     * Creates a Director client. If the hostname ends in "mock", returns a mock client.
     */
    public DirectorClient createClient ( DirectorClient.DirectorVersion version, String hostname, String username, String password )
            throws DirectorClientException {
        // A null version is treated as V63 for both mock and real clients.
        if ( version == null ) {
            version = DirectorClient.DirectorVersion.V63;
        }
        // hostname must not be null. A name ending in "mock", such as "lab-mock", returns a mock
        // client without opening a connection, and username and password are not used.
        if ( hostname.endsWith("mock") ) {
            return DirectorMockClientFactory.getInstance( version );
        } else {
            return getInstance( version, hostname, username, password );
        }
    }
    
    
   
    @Override
    public DirectorClient createClient ( HttpClient client ) {
        // For mock connections the ISDAPI version text is parsed as a DirectorVersion, so
        // getISDAPIVersion must be non-null and its text must be accepted by
        // DirectorVersion.parse.
        if ( client.isMockConnection() ) {
            return DirectorMockClientFactory.getInstance( DirectorClient.DirectorVersion.parse(client.getISDAPIVersion().toString()) );
        } else {
            return getInstance( client );
        }
    }
    

}
