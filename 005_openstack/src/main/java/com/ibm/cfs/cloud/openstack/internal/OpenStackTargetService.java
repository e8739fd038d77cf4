/*
 * Turns the OpenStack hypervisor inventory into DeploymentTarget records. getTargets and
 * getTargetByCloudId fetch hypervisors, availability zones and volume sizes from the client and
 * convert each hypervisor through osHyperToDeploymentTarget. That conversion scales capacity by
 * overcommit ratios and derives state from the zone's compute service. The callers then add the
 * shared volume pool to the disk figures of every non-PowerVM target. The ratios are static fields
 * that each constructor reloads from the cloud config, so every instance reads the values loaded
 * last. The deployment-target methods return a single synthetic target for the whole cloud instead
 * of per-host targets.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.openstack.Constants;
import com.ibm.cfs.cloud.openstack.metering.internal.OpenStackCloudStats;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.DeploymentTarget.ResourceState;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.AvailabilityZone;
import com.ibm.cfs.openstack.client.resources.AvailabilityZone.Host;
import com.ibm.cfs.openstack.client.resources.AvailabilityZone.Service;
import com.ibm.cfs.openstack.client.resources.AvailabilityZone.ServiceState;
import com.ibm.cfs.openstack.client.resources.AvailabilityZones;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.HypervisorServers;
import com.ibm.cfs.openstack.client.resources.HypervisorServers.SimpleServer;
import com.ibm.cfs.openstack.client.resources.Hypervisors;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Volume.VolumeStatus;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.FloatCalculateUtils;
import com.ibm.cfs.util.PropertiesUtils;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public class OpenStackTargetService implements CloudTargetService {
	/**
	 * Multiplier applied to every GB-valued disk figure, so a 500 GB hypervisor disk is stored on
	 * the target as 512000.
	 */
	private static final int KILO = 1024;

	private final OpenStackCloud openStackCloud;
	private final OpenStackClient openStackClient;
	private static final String OS_CPU_OVERCOMMIT="com.ibm.cfs.openstack.overcommit.cpu";
	private static final String OS_MEMORY_OVERCOMMIT="com.ibm.cfs.openstack.overcommit.memory";
	private static final float DEFAULT_OVERCOMMIT_RATE = 1.0f;
	
	private final static String CLASS_NAME = OpenStackTargetService.class.getName();
	private static final String COMPUTE_SERVICE_NAME = "nova-compute";
	private static Logger LOG = com.ibm.cfs.cloud.openstack.internal.Log.getInstance();
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	private OpenStackCloudStats osStats;

	/**
	 * Shared by all instances and written only by initOverCommitRatio; osHyperToDeploymentTarget
	 * and the static getters read them, so values may be stale until an instance has been
	 * constructed.
	 */
	private static float cpuOverCommitRatio;
	private static float memoryOverCommitRatio;
	
	public OpenStackTargetService(OpenStackCloud openstackCloud) {
		Assertions.assertNotNull(OpenStackCloud.class, "openstackClient", openstackCloud);
		this.openStackCloud = openstackCloud;
		// The client must be taken from the cloud before the stats helper is created, because the
		// helper is handed the same client for its volume queries.
		this.openStackClient = this.openStackCloud.getClient();
		this.osStats = new OpenStackCloudStats(this.openStackClient,Locale.getDefault());
		// Reloading here means a config change takes effect for every instance once any new
		// instance is constructed.
		initOverCommitRatio();
	}
	
	/**
	 * A missing or empty property logs a "not configured" warning and is replaced by "1.0".
	 * Parsing then goes through PropertiesUtils, which falls back to 1.0 under a separate "cannot
	 * parse" message key. For example, "2.5" yields 2.5 and an absent value yields 1.0.
	 */
	private static void initOverCommitRatio(){
		String cpuOverCommit = ConfigFileManager.getInstance().cloudConfig().getProperty(OS_CPU_OVERCOMMIT);
		String memoryOverCommit = ConfigFileManager.getInstance().cloudConfig().getProperty(OS_MEMORY_OVERCOMMIT);
		
		if (StringUtils.isEmpty(cpuOverCommit)) {
			LOG.warning(MESSAGES.getDetailedMessage("log.warning.target.overcommit.properties.not.configured", OS_CPU_OVERCOMMIT, DEFAULT_OVERCOMMIT_RATE)); //$NON-NLS-1$
			cpuOverCommit = Float.toString(DEFAULT_OVERCOMMIT_RATE);
		}

		if (StringUtils.isEmpty(memoryOverCommit)) {
		    LOG.warning(MESSAGES.getDetailedMessage("log.warning.target.overcommit.properties.not.configured", OS_MEMORY_OVERCOMMIT, DEFAULT_OVERCOMMIT_RATE)); //$NON-NLS-1$
            memoryOverCommit = Float.toString(DEFAULT_OVERCOMMIT_RATE);
		}
		
		cpuOverCommitRatio = PropertiesUtils.getPropertyFloatValue(MESSAGES,"log.warning.target.overcommit.properties.cannot.parse",OS_CPU_OVERCOMMIT, cpuOverCommit, DEFAULT_OVERCOMMIT_RATE); //$NON-NLS-1$
		memoryOverCommitRatio = PropertiesUtils.getPropertyFloatValue(MESSAGES,"log.warning.target.overcommit.properties.cannot.parse",OS_MEMORY_OVERCOMMIT, memoryOverCommit, DEFAULT_OVERCOMMIT_RATE); //$NON-NLS-1$
		
	}
	
    public static float getCPUOverCommitRatio(){
        return cpuOverCommitRatio;
    }
    
    public static float getMemOverCommitRatio(){
        return memoryOverCommitRatio;
    }
	
	/**
	 * Returns null for a null hypervisor; otherwise builds a HOST target. Physical and used CPU,
	 * memory and disk are copied straight from the hypervisor, with disk values in GB times KILO.
	 * Totals depend on the hypervisor type, and state and deployability come from the nova-compute
	 * service of the matching zone host. The azs argument may be null, which marks the target
	 * NOT_AVAILABLE.
	 */
	private DeploymentTarget osHyperToDeploymentTarget(Hypervisor hyper, AvailabilityZones azs) throws OpenStackClientException, ConnectionFailureException {
		DeploymentTarget target = null;
		if (hyper != null) {
			Map<String, Host> hosts = this.getAzHosts(azs);
			target = new DeploymentTarget();
			target.setId(hyper.getId());
			target.setName(hyper.getHypervisorHostname());
			
			Hypervisor.HypervisorType type = hyper.getHypervisorType();
			// over-commitment exists for CPu and mem
			float cpuTotal = 0;
			float memTotal = 0;
			target.setPhysicalCPU(hyper.getNumCPUs());
			target.setPhysicalMEM(hyper.getMemorySizeMB());
			target.setServiceHostName(hyper.getService() == null ? null : hyper.getService().getHost());

			// virtual storage...
			target.setPhysicalDISK(hyper.getDiskSizeGB() * KILO);
			target.setTotalDISK(hyper.getDiskSizeGB() * KILO);

			// get usage for the hypervisor
			target.setUsedCPU(hyper.getUsedNumCPUs());
			target.setUsedMEM(hyper.getUsedMemorySizeMB());
			target.setUsedDISK(hyper.getUsedDiskSizeGB() * KILO);

			// Total capacity is physical capacity times the ratio for ZVM, KVM/QEMU and unknown
			// types. For example, 16 CPUs with ratio 4.0 give a total of 64, and 32768 MB with
			// ratio 1.5 gives 49152. PowerVM uses raw values, and Hyper-V scales only CPU and
			// leaves memory unscaled.
			switch (type) {
			case ZVM:
				target.setHypervisorType(Deployable.Hypervisor.ZVM);
				target.setArchitecture(VirtualServer.Architecture.z);
				cpuTotal = FloatCalculateUtils.mul(hyper.getNumCPUs(), cpuOverCommitRatio);
				memTotal = FloatCalculateUtils.mul(hyper.getMemorySizeMB(),memoryOverCommitRatio);
				target.setTotalCPU(cpuTotal);
				target.setTotalMEM(memTotal);
				break;
			case POWERVM:
				target.setHypervisorType(Deployable.Hypervisor.PowerVM);
				target.setArchitecture(VirtualServer.Architecture.Power);
				cpuTotal = hyper.getNumCPUs();
				memTotal = hyper.getMemorySizeMB();
				target.setTotalCPU(cpuTotal);
				target.setTotalMEM(memTotal);
				
				// PowerVM does not report storage via hypervisor motherboard

				target.setPhysicalDISK(-1);
				target.setTotalDISK(-1);
				target.setUsedDISK(-1);

				break;
			case KVM:
			case QEMU:
				target.setHypervisorType(Deployable.Hypervisor.KVM);
				target.setArchitecture(VirtualServer.Architecture.x86);
				cpuTotal = FloatCalculateUtils.mul(hyper.getNumCPUs(), cpuOverCommitRatio);
				memTotal = FloatCalculateUtils.mul(hyper.getMemorySizeMB(),memoryOverCommitRatio);
				target.setTotalCPU(cpuTotal);
				target.setTotalMEM(memTotal);
				break;
			case HYPERV:
				target.setHypervisorType(Deployable.Hypervisor.Hyper_V);
				target.setArchitecture(VirtualServer.Architecture.x86);
				target.setTotalCPU(FloatCalculateUtils.mul(hyper.getNumCPUs(),cpuOverCommitRatio));
				target.setTotalMEM(hyper.getMemorySizeMB());
				break;
			case UNKNOWN:
			default:
				target.setHypervisorType(Deployable.Hypervisor.UNKNOWN);
				target.setArchitecture(VirtualServer.Architecture.unknown);
				target.setTotalCPU(FloatCalculateUtils.mul(hyper.getNumCPUs(), cpuOverCommitRatio));
				target.setTotalMEM(FloatCalculateUtils.mul(hyper.getMemorySizeMB(), memoryOverCommitRatio));
				break;
			}

			// overwrite architecture if present in the OpenStack
			if (hyper.getArchitecture() != null
					&& Constants.OpenStackArchitecture.getArchitecture(hyper.getArchitecture()) != null)
				target.setArchitecture(Constants.OpenStackArchitecture.getArchitecture(hyper
						.getArchitecture()));


			target.setHypervisorVersion(hyper.getHypervisorVersion());


			// The host is matched by the hypervisor's service host name. Only the first
			// nova-compute service on that host decides the state. Active and available gives
			// ACTIVE; not active gives NOT_AVAILABLE and makes the target non-deployable; active
			// but not available gives STOPPED and keeps the target deployable. Having no zone
			// data, no matching host or a null service list gives NOT_AVAILABLE.
			if (hosts != null) {
				String srvHost = hyper.getService() == null ? null : hyper.getService().getHost();
				if (hosts.containsKey(srvHost)) {
					Host host = hosts.get(srvHost);
					List<Service> serviceList = host.getServices();
					if (serviceList != null) {
						for (Service tmpService : serviceList) {
							if (tmpService.getName().equals(COMPUTE_SERVICE_NAME)) {
								ServiceState state = tmpService.getState();
								if (state.isActive() && state.isAvailable()) {
									target.setState(DeploymentTarget.ResourceState.ACTIVE);
									target.setDeployable(true);
								} else if (!state.isActive()) {
									target.setState(DeploymentTarget.ResourceState.NOT_AVAILABLE);
									target.setDeployable(false);
								} else if (!state.isAvailable()) {
									target.setState(DeploymentTarget.ResourceState.STOPPED);
									target.setDeployable(true);
								} else {
									target.setState(DeploymentTarget.ResourceState.ERROR);
									target.setDeployable(true);
								}
								break;
							}
						}
					} else {
						target.setState(DeploymentTarget.ResourceState.NOT_AVAILABLE);
						target.setDeployable(false);
					}
				} else {
					target.setState(DeploymentTarget.ResourceState.NOT_AVAILABLE);
					target.setDeployable(false);
				}
			} else {
				target.setState(DeploymentTarget.ResourceState.NOT_AVAILABLE);
				target.setDeployable(false);
			}
			target.setCloudInfo(openStackCloud.getCloudInfo());
			target.setType(OpenStackTargetType.HOST);
		}
		return target;
	}

	private DeploymentTarget osAzToDeploymentTarget(AvailabilityZone az) {
		return null;
	}

	/**
	 * Merges the hosts of all zones into one map keyed by host name. The first host seen under a
	 * name is kept, unless a later duplicate lists a nova-compute service, in which case that
	 * duplicate replaces it. An empty result becomes null, so the caller treats "no hosts" the
	 * same as "no zones".
	 */
	private Map<String, Host> getAzHosts(AvailabilityZones azs) {
		Map<String, Host> hostMap = null;
		if (azs != null) {
			List<AvailabilityZone> azList = azs.getAvailabilityZones();
			if (azList != null) {
				hostMap = new HashMap<String, Host>();
				for (AvailabilityZone az : azList) {
					List<Host> hostList = az.getHosts();
					if (hostList != null) {
						for (Host h : hostList) {
							if (!hostMap.containsKey(h.getName())) {
								hostMap.put(h.getName(), h);
							} else {
								if (h.getServices() != null) {
									for (Service tmpService : h.getServices()) {
										if (tmpService.getName().equals(COMPUTE_SERVICE_NAME)) {
											hostMap.put(h.getName(), h);
										}
									}
								}
							}
						}
					}
				}
			}

		}
		if( hostMap != null && hostMap.size() == 0)
			hostMap = null;
		return hostMap;
	}

	/**
	 * A single timestamp is shared by all targets built in one call. The shared volume totals are
	 * fetched once and added in full to every non-PowerVM target. For example, a hypervisor with
	 * 100 GB local disk and a 200 GB volume pool reports (100 + 200) * 1024 = 307200. If the
	 * hypervisor list is null the result is an empty list, not null.
	 */
	public List<DeploymentTarget> getTargets() { 
		LOG.entering(CLASS_NAME, "getTargets");
		List<Hypervisor> hypervisorList = null;
		List<DeploymentTarget> targets = new ArrayList<DeploymentTarget>();
		DeploymentTarget tmpTarget = null;
		Hypervisors tmpHypervisors = null;
		AvailabilityZones azs = null;
		try {
			tmpHypervisors = openStackClient.getHypervisors();
			azs = openStackClient.getAvailabilityZones();
			long totalSharedVolumeGB = this.osStats.getTotalVolumeSize();
			long usedVolumeGB = this.osStats.getVolumeSizeByStatus(VolumeStatus.IN_USE);
			if (tmpHypervisors != null && tmpHypervisors.getHypervisors() != null) {
				Date currentTime = new Date();
				hypervisorList = tmpHypervisors.getHypervisors();
				for (Hypervisor tmpHyper : hypervisorList) {
					tmpTarget = osHyperToDeploymentTarget(tmpHyper, azs);
					tmpTarget.setTimeStamp(currentTime);
					if (!Deployable.Hypervisor.PowerVM.equals(tmpTarget.getHypervisorType())) {// PVC
						// doesn't
						// report
						// storage
						// at
						// this
						// level
						tmpTarget.setPhysicalDISK(tmpTarget.getPhysicalDISK()+ totalSharedVolumeGB * KILO);
						tmpTarget.setTotalDISK(tmpTarget.getTotalDISK()+ totalSharedVolumeGB * KILO);
						tmpTarget.setUsedDISK(tmpTarget.getUsedDISK()+ usedVolumeGB * KILO);
					}
					targets.add(tmpTarget);
				}
			}
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.retrieving.targets",
					e.getDetailedMessage(Locale.getDefault()),
					BrandingInfo.getInstance().getOpenStackName());
			LOG.throwing(CLASS_NAME, "getTargets", ce); //$NON-NLS-1$
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(
					e);
			LOG.throwing(CLASS_NAME, "getTargets", ce); //$NON-NLS-1$
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "getTargets", targets);
		return targets;
	}

	@Override
	public List<DeploymentTarget> getTargets(String cloudId) {
		// Delegates to getTargets only when the id matches this cloud's id; any other id returns
		// null.
		if (cloudId.equals(openStackCloud.getId())) {
			return getTargets();
		}
		return null; 
		// a target can only ever be on the cloud that it is currently assigned to
		// otherwise it doesn't exists in the target list
	}

	/**
	 * Applies the same conversion and shared-volume addition as getTargets, but to one hypervisor
	 * looked up by id. Returns null if the client returns no hypervisor. The id is asserted
	 * non-null before any remote call is made.
	 */
	@Override
	public DeploymentTarget getTargetByCloudId(String targetCloudId) {
		LOG.entering(CLASS_NAME, "getTargetByCloudId", targetCloudId); //$NON-NLS-1$
		DeploymentTarget target = null;
		AvailabilityZones azs = null;
		Hypervisor tmpHyper = null;
		Assertions.assertNotNull(String.class, "targetCloudId", targetCloudId);
		try {
			tmpHyper = openStackClient.getHypervisor(targetCloudId);
			azs = openStackClient.getAvailabilityZones();
			long totalSharedVolumeGB = this.osStats.getTotalVolumeSize();
			long usedVolumeGB = this.osStats.getVolumeSizeByStatus(VolumeStatus.IN_USE);
			target = osHyperToDeploymentTarget(tmpHyper, azs);
			Date currentTime = new Date();
			if (target != null) {
				target.setTimeStamp(currentTime);
				if (!Deployable.Hypervisor.PowerVM.equals(target
						.getHypervisorType())) {// PVC doesn't report storage at
					// this level
					target.setPhysicalDISK(target.getPhysicalDISK()
							+ totalSharedVolumeGB
							* KILO);
					target.setTotalDISK(target.getTotalDISK()
							+ totalSharedVolumeGB
							* KILO);
					target.setUsedDISK(target.getUsedDISK()
							+ usedVolumeGB
							* KILO);
				}
			}
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e,
					MESSAGES, 
					"exception.error.getting.target",
					e.getDetailedMessage(Locale.getDefault()), targetCloudId,
					BrandingInfo.getInstance().getOpenStackName());
			LOG.throwing(CLASS_NAME, "getTargetByCloudId", ce); //$NON-NLS-1$
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(
					e);
			LOG.throwing(CLASS_NAME, "getTargetByCloudId", ce); //$NON-NLS-1$
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "getTargetByCloudId", target);
		return target;
	}

	/**
	 * Builds the target through getTargetByCloudId and then queries servers by the target's name,
	 * which is the hypervisor host name. Only server ids are attached to the target. A null target
	 * skips the server lookup and is returned as null.
	 */
	public DeploymentTarget getTargetWithVirtualServers(String targetCloudId) {
		LOG.entering(CLASS_NAME, "getTargetWithVirtualServers", targetCloudId); //$NON-NLS-1$
		DeploymentTarget target = null;
		target = getTargetByCloudId(targetCloudId);
		if (target != null) {
			try {
				HypervisorServers servers = this.openStackClient
						.getHypervisorServers(target.getName());
				// Clearing before adding keeps the server list free of duplicates if the same
				// target object is filled more than once.
				target.clearVirtualServer();// if we call this repeatedly lets
				// keep a fresh list
				if (servers.getServers() != null) {
					for (SimpleServer server : servers.getServers()) {
						target.addVirtualServer(server.getServerId());
					}
				}
			} catch (OpenStackClientException e) {
				CloudException ce = new CloudException(e,
						MESSAGES,
						"exception.error.getting.target.with.servers",
						e.getDetailedMessage(Locale.getDefault()),
						targetCloudId,
						BrandingInfo.getInstance().getOpenStackName());
				LOG.throwing(CLASS_NAME, "getTargetWithVirtualServers", ce); //$NON-NLS-1$
				throw ce;
			} catch (ConnectionFailureException e) {
				CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(
						e);
				LOG.throwing(CLASS_NAME, "getTargetWithVirtualServers", ce); //$NON-NLS-1$
				throw ce;
			}
		}
		LOG.exiting(CLASS_NAME, "getTargetWithVirtualServers", target);
		return target;

	}

	/**
	 * Gives the same result as getTargetByCloudId; no child objects are added.
	 */
	public DeploymentTarget getTargetWithChildren(String targetCloudId){
		LOG.entering(CLASS_NAME, "getTargetWithChildren", targetCloudId); //$NON-NLS-1$
		DeploymentTarget target = null;
		target = getTargetByCloudId(targetCloudId);
		return target;
	}
	
	/**
	 * Reads the server's hypervisor host name and scans a freshly built full target list for a
	 * target with that name. It returns null when no target matches. Exceptions raised inside
	 * getTargets are already translated and pass through unchanged.
	 */
	@Override
	public DeploymentTarget getTargetByVsID(String vsCloudID) {
		LOG.entering(CLASS_NAME, "getTargetByVsID", vsCloudID); //$NON-NLS-1$
		DeploymentTarget target = null;

		try {
			Server server = openStackClient.getServer(vsCloudID);
			String hostName = server.getHypervisorHostname();

			List<DeploymentTarget> targets = getTargets();
			for (DeploymentTarget tmpTarget : targets) {

				if (tmpTarget.getName().equals(hostName)) {
					target = tmpTarget;
					break;
				}
			}
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e,
					MESSAGES, 
					"exception.error.getting.target.by.vsId",
					e.getDetailedMessage(Locale.getDefault()), vsCloudID,
					BrandingInfo.getInstance().getOpenStackName());
			LOG.throwing(CLASS_NAME, "getTargetByVsID", ce); //$NON-NLS-1$
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(
					e);
			LOG.throwing(CLASS_NAME, "getTargetByVsID", ce); //$NON-NLS-1$
			throw ce;
		}
		LOG.exiting(CLASS_NAME, "getTargetByVsID", target);
		return target;
	}

	@Override
	public DeploymentTarget getDeploymentTarget(String targetId) {
		LOG.entering(CLASS_NAME, "getDeploymentTarget", targetId); //$NON-NLS-1$
		DeploymentTarget target =getOpenStackDeploymentTarget();
		LOG.exiting(CLASS_NAME, "getDeploymentTarget", target);
		return target;
	}

	/**
	 * Always returns a one-element list holding the cloud-level target, whatever image or capacity
	 * flag is given.
	 */
	public List<DeploymentTarget> getDeploymentTargets(String imageId, boolean withCapacityLoad) {
		LOG.entering(CLASS_NAME, "getDeploymentTargets", imageId); //$NON-NLS-1$
		List<DeploymentTarget> list = new ArrayList<DeploymentTarget>();
		list.add(getOpenStackDeploymentTarget());
		LOG.exiting(CLASS_NAME, "getDeploymentTargets", list);
		return list;
	}
	
	/**
	 * Represents the whole cloud as one CLOUD-typed target. Its name and id come from the cloud
	 * info, it is always ACTIVE and deployable, and it is stamped with the current time.
	 */
	private DeploymentTarget getOpenStackDeploymentTarget() {
		DeploymentTarget target = new DeploymentTarget();
		target.setName(openStackCloud.getCloudInfo().getName());
		target.setCloudInfo(openStackCloud.getCloudInfo());
		target.setId(openStackCloud.getCloudInfo().getId());
		target.setType(OpenStackTargetType.CLOUD);
		target.setTimeStamp(new Date());
		target.setState(ResourceState.ACTIVE);
		target.setDeployable(true);
		return target;
	}

	public DeploymentTarget getDeploymentTargetByDeploymentId(String deploymentId) { 
		return null;
	}
}
