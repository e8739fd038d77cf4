/*
 * Supplies a CloudParser; implementations choose how it is built.
 */
package com.ibm.cfs.services.cloud.parser;

public interface CloudParserProvider {
	
	public CloudParser getCloudParser();
}
