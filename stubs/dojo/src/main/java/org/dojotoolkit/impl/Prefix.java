// Stand-in for the dojo toolkit bundle's component: serves the npm 'dojo' package's files, packed into
// this bundle under /dojo at build, at a versioned alias (start.prefix + "-" + bundle version).
package org.dojotoolkit.impl;

import java.util.Map;

import org.dojotoolkit.DojoPrefix;
import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;

public class Prefix implements DojoPrefix {
    private HttpService httpService;
    private String path;

    public void activate(Map<String, String> properties, BundleContext context) throws NamespaceException {
        path = String.format("%s-%s", properties.get("start.prefix"), context.getBundle().getVersion().toString());
        httpService.registerResources(path, "/dojo", null);
    }

    public void deactivate() {
        httpService.unregister(path);
    }

    public void setHttpService(HttpService httpService) {
        this.httpService = httpService;
    }

    public String getUrlPrefix() {
        return path;
    }
}
