/*
 * Routes network configuration calls across several clouds, held in a map keyed by cloud id. Ids
 * that leave this service are unified: the owning cloud's id, an underscore, then the provider's
 * own id. Ids coming in are split back with UnifiedId, the cloud is found in the map, and only the
 * provider id goes to that cloud's CloudNetworkService. Configurations read from a provider are
 * changed in place to carry the unified id, the cloud info and the cloud id, and a cloud without a
 * network service adds nothing or gives null.
 */
package com.ibm.cfs.cloud.impl.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.core.resources.IPAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiCloudNetworkService implements CloudNetworkService {

	/**
	 * Splits or builds an id of the form cloudId_resourceId; for example "c1_net7" yields cloud
	 * "c1" and resource "net7".
	 */
	public static class UnifiedId {
		
		private static final String SEPARATOR = "_";
		
		private String cloudId;
		private String resourceId;

		public UnifiedId(String unifiedId) {
			if (unifiedId != null) {
				// String.split drops trailing empty parts, so "c1" or "c1_" gives a one-element
				// array and the read of index 1 fails, which is turned into a CloudException; a
				// null id gets the same exception from the else branch.
				String splitId[] = unifiedId.split(SEPARATOR);
				try {
					cloudId = splitId[0];
					resourceId = splitId[1];
				} catch (ArrayIndexOutOfBoundsException aioobe) {
					throw new CloudException(Messages.getInstance(), "cloud.exception.incorrect.cloud.id", unifiedId);
				}
			} else {
				throw new CloudException(Messages.getInstance(), "cloud.exception.incorrect.cloud.id", unifiedId);
			}
		}

		public String getCloudId() {
			return cloudId;
		}
		
		public String getResourceId() {
			return resourceId;
		}
		
		public String toString() {
			return build(cloudId,resourceId);
		}
		
		/**
		 * String.valueOf turns a null cloud id into the text "null" instead of failing.
		 */
		public static String build(String cloudId, String resourceId) {
			return new StringBuilder(String.valueOf(cloudId)).append(SEPARATOR).append(resourceId).toString();
		}

	}
	
	/**
	 * Keyed by cloud id; the same key is the first part of each unified id this class builds.
	 */
	private final Map<String, Cloud> clouds;

	public MultiCloudNetworkService(Map<String, Cloud> clouds) {
		this.clouds = clouds;
	}

	/**
	 * Merges the configurations of all clouds into one new list; a cloud with no service or a null
	 * list adds nothing, so the result is empty rather than null.
	 */
	public List<CloudNetworkConfiguration> getNetworkConfigurations() {
		List<CloudNetworkConfiguration> allNetCfgs = new ArrayList<CloudNetworkConfiguration>();
		for (Cloud cloud : clouds.values()) {
			CloudNetworkService netService = cloud.getNetworkService();
			if (netService != null) {
				List<CloudNetworkConfiguration> netCfgs = netService.getNetworkConfigurations();
				if (netCfgs != null) {
					for (CloudNetworkConfiguration netCfg : netCfgs) {
						// Set unified ID including cloud ID
						netCfg.setId(UnifiedId.build(cloud.getId(),netCfg.getId()));
						// Set cloud information
						netCfg.setCloudInfoResource(cloud.getCloudInfo());
						// Set cloud Id and add to the list
						netCfg.setCloudId(cloud.getId());
						allNetCfgs.add(netCfg);
					}
				}
			}
		}
		return allNetCfgs;
	}

	/**
	 * An id without a cloud part, or naming an unknown cloud, throws CloudException; a null from
	 * the provider is passed back as null.
	 */
	public CloudNetworkConfiguration getNetworkConfigurationById(String id) {
		CloudNetworkConfiguration netCfg = null;
		UnifiedId uid = new UnifiedId(id);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.network");
		if (cloud != null) {
			CloudNetworkService netService = cloud.getNetworkService();
			if (netService != null) {
				netCfg = netService.getNetworkConfigurationById(uid.getResourceId());
				if (netCfg != null) {
					// Set unified ID including cloud ID
					netCfg.setId(UnifiedId.build(cloud.getId(),netCfg.getId()));
					// Set cloud information
					netCfg.setCloudInfoResource(cloud.getCloudInfo());
					// Set cloud Id
					netCfg.setCloudId(cloud.getId());
				}
			}
		}
		return netCfg;
	}

	public String createNetworkConfiguration(CloudNetworkConfiguration netCfg) {
		// The cloud is looked up through the id of the configuration's cloud info resource, not
		// through its cloud id.
		Cloud cloud = clouds.get(netCfg.getCloudInfoResource().getId());
		if (cloud == null) {
			throw new CloudException(Messages.getInstance(), "cloud.not.available.get.network", netCfg.getCloudId(), netCfg.getName());
		}
		// Stays null when the cloud has no network service or the provider returns no id;
		// otherwise the provider id gets the cloud prefix, so "c1" and "net9" give "c1_net9".
		String id = null;
		CloudNetworkService netService = cloud.getNetworkService();
		if (netService != null) {
			id = netService.createNetworkConfiguration(netCfg);
			if (id != null) {
				// Set unified ID including cloud ID
				id = UnifiedId.build(cloud.getId(), id);
			}
		}
		return id;
	}

	public void updateNetworkConfiguration(CloudNetworkConfiguration netCfg) {
		UnifiedId uid = new UnifiedId(netCfg.getId());
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.network");
		if (cloud != null) {
			CloudNetworkService netService = cloud.getNetworkService();
			if (netService != null) {

				// Set provider ID 
				netCfg.setId(uid.getResourceId());
				try {
					netService.updateNetworkConfiguration(netCfg);
				} finally {
					// restore ID 
					netCfg.setId(uid.toString());
				}
			}
		}
	}

	public void deleteNetworkConfiguration(String id) {
		UnifiedId uid = new UnifiedId(id);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.network");
		if (cloud != null) {
			CloudNetworkService netService = cloud.getNetworkService();
			if (netService != null) {
				netService.deleteNetworkConfiguration(uid.getResourceId());
			}
		}
	}

	@Override
	public void updateNetworkConfigurationIpAddress(String id, IPAddress ipAddr) {
		UnifiedId uid = new UnifiedId(id);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.network");
		if (cloud != null) {
			CloudNetworkService netService = cloud.getNetworkService();
			if (netService != null) {
				netService.updateNetworkConfigurationIpAddress(uid.getResourceId(), ipAddr);
			}
		}
	}

	/**
	 * Throws rather than returning null when the map holds no cloud for the id's cloud part,
	 * passing both the cloud id and the whole unified id to the message.
	 */
	private Cloud getCloudByUID(UnifiedId uid, String errorMessageKey) {
		String cloudId = uid.getCloudId();
		Cloud cloud = clouds.get(cloudId);
		if (cloud == null) {
			throw new CloudException(Messages.getInstance(), errorMessageKey, cloudId, uid);
		}
		return cloud;
	}

}
