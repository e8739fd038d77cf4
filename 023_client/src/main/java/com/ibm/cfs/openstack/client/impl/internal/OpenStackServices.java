/*
 * Keeps one registry per client configuration of HTTP-backed OpenStack service clients, so callers
 * that share a configuration and an Access object reuse the same client object. getInstance
 * returns the registry for a configuration. The setters store the connection, base URI and version
 * for each kind of service, and each get method builds a client from those stored values the first
 * time it sees an Access, then caches it in a map for that kind keyed by the Access.
 * refreshServicesAccess passes a changed Access to the clients cached under it, and the clear
 * methods drop cached clients so the next get builds new ones from the current settings. The
 * setters must run before the matching get, which asserts that its connection and version are set.
 */
package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.FileUtils;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Managed the cached references to the OpenStack services.
 */

public class OpenStackServices {
    /**
     * Guards only the create-and-insert step in getInstance; reads of INSTANCE_MAP stay outside
     * the lock.
     */
    private static final Object LOCK = new Object();

    /**
     * Registries keyed by configuration, so two configurations that are equal under their equals
     * and hashCode share one registry. Entries are added in getInstance and nothing in this class
     * removes them.
     */
    private static Map<OpenStackClientConfiguration,OpenStackServices> INSTANCE_MAP = new ConcurrentHashMap<OpenStackClientConfiguration,OpenStackServices>();

    /**
     * Each service kind keeps a connection, base URI and version; only the connection and version
     * are asserted non-null before a client is built, so the base URI may stay unset.
     */
    private HttpConnection identityServiceConnection;
    private String identityBaseUri = null;
    private String identityVersion;

    private HttpConnection adminIdentityServiceConnection;
    private String adminIdentityBaseUri;
    private String adminIdentityVersion;

    private HttpConnection computeServiceConnection;
    private String computeBaseUri;
    private String computeVersion;

    private HttpConnection imageServiceConnection;
    private String imageBaseUri;
    private String imageVersion;

    private HttpConnection networkServiceConnection;
    private String networkBaseUri;
    private String networkVersion;

    private HttpConnection volumeServiceConnection;
    private String volumeBaseUri;
    private String volumeVersion;

    private HttpConnection gatewayServiceConnection;
    
    /**
     * Per-kind caches keyed by Access. A lookup hits only for a key equal to the one used at
     * creation, so the equality of Access decides whether a client is reused or rebuilt.
     */
    private Map<Access,OpenStackIdentityServiceByHttp> accessToIdentityServiceMap = new ConcurrentHashMap<Access,OpenStackIdentityServiceByHttp>();
    private Map<Access,OpenStackAdministratorIdentityServiceByHttp> accessToAdminIdentityServiceMap = new ConcurrentHashMap<Access,OpenStackAdministratorIdentityServiceByHttp>();
    private Map<Access,OpenStackComputeServiceByHttp> accessToComputeServiceMap = new ConcurrentHashMap<Access,OpenStackComputeServiceByHttp>();
    private Map<Access,OpenStackImageServiceByHttp> accessToImageServiceMap = new ConcurrentHashMap<Access,OpenStackImageServiceByHttp>();
    private Map<Access,OpenStackNetworkServiceByHttp> accessToNetworkServiceMap = new ConcurrentHashMap<Access,OpenStackNetworkServiceByHttp>();
    private Map<Access,OpenStackVolumeServiceByHttp> accessToVolumeServiceMap;
    private Map<Access,OpenStackGatewayServiceByHttp> accessToGatewayServiceMap = new ConcurrentHashMap<Access,OpenStackGatewayServiceByHttp>();
 
    /**
     * Set once by getInstance right after construction and used as this registry's key in
     * INSTANCE_MAP.
     */
    private OpenStackClientConfiguration clientConfig;

    private OpenStackServices(){
        // The volume cache is created here instead of at its declaration; either way it exists
        // before getInstance publishes the object.
        accessToVolumeServiceMap = new ConcurrentHashMap<Access,OpenStackVolumeServiceByHttp>();
    }

    /**
     * Double-checked lookup: a lock-free get serves the common case, and only a miss takes LOCK.
     * Example: two threads miss together on config C; the first inserts R, and the second re-reads
     * inside the lock, finds R and returns it instead of making a second registry.
     */
    public static OpenStackServices getInstance(OpenStackClientConfiguration clientConfig){
        Assertions.assertNotNull(OpenStackClientConfiguration.class,"clientConfig",clientConfig);
        OpenStackServices openStackServices = INSTANCE_MAP.get(clientConfig);
        if(openStackServices!=null){
            return openStackServices;
        }
        synchronized (LOCK) {
            // This second read inside the lock stops a thread that waited on LOCK from overwriting
            // the registry another thread has just inserted.
            openStackServices = INSTANCE_MAP.get(clientConfig);
            if(openStackServices!=null){
                return openStackServices;
            }
            openStackServices = new OpenStackServices();
            openStackServices.clientConfig = clientConfig;
            INSTANCE_MAP.put(openStackServices.clientConfig, openStackServices);
            return openStackServices;
        }
    }

