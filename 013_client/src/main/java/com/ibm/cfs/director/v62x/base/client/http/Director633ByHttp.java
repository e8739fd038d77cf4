package com.ibm.cfs.director.v62x.base.client.http;

import com.ibm.cfs.director.base.client.HttpDirectorClient;
import com.ibm.cfs.director.client.common.HttpClient;

/**
 * Only reports ISDAPI version V633; every request still goes through the wrapped raw client.
 */
public class Director633ByHttp extends Director632ByHttp {
    
    public Director633ByHttp ( HttpDirectorClient rawClient ) {
        super(rawClient);
    }
    @Override
	public HttpClient.ISDAPIVersion getISDAPIVersion (){
		return HttpClient.ISDAPIVersion.V633;
	}
}
