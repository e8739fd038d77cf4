package com.ibm.cfs.vmware.client.impl.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.resources.Cluster;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.ResourcePool;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.vmware.vim25.FileFault;
import com.vmware.vim25.InsufficientResourcesFault;
import com.vmware.vim25.InvalidState;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.TaskInProgress;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VmConfigFault;

import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This class uses a replicated VMWare infrastructure cache to answer VMWare API Client method calls.
 * Note that only a subset of the VMWare API Client methods are implemented
 * by this iteration of the client. Therefore any methods which are not implemented will be passed through to the Base 
 * VMWare API Client method.
 * 
 */
public class VMWareAPIClientByVim25Extended extends VMWareAPIClientByVim25
{
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final String CLASS_NAME = VMWareAPIClientByVim25Extended.class.getName();
     
    /**
     * This client's own replication cache and connection, made by its constructor from the
     * hostname, user, password and port that client was given.
     */
    private VMWareReplicator replicator = null;
    private static Logger logger = Log.getInstance();
    
    /**
     * This constructor is used to create a client with the appropriate information to connect to the
     * VMWare vCenter.
     * 
     * @param hostname The name of the server from which VMWare resource information will be fetched.
     * @param userId The userid which authenticates with the VMWare vCenter.
     * @param password The password which authenticates with the VMWare vCenter.
     * @param port The port used to connect to the VMWare vCenter.
     */   
    public VMWareAPIClientByVim25Extended(String hostname, String userId, String password, Integer port)
    {
    	super(hostname, userId, password, port);
    
		/* Check to see if replication is not started */
		if (replicator == null) {
			// Each instance's replicator uses that instance's hostname, user, password and port.
			replicator = new VMWareReplicator(hostname, userId, password, port);
		}
    }
    
	/**
	 * This method is used to retrieve a VMWare Cluster with the specified unique identifier.
	 * @param clusterId The unique cluster identifier
	 * 
	 * @return The cluster
	 * @exception VMWareAPIClientException An exception occurred communicating with the VMWare target.
	 */
	@Override
	public Cluster getCluster(String clusterId) throws VMWareAPIClientException {

		logger.entering(CLASS_NAME,"getCluster", clusterId);
		
		if (clusterId == null) {
			
			processIllegalArgumentException("getCluster", MESSAGES.getString("log.severe.cluster.identifier.is.null"));
		}
		
		/* Get cluster from replication cache. */
		Cluster cluster = replicator.getCluster(clusterId);
		
		logger.exiting(CLASS_NAME, "getCluster", cluster);
		
		return cluster;
	}
	
	/**
	 * This method fetches the list of Clusters from VSphere infrastructure
	 * 
	 * @return The List of Clusters
	 * @exception VMWareAPIClientException Error occurred communicating with the VMWare server.
	 * 
	 */
	@Override	
	public List<Cluster> getClusters() throws VMWareAPIClientException {
		
		logger.entering(CLASS_NAME, "getClusters");
		
		/* Get clusterlist from replication cache. */
		List<Cluster> clusters = replicator.getClusters();
		
		// Only the size is logged, not the entries. The list is returned exactly as the replicator
		// supplied it.
		logger.exiting(CLASS_NAME, "getClusters", Integer.valueOf(clusters.size()));
		
		return clusters;
	}
	
