/*
 * Provides a CloudParser that resolves parsers from extension point contributions, building a new
 * CloudParserByExtension on every call.
 */
package com.ibm.cfs.services.cloud.parser.extensions;

import com.ibm.cfs.services.cloud.parser.CloudParser;
import com.ibm.cfs.services.cloud.parser.CloudParserProvider;

public class ExtensionCloudParserProvider implements CloudParserProvider {

	@Override
	public CloudParser getCloudParser() {
		return new CloudParserByExtension();
	}

}
