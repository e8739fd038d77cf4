package com.ibm.cfs.cloud;

import com.ibm.cfs.core.resources.CloudConfiguration;

/**
 * A generator of IDs for the different clouds. 
 * Several cloudy resources can be entitled, like the deployments or the images and 
 * can be replicated amongst a set of clouds. 
 * The role of this interface is to generate a unique identifier for a resource
 * factorized within a group of cloud.
 * This identifier shall be unique within the group and will be used by resources from
 * the different clouds to refer to that unique resource.
 */
public interface CloudIdentifier {
	
	
	/**
	 * Generates a unique identifier that guarantees that the same identifier is used for
	 * resources within clouds defined by CloudConfiguration. 
	 * If a list of clouds contains a CloudConfiguration that shares a common configuration with a 
	 * CloudInfo such as the same host, the same context and the same username, then a deploymentUUID is created
	 * based on the prefix only. This guaranty that if the same cloud has been twice added then
	 * we can define in the UUID that the same deployment is part of both.
	 * 
	 * @param configuration the configuration defining the cloud on which the resource is related
	 * @param prefix the prefix used that can be defined to be unique
	 * @return an associated unique identifier
	 */
	public String generateCloudId(CloudConfiguration configuration, String prefix);

}
