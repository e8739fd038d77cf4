package com.ibm.cfs.cloud.vmc.billing.collectors;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.vmc.VMControlServiceReferences;
import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.Collector;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * Collects the sum of storage of the virtual machines in a deployment.
 */
public class DiskCollector implements Collector<Billable> {

	private static final LocalizedMessages MESSAGES = com.ibm.cfs.cloud.vmc.internal.Messages.getInstance();

	private final String DISK_ID = "com.ibm.cfs.cloud.vmc.products.storage";
	
	@Override
	public Charge collect(CloudProduct product, Billable resource) {
		
		String resourceType = resource.getType();
		
		// Only deployments are accepted, and any other billable type is rejected before the
		// lookup. Comparing against a new Deployment's type avoids hard-coding the type string.
		if (!new Deployment().getType().equals(resourceType)) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.virtualmachinepropertycollector.not.applies"));
		}
		
		
		Deployment deployment = null;
		try {
			deployment = VMControlServiceReferences.getDeploymentServices().getDeploymentWithoutDefinition(resource.getId());
		} catch (DeploymentException e) {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("excepetion.collecting.disk.usage", 
					new Object[]{e.getExplanation(), e.getResponse()}));
			throw new IllegalStateException(e);
		}
		return collectOnStorage(product, deployment);
	}

	/**
	 * Collects storage usage for a given deployment and product and returns the collected charge.
	 * This method takes a Deployment as an argument rather than retrieving the resource by ID/type but still returns the
	 * Charge.
	 * 
	 * @param product The storage product.
	 * @param deployment The deployment.
	 * @return A Charge that results from the storage usage for this deployment.
	 */
	public Charge collectOnStorage(CloudProduct product, Deployment deployment) {
		// The charge starts at zero units, so any product other than DISK_ID gets a zero charge
		// even though usage is still gathered.
		Charge charge = new Charge(product, BigDecimal.ZERO);
		
		// Get the Cloud..
		Cloud cloud = VMControlServiceReferences.getCloud();
		// Stats are requested in the server's default locale.
		CloudStats cloudStats = cloud.getCloudStats(Locale.getDefault());
		
		// Gather usage from deployment's virtual machines.
		float totalDisk = getStorageUsageFromDeployment(cloudStats, deployment);
		// new BigDecimal(float) keeps the float's exact binary value, so 0.1f becomes
		// 0.100000001490116119384765625 rather than 0.1.
		BigDecimal usage = new BigDecimal(totalDisk);
		
		try {
			// Set the additional number of charge units to the costs for how much Disk the user has..
			if (product.getId().equals(DISK_ID)) {
				charge.buyMoreUnits(usage);
				String msgActive =  String.format(
						"Charged for %s units of \"%s\" for %s's virtual machines.",
						usage.toString(), product.getName(), deployment.getName());
				Log.getInstance().finer(msgActive);
			}
		} catch (NumberFormatException nfe) {
			String msgInvalidUsage = MESSAGES.getDetailedMessage("invalid.storage.usage", new Object[]{usage.toString()});
			Log.getInstance().severe(msgInvalidUsage); 
		}

		return charge;
	}

	/**
	 * Collects the current storage usage from each virtual machine in a Deployment.
	 *
	 * @param cloudStats The CloudStats object, which contains the resource collection data.
	 * @param deployment The deployment object.
	 * @return The storage usage of all of the given deployment's virtual machines
	 */
	private float getStorageUsageFromDeployment(CloudStats cloudStats,
			Deployment deployment) {

		// With no virtual servers, or none reporting "usageDisk", the total stays 0.
		float totalDisk = 0f;
		List<VirtualServer> vss = deployment.getVirtualServers();
		
		for (VirtualServer vs : vss) {
			List<MetricValue> metrics = cloudStats.usage(vs.getCloudId());
			
			// Only the first disk usage metric of each virtual machine counts.
			for (MetricValue metricValue : metrics) {
				if ("usageDisk".equals(metricValue.getType())) {
					// The Double is unboxed and added into a float sum, so precision is limited to
					// float.
					Double diskValue = metricValue.getResourceValue();
					totalDisk +=  diskValue;
					break;
				}
			}
		}
		return totalDisk;
	}
}
