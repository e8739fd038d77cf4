/*
 * Derives a cloud id from a configuration file path, as the text between the first "cg-" and the
 * last separator plus "cloud.properties"; for example, "/conf/cg-lab1/cloud.properties" gives
 * index 6+3=9 to 13, which is "lab1".
 */
package com.ibm.cfs.cloud.ds.internal;

import com.ibm.cfs.cloud.CloudIdentifier;
import com.ibm.cfs.core.resources.CloudConfiguration;

import java.io.File;

public class MultiCloudIdentifier implements CloudIdentifier {

	@Override
	public String generateCloudId(CloudConfiguration configuration,
			String fileName) {
		String cloudId = null;
		fileName = fileName.trim();
		
		int startIndex = fileName.indexOf("cg-");
		startIndex+="cg-".length();
		
		int endIndex = fileName.lastIndexOf(File.separator+"cloud.properties");
		
		cloudId = fileName.substring(startIndex, endIndex);
		return cloudId;
	}
	
}
