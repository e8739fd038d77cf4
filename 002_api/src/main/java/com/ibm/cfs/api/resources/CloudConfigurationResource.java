/*
 * Wraps a CloudConfiguration, using its own id, and carries an optional PingResults value that
 * callers attach through the setter.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.core.resources.CloudConfiguration;

public class CloudConfigurationResource extends Resource<CloudConfiguration> {

	/**
	 * Stays null unless setPingResults is called.
	 */
	private PingResults pingResults;

	public CloudConfigurationResource(CloudConfiguration cc) {
		super(cc);
	}
	
	@Override
	public String getId() {
		return baseObject.getId();
	}

	public PingResults getPingResults() {
		return pingResults;
	}

	public void setPingResults(PingResults pingResults) {
		this.pingResults = pingResults;
	}
}
