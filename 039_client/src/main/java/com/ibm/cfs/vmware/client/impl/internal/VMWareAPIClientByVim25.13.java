package com.ibm.cfs.vmware.client.impl.internal;

import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.RESTClientException;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.FloatCalculateUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Cluster;
import com.ibm.cfs.vmware.client.resources.Datastore;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.ResourcePool;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.ManagedObjectReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * VMWareAPIClient backed by a VMWareReplicator. Capacity figures for a target are summed over the
 * hosts it resolves to.
 */
public class VMWareAPIClientByVim25 implements VMWareAPIClient {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String CLASS_NAME = VMWareAPIClientByVim25.class.getName();
	private static Logger logger = Log.getInstance();

	/**
	 * Every lookup in this class goes through the replicator, so it must be assigned before any
	 * method runs.
	 */
	private VMWareReplicator replicator = null;
	
	/**
	 * Deletes the ISO file that stores the user data of a virtual machine from its datastore folder.
	 * @param vmUuid the uuid of the virtual machine
	 * @param userDataIso the name of the user data ISO file
	 * @throws VMWareAPIClientException
	 */
	@Override
	public void deleteVMUserData(String vmUuid, String userDataIso) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "deleteVMUserData", vmUuid);
		if(vmUuid == null) {
			processIllegalArgumentException("deleteVMUserData", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));   //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(userDataIso == null) {
			processIllegalArgumentException("deleteVMUserData", MESSAGES.getString("log.severe.user.data.iso.is.null"));   //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// The VM reference is looked up before the VM existence check. It is used only to find the
		// datacenter.
		ManagedObjectReference vmMOR = this.replicator.getVmMorByUuid(vmUuid);
		VirtualMachine vm = this.getVirtualMachine(vmUuid);
		if(vm == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUuid); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
			throw ve;
		}
		
		String datacenterName = null;
		ManagedObjectReference dcMOR = VMWareAPIClientUtils.findDatacenterMorByChildMor(this.replicator.getServerConnection(), vmMOR);
		if(dcMOR != null) {
			datacenterName = this.replicator.getMorName(dcMOR);
		}
		String deleteFileName = new StringBuilder(String.valueOf(vm.getVmFileFolderName())).append(userDataIso).toString();
		String datastoreName = vm.getVmFileFolderDatastoreName();
		String folderName = vm.getVmFileFolderFolderName();
		
		logger.fine(new StringBuilder("Deleting file ").append(deleteFileName).append(" for virtual machine ").append(vm.getName()).append(" on datacenter ").append(datacenterName).toString());
		
		// The datastore path needs all three parts. A VM with no datacenter ancestor (dcMOR null)
		// ends here with an exception.
		if(datacenterName == null || datastoreName == null || folderName == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.file.transfer.target.error", vm.getName()); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
			throw ve;
		}
		
		try {
			VMWareHostClientByHttp httpClient = VMWareHostClientByHttp.createInstance(this.replicator.getServerConnection(), null, -1);
			
			Response response = httpClient.checkFileOnDatastore(userDataIso, datacenterName, datastoreName, folderName);
			
			// A file that is absent is not an error. The method logs it and returns normally.
			if(response.isNotFound()) {
				logger.fine(new StringBuilder("File ").append(deleteFileName).append(" not found for virtual machine ").append(vm.getName()).append(" on datacenter ").append(datacenterName).toString());
			}
			else if (response.isSuccessful() || response.getStatus() == 401) {
				response = httpClient.deleteFileOnDatastore(userDataIso, datacenterName, datastoreName, folderName);
				// A not-found answer to the delete counts as success, since the file is gone
				// either way.
				if(!response.isSuccessful() && !response.isNotFound()) {
					VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, 
																			   "exception.delete.file.from.datastore.response.error", deleteFileName, vm.getName(), //$NON-NLS-1$
																			   response.getStatus(), response.getEntity());
					logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
					throw ve;
				}
				// The datastore call is retried only while it answers 401. Waits are 1, 10, 20 and
				// 60 seconds, so up to four more attempts over about 91 seconds. Each attempt
				// builds a fresh HTTP client from the server connection. Any other failure status
				// throws at once.
				if (!response.isSuccessful() && response.getStatus() == 401) {
					/*
					 * Retry with increasing delays, recreating the HTTP client before each attempt.
					 */
					final long[] retryDelay = new long[]{ 1 * 1000, 10 * 1000, 20 * 1000, 60 * 1000 };
					boolean successfulResponse = false;
					for(int i = 0; i < retryDelay.length; i++) {
						// An interrupt only cuts the wait short and the attempt still runs.
						// Catching InterruptedException clears the thread's interrupted flag.
						try {
							Thread.sleep(retryDelay[i]);
						} 
						catch (InterruptedException e) {
							// Ignore
						}
						logger.fine(new StringBuilder("Retying failed request with ").append(retryDelay[i]).append("ms delay").toString());
						
						httpClient = VMWareHostClientByHttp.createInstance(this.replicator.getServerConnection(), null, -1);
						
						response = httpClient.deleteFileOnDatastore(userDataIso, datacenterName, datastoreName, folderName);
						if(!response.isSuccessful()) {
							if(!response.isSuccessful() && response.getStatus() == 401) {
								continue; // try again with the next timeout value
							}
							else {
								VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, 
																						   "exception.delete.file.from.datastore.response.error", deleteFileName, vm.getName(), //$NON-NLS-1$
																						   response.getStatus(), response.getEntity());
								logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
								throw ve;
							}
						}
						else {
							successfulResponse = true; // break out of the loop
							break;								
						}
					}
					// Reached only when every retry returned 401. The exception reports the status
					// and entity of the last response.
					if(!successfulResponse) {
						logger.fine("Userdata failed to delete after retry.");  //$NON-NLS-1$
						VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, 
								   											   "exception.delete.file.from.datastore.response.error", deleteFileName, vm.getName(), //$NON-NLS-1$
								   											   response.getStatus(), response.getEntity());
						logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
						throw ve;
					}
				}
			}
		}
		catch(RESTClientException e) {
			// All three transport failures map to the same message key and keep the original
			// exception as the cause.
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve =  new VMWareAPIClientException(e, MESSAGES, "exception.delete.file.from.datastore.error", deleteFileName, vm.getName(), message); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
			throw ve;
		}
		catch (ConnectionFailureException e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve =  new VMWareAPIClientException(e, MESSAGES, "exception.delete.file.from.datastore.error", deleteFileName, vm.getName(), message); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
			throw ve;
		} catch (URISyntaxException e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve =  new VMWareAPIClientException(e, MESSAGES, "exception.delete.file.from.datastore.error", deleteFileName, vm.getName(), message); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
			throw ve;
		}
		
		logger.exiting(CLASS_NAME, "deleteVMUserData");  //$NON-NLS-1$
	}
	
	/**
	 * Arguments come in groups of three: server host name, user id, password. Each group is
	 * connected and timed in turn.
	 */
	public static void main(String[] args) {
		if(args.length < 3) {
			System.out.println("Pass in the server hostname, userId, and password as args!"); //$NON-NLS-1$
			return;
		}
		// Only a warning. The run continues without a truststore property.
		if (System.getProperty("javax.net.ssl.trustStore") == null) { //$NON-NLS-1$
			System.out.println("Set the truststore file location as a VM arg: -Djavax.net.ssl.trustStore=\"${system_property:user.home}/.cfs/vmware.keystore\""); //$NON-NLS-1$
		}
		
		// Leftover arguments are ignored. For example, 7 arguments give 2 clients and the last one
		// is dropped.
		int numClients = args.length / 3;
		String[] users = new String[numClients];
		String[] vcenters = new String[numClients];
		String[] passwords = new String[numClients];
		
		int argIndex = 0;
		for(int clientIndex = 0; clientIndex < numClients && argIndex < args.length && (args.length - argIndex) >= 3; clientIndex++) {
			vcenters[clientIndex] = args[argIndex++];
			users[clientIndex] = args[argIndex++];
			passwords[clientIndex] = args[argIndex++];
		}
		
		for(int clientIndex = 0; clientIndex < numClients; clientIndex++) {
			System.out.println("--------------------------------------------------------------------"); //$NON-NLS-1$
			System.out.println(new StringBuilder("Creating connection to vCenter server ").append(vcenters[clientIndex]).append("....").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			Date start = new Date();
			try {
				VMWareAPIClientByVim25 client = new VMWareAPIClientByVim25(new VMWareAPIClientConfiguration(vcenters[clientIndex], users[clientIndex], passwords[clientIndex], null));
				Date end = new Date();
				System.out.println(new StringBuilder("Connection to vCenter server ").append(vcenters[clientIndex]).append(" established.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				// Whole seconds by integer division. For example, 2500 ms prints 2.
				System.out.println(new StringBuilder("Connection took = ").append((end.getTime() - start.getTime()) / 1000).append(" seconds.\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				
				System.out.println(new StringBuilder("Pinging server ").append(vcenters[clientIndex]).toString());//$NON-NLS-1$
				client.pingCloud();
				System.out.println("Done");//$NON-NLS-1$
				int count = 10;
				long total1 = 0, total2 = 0;
				for(int i = 0; i < count; i++){
					System.out.print(new StringBuilder().append(i+1).append(")\t").toString());//$NON-NLS-1$
					start = new Date();
					client.getHosts();
					end = new Date();
					long elapsed = end.getTime() - start.getTime();
					System.out.print(new StringBuilder().append(elapsed).append("\t").toString());//$NON-NLS-1$
					total1 += elapsed;
					
					start = new Date();
					client.getVirtualMachines();
					end = new Date();
					elapsed = end.getTime() - start.getTime();
					System.out.print(new StringBuilder().append(elapsed).append("\t").toString());//$NON-NLS-1$
					total2 += elapsed;
					// Running average of the gap between the getHosts and getVirtualMachines
					// timings, in milliseconds.
					System.out.println((total1-total2)/(i+1));
				}
				// Averages over the fixed count of 10 rounds, truncated to whole milliseconds.
				System.out.println(new StringBuilder().append("avg:\t").append(total1/count).append("\t").append(total2/count).toString());//$NON-NLS-1$
			}
			catch(VMWareAPIClientException e) {
				System.out.println(new StringBuilder("Error occurred testing VMWare API Client: ").append(e.getLocalizedMessage()).toString()); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getHyperVisorVersion() throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHyperVisorVersion");  //$NON-NLS-1$
		String hypervisorVersion = this.replicator.getHypervisorVersion();
		if (hypervisorVersion == null) {
			logger.fine("the hypervisorversion got from cloud is null");
		}

		return hypervisorVersion;
	}

	/**
	 * Never returns null. Targets other than a cluster, resource pool or host give an empty list,
	 * so every total below is then 0.
	 */
	private List<String> getHostIds(VMWareTarget target) {
		logger.entering(CLASS_NAME, "getHostIds");
		List<String> hostIds = null;
		if (target instanceof Cluster) {
			hostIds = ((Cluster) target).getHostIds();
		} else if (target instanceof ResourcePool) {
			hostIds = ((ResourcePool) target).getHostIds();
		} else if (target instanceof Host) {
			hostIds = new ArrayList<String>();
			hostIds.add(((Host) target).getId());
		}
		if (hostIds == null) {
			hostIds = new ArrayList<String>();
		}
		logger.exiting(CLASS_NAME, "getHostIds");
		return hostIds;
	}

	/**
	 * this method supports resource pool, cluster and host targets
	 */
	@Override
	public float getFreeCPU(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getFreeCPU");
		List<String> hostIds = this.getHostIds(target);
		float freeCPU = 0;
		for (String hostId : hostIds) {
			// Host ids that no longer resolve are skipped rather than failing the sum.
			Host host = this.getHost(hostId);
			if (host != null) {
				float usedCPU = host.getUsedCPU();
				// Free CPU per host is its CPU count minus the used CPU. For example, 8 CPUs with
				// 2.5 used adds 5.5.
				freeCPU += host.getNumerOfCpu() - usedCPU;
			}
		}
		return freeCPU;
	}
	/**
	 * this method supports resource pool, cluster and host targets
	 */
	@Override
	public float getFreeMEM(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getFreeMEM");
		List<String> hostIds = this.getHostIds(target);
		float freeMem = 0;
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				freeMem += host.getFreeMEM();
			}
		}
		return freeMem;
	}
	/**
	 * this method supports resource pool, cluster and host targets
	 */
	@Override
	public float getFreeDISK(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getFreeDISK");
		List<String> hostIds = this.getHostIds(target);
		float freeDisk = 0;
		// A set, so a datastore reached through several hosts is summed once, as far as Datastore
		// equality matches them.
		Set<Datastore> dataStoreSet = new HashSet<Datastore>();
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				dataStoreSet.addAll(host.getDatastores());
			}
		}
		for (Datastore datastore : dataStoreSet) {
			freeDisk += datastore.getFreeSpace();
		}
		return freeDisk;
	}
	/**
	 * this method supports resource pool, cluster and host targets
	 */
	@Override
	public float getTotalCPU(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getTotalCPU");
		List<String> hostIds = this.getHostIds(target);
		float totalCpu = 0;
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				totalCpu = FloatCalculateUtils.add(totalCpu, host.getNumerOfCpu());
			}
		}
		return totalCpu;
	}

	@Override
	public long getTotalCPUCycle(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getTotalCPUCycle");
		List<String> hostIds = this.getHostIds(target);
		long totalCpuCycles = 0;
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				// Summed as a long, in the units Host reports, so totals are not rounded the way
				// the float totals are.
				totalCpuCycles += host.getTotalCpuCycles();
			}
		}
		return totalCpuCycles;
	}
	/**
	 * this method supports resource pool, cluster and host targets
	 */
	@Override
	public float getTotalMEM(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getTotalMEM");
		List<String> hostIds = this.getHostIds(target);
		float totalMem = 0;
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				totalMem = FloatCalculateUtils.add(host.getMemorySize(), totalMem);
			}
		}
		return totalMem;
	}

	@Override
	public float getTotalDISK(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getTotalDISK");
		List<String> hostIds = this.getHostIds(target);
		// Same deduplication as getFreeDISK: capacity is summed per distinct datastore, not per
		// host.
		Set<Datastore> dataStoreSet = new HashSet<Datastore>();
		float totalDisk = 0;
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				dataStoreSet.addAll(host.getDatastores());
			}
		}
		for (Datastore datastore : dataStoreSet) {
			totalDisk += datastore.getCapacity();
		}
		return totalDisk;
	}

	@Override
	public String getVMTarget(VirtualMachine vm) throws VMWareAPIClientException {
		if (vm == null) {
			return null;
		}
		ResourcePool rp = this.getResourcePoolOfVirtualMachine(vm.getUuid());
		if (rp == null) {
			return null;
		}
		return this.getRootTargetOfResourcePool(rp.getId());
	}

	private String getRootTargetOfResourcePool(String resourcePoolId) throws VMWareAPIClientException {
		// Climbs the parent chain until it reaches a cluster or a standalone compute resource. Any
		// other parent is treated as a further resource pool id and looked up again. If the
		// cluster is not found, the compute-resource check is skipped and the climb continues.
		ManagedObjectReference subMOR = this.replicator.getMorByTypeId("ResourcePool", resourcePoolId);
		ManagedObjectReference parMOR = this.replicator.getMorParent(subMOR);
		if ("ClusterComputeResource".equals(parMOR.getType())) {
			Cluster cluster = this.getCluster(parMOR.getValue());
			if (cluster != null) {
				return cluster.getId();
			}
		}
		if ("ComputeResource".equals(parMOR.getType())) {
			ManagedObjectReference hostMOR = this.replicator.getMorHost(parMOR);
			Host host = this.getHost(hostMOR.getValue());
			if (host != null) {
				return host.getId();
			}
		}
		// Each call goes one level up, so the depth equals the number of nested resource pools.
		return this.getRootTargetOfResourcePool(parMOR.getValue());
	}

	@Override
	public List<String> getHostVMs(String hostId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHostVMs");
		List<String> vms = this.replicator.getHostVms(hostId);
		logger.exiting(CLASS_NAME, "getHostVMs", vms.size());
		return vms;
	}

	@Override
	public String getUuidByVmId(String vmId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getUuidByVmId");
		ManagedObjectReference mor = this.replicator.getMorByTypeId("VirtualMachine", vmId);
		logger.exiting(CLASS_NAME, "getUuidByVmId");
		return this.replicator.getVmMorUuid(mor);
	}

	@Override
	public List<String> getResoucePoolVMs(String rpId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getResourcePoolVMs");
		List<String> vms = this.replicator.getResourcePoolVms(rpId);
		logger.exiting(CLASS_NAME, "getResourcePoolVMs", vms.size());
		return vms;
	}

	@Override
	public Host getHostByVsCloudID(String vsCloudID) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHostByVsCloudID");
		Host host = null;
		// Returns null when no VM has this uuid.
		ManagedObjectReference vmMor = this.replicator.getVmMorByUuid(vsCloudID);
		if(vmMor!=null){
		ManagedObjectReference hostMor = this.replicator.getVmMorHost(vmMor);
		host = this.replicator.getHost(hostMor.getValue());
		}
		logger.exiting(CLASS_NAME, "getHostByVsCloudID");
		return host;
	}
	
	@Override
	public boolean isHostInMantenance(String hostId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "isHostInMantenance");
		boolean isMaintenance = this.replicator.isHostInMaintenance(hostId);
		logger.exiting(CLASS_NAME, "isHostInMantenance");
		return isMaintenance;
	}
}
