/*
 * Hands out one AccessManager per client configuration, created on the first request and reused
 * afterwards. The identity service version is read once, when the class loads. Exactly "v2.0"
 * selects AccessManager, and any other value, including null, selects AccessManagerV3.
 */
package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.util.Assertions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccessManagerFactory {

	private static final String indentityServiceVersion = OpenStackClientUtils.getKeystoneVersion();
	
	private static final Object LOCK = new Object();
	
	private static Map<OpenStackClientConfiguration,AccessManager> INSTANCE_MAP = new ConcurrentHashMap<OpenStackClientConfiguration,AccessManager>();

	
	private AccessManagerFactory() {
		super();
	}
	
	public static AccessManager getInstance(OpenStackClientConfiguration clientConfig) {
		 
		Assertions.assertNotNull(OpenStackClientConfiguration.class, "clientConfig", clientConfig);

		// This lookup takes no lock. The map is checked again under LOCK, so two racing first
		// calls build only one manager.
		AccessManager accessManager = INSTANCE_MAP.get(clientConfig);
		if( accessManager != null ) {
			return accessManager;
		}
		
		synchronized(LOCK) {			
			accessManager = INSTANCE_MAP.get(clientConfig);
			if( accessManager != null ) {
				return accessManager;
			}
			
			if( "v2.0".equals(indentityServiceVersion)) {
				accessManager = new AccessManager();
			} else {
				accessManager = new AccessManagerV3();
			}
			
			
			// The config is set before the manager is put in the map, so no caller gets a manager
			// without it.
			accessManager.setClientConfig(clientConfig);
			
			
			INSTANCE_MAP.put( clientConfig, accessManager );
		}
		
		return accessManager;
	}

}
