/*
 * Stands in for a VM control HTTP client by serving canned responses from ".response" files
 * instead of contacting a server. Most read methods log a pseudo "> GET" line and pass a fixed key
 * to prepareResponse, which loads the file through getResponseFileAsString and wraps it in a
 * status-200 Response, or throws a RuntimeException when the file is missing. Files come from the
 * class path under a directory named after the configured version, or, once setResponseUri has
 * been called, from a URLClassLoader rooted at that URL. Several lookups first try an OID-specific
 * file and catch that RuntimeException to fall back to a generic one. Create and deploy methods
 * build 201 responses with ids taken from the current time, and many action methods return null.
 */
package com.ibm.cfs.director.vmc.v23x.client.mock;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.v23x.client.internal.Log;
import com.ibm.cfs.director.vmc.v23x.client.requests.VACaptureRequestJSON;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

public class VMConMock implements HttpVMControlClient{

	/**
	 * Shared lookup state: while null, files are read from the class path using the version
	 * directory; after setResponseUri it holds the loader used for every later lookup, and the
	 * version directory is no longer added to the name.
	 */
	private ClassLoader s_responseLoader = null;
	/**
	 * Appended through StringBuilder.append, so its string form becomes the class-path directory
	 * name that groups response files by version.
	 */
	private HttpVMControlClient.VMControlVersion version; 
    /**
     * Computed once in the constructor from version and only returned by getISDAPIVersion; it is
     * not recomputed.
     */
    private HttpClient.ISDAPIVersion skcISDAPIVersion;
	/**
	 * Maps each listed VM control version to an ISD API version, e.g. V231X to V62 and V243X to
	 * V633; any other version yields null, and a null version throws NullPointerException at the
	 * first equals call.
	 */
	private HttpClient.ISDAPIVersion initISDAPIVersion(HttpVMControlClient.VMControlVersion version) {

		if (version.equals(HttpVMControlClient.VMControlVersion.V22)) {
			return HttpClient.ISDAPIVersion.V62;
		}	
		else if (version.equals(HttpVMControlClient.VMControlVersion.V231X)) {
			return HttpClient.ISDAPIVersion.V62;
		}
		else if (version.equals(HttpVMControlClient.VMControlVersion.V24)) {
			return HttpClient.ISDAPIVersion.V63;
		}
		else if (version.equals(HttpVMControlClient.VMControlVersion.V241X)) {
			return HttpClient.ISDAPIVersion.V63;
		}
		else if (version.equals(HttpVMControlClient.VMControlVersion.V242X)) {
			return HttpClient.ISDAPIVersion.V632;
		}
		else if (version.equals(HttpVMControlClient.VMControlVersion.V243X)) {
			return HttpClient.ISDAPIVersion.V633;
		}
		else if (version.equals(HttpVMControlClient.VMControlVersion.V244X)) {
			return HttpClient.ISDAPIVersion.V634;
		}
		else return null;
	}
	/**
	 * Empty constructor uses VMControlVersion 231X by default.
	 */
	public VMConMock() {
		// Delegates so the version field and the derived ISD API version are set in one place.
		this(HttpVMControlClient.VMControlVersion.V231X);
	}
	/**
	 * Constructor for VM Control facade, which accepts desired version of supplied response file as a parameter.
	 * @param version - version of response files which will be searched and used
	 */ 
	public VMConMock(HttpVMControlClient.VMControlVersion version) {
		this.version = version;
		skcISDAPIVersion = initISDAPIVersion(version);
	}

	public HttpVMControlClient.VMControlVersion getVMControlVersion() {
		return version;
	}	
	/**
	 * Replaces the lookup source for all later calls. A malformed string throws before the field
	 * is touched, so the previous loader stays in effect; as usual for URLClassLoader, a URL
	 * ending in "/" is treated as a directory and other URLs as a JAR.
	 */
	public void setResponseUri(String responseUriString) throws MalformedURLException {
		URL[] urls = new URL[1];
		urls[0] = new URL(responseUriString);
		s_responseLoader = new URLClassLoader(urls);
	}
	
	public Response getVirtualAppliances() { 
		Log.getInstance().fine("> GET http://director/vmcontrol/virtualAppliances");
		return prepareResponse( "getVirtualAppliances" ); 
	}
	