    // Methods to set the HTTP connections for the OpenStack services.
    
    public void setIdentityServiceConnection(HttpConnection identityServiceConnection){
        // Setters only store references. A client already cached keeps whatever connection, URI
        // and version it was built with, because get never rebuilds an existing entry; to apply a
        // new setting to an Access, clear its cached client first.
        this.identityServiceConnection = identityServiceConnection;
    }
    
    public void setIdentityServiceBaseUri(String identityBaseUri){
        this.identityBaseUri = identityBaseUri;
    }
    
    public void setIdentityServiceVersion(String version){
        this.identityVersion = version;
    }

    public void setAdministratorIdentityServiceConnection(HttpConnection adminIdentityServiceConnection){
        this.adminIdentityServiceConnection = adminIdentityServiceConnection;
    }

    public void setAdministratorIdentityServiceBaseUri(String baseUri){
        this.adminIdentityBaseUri = baseUri;
    }

    public void setAdministratorIdentityServiceVersion(String version){
        this.adminIdentityVersion = version;
    }

    public void setComputeServiceConnection(HttpConnection computeServiceConnection){
        this.computeServiceConnection = computeServiceConnection;
    }

    public void setComputeBaseUri(String baseUri){
        this.computeBaseUri = baseUri;
    }

    public void setComputeServiceVersion(String version){
        this.computeVersion = version;
    }

    public void setImageServiceConnection(HttpConnection imageServiceConnection){
        this.imageServiceConnection = imageServiceConnection;
    }

    public void setImageBaseUri(String baseUri){
        this.imageBaseUri = baseUri;
    }

    public void setImageServiceVersion(String version){
        this.imageVersion = version;
    }

    public void setNetworkServiceConnection(HttpConnection networkServiceConnection){
        this.networkServiceConnection = networkServiceConnection;
    }

    public void setNetworkBaseUri(String baseUri){
        this.networkBaseUri = baseUri;
    }

    public void setNetworkServiceVersion(String version){
        this.networkVersion = version;
    }

    public void setVolumeServiceConnection(HttpConnection volumeServiceConnection){
        this.volumeServiceConnection = volumeServiceConnection;
    }

    public void setVolumeBaseUri(String baseUri){
        this.volumeBaseUri = baseUri;
    }

    public void setVolumeServiceVersion(String version){
        this.volumeVersion = version;
    }

    public void setGatewayServiceConnection(HttpConnection gatewayServiceConnection){
        this.gatewayServiceConnection = gatewayServiceConnection;
    }
    
 // Methods to obtain instances of the OpenStack services.
    // Throws exception if the HTTP connections and configuration information has not been initialized.
    
    public OpenStackIdentityServiceByHttp getIdentityService(Access access){
        // The connection and version checks come before the access check, so a registry whose
        // identity settings were never set fails on its state even when access is also null.
        Assertions.Stateful.assertNotNull(HttpConnection.class,"identityServiceConnection",this.identityServiceConnection);
        Assertions.Stateful.assertNotNull(String.class,"identityVersion",this.identityVersion);
        Assertions.assertNotNull(Access.class,"access",access);
        OpenStackIdentityServiceByHttp identityService = accessToIdentityServiceMap.get(access);
        if(identityService == null){
            // The Access version picks the class: "v3" in any case, such as "V3", gives the V3
            // client, and any other value, null included, gives the base identity client.
            if("v3".equalsIgnoreCase(access.getVersion())) {
                identityService = new OpenStackIdentityV3ServiceByHttp(this.identityServiceConnection,this.identityBaseUri,this.identityVersion,access);
            }
            else {
                 identityService = new OpenStackIdentityServiceByHttp(this.identityServiceConnection,this.identityBaseUri,this.identityVersion,access);
            }
            // The get-then-put sequence is not atomic, so two threads missing on the same Access
            // at once can each build a client, and the later put replaces the earlier one in the
            // cache.
            accessToIdentityServiceMap.put(access, identityService);
        }
        return identityService;
    }
    
