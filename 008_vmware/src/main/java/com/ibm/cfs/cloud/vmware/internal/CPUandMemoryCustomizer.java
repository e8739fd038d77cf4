package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.LogUtils;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Utility class to provide virtual machine CPU and memory deployment properties and adjust CPU/memory settings
 * To change memory/CPU settings on regular virtual machine, the virtual machine has to be in stopped state
 * or hot-plugging memory or CPU setting has to be enabled for this change to succeed
 * 
 */
public class CPUandMemoryCustomizer { 

	private static final String CLASS_NAME = CPUandMemoryCustomizer.class.getName();
	
	/**
	 * These defaults apply to templates and stopped machines; a running machine takes its limits
	 * from its hot-plug settings instead.
	 */
	private static final long DEFAULT_MEMORY_INCREMENT_MB = 4;
	private static final long DEFAULT_MEMORY_MIN_MB = 128;
	/**
	 * A negative value makes buildMemoryProperty leave out the max rule.
	 */
	private static final long DEFAULT_MEMORY_MAX_MB = -1; //memory only has min value
	private static final int DEFAULT_CPU_MIN = 1;
	private static final int DEFAULT_CPU_MAX = 128; 

	/**
	 * getTargetDeploymentProperties writes this hidden property and getMaxCPUs reads it back.
	 */
	private static final String MAX_CPU_PROP_NAME =  "vmware.maxNumberofCPUsOnHost";

	private static final String DEPLOYMENT_PROPERTY_CATEGORY = "category.mem.and.cpu";

	private static Logger logger = Log.getInstance();
	

	/**
	 * 
	 * Returns the editable deployment property list associated with the virtual machine
	 * 
	 * @param vm
	 * @param targetProperties optional list containing another deployment property 'vmware.maxNumberofCPUsOnHost'
	 * @return the custom list of deployment properties for the virtual machine
	 */
	public static List<DeploymentProperty> getDeploymentProperties(VirtualMachine vm, List<DeploymentProperty> targetProperties, Locale locale) {
		
		logger.entering(CLASS_NAME, "getDeploymentProperties");
		List<DeploymentProperty> deploymentProperties = new ArrayList<DeploymentProperty>();
		// targetProperties must not be null, since getMaxCPUs iterates it.
		if (vm.isTemplate()) {
			//no hot-plug settings for the template; both CPU and memory can be changed immediately
			deploymentProperties.add(buildMemoryProperty(vm.getMemory(), DEFAULT_MEMORY_MIN_MB, DEFAULT_MEMORY_MAX_MB, DEFAULT_MEMORY_INCREMENT_MB, locale));
			deploymentProperties.add(buildCPUProperty(vm.getNumberOfCpu(), DEFAULT_CPU_MIN, getMaxCPUs(targetProperties), locale));
		} else if (vm.getPowerState() == VirtualMachine.PowerState.POWERED_ON) {
			// A running machine can only grow its memory: the minimum is its current size, for
			// example 2048 MB current gives min 2048, up to the hot-plug limit in hot-plug steps.
			if (vm.isMemoryHotPlugEnabled()) {
				deploymentProperties.add(buildMemoryProperty(vm.getMemory(), vm.getMemory(), vm.getHotPlugMemoryLimit(),  vm.getHotPlugMemoryIncrement(), locale));
			}
			// Without hot-remove the minimum is the current count, so CPUs can only be added. If
			// neither hot-plug is enabled, the returned list is empty.
			if (vm.isCpuHotPlugEnabled()) { 
				deploymentProperties.add(buildCPUProperty(vm.getNumberOfCpu(), vm.isCpuHotRemoveEnabled() ? 1 : vm.getNumberOfCpu(), getMaxCPUs(targetProperties), locale));
			}  
		} else { // machine is STOPPED
			deploymentProperties.add(buildMemoryProperty(vm.getMemory(), DEFAULT_MEMORY_MIN_MB, DEFAULT_MEMORY_MAX_MB, DEFAULT_MEMORY_INCREMENT_MB, locale));
			deploymentProperties.add(buildCPUProperty(vm.getNumberOfCpu(), DEFAULT_CPU_MIN, getMaxCPUs(targetProperties), locale));			
		}
		LogUtils.exiting(logger, CLASS_NAME, "getDeploymentProperties", deploymentProperties);
		return deploymentProperties;
	} 