	/**
	 * This method obtains a list of compatible migration targets for the virtual machine with the specified universally unique identifier.
	 * @param vmUuid A universally unique identifier for the VMWare virtual machine.
	 * 
	 * @return The List of potential VMWare migration targets for the VMWare Virtual Machine with the specified universally unique identifier.
	 * @exception VMWareAPIClientException Error occurred communicating with the VMWare server.
	 */
	@Override
	public List<VMWareTarget> getCompatibleVMWareTargets(String vmUuid) throws VMWareAPIClientException {
		
		logger.entering(CLASS_NAME, "getCompatibleVMWareTargets", vmUuid);
		
		if (vmUuid == null) {
			
			processIllegalArgumentException("getCompatibleVMWareTargets", MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
		}
		
		/* Get compatible targets list from replication cache. */
		List<VMWareTarget> compatibleTargets = replicator.getCompatibleVMWareTargets(vmUuid);
			
		logger.exiting(CLASS_NAME, "getCompatibleVMWareTargets", compatibleTargets);
		
		return compatibleTargets;
	}
	
	/**
	 * This method is used to retrieve a VMWare host with the specified unique identifier.
	 * @param hostId The unique host identifier
	 * 
	 * @return The host
	 * @exception VMWareAPIClientException An exception occurred communicating with the VMWare target.
	 */
	@Override
	public Host getHost(String hostId) throws VMWareAPIClientException {

		logger.entering(CLASS_NAME,"getHost", hostId);
		
		if (hostId == null) {
			
			processIllegalArgumentException("getHost", MESSAGES.getString("log.severe.host.identifier.is.null"));
		}
		
		/* Get host from replication cache. */
		Host hostData = replicator.getHost(hostId);
		
		logger.exiting(CLASS_NAME, "getHost", hostData);
		
		return hostData;
	}
	
	/**
	 * This method fetches the list of hosts from VSphere infrastructure
	 * 
	 * @return The List of Hosts
	 * @exception VMWareAPIClientException Error occurred communicating with the VMWare server.
	 * 
	 */
	@Override	
	public List<Host> getHosts() throws VMWareAPIClientException {
		
		logger.entering(CLASS_NAME, "getHosts");
		
		/* Get hostlist from replication cache. */
		List<Host> hosts = replicator.getHosts();
		
		logger.exiting(CLASS_NAME, "getHosts", Integer.valueOf(hosts.size()));
		
		return hosts;
	}
	
	/**
	 * This method obtains a list of virtual machine images from the specified data center target.
	 * @param dataCenterName The name of the data center 
	 * 
	 * @return The virtual machine template list
	 * @exception VMWareAPIClientException An exception occurred communicating with the VMWare target.
	 */
	@Override
	public List<VirtualMachine> getImages(String dataCenterName) throws VMWareAPIClientException {
		
		// dataCenterName has no null check here. It goes to the replicator as given.
		logger.entering(CLASS_NAME,"getImages", dataCenterName);
		
		/* Get templateList from replication cache. */
		List<VirtualMachine> templateList = replicator.getImages(dataCenterName);
		
		// Only the size is logged. The list is returned exactly as the replicator supplied it.
		logger.exiting(CLASS_NAME, "getImages", Integer.valueOf(templateList.size()));
		
		return templateList;
	}
	
	/**
	 * This method is used to retrieve a VMWare ResourcePool with the specified unique identifier.
	 * @param poolId The unique ResourcePool identifier
	 * 
	 * @return The ResourcePool information
	 * @exception VMWareAPIClientException An exception occurred communicating with the VMWare target.
	 */
	@Override
	public ResourcePool getResourcePool(String poolId) throws VMWareAPIClientException {

		logger.entering(CLASS_NAME,"getResourcePool", poolId);
		
		if (poolId == null) {
			
			processIllegalArgumentException("getResourcePool", MESSAGES.getString("log.severe.resource.pool.identifier.is.null"));
		}
		
		/* Get resourcePool from replication cache. */
		ResourcePool resourcePool = replicator.getResourcePool(poolId);
		
		logger.exiting(CLASS_NAME, "getResourcePool", resourcePool);
		
		return resourcePool;
	}
	
	/**
	 * This method fetches the list of resourcePools from VSphere infrastructure
	 * 
	 * @return The List of ResourcePools
	 * @exception VMWareAPIClientException Error occurred communicating with the VMWare server.
	 * 
	 */
	@Override	
	public List<ResourcePool> getResourcePools() throws VMWareAPIClientException 
	{	
		logger.entering(CLASS_NAME, "getResourcePools");
		
		/* Get resourcePoolList from replication cache. */
		List<ResourcePool> resourcePools = replicator.getResourcePools();
		
		logger.exiting(CLASS_NAME, "getResourcePools", Integer.valueOf(resourcePools.size()));
		
		return resourcePools;
	}
	
	/**
	 * This method is used to retrieve a VMWare virtual machine with the specified unique identifier.
	 * @param uuid The unique virtual machine identifier
	 * 
	 * @return The virtual machine
	 * @exception VMWareAPIClientException An exception occurred communicating with the VMWare target.
	 */
	@Override
	public VirtualMachine getVirtualMachine(String uuid) throws VMWareAPIClientException {

		logger.entering(CLASS_NAME,"getVirtualMachine", uuid);
		
		if (uuid == null) {
			
			processIllegalArgumentException("getVirtualMachine", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}
		
		/* Get virtual machine from replication cache. */
		VirtualMachine vm = replicator.getVirtualMachine(uuid);
		
		logger.exiting(CLASS_NAME, "getVirtualMachine", vm);
		
		return vm;
	}
	
	/**
	 * This method fetches the list of virtual machines from VSphere infrastructure
	 * 
	 * @return The List of VirtualMachine
	 * @exception VMWareAPIClientException Error occurred communicating with the VMWare server.
	 * 
	 */
	@Override	
	public List<VirtualMachine> getVirtualMachines() throws VMWareAPIClientException {
		
		logger.entering(CLASS_NAME, "getVirtualMachines");
		
		/* Get vmList from replication cache. */
		List<VirtualMachine> vmList = replicator.getVirtualMachines();
		
		logger.exiting(CLASS_NAME, "getVirtualMachines", Integer.valueOf(vmList.size()));
		
		return vmList;
	}
	
	/**
	 * Pings the VMWare cloud by starting the replicator's listener.
	 * 
	 * @exception VMWareAPIClientException Error occurred communicating with the VMWare server.
	 */
	@Override
	public void pingCloud() throws VMWareAPIClientException {
		
		logger.entering(CLASS_NAME, "pingCloud");
		
		// This starts the listener of this client's replicator.
		replicator.startListener();
	
		logger.exiting(CLASS_NAME, "pingCloud");
	}
	
	/**
	 * This method initiates a power down cycle associated with a particular virtual machine.
	 * @param uuid The unique virtual machine identifier
	 * 
	 * @exception VMWareAPIClientException An exception occurred communicating with the VMWare target.
	 */
	@Override
	public void powerOffVirtualMachine(String uuid) throws VMWareAPIClientException
	{		
		logger.entering(CLASS_NAME, "powerOffVirtualMachine", uuid);
		
		if (uuid == null) {
			
			processIllegalArgumentException("powerOffVirtualMachine", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}
		
		/* Get virtual machine from replication cache. */
		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
		
		// A uuid with no managed object reference in the cache does nothing and raises no
		// exception.
		if (vmMOR != null) {
			/* Execute virtual machine method. */
			powerOffVirtualMachine(vmMOR);
		}
		
		logger.exiting(CLASS_NAME, "powerOffVirtualMachine");
	}
	
	/**
	 * 
	 * This is a helper method for powerOffVirtualMachine(uuid).
	 * @param vmMOR The managed object reference of the virtual machine
	 * 
	 * @exception VMWareAPIClientException An exception occurred communicating with the VMWare target.
	 **/
	private void powerOffVirtualMachine(ManagedObjectReference vmMOR) throws VMWareAPIClientException
	{	
		String vmMorName = replicator.getMorStringProperty(vmMOR, "name");
		Object vmMorPowerState = this.replicator.getVmMorPowerState(vmMOR);

		// Only a VM the cache reports as poweredOn is acted on. Any other state, including a null
		// or non-state value, returns quietly with no task and no exception.
		if ( (vmMorPowerState instanceof VirtualMachinePowerState ) && (vmMorPowerState == VirtualMachinePowerState.poweredOn)) {
			try {
				
				ServerConnection sc = this.replicator.getServerConnection();
				final int numPowerOffAttempts = 2;
				final long retryDelayMillis = 30000L;
	
				// At most two power-off tasks are submitted. A task that ends in any state other
				// than "error" leaves the loop at once, with no pause. If the first task errors,
				// or the service returns no task reference, the method waits 30 seconds and reads
				// the power state again before retrying. With no task reference on both attempts
				// there are two pauses, 60 seconds in all, and the method returns without an
				// exception.
				for (int a = 0; a < numPowerOffAttempts; a++) {
					
					ManagedObjectReference taskmor = sc.getService().powerOffVM_Task(vmMOR);

					if (taskmor != null) {
						TaskInfo info = null;
						info = this.replicator.waitTaskComplete(sc, taskmor, 250);
						String result = info.getState().getValue();
						/* If task does not result in an error, break from loop. */
						if ((result.equals("error") == false)) {
							break;
						}
						// Only the last attempt throws. An error on an earlier attempt falls
						// through to the pause and state check below. If the task carries no fault
						// detail, the message shows the literal text "null".
						if (a >= (numPowerOffAttempts - 1)) {
							/* If this is our final attempt, do not allow loop to iterate and throw exception. */
							String errorString = "null";
							LocalizedMethodFault mf = info.getError();
							if (mf != null) {
								errorString = mf.getLocalizedMessage();
							}
							VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.poweroffvm.failure.has.occurred", errorString, vmMorName);
							logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
							throw ve;
						}
					}
					/* Pause for retryDelayMillis */
					try {
						
						// The message is built only when FINEST is enabled. The delay is shown in
						// seconds, 30000 / 1000 = 30.
						if (Log.getInstance().isLoggable(Level.FINEST)) {
							StringBuilder msg = new StringBuilder();
							msg.append("A virtual machine power off attempt failed for ");
							msg.append(vmMorName);
							msg.append(". Waiting ");
							msg.append(retryDelayMillis / 1000);
							msg.append(" seconds before retrying...");
							Log.getInstance().finest(msg.toString());
						}
						// An interrupt ends this pause and the retry loop, and the interrupt
						// flag is set again for the caller.
						Thread.sleep(retryDelayMillis);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						break;
					}
						
					/* Now validate that the intended VM is now powered off and not in error state */
					vmMorPowerState = this.replicator.getVmMorPowerState(vmMOR);
					
					// The power state is read again after the pause. If the VM is now powered off,
					// the loop ends without submitting another task, even though the last task
					// reported an error.
					if ( (vmMorPowerState instanceof VirtualMachinePowerState ) && (vmMorPowerState == VirtualMachinePowerState.poweredOff)) {
						Log.getInstance().finest("After the power off retry delay period, the virtual machine powerState for " + vmMorName + " is now poweredOff.");
						break;
					} else {
						/* Before retrying this again initiate logging */
						Log.getInstance().finest("Attempting to power off virtual machine " + vmMorName + " again...");
					}
				}
			} catch (InvalidState e) {
				String errorString = e.getLocalizedMessage();
				VMWareAPIClientException ve = new VMWareAPIClientException(e,
						MESSAGES, "exception.invalid.state.poweroff.error", vmMorName, errorString);
				logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
				throw ve;
			} catch (RuntimeFault e) {
				String errorString = e.getLocalizedMessage();
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.poweroff.error", vmMorName, errorString);
				logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
				throw ve;
			} catch (TaskInProgress e) {		
				String errorString = e.getLocalizedMessage();
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.poweroff.error", vmMorName, errorString);
				logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
				throw ve;
			} catch (RemoteException e) {
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred");
				logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
				throw ve;
			}
		}
	}
	
	/**
	 * This method initiates a power on cycle associated with a particular virtual machine.
	 * @param uuid The unique virtual machine identifier
	 * 
	 * @exception VMWareAPIClientException An exception occurred communicating with the VMWare target.
	 */
	@Override
	public void powerOnVirtualMachine(String uuid) throws VMWareAPIClientException
	{	
		logger.entering(CLASS_NAME, "powerOnVirtualMachine", uuid);
		
		if (uuid == null) {
			
			processIllegalArgumentException("powerOnVirtualMachine", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}
		
		/* Get virtual machine from replication cache. */
		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
		
		// A uuid with no managed object reference in the cache does nothing and raises no
		// exception.
		if (vmMOR != null) {
			/* Execute virtual machine method. */
			powerOnVirtualMachine(vmMOR);
		}
		
		logger.exiting(CLASS_NAME, "powerOnVirtualMachine");
	}
	
	/**
	 * 
	 * This is a helper method for powerOnVirtualMachine(uuid).
	 * @param vmMOR The managed object reference of the virtual machine
	 * 
	 * @exception VMWareAPIClientException An exception occurred communicating with the VMWare target.
	 **/
	private void powerOnVirtualMachine(ManagedObjectReference vmMOR) throws VMWareAPIClientException
	{	
		String vmMorName = replicator.getMorStringProperty(vmMOR, "name");
		Object vmMorPowerState = this.replicator.getVmMorPowerState(vmMOR);

		// Only a VM the cache reports as poweredOff or suspended is acted on. A running VM, or a
		// null or non-state value, returns quietly with no task and no exception.
		if ( (vmMorPowerState instanceof VirtualMachinePowerState ) && ((vmMorPowerState == VirtualMachinePowerState.poweredOff) || (vmMorPowerState == VirtualMachinePowerState.suspended))) {
			try {
				
				ServerConnection sc = this.replicator.getServerConnection();
				final int numPowerOnAttempts = 2;
				final long retryDelayMillis = 30000L;
		
				// Same retry shape as power off: two attempts at most, a 30 second pause after an
				// errored or missing task, and a fresh power-state check before the second try.
				for (int a = 0; a < numPowerOnAttempts; a++) {
					
					ManagedObjectReference taskmor = sc.getService().powerOnVM_Task(vmMOR, null);

					if (taskmor != null) {
						TaskInfo info = null;
						info = this.replicator.waitTaskComplete(sc, taskmor, 250);
						String result = info.getState().getValue();
						/* If task does not result in an error, break from loop. */
						if ((result.equals("error") == false)) {
							break;
						}
						// Only the last attempt throws. An earlier error goes on to the pause and
						// state check. If no fault detail is present, the message shows the
						// literal text "null".
						if (a >= (numPowerOnAttempts - 1)) {
							/* If this is our final attempt, do not allow loop to iterate and throw exception. */
							String errorString = "null";
							LocalizedMethodFault mf = info.getError();
							if (mf != null) {
								errorString = mf.getLocalizedMessage();
							}
							VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.poweronvm.failure.has.occurred", errorString, vmMorName);
							logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
							throw ve;
						}
					}
		
					/* Pause for retryDelayMillis */
					try {
						
						if (Log.getInstance().isLoggable(Level.FINEST)) {
							StringBuilder msg = new StringBuilder();
							msg.append("A virtual machine power on attempt failed for ");
							msg.append(vmMorName);
							msg.append(". Waiting ");
							msg.append(retryDelayMillis / 1000);
							msg.append(" seconds before retrying...");
							Log.getInstance().finest(msg.toString());
						}
						Thread.sleep(retryDelayMillis);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						break;
					}

					/* Now validate that the intended VM is now powered on and not in an error state. */
					vmMorPowerState = this.replicator.getVmMorPowerState(vmMOR);
					
					// If the power on finished during the pause despite the error, this ends the
					// loop and no second task is submitted.
					if ( (vmMorPowerState instanceof VirtualMachinePowerState ) && (vmMorPowerState == VirtualMachinePowerState.poweredOn)) {
						Log.getInstance().finest("After the power on retry delay period, the virtual machine powerState for " + vmMorName + " is now poweredOn.");
						break;
					} else {
						/* Before retrying this again initiate logging */
						Log.getInstance().finest("Attempting to power on virtual machine " + vmMorName + " again...");
					}
				}
			} catch (FileFault e) {
				String errorString = e.getLocalizedMessage();
				VMWareAPIClientException ve = new VMWareAPIClientException(e,
						MESSAGES, "exception.file.fault.poweron.error", vmMorName, errorString);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (InsufficientResourcesFault e) {
				String errorString = e.getLocalizedMessage();
				VMWareAPIClientException ve = new VMWareAPIClientException(e,
						MESSAGES, "exception.insufficient.resources.fault.poweron.error", vmMorName, errorString);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (InvalidState e) {
				String errorString = e.getLocalizedMessage();
				VMWareAPIClientException ve = new VMWareAPIClientException(e,
						MESSAGES, "exception.invalid.state.poweron.error", vmMorName, errorString);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (RuntimeFault e) {
				String errorString = e.getLocalizedMessage();
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.poweron.error", vmMorName, errorString);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (TaskInProgress e) {		
				String errorString = e.getLocalizedMessage();
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.poweron.error", vmMorName, errorString);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (VmConfigFault e) {
				String errorString = e.getLocalizedMessage();
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.vm.config.fault.poweron.error", vmMorName, errorString);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (RemoteException e) {
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.connection.failure.has.occurred");
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			}
		}
	}
	
    /**
     * This method is used for graceful shutdown
     */
    public void shutdown()
    {
     	logger.entering(CLASS_NAME,"shutdown");
	
    	// This stops the listener of this client's replicator.
    	replicator.stopListener();
        
        logger.exiting(CLASS_NAME,"shutdown");   	
    }
    
    /**
     * Main method is used for bootstrap level testing.
     */
    public static void main(String[] args) {
    	
    	VMWareAPIClientByVim25Extended client = null;
    	// The null port goes to both the superclass and the replicator.
    	client = new VMWareAPIClientByVim25Extended("vcenter.example", "Administrator", "<password>", null);
    	
    	try {
	    	System.out.println("Authenticating with the server");
	    	client.pingCloud();
	    	
	    	// Runs 29 iterations of 60 seconds each, about 29 minutes, so the listener stays up.
	    	// The finally block then stops it even after an error.
	    	for (int i = 1; i < 30; ++i) {
	    		System.out.println("Going to sleep: #" + i);
	    		Thread.sleep(60000);
	    	}
    	} catch (Exception e) {
    		System.out.println("Error occurred testing VMWare API Client: " + e.getLocalizedMessage());
    		e.printStackTrace();
    	} finally {
    		client.shutdown();
    	}
    }
}