    public OpenStackAdministratorIdentityServiceByHttp getAdministratorIdentityService(Access access){
        Assertions.Stateful.assertNotNull(HttpConnection.class,"adminIdentityServiceConnection",this.adminIdentityServiceConnection);
        Assertions.Stateful.assertNotNull(String.class,"adminIdentityVersion",this.adminIdentityVersion);
        Assertions.assertNotNull(Access.class,"access",access);
        OpenStackAdministratorIdentityServiceByHttp adminIndentityService = accessToAdminIdentityServiceMap.get(access);
        if(adminIndentityService == null){
            // The V3 client is assigned here to the administrator type as well as to the identity
            // type above, so that class can stand for both kinds of identity client.
            if("v3".equalsIgnoreCase(access.getVersion())) {
                adminIndentityService = new OpenStackIdentityV3ServiceByHttp(this.adminIdentityServiceConnection,this.adminIdentityBaseUri,this.adminIdentityVersion,access);
            }
            else {
                adminIndentityService = new OpenStackAdministratorIdentityServiceByHttp(this.adminIdentityServiceConnection,this.adminIdentityBaseUri,this.adminIdentityVersion,access);
            }
            accessToAdminIdentityServiceMap.put(access, adminIndentityService);
        }
        return adminIndentityService;
    }

    public OpenStackComputeServiceByHttp getComputeService(Access access){
        Assertions.Stateful.assertNotNull(HttpConnection.class,"computeServiceConnection",this.computeServiceConnection);
        Assertions.Stateful.assertNotNull(String.class,"computeVersion",this.computeVersion);
        Assertions.assertNotNull(Access.class,"access",access);
        // Same lazy-build pattern as the identity getter without a version choice: one compute
        // client per distinct Access, built from the compute settings held when the first request
        // for that Access arrives.
        OpenStackComputeServiceByHttp computeService = accessToComputeServiceMap.get(access);
        if(computeService == null){
            computeService = new OpenStackComputeServiceByHttp(this.computeServiceConnection,this.computeBaseUri,this.computeVersion,access);
            accessToComputeServiceMap.put(access, computeService);
        }
        return computeService;
    }

    /**
     * Image clients follow the same pattern, each built from the image connection, base URI and
     * version.
     */
    public OpenStackImageServiceByHttp getImageService(Access access){
        Assertions.Stateful.assertNotNull(HttpConnection.class,"imageServiceConnection",this.imageServiceConnection);
        Assertions.Stateful.assertNotNull(String.class,"imageVersion",this.imageVersion);
        Assertions.assertNotNull(Access.class,"access",access);
        OpenStackImageServiceByHttp imageService = accessToImageServiceMap.get(access);
        if(imageService == null){
            imageService = new OpenStackImageServiceByHttp(this.imageServiceConnection,this.imageBaseUri,this.imageVersion,access);
            accessToImageServiceMap.put(access, imageService);
        }
        return imageService;
    } 
    
    public OpenStackVolumeServiceByHttp getVolumeService(Access access){
        Assertions.Stateful.assertNotNull(HttpConnection.class,"volumeServiceConnection",this.volumeServiceConnection);
        Assertions.Stateful.assertNotNull(String.class,"volumeVersion",this.volumeVersion);
        Assertions.assertNotNull(Access.class,"access",access);
        // The volume client accepts a null or empty base URI; its root path then falls back to the
        // version alone.
        OpenStackVolumeServiceByHttp volumeService = accessToVolumeServiceMap.get(access);
        if(volumeService == null){
        	volumeService = new OpenStackVolumeServiceByHttp(this.volumeServiceConnection,this.volumeBaseUri,this.volumeVersion,access);
            accessToVolumeServiceMap.put(access, volumeService);
        }
        return volumeService;
    }
    
    /**
     * Network clients follow the same lazy-build and cache pattern with the network settings.
     */
    public OpenStackNetworkServiceByHttp getNetworkService(Access access){
        Assertions.Stateful.assertNotNull(HttpConnection.class,"networkServiceConnection",this.networkServiceConnection);
        Assertions.Stateful.assertNotNull(String.class,"networkVersion",this.networkVersion);
        Assertions.assertNotNull(Access.class,"access",access);
        OpenStackNetworkServiceByHttp networkService = accessToNetworkServiceMap.get(access);
        if(networkService == null){
            networkService = new OpenStackNetworkServiceByHttp(this.networkServiceConnection,this.networkBaseUri,this.networkVersion,access);
            accessToNetworkServiceMap.put(access, networkService);
        }
        return networkService;
    }

    public OpenStackGatewayServiceByHttp getGatewayService(Access access){
        // Unlike the other getters, only the gateway connection is checked here; there is no
        // stored gateway URI or version and no assertion on access.
        Assertions.Stateful.assertNotNull(OpenStackServices.class,"gateway service connection",this.gatewayServiceConnection);
        OpenStackGatewayServiceByHttp gatewayService = accessToGatewayServiceMap.get(access);
        if(gatewayService == null){
            // The gateway client gets only the connection plus fixed URI and version arguments, so
            // the Access serves as the cache key and is not passed to the constructor.
            gatewayService = new OpenStackGatewayServiceByHttp(this.gatewayServiceConnection,"",null);
            accessToGatewayServiceMap.put(access, gatewayService);
        }
        return gatewayService;
    }

