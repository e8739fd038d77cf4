/*
 * Extends the 6.3.4 HTTP client, passing the HttpDirectorClient to it and inheriting everything
 * else, but reports the V635 ISDAPI version.
 */
package com.ibm.cfs.director.v62x.base.client.http;

import com.ibm.cfs.director.base.client.HttpDirectorClient;
import com.ibm.cfs.director.client.common.HttpClient;

public class Director635ByHttp extends Director634ByHttp {
	public Director635ByHttp(HttpDirectorClient httpClient) {
		super(httpClient);
	}

	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion() {
		return HttpClient.ISDAPIVersion.V635;
	}
}
