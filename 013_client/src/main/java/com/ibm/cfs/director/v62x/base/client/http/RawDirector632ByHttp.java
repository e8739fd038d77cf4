package com.ibm.cfs.director.v62x.base.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.v62x.base.client.internal.Log;
import com.ibm.cfs.rest.client.HttpConnection;

/**
 * This class implements the Director REST API.
 */
public class RawDirector632ByHttp extends RawDirector63ByHttp{
	   public static final String DIRECTOR_VERSION = "6.3.2.0";
	   /**
	    * Hides the parent's field of the same name; getISDAPIVersion parses this class's own value
	    * back, so it returns V632.
	    */
	   protected static final String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V632.toString();

	    public RawDirector632ByHttp ( HttpConnection connection ) {
	        super(connection);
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
			return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
		}

	}