    public boolean isIaasGatewayEnabled() {
		// The properties file is read on every call, so a change to the file takes effect on the
		// next call without any caching here.
		Properties properties = FileUtils.readPropertiesFile("openstack.properties");
		String enabled = properties.getProperty("com.ibm.openstack.client.iaas.gateway.enabled","true");
		// Boolean.parseBoolean returns true only for "true" in any case: a missing key gives the
		// default "true" and so true, while "TRUE" gives true and "yes" or "1" gives false.
		return Boolean.parseBoolean(enabled);
	}
    
    /**
     * Propagates new Access object to the cached services.
     * 
     * @param access The new Access object
     */
    public void refreshServicesAccess(Access access) {
    	// Each map is looked up with the given Access, so only clients cached under a key equal to
    	// it are updated; clients keyed by other Access objects keep their old details.
    	Assertions.assertNotNull(Access.class,"access",access);
    	
    	// A kind with no cached client for this Access is skipped, so a refresh never creates
    	// clients; the next get for that kind builds one from this Access.
    	OpenStackIdentityServiceByHttp identityService = accessToIdentityServiceMap.get(access);
        if(identityService != null){
        	identityService.updateAccesInfo(access);
        }
    	
    	OpenStackAdministratorIdentityServiceByHttp adminIdentityService = accessToAdminIdentityServiceMap.get(access);
        if(adminIdentityService != null){
        	adminIdentityService.updateAccesInfo(access);
        }
        
    	OpenStackComputeServiceByHttp computeService = accessToComputeServiceMap.get(access);
        if(computeService != null){
        	computeService.updateAccesInfo(access);
        }
        
    	OpenStackImageServiceByHttp imageService = accessToImageServiceMap.get(access);
        if(imageService != null){
        	imageService.updateAccesInfo(access);
        }
        
    	OpenStackNetworkServiceByHttp networkService = accessToNetworkServiceMap.get(access);
        if(networkService != null){
        	networkService.updateAccesInfo(access);
        }
        
    	OpenStackVolumeServiceByHttp volumeService = accessToVolumeServiceMap.get(access);
        if(volumeService != null){
        	volumeService.updateAccesInfo(access);
        }
        
    	// The gateway cache is refreshed in the same way even though gateway clients were built
    	// without an Access.
    	OpenStackGatewayServiceByHttp gatewayService = accessToGatewayServiceMap.get(access);
        if(gatewayService != null){
        	gatewayService.updateAccesInfo(access);
        }
    }

    // Methods to clear cached services.
    
    public void clearIdentityService(Access access){
        Assertions.assertNotNull(Access.class,"access",access);
        // Removing a key that is not present leaves the map unchanged, so clearing an Access that
        // was never used is harmless.
        accessToIdentityServiceMap.remove(access);
    }
    
    public void clearAllIdentityServices(){
        // Drops identity clients for every Access at once; the registry and its stored connection
        // settings remain.
        accessToIdentityServiceMap.clear();
    }

    public void clearAdministratorIdentityService(Access access){
        Assertions.assertNotNull(Access.class,"access",access);
        accessToAdminIdentityServiceMap.remove(access);
    }
    
    public void clearAllAdministratorIdentityServices(){
        accessToAdminIdentityServiceMap.clear();
    }

    public void clearComputeService(Access access){
        Assertions.assertNotNull(Access.class,"access",access);
        accessToComputeServiceMap.remove(access);
    }

    public void clearAllComputeServices(){
        accessToComputeServiceMap.clear();
    }

    public void clearImageService(Access access){
        Assertions.assertNotNull(Access.class,"access",access);
        accessToImageServiceMap.remove(access);
    }

    public void clearAllImageServices(){
        accessToImageServiceMap.clear();
    }

    public void clearNetworkService(Access access){
        Assertions.assertNotNull(Access.class,"access",access);
        accessToNetworkServiceMap.remove(access);
    }

    public void clearAllNetworkServices(){
        accessToNetworkServiceMap.clear();
    }

    public void clearAllGatewayServices(){
        // Gateway clients can only be cleared all at once, since there is no per-Access clear for
        // them.
        accessToGatewayServiceMap.clear();
    }
    
    public void clearVolumeService(Access access){
        Assertions.assertNotNull(Access.class,"access",access);
        accessToVolumeServiceMap.remove(access);
    }

    public void clearAllVolumeServices(){
    	accessToVolumeServiceMap.clear();
    }

    public void clearAllServices(){
        // Clears every per-kind cache but keeps the stored connections, URIs and versions, so each
        // following get rebuilds its client from the current settings.
        clearAllIdentityServices();
        clearAllAdministratorIdentityServices();
        clearAllComputeServices();
        clearAllImageServices();
        clearAllNetworkServices();
        clearAllGatewayServices();
        clearAllVolumeServices();
    }
    
}
