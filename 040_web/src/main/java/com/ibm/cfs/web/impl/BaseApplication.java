/*
 * Publishes the console's web entry points on an OSGi HttpService. The setters inject the services
 * and collectors, and then activate does the setup. It reads the alias and template properties,
 * URL-encodes the token header name, and registers seven servlets. Each servlet is wrapped in a
 * MultiFilterAdapter built from the same properties. deactivate rebuilds the same seven aliases
 * from the fields activate stored and unregisters them, so it must follow a successful activate.
 */
package com.ibm.cfs.web.impl;

import com.ibm.cfs.app.services.TokenServicesFactory;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.web.servlet.BaseApplicationServlet;
import com.ibm.cfs.web.servlet.BrandingServlet;
import com.ibm.cfs.web.servlet.PodsServlet;
import com.ibm.cfs.web.servlet.TabsServlet;
import com.ibm.cfs.web.utils.servlet.MultiFilterAdapter;
import com.ibm.cfs.web.utils.servlet.ResourceServlet;
import com.ibm.idxtoolkit.IdxPrefix;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.ServletException;

import org.dojotoolkit.DojoPrefix;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;

public class BaseApplication {
	private DojoPrefix dojoPrefix;
	private IdxPrefix idxPrefix;
	private HttpService httpService;

    /**
     * Typed by the widget interfaces rather than the impl classes; activate passes each one to its
     * servlet.
     */
    private com.ibm.cfs.web.widget.TabCollector tabCollector; 
    private com.ibm.cfs.web.widget.PodCollector podCollector;
    private TokenServicesFactory tokenServices;

    // set from the activation properties
    private String contextPath;
    /**
     * Each alias is appended to contextPath with no separator added, so context.path "/cloud" and
     * index.alias "/index" register the index page at "/cloud/index".
     */
    private String indexAlias;
    private String indexTemplate;
    private String loginAlias;
    private String loginTemplate;
    private String tabsAlias;
    private String podsAlias;
    private String brandingAlias;

    /**
     * activate dereferences the token factory, the HTTP service and both prefixes, so all of these
     * setters must run before activate.
     */
    public void setTokenServicesFactory(TokenServicesFactory factory) {
        this.tokenServices = factory;
    }
    
    public void setHttpService(HttpService httpService) {
        this.httpService = httpService;
    }
        
    public void setDojoPrefix(DojoPrefix dojoPrefix) {
        this.dojoPrefix = dojoPrefix;
    }
    
    public void setIdxPrefix(IdxPrefix idxPrefix) {
    	this.idxPrefix = idxPrefix;
    }
    
    public void setTabCollector(com.ibm.cfs.web.widget.TabCollector tabCollector) {
        this.tabCollector = tabCollector;
    }
    
    public void setPodCollector(com.ibm.cfs.web.widget.PodCollector podCollector) {
    	this.podCollector = podCollector;
    }

    public void activate(Map<String, String> properties) throws ServletException,
            NamespaceException, IOException, JSONException {

        // 1. Get the config variables
        contextPath = properties.get("context.path");
        indexAlias = properties.get("index.alias");
        indexTemplate = properties.get("index.template");
        loginAlias = properties.get("login.alias");
        loginTemplate = properties.get("login.template");
        tabsAlias = properties.get("tabs.alias");
        podsAlias = properties.get("pods.alias");
        brandingAlias = properties.get("branding.alias");

        // A new token service is created here only to read the header field name, which both page
        // servlets receive as a constructor argument.
        String tokenHeader = tokenServices.newTokenServices().getTokenHeaderFieldName();
        try {
			// Every Java platform must support UTF-8, so the catch is not expected to run; if it
			// did, the name would stay unencoded.
			tokenHeader = URLEncoder.encode(tokenHeader, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
        
        // 2. Register the servlets
        
        // branding is served both under the context path and at the bare alias
        httpService.registerServlet(contextPath + brandingAlias, new MultiFilterAdapter(
            properties, new BrandingServlet()), null, null);
        httpService.registerServlet(brandingAlias, new MultiFilterAdapter(
                properties, new BrandingServlet()), null, null);


        // The index and login pages use the same servlet class and differ only in their template.
        // Both get the Dojo and IDX URL prefixes and the encoded token header.
        httpService.registerServlet(contextPath + indexAlias, new MultiFilterAdapter(
                properties, new BaseApplicationServlet(dojoPrefix.getUrlPrefix(),
                        idxPrefix.getUrlPrefix(), indexTemplate, contextPath, tokenHeader)), null, null);

        httpService.registerServlet(contextPath + loginAlias, new MultiFilterAdapter(
                properties, new BaseApplicationServlet(dojoPrefix.getUrlPrefix(),
                        idxPrefix.getUrlPrefix(), loginTemplate, contextPath, tokenHeader)), null, null);

        httpService.registerServlet(contextPath + tabsAlias, new MultiFilterAdapter(
                properties, new TabsServlet(tabCollector)), null, null);
        
        httpService.registerServlet(contextPath + podsAlias, new MultiFilterAdapter(
                properties, new PodsServlet(podCollector)), null, null);

        // Registered last at the bare context path. HttpService matches the longest registered
        // alias first, so this resource servlet only gets requests that no alias above claims,
        // serving content found through webcontent.path.
        httpService.registerServlet(contextPath, new MultiFilterAdapter(properties,
                new ResourceServlet(properties.get("webcontent.path"))), null, null);

    }

    public void deactivate() {
        // unregister HTTP services 
        httpService.unregister(contextPath + indexAlias);
        httpService.unregister(contextPath + loginAlias);
        httpService.unregister(contextPath + tabsAlias);
        httpService.unregister(contextPath + podsAlias);
        httpService.unregister(contextPath + brandingAlias);
        // The bare branding alias needs its own unregister call to match the second branding
        // registration in activate.
        httpService.unregister(brandingAlias);
        httpService.unregister(contextPath);
    }
}
