/*
 * Works out a billing charge for a deployment from the usage metrics of the cloud it runs on.
 * collect checks its arguments and uses support to require that the billable's type is the
 * Deployment class name. It then resolves the deployment from the billable's consumer id and
 * fetches the usage list for that deployment's cloud. obtainUsedAmount maps the product to one
 * metric type and parses that metric's value into the amount placed on the Charge. Only static
 * constants are shared, so calls do not depend on each other.
 */
package com.ibm.cfs.cloud.vmware.billing.collectors;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmware.VMWareServiceDependencies;
import com.ibm.cfs.cloud.vmware.internal.Log;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.Collector;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.BrandingInfo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class VMWareChargeCollector implements Collector<Billable> {
	private static final String CLASSNAME = VMWareChargeCollector.class.getName();
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	/**
	 * These three ids are matched case-insensitively in obtainUsedAmount; any other product id
	 * gets a zero amount.
	 */
	private static final String DISK_PRODUCT_ID = "com.ibm.cfs.cloud.vmware.products.storage";
	private static final String MEMORY_PRODUCT_ID = "com.ibm.cfs.cloud.vmware.products.memory";
	private static final String CPU_PRODUCT_ID = "com.ibm.cfs.cloud.vmware.products.cpu";

	@Override
	public Charge collect(CloudProduct product,Billable resource) {
		// Stays null and is returned as is when either argument is null, so callers get null
		// rather than an exception in that case.
		Charge charge = null;
		if((product != null) && (resource != null)) {
			if(support(resource)) {
				Deployment deployment=null;
				try {
					// The billable's consumer id is used as the key for the deployment lookup.
					deployment=VMWareServiceDependencies.getDeploymentServices().getDeployment(resource.getConsumerId());
				} catch (DeploymentException e) {
					Log.getInstance().finest("current user is not authorized to browse the deployment");
				}
				String cloudId=deployment.getCloudId();
				Log.getInstance().finest(new StringBuilder("start to collect usage for cloud: ").append(cloudId).toString());
				// The stats are requested with the JVM default locale, and the usage list is
				// narrowed to this deployment's cloud id.
				List<MetricValue> usages = VMWareServiceDependencies.getCloud().getCloudStats(Locale.getDefault()).usage(cloudId);
				BigDecimal usedAmount = obtainUsedAmount(usages,product);
				Log.getInstance().finest(new StringBuilder("The usage of product ").append(product.getName()).append(" is ").append(usedAmount).toString());
				// usedAmount can be null here when no metric of the matching type was found.
				charge = new Charge(product, usedAmount);
			} else {
				throw new IllegalArgumentException(MESSAGES.getDetailedMessage("illegal.argument.exception.vmware.chargecollector.not.applies", new Object[]{resource.getType(), BrandingInfo.getInstance().getVCenterName()}));
			}
		} else {
			Log.getInstance().finest("encountered null parameters while collecting charge");
		}
		return charge;
	}
	
	/**
	 * Obtain used amount of a product from a list of usage amount. 
	 */
	private BigDecimal obtainUsedAmount(final List<MetricValue> usages, final CloudProduct product){
		BigDecimal usedAmount = null;
		String strUsedAmount = null;
		String resourceMeteringId = null; 
		// Picks the metric type to search for: storage maps to "usageDisk", memory to
		// "usageMemory" and CPU to "usageCPU".
		if(DISK_PRODUCT_ID.equalsIgnoreCase(product.getId())){
			resourceMeteringId= "usageDisk";
		}else if(MEMORY_PRODUCT_ID.equalsIgnoreCase(product.getId())){
			resourceMeteringId= "usageMemory";
		}else if(CPU_PRODUCT_ID.equalsIgnoreCase(product.getId())){
			resourceMeteringId= "usageCPU";
		}else{
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.billing.chargecollect.product.unknown", new Object[]{product.getId(), BrandingInfo.getInstance().getVCenterName()}));
			return BigDecimal.ZERO;
		}
		try{
			// Every matching entry overwrites the previous one, so the last match wins: CPU
			// entries of 2 then 3 give 3.
			for(MetricValue usage: usages){
				if (resourceMeteringId.equals(usage.getType())) {
					// The value goes through toString before parsing, so a string "1.5" and a
					// number 1.5 both become BigDecimal 1.5.
					strUsedAmount =usage.getResourceValue().toString();
					usedAmount = new BigDecimal(strUsedAmount);
				}
			}
			// A missing metric is logged but not replaced, so null is returned.
			if(usedAmount==null){
				Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.billing.chargecollect.product.usage.notfound", new Object[]{product.getName()}));
			}
		}catch(NumberFormatException e){
			CloudException ex = new CloudException(e, MESSAGES, "log.severe.billing.chargecollect.product.usedamount.illegalvalue", new Object[]{strUsedAmount, product.getName()});
			Log.getInstance().throwing(CLASSNAME, "obtainUsedAmount", ex);
			// A value that cannot be parsed, such as "n/a", is logged and the amount becomes zero.
			usedAmount = BigDecimal.ZERO;//if usage can not be converted to number, return 0.
		}

		return usedAmount;
	}

	/**
	 * This collector is for deployment.
	 * @param resource
	 * @return true if the resource is a deployment, or false for others. 
	 */
	private boolean support(final Billable resource){
		// Compares against the full canonical name "com.ibm.cfs.core.resources.Deployment", so a
		// type given as just "Deployment" is not supported.
		return Deployment.class.getCanonicalName().equals(resource.getType());
	}
	
}
