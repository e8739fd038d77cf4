/*
 * Turns one VMware virtual machine record into a Deployment holding a single VirtualServer, or
 * returns null when the record is a template. convert first works out the deployment state and
 * then fills in the server's networks, power state and virtualization properties. It then sets
 * capabilities from the deployment state, the connection state, the power state and a configured
 * backup limit, in that order, so later checks override earlier ones. addStorage and
 * getNumericProperty are helpers called from convert, and the backup limit is read from the
 * deployment configuration on each call. The machine's backups and snapshots are copied onto the
 * server last.
 */
package com.ibm.cfs.cloud.vmware.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.vmware.internal.Log;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizableRuntimeException;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.resources.Snapshot;
import com.ibm.cfs.vmware.client.resources.VMWareDisk;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Its only fields are static constants, so one instance can convert any number of machines.
 */
public class VirtualMachineConverter implements Converter<VirtualMachine, Deployment> {

	/**
	 * The localized messages for use with this class.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * The number of backups property.
	 */
	private static final String BACKUP_LIMIT_PROPERTY = "com.ibm.cfs.vs.max.backups"; //$NON-NLS-1$

	/**
	 * The number of backups property default value
	 */
	private static final int BACKUP_LIMIT_DEFAULT = 3;

	@Override
	public Deployment convert(VirtualMachine virtualMachine) {
		// Stays null for templates, so callers get null rather than a deployment for them.
		Deployment deployment = null;
		if (!virtualMachine.isTemplate()) {
			deployment = new Deployment();
			deployment.setCloudId(virtualMachine.getUuid());
			deployment.setName(virtualMachine.getName());
			deployment.setDescription(virtualMachine.getDescription());
			deployment.setCloudDescription(virtualMachine.getDescription());
			deployment.setHypervisor("VMware"); //$NON-NLS-1$
			deployment.setArchitecture("x86"); //$NON-NLS-1$
			deployment.setSuspendCapable(true);

			// work out deployment state
			if (virtualMachine.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.DEPLOYING
					|| virtualMachine.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.DEPLOYING_ON_STARTUP) {
				// The pending deployment state wins over connection and power state, so a machine
				// that is still deploying is EXECUTING even if it is already powered on.
				deployment.setState(Deployment.State.EXECUTING);
			} else if (virtualMachine.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.FAILED) {
				deployment.setState(Deployment.State.FAILED);

				// set the deployment failure logs
				Throwable failure = virtualMachine.getDeployFailure();
				if (failure != null) {
					// attempt to construct a detailed message for the failure
					try {
						// The text starts from the detailed or localized message, and an
						// explanation and a response are each appended after a space when present,
						// unless they still contain the ".explanation" or ".response" marker.
						String log = ""; //$NON-NLS-1$
						if (failure instanceof LocalizableException) {
							log = ((LocalizableException) failure).getDetailedMessage(Locale.getDefault());
							String explanation = ((LocalizableException) failure).getExplanation(Locale.getDefault());
							if (explanation != null && !explanation.contains(".explanation")) { //$NON-NLS-1$
								log += " " + explanation; //$NON-NLS-1$
							}
							String response = ((LocalizableException) failure).getResponse(Locale.getDefault());
							if (response != null && !response.contains(".response")) { //$NON-NLS-1$
								log += " " + response; //$NON-NLS-1$
							}
						} else if (failure instanceof LocalizableRuntimeException) {
							// In this branch the base text is getLocalizedMessage rather than the
							// locale-specific detailed message used above.
							log = ((LocalizableRuntimeException) failure).getLocalizedMessage();
							String explanation = ((LocalizableRuntimeException) failure)
									.getExplanation(Locale.getDefault());
							if (explanation != null && !explanation.contains(".explanation")) { //$NON-NLS-1$
								log += " " + explanation; //$NON-NLS-1$
							}
							String response = ((LocalizableRuntimeException) failure)
									.getResponse(Locale.getDefault());
							if (response != null && !response.contains(".response")) { //$NON-NLS-1$
								log += " " + response; //$NON-NLS-1$
							}
						} else {
							log = failure.getLocalizedMessage();
						}
						// Any failure while building the text is only logged at finest level, so
						// the conversion goes on without logs.
						deployment.setDeploymentLogs(log);
					} catch (Exception e) {
						Log.getInstance()
								.finest("Error setting the deployment failure logs: " + e.getLocalizedMessage()); //$NON-NLS-1$
					}
				}
			} else if (virtualMachine.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.PASSED) {
				deployment.setState(Deployment.State.OK);
			} else if (virtualMachine.getConnectionState() == VirtualMachine.ConnectionState.INACCESSIBLE
					|| virtualMachine.getConnectionState() == VirtualMachine.ConnectionState.DISCONNECTED) {
				// Reached only when no pending deployment state matched, so an unreachable machine
				// is UNKNOWN whatever its power state.
				deployment.setState(Deployment.State.UNKNOWN);
			} else {
				// From here power state alone decides; for example, POWERED_OFF gives STOPPED.
				switch (virtualMachine.getPowerState()) {
				case UNKNOWN:
					deployment.setState(Deployment.State.UNKNOWN);
					break;
				case POWERED_ON:
					deployment.setState(Deployment.State.OK);
					break;
				case POWERED_OFF:
					deployment.setState(Deployment.State.STOPPED);
					break;
				case SUSPENDED:
					deployment.setState(Deployment.State.SUSPENDED);
					break;
				}
			}

			// set base virtual server data

			VirtualServer vs = new VirtualServer();
			vs.setArchitecture(VirtualServer.Architecture.x86);
			vs.setCloudId(virtualMachine.getUuid());
			vs.setHostname(virtualMachine.getHostname());

			// Joins the addresses into one comma-separated value, so "a" and "b" give "a, b"; with
			// a null or empty list it stays null and guest.ipAddresses is set to null.
			String ipAddrString = null;
			List<String> ipAddrList = virtualMachine.getIpAddresses();
			if (ipAddrList != null) {
				for (String ipAddr : ipAddrList) {
					// Each address becomes its own Network on the server.
					Network network = new Network();
					network.setIpAddress(ipAddr);
					vs.addNetwork(network);

					// build string for virtualization property
					if (ipAddrString == null) {
						ipAddrString = ipAddr;
					} else {
						ipAddrString += ", " + ipAddr; //$NON-NLS-1$
					}
				}
			}

			// The server state follows power state alone, apart from the deployment state chosen
			// above, so a powered-on machine that is still deploying is EXECUTING as a deployment
			// but RUNNING as a server.
			VirtualMachine.PowerState status = virtualMachine.getPowerState();
			if (status == VirtualMachine.PowerState.POWERED_ON) {
				vs.setState(VirtualServer.State.RUNNING);
			} else if (status == VirtualMachine.PowerState.POWERED_OFF) {
				vs.setState(VirtualServer.State.STOPPED);
			} else if (status == VirtualMachine.PowerState.SUSPENDED) {
				vs.setState(VirtualServer.State.SUSPENDED);
			} else if (status == VirtualMachine.PowerState.UNKNOWN) {
				vs.setState(VirtualServer.State.UNKNOWN);
			} else {
				// Reached for any other value, including null, which is logged and treated as
				// UNKNOWN.
				Log.getInstance().warning(MESSAGES.getString(Locale.getDefault(), "warning.unknown.vm.state", status)); //$NON-NLS-1$
				vs.setState(VirtualServer.State.UNKNOWN);
			}

			// The keys are fixed strings, and numeric values are stored as their decimal text.
			vs.addVirtualizationProperty("id", virtualMachine.getId()); //$NON-NLS-1$
			vs.addVirtualizationProperty("config.name", virtualMachine.getName()); //$NON-NLS-1$
			vs.addVirtualizationProperty("config.uuid", virtualMachine.getUuid()); //$NON-NLS-1$
			vs.addVirtualizationProperty("config.numEthernetCards", String.valueOf(virtualMachine.getNumberEthernetCards())); //$NON-NLS-1$
			vs.addVirtualizationProperty("config.numCPU", String.valueOf(virtualMachine.getNumberOfCpu())); //$NON-NLS-1$
			vs.addVirtualizationProperty("config.memoryMB", String.valueOf(virtualMachine.getMemory())); //$NON-NLS-1$
			// A null power state is stored as null rather than failing on toString.
			vs.addVirtualizationProperty("runtime.powerState", status == null ? null : status.toString()); //$NON-NLS-1$
			vs.addVirtualizationProperty("runtime.connectionState", virtualMachine.getConnectionState().toString()); //$NON-NLS-1$
			vs.addVirtualizationProperty("runtime.host", virtualMachine.getHostId()); //$NON-NLS-1$
			vs.addVirtualizationProperty("guest.guestFamily", virtualMachine.getGuestFamily()); //$NON-NLS-1$
			vs.addVirtualizationProperty("guest.guestId", virtualMachine.getGuestOsId()); //$NON-NLS-1$
			vs.addVirtualizationProperty("guest.hostName", virtualMachine.getHostname()); //$NON-NLS-1$
			vs.addVirtualizationProperty("guest.ipAddresses", ipAddrString); //$NON-NLS-1$
			// The stored value is localized yes or no text, not a boolean.
			vs.addVirtualizationProperty("linked.clone", //$NON-NLS-1$
					(virtualMachine.isLinkedClone() ? MESSAGES.getString("yes") : MESSAGES.getString("no"))); //$NON-NLS-1$ //$NON-NLS-2$
			vs.addVirtualizationProperty("guest.toolsVersionStatus", virtualMachine.getToolsVersionStatus()); //$NON-NLS-1$

			vs.setLocalizedMessages(MESSAGES);

			// determine virtual server capabilities

			// enable generic server backup, snapshot, etc. functionality if
			// the deployment is running or stopped
			if (Deployment.State.OK.equals(deployment.getState())
					|| Deployment.State.STOPPED.equals(deployment.getState())) {
				// Enabled only for OK or STOPPED deployments, so EXECUTING, FAILED, UNKNOWN and
				// SUSPENDED deployments start with none of these nine.
				vs.enableCapability(VirtualServer.Capability.BACKUP);
				vs.enableCapability(VirtualServer.Capability.SNAPSHOT);
				vs.enableCapability(VirtualServer.Capability.POWER_MANAGEMENT);
				vs.enableCapability(VirtualServer.Capability.RESIZE);
				vs.enableCapability(VirtualServer.Capability.CAPTURE);
				vs.enableCapability(VirtualServer.Capability.CREATE_DISK);
				vs.enableCapability(VirtualServer.Capability.DETACH_DISK);
				vs.enableCapability(VirtualServer.Capability.THIN_PROVISIONED);
				vs.enableCapability(VirtualServer.Capability.SUSPEND_CAPABLE);
			}

			// Runs after the enable step, so an unreachable machine loses those capabilities and
			// its server state is forced to UNKNOWN even though power state set it earlier;
			// SUSPEND_CAPABLE is not disabled here.
			if (virtualMachine.getConnectionState() == VirtualMachine.ConnectionState.INACCESSIBLE
					|| virtualMachine.getConnectionState() == VirtualMachine.ConnectionState.DISCONNECTED) {
				vs.disableCapability(VirtualServer.Capability.BACKUP);
				vs.disableCapability(VirtualServer.Capability.SNAPSHOT);
				vs.disableCapability(VirtualServer.Capability.POWER_MANAGEMENT);
				vs.disableCapability(VirtualServer.Capability.RESIZE);
				vs.disableCapability(VirtualServer.Capability.CAPTURE);
				vs.disableCapability(VirtualServer.Capability.CREATE_DISK);
				vs.disableCapability(VirtualServer.Capability.DETACH_DISK);
				vs.disableCapability(VirtualServer.Capability.THIN_PROVISIONED);
				vs.setState(VirtualServer.State.UNKNOWN);
			}

			// if suspended, disable the capabilities that need a running or
			// stopped machine
			if (virtualMachine.getPowerState() == VirtualMachine.PowerState.SUSPENDED) {
				// Whatever ran before, a suspended machine ends with these five off and
				// SUSPEND_CAPABLE on. For example, a suspended machine whose deployment PASSED
				// keeps SNAPSHOT, POWER_MANAGEMENT and CAPTURE from the OK step.
				vs.disableCapability(VirtualServer.Capability.BACKUP);
				vs.disableCapability(VirtualServer.Capability.RESIZE);
				vs.disableCapability(VirtualServer.Capability.CREATE_DISK);
				vs.disableCapability(VirtualServer.Capability.DETACH_DISK);
				vs.disableCapability(VirtualServer.Capability.THIN_PROVISIONED);
				vs.enableCapability(VirtualServer.Capability.SUSPEND_CAPABLE);
			}

			// disable backup capability if backup limit is zero
			int maxLimit = getNumericProperty(
					ConfigFileManager.getInstance().deploymentConfig(), BACKUP_LIMIT_PROPERTY, BACKUP_LIMIT_DEFAULT);

			// Checked last, so a zero limit removes backup even when earlier steps enabled it; a
			// negative value is not zero and leaves backup as it was.
			if (maxLimit == 0) {
				vs.disableCapability(VirtualServer.Capability.BACKUP);
			}

			// Disk, backup and snapshot data are added whatever capabilities were set above.
			addStorage(virtualMachine, vs);

			// add backup information
			for (VirtualMachine backups : virtualMachine.getBackups()) {
				Backup b = new Backup();
				b.setName(backups.getCustomValue("SKC_SAVE_NAME")); //$NON-NLS-1$
				b.setDescription(backups.getCustomValue("SKC_SAVE_DESCRIPTION")); //$NON-NLS-1$
				b.setCloudId(backups.getUuid());
				b.setCreationTimestamp(backups.getTimestamp());
				vs.addBackup(b);
			}

			// add snapshots
			for (Snapshot snapshot : virtualMachine.getSnapshots()) {
				// Null entries in the snapshot list are skipped. The core Snapshot type is fully
				// qualified because the client Snapshot is imported.
				if (snapshot != null) {
					com.ibm.cfs.core.resources.Snapshot s = new com.ibm.cfs.core.resources.Snapshot();
					s.setName(snapshot.getName());
					s.setDescription(snapshot.getDescription());
					s.setCloudId(snapshot.getId());
					s.setCreationTimestamp(snapshot.getCreationTime());
					s.setCurrentSnapshot(snapshot.isCurrentSnapshot());
					// set default status to OK
					s.setStatus(com.ibm.cfs.core.resources.Snapshot.Status.OK);
					vs.addSnapshot(s);
				}
			}

			// This server is the only one added to the deployment.
			deployment.addVirtualServer(vs);
		}
		return deployment;
	}