	/**
	 * Serves a per-OID file when one exists, otherwise the generic file rewritten to carry the
	 * requested OID.
	 */
	public Response getVirtualAppliance(String oid)
    {
	    Log.getInstance().fine(new StringBuilder("> GET http://director/vmcontrol/virtualAppliances/").append(oid).toString());
	    try
        {
    	    // A missing file makes prepareResponse throw RuntimeException, which is the signal to
    	    // fall back; the miss is also logged as severe, because this is not the quiet
    	    // candidate lookup.
    	    return prepareResponse( new StringBuilder("getVirtualAppliance-").append(oid).toString() ); 
        }
        catch (RuntimeException e)
        {
    	    Response response = prepareResponse( "getVirtualAppliance" );
    	    // Rewrites every "oid" number followed by a comma: with oid "5", a generic body
    	    // containing "oid":17, becomes "oid":5,. An oid that is the last member of an object
    	    // has no comma and is left unchanged.
    	    response.setEntity(response.getEntity().replaceAll("\"oid\":[0-9]+,", new StringBuilder("\"oid\":").append(oid).append(",").toString()));
            return response;
        }
    }
	
	public Response getDeploymentTargets(String virtualApplianceOID) {
		Log.getInstance().fine(new StringBuilder("> GET http://director/vmcontrol/virtualAppliances/").append(virtualApplianceOID).append("/targets").toString());
		// The appliance OID appears only in the log; every appliance gets the same target list.
		return prepareResponse( "getDeploymentTargets" );
    }
	
	/** 
	 * Returns the mock deployment customization for the given appliance and target,
	 * using the default locale and no URL parameters.
	 */ 
	public Response getDeploymentCustomization(String vaOID, String targetOID) {
		return getDeploymentCustomization (vaOID, targetOID, Locale.getDefault(), null);
	}
	

