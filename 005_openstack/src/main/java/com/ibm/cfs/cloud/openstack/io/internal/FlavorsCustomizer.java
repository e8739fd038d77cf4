package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * Flavors deployment property customizer for OpenStack.
 * 
 */
public class FlavorsCustomizer
{
	public final static String OPENSTACK_FLAVORS_PROPERTY = "openstack.flavors";
	private static Logger logger = Log.getInstance();
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private static final String NLS_CATAGORY_FLAVORS = "catagory.flavors";
	private static final String NLS_FLAVORS_DESCRIPTION = "description.flavors";

	/**
	 * Get the flavors deployment property given the source {@link Flavors}, image and locale. If image
	 * is not null, the list of options is restricted to the list of flavors that matches the
	 * requirements specified in the image. E.g. - If image requires 40G disk, only flavors with
	 * disk >=40G will be retrieved - If image requires 2G memory, only flavors with memory >=2G
	 * will be retrieved
	 * 
	 * @param flavors a {@link Flavors} with the list of flavors
	 * @param image a {@link Image} of flavors
	 * @param locale a {@link Locale}
	 * @return Deployment property with list of properties set.
	 */
	public static DeploymentProperty getFlavorsDetailsDeploymentProperty(Flavors flavors, Image image, Locale locale)
	{
		Flavor defaultFlavor = null;
		long minDisk = 0;
		long minRam = 0;
		String hypervisor = null; 


		if (image != null)
		{
			// Image bytes rounded up to whole GiB: 1073741825 bytes gives 2. The divisor
			// 1073741824 still fits in an int.
			long calculatedSize = (long)Math.ceil(((double)image.getSize()) / (1024 * 1024 * 1024));
			if (image.getMinDisk() > calculatedSize) 
				minDisk = image.getMinDisk(); 
			else minDisk = calculatedSize;
		
			minRam = image.getMinRam();
			hypervisor = image.getMetadataPropertyValue("hypervisor_type");
		}

		DeploymentProperty deploymentProperty = new DeploymentProperty();
		deploymentProperty.setName(OPENSTACK_FLAVORS_PROPERTY);
		deploymentProperty.setDescription(MESSAGES.getString(locale, NLS_FLAVORS_DESCRIPTION));
		deploymentProperty.setType(DeploymentProperty.PropertyType.SINGLE_SELECTION);
		deploymentProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_FLAVORS));
		deploymentProperty.setClassification(DeploymentProperty.Classification.HARDWARE);
		deploymentProperty.setBasic(Boolean.TRUE);
		deploymentProperty.setHidden(Boolean.FALSE);
		deploymentProperty.setRequired(Boolean.TRUE);
		if (flavors != null && flavors.getFlavors() != null)
		{
			// Null or incomplete flavors are not added to the list
			for (Flavor flavor : flavors.getFlavors())
			{
				if (flavor != null && flavor.getNumCPUs() != null
						&& flavor.getMemorySizeMB() != null && flavor.getDiskSizeGB() != null)
				{
					// Flavors with a disk of 0 always pass the disk check.
					if (0 == flavor.getDiskSizeGB() || flavor.getDiskSizeGB() >= minDisk)
					{
						if(flavor.getMemorySizeMB() >= minRam)
						{
							// For PowerVM images the offered flavor shows the image size as its disk size
							Flavor flavorOption = flavor;
							
							// For PowerVM images the option is built from a new Flavor whose disk
							// is the image size in GiB; the listed flavor is not changed here.
							if (image != null && image.getSize() > 0 && Deployable.Hypervisor.PowerVM.toString().equalsIgnoreCase(hypervisor))
							{
								flavorOption = new Flavor(flavor);
								flavorOption.setDiskSizeGB((long)Math.ceil(((double)image.getSize()) / (1024 * 1024 * 1024)));
							}
						
							deploymentProperty.addOption(flavorOption.getId(), flavorOption.toJSONString());
							// Try to find the flavor closest to the size suggested by the image
							if (defaultFlavor == null
									|| (flavor.getDiskSizeGB() <= defaultFlavor.getDiskSizeGB()
											&& flavor.getMemorySizeMB() <= defaultFlavor
													.getMemorySizeMB() && flavor.getNumCPUs().intValue() <= defaultFlavor
											.getNumCPUs().intValue()))
							{
								// A flavor replaces the default only if its disk, memory and CPUs
								// are all no larger, so the default ends as a smallest fit; ties
								// go to the later flavor. The comparison uses the listed flavor,
								// not the PowerVM copy.
								defaultFlavor = flavor;
							}
						}
					}
				}
			}
		}
		// If no flavor is found, add a blank entry
		if (deploymentProperty.getOptions().isEmpty())
		{
			// The blank option has an empty id, which findFlavorId reads as no flavor. It is not
			// touched.
			Flavor emptyFlavor = new Flavor();
			emptyFlavor.setId("");
			emptyFlavor.setName("");
			emptyFlavor.setMemorySizeMB((long) 0);
			emptyFlavor.setNumCPUs(0);
			emptyFlavor.setDiskSizeGB((long) 0);
			emptyFlavor.setEphemeralDiskSizeGB((long) 0);
			
			deploymentProperty.addOption(emptyFlavor.getId(), emptyFlavor.toJSONString());
			deploymentProperty.setValue(emptyFlavor.getId());
			logger.warning(MESSAGES.getDetailedMessage("log.warning.no.flavors.meet.requirements",
					new Object[] { Long.valueOf(minDisk), Long.valueOf(minRam) }));
		}
		else
		{
			// defaultFlavor is non-null here because every added option also sets it.
			deploymentProperty.setValue(defaultFlavor.getId());
			// Mark the selected property as touched (e.g. it has a valid value to be applied)
			deploymentProperty.touch();
		}
		return deploymentProperty;
	}

	/**
	 * Get the flavors deployment property given the source {@link Flavors}, server and locale. If
	 * server is not null, the list of options is restricted to the list of flavors that has a disk
	 * >= server disk size.
	 * 
	 * @param flavors a {@link Flavors} with the list of flavors
	 * @param server a {@link Server} of flavors
	 * @param locale a {@link Locale}
	 * @return Deployment property with list of properties set.
	 */
	public static DeploymentProperty getFlavorsDetailsDeploymentProperty(Flavors flavors,
			Server server, Locale locale)
	{
		DeploymentProperty deploymentProperty = new DeploymentProperty();
		deploymentProperty.setName(OPENSTACK_FLAVORS_PROPERTY);
		deploymentProperty.setDescription(MESSAGES.getString(locale, NLS_FLAVORS_DESCRIPTION));
		deploymentProperty.setType(DeploymentProperty.PropertyType.SINGLE_SELECTION);
		deploymentProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_FLAVORS));
		deploymentProperty.setClassification(DeploymentProperty.Classification.HARDWARE);
		deploymentProperty.setBasic(Boolean.TRUE);
		deploymentProperty.setHidden(Boolean.FALSE);
		deploymentProperty.setRequired(Boolean.TRUE);
		String serverFlavorId = null;
		long serverDisk = 0;
		if (flavors != null && flavors.getFlavors() != null)
		{
			if (server != null)
			{
				serverFlavorId = server.getFlavorId();
				// The hypervisor type must be non-null, because a switch on a null enum throws
				// NullPointerException.
				switch (server.getHypervisorType())
				{
					case HYPERV:
						// getInstanceDiskSize returns -1 for an unknown flavor id, which lets
						// every flavor pass the disk filter.
						serverDisk = getInstanceDiskSize(serverFlavorId, flavors);
						break;
					case POWERVM:
						if(server.getExtraProperties() != null && server.getExtraProperties().containsKey("ibm_pvm_root_gb"))
							{
							// A non-numeric ibm_pvm_root_gb throws NumberFormatException out of
							// this method.
							serverDisk = Long.valueOf((String)server.getExtraProperties().get("ibm_pvm_root_gb"));
							}
						else 
						{
							serverDisk = getInstanceDiskSize(serverFlavorId, flavors);
						}
						break;
					// Other hypervisors keep serverDisk at 0, so the disk filter admits every
					// flavor.
					default:
						break;
				}
			}
			// Null or incomplete flavors are not added to the list
			for (Flavor flavor : flavors.getFlavors())
			{
				if (flavor != null && flavor.getNumCPUs() != null
						&& flavor.getMemorySizeMB() != null && flavor.getDiskSizeGB() != null)
				{
					if (flavor.getDiskSizeGB() >= serverDisk)
					{
						// Active PowerVM servers only get flavors that fit their current min/max
						// memory, vCPU and processor-unit ranges.
						if (server == null || server.getHypervisorType() != Hypervisor.HypervisorType.POWERVM 
							|| server.getStatus() != Server.ServerStatus.ACTIVE 
							|| isFlavorValidForPowerVCActiveResize(flavor, server))
						{
							deploymentProperty.addOption(flavor.getId(), flavor.toJSONString());
						}
					}
				}
			}
		}
		// If no flavor is found, add a blank entry
		if (deploymentProperty.getOptions().isEmpty())
		{
			Flavor emptyFlavor = new Flavor();
			emptyFlavor.setId("");
			emptyFlavor.setName("");
			emptyFlavor.setMemorySizeMB((long) 0);
			emptyFlavor.setNumCPUs(0);
			emptyFlavor.setDiskSizeGB((long) 0);
			emptyFlavor.setEphemeralDiskSizeGB((long) 0);
			
			deploymentProperty.addOption(emptyFlavor.getId(), emptyFlavor.toJSONString());
			deploymentProperty.setValue(emptyFlavor.getId());
			logger.warning(MESSAGES.getDetailedMessage("log.warning.no.flavors.meet.resize.requirements",
					new Object[] { Long.valueOf(serverDisk) }));
		}
		// If only the server flavor is there, let admin know
		else if (deploymentProperty.getOptions().size() == 1 && serverFlavorId != null
				&& deploymentProperty.getOptions().containsKey(serverFlavorId))
		{
			// When the current flavor is the only option, no real resize target exists, so this
			// warns as well.
			logger.warning(MESSAGES.getDetailedMessage("log.warning.no.flavors.meet.resize.requirements",
					new Object[] { Long.valueOf(serverDisk) }));
		}
		if (serverFlavorId != null && !serverFlavorId.isEmpty())
		{
			// The current flavor becomes the selected value, replacing any blank value, even when
			// it is not among the options.
			deploymentProperty.setValue(serverFlavorId);
			// Mark the selected property as touched (e.g. it has a valid value to be applied)
			deploymentProperty.touch();
		}
		return deploymentProperty;
	}

	/**
	 * Valid only if all six instance properties are present and the flavor's memory, vCPUs and,
	 * when set, powervm:proc_units lie within the inclusive ranges. Values that cannot be parsed
	 * throw NumberFormatException.
	 */
	private static boolean isFlavorValidForPowerVCActiveResize(Flavor destFlavor, Server server)
	{
		boolean isValid = false;
		// Make sure input is valid
		if (destFlavor == null || server == null)
		{
			return false;
		}
		String currentMaxMemory = server.getExtraProperty("ibm_pvm_instance_max_memory_mb");
		String currentMinMemory = server.getExtraProperty("ibm_pvm_instance_min_memory_mb");
		String currentMaxVCPU = server.getExtraProperty("ibm_pvm_instance_max_vcpus");
		String currentMinVCPU = server.getExtraProperty("ibm_pvm_instance_min_vcpus");
		String currentMaxProcUnit = server.getExtraProperty("ibm_pvm_instance_max_proc_unit");
		String currentMinProcUnit = server.getExtraProperty("ibm_pvm_instance_min_proc_unit");
		// If any of the properties are null
		// then don't take any actions
		if (currentMaxMemory == null || currentMinMemory == null || currentMaxVCPU == null
				|| currentMinVCPU == null || currentMaxProcUnit == null || currentMinProcUnit == null)
		{
			// If any range is missing, the flavor is not offered for an active resize.
			return false;
		}
		
		Long destMemory = destFlavor.getMemorySizeMB();
		int destVCPU = destFlavor.getNumCPUs();
		String destProcUnit = destFlavor.getExtraSpecVal("powervm:proc_units");
		Long maxMemory = Long.parseLong(currentMaxMemory);
		Long minMemory = Long.parseLong(currentMinMemory);
		
		// The bounds are inclusive: with min 2048 and max 8192, both 2048 and 8192 are accepted.
		if (maxMemory >= destMemory && minMemory <= destMemory)
		{
			int maxVCPU = Integer.parseInt(currentMaxVCPU);
			int minVCPU = Integer.parseInt(currentMinVCPU);
			if (maxVCPU >= destVCPU && minVCPU <= destVCPU)
			{
				float maxProcUnit = Float.parseFloat(currentMaxProcUnit);
				float minProcUnit = Float.parseFloat(currentMinProcUnit);
				float flavorProcUnit = 0;
				if (destProcUnit != null)
				{
					flavorProcUnit = Float.parseFloat(destProcUnit);
				}
				// The proc unit range is only checked when the flavor defines one
				if (destProcUnit != null)
				{
					if (maxProcUnit >= flavorProcUnit && minProcUnit <= flavorProcUnit)
					{
						isValid = true;
					}
				}
				else
				{
					// A flavor with no proc_units passes on memory and vCPUs alone.
					isValid = true;
				}
			}
		}
		
		return isValid;
	}
	
	/**
	 * Find flavor ID from deployment properties.
	 * 
	 * @param props a {@link DeploymentProperties}
	 * @return a flavor ID or null if not set.
	 */
	public static String findFlavorId(DeploymentProperties props)
	{
		String flavorId = null;
		// props must be non-null. An empty first value, such as the blank placeholder's, yields
		// null.
		DeploymentProperty dp = props.findByName(OPENSTACK_FLAVORS_PROPERTY);
		if (dp != null && dp.getValues() != null && dp.getValues().size() > 0
				&& dp.getValues().get(0).length() > 0)
		{
			flavorId = dp.getValues().get(0);
		}
		return flavorId;
	}

	private static long getInstanceDiskSize(String serverFlavorId, Flavors flavors)
	{
		for (Flavor flavor : flavors.getFlavors())
		{
			if (serverFlavorId.equals(flavor.getId()))
				{
					return flavor.getDiskSizeGB();
				}
		}
		// -1 means no flavor matched. serverFlavorId and each listed flavor must be non-null.
		return -1;
	}
}
