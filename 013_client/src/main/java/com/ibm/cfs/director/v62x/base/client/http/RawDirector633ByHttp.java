package com.ibm.cfs.director.v62x.base.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.v62x.base.client.internal.Log;
import com.ibm.cfs.rest.client.HttpConnection;

/**
 * This class implements the Director REST API.
 */
public class RawDirector633ByHttp extends RawDirector632ByHttp{
	   public static final String DIRECTOR_VERSION = "6.3.3.0";
	   /**
	    * Hides the parent's constant; the methods below must be overridden here to read this one.
	    */
	   protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V633.toString();

	    public RawDirector633ByHttp ( HttpConnection connection ) {
	        super(connection);
	        // Added after the 6.3.2 header set by the parent constructor. name replaces the
	        // parent's, so the last value wins, and "Created" is logged again.
	        addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
	        name = new StringBuilder("[Director ").append(DIRECTOR_VERSION)
	                .append(" client ").append(connection).append("]").toString();
	        Log.getInstance().fine("Created " + name);

	    }
	    
	    @Override
	    public String getDirectorVersion() {
	        return DIRECTOR_VERSION;
	    }
	    
	    @Override
		public HttpClient.ISDAPIVersion getISDAPIVersion (){
			// Must stay overridden; the inherited method would return the parent's V632 value.
			return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
		}

 
}