	/**
	 * Tries three files in order: getDeploymentCustomization-<vaOID>, then a NIC-variant file
	 * keyed by target, then the NIC-variant file alone. The locale is not used.
	 */
	public Response getDeploymentCustomization(String vaOID, String targetOID, Locale locale, Properties urlParms) throws ConnectionFailureException  {
		StringBuffer uri = new StringBuffer();
		// The query string is built only for the log line; keys and values are cast to String, so
		// a non-String entry throws ClassCastException. Its order follows the key iteration order
		// of the Properties table.
		if (urlParms!=null && urlParms.size()>0) {
        	String seperator = "?";
            for (Object key : urlParms.keySet()) { 
            	uri.append(seperator+(String)key+"="+(String)urlParms.get(key)); 
            	seperator = "&";
            }
        }  
		try {
			// The candidate lookup suppresses the severe log, so a missing per-appliance file
			// fails quietly into the fallback chain; the GET line is logged only on that fallback
			// path.
			return prepareResponseAsCandidate( new StringBuilder("getDeploymentCustomization-").append(vaOID).toString() ); 
		} catch ( RuntimeException e) {
			Log.getInstance().fine(new StringBuilder("> GET http://director/vmcontrol/virtualAppliances/").append(vaOID).append("/targets/") .append(targetOID).append("/customization").append(uri.toString()).toString());
			StringBuffer url = new StringBuffer(256);
			url.append("getDeploymentCustomization-");
			// Only the OID "2" selects the dual-NIC files; a null vaOID throws
			// NullPointerException here, which this catch block does not handle.
			if (vaOID.equals("2"))
				url.append("dualnic");
			else
				url.append("singlenic");
			String fallback = url.toString();  // file name with fallback vmc pattern
			// Example: vaOID "2" and targetOID "7" try getDeploymentCustomization-2, then
			// getDeploymentCustomization-dualnic-target7, then getDeploymentCustomization-dualnic.
			url.append("-target").append(targetOID); // url to be tried firstly and vmc keyed
			try {
				return prepareResponseAsCandidate( url.toString() ); // first try
				} catch (RuntimeException ee) {					
					if (Log.getInstance().isLoggable(Level.FINEST)) {
						StringBuffer sb = new StringBuffer(); sb.append("Try using "); sb.append(fallback); sb.append(" instead of "); sb.append(url.toString()); 
						Log.getInstance().finest(sb.toString());
					}
					// Last attempt uses the non-candidate path, so a miss here is logged as severe
					// and the RuntimeException reaches the caller.
					return prepareResponse( fallback ); // if first failed use fallback pattern
				} 			
		}
	}
	/**
	 * Reads no response file. The id is the current time in milliseconds, so two calls within the
	 * same millisecond produce the same Location.
	 */
	public Response deployVirtualAppliance(Request request) { 
            		Log.getInstance().fine(new StringBuilder("> ").append(request).toString()); 
        		Long id = System.currentTimeMillis();
        		String msg = new StringBuilder("Created workload ").append(id).toString();
        		Response response = new Response(201, msg, "text/plain");
        		response.addHeader("Location", new StringBuilder("http://director/vmcontrol/workloads/").append(id).toString());
        		Log.getInstance().fine(new StringBuilder("< ").append(response).toString());
        		return response;
    }	
    public Response getWorkloads() { 
		Log.getInstance().fine("> GET http://director/vmcontrol/workloads");
		return prepareResponse( "getWorkloads" ); 
    }	
    public Response getWorkload(String oid) {
        Log.getInstance().fine(new StringBuilder("> GET http://director/vmcontrol/workloads/").append(oid).toString());
        return prepareResponse( "getWorkload" ); 
    }
    public Response getWorkloadProgress(String oid) {
        Log.getInstance().fine(new StringBuilder("> GET http://director/vmcontrol/workloads/").append(oid).append("/progress").toString());
        return prepareResponse( "getWorkloadProgress" ); 
    }
    public Response deleteWorkload(String oid) {
        // Returns null without logging; the other action methods below that return null behave the
        // same way.
        return null;
    }
    public Response getVirtualServer(String oid) {
        Log.getInstance().fine(new StringBuilder("> GET http://director/vmcontrol/virtualServers/").append(oid).toString());
        return prepareResponse( "getVirtualServer" ); 
    }
    public Response getVirtualServers(String workloadOID) {
    	Log.getInstance().fine(new StringBuilder("> GET http://director/vmcontrol/workloads/").append(workloadOID).append("/virtualServers").toString());
        return prepareResponse( "getVirtualServers" ); 
    }	
    public Response deleteVirtualServer(String vsOID, String hostOID,
    		boolean deleteStorage) {
    	return null;
    }
    public Response getHost(String oid) {
        Log.getInstance().fine(new StringBuilder("> GET http://director/vmcontrol/hosts/").append(oid).toString());
        return prepareResponse( "getHost" ); 
    }
    public Response getHosts() { 
		Log.getInstance().fine("> GET http://director/vmcontrol/hosts");
		return prepareResponse( "getHosts" );     	
    }
    public Response getAllVirtualServers(){
    	Log.getInstance().fine("> GET http://director/vmcontrol/virtualServers");
		return prepareResponse( "getAllVirtualServers" );     	    	
    }
    public Response getCommonStorageContainers(String... hostOIDs) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/storages");
		return prepareResponse( "getCommonStorageContainers" );     	    	
    }
    public Response getDeploymentTarget(String virtualApplianceOID, String targetOID) {
    	// The braces in the logged path are literal text; the OID arguments are neither
    	// substituted nor used to pick a file.
    	Log.getInstance().fine("> GET http://director/vmcontrol/virtualAppliances/{virtualApplianceOID}/targets/{targetOID}");
    	return prepareResponse( "getDeploymentTarget" ); 
    }
	/**
	 * Close the connection
	 */
    public void close() {
    	//not implemented as nothing opened
    }
	/**
	 * Return the HTTP connection used by this client
	 */        
    public HttpConnection getConnection(){
    	// No connection object exists in this mock, so callers get null rather than an
    	// HttpConnection.
    	return null;
    }
	/**
	 * Returns the progress of a virtual appliance
	 * 
	 * @param virtualApplianceOID OID of the virtual appliance
	 * @return Response object representing the HTTP response
	 */
    public Response getVirtualApplianceProgress(String virtualApplianceOID)
            throws ConnectionFailureException {
		// The appliance OID does not affect which file is returned.
		Log.getInstance().fine("> GET http://director/vmcontrol/virtualAppliances/{virtualApplianceOID}/progress");
		return prepareResponse( "getVirtualApplianceProgress" ); 
    }
    /**
     * get the hosts of a workload
     */
    public Response getWorkloadHosts(String oid) throws ConnectionFailureException {
		Log.getInstance().fine("> GET http://director/vmcontrol/workloads/{oid}/hosts");
		return prepareResponse( "getWorkloadHosts" );    	
    }
    public Response getExistingVirtualServerCustomization(String hostOID, String vsOID) {
        // The three overloads share one response file whatever host, server or locale is passed.
        Log.getInstance().fine("> GET http://director/vmcontrol/hosts/{hostOID}/virtualServers/{vsOID}/customization");     
        return prepareResponse( "getExistingVirtualServerCustomization" ); 
    }    
    public Response getExistingVirtualServerCustomization(String vsId) throws ConnectionFailureException {
        Log.getInstance().fine("> GET http://director/vmcontrol/virtualServers/{vsOID}/customization");     
        return prepareResponse( "getExistingVirtualServerCustomization" ); 
    }
    public Response getExistingVirtualServerCustomization(String vsId, Locale locale) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/virtualServers/{vsOID}/customization");     
        return prepareResponse( "getExistingVirtualServerCustomization" ); 
    }
    
    public Response getHostCustomization(String hostOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/hosts/{hostOID}/customization");    	
    	return prepareResponse( "getHostCustomization" ); 
    }
    public Response getHostsInSystemPool(String systemPoolOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/systemPools/{systemPoolOID}/hosts");              	
    	return prepareResponse( "getHostsInSystemPool" ); 
    }
    public Response getNewVirtualServerCustomization(String hostOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/hosts/{hostOID}/virtualServers/customization");              	
    	return prepareResponse( "getNewVirtualServerCustomization" ); 
    }
    public Response getRepositories() {
    	Log.getInstance().fine("> GET http://director/vmcontrol/repositories");              	
    	return prepareResponse( "getRepositories" ); 
    }
    public Response getRepository(String repositoryOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/repositories/{repositoryOID}");              	
    	return prepareResponse( "getRepository" ); 
    }
    public Response getSystemPool(String systemPoolOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/systemPools/{systemPoolOID}");              	
    	return prepareResponse( "getSystemPool" ); 
    }
    public Response getSystemPools() {
    	Log.getInstance().fine("> GET http://director/vmcontrol/systemPools");              	
    	return prepareResponse( "getSystemPools" ); 
    }
    public Response getVirtualApplianceCandidate(String candidateOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/virtualAppliances/candidates/{candidateOID}");              	
    	return prepareResponse( "getVirtualApplianceCandidate" ); 
    }
    public Response getVirtualApplianceCandidateCustomization(String candidateOID, String repositoryOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/virtualAppliances/candidates/{candidateOID}/customization");              	
    	return prepareResponse( "getVirtualApplianceCandidateCustomization" ); 
    }
    public Response getVirtualApplianceCandidates() {
    	Log.getInstance().fine("> GET http://director/vmcontrol/virtualAppliances/candidates");              	
    	return prepareResponse( "getVirtualApplianceCandidates" ); 
    }
    public Response getVirtualApplianceOvf(String virtualApplianceOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/virtualAppliances/{virtualApplianceOID}.ovf");              	
    	// Per-OID lookup uses prepareResponse, so a missing specific file is logged as severe
    	// before the generic file is tried.
    	try {
    		return prepareResponse( new StringBuilder("getVirtualApplianceOvf-").append(virtualApplianceOID).toString() );    		
    	} catch (RuntimeException e) {
    		return prepareResponse( "getVirtualApplianceOvf" );
    	}
    }
    public Response getVirtualServerInHost(String hostOID, String vsOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/hosts/{hostOID}/virtualServers/{vsOID}");              	
    	return prepareResponse( "getVirtualServerInHost" ); 
    }
    public Response getVirtualServersInHost(String hostOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/hosts/{hostOID}/virtualServers");              	
    	return prepareResponse( "getVirtualServersInHost" ); 
    }
    public Response getVirtualServersInSystemPool(String systemPoolOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/systemPools/{systemPoolOID}/virtualServers");              	
    	return prepareResponse( "getVirtualServersInSystemPool" ); 
    }  
    public Response getWorkloadsInSystemPool(String systemPoolOID) {
    	Log.getInstance().fine("> GET http://director/vmcontrol/systemPools/{systemPoolOID}/workloads");              	
    	return prepareResponse( "getWorkloadsInSystemPool" ); 
    }    
    /**
     * The request JSON is built only so it can be logged; the reply is a 201 whose message and
     * Location refer to a workload, with a time-based id.
     */
    public Response createVirtualAppliance(String wlOID, String reposOID, String vaName, String vaDesc, Properties vaProps) { 
            VACaptureRequestJSON requestJSON = new VACaptureRequestJSON(wlOID, reposOID, vaName, vaDesc, vaProps);
            Request request = new Request (requestJSON.toJSONString());
            Log.getInstance().fine(new StringBuilder("> ").append(request).toString());
            Long id = System.currentTimeMillis();
            String msg = new StringBuilder("Created workload ").append(id).toString();
            Response response = new Response(201, msg, "text/plain");
            response.addHeader("Location", new StringBuilder("http://director/vmcontrol/workloads/").append(id).toString());
            Log.getInstance().fine(new StringBuilder("< ").append(response).toString());
            return response;
    }	
    public Response getVirtualApplianceCandidateWorkloads() {
    	return null;
    }
    public Response getVirtualApplianceCandidateVirtualServers() {
    	// The query parameter shown in the log is fixed text; the reply is always the same file.
    	Log.getInstance().fine("> GET http://director/vmcontrol/virtualAppliances/candidates?type=virtualserver");              	
    	return prepareResponse( "getVirtualApplianceCandidateVirtualServers" ); 
    }

    /**
     * Shared tail of nearly every read method: loads the named file, fails loudly when it is
     * absent, and returns it with status 200.
     */
    protected Response prepareResponse(String method) {
        String entity = null;
        
        entity = getResponseFileAsString(method);
        if (entity == null)
           throw new RuntimeException(new StringBuilder("Mock cloud response for ").append(method).append(" was not found.").toString());
        
        Response response = new Response(200, entity);
        // Whitespace is stripped only in the logged copy; the returned entity keeps its original
        // formatting.
        Log.getInstance().fine(new StringBuilder("< ").append(response.getStatus()).append(": ").append(response.getEntity().replaceAll("\\s", "")).toString());
        return response;
    }
    /**
     * Same as prepareResponse, except that a missing or unreadable file is not logged as severe,
     * which suits lookups that are expected to miss and fall back.
     */
    private Response prepareResponseAsCandidate(String method) {
        String entity = null;
        
        entity = getResponseFileAsString(method, true);
        if (entity == null)
           throw new RuntimeException(new StringBuilder("Mock cloud response for ").append(method).append(" was not found.").toString());
        
        Response response = new Response(200, entity);
        Log.getInstance().fine(new StringBuilder("< ").append(response.getStatus()).append(": ").append(response.getEntity().replaceAll("\\s", "")).toString());
        return response;
    }
    /**
     * Resolves a method name to a ".response" resource, reads it whole as UTF-8 and returns the
     * text, or null when it is absent or reading fails; isCandidate only controls severe logging.
     */
    public String getResponseFileAsString(String methodName, boolean isCandidate)
    {
        InputStream fis = null;
        if (s_responseLoader == null)
        {
            // The leading slash makes Class.getResourceAsStream resolve from the class-path root
            // rather than this package, so with the default constructor getHosts becomes
            // /mockResponses/vmc/ followed by the version's string form and /getHosts.response.
            methodName = new StringBuilder("/mockResponses/vmc/").append(version).append("/").append(methodName).append(".response").toString();
            fis = VMConMock.class.getResourceAsStream(methodName);
        }
        else
        {
            // ClassLoader resource names are relative to the loader root and take no leading
            // slash; String.valueOf turns a null name into the text "null".
            methodName = new StringBuilder(String.valueOf(methodName)).append(".response").toString();
            fis = s_responseLoader.getResourceAsStream(methodName); 
        }
        
        if (fis == null)
        {
        	// Null tells prepareResponse and prepareResponseAsCandidate to throw; only
        	// non-candidate misses are logged.
        	if (!isCandidate) Log.getInstance().severe(new StringBuilder("Response file: ").append(methodName).append(" was not found").toString());
            return null;
        }
        
        StringBuilder sb = null;
        try {
            // a zero-length buffer would make read() return 0 forever
            char[] buffer = new char[Math.max(fis.available(), 4096)];
            int len;
            // Capacity is only a hint; the builder grows as chunks are appended.
            sb = new StringBuilder(fis.available());
            Reader in = new InputStreamReader(fis, "UTF-8");
            
            do
            {
                // Reads until the reader reports -1 at end of stream; counts of 0 are skipped
                // rather than treated as the end.
                len = in.read(buffer, 0, buffer.length);
                if (len > 0)
                    sb.append(buffer, 0, len);
            }
            while (len >= 0);
        }
        catch (IOException e)
        {
            // An IOException, including one from available(), discards any partial text and yields
            // null, which the callers turn into a not-found RuntimeException.
            if (!isCandidate) Log.getInstance().severe(new StringBuilder("Error reading file: ").append(methodName).append(": ").append(e).toString());
            return null;
        }
        finally
        {
            try
            {
                // Runs on both success and failure so the resource stream is released; the reader
                // wraps the same stream and is not closed separately.
                fis.close();
            }
            catch (IOException e)
            {
                // nothing more to do with the stream here
            }
        }
        
        // sb is non-null here because every path that left it null returned inside the catch.
        return sb.toString();
    }
    
    /**
     * Non-candidate form: a missing or unreadable file is logged as severe.
     */
    public String getResponseFileAsString(String methodName) 
    {
      return getResponseFileAsString(methodName,false);
    }
	public Response createVirtualServer(String hostOID, Request request)
			throws ConnectionFailureException {
   		// The request is only logged; no file is read and nothing is stored.
   		Log.getInstance().fine(new StringBuilder("> ").append(request).toString());
		// Like the other create methods, the id is the current time in milliseconds and appears
		// both in the message and in the Location header.
		Long id = System.currentTimeMillis();
		String msg = new StringBuilder("Created virtualServer ").append(id)
				.toString();
		Response response = new Response(201, msg, "text/plain");
		response.addHeader("Location", new StringBuilder(
				"http://director/vmcontrol/virtualServers/").append(id)
				.toString());
		Log.getInstance().fine(new StringBuilder("< ").append(response)
				.toString());
		return response;
	}
	public Response updateVirtualServer(String oid, Request request)
			throws ConnectionFailureException {
		Log.getInstance().fine(new StringBuilder("> ").append(request).toString());
		// Replies 202 with a fixed body whatever the OID or request.
		Response response = new Response(202, "Updated VS", "text/plain");
		Log.getInstance().fine(new StringBuilder("< ").append(response).toString());		
		return response;
	}
	/**
	 * Returns null without logging, as do the other workload and power actions in this stretch.
	 */
	public Response suspendWorkload(String workloadOID)
			throws ConnectionFailureException {
		return null;
	}
	public Response resumeWorkload(String workloadOID)
			throws ConnectionFailureException {
		return null;
	}
	public Response powerOffVirtualServer(String vsOID) {
		return null;
	}
	public Response powerOnVirtualServer(String vsOID) {
		return null;
	}
	public Response powerOnWorkload(String workloadOID) {
		return null;
	}
	public Response powerOffWorkload(String workloadOID) {
		return null;
	}
	public Response deleteWorkload(String oid, boolean deleteVirtualServers,
			boolean deleteStorage) throws ConnectionFailureException {
		return null;
	}
	/**
	 * Builds size consecutive ids from one timestamp. With a start id of 1000 and size 3, the
	 * message is "Created workload 1000Created workload 1001Created workload 1002" with no
	 * separator, and Location ends in workloads/1000,1001,1002. Size 0 gives an empty message and
	 * a Location ending in workloads/.
	 */
	public Response deployMultiDeployment(Request request, int size) {
   		Log.getInstance().fine(new StringBuilder("> ").append(request).toString());
		Long id = System.currentTimeMillis();
		StringBuilder idStr = new StringBuilder();
		StringBuilder msgStr = new StringBuilder();
		for (int i = 0; i < size; i++) {
			msgStr = msgStr.append(new StringBuilder(
					"Created workload ").append(id + i)
					.toString());
			idStr = idStr.append(id + i);
			if (i < size - 1)
				idStr.append(",");
		}
		Response response = new Response(201, msgStr.toString(), "text/plain");
		response.addHeader("Location", new StringBuilder(
				"http://director/vmcontrol/workloads/").append(idStr.toString())
				.toString());
		Log.getInstance().fine(new StringBuilder("< ").append(response)
				.toString());
		return response;
	}
	public Response getTargetlessDeploymentCustomization(String vaOID, Locale locale) throws ConnectionFailureException {
		Log.getInstance().fine(new StringBuilder("> GET http://director/vmcontrol/virtualAppliances/").append(vaOID).append("/customization").toString());
		StringBuffer url = new StringBuffer(256);
		url.append("getTargetlessDeploymentCustomization-");
		// As in getDeploymentCustomization, only OID "2" picks the dual-NIC file, and a null vaOID
		// throws NullPointerException.
		if (vaOID.equals("2"))
			url.append("dualnic");
		else
			url.append("singlenic");
		String fallback = url.toString();
		try {
			// url and fallback hold the same name here, so the second attempt reads the same file;
			// it differs only in logging the miss as severe and letting the RuntimeException reach
			// the caller.
			return prepareResponseAsCandidate( url.toString() ); // first try
			} catch (RuntimeException ee) {					
				if (Log.getInstance().isLoggable(Level.FINEST)) {
					StringBuffer sb = new StringBuffer(); sb.append("Try using "); sb.append(fallback); sb.append(" instead of "); sb.append(url.toString()); 
					Log.getInstance().finest(sb.toString());
				}
				return prepareResponse( fallback ); // if first failed use fallback pattern
			} 			
	}

	public Response updateWorkloadPriority(String workloadOID, String priority)
			throws ConnectionFailureException {
		return null;
	}

	public Response pinWorkload(String workloadOID, String virtualServerOID)
			throws ConnectionFailureException {
		return null;
	}

	public Response unpinWorkload(String workloadOID, String virtualServerOID)
			throws ConnectionFailureException {
		return null;
	}

	public Response getHostsOfWorkload(
			String workloadId)
			throws ConnectionFailureException {
		return null;
	}

	public Response renameWorkload(String workloadOID, String workloadName)
			throws ConnectionFailureException {
		return null;
	}

	public Response updateResilientForWorkload(String workloadOID,
			String resilient, boolean isKVM) throws ConnectionFailureException {
		return null;
	}

    @Override
    public Response deleteBackup(String backID) throws ConnectionFailureException {
    	return null;
    }
	@Override
	public Response getCandidateRepositories(String candidateID) {
        // Ignores candidateID and returns the same file as getRepositories.
        return getRepositories();
	}

    public Response getStoragePools(String... hostOIDs) throws ConnectionFailureException {
        Log.getInstance().fine("> GET http://director/vmcontrol/storagePools");
        return prepareResponse("getStoragePools");
    }
  @Override
  public Response getStorageSystemPools(String... hostOIDs)
      throws ConnectionFailureException {
    // Reads the same response file as getStoragePools, so both calls return identical content.
    Log.getInstance().fine("> GET http://director/vmcontrol/storagePools");
    return prepareResponse("getStoragePools");
  }

    @Override
    public Response getStoragePool(String storagePoolOID) throws ConnectionFailureException {
        // The pool OID is ignored; every pool gets one fixed response.
        Log.getInstance().fine("> GET http://director/vmcontrol/storagePools/{oid}");
        return prepareResponse("getStoragePool");
    }

    /**
     * May be null when the configured version has no entry in initISDAPIVersion.
     */
    public HttpClient.ISDAPIVersion getISDAPIVersion() {
        return skcISDAPIVersion;
    }

    @Override
    public boolean isMockConnection() {
        // Reports true regardless of which version or response source is configured.
        return true;
    }
}
