/*
 * Serves this bundle's /WebContent resources through the OSGi HTTP service under an alias made
 * from the start.prefix property and the bundle version, plus an optional "-default" alias.
 * setHttpService must run before activate, which registers the aliases, and deactivate unregisters
 * them; getUrlPrefix returns the versioned alias.
 */
package com.ibm.idxtoolkit.impl;

import com.ibm.idxtoolkit.IdxPrefix;

import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;

public class Prefix implements IdxPrefix{
    private Bundle bundle;

    
    private HttpService httpService;
    private String idxPath;
    private String idxDefaultPath;

	public void activate(Map<String, String> properties, BundleContext context) throws NamespaceException {
        this.bundle = context.getBundle();
        // For example, prefix "/idx" with bundle version 1.2.0 gives "/idx-1.2.0".
        this.idxPath = String.format("%s-%s",properties.get("start.prefix"), this.bundle.getVersion().toString());
        this.httpService.registerResources(this.idxPath, "/WebContent", null);
        if ("true".equals(properties.get("default")))
        {
            this.idxDefaultPath = String.format("%s-default",properties.get("start.prefix"));
            try {
                this.httpService.registerResources(this.idxDefaultPath, "/WebContent", null);
            } catch (NamespaceException e) {
                // Removes the versioned alias too, so a failed activation leaves nothing
                // registered.
                this.httpService.unregister(this.idxPath);
                this.idxDefaultPath = null;
                throw e;
            }
        }
    }
	
    public void deactivate() {
        httpService.unregister(this.idxPath);
        // The null check skips the default alias when it was never registered.
        if (this.idxDefaultPath != null) {
            httpService.unregister(this.idxDefaultPath);
            this.idxDefaultPath = null;
        }
    }
    
    public void setHttpService(HttpService httpService) {
        this.httpService = httpService;
    }

	@Override
	public String getUrlPrefix() {
		return this.idxPath;
	}
}
