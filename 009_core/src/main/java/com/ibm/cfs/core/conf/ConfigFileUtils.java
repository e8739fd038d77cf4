package com.ibm.cfs.core.conf;

public class ConfigFileUtils {

	/**
	 * Retrieve mode of synchronisation between cloud and CSK
	 * 
	 * @return True if mode = push, False otherwise
	 */
	public static boolean isPushCloudSyncMode() {
		// Only the exact value "poll" returns false. A missing or unrecognised value counts as
		// push.
		String syncManner = ConfigFileManager.getInstance().deploymentConfig()
				.getProperty("com.ibm.cfs.cloud.sync", "push");
		if (!"poll".equals(syncManner) && !"push".equals(syncManner)) {
			syncManner = "push";
		}
		return "push".equals(syncManner);
	}
}
