/*
 * Caches, per client configuration, lazily built HTTP connections to the OpenStack identity,
 * compute, image, network, volume, administrator identity and gateway services. getInstance
 * returns one shared object per configuration; each get*ServiceConnection method builds its
 * connection on first call and returns that same connection until the matching destroy method
 * closes it. Compute, image, network and volume hosts come from an endpoint in an Access service
 * catalog, while identity and gateway use the configured hostname and port. API versions come from
 * openstack.properties, falling back to the version found in the endpoint URL. The version and
 * base URI getters return null until the matching connection method has run.
 */
package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.Endpoint;
import com.ibm.cfs.openstack.client.resources.Service;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.CertificateNotTrustedException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.RESTClientException;
import com.ibm.cfs.rest.client.conn.PlainConnection;
import com.ibm.cfs.rest.client.conn.SSLConnection;
import com.ibm.cfs.rest.client.keystore.KeyStoreManager;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenStackServiceConnections {
	
	/**
	 * Compared case-insensitively with URL.getProtocol() to decide whether a catalog endpoint may
	 * get an SSL connection and whether an untrusted certificate stops the build.
	 */
	private static final String HTTPS_PROTOCAL = "https";
	/**
	 * Keys looked up in openstack.properties; a value found there overrides the API version
	 * derived from the endpoint URL for that service.
	 */
	private static final String COMPUTE_SERVICE_API_VERSION= "com.ibm.openstack.client.compute.service.api.version";
	private static final String IMAGE_SERVICE_API_VERSION= "com.ibm.openstack.client.image.service.api.version";
	private static final String NETWORK_SERVICE_API_VERSION="com.ibm.openstack.client.network.service.api.version";
	private static final String VOLUME_SERVICE_API_VERSION="com.ibm.openstack.client.volume.service.api.version";
	private static final String ADMINISTRATOR_IDENTITY_SERVICE_API_VERSION="com.ibm.openstack.client.admin.identity.service.api.version";
	private static final LocalizedMessages MESSAGES=Messages.getInstance();
	private static final Logger logger=Log.getInstance();
	
	/**
	 * Guards only the creation step in getInstance; lookups read the concurrent map without it.
	 */
	private static final Object LOCK=new Object();
	/**
	 * One instance per configuration, keyed by the configuration's equals and hashCode; nothing
	 * here removes entries, so after destroyAllServiceConnections the same instance is handed out
	 * again and rebuilds its connections on demand.
	 */
	private static Map<OpenStackClientConfiguration,OpenStackServiceConnections> INSTANCE_MAP=new ConcurrentHashMap<OpenStackClientConfiguration,OpenStackServiceConnections>();
	
	/**
	 * Shared by all instances: when set, both getKeystoreFile overloads return it instead of
	 * asking KeyStoreManager for a per-host keystore.
	 */
	private static File IaasKeystore=null;
		
	private OpenStackClientConfiguration clientConfig=null;
	
	/**
	 * Each connection field stays null until its get method first builds it and is set back to
	 * null by its destroy method; the version and base URI fields beside it are filled during the
	 * same build.
	 */
	private HttpConnection identityServiceConnection;
	private String identityVersion;
	private HttpConnection computeServiceConnection;
	private String computeBaseUri;
	private String computeVersion;
	private HttpConnection imageServiceConnection;
	private String imageBaseUri;
	private String imageVersion;
	private HttpConnection networkServiceConnection;
	private String networkBaseUri;
	private String networkVersion;
	private HttpConnection gatewayServiceConnection;
	private HttpConnection adminIdentityServiceConnection;
	private String adminIdentityBaseUri;
	private String adminIdentityVersion;
    private HttpConnection volumeServiceConnection;
    private String volumeBaseUri;
    private String volumeVersion;
	
	/**
	 * Private so instances only come from getInstance, which sets the configuration before storing
	 * the object in the map.
	 */
	private OpenStackServiceConnections() {
		super();
	}
	
	/**
	 * Double-checked lookup: the fast path reads the map without locking, and the second read
	 * under LOCK stops two threads that both missed from creating and storing separate instances
	 * for one configuration. The configuration is set before put, so no thread can fetch an
	 * instance whose clientConfig is still null. A null argument fails the assertion before the
	 * map is touched, since ConcurrentHashMap rejects null keys.
	 */
	public static OpenStackServiceConnections getInstance(OpenStackClientConfiguration clientConfig) {
		Assertions.assertNotNull(OpenStackClientConfiguration.class,"clientConfig",clientConfig);
		OpenStackServiceConnections serviceConnections=INSTANCE_MAP.get(clientConfig);
		if(serviceConnections!=null) return serviceConnections;
		synchronized(LOCK) {
			//After grabbing the lock - double check if there is data
			serviceConnections=INSTANCE_MAP.get(clientConfig);
			if (serviceConnections!=null) return serviceConnections;
			// Otherwise creating the instance
			serviceConnections=new OpenStackServiceConnections();
			serviceConnections.setClientConfig(clientConfig);
			INSTANCE_MAP.put(clientConfig, serviceConnections);
			return serviceConnections;			
		}
	}
	
	
	private void setClientConfig(OpenStackClientConfiguration clientConfig) {
		this.clientConfig=clientConfig;
	}
	
	
	/**
	 * Connects to the configured hostname and port, not a catalog endpoint, and records the
	 * configured version as identityVersion. SSL is used only when SSL is enabled and both
	 * keystore file and password are set; otherwise a PlainConnection with the configured timeout
	 * is made. A RESTClientException is logged and rethrown as OpenStackClientException naming
	 * host:port and user, and the connection field stays null so the next call tries again.
	 */
	public synchronized HttpConnection getIdentityServiceConnection () 
			throws OpenStackClientException {
		if (identityServiceConnection==null) {
			Assertions.Stateful.assertNotNull(OpenStackClientConfiguration.class,"clientConfig",clientConfig);
			//Still need to build connection information
			String identityServiceUrl=new StringBuilder(String.valueOf(clientConfig.getHostname())).append(":").append(clientConfig.getPort()).toString();
			identityVersion=clientConfig.getVersion();
			try {
			 if(clientConfig.isSslEnabled()&&clientConfig.getKeystoreFile()!=null&&clientConfig.getKeystorePassword()!=null){
			     identityServiceConnection=new SSLConnection(clientConfig.getHostname(),clientConfig.getPort(),
					clientConfig.getUserName(),clientConfig.getPassword(),clientConfig.getKeystoreFile(),clientConfig.getKeystorePassword(),clientConfig.getTimeout());
			 } else {
		         identityServiceConnection=new PlainConnection(clientConfig.getHostname(),clientConfig.getPort());
		         ((PlainConnection)identityServiceConnection).setTimeout(clientConfig.getTimeout());
			 }
			} catch (RESTClientException e) {
				OpenStackClientException oe=new OpenStackClientException(e,MESSAGES,"exception.cannot.connect.to.server",identityServiceUrl,clientConfig.getUserName(),e.getLocalizedMessage(),BrandingInfo.getInstance().getOpenStackName());
				logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
				throw oe;
			}
		}
		return identityServiceConnection;
	}
	
	/**
	 * Null until getIdentityServiceConnection has run, and again after
	 * destroyIdentityServiceConnection.
	 */
	public String getIdentityVersion() {
		return identityVersion;
	}
	
	/**
	 * Closes and forgets the connection so the next getIdentityServiceConnection call builds a new
	 * one; does nothing when none is open.
	 */
	public synchronized void destroyIdentityServiceConnection() {
		if (identityServiceConnection!=null) {
			identityServiceConnection.close();
			identityServiceConnection=null;
			identityVersion=null;
		}
	}
	
	/**
	 * Builds the compute connection from the given Access's service catalog, filtered to
	 * regionName. The configuration assertion runs on every call, even when the cached connection
	 * is returned. Once built, later calls return the cached connection whatever Access or region
	 * they pass, until destroyComputeServiceConnection runs.
	 */
	public synchronized HttpConnection getComputeServiceConnection(Access systemUserDefaultTenantAccess,String regionName) 
			throws OpenStackClientException {
		Assertions.Stateful.assertNotNull(OpenStackClientConfiguration.class,"clientConfig",clientConfig);
    	//Getting Compute Service Url via Access Catalog
		if (computeServiceConnection==null) {
			String publicURL = null;
 			URL computeUrl = null;
	  		try {
				// Endpoint choice: a single endpoint supplies its getPublicURL; with several, the
				// first whose interface is "public" in any case supplies getUrl. For example,
				// interfaces admin, internal, public select the third endpoint. With no match, an
				// empty list or a null list, publicURL stays null and the URL constructor fails,
				// which is reported through the MalformedURLException handler.
				List<Endpoint> computeEndpointList=systemUserDefaultTenantAccess.getServiceCatalog().getEndpointListByTypeAndRegion(Service.ServiceType.COMPUTE,regionName);
				if(computeEndpointList !=null && computeEndpointList.size() == 1){
					Endpoint endpoint =  computeEndpointList.get(0);
					publicURL=endpoint.getPublicURL();
				}else if(computeEndpointList !=null && computeEndpointList.size() > 1){
					for (Endpoint endpoint : computeEndpointList)
						if ("public".equalsIgnoreCase(endpoint.getEndpointInterface())){
							publicURL = endpoint.getUrl();
							break;
						}
				}
				computeUrl=new URL(publicURL);

 				// Base URI is recomputed on every build. The version then comes from
 				// openstack.properties, else from the endpoint URL; unlike image, network and
 				// volume, no fixed fallback is applied when both are missing.
 				computeBaseUri = OpenStackClientUtils.getEndpointBaseUriFromEndpointUrl(computeUrl);
	 			//Reading the compute version from the property file
	 				 computeVersion=FileUtils.readPropertiesFile("openstack.properties").getProperty(COMPUTE_SERVICE_API_VERSION,OpenStackClientUtils.getEndpointVersionFromEndpointURL(computeUrl));
 				// For an https endpoint an untrusted certificate is thrown here as
 				// OpenStackClientException; for other schemes the lenient lookup returns a
 				// keystore or null.
 				File keystoreFile=getKeystoreFile(computeUrl);
				
 				logger.log(Level.FINE,new StringBuilder("computeUrl:").append(computeUrl).toString());
 				logger.log(Level.FINE,new StringBuilder("keystoreFile:").append(keystoreFile).toString());
 				
 				// SSL needs all three: an https scheme, a keystore (shared or per-host) and a
 				// configured keystore password. Anything else, including https with no keystore
 				// found, gets a PlainConnection with the configured timeout.
 				if (computeUrl.getProtocol().equalsIgnoreCase(HTTPS_PROTOCAL)&&
						keystoreFile!=null&&clientConfig.getKeystorePassword()!=null) {
	 				computeServiceConnection=new SSLConnection(computeUrl.getHost(),computeUrl.getPort(),
							clientConfig.getUserName(),clientConfig.getPassword(),keystoreFile,clientConfig.getKeystorePassword(),clientConfig.getTimeout());
	 			} else {
	 				computeServiceConnection=new PlainConnection(computeUrl.getHost(),computeUrl.getPort());
	 				((PlainConnection)computeServiceConnection).setTimeout(clientConfig.getTimeout());
	 			}				
 			} catch (MalformedURLException e) {
 				// publicURL is reported because computeUrl is still null when parsing failed.
 				OpenStackClientException oe=new OpenStackClientException(e,MESSAGES,"exception.cannot.connect.to.server",publicURL,clientConfig.getUserName(),e.getLocalizedMessage(),BrandingInfo.getInstance().getOpenStackName());
 				logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
 				throw oe;
			} catch (RESTClientException e) {
				// The cached field stays null after this failure, so the next call repeats the
				// catalog lookup.
				OpenStackClientException oe=new OpenStackClientException(e,MESSAGES,"exception.cannot.connect.to.server",computeUrl.toString(),clientConfig.getUserName(),e.getLocalizedMessage(),BrandingInfo.getInstance().getOpenStackName());
				logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
				throw oe;	
			} 						
 		}
		return computeServiceConnection;
	}
	
	/**
	 * Lenient lookup used for non-https URLs: returns the shared IaasKeystore if set, else asks
	 * KeyStoreManager under the CFS home for the keystore for that host and port. An untrusted
	 * certificate is only logged as a warning and yields null, which leads callers to a plain
	 * connection.
	 */
	private  File getKeystoreFile(String host, int port) {
		if(IaasKeystore!=null) return IaasKeystore;
		KeyStoreManager keystoreManager=KeyStoreManager.getInstance(FileUtils.getCFSHome());
		try {
			return keystoreManager.getKeystore(host, port);
		} catch (CertificateNotTrustedException e) {
			logger.log(Level.WARNING,new StringBuilder("host:").append(host).append(":").append(port).toString(),e);
		}
		return null;
	}

	/**
	 * Non-https schemes go to the lenient overload. For https, an untrusted certificate is logged
	 * as severe and rethrown as OpenStackClientException, so no connection is built. A set
	 * IaasKeystore returns before KeyStoreManager is consulted.
	 */
	private File getKeystoreFile(URL url) throws OpenStackClientException {
		if (!url.getProtocol().equalsIgnoreCase(HTTPS_PROTOCAL)) return getKeystoreFile(url.getHost(),url.getPort());
		if(IaasKeystore!=null) return IaasKeystore;
		KeyStoreManager keystoreManager=KeyStoreManager.getInstance(FileUtils.getCFSHome());
		try {
			return keystoreManager.getKeystore(url.getHost(), url.getPort());
		} catch (CertificateNotTrustedException e) {
			OpenStackClientException oe=new OpenStackClientException(e,MESSAGES,"exception.cannot.connect.to.server",url.toString(),clientConfig.getUserName(),e.getLocalizedMessage(),BrandingInfo.getInstance().getOpenStackName());
			logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
			throw oe;
		}
	}

	/**
	 * Null until getComputeServiceConnection has parsed an endpoint URL.
	 */
	public String getComputeBaseUri() {
		return computeBaseUri;
	}
	
	public String getComputeVersion() {
		return computeVersion;
	}
	/**
	 * Clears the connection and version but keeps computeBaseUri, so getComputeBaseUri returns the
	 * last value until a rebuild overwrites it.
	 */
	public synchronized void destroyComputeServiceConnection(){
		if (computeServiceConnection!=null) {
			computeServiceConnection.close();
			computeServiceConnection=null;
			computeVersion=null;
		}
	}
	
	/**
	 * Same catalog lookup, keystore and SSL rules as compute, for IMAGE endpoints in regionName,
	 * plus a version fallback.
	 */
	public synchronized HttpConnection getImageServiceConnection(Access systemUserDefaultTenantAccess,String regionName) 
			throws OpenStackClientException {
		Assertions.Stateful.assertNotNull(OpenStackClientConfiguration.class,"clientConfig",clientConfig);
    	//Getting Image Service Url via Access Catalog
		if (imageServiceConnection==null) {
			String publicURL = null;
			URL imageUrl = null;
	  		try {
				List<Endpoint> imageEndpointList=systemUserDefaultTenantAccess.getServiceCatalog().getEndpointListByTypeAndRegion(Service.ServiceType.IMAGE,regionName);
				if(imageEndpointList !=null && imageEndpointList.size() == 1){
					Endpoint endpoint =  imageEndpointList.get(0);
					publicURL=endpoint.getPublicURL();
				}else if(imageEndpointList !=null && imageEndpointList.size() > 1){
					for (Endpoint endpoint : imageEndpointList)
						if ("public".equalsIgnoreCase(endpoint.getEndpointInterface())){
							publicURL = endpoint.getUrl();
							break;
						}	
				}
				imageUrl=new URL(publicURL);
				
				imageBaseUri = OpenStackClientUtils.getEndpointBaseUriFromEndpointUrl(imageUrl); 				
				//Reading the image version from the property file
 				imageVersion = FileUtils.readPropertiesFile("openstack.properties").getProperty(IMAGE_SERVICE_API_VERSION,OpenStackClientUtils.getEndpointVersionFromEndpointURL(imageUrl));
 				
 				// When neither openstack.properties nor the endpoint URL yields a version, "v2" is
 				// used; an empty string counts as missing, so a property set to an empty value
 				// also gives "v2".
 				if(imageVersion==null||imageVersion.isEmpty()){
  					imageVersion="v2";
 				}

                // Runs before any connection is made, so an untrusted https certificate leaves
                // imageServiceConnection null; the FINE logs record the chosen URL and keystore.
                File keystoreFile=getKeystoreFile(imageUrl);
  				
  				logger.log(Level.FINE,new StringBuilder("imageUrl:").append(imageUrl).toString());
  				logger.log(Level.FINE,new StringBuilder("keystoreFile:").append(keystoreFile).toString());
  					
  				if (imageUrl.getProtocol().equalsIgnoreCase(HTTPS_PROTOCAL)&&
  						  keystoreFile!=null&&clientConfig.getKeystorePassword()!=null) {
  					  imageServiceConnection=new SSLConnection(imageUrl.getHost(),imageUrl.getPort(),
  							clientConfig.getUserName(),clientConfig.getPassword(),keystoreFile,clientConfig.getKeystorePassword(),clientConfig.getTimeout());
  				} else {
  					  imageServiceConnection=new PlainConnection(imageUrl.getHost(),imageUrl.getPort());
  					  ((PlainConnection)imageServiceConnection).setTimeout(clientConfig.getTimeout());
  				}		 			

 			} catch (MalformedURLException e) {
 				OpenStackClientException oe=new OpenStackClientException(e,MESSAGES,"exception.cannot.connect.to.server",publicURL,clientConfig.getUserName(),e.getLocalizedMessage(),BrandingInfo.getInstance().getOpenStackName());
 				logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
 				throw oe;
			} catch (RESTClientException e) {
				// The cached field stays null after this failure, so the next call repeats the
				// catalog lookup.
				OpenStackClientException oe=new OpenStackClientException(e,MESSAGES,"exception.cannot.connect.to.server",imageUrl.toString(),clientConfig.getUserName(),e.getLocalizedMessage(),BrandingInfo.getInstance().getOpenStackName());
				logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
				throw oe;	
			} 	
 		}
		return imageServiceConnection;
	}
	
	public String getImageBaseUri() {
		return imageBaseUri;
	}
	
	public String getImageVersion() {
		return imageVersion;
	}
	
	/**
	 * Keeps imageBaseUri; only the connection and version are cleared.
	 */
	public synchronized void destroyImageServiceConnection(){	
		if (imageServiceConnection!=null) {
			imageServiceConnection.close();
			imageServiceConnection=null;
			imageVersion=null;
		}
	}
	
	
	/**
	 * Builds the NETWORK connection through the same region-filtered catalog lookup and keystore
	 * rules as compute.
	 */
	public synchronized HttpConnection getNetworkServiceConnection(Access systemUserDefaultTenantAccess,String regionName) 
			throws OpenStackClientException {
		Assertions.Stateful.assertNotNull(OpenStackClientConfiguration.class,"clientConfig",clientConfig);
    	//Getting Network Service Url via Access Catalog
		if (networkServiceConnection==null) {
			String publicURL = null;
			URL networkUrl=null;
	  		try {
				List<Endpoint> networkEndpointList=systemUserDefaultTenantAccess.getServiceCatalog().getEndpointListByTypeAndRegion(Service.ServiceType.NETWORK,regionName);

				if(networkEndpointList !=null && networkEndpointList.size() == 1){
					Endpoint endpoint =  networkEndpointList.get(0);
					publicURL=endpoint.getPublicURL();
				}else if(networkEndpointList !=null && networkEndpointList.size() > 1){
					for (Endpoint endpoint : networkEndpointList)
						if ("public".equalsIgnoreCase(endpoint.getEndpointInterface())){
							publicURL = endpoint.getUrl();
							break;
						}
				}
				networkUrl=new URL(publicURL);

				networkBaseUri = OpenStackClientUtils.getEndpointBaseUriFromEndpointUrl(networkUrl);
				
				//Reading the network version from the property file
 				networkVersion = FileUtils.readPropertiesFile("openstack.properties").getProperty(NETWORK_SERVICE_API_VERSION,OpenStackClientUtils.getEndpointVersionFromEndpointURL(networkUrl));
 				// Example: no property and no version from the URL gives "v2.0", not the "v2" used
 				// for image and volume.
 				if(networkVersion==null||networkVersion.isEmpty())networkVersion="v2.0";

                // Unlike compute and image, the chosen URL and keystore are not logged here.
                File keystoreFile=getKeystoreFile(networkUrl);
				
  				if (networkUrl.getProtocol().equalsIgnoreCase(HTTPS_PROTOCAL)&&
  						  keystoreFile!=null&&clientConfig.getKeystorePassword()!=null) {
  					  networkServiceConnection=new SSLConnection(networkUrl.getHost(),networkUrl.getPort(),
  							clientConfig.getUserName(),clientConfig.getPassword(),keystoreFile,clientConfig.getKeystorePassword(),clientConfig.getTimeout());
  				} else {
  					  networkServiceConnection=new PlainConnection(networkUrl.getHost(),networkUrl.getPort());
  					  ((PlainConnection)networkServiceConnection).setTimeout(clientConfig.getTimeout());
  				}
  				
 			} catch (MalformedURLException e) {
 				OpenStackClientException oe=new OpenStackClientException(e,MESSAGES,"exception.cannot.connect.to.server",publicURL,clientConfig.getUserName(),e.getLocalizedMessage(),BrandingInfo.getInstance().getOpenStackName());
 				logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
 				throw oe;
			} catch (RESTClientException e) {
				OpenStackClientException oe=new OpenStackClientException(e,MESSAGES,"exception.cannot.connect.to.server",networkUrl.toString(),clientConfig.getUserName(),e.getLocalizedMessage(),BrandingInfo.getInstance().getOpenStackName());
				logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
				throw oe;	
			} 	
 		}		
		return networkServiceConnection;
	}
	
	public String getNetworkBaseUri() {
		return networkBaseUri;
	}
	
	public String getNetworkVersion() {
		return networkVersion;
	}
	
	/**
	 * Leaves networkBaseUri in place.
	 */
	public synchronized void destroyNetworkServiceConnection(){
		if (networkServiceConnection!=null) {
			networkServiceConnection.close();
			networkServiceConnection=null;
			networkVersion=null;
		}
		
	}
	
	
	/**
	 * Connects to the same configured host and port as the identity connection, with the same SSL
	 * rule, but caches the result in its own field, so destroying one leaves the other open.
	 */
	public synchronized HttpConnection getGatewayServiceConnection (Access access) 
			throws OpenStackClientException {
		Assertions.Stateful.assertNotNull(OpenStackServiceConnections.class,"client configuration",clientConfig);
		if (gatewayServiceConnection==null) {
			try {
			 if(clientConfig.isSslEnabled()&&clientConfig.getKeystoreFile()!=null&&clientConfig.getKeystorePassword()!=null){
			     gatewayServiceConnection=new SSLConnection(clientConfig.getHostname(),clientConfig.getPort(),
					clientConfig.getUserName(),clientConfig.getPassword(),clientConfig.getKeystoreFile(),clientConfig.getKeystorePassword(),clientConfig.getTimeout());
			 } else {
		         gatewayServiceConnection=new PlainConnection(clientConfig.getHostname(),clientConfig.getPort());
		         ((PlainConnection)gatewayServiceConnection).setTimeout(clientConfig.getTimeout());
			 }
			} catch (RESTClientException e) {
				OpenStackClientException oe=new OpenStackClientException(e,MESSAGES,"exception.cannot.connect.to.server",new StringBuilder(String.valueOf(clientConfig.getHostname())).append(":").append(clientConfig.getPort()).toString(),clientConfig.getUserName(),e.getLocalizedMessage(),BrandingInfo.getInstance().getOpenStackName());
				logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
				throw oe;
			}
		}
		return gatewayServiceConnection;
	}
	
	/**
	 * Clears only the connection; the gateway has no version or base URI.
	 */
	public synchronized void destroyGatewayServiceConnection() {
		if (gatewayServiceConnection!=null) {
			gatewayServiceConnection.close();
			gatewayServiceConnection=null;
		}
	}
		
	/**
	 * Builds the administrator identity connection from IDENTITY endpoints across the whole
	 * catalog, with no region filter. Unlike the other catalog-based services, the SSL choice
	 * follows the configuration's SSL flag, keystore file and password rather than the endpoint's
	 * scheme, and no per-host keystore lookup is made.
	 */
	public synchronized HttpConnection getAdministratorIdentityServiceConnection(Access systemUserDefaultTenantAccess) 
			throws OpenStackClientException{
		Assertions.Stateful.assertNotNull(OpenStackClientConfiguration.class,"clientConfig",clientConfig);
		if(adminIdentityServiceConnection!=null) return adminIdentityServiceConnection;		
    	//Getting Identity Service admin Url via Access Catalog
		String adminURL = null;
		URL adminIdentityUrl=null;
  		try{
			// One endpoint supplies its getAdminURL. With several, if the first has an interface
			// value, the first endpoint with interface "admin" supplies getUrl; otherwise the
			// first endpoint's getAdminURL is used. For example, interfaces public, internal,
			// admin select the third endpoint.
			List<Endpoint> adminIdentityEndpointList=systemUserDefaultTenantAccess.getServiceCatalog().getEndpointListByType(Service.ServiceType.IDENTITY);
				
			if(adminIdentityEndpointList !=null && adminIdentityEndpointList.size() == 1){
				Endpoint endpoint =  adminIdentityEndpointList.get(0);
				adminURL=endpoint.getAdminURL();
			}else if(adminIdentityEndpointList !=null && adminIdentityEndpointList.size() > 1){
				Endpoint endpoint = adminIdentityEndpointList.get(0);
				if (endpoint.getEndpointInterface()!=null){
					for (Endpoint ep  : adminIdentityEndpointList){
						if ("admin".equalsIgnoreCase(ep.getEndpointInterface())){
							adminURL = ep.getUrl();
							break;
						}
					}
				}else {
					adminURL=endpoint.getAdminURL();
				}
			}
	  		// A null list is only warned about; adminURL is still null, so the URL constructor
	  		// then fails into the MalformedURLException handler.
	  		if (adminIdentityEndpointList ==null) {
	  			logger.warning(MESSAGES.getString("log.warning.service.not.running", new Object[] {BrandingInfo.getInstance().getOpenStackName(),Service.ServiceType.IDENTITY }));
	  		}
			adminIdentityUrl=new URL(adminURL);
			// Set only on the first successful parse;
			// destroyAdministratorIdentityServiceConnection does not clear it, so later builds
			// keep the first value.
			if(adminIdentityBaseUri==null)
				adminIdentityBaseUri= OpenStackClientUtils.getEndpointBaseUriFromEndpointUrl(adminIdentityUrl);

				// openstack.properties wins over the version derived from the admin URL; the check
				// below ignores case, so a configured "V3" also yields "v3".
				adminIdentityVersion=FileUtils.readPropertiesFile("openstack.properties").getProperty(ADMINISTRATOR_IDENTITY_SERVICE_API_VERSION,OpenStackClientUtils.getEndpointVersionFromEndpointURL(adminIdentityUrl));
				// A v3 client configuration forces the admin identity version to v3
				if ("v3".equalsIgnoreCase(clientConfig.getVersion())) {
					adminIdentityVersion = "v3";
				}

			// Uses the configured keystore file rather than the shared IaasKeystore or a per-host
			// one.
			if(clientConfig.isSslEnabled()&&clientConfig.getKeystoreFile()!=null&&clientConfig.getKeystorePassword()!=null){
				adminIdentityServiceConnection = new SSLConnection(adminIdentityUrl.getHost(),adminIdentityUrl.getPort(),
						clientConfig.getUserName(),clientConfig.getPassword(),clientConfig.getKeystoreFile(),clientConfig.getKeystorePassword(),clientConfig.getTimeout());

			} else {
				adminIdentityServiceConnection = new PlainConnection(adminIdentityUrl.getHost(),adminIdentityUrl.getPort());
				((PlainConnection)adminIdentityServiceConnection).setTimeout(clientConfig.getTimeout());
			}
		}catch (MalformedURLException e) {
			OpenStackClientException oe=new OpenStackClientException(e,MESSAGES,"exception.cannot.connect.to.server",adminURL,clientConfig.getUserName(),e.getLocalizedMessage(),BrandingInfo.getInstance().getOpenStackName());
			logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
			throw oe;
		} catch (RESTClientException e) {
			// The connection field stays null after this failure, so the next call repeats the
			// lookup.
			OpenStackClientException oe=new OpenStackClientException(e,MESSAGES,"exception.cannot.connect.to.server",adminIdentityUrl.toString(),clientConfig.getUserName(),e.getLocalizedMessage(),BrandingInfo.getInstance().getOpenStackName());
			logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
			throw oe;
		} 
		return adminIdentityServiceConnection;	 		
	}
	
	public String getAdminIdentityBaseUri() {
		return adminIdentityBaseUri;
	}
	
	public String getAdminIdentityVersion() {
		return adminIdentityVersion;
	}
	
	/**
	 * Leaves adminIdentityBaseUri set, and the next build does not recompute it.
	 */
	public synchronized void destroyAdministratorIdentityServiceConnection() {
		if (adminIdentityServiceConnection!=null) {
			adminIdentityServiceConnection.close();
			adminIdentityServiceConnection=null;
			adminIdentityVersion=null;
		}
	}	
    /**
     * Builds the VOLUME connection with the same region-filtered catalog lookup and keystore rules
     * as compute.
     */
    public synchronized HttpConnection getVolumeServiceConnection(Access systemUserDefaultTenantAccess, String regionName)
            throws OpenStackClientException {
        Assertions.Stateful.assertNotNull(OpenStackClientConfiguration.class, "clientConfig", clientConfig);
        //Getting Volume Service Url via Access Catalog
        if (volumeServiceConnection == null) {
            String publicURL = null;
            URL volumeUrl = null;
            try {
                List<Endpoint> volumeEndpointList = systemUserDefaultTenantAccess.getServiceCatalog()
                        .getEndpointListByTypeAndRegion(Service.ServiceType.VOLUME, regionName);

                if (volumeEndpointList != null && volumeEndpointList.size() == 1) {
                    Endpoint endpoint = volumeEndpointList.get(0);
                    publicURL = endpoint.getPublicURL();
                } else if (volumeEndpointList != null && volumeEndpointList.size() > 1) {
                    for (Endpoint endpoint : volumeEndpointList)
                        if ("public".equalsIgnoreCase(endpoint.getEndpointInterface())) {
                            publicURL = endpoint.getUrl();
                            break;
                        }
                }
                volumeUrl = new URL(publicURL);
                volumeBaseUri = OpenStackClientUtils.getEndpointBaseUriFromEndpointUrl(volumeUrl);
                //Reading the volume version from the property file
                volumeVersion = FileUtils.readPropertiesFile("openstack.properties")
                        .getProperty(VOLUME_SERVICE_API_VERSION,
                                OpenStackClientUtils.getEndpointVersionFromEndpointURL(volumeUrl));

               // Same order as image: property value first, URL-derived version second, then "v2"
               // when both are null or empty.
               if (volumeVersion == null || volumeVersion.isEmpty()) volumeVersion = "v2";

                File keystoreFile=getKeystoreFile(volumeUrl);
                if (volumeUrl.getProtocol().equalsIgnoreCase(HTTPS_PROTOCAL) &&
                        keystoreFile != null&&clientConfig.getKeystorePassword() != null) {
                    volumeServiceConnection = new SSLConnection(volumeUrl.getHost(), volumeUrl.getPort(),
                            clientConfig.getUserName(), clientConfig.getPassword(), keystoreFile, clientConfig.getKeystorePassword(),clientConfig.getTimeout());
                } else {
                    volumeServiceConnection = new PlainConnection(volumeUrl.getHost(), volumeUrl.getPort());
                    ((PlainConnection)volumeServiceConnection).setTimeout(clientConfig.getTimeout());
                }

            } catch (MalformedURLException e) {
                OpenStackClientException oe = new OpenStackClientException(e, MESSAGES,
                        "exception.cannot.connect.to.server", publicURL, clientConfig.getUserName(),
                        e.getLocalizedMessage(), BrandingInfo.getInstance().getOpenStackName());
                logger.log(Level.SEVERE, oe.getDetailedMessage(Locale.getDefault()), oe);
                throw oe;
            } catch (RESTClientException e) {
                OpenStackClientException oe = new OpenStackClientException(e, MESSAGES,
                        "exception.cannot.connect.to.server", volumeUrl.toString(), clientConfig.getUserName(),
                        e.getLocalizedMessage(), BrandingInfo.getInstance().getOpenStackName());
                logger.log(Level.SEVERE,oe.getDetailedMessage(Locale.getDefault()),oe);
                throw oe;
            }
       }
        return volumeServiceConnection;
    }

    public String getVolumeBaseUri() {
        return volumeBaseUri;
    }

    public String getVolumeVersion() {
        return volumeVersion;
    }

    /**
     * volumeBaseUri is kept; only the connection and version are reset.
     */
    public synchronized void destroyVolumeServiceConnection() {
        if (volumeServiceConnection != null) {
            volumeServiceConnection.close();
            volumeServiceConnection = null;
            volumeVersion = null;
        }
    }

    /**
     * Not synchronized itself: each destroy call takes the instance lock separately, so another
     * thread can rebuild one connection while later ones are still being closed. The instance
     * stays in INSTANCE_MAP and rebuilds connections lazily on next use.
     */
    public void destroyAllServiceConnections() {
		destroyGatewayServiceConnection();
		destroyIdentityServiceConnection();
		destroyComputeServiceConnection();
		destroyImageServiceConnection();
		destroyNetworkServiceConnection();
        destroyVolumeServiceConnection();
		destroyAdministratorIdentityServiceConnection();
	}

	public static File getIaasKeystore() {
		return IaasKeystore;
	}

	/**
	 * Affects only keystore lookups made after the call for compute, image, network and volume
	 * connections; connections already built keep their keystore, and identity, gateway and admin
	 * identity use the configured keystore file.
	 */
	public static void setIaasKeystore(File iaasKeystore) {
		IaasKeystore = iaasKeystore;
	}
}
