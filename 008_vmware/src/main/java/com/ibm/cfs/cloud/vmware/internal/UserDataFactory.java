/*
 * Wraps the getNonEmptyValue result of the VMWareUserData deployment property in a UserData. When
 * no such property exists, the UserData holds null and containsRawData reports false.
 */
package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;

public class UserDataFactory {

	public UserData createUserData(DeploymentProperties deploymentProperties) {

		String userDataValue = null;
		
		// user data is taken from the 'VMWareUserData' deployment property
		DeploymentProperty deploymentProperty = deploymentProperties.findByName("VMWareUserData");
		if (deploymentProperty != null) {
			userDataValue = deploymentProperty.getNonEmptyValue();
		}
		
		return new UserData(userDataValue);
		
		
	}
	
	
}