	/**
	 * Adds information about each attached disk to the virtual server.
	 * 
	 * @param virtualMachine
	 *            defines the virtual machine.
	 * @param vs
	 *            virtual server that disk information is added to.
	 */
	private void addStorage(VirtualMachine virtualMachine, VirtualServer vs) {
		// A null disk list adds no storage.
		List<VMWareDisk> disks = virtualMachine.getVMWareDisks();
		if (disks != null) {
			for (VMWareDisk disk : disks) {
				Storage s = new Storage();
				s.setCloudId(disk.getUuid());
				s.setName(disk.getLabel());
				// The size stays in megabytes; it is boxed as a Long and taken as an int.
				s.setSize(Long.valueOf(disk.getSizeInMB()).intValue());
				s.setThinProvisioned(disk.isThinProvisioned());
				vs.addStorage(s);
			}
		}
	}

	/**
	 * Retrieves the numeric property from the configuration properties.
	 * 
	 * @param properties
	 *            defines the properties the value is read from.
	 * @param propertyName
	 *            defines the property name.
	 * @param defaultValue
	 *            defines the default value for the property.
	 * @return the numeric value for the property, or the default value if the
	 *         property is not set or is not a number.
	 */
	private int getNumericProperty(Properties properties, String propertyName, int defaultValue) {
		// The default is passed as the fallback text, so a missing property parses to the default.
		// Surrounding whitespace is trimmed, so " 0 " gives 0.
		String limitString = properties.getProperty(propertyName, String.valueOf(defaultValue)).trim();
		int limit = defaultValue;
		try {
			// On a parse failure such as "abc", a warning naming the property is logged and the
			// default, such as 3, is returned.
			limit = Integer.parseInt(limitString);
		} catch (NumberFormatException e) {
			Log.getInstance().warning(
					MESSAGES.getDetailedMessage("log.warning.numeric.property.parse.error", propertyName)); //$NON-NLS-1$
		}
		return limit;
	}
}
