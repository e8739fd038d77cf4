package com.ibm.cfs.vmware.client.impl.internal;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.DuplicateNameFaultMsg;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.InsufficientResourcesFaultFaultMsg;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.ToolsUnavailableFaultMsg;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VmConfigFaultFaultMsg;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.soap.SOAPFaultException;

/**
 * Implements VMWareAPIClient on the vim25 SOAP service. Every call goes through replicator for
 * lookups and the server connection, so replicator must be set before any public method is used.
 */
public class VMWareAPIClientByVim25 implements VMWareAPIClient {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String CLASS_NAME = VMWareAPIClientByVim25.class.getName();
	private static Logger logger = Log.getInstance();

	private VMWareReplicator replicator = null;

	private void powerOnVirtualMachine(ManagedObjectReference vmMOR) throws VMWareAPIClientException {
		// Defaults are 2 attempts and 30000 ms between them. The long property is cast to int.
		int powerOnAttempts = (int) VMWareAPIClientUtils.getTimeoutPropertyValue("com.ibm.vmware.client.poweron.retry.attempts", 2L);
		long powerOnRetryDelay = VMWareAPIClientUtils.getTimeoutPropertyValue("com.ibm.vmware.client.poweron.retry.delay.in.milliseconds", 30000L);

		logger.finest("Power on attempts: " + powerOnAttempts);
		logger.finest("Power on retry delay: " + powerOnRetryDelay);

		// Only zero is raised to one. A negative setting skips the loop, so no power-on request is
		// sent.
		if (powerOnAttempts == 0) {
			powerOnAttempts = 1; // always attempt at least once to power on the target system
		}

		String vmMorName = replicator.getMorName(vmMOR);
		VirtualMachinePowerState powerState = replicator.getVmMorPowerState(vmMOR);

		// Only POWERED_OFF or SUSPENDED proceed. Any other state, including null, is logged and
		// the method returns without an error.
		if (powerState == VirtualMachinePowerState.POWERED_OFF || powerState == VirtualMachinePowerState.SUSPENDED) {
			try {
				for (int attempts = 0; attempts < powerOnAttempts; attempts++) {
					ServerConnection sc = replicator.getServerConnection();
					ManagedObjectReference taskMOR = sc.getService().powerOnVMTask(vmMOR, null);

					// With no task reference there is nothing to wait on, so the code goes
					// straight to polling. If every attempt ends this way without the VM coming
					// on, the method returns without an error.
					if (taskMOR != null) {
						TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(replicator, taskMOR, "Start", "com.ibm.vmware.client.start.timeout.in.minutes", 240L);

						// A null TaskInfo counts as success, like any state other than ERROR. It
						// ends the loop without polling the power state.
						if (taskInfo == null || taskInfo.getState() != TaskInfoState.ERROR) { // task info state was not an error
							break;
						}

						// An ERROR on the last attempt throws. On earlier attempts it falls
						// through to the wait, and the loop then issues a new power-on task.
						if ((attempts + 1) >= powerOnAttempts) { // maximum number of power on attempts have been tried
							LocalizedMethodFault mf = taskInfo.getError();

							// The literal "null" fills the message when the task reports no fault.
							VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.poweronvm.failure.has.occurred",
									mf != null ? mf.getLocalizedMessage() : "null", vmMorName);

							logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
							throw ve;
						}
					}

					// Wait before attempting to retry power on...
					long slept = 0L;

					// An interrupt ends the wait early, and control goes on to the state check
					// below.
					try {
						if (logger.isLoggable(Level.FINEST)) {
							StringBuilder msg = new StringBuilder();

							msg.append("A virtual machine power on attempt failed for ");
							msg.append(vmMorName);
							msg.append(". Waiting ");
							// Integer division, so a delay of 2500 ms is logged as 2 seconds.
							msg.append(powerOnRetryDelay / 1000L);
							msg.append(" seconds before retrying...");

							logger.finest(msg.toString());
						}

						// The state is read before the first sleep, so a VM that is already on
						// skips the wait.
						powerState = replicator.getVmMorPowerState(vmMOR);

						// The wait is sliced into polls of at most one second, so a VM that comes
						// up early ends it at once. For example, a delay of 2500 ms sleeps 1000,
						// 1000, then 500.
						while (slept < powerOnRetryDelay && powerState != VirtualMachinePowerState.POWERED_ON) {
							long increment;

							if ((powerOnRetryDelay - slept) > 1000L) {
								increment = 1000L;
							} else {
								// The last slice is the remainder, so the total sleep never
								// exceeds the configured delay.
								increment = (powerOnRetryDelay - slept);
							}

							Thread.sleep(increment);

							slept += increment;
							powerState = replicator.getVmMorPowerState(vmMOR);
						}
					} catch (InterruptedException e) {
						// do nothing
					}

					// Only POWERED_ON ends the loop here. Any other state sends another power-on
					// task on the next attempt.
					if (powerState == VirtualMachinePowerState.POWERED_ON) { // virtual machine power state is now powered on
						logger.finest("After " + slept + " milliseconds, the virtual machine powerState for " + vmMorName + " is now poweredOn.");

						break;
					} else {
						// Virtual machine power state is not powered on, so attempt to power on again...
						logger.finest("Attempting to power on virtual machine " + vmMorName + " again...");
					}
				}
			} catch (FileFaultFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.file.fault.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (InsufficientResourcesFaultFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.insufficient.resources.fault.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (InvalidStateFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.invalid.state.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (RuntimeFaultFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (TaskInProgressFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (VmConfigFaultFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.vm.config.fault.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (SOAPFaultException e) {
				VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "powerOnVirtualMachine");
			}
		} else { // the power state of the VM was not appropriate for powering on the system
			logger.fine("Unable to power on  " + vmMorName + " the power state is incorrect " + powerState);
		}
	}

	@Override
	public void powerOnVirtualMachine(String uuid) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "powerOnVirtualMachine", uuid);

		// A null uuid is reported before any lookup against the server.
		if (uuid == null) {
			processIllegalArgumentException("powerOnVirtualMachine", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

		powerOnVirtualMachine(vmMOR);

		logger.exiting(CLASS_NAME, "powerOnVirtualMachine");
	}

	private void powerOffVirtualMachine(ManagedObjectReference vmMOR) throws VMWareAPIClientException {
		// Defaults are 5 attempts and 60000 ms between them. The long property is cast to int.
		int powerOffAttempts = (int) VMWareAPIClientUtils.getTimeoutPropertyValue("com.ibm.vmware.client.poweroff.retry.attempts", 5L);
		long powerOffRetryDelay = VMWareAPIClientUtils.getTimeoutPropertyValue("com.ibm.vmware.client.poweroff.retry.delay.in.milliseconds", 60000L);

		logger.finest("Power off attempts: " + powerOffAttempts);
		logger.finest("Power off retry delay: " + powerOffRetryDelay);

		if (powerOffAttempts == 0) {
			powerOffAttempts = 1; // always attempt at least once to power off the target system
		}

		String vmMorName = replicator.getMorName(vmMOR);
		VirtualMachinePowerState powerState = replicator.getVmMorPowerState(vmMOR);

		// A hard power-off is sent only from POWERED_ON. Other states are logged and skipped
		// without an error.
		if (powerState == VirtualMachinePowerState.POWERED_ON) {
			try {
				for (int attempts = 0; attempts < powerOffAttempts; attempts++) {
					ServerConnection sc = replicator.getServerConnection();
					ManagedObjectReference taskMOR = sc.getService().powerOffVMTask(vmMOR);

					if (taskMOR != null) {
						TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(replicator, taskMOR, "Stop", "com.ibm.vmware.client.stop.timeout.in.minutes", 240L);

						// As with power-on, a null TaskInfo is treated as success and skips the
						// state polling.
						if (taskInfo == null || taskInfo.getState() != TaskInfoState.ERROR) { // task info state was not an error
							break;
						}

						if ((attempts + 1) >= powerOffAttempts) { // maximum number of power off attempts have been tried
							LocalizedMethodFault mf = taskInfo.getError();

							VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.poweroffvm.failure.has.occurred",
									mf != null ? mf.getLocalizedMessage() : "null", vmMorName);

							logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
							throw ve;
						}
					}

					// Wait before attempting to retry power off...
					long slept = 0L;

					try {
						if (logger.isLoggable(Level.FINEST)) {
							StringBuilder msg = new StringBuilder();

							msg.append("A virtual machine power off attempt failed for ");
							msg.append(vmMorName);
							msg.append(". Waiting ");
							msg.append(powerOffRetryDelay / 1000L);
							msg.append(" seconds before retrying...");

							logger.finest(msg.toString());
						}

						powerState = replicator.getVmMorPowerState(vmMOR);

						// Polling stops as soon as the VM leaves POWERED_ON. The check below only
						// accepts POWERED_OFF, so any other state leads to another power-off
						// attempt.
						while (slept < powerOffRetryDelay && powerState == VirtualMachinePowerState.POWERED_ON) {
							long increment;

							if ((powerOffRetryDelay - slept) > 1000L) {
								increment = 1000L;
							} else {
								increment = (powerOffRetryDelay - slept);
							}

							Thread.sleep(increment);

							slept += increment;
							powerState = replicator.getVmMorPowerState(vmMOR);
						}
					} catch (InterruptedException e) {
						// do nothing
					}

					if (powerState == VirtualMachinePowerState.POWERED_OFF) { // virtual machine power state is now powered off
						logger.finest("After " + slept + " milliseconds, the virtual machine powerState for " + vmMorName + " is now poweredOff.");

						break;
					} else {
						// Virtual machine power state is not powered off, so attempt to power off again...
						logger.finest("Attempting to power off virtual machine " + vmMorName + " again...");
					}
				}
			} catch (InvalidStateFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.invalid.state.poweroff.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
				throw ve;
			} catch (RuntimeFaultFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.poweroff.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
				throw ve;
			} catch (TaskInProgressFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.poweroff.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
				throw ve;
			} catch (SOAPFaultException e) {
				VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "powerOffVirtualMachine");
			}
		} else { // the power state of the VM was not appropriate for powering off the system
			logger.fine("Unable to power off  " + vmMorName + " the power state is incorrect " + powerState);
		}
	}

	@Override
	public void powerOffVirtualMachine(String uuid) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "powerOffVirtualMachine", uuid);

		if (uuid == null) {
			processIllegalArgumentException("powerOffVirtualMachine", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		// Order matters: the guest is asked to shut down first. If that works, the VM is no longer
		// POWERED_ON, so the hard power-off below only logs that the state is wrong and returns.
		shutdownVirtualMachine(uuid);

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

		powerOffVirtualMachine(vmMOR);

		logger.exiting(CLASS_NAME, "powerOffVirtualMachine");
	}

	/**
	 * Best-effort guest shutdown. It runs only when VMware Tools is installed and the VM is
	 * POWERED_ON. Faults are logged as warnings and not rethrown, so the caller still goes on to
	 * the hard power-off.
	 */
	private void shutdownVirtualMachine(String uuid) throws VMWareAPIClientException {
		long shutdownDelay = VMWareAPIClientUtils.getTimeoutPropertyValue("com.ibm.vmware.client.shutdown.delay.in.milliseconds", 90000L);

		logger.finest("Shutdown delay: " + shutdownDelay);

		VirtualMachine vm = replicator.getVirtualMachine(uuid);

		if (vm != null && VMWareAPIClientUtils.isVMwareToolsInstalled(vm.getToolsVersionStatus())) {
			ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
			String vmMorName = replicator.getMorName(vmMOR);
			VirtualMachinePowerState powerState = replicator.getVmMorPowerState(vmMOR);

			if (powerState != null && powerState == VirtualMachinePowerState.POWERED_ON) {
				ServerConnection sc = replicator.getServerConnection();

				// A delay of zero or less turns guest shutdown off entirely, not just the wait
				// after it.
				if (shutdownDelay > 0L) {
					try {
						logger.fine("Attempting to shutdown guest vm " + vmMorName);

						sc.getService().shutdownGuest(vmMOR);

						// Wait after issuing a shutdown command
						long slept = 0L;

						try {
							if (logger.isLoggable(Level.FINEST)) {
								StringBuilder msg = new StringBuilder();

								msg.append("A virtual machine shutdown request has been issued for ");
								msg.append(vmMorName);
								msg.append(". Waiting ");
								msg.append(shutdownDelay / 1000L);
								msg.append(" seconds before continuing...");

								logger.finest(msg.toString());
							}

							powerState = replicator.getVmMorPowerState(vmMOR);

							// Waits up to shutdownDelay, 90000 ms by default, for the guest to
							// leave POWERED_ON. Polling is sliced into steps of at most one
							// second.
							while (slept < shutdownDelay && powerState != null && powerState == VirtualMachinePowerState.POWERED_ON) {
								long increment;

								if ((shutdownDelay - slept) > 1000L) {
									increment = 1000L;
								} else {
									increment = (shutdownDelay - slept);
								}

								Thread.sleep(increment);

								slept += increment;
								powerState = replicator.getVmMorPowerState(vmMOR);
							}
						} catch (InterruptedException e) {
							// do nothing
						}

						logger.fine("Slept " + slept + " milliseconds after shutdown.");
					} catch (InvalidStateFaultMsg isfm) {
						// Guest shutdown faults are only warnings here, because the hard power-off
						// that follows is the real guarantee.
						String message = isfm.getLocalizedMessage();
						logger.warning(message);
					} catch (TaskInProgressFaultMsg tipfm) {
						String message = tipfm.getLocalizedMessage();
						logger.warning(message);
					} catch (ToolsUnavailableFaultMsg tufm) {
						String message = tufm.getLocalizedMessage();
						logger.warning(message);
					} catch (RuntimeFaultFaultMsg rffm) {
						String message = rffm.getLocalizedMessage();
						logger.warning(message);
					} catch (SOAPFaultException e) {
						VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "shutdownVirtualMachine");
					}
				}
			} else { // the power state of the vm was not appropriate for shutting down the system
				logger.fine("Unable to shutdown " + vmMorName + " the power state is incorrect " + powerState);
			}
		} else {// the VMWare tools on the target system are not installed
			logger.fine("Unable to shutdown " + uuid + " VMware tools is not installed on guest.");
		}
	}

	/**
	 * Rename is tried once, with no retry. It throws only when the task ends in ERROR. A null task
	 * reference or a null TaskInfo returns quietly.
	 */
	private void renameVirtualMachine(ManagedObjectReference vmMOR, String newName) throws VMWareAPIClientException {
		String vmMorName = replicator.getMorName(vmMOR);

		try {
			ServerConnection sc = replicator.getServerConnection();
			ManagedObjectReference taskMOR = sc.getService().renameTask(vmMOR, newName);

			if (taskMOR != null) {
				TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(replicator, taskMOR, "Rename", "com.ibm.vmware.client.rename.timeout.in.minutes", 240L);

				if (taskInfo != null && taskInfo.getState() == TaskInfoState.ERROR) {
					LocalizedMethodFault mf = taskInfo.getError();

					VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.rename.error", vmMorName, newName,
							mf != null ? mf.getLocalizedMessage() : "null");

					logger.throwing(CLASS_NAME, "renameVirtualMachine", ve);
					throw ve;
				}
			}
		} catch (DuplicateNameFaultMsg e) {
			String message = e.getLocalizedMessage();

			// All three fault types map to the same message key and differ only in the fault text
			// passed along.
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.rename.error", vmMorName, newName, message);
			logger.throwing(CLASS_NAME, "renameVirtualMachine", ve);
			throw ve;
		} catch (InvalidNameFaultMsg e) {
			String message = e.getLocalizedMessage();

			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.rename.error", vmMorName, newName, message);
			logger.throwing(CLASS_NAME, "renameVirtualMachine", ve);
			throw ve;
		} catch (RuntimeFaultFaultMsg e) {
			String message = e.getLocalizedMessage();

			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.rename.error", vmMorName, newName, message);
			logger.throwing(CLASS_NAME, "renameVirtualMachine", ve);
			throw ve;
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "renameVirtualMachine");
		}
	}

	@Override
	public void renameVirtualMachine(String uuid, String newName) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "renameVirtualMachine", uuid);

		if (uuid == null) {
			processIllegalArgumentException("renameVirtualMachine", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		// newName is checked here because the private overload passes it straight to renameTask.
		if (newName == null) {
			processIllegalArgumentException("renameVirtualMachine", MESSAGES.getString("log.severe.virtual.machine.name.is.null"));
		}

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

		renameVirtualMachine(vmMOR, newName);

		logger.exiting(CLASS_NAME, "renameVirtualMachine");
	}

}