	/**
	 * Returns null, not an empty list, when the machine or host lookup fails; the failure is
	 * logged as severe.
	 */
	public static List<DeploymentProperty> getDeploymentProperties(VMWareAPIClient vmwareApiClient, String vsId, Locale locale) {
		logger.entering(CLASS_NAME, "getDeploymentProperties",  vsId);
		List<DeploymentProperty> deploymentProperties = null;
		try { 
			VirtualMachine vm = vmwareApiClient.getVirtualMachine(vsId);
			Host host = vmwareApiClient.getHost(vm.getHostId());
			deploymentProperties = getDeploymentProperties(vm, getTargetDeploymentProperties(host), locale);
		} catch (VMWareAPIClientException e) {
			logger.severe(e.getLocalizedMessage());
		} finally {
			logger.exiting(CLASS_NAME, "getDeploymentProperties", deploymentProperties);
		}
		return deploymentProperties;
	}

	/**
	 * Adjust the memory and CPU amounts as specified. If either one or both are invalid then silently ignore. 
	 * This allows for a commit of changes that don't changes the adjustable properties. 
	 * 
	 * @param vmwareApiClient
	 * @param vsId
	 * @param deploymentProperties
	 * @throws VMWareAPIClientException 
	 */
	public static void changeCPUandMemorySettings(VMWareAPIClient vmwareApiClient, String vsId, List<DeploymentProperty> deploymentProperties) throws VMWareAPIClientException {
		LogUtils.entering(logger, CLASS_NAME , "changeCPUandMemorySettings", new Object[] { vmwareApiClient, vsId, deploymentProperties });
		String memoryMB = null;
		String numCPUs = null;
		for (DeploymentProperty prop : deploymentProperties) { 
			// Only touched properties whose name starts with the prefix count, and only their
			// first value is read. If several match, the last one wins.
			if (prop.getName().startsWith("vmware.memory") && prop.isTouched()) { 
				memoryMB = prop.getValues().get(0);
			}
			if (prop.getName().startsWith("vmware.cpu") && prop.isTouched()) { 
				numCPUs = prop.getValues().get(0);
			}
		}
		changeCPUandMemorySettings(vmwareApiClient, vsId, memoryMB, numCPUs);
		logger.exiting(CLASS_NAME, "changeCPUandMemorySettings");
	}

	public static void changeCPUandMemorySettings(VMWareAPIClient vmwareApiClient, String vsId, Map<String, String> map) throws VMWareAPIClientException {
		LogUtils.entering(logger, CLASS_NAME , "changeCPUandMemorySettings", new Object[] { vmwareApiClient, vsId, map });
		// A missing key gives null, which the private overload treats as leaving that setting
		// unchanged.
		changeCPUandMemorySettings(vmwareApiClient, vsId, map.get("vmware.memory"), map.get("vmware.cpu"));
		logger.exiting(CLASS_NAME, "changeCPUandMemorySettings");
	}

	/**
	 * 
	 * Returns hidden property associated with the host containing maximum number of cores
	 * 
	 * 
	 * @param host VMWare Host
	 * @return the hidden deployment property with the information about maximum number of cores
	 */
	public static List<DeploymentProperty> getTargetDeploymentProperties(Host host) {
		logger.entering(CLASS_NAME, "getTargetDeploymentProperties");
		List<DeploymentProperty> deploymentProperties = new ArrayList<DeploymentProperty>();

		// hidden property with maximum number of cores on the host

		DeploymentProperty hostCPUs = new DeploymentProperty(MAX_CPU_PROP_NAME, Integer.toString(host.getNumerOfCpu()));
		hostCPUs.setHidden(true);

		deploymentProperties.add(hostCPUs);

		logger.exiting(CLASS_NAME, "getTargetDeploymentProperties", deploymentProperties);
		return deploymentProperties;
	} 

