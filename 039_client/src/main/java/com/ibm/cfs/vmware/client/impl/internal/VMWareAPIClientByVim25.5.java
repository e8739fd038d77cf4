package com.ibm.cfs.vmware.client.impl.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.resources.Cluster;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.NetworkDevice;
import com.ibm.cfs.vmware.client.resources.ResourcePool;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.InsufficientResourcesFaultFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VmConfigFaultFaultMsg;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import javax.xml.ws.soap.SOAPFaultException;

public class VMWareAPIClientByVim25 implements VMWareAPIClient {

	// Get localized messages
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	// Logging
	private static final String CLASS_NAME = VMWareAPIClientByVim25.class
			.getName();
	private static Logger logger = Log.getInstance();
	
	private VMWareReplicator replicator = null;

	// Suspend a virtual machine.
	//
	// @param vmMOR The ManagedObjectReference object of the virtual machine
	// to be suspended.
	private void suspendVirtualMachine(ManagedObjectReference vmMOR)
			throws VMWareAPIClientException {
		String vmMorName = replicator.getMorName(vmMOR);

		// Only a VirtualMachinePowerState value is acted on. Any other result, including null,
		// returns without contacting the server, as does a machine already suspended.
		Object powerState = replicator.getVmMorPowerState(vmMOR);
		// Nothing to do if the power state is unknown or already suspended
		if (!(powerState instanceof VirtualMachinePowerState)
				|| powerState == VirtualMachinePowerState.SUSPENDED) {
			return;
		}
		try {
			ServerConnection sc = replicator.getServerConnection();
			ManagedObjectReference taskMOR = sc.getService().suspendVMTask(
					vmMOR);

			if (taskMOR != null) {
				// The wait is labelled "Suspend". Its timeout is named by a minutes property key,
				// with 240 passed alongside it.
				TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(
						replicator, taskMOR, "Suspend",
						"com.ibm.vmware.client.suspend.timeout.in.minutes", 240);

				if (taskInfo != null) {
					if (taskInfo.getState() == TaskInfoState.ERROR) {
						LocalizedMethodFault mf = taskInfo.getError();
						VMWareAPIClientException ve = new VMWareAPIClientException(
								MESSAGES,
								"exception.suspendvm.failure.has.occurred",
								((mf != null) ? mf.getLocalizedMessage() : "null"), vmMorName);
						logger.throwing(CLASS_NAME, "suspendVirtualMachine", ve);
						throw ve;
					}
				}
			}

			// The power state is read again after the task because a null task reference or a null
			// task result skips the error check above. This reread is the only confirmation that
			// the suspend took effect. If the state is no longer a VirtualMachinePowerState, no
			// exception is thrown and the method returns normally.
			powerState = replicator.getVmMorPowerState(vmMOR);
			if (powerState instanceof VirtualMachinePowerState) {
				if (powerState != VirtualMachinePowerState.SUSPENDED) {
					VMWareAPIClientException ve = new VMWareAPIClientException(
							MESSAGES,
							"exception.suspendvm.failure.has.occurred",
							"The virtual machine powerState for " + vmMorName
									+ " isn't suspended.", vmMorName);
					logger.throwing(CLASS_NAME, "suspendVirtualMachine", ve);
					throw ve;
				} else {
					logger.finest("The virtual machine powerState for "
							+ vmMorName + " is now suspended.");
				}
			}
		} catch (InvalidStateFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.invalid.state.suspend.error",
					vmMorName, message);
			logger.throwing(CLASS_NAME, "suspendVirtualMachine", ve);
			throw ve;
		} catch (RuntimeFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.runtime.fault.suspend.error",
					vmMorName, message);
			logger.throwing(CLASS_NAME, "suspendVirtualMachine", ve);
			throw ve;
		} catch (TaskInProgressFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.task.in.progress.suspend.error",
					vmMorName, message);
			logger.throwing(CLASS_NAME, "suspendVirtualMachine", ve);
			throw ve;
		} catch (SOAPFaultException e) {
			// No exception is built here. Whatever processSOAPFaultException does, control leaves
			// the method after it returns.
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME,
					"suspendVirtualMachine");
		}
	}

	// Suspend a virtual machine.
	//
	// @param uuid The virtual machine's UUID.
	@Override
	public void suspendVirtualMachine(String uuid)
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "suspendVirtualMachine", uuid);

		// Validate parameters
		if (uuid == null) {
			processIllegalArgumentException("suspendVirtualMachine",
					MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		// The private overload does the power-state checks and waits. This method only resolves
		// the UUID to a managed object reference.
		ManagedObjectReference vmMOR = replicator
				.getVmMorByUuid(uuid);
		
		suspendVirtualMachine(vmMOR);
		logger.exiting(CLASS_NAME, "suspendVirtualMachine");
		return;
	}

	// Resume a virtual machine.
	//
	// @param vmMOR The ManagedObjectReference object of the virtual machine
	// to be resumed.
	private void resumeVirtualMachine(ManagedObjectReference vmMOR)
			throws VMWareAPIClientException {
		String vmMorName = replicator.getMorName(vmMOR);

		Object powerState = replicator.getVmMorPowerState(vmMOR);
		// Nothing to do if the power state is unknown or already powered on
		if (!(powerState instanceof VirtualMachinePowerState)
				|| powerState == VirtualMachinePowerState.POWERED_ON) {
			return;
		}
		try {
			ServerConnection sc = replicator.getServerConnection();
			// Resuming is done by powering on, with null passed as the host argument. This call is
			// also reached for a powered-off machine, since only POWERED_ON and non-enum states
			// return early.
			ManagedObjectReference taskMOR = sc.getService().powerOnVMTask(
					vmMOR, null);
			if (taskMOR != null) {
				TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(
						replicator, taskMOR, "Resume",
						"com.ibm.vmware.client.resume.timeout.in.minutes", 240);

				if (taskInfo != null) {
					if (taskInfo.getState() == TaskInfoState.ERROR) {
						LocalizedMethodFault mf = taskInfo.getError();
						VMWareAPIClientException ve = new VMWareAPIClientException(
								MESSAGES,
								"exception.resumevm.failure.has.occurred",
								((mf != null) ? mf.getLocalizedMessage() : "null"), vmMorName);
						logger.throwing(CLASS_NAME, "resumeVirtualMachine", ve);
						throw ve;
					}
				}
			}

			// The power state is reread for the same reason as in suspend. A state that is not a
			// VirtualMachinePowerState ends the method without an exception.
			powerState = replicator.getVmMorPowerState(vmMOR);
			if (powerState instanceof VirtualMachinePowerState) {
				if (powerState != VirtualMachinePowerState.POWERED_ON) {
					VMWareAPIClientException ve = new VMWareAPIClientException(
							MESSAGES, "exception.resumevm.failure.has.occurred",
							"The virtual machine powerState for " + vmMorName
									+ " isn't resumed.", vmMorName);
					logger.throwing(CLASS_NAME, "resumeVirtualMachine", ve);
					throw ve;
				} else {
					logger.finest("The virtual machine powerState for "
							+ vmMorName + " is now resumed.");
				}
			}
		} catch (InvalidStateFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.invalid.state.resume.error", vmMorName,
					message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", ve);
			throw ve;
		} catch (RuntimeFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.runtime.fault.resume.error", vmMorName,
					message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", ve);
			throw ve;
		} catch (TaskInProgressFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.task.in.progress.resume.error",
					vmMorName, message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", ve);
			throw ve;
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME,
					"resumeVirtualMachine");
		} catch (FileFaultFaultMsg e) {
			// File, insufficient-resource and VM configuration faults from power-on all reuse the
			// runtime fault resume message key.
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.runtime.fault.resume.error", vmMorName,
					message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", e);
			throw ve;
		} catch (InsufficientResourcesFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.runtime.fault.resume.error", vmMorName,
					message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", e);
			throw ve;
		} catch (VmConfigFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.runtime.fault.resume.error", vmMorName,
					message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", e);
			throw ve;
		}
	}

	// Resume a virtual machine.
	//
	// @param uuid The virtual machine's UUID.
	@Override
	public void resumeVirtualMachine(String uuid)
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "resumeVirtualMachine", uuid);

		// Validate parameters
		if (uuid == null) {
			processIllegalArgumentException("resumeVirtualMachine",
					MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		// The private overload does the power-state checks and waits. This method only resolves
		// the UUID to a managed object reference.
		ManagedObjectReference vmMOR = replicator
				.getVmMorByUuid(uuid);
		
		resumeVirtualMachine(vmMOR);
		logger.exiting(CLASS_NAME, "resumeVirtualMachine");
		return;
	}

	// Get the resource pool to which the virtual machine belongs.
	//
	// @param vmUuid The virtual machine's UUID.
	//
	// @return The resource pool to which the virtual machine belongs.
	public ResourcePool getResourcePoolOfVirtualMachine(String vmUuid)
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getResourecePoolOfVirtualMachine", vmUuid);

		// Validate parameters
		if (vmUuid == null) {
			processIllegalArgumentException(
					"getResourecePoolOfVirtualMachine",
					MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		ResourcePool pool = null;

		try {
			ManagedObjectReference vmMOR = replicator
					.getVmMorByUuid(vmUuid);

			// A virtual machine with no resource pool reference yields null rather than an
			// exception.
			ManagedObjectReference poolMOR = replicator.getMorResourcePool(vmMOR);
			
			if (poolMOR != null) {
				pool = getResourcePool(poolMOR.getValue());
			}

		} catch (VMWareAPIClientException e) {
			logger.finest("Error getting resourece pool for virtual machine with id "
					+ vmUuid
					+ ". Error: "
					+ e.getLocalizedMessage()
					+ ", detailed message: "
					+ e.getDetailedMessage(Locale.getDefault()));
		}
		logger.exiting(CLASS_NAME, "getResourecePoolOfVirtualMachine", pool);
		return pool;
	}

	// Get information about a host.
	//
	// @param hostId The host's ID.
	//
	// @return Information about the host.
	@Override
	public Host getHost(String hostId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHost", hostId);

		// Validate parameters
		if (hostId == null) {
			processIllegalArgumentException("getHost",
					MESSAGES.getString("log.severe.host.identifier.is.null"));
		}
		Host host = replicator.getHost(hostId);
		logger.exiting(CLASS_NAME, "getHost", host);
		return host;
	}

	// Get information about the virtual machine.
	//
	// @param uuid The virtual machine's UUID.
	//
	// @return The virtual machine, or null if the virtual machine with
	// the UUID can't be retrieved.
	@Override
	public VirtualMachine getVirtualMachine(String uuid)
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getVirtualMachine", uuid);

		// Validate parameters
		if (uuid == null) {
			processIllegalArgumentException("getVirtualMachine",
					MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		VirtualMachine vm = null;

		try {
			vm = replicator.getVirtualMachine(uuid);

		} catch (VMWareAPIClientException e) {
			logger.finest("Error getting virtual machine with id " + uuid
					+ ". Error: " + e.getLocalizedMessage()
					+ ", detailed message: "
					+ e.getDetailedMessage(Locale.getDefault()));
		}
		logger.exiting(CLASS_NAME, "getVirtualMachine", vm);
		return vm;
	}

	// Is VMware Tools installed for this virtual machine?
	//
	// @param uuid The virtual machine's UUID.
	//
	// @return true if VMware Tools are installed for this virtual machine;
	//         otherwise false.
	@Override
	public boolean isVMwareToolsInstalled(String uuid)
			throws VMWareAPIClientException {
		// The Tools check uses the tools version status of the machine returned by
		// getVirtualMachine.
		return VMWareAPIClientUtils.isVMwareToolsInstalled(
				getVirtualMachine(uuid).getToolsVersionStatus());
	}

	// Get all resource pools.
	//
	// @return All resource pools.
	@Override
	public List<ResourcePool> getResourcePools() throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getResourcePools");

		List<ResourcePool> pools = replicator.getResourcePools();
		// Only the list size is logged on exit, not the pools themselves.
		logger.exiting(CLASS_NAME, "getResourcePools", pools.size());
		return pools;
	}

	// Get information about a resource pool.
	//
	// @param poolId The resource pool's ID.
	//
	// @return Information about the resource pool.
	@Override
	public ResourcePool getResourcePool(String poolId)
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getResourcePool", poolId);

		// Validate parameters
		if (poolId == null) {
			processIllegalArgumentException("getResourcePool",
					MESSAGES.getString("log.severe.resource.pool.identifier.is.null"));
		}

		ResourcePool pool = null;

		try {
			pool = replicator.getResourcePool(poolId);

		} catch (VMWareAPIClientException e) {
			logger.finest("Error getting resource pool with id " + poolId
					+ ". Error: " + e.getLocalizedMessage()
					+ ", detailed message: "
					+ e.getDetailedMessage(Locale.getDefault()));
		}
		logger.exiting(CLASS_NAME, "getResourcePool", pool);
		return pool;
	}

	// Get the clusters.
	//
	// @return The clusters.
	@Override
	public List<Cluster> getClusters() throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getClusters");

		List<Cluster> clusters = replicator.getClusters();
		// Only the list size is logged on exit, not the clusters themselves.
		logger.exiting(CLASS_NAME, "getClusters", clusters.size());
		return clusters;
	}

	// Get information about a cluster.
	//
	// @param clusterId The cluster's ID.
	//
	// @return Information about the cluster.
	@Override
	public Cluster getCluster(String clusterId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getCluster", clusterId);

		// Validate parameters
		if (clusterId == null) {
			processIllegalArgumentException("getCluster",
					MESSAGES.getString("log.severe.cluster.identifier.is.null"));
		}

		Cluster cluster = null;

		try {
			cluster = replicator.getCluster(clusterId);

		} catch (VMWareAPIClientException e) {
			logger.finest("Error getting cluster with id " + clusterId
					+ ". Error: " + e.getLocalizedMessage()
					+ ", detailed message: "
					+ e.getDetailedMessage(Locale.getDefault()));
		}
		logger.exiting(CLASS_NAME, "getCluster", cluster);
		return cluster;
	}

	// Get information about the hosts.
	//
	// @return Information about the hosts.
	@Override
	public List<Host> getHosts() throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHosts");
		List<Host> hosts = replicator.getHosts();

		// Only the list size is logged on exit, not the hosts themselves.
		logger.exiting(CLASS_NAME, "getHosts", hosts.size());
		return hosts;
	}

	// Get information about all of the virtual machines.
	//
	// @return List of information about all of the virtual machines.
	@Override
	public List<VirtualMachine> getVirtualMachines()
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getVirtualMachines");
		List<VirtualMachine> vms = replicator.getVirtualMachines();

		// Only the list size is logged on exit, not the machines themselves.
		logger.exiting(CLASS_NAME, "getVirtualMachines", vms.size());
		return vms;
	}

	// Get the customizations.
	//
	// @return The customizations.
	@Override
	public Customizations getVirtualMachineCustomizations(VirtualMachine vm) {
		// Validate parameters
		if (vm == null) {
			processIllegalArgumentException(
					"getVirtualMachineCustomizations",
					MESSAGES.getString("log.severe.virtual.machine.is.null"));
		}

		Customizations cust = new Customizations();

		// Every customization starts with the OS type, Ethernet card count and device list name,
		// whatever the OS.
		cust.addProperty("operatingSystemType", vm.getOperatingSystemType()
				.toString());
		cust.addProperty("numberEthernetCards",
				Integer.toString(vm.getNumberEthernetCards()));
		cust.addProperty("networkDeviceList", vm.getNetworkDeviceList());

		// Only LINUX and WINDOWS add OS-specific keys. Any other type gets only the common keys,
		// dnssuffixlist and the per-device keys.
		if (vm.getOperatingSystemType() == VirtualMachine.OperatingSystemType.LINUX) {
			cust.addProperty("linux.hostname", "");
			cust.addProperty("linux.domainname", "");

			// DNS servers
			cust.addProperty("linux.dns1", "");
			cust.addProperty("linux.dns2", "");

			// Root, SSH and root-password keys are offered only when VMware Tools is installed and
			// isMinServerAPIVersion(5) holds. Without both, a Linux machine gets only hostname,
			// domain and DNS keys.
			if ( (VMWareAPIClientUtils.isVMwareToolsInstalled(vm
					.getToolsVersionStatus())) && (replicator.isMinServerAPIVersion(5)) ) {
				cust.addProperty("linux.root.username", "root");
				cust.addProperty("linux.root.password", "");

				cust.addProperty("ConfigSSH.username", "");
				cust.addProperty("ConfigSSH.ssh_key", "");

				cust.addProperty("ConfigPWD_ROOT.username", "");
				cust.addProperty("ConfigPWD_ROOT.password", "");
			}
		} else if (vm.getOperatingSystemType() == VirtualMachine.OperatingSystemType.WINDOWS) {
			cust.addProperty("windows.admin.password", "");
			cust.addProperty("windows.computername", "");
			// The workgroup is prefilled as "WORKGROUP" while the domain keys stay empty.
			cust.addProperty("windows.workgroup", "WORKGROUP");
			cust.addProperty("windows.domain.name", "");
			cust.addProperty("windows.domain.user", "");
			cust.addProperty("windows.domain.password", "");

			cust.addProperty("windows.timezone", "20");

			// Set the "Product Information" to empty
			cust.addProperty("windows.username", "");
			cust.addProperty("windows.organization", "");
			cust.addProperty("windows.productkey", "");
		}

		cust.addProperty("dnssuffixlist", "");

		List<NetworkDevice> networkDevices = vm.getNetworkDevices();

		// A null device list adds no per-device keys. The card count and device list name above
		// are still recorded.
		if (networkDevices != null) {
			for (NetworkDevice netDev : networkDevices) {
				// Each device's keys are prefixed with its name. For example, a device named
				// "eth0" yields "networkdevice.eth0.ipaddress" and "networkdevice.eth0.usedhcp".
				String prefix = "networkdevice." + netDev.getName();
				cust.addProperty(prefix + ".network", netDev.getValue());
				// DHCP for IPv4 defaults to "false", while usedhcpv6 is left empty.
				cust.addProperty(prefix + ".usedhcp", "false");
				cust.addProperty(prefix + ".ipaddress", "");
				cust.addProperty(prefix + ".netmask", "");
				cust.addProperty(prefix + ".gateway1", "");
				cust.addProperty(prefix + ".macaddress", "");
				cust.addProperty(prefix + ".ipv6address", "");
				cust.addProperty(prefix + ".ipv6gateway", "");
				cust.addProperty(prefix + ".ipv6prefixlength", "");
				cust.addProperty(prefix + ".usedhcpv6", "");
				// Windows takes a second gateway, DNS and WINS servers per device. Linux DNS
				// servers are set once for the machine through linux.dns1 and linux.dns2.
				if (vm.getOperatingSystemType() == VirtualMachine.OperatingSystemType.WINDOWS) {
					cust.addProperty(prefix + ".gateway2", "");
					cust.addProperty(prefix + ".dns1", "");
					cust.addProperty(prefix + ".dns2", "");
					cust.addProperty(prefix + ".primaryWINS", "");
					cust.addProperty(prefix + ".secondaryWINS", "");
				}
			}
		}
		return cust;
	}
}
