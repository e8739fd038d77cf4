package com.ibm.cfs.director.v62x.base.client.http;

import com.ibm.cfs.director.base.client.HttpDirectorClient;
import com.ibm.cfs.director.client.common.HttpClient;

/**
 * Only reports ISDAPI version V634; every request still goes through the wrapped raw client.
 */
public class Director634ByHttp extends Director633ByHttp {
    
    public Director634ByHttp ( HttpDirectorClient rawClient ) {
        super(rawClient);
    }
    @Override
	public HttpClient.ISDAPIVersion getISDAPIVersion (){
		return HttpClient.ISDAPIVersion.V634;
	}
}
