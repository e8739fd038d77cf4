package com.ibm.cfs.director.v62x.base.client.mock;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.v62x.base.client.internal.Log;
import com.ibm.cfs.rest.client.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Serves canned ".response" files as responses for a mocked client.
 */
public abstract class AbstractHttpMock{

    /**
     * Static, so an override set through setResponseUri applies to every mock instance until it is
     * replaced.
     */
    protected static ClassLoader s_responseLoader = null;

    protected DirectorClient.DirectorVersion version;

    /**
     * sets the location of the folder that contains the response files.  
     * This can be called during unit testing to substitute a diffrent set of responses.
     * 
     * When this is set, response files will be loaded from the location provided instead of from the 
     * location within the classpath
     * @param responseUriString
     * @throws MalformedURLException
     */
    
    public static void setResponseUri(String responseUriString) throws MalformedURLException {
        URL[] urls = new URL[1];
        urls[0] = new URL(responseUriString);
        // URLClassLoader treats a URL ending in "/" as a directory and any other URL as a JAR
        // file.
        s_responseLoader = new URLClassLoader(urls);
    }

    public String getResponseFileAsString(String methodName) {
        InputStream fis = null; 
        StringBuffer requestURI = new StringBuffer();
        // Lookup order: for version V and method "getJobs",
        // "/mockResponses/director/V/getJobs.response" is tried first, then
        // "/mockResponses/director/getJobs.response".
        if(s_responseLoader == null){ //not using override, get the response files from the resources classpath
            if(version != null){ //a version is set so look in the versioned subdirectory
                requestURI
                .append("/mockResponses/") //$NON-NLS-1$
                .append("director/") //$NON-NLS-1$
                .append(version.toString())
                .append("/") //$NON-NLS-1$
                .append(methodName)
                .append(".response"); //$NON-NLS-1$
    
                fis = AbstractHttpMock.class.getResourceAsStream(requestURI.toString());
            }
            
            if(fis == null){ //we might not have a shot yet, look in main mockResponses folder
                
                //reset to default
                requestURI.delete(0, requestURI.length());
                
                requestURI
                  .append("/mockResponses/") //$NON-NLS-1$
                  .append("director/") //$NON-NLS-1$
                  .append(methodName)
                  .append(".response"); //$NON-NLS-1$
                          
                fis = AbstractHttpMock.class.getResourceAsStream(requestURI.toString());
            }
        } else { //get response files from the s_responseLoader uri
            // With an override, only methodName plus ".response" is looked up under the override
            // location. The version is ignored and there is no fallback.
            requestURI.delete(0, requestURI.length());
            requestURI
              .append(methodName)
              .append(".response"); //$NON-NLS-1$
            
            fis =  s_responseLoader.getResourceAsStream(requestURI.toString());
        }

        // A missing file is logged and gives null rather than an exception.
        if (fis == null) {
            Log.getInstance().severe(new StringBuilder("Response file: ").append(methodName).append(" was not found").toString());
            return null;
        }

        byte[] bytes;
        try {
            bytes = fis.readAllBytes();
        } catch (IOException e) {
            Log.getInstance().severe(new StringBuilder("Error reading file: ").append(methodName).append(": ").append(e).toString());
            return null;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
        
        return new String(bytes);
    }

    protected Response prepareResponse(String method) {
        String entity = getResponseFileAsString(method);
        // Every mocked response reports status 200, whatever the file holds.
        Response response = new Response(200, entity);
        // Whitespace is stripped only for the log line. The response keeps the file text
        // unchanged.
        Log.getInstance().fine(new StringBuilder("< ").append(response.getStatus()).append(": ").append(response.getEntity() == null ? null : response.getEntity().replaceAll("\\s", "")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        return response;
    }
}
