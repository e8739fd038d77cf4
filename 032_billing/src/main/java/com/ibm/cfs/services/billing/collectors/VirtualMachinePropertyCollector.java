package com.ibm.cfs.services.billing.collectors;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.Collector;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.services.billing.osgi.DSDeploymentServiceProxy;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;

/**
 * A collector that collects the usage information for virtual machines, based on a virtualization property of the
 * Virtual Machine. The values for the property have to be convertible to BigDecimal.
 */
public class VirtualMachinePropertyCollector implements Collector<Billable> {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private String property;
	private ServiceProxy<DeploymentServices> deployments;
	
	/**
	 * Create a new collector charging for the given Virtual Machine property
	 */
	public VirtualMachinePropertyCollector(String property) {
		this.property = property;
		this.deployments =  new DSDeploymentServiceProxy();
	}
	
	/**
	 * Collects the product usage of a Billable resource. The resource needs to be a Deployment for this collector.
	 * @throws IllegalArgumentException if resource is not an instance of Deployment
	 */
	@Override
	public Charge collect(CloudProduct product, Billable resource) {
		String resourceType = resource.getType();
		if (!new Deployment().getType().equals(resourceType)) {
			//this collector cannot apply to this resource
			throw new IllegalArgumentException(
					MESSAGES.getString("illegal.argument.exception.virtualmachinepropertycollector.not.applies"));
		}
		Deployment deployment = null;
		try{
			// When the lookup throws, deployment stays null and the caller gets a zero charge
			// instead of an error.
			deployment = deployments.getService().getDeploymentWithoutDefinition(resource.getId());
		}catch(DeploymentException e){
				Log.getInstance().finest("Current user is not authorized to the deployment");
		}
		return collectOnDeployment(product, deployment);
	}

	/**
	 * Creates a charge for product usage based on the property of the Virtual Machines in the deployment
	 */
	public Charge collectOnDeployment(CloudProduct product, Deployment deployment) {
		// Starts at zero, so a null deployment, or one with no countable VMs, still yields a valid
		// charge.
		Charge charge = new Charge(product, BigDecimal.ZERO);
		if (deployment == null) {
			return charge;
		}
		// Resolved once per deployment, not once per VM.
		String localProperty = getLocalProperty(deployment);
		for (VirtualServer vm : deployment.getVirtualServers()) {
			if (vm.getState().equals(VirtualServer.State.STOPPED)){
				// If the VM is stopped, log an informational message and continue to the next VM
				String msg = MESSAGES.getDetailedMessage("log.info.virtualmachinepropertycollector.vm.stopped.collection.property", 
						new Object[]{localProperty, vm.getHostname()});
				Log.getInstance().info(msg);
				continue;
			}
			String usageString = vm.getVirtualizationProperties().get(localProperty);
			if (usageString == null) {
				// Log that we could not find the property and continue
				String msg = MESSAGES.getDetailedMessage("log.warning.virtualmachinepropertycollector.not.find.collection.property", 
						new Object[]{localProperty, vm.getHostname()});		
				Log.getInstance().warning(msg);				
				continue;
			}
			try {
				// Each VM adds its own value, for example "0.5" adds 0.5 units. An unparsable
				// value is logged and skipped, and the other VMs are still counted.
				BigDecimal usage = new BigDecimal(usageString);
				charge.buyMoreUnits(usage);
				String msg = String.format(
						"Charged for %s units of \"%s\" for deployment %s's virtual machine %s%n", usage,
						product.getName(), deployment.getName(), vm.getHostname());
				Log.getInstance().finer(msg);
			} catch (NumberFormatException e) {
				String msg = MESSAGES.getDetailedMessage("invalid.vm.collection.property", new Object[]{localProperty, usageString});
				Log.getInstance().severe(msg);
			}
		}
		return charge;
	}

	/**
	 * Resolves the property name for this deployment. The property may be a plain name or a list
	 * such as "PR_LINUX:A;PWR_AIX:Shared-X,Dedicated-Y". For a PWR_AIX deployment whose first VM
	 * reports mode "Shared", this returns "X".
	 */
	private String getLocalProperty(Deployment deployment){
		//If no ; then no entry mapping hypervisor:property, and returns the property.
		if (property.indexOf(";")<0) return property;
		//Entry exists, let's parse it.
		String[] entries = property.split(";");
		// Entries are checked in order. A malformed entry met before the matching one makes the
		// whole raw property the result.
		for (String entry:entries){
			//Each entry is hypervisor:property like : PR_LINUX:Processor.TotalProcessingUnits;PWR_AIX:Processor.TotalPhysicalProcessors
			String[] hypervisorAndValue = entry.split(":");
			//If no ":" (and thus no 2 fields separated by ":"), then something goes wrong, so return default property value
			if (hypervisorAndValue.length!=2) return property;
			//Proceed with standard mapping
			if (deployment.getHypervisor().equalsIgnoreCase(hypervisorAndValue[0])){
				//simplest case, we have only a property to look to, no processing mode
				//no , in the part after :
				if (hypervisorAndValue[1].indexOf(",")<=-1 || deployment.getVirtualServers().isEmpty()){
					return hypervisorAndValue[1];
				}
				//Complex case, with a processing mode defined.
				String processingMode = deployment.getVirtualServers().get(0).getVirtualizationProperties().get("Processor.ConsumerVisibility");
				// The processing mode comes only from the first VM, so one mode applies to every
				// VM in the deployment.
				if (processingMode==null || "".equals(processingMode)) return hypervisorAndValue[1];
				String[] processingModeAndValue = hypervisorAndValue[1].split(",");
				//Each entry is a,b like, Shared-Processor.TotalProcessingUnits,Dedicated-Processor.TotalPhysicalProcessors
				for (String modeAndValue:processingModeAndValue){
					String[] valueAndMode = modeAndValue.split("-");
					if (valueAndMode.length!=2){
						return hypervisorAndValue[1];
					}
					//if actual processing mode value set in virtualization property, use that one
					if (valueAndMode[0].equalsIgnoreCase(processingMode)){
						return valueAndMode[1];
					}
					
				}
				return hypervisorAndValue[1];
			}
			
		}
		// If no entry names the deployment's hypervisor, the raw string, semicolons included, is
		// used as the property name.
		return property;
	}

}
