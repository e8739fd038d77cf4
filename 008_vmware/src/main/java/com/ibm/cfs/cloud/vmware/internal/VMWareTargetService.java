/*
 * Turns hosts, clusters and resource pools read through the VMware API client into
 * DeploymentTarget records that carry state, capacity, usage, parent and child links. The three
 * convert methods do the mapping and are shared by every public lookup; capacity is scaled by CPU
 * and memory overcommit ratios read from configuration when the service is constructed. Used CPU
 * and memory are summed from the non-template virtual machines under a target. Lookups by id try
 * host, then resource pool, then cluster. Client failures are logged and turned into null results,
 * except in the deployment-target methods, which rethrow them as CloudException.
 */
package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.FloatCalculateUtils;
import com.ibm.cfs.util.PropertiesUtils;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Cluster;
import com.ibm.cfs.vmware.client.resources.Datastore;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.ResourcePool;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VMWareTargetService implements CloudTargetService {
	/**
	 * Divisor applied twice to datastore sizes, so a capacity of 2097152 is reported as 2.
	 */
	private static final int KILO = 1024;

	private VMWareCloud cloud;

	/**
	 * Shared by all instances and by the static initOverCommitRatio.
	 */
	private static Logger logger = Log.getInstance();
	private static final String CLASS_NAME = VMWareTargetService.class
			.getName();

	private VMWareAPIClient vmwareApiClient;

	/**
	 * Resolves the message keys used for warnings and for the texts of thrown exceptions.
	 */
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

	private final static String VMWARE_CPU_OVERCOMMIT = "com.ibm.cfs.vmware.overcommit.cpu"; //$NON-NLS-1$
	private final static String VMWARE_MEMORY_OVERCOMMIT = "com.ibm.cfs.vmware.overcommit.memory"; //$NON-NLS-1$
	private static final float DEFAULT_OVERCOMMIT_RATE = 1.0f;
	/**
	 * Static, so they are shared by every instance; each constructor call reloads them from
	 * configuration, and the last one wins.
	 */
	private static float cpuOverCommitRatio;
	private static float memoryOverCommitRatio;

	/**
	 * The client is taken from the cloud once and reused by every lookup; the ratios must be
	 * loaded before any convert method runs, because those methods multiply by them.
	 */
	public VMWareTargetService(VMWareCloud cloud) {
		this.cloud = cloud;
		this.vmwareApiClient = cloud.getVMWareAPIClient();
		initOverCommitRatio();
	}
	
	/*
	 * Set up Overcommit ratios from configuration files.
	 */
	private static void initOverCommitRatio() {
		// Both keys are read from the cloud configuration; a missing or empty value is replaced
		// below by the default of 1.0 and a warning is logged.
		String cpuOverCommit = ConfigFileManager.getInstance().cloudConfig().getProperty(VMWARE_CPU_OVERCOMMIT);
		String memoryOverCommit = ConfigFileManager.getInstance().cloudConfig().getProperty(VMWARE_MEMORY_OVERCOMMIT);

		if (StringUtils.isEmpty(cpuOverCommit)) {
			logger.warning(MESSAGES.getDetailedMessage(
					"log.warning.vmware.target.overcommit.properties.not.configured", //$NON-NLS-1$
					new Object[]{VMWARE_CPU_OVERCOMMIT, Float.valueOf(DEFAULT_OVERCOMMIT_RATE)}));
			cpuOverCommit = Float.toString(DEFAULT_OVERCOMMIT_RATE);
		}
		if (StringUtils.isEmpty(memoryOverCommit)) {
			logger.warning(MESSAGES.getDetailedMessage(
					"log.warning.vmware.target.overcommit.properties.not.configured", //$NON-NLS-1$
					new Object[]{VMWARE_MEMORY_OVERCOMMIT, Float.valueOf(DEFAULT_OVERCOMMIT_RATE)}));
			memoryOverCommit = Float.toString(DEFAULT_OVERCOMMIT_RATE);
		}
		// Values that do not parse also fall back to 1.0, with the cannot-parse message logged for
		// the key, so a ratio of 1.0 leaves totals equal to physical capacity.
		cpuOverCommitRatio = PropertiesUtils.getPropertyFloatValue(MESSAGES,
				"log.vmware.warning.target.overcommit.properties.cannot.parse", //$NON-NLS-1$
				VMWARE_CPU_OVERCOMMIT, cpuOverCommit,
				DEFAULT_OVERCOMMIT_RATE);
		memoryOverCommitRatio = PropertiesUtils
				.getPropertyFloatValue(
						MESSAGES,
						"log.vmware.warning.target.overcommit.properties.cannot.parse", VMWARE_MEMORY_OVERCOMMIT, memoryOverCommit, DEFAULT_OVERCOMMIT_RATE); //$NON-NLS-1$

	}

	/**
	 * Builds a host target; returns null if the hypervisor version cannot be read, so callers must
	 * expect null.
	 */
	protected DeploymentTarget hostConvert2Target(Host host) {
		logger.entering(CLASS_NAME, "hostConvert2Target");
		DeploymentTarget target = new DeploymentTarget();// for host
		target.setName(host.getName());
		target.setType(VMWareTargetType.HOST);
		target.setHypervisorType(Deployable.Hypervisor.VMware);
		target.setArchitecture(VirtualServer.Architecture.x86);
		try {
			target.setHypervisorVersion(vmwareApiClient.getHyperVisorVersion());
		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING, "can't get hypervisor version", e);
			return null;
		}
		target.setId(host.getId());
		target.setDeployable(true);
		// set parent of host
		if (host.getParentClusterId() != null) {
			target.setParent(new DeploymentTarget(
					this.cloud.getCloudInfo(),
					host.getParentClusterId()));
		}
		target.setType(VMWareTargetType.HOST);
		// Children are references holding only the resource pool ids, not loaded targets.
		for (String rp : host.getChildrenRPIds()) {
			target.addChild(new DeploymentTarget(this.cloud.getCloudInfo(),
					rp));
		}
		// Only powered on and powered off are mapped; any other power state becomes NOT_AVAILABLE.
		switch (host.getPowerState()) {
		case POWERED_ON:
			target.setState(DeploymentTarget.ResourceState.ACTIVE);
			break;
		case POWERED_OFF:
			target.setState(DeploymentTarget.ResourceState.STOPPED);
			break;
		default:
			target.setState(DeploymentTarget.ResourceState.NOT_AVAILABLE);
			break;
		}

		// set up usedCPU and used Memory 
		setTargetUsedCPUAndMem(host, target);

		// Total capacity is physical capacity times the overcommit ratio, for example 8 CPUs with
		// a ratio of 1.5 gives a total of 12.
		target.setTotalCPU(FloatCalculateUtils.mul(host.getNumerOfCpu(), cpuOverCommitRatio));
		target.setPhysicalCPU(host.getNumerOfCpu());
		target.setTotalMEM(FloatCalculateUtils.mul(host.getMemorySize(), memoryOverCommitRatio));
		target.setPhysicalMEM(host.getMemorySize());

		// set disk for host
		float freeDisk = 0, totalDisk = 0;
		// Free space and capacity are summed over every datastore of the host; a host with no
		// datastores reports zero disk.
		for (Datastore datastore : host.getDatastores()) {
			freeDisk += datastore.getFreeSpace();
			totalDisk += datastore.getCapacity();
		}
		target.setTotalDISK(totalDisk / KILO / KILO);
		target.setPhysicalDISK(totalDisk / KILO / KILO);
		// Used disk is total minus free after both are scaled, for example capacity 10 and free 4
		// after scaling gives 6 used.
		target.setUsedDISK(target.getTotalDISK() - freeDisk / KILO / KILO);
		target.setCloudInfo(this.cloud.getCloudInfo());
		target.setTimeStamp(new Date());

		return target;
	}

	/**
	 * Builds a cluster target; any client failure, not just the version lookup, makes it return
	 * null.
	 */
	protected DeploymentTarget clusterConvert2Target(Cluster cluster) {
		logger.entering(CLASS_NAME, "clusterConvert2Target");

		DeploymentTarget target = new DeploymentTarget();
		target = new DeploymentTarget();
		// Occurrences of "%2f" in the name are turned back into "/".
		target.setName(cluster.getName().replaceAll("%2f", "/")); //$NON-NLS-1$ //$NON-NLS-2$
		target.setType(VMWareTargetType.CLUSTER);
		target.setHypervisorType(Deployable.Hypervisor.VMware);
		target.setArchitecture(VirtualServer.Architecture.x86);
		// GRAY and GREEN both count as ACTIVE, RED is ERROR and YELLOW is WARNING.
		switch (cluster.getStatus()) {
		case GRAY:
		case GREEN:
			target.setState(DeploymentTarget.ResourceState.ACTIVE);
			break;
		case RED:
			target.setState(DeploymentTarget.ResourceState.ERROR);
			break;
		case YELLOW:
			target.setState(DeploymentTarget.ResourceState.WARNING);
			break;
		default:
			target.setState(DeploymentTarget.ResourceState.NOT_AVAILABLE);
			break;
		}

		try {
			target.setHypervisorVersion(vmwareApiClient.getHyperVisorVersion());
			// Physical CPU, memory and disk come from the client, which computes them for the
			// whole cluster; the totals below are derived from these values, so they must be set
			// first.
			target.setPhysicalCPU(vmwareApiClient.getTotalCPU(cluster));
			target.setPhysicalMEM(vmwareApiClient.getTotalMEM(cluster));
			// set disk for cluster
			target.setPhysicalDISK(vmwareApiClient.getTotalDISK(cluster)/KILO/KILO);
			
			target.setTotalCPU(FloatCalculateUtils.mul(target.getPhysicalCPU(), cpuOverCommitRatio));
			target.setTotalMEM(FloatCalculateUtils.mul(target.getPhysicalMEM(), memoryOverCommitRatio));
			// Disk is not overcommitted, so total equals physical.
			target.setTotalDISK(target.getPhysicalDISK());
			
			// set up usedCPU and used Memory 
			setTargetUsedCPUAndMem(cluster, target);
			target.setUsedDISK(target.getTotalDISK() - vmwareApiClient.getFreeDISK(cluster)/KILO/KILO);
			
		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING, "can't get hypervisor version", e);
			return null;
		}
		target.setId(cluster.getId());
		target.setCloudInfo(this.cloud.getCloudInfo());
		target.setDeployable(true);
		// Resource pool references are added before host references; both hold only ids.
		for (String rpId : cluster.getChildrenRPIds()) {
			target.addChild(new DeploymentTarget(this.cloud.getCloudInfo(),
					rpId));
		}
		for (String hostId : cluster.getHostIds()) {
			target.addChild(new DeploymentTarget(this.cloud.getCloudInfo(),
					hostId));
		}
		target.setTimeStamp(new Date());
		return target;
	}

	/**
	 * Builds a resource pool target, returning null on any client failure; a pool always gets a
	 * parent reference from its parent id.
	 */
	protected DeploymentTarget poolConvert2Target(ResourcePool resourcePool) {
		logger.entering(CLASS_NAME, "poolConvert2Target");
		DeploymentTarget target = new DeploymentTarget();// init DT
		target.setName(resourcePool.getName().replaceAll("%2f", "/")); //$NON-NLS-1$ //$NON-NLS-2$
		target.setType(VMWareTargetType.RESOURCE_POOL);
		target.setHypervisorType(Deployable.Hypervisor.VMware);
		target.setArchitecture(VirtualServer.Architecture.x86);
		target.setId(resourcePool.getId());
		target.setCloudInfo(this.cloud.getCloudInfo());
		// Same status mapping as for clusters.
		switch (resourcePool.getStatus()) {
		case GRAY:
		case GREEN:
			target.setState(DeploymentTarget.ResourceState.ACTIVE);
			break;
		case RED:
			target.setState(DeploymentTarget.ResourceState.ERROR);
			break;
		case YELLOW:
			target.setState(DeploymentTarget.ResourceState.WARNING);
			break;
		default:
			target.setState(DeploymentTarget.ResourceState.NOT_AVAILABLE);
			break;
		}

		try {

			target.setHypervisorVersion(vmwareApiClient.getHyperVisorVersion());
			// A CPU limit of -1 means none is set; any other value caps the pool's CPU count in
			// proportion to the cycles it may use.
			if(resourcePool.getCpuAllocation().getLimit()>-1)
			{
				
				// Example: limit 4000, total cycles 16000 and 8 CPUs gives 8 * 4000 / 16000 = 2
				// CPUs.
				BigDecimal limitCycle=new BigDecimal(resourcePool.getCpuAllocation().getLimit());
				BigDecimal totalCycle=new BigDecimal(vmwareApiClient.getTotalCPUCycle(resourcePool));
				BigDecimal totalCPU=new BigDecimal(vmwareApiClient.getTotalCPU(resourcePool));
				// The quotient keeps 20 decimal places, rounded half up, before narrowing to
				// float. A zero totalCycle leaves the pool's full CPU count.
				target.setPhysicalCPU(totalCycle.signum()==0 ? totalCPU.floatValue()
						: totalCPU.multiply(limitCycle).divide(totalCycle,20,BigDecimal.ROUND_HALF_UP).floatValue());
							}
			else
			{
				// With no limit the pool gets the full CPU count reported for it.
				target.setPhysicalCPU(vmwareApiClient.getTotalCPU(resourcePool));
			}
			
			// A memory limit other than -1 is used directly as physical memory; otherwise the
			// pool's total memory from the client is used.
			target.setPhysicalMEM(resourcePool.getMemoryAllocation().getLimit()>-1?resourcePool.getMemoryAllocation().getLimit()
					:vmwareApiClient.getTotalMEM(resourcePool));
			target.setPhysicalDISK(vmwareApiClient.getTotalDISK(resourcePool)/KILO/KILO);
			// Totals are derived from the limited physical values, so overcommit applies on top of
			// the pool limits.
			target.setTotalCPU(FloatCalculateUtils.mul(target.getPhysicalCPU(), cpuOverCommitRatio));
			target.setTotalMEM(FloatCalculateUtils.mul(target.getPhysicalMEM(), memoryOverCommitRatio));
			target.setTotalDISK(target.getPhysicalDISK());
			// set up usedCPU and used Memory 
			setTargetUsedCPUAndMem(resourcePool, target);
			target.setUsedDISK(target.getTotalDISK() - vmwareApiClient.getFreeDISK(resourcePool)/KILO/KILO);
		} catch (VMWareAPIClientException e) {

			logger.log(Level.WARNING,
					"can't parse system pool successfully", e);
			return null;
		}
		target.setDeployable(true);
		target.setParent(new DeploymentTarget(this.cloud.getCloudInfo(),
				resourcePool.getParentId()));

		for (String rpId : resourcePool.getChildrenRPIds()) {
			target.addChild(new DeploymentTarget(this.cloud.getCloudInfo(),
					rpId));
		}
		target.setTimeStamp(new Date());
		return target;
	}
	/**
	 * This method calls vsphere api client to discover servers within the
	 * specific cloud.
	 * 
	 * @return List<DeploymentTarget> (at this point of time, each
	 *         DeploymentTarget will not have its children)
	 * @throws UnsupportedOperationException
	 **/
	public List<DeploymentTarget> getTargets()
			throws UnsupportedOperationException {
		// Hosts, clusters and non-root resource pools are converted in that order; a failed
		// conversion adds a null entry rather than skipping it.
		logger.entering(CLASS_NAME, "getTargets");
		List<DeploymentTarget> targets = new ArrayList<DeploymentTarget>();
		DeploymentTarget tmpTarget = null;
		List<Host> tmpHosts = null;
		List<Cluster> clusters = null;
		List<ResourcePool> resourcePools = null;

		try {
			tmpHosts = vmwareApiClient.getHosts();
			clusters = vmwareApiClient.getClusters();
			resourcePools = vmwareApiClient.getResourcePools();

		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING,
					"can't find targets from cloud (vmware)", e);
			// If any of the three list calls fails, no partial list is returned.
			return null;
		}

		for (Host host : tmpHosts) {
			tmpTarget = hostConvert2Target(host);
			targets.add(tmpTarget);
		}

		for (Cluster cluster : clusters) {
			tmpTarget = clusterConvert2Target(cluster);
			targets.add(tmpTarget);
		}

		for (ResourcePool resourcePool : resourcePools) {
			// Root-level pools are left out of the list.
			if (resourcePool.isRootLevel()) {
				continue;
			}
			tmpTarget = poolConvert2Target(resourcePool);
			targets.add(tmpTarget);
		}
		return targets;
	}

	/**
	 * Returns the currently mapped VSphere deployment targets for a given
	 * cloudId.
	 * 
	 * @param cloudId
	 *            a valid VMware cloud ID
	 * @return The list of deployment targets, or null if the cloud ID does
	 *         not match this cloud
	 */
	public List<DeploymentTarget> getTargets(String cloudId) {

		// cloudId must be non-null, since equals is called on it; ids of other clouds give null.
		if (cloudId.equals(this.cloud.getId())) {
			return getTargets();
		}
		return null;
	}

	/**
	 * * This method will get the target by input cloud Id. Its children are
	 * only referenced by id, not fully loaded.
	 * 
	 * @param targetCloudID
	 * @return DeploymentTarget with unloaded children
	 */
	@Override
	public DeploymentTarget getTargetByCloudId(String targetCloudID) {
		// A null id fails here before any client call; an unknown id or a lookup failure returns
		// null.
		Assertions.assertNotNull(String.class, "targetCloudId", targetCloudID);// throw
																				// illegal
																				// exception

		VMWareTarget vmwareTarget = getVMWareTargetById(targetCloudID);
		if (vmwareTarget == null) {
			logger.log(Level.WARNING,
					"can't find target according to target id");
			return null;
		}
		return createTargetWithChildren(vmwareTarget);
	}

	/**
	 * Get deployment target and also with its virtual servers
	 * 
	 * @param targetCloudID
	 *            vmware target cloud id (host id, cluster id, resourcepool id)
	 * @return the vmware target
	 */
	public DeploymentTarget getTargetWithVirtualServers(String targetCloudID) {
		// check the id is valid or not
		Assertions.assertNotNull(String.class, "targetCloudId", targetCloudID);// throw

		// Find out the target is a host/cluster/resourcePool
		VMWareTarget vmwareTarget = getVMWareTargetById(targetCloudID);
		// The lookup and conversion both happen first; either one failing returns null before VMs
		// are read.
		DeploymentTarget target = vmwareTarget == null ? null : createTargetWithChildren(vmwareTarget);
		if (target == null) {
			logger.log(Level.WARNING,
					"can't find target according to target id");
			return null;
		}

		try {
			if (vmwareTarget != null) {
				// For a host, the VM ids come straight from that host.
				if (vmwareTarget.getType().equals(VMWareTarget.TargetType.HOST)) {
					List<String> vms = vmwareApiClient.getHostVMs(vmwareTarget
							.getId());
					for (String vm : vms) {
						target.addVirtualServer(vm);
					}
					return target;
				} else if (vmwareTarget.getType().equals(VMWareTarget.TargetType.CLUSTER)) {
					// For a cluster, the VM ids of each member host are added in host order.
					List<String> hostIds = ((Cluster) vmwareTarget)
							.getHostIds();
					for (String id : hostIds) {
						List<String> vms = vmwareApiClient.getHostVMs(id);
						for (String vm : vms) {
							target.addVirtualServer(vm);
						}
					}
					return target;
				} else if (vmwareTarget.getType().equals(
						VMWareTarget.TargetType.RESOURCE_POOL)) {
					// For a pool, the VM ids come from the pool itself rather than from its hosts.
					List<String> vms = vmwareApiClient
							.getResoucePoolVMs(vmwareTarget.getId());
					for (String vm : vms)
						target.addVirtualServer(vm);
					return target;
				}
			}
		} catch (VMWareAPIClientException e) {
			// A client failure keeps the VMs added so far and still returns the target.
			logger.log(Level.WARNING, "can't find vms for the target.", e);
		}

		return target;
	}

	/**
	 * * This method will get the target by parent id and replace its children
	 * with the targets loaded by their ids.
	 * 
	 * @param targetCloudID
	 * @return DeploymentTarget
	 */

	public DeploymentTarget getTargetWithChildren(String targetCloudID) {

		// first get the parent or root of the tree.
		DeploymentTarget target = getTargetByCloudId(targetCloudID);
		// Each child reference is replaced by a target loaded with getTargetByCloudId; that loaded
		// target still holds only references to its own children, so one level is resolved.
		if (target == null) {
			return null;
		}
		// recreate the targets' child list with the loaded children.
		ArrayList<DeploymentTarget> list = new ArrayList<DeploymentTarget>();
		for (DeploymentTarget old : target.getChildrenList()) {
			DeploymentTarget newChild = getTargetByCloudId(old.getId());
			list.add(newChild);
			target.deleteChild(old);
		}
		for (DeploymentTarget newChild : list) {
			target.addChild(newChild);
		}
		return target;
	}

	/**
	 * Finds the host running the given virtual server and converts it; null if there is no such
	 * host or the lookup fails.
	 */
	public DeploymentTarget getTargetByVsID(String vsCloudID) {
		try {
			Host host = vmwareApiClient.getHostByVsCloudID(vsCloudID);
			if (host == null)
				return null;
			else {
				return hostConvert2Target(host);
			}
		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING, "can't find the vm target.", e);
		}
		return null;
	}

	public List<DeploymentTarget> getDeploymentTargets(String imageId, boolean withCapacityLoad) {
		logger.entering(CLASS_NAME, "getDeploymentTargets", imageId); //$NON-NLS-1$
		// A null imageId throws IllegalArgumentException through the helper, which never returns.
		if(imageId == null){
			processIllegalArgumentException("getDeploymentTargets", "log.severe.image.id.is.null", Locale.getDefault()); //$NON-NLS-1$//$NON-NLS-2$
		}
		List<DeploymentTarget> targets = new ArrayList<DeploymentTarget>();
		List<VMWareTarget> vmwareTargets = null;
		try{
			// Client failures are wrapped in CloudException and rethrown instead of returning
			// null.
			vmwareTargets = this.vmwareApiClient.getCompatibleVMWareTargets(imageId);
			if(vmwareTargets.size() > 0){
				for(VMWareTarget vmwareTarget : vmwareTargets){
						targets.add(createDeploymentTarget(vmwareTarget));
					}
			}else{
				// No compatible targets gives an empty list plus a warning, not an exception.
				logger.warning(MESSAGES.getString("log.warning.no.deployment.targets.found", new Object[]{imageId})); //$NON-NLS-1$
			}
		
		} catch (VMWareAPIClientException ve){
			CloudException ce = new CloudException(ve, MESSAGES, "exception.error.getting.deployment.targets", new Object[]{ ve.getLocalizedMessage() }); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "getDeploymentTargets", ce); //$NON-NLS-1$
			throw ce;
		}
		logger.exiting(CLASS_NAME, "getDeploymentTargets", targets); //$NON-NLS-1$
		return targets;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.CloudTargetService#getDeploymentTarget(java.lang.String)
	 */
	@Override
	public DeploymentTarget getDeploymentTarget(String targetId) {
		logger.entering(CLASS_NAME, "getDeploymentTarget", targetId); //$NON-NLS-1$
		DeploymentTarget target = null;
		List<Host> hosts = null;
		// Null targetId throws IllegalArgumentException; the else branch holds all the lookups.
		if(targetId == null){
			processIllegalArgumentException("getDeploymentTarget", "log.severe.target.id.is.null", Locale.getDefault()); //$NON-NLS-1$//$NON-NLS-2$
		}else{
			try{
				hosts = new ArrayList<Host>();
				// The id is tried as a host first; for a host, network and CPU/memory deployment
				// properties both come from that single host.
				Host host = this.vmwareApiClient.getHost(targetId);
				if(host != null){
					target = createDeploymentTarget(host);
					hosts.add(host);
					if(target != null){
						target.setDeploymentProperties(
								NetworkCustomizer.getNetworksOnHosts(hosts));
						target.getAvailableDeploymentProperties().addAll(
								CPUandMemoryCustomizer.getTargetDeploymentProperties(host));
					}
				}else{
					// The id is then tried as a pool, then as a cluster; either way the member
					// hosts are collected by id, and hosts the client cannot find are skipped.
					ResourcePool pool = this.vmwareApiClient.getResourcePool(targetId);
					List<String> hostIds = new ArrayList<String>();
					if(pool != null){
						target = createDeploymentTarget(pool);		
						hostIds = pool.getHostIds();
					}else{
						Cluster cluster = this.vmwareApiClient.getCluster(targetId);
						if(cluster != null){
							target = createDeploymentTarget(cluster);	
							hostIds = cluster.getHostIds();
						}
					}
					  // Networks are collected across all member hosts, while CPU and memory
					  // properties are taken from the first host only.
					  if(hostIds != null && hostIds.size() > 0){
						for(String hostId : hostIds){
							host = this.vmwareApiClient.getHost(hostId);
							if(host != null){
								hosts.add(host);
							}
						}
						if(hosts.size() > 0 && target != null){
							target.setDeploymentProperties(
									NetworkCustomizer.getNetworksOnHosts(hosts));
							target.getAvailableDeploymentProperties().addAll(
									CPUandMemoryCustomizer.getTargetDeploymentProperties(hosts.get(0)));
						}
					}
				}
				
				// No host found, whether the id matched nothing or a pool or cluster has no
				// resolvable hosts, throws CloudException even when a target was built.
				if(hosts.isEmpty()){					
					throw new CloudException(MESSAGES, "exception.target.could.not.find.host",  //$NON-NLS-1$
							new Object[]{targetId});
				}				
			}catch (VMWareAPIClientException ve){
				CloudException ce = new CloudException(ve, MESSAGES, "exception.error.getting.deployment.targets", new Object[]{ ve.getLocalizedMessage() }); //$NON-NLS-1$
				logger.throwing(CLASS_NAME, "getDeploymentTarget", ce); //$NON-NLS-1$
				throw ce;
			}
			
		}
		logger.exiting(CLASS_NAME, "getDeploymentTarget", target); //$NON-NLS-1$
		return target;		
	}
	
	/**
	 * The bare target with only id and name is returned for a type other than the three handled;
	 * for those three it is replaced by the converted target, which may be null.
	 */
	private DeploymentTarget createDeploymentTarget(VMWareTarget vmwareTarget){
		DeploymentTarget target = new DeploymentTarget();
		target.setId(vmwareTarget.getId());
		target.setName(vmwareTarget.getName());
		if(vmwareTarget.getType() == VMWareTarget.TargetType.CLUSTER){
			target = clusterConvert2Target((Cluster)vmwareTarget);
		}else if(vmwareTarget.getType() == VMWareTarget.TargetType.RESOURCE_POOL){
			target = poolConvert2Target((ResourcePool)vmwareTarget);
		} else if(vmwareTarget.getType() == VMWareTarget.TargetType.HOST){
			target = hostConvert2Target((Host)vmwareTarget);
		}
		
		return target;
	}
	
	/**
	 * Resolves the VM, then the id of the target it belongs to, and loads that target through
	 * getDeploymentTarget, so the same host rules and exceptions apply.
	 */
	public DeploymentTarget getDeploymentTargetByDeploymentId(String deploymentId){
		DeploymentTarget dt = null;
		try{
			VirtualMachine vm = vmwareApiClient.getVirtualMachine(deploymentId);
			String rootId = vmwareApiClient.getVMTarget(vm);
			dt = getDeploymentTarget(rootId);
			
		} catch (VMWareAPIClientException ve){
			CloudException ce = new CloudException(ve, MESSAGES, "exception.error.getting.deployment.target", new Object[]{ ve.getLocalizedMessage() }); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "getDeploymentTargetByDeploymentId", ce); //$NON-NLS-1$
			throw ce;
		}
		
		return dt;
	}
	/**
	 * The severe log uses the default message lookup, while the exception text uses the given
	 * locale; the method always throws.
	 */
	private void processIllegalArgumentException(String methodName, String msgKey, Locale locale){
		logger.severe(MESSAGES.getString(msgKey));
		IllegalArgumentException e = new IllegalArgumentException(MESSAGES.getString(locale, msgKey));
		logger.throwing(CLASS_NAME, methodName, e);
		throw e;
	}
	
	/**
	 * Lookup order is host, resource pool, cluster, so an id matching a host never reaches the
	 * other two lookups.
	 */
	private VMWareTarget getVMWareTargetById(String targetId) {
		VMWareTarget target = null;
		try {

			target = vmwareApiClient.getHost(targetId);
			if (target == null) {
				target = vmwareApiClient.getResourcePool(targetId);
			}
			if (target == null) {
				target = vmwareApiClient.getCluster(targetId);
			}
			return target;
		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING,
					"can't find target according to target id", e);
			return null;
		}
	}

	private DeploymentTarget createTargetWithChildren(VMWareTarget vmwareTarget) {
		DeploymentTarget target = null;
		// Any type other than host or cluster is treated as a resource pool and cast to it.
		if (vmwareTarget.getType().equals(VMWareTarget.TargetType.HOST)) {
			target = hostConvert2Target((Host) vmwareTarget);
		} else if (vmwareTarget.getType().equals(VMWareTarget.TargetType.CLUSTER)) {
			target = clusterConvert2Target((Cluster) vmwareTarget);
		} else {
			target = poolConvert2Target((ResourcePool) vmwareTarget);
		}
		return target;
	}
	
	/**
	 * Never returns null: a host gives its own id, a cluster or pool gives its host ids, and
	 * anything else or a null list gives an empty list.
	 */
	private List<String> getHostIds(VMWareTarget target)
	{
		logger.entering(CLASS_NAME, "getHostIds"

		);
		List<String> hostIds=null;
		if(target instanceof Cluster)
		{
			hostIds=((Cluster)target).getHostIds();

		}
		else if(target instanceof ResourcePool)
		{
			hostIds=((ResourcePool)target).getHostIds();
		}
		else if(target instanceof Host)
		{
			hostIds=new ArrayList<String>();
			hostIds.add(((Host)target).getId());
				
		}
		if(hostIds==null)
		{
			hostIds=new ArrayList<String>();
		}
		logger.exiting(CLASS_NAME, "getHostIds"

		);
		return hostIds;
	}
	/**
	 * Sums vCPUs and memory of the non-template VMs under the target; for example, VMs of 2
	 * CPUs/4096 and 4 CPUs/8192 plus one template give 6 and 12288.
	 */
	private void setTargetUsedCPUAndMem(VMWareTarget internalTarget,DeploymentTarget target)
	{
		int vCpuUsed = 0;
		int memUsed = 0;
		try{
			if(internalTarget instanceof ResourcePool)
			{
				List<String> vmIds=vmwareApiClient.getResoucePoolVMs(internalTarget.getId());
				for(String vmId:vmIds)
				{
					
					// A VM id the client cannot resolve is logged at finer level and skipped.
					VirtualMachine vm=vmwareApiClient.getVirtualMachine(vmId);
					if(vm==null)

					{

						logger.finer("ignore one VM: null for vmId = "
								+ vmId + "; and resourecpool Id = "
								+ internalTarget.getId());
						continue;
					}
					// Templates are not running workloads, so they are not counted as used
					// capacity.
					if(!vm.isTemplate())
					{

						vCpuUsed+=vm.getNumberOfCpu();
						memUsed+=vm.getMemory();	

					}

				}
			}
			else
			{
				// Hosts and clusters are counted through their hosts' VMs.
				List<String> hostIds=getHostIds(internalTarget);

				for(String hostId:hostIds)
				{
					List<String> hostVMs=vmwareApiClient.getHostVMs(hostId);
					for(String vmId:hostVMs)
					{
						VirtualMachine vm=vmwareApiClient.getVirtualMachine(vmId);
						if(vm==null)

						{

							logger.finer("ignore one VM: null for vmId = "
									+ vmId + "; and hostId = "
									+ hostId);
							continue;
						}					
						if(!vm.isTemplate())
						{

							vCpuUsed+=vm.getNumberOfCpu();
							memUsed+=vm.getMemory();	

						}
					}
				}



			}
		}
		catch(VMWareAPIClientException e)

		{

			// we do nothing but set vCPUUsed and memUsed to 0, so they will
			// be
			// ignored in following process
			logger.warning(MESSAGES.getDetailedMessage(
					"failed.to.get.cpu.or.mem", new Object[]{internalTarget.getId()}));

			// Any failure discards partial sums, so the target reports zero usage rather than a
			// partial count.
			vCpuUsed = 0;
			memUsed = 0;
		}		
		target.setUsedCPU(vCpuUsed);
		target.setUsedMEM(memUsed);
	}

}
