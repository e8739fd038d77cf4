package com.ibm.cfs.cloud.vmc.util.internal;

/** 
 * check the compatibility between the driver and the server
 * 
 */
public class CompatibilityChecker {

	public static boolean compatible(String autoDriverVersion, String serverPatchVersion) {
		
		//no server version known
		if (serverPatchVersion == null)
			return false;
		//2.3.0.1 requires an exact server version match
		if ("2.3.0.1".equals(autoDriverVersion))
			return "2.3.0.1".equals(serverPatchVersion);
		//2.3.1.x ignores the server build level (i.e., 2.3.1.0 and 2.3.1.4 should be compatible)
		else if ("2.3.1.x".equals(autoDriverVersion)){
			// Keeps the text before the last dot only. A three-part "2.3.1" becomes "2.3" and does
			// not match.
			serverPatchVersion = serverPatchVersion.substring(0,serverPatchVersion.lastIndexOf("."));
			return "2.3.1".equals(serverPatchVersion);				
		}
		//2.4.0.0 requires an exact server version match
		else if ("2.4.0.0".equals(autoDriverVersion))
			return "2.4.0.0".equals(serverPatchVersion);
		//2.4.1.x ignores the server build level (i.e., 2.4.1.0 and 2.4.1.4 should be compatible)
		else if ("2.4.1.x".equals(autoDriverVersion)){
			serverPatchVersion = serverPatchVersion.substring(0,serverPatchVersion.lastIndexOf("."));
			return "2.4.1".equals(serverPatchVersion);				
		}
		//2.4.2.x ignores the server build level (i.e., 2.4.2.0 and 2.4.2.4 should be compatible)
		else if ("2.4.2.x".equals(autoDriverVersion)){
			serverPatchVersion = serverPatchVersion.substring(0,serverPatchVersion.lastIndexOf("."));
			return "2.4.2".equals(serverPatchVersion);				
		}
		//2.4.3.x ignores the server build level (i.e., 2.4.3.0 and 2.4.3.4 should be compatible)
		else if ("2.4.3.x".equals(autoDriverVersion)){
			serverPatchVersion = serverPatchVersion.substring(0,serverPatchVersion.lastIndexOf("."));
			return "2.4.3".equals(serverPatchVersion);				
		}
			
		//2.4.4.x ignores the server build level (i.e., 2.4.4.0 and 2.4.4.4 should be compatible)
		else if ("2.4.4.x".equals(autoDriverVersion)){
			serverPatchVersion = serverPatchVersion.substring(0,serverPatchVersion.lastIndexOf("."));
			return "2.4.4".equals(serverPatchVersion);				
		}
		else
			return false;
	}

}
