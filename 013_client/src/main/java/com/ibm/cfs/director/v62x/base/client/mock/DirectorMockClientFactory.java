package com.ibm.cfs.director.v62x.base.client.mock;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.HttpDirectorClient;
import com.ibm.cfs.director.v62x.base.client.http.Director633ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.Director634ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.Director63ByHttp;
import com.ibm.cfs.director.v62x.base.client.http.DirectorByHttp;

/**
 * Builds Director clients whose HTTP layer is a DirectorMock, so client logic runs without a
 * server.
 */
public class DirectorMockClientFactory {

	/**
	 * Create a raw Director interface to run against a mock Director
	 */
	public static HttpDirectorClient getRawInstance() {
		return new DirectorMock();
	}
	
	/**
	 * Create a raw Director interface of the specified version to run against a mock Director
	 */
	public static HttpDirectorClient getRawInstance(DirectorClient.DirectorVersion version) {
		return new DirectorMock(version);
	}
	
	/**
	 * Create a Director interface of the specified version to run against a mock Director. This is the
	 * recommended way to create a Director client.
	 */
	public static DirectorClient getInstance(DirectorClient.DirectorVersion version) {
		// V612, V633 and V634 get their own wrappers; every other version falls back to
		// Director63ByHttp. The raw mock gets the same version, so getDirectorVersion agrees with
		// the wrapper.
		switch (version) {
		case V612:
			return new DirectorByHttp(DirectorMockClientFactory.getRawInstance(version));
		case V633:
			return (new Director633ByHttp(DirectorMockClientFactory.getRawInstance(version)));
		case V634:
			return (new Director634ByHttp(DirectorMockClientFactory.getRawInstance(version)));
		default:
			return (new Director63ByHttp(DirectorMockClientFactory.getRawInstance(version)));
		}
	}
}