	private static void changeCPUandMemorySettings(VMWareAPIClient vmwareApiClient, String vsId, String memAsString, String numCPUasString) throws VMWareAPIClientException {
		// -1 marks a value to leave unchanged and is passed to the client as is. For example,
		// memory "4096" with an empty CPU string calls the client with (4096, -1).
		long memoryMB = -1;
		int numCPUs = -1;
		if (memAsString != null && memAsString.trim().length() > 0) { 
			try {
				memoryMB = Long.parseLong(memAsString);
			} catch (NumberFormatException e) {
				// ignore apparently invalid memory value and let memory stay the way it has been
				logger.fine("memory value is not a valid number: " + memAsString);
			}
		}
		if (numCPUasString != null && numCPUasString.trim().length() > 0) { 
			try {
				numCPUs = Integer.parseInt(numCPUasString);
			} catch (NumberFormatException e) {
				// ignore apparently invalid CPU value and let it stay the way it has been
				logger.fine("cpu value is not a valid number: " + numCPUasString);
			}
		}

		// only call the API when at least one of the values is valid
		if (memoryMB > 0 || numCPUs > 0) {
			vmwareApiClient.changeCPUandMemorySettings(vsId, memoryMB, numCPUs);
		}
	}

	private static int getMaxCPUs(List<DeploymentProperty> targetProps) {
		// Stays 128 when no property has the name, when its values list is null, or when its first
		// value is null or not a number. Only the first property with the name is read.
		int maxCPUs = DEFAULT_CPU_MAX;
		for (DeploymentProperty prop : targetProps) {
			if (!prop.getName().equals(MAX_CPU_PROP_NAME)) {
				continue;
			}
			List<String> values = prop.getValues();
			if (values != null) {
				String value = prop.getValues().get(0);
				if (value != null) {
					try {
						maxCPUs = Integer.parseInt(value);
					} catch (NumberFormatException e) {
						// ignore, maxCPUs is default value
						maxCPUs = DEFAULT_CPU_MAX;
					}
					// Values below 1 are raised to 1, so "0" gives a maximum of one CPU.
					if (maxCPUs < 1) {
						maxCPUs = 1;
					}
				} else {
					maxCPUs = DEFAULT_CPU_MAX;
				}
			}
			break;
		}
		return maxCPUs;
	}
	
	/**
	 * Min and max rules are set only for non-negative bounds. Steps are linear in MB: min 128 with
	 * increment 4 allows 128, 132, 136 and so on.
	 */
	private static DeploymentProperty buildMemoryProperty(long currentMemMB, long minMB, long maxMB, long incrementMB, Locale locale) {
		DeploymentProperty memProp = new DeploymentProperty("vmware.memory", Long.toString(currentMemMB));
		memProp.setBasic(true);
		memProp.setDescription(Messages.getInstance().getString(locale, "description.memory.settings"));
		DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
		if (minMB >= 0) {
			rules.setMin(Long.toString(minMB));
		}
		if (maxMB >= 0) {
			rules.setMax(Long.toString(maxMB));
		}
		rules.setIncrementType("LINEAR");
		rules.setIncrement(Long.toString(incrementMB));
		memProp.setRules(rules);
		memProp.setType(DeploymentProperty.PropertyType.LONG);
		memProp.setCategory(Messages.getInstance().getString(locale, DEPLOYMENT_PROPERTY_CATEGORY));
		memProp.setClassification(DeploymentProperty.Classification.HARDWARE);
		return memProp;
	}
	
	/**
	 * The CPU count moves in steps of 1 between minCPU and maxCPU, typed LONG like memory.
	 */
	private static DeploymentProperty buildCPUProperty(int currentCPU, int minCPU, int maxCPU, Locale locale) {
		DeploymentProperty cpuProp = new DeploymentProperty("vmware.cpu", Integer.toString(currentCPU));
		cpuProp.setBasic(true);
		cpuProp.setDescription(Messages.getInstance().getString(locale, "description.vCPUs"));
		DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
		rules.setMin(Integer.toString(minCPU));
		rules.setMax(Integer.toString(maxCPU));
		rules.setIncrementType("LINEAR");
		rules.setIncrement("1");
		cpuProp.setRules(rules);
		cpuProp.setType(DeploymentProperty.PropertyType.LONG);
		cpuProp.setCategory(Messages.getInstance().getString(locale, DEPLOYMENT_PROPERTY_CATEGORY));
		cpuProp.setClassification(DeploymentProperty.Classification.HARDWARE);
		return cpuProp;
	}
}
