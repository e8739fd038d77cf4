package com.ibm.cfs.cloud.vmware.internal;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CloudOperationNotSupportedException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.core.resources.TargetNetwork;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.BrandingInfo;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Cluster;
import com.ibm.cfs.vmware.client.resources.DatastoreBase;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.Network;
import com.ibm.cfs.vmware.client.resources.ResourcePool;
import com.ibm.cfs.vmware.client.resources.Snapshot;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cloud implementation backed by VMWareAPIClient. Many operations either return null or an empty
 * result, or throw a not-supported exception, so callers must handle null from those methods.
 */
public class VMWareCloud implements Cloud {
	private static final Random rand = new Random();
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

	private static final String CLASS_NAME = VMWareCloud.class.getName();

	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

	private static Logger logger = Log.getInstance();

	private VMWareAPIClient vmwareApiClient;
	
	private VMWareDeploymentEventListener deploymentEventListener = null;
	
	private Set<String> deletingErrorWorkloadSet = Collections.synchronizedSet(new HashSet<String>());

	private VMWareTargetService targetService;

	/**
	 * A client failure is wrapped in a CloudException that carries the message, the explanation
	 * and the response.
	 */
	@Override
	public void renameDeployment(String deploymentId, String workloadName) throws CloudException {
		try {
			vmwareApiClient.renameVirtualMachine(deploymentId, workloadName);
		} catch (VMWareAPIClientException e) {
			logger.throwing(CLASS_NAME, "renameDeployment", e);
			throw new CloudException(
					e,
					MESSAGES,
					"exception.workload.rename.fail",
					new Object[] { e.getLocalizedMessage(),
							e.getExplanation(),
							e.getResponse() });
		}
		
	}
	
	@Override
	public boolean isSystemPoolResilience(String poolId) {
		return false;
	}
	
	@Override
	public Map<String, String> getSystemPoolsWorkloads() {
		return new HashMap<String, String>();
	}
	@Override
	public String getErrorMessageOnDeleteDeployment(String deploymentId, String jobUri) {
		// The check and the removal run under the set's lock, so each id is consumed at most once.
		// Only the first call after an id is added returns a message, and later calls return null.
		synchronized (deletingErrorWorkloadSet) {
			boolean result = deletingErrorWorkloadSet.contains(deploymentId);
			deletingErrorWorkloadSet.remove(deploymentId);
			
			String logs = MESSAGES.getString(
			        "log.info.workload.status.error.for.cloud.side.can.delete.it",
			        new Object[] { deploymentId });
			Log.getInstance().info(
			        logs);
			
			// A flagged id gets the localized text, or "" if the lookup returned null, so a
			// non-null result always means the id was flagged.
			if (result) {
				if (logs == null) {
					logs = "";
				}
				return logs;
			} else {
				return null;
			}
		}
	}
	
	@Override
	public String takeVirtualServerSnapshot(String vsId, String name,
			String description, Map<String, String> properties) {
		logger.entering(CLASS_NAME, "takeVirtualServerSnapshot", name);
		if (vsId == null)
			processIllegalArgumentException("takeVirtualServerSnapshot",
					"log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		if (name == null)
			processIllegalArgumentException("takeVirtualServerSnapshot",
					"log.severe.snapshot.name.is.null", Locale.getDefault());

		VirtualServer vs = getVirtualServer(vsId);

		if (vs == null) {
			processIllegalStateException("takeVirtualServerSnapshot",
					"exception.error.virtual.server.not.found", Locale.getDefault(), null);
		}
		
		boolean snapshotMemory = false;
		boolean quiesceGuestFileSystem = false;
		// Both flags default to false. A missing key or any value other than "true", ignoring
		// case, also parses to false.
		if (properties != null ){
			snapshotMemory = Boolean.parseBoolean(properties.get("vmware.snapshot.memory"));
			quiesceGuestFileSystem = Boolean.parseBoolean(properties.get("vmware.quiesce.guest.file.system"));
		}
		String snapshotId = null;
		try {
			snapshotId = vmwareApiClient.createSnapshot(vs.getCloudId(), name, description, snapshotMemory, quiesceGuestFileSystem);
		} catch (VMWareAPIClientException e) {
		    // notifier for created snapshot failed
		    if(deploymentEventListener!=null){
    			Deployment deployment = getDeployment(vs.getCloudId());
    			deploymentEventListener.sendNotification(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_CREATE_SNAPSHOT_FAIL);
		    }
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.creating.snapshot", new Object[] {name, vs.getName(), 
					e.getDetailedMessage(Locale.getDefault()), e.getExplanation() });
			logger.throwing(CLASS_NAME, "takeVirtualServerSnapshot", ce);
			throw ce;
		}
		logger.exiting(CLASS_NAME, "takeVirtualServerSnapshot", snapshotId);
		return snapshotId;
	}

	@Override
	public void deleteVirtualServerSnapshot(String vsId, String snapshotId) {
		logger.entering(CLASS_NAME, "deleteVirtualServerSnapshot", snapshotId);
		if (vsId == null)
			processIllegalArgumentException("deleteVirtualServerSnapshot",
					"log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		if (snapshotId == null)
			processIllegalArgumentException("deleteVirtualServerSnapshot",
					"log.severe.snapshot.identifier.is.null", Locale.getDefault());

		VirtualServer vs = getVirtualServer(vsId);
		
		if (vs == null) {
			processIllegalStateException("deleteVirtualServerSnapshot",
					"exception.error.virtual.server.not.found", Locale.getDefault(), null);
		}

		// The snapshot name is used only in the log and error text and falls back to the id when
		// no snapshot of the server matches. The API call always uses the id.
		String snapshotName = snapshotId;
		List<com.ibm.cfs.core.resources.Snapshot> snapshots = vs
				.getSnapshots();
		for (com.ibm.cfs.core.resources.Snapshot snapshot : snapshots) {
			if ((snapshot != null) && (snapshotId.equals(snapshot.getCloudId()))) {
				snapshotName = snapshot.getName();
				break;
			}
		}
		try {
			vmwareApiClient.deleteSnapshot(snapshotId);
		} catch (VMWareAPIClientException e) {
            // notifier for deleted snapshot failed
            if(deploymentEventListener!=null){
    			Deployment deployment = getDeployment(vs.getCloudId());
    			deploymentEventListener.sendNotification(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_SNAPSHOT_FAIL);
            }
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.deleting.snapshot", new Object[] {snapshotName, vs.getName(), 
					e.getDetailedMessage(Locale.getDefault()), e.getExplanation() });
			logger.throwing(CLASS_NAME, "deleteVirtualServerSnapshot", ce);
			throw ce;
		}
		logger.exiting(CLASS_NAME, "deleteVirtualServerSnapshot", snapshotName);
	}

	@Override
	public void revertToVirtualServerSnapshot(String vsId, String snapshotId) {
		logger.entering(CLASS_NAME, "revertToVirtualServerSnapshot", snapshotId);
		if (vsId == null)
			processIllegalArgumentException("revertToVirtualServerSnapshot",
					"log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		if (snapshotId == null)
			processIllegalArgumentException("revertToVirtualServerSnapshot",
					"log.severe.snapshot.identifier.is.null", Locale.getDefault());

		VirtualServer vs = getVirtualServer(vsId);
		
		if (vs == null) {
			processIllegalStateException("revertToVirtualServerSnapshot",
					"exception.error.virtual.server.not.found", Locale.getDefault(), null);
		}
		
		// Same fallback as in deleteVirtualServerSnapshot: the name is used only for messages, and
		// the revert is done by id.
		String snapshotName = snapshotId;
		
		List<com.ibm.cfs.core.resources.Snapshot> snapshots = vs
				.getSnapshots();
		for (com.ibm.cfs.core.resources.Snapshot snapshot : snapshots) {
			if ((snapshot != null) && (snapshotId.equals(snapshot.getCloudId()))) {
				snapshotName = snapshot.getName();
				break;
			}
		}
		try {
			vmwareApiClient.revertToSnapshot(snapshotId);
		} catch (VMWareAPIClientException e) {
            // notifier for reverted to snapshot has failed
            if(deploymentEventListener!=null){
    			Deployment deployment = getDeployment(vs.getCloudId());
    			deploymentEventListener.sendNotification(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_REVERT_TO_SNAPSHOT_FAIL);
            }
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.reverting.to.snapshot", new Object[] {snapshotName, vs.getName(), 
					e.getDetailedMessage(Locale.getDefault()), e.getExplanation() });
			logger.throwing(CLASS_NAME, "revertToVirtualServerSnapshot", ce);
			throw ce;
		}
		logger.exiting(CLASS_NAME, "revertToVirtualServerSnapshot", snapshotName);
	}

	@Override
	public String getOriginatingImage(String deploymentId) {
		return null;
	}

	@Override
	public void updateResilientForDeployment(String deploymentId, String resilient, String hypervisor) {
    }

    @Override
    public boolean isDeploymentSystemPoolResilience(String deploymentId) {
        return false;
    }

	/**
	 * Every element is cast to DatastoreBase, so a list holding any other type throws
	 * ClassCastException. The datastore capacity is reported as available disk.
	 */
	private <T> List<CloudStorage> dataStores2Storages(List<T> datastores) {
		List<CloudStorage> storages = new ArrayList<CloudStorage>();
		for (T dataStore : datastores) {
			CloudStorage storage = new CloudStorage();
			storage.setHypervisorType(BrandingInfo.getInstance().getVCenterName());
			storage.setName(((DatastoreBase) dataStore).getName());
			storage.setAvailableDisk(((DatastoreBase) dataStore).getCapacity());
			storage.setFreeDisk(((DatastoreBase) dataStore).getFreeSpace());
			storages.add(storage);
		}
		return storages;
	}
	/**
	 * Looks the id up as a cluster first, then as a resource pool, then as a host. The first match
	 * with a non-null id wins. A lookup that throws is logged as a warning and the next kind is
	 * tried. Returns null when none matches.
	 */
	private VMWareTarget getVMWareTarget(String targetId) {
		VMWareTarget target = null;
		
		Cluster cluster = null;
		try {
			cluster = vmwareApiClient
					.getCluster(targetId);
		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING,"can not get cluster from remote cloud(vmware).", e);
		}
		if (cluster != null && cluster.getId() != null) 
		{
			target = cluster;
			return target;
		}
		
		ResourcePool resourcePool = null;
		try {
			resourcePool = vmwareApiClient
					.getResourcePool(targetId);
		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING,"can not get resourcePool from remote cloud(vmware).", e);
		}
		if (resourcePool != null && resourcePool.getId() != null) 
		{
			target = resourcePool;
			return target;
		}
		
		Host host = null;
		try {
			host = vmwareApiClient
					.getHost(targetId);
		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING,"can not get host from remote cloud(vmware).", e);
		}
		if (host != null && host.getId() != null) 
		{
			target = host;
			return target;
			
		} 
		
		return target;
	}

	@Override
	public List<CloudStorage> getStorages(String targetId) {
		List<CloudStorage> storages = new ArrayList<CloudStorage>();
		try {
			VMWareTarget target = this.getVMWareTarget(targetId);
			// Callers can tell the two failures apart: null means the target id was not found,
			// while an empty list means the datastore query threw.
			if (target == null)
			{
				//return null when the target (cluster, resource pool or host) does not exist.
				return null;
			}
			List<DatastoreBase> dataStores = vmwareApiClient
					.getDatastoresForTarget(target);

			storages = dataStores2Storages(dataStores);

		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING," can not get datastores for a target id", e);
		}
		return storages;
	}

	@Override
	public List<TargetNetwork> getNetworks(String targetId) {
		List<TargetNetwork> targetNetworks = new ArrayList<TargetNetwork>();
		VMWareTarget target = this.getVMWareTarget(targetId);
		if (target == null)
			//return null when the target (cluster, resource pool or host) does not exist.
			return null;
		
		List<Network> networks = null;
		List<String> hostIds = new ArrayList<String>();
		// A host contributes only its own id. A cluster or resource pool contributes all of its
		// host ids, so the result is the set of networks shared by those hosts.
		if(target instanceof Host && target.getId() != null) 
		{
			hostIds.add(target.getId());
		}
		else if (target instanceof Cluster && target.getId() != null) 
		{
			hostIds.addAll(((Cluster)target).getHostIds());
		} 
		else  if (target instanceof ResourcePool && target.getId() != null)
		{
			hostIds.addAll(((ResourcePool)target).getHostIds());
		}
		else
			logger.log(Level.WARNING,"there is no such type of vmwareTarget :getNetworks");
		
		networks = getTargetNetworks(hostIds);
		if (networks != null){
			targetNetworks = network2TargetNetwork(networks);
		}
		return targetNetworks;
	}
	
	private List<TargetNetwork> network2TargetNetwork(List<Network> inputNetworks) {
		List<TargetNetwork> networks = new ArrayList<TargetNetwork>();
		for ( Network nw : inputNetworks){
			TargetNetwork network = new TargetNetwork();
			// The resource type is the string form of the network's type, so a network with a null
			// type throws NullPointerException here.
			network.setResourceType(nw.getType().toString());
			network.setName(nw.getName());
			networks.add(network);
		}
		return networks;
	}
	
	//The ArrayList<Object> is used to calculate how many times the network is used by hosts.
	private List<Network> getTargetNetworks(List<String> hostIds){
		List<Network> networks = new ArrayList<Network>();
		Map<String, ArrayList<Object>> networkMap = new HashMap<String, ArrayList<Object>>();
		
		int effectiveHostNum = hostIds.size();
		
		
		if (hostIds != null && hostIds.size()>0){
			for (String hostId : hostIds) {
				List<Network> networksInHost = new ArrayList<Network>();
				try {
				    // A host in maintenance is skipped and no longer counted, so it cannot veto a
				    // network. If every host is in maintenance, the map stays empty and the result
				    // is empty.
				    if (vmwareApiClient.isHostInMantenance(hostId)){
				        effectiveHostNum--;
				        continue;
				    }   
					networksInHost = vmwareApiClient.getHostNetworks(hostId);
				} catch (VMWareAPIClientException e) {
					CloudException ce = new CloudException(e, MESSAGES, "exception.error.getting.deployment.targets", 
							new Object[] { e.getLocalizedMessage() });
					logger.throwing(CLASS_NAME, "getTargetNetworks", ce);
				}
				
				for (Network net: networksInHost){
					if (!networkMap.containsKey(net.getName())){
						ArrayList<Object> nc = new ArrayList<Object>();
						nc.add(0,new Integer(1));
						nc.add(1,net);
						networkMap.put(net.getName(), nc);
					}
					else{
						ArrayList<Object> nc = networkMap.get(net.getName());
						Integer times = (Integer) nc.get(0);
						times = times + 1;
						nc.set(0, times);
						networkMap.put(net.getName(), nc);
					}
				}
			}
		}
		// Exact equality with effectiveHostNum is the rule. A name seen on fewer hosts is left
		// out, and so is an empty hostIds list, which yields an empty result.
		for (ArrayList<Object> nc : networkMap.values() ){
			if (((Integer) nc.get(0)).intValue() == effectiveHostNum)
				networks.add((Network)nc.get(1));
		}
		
		return networks;
	}



	@Override
	public List<Repository> getVirtualServerRepositories(String serverID) {
		return null;
	}
	
	@Override
	public DeploymentDefinition getVirtualServerRepositoryDefinition(
			String serverID, String repositoryCloudID) {
		return null;
	}

	/**
	 * Always throws; images cannot be deleted through this cloud.
	 */
	@Override
	public void deleteImage(String imageId) {
		throw new CloudOperationNotSupportedException(MESSAGES, "exception.delete.image.operation.not.supported", new Object[] {BrandingInfo.getInstance().getVCenterName()});
	}

	@Override
	public List<Keypair> getKeypairs() {
		return null;
	}

	@Override
	public Keypair createKeypair(Keypair keypair) {
		return null;
	}

	@Override
	public Keypair getKeypair(String id) {
		return null;
	}

	@Override
	public void deleteKeypair(String id) {
	}

	@Override
	public CloudAccessService getAccessService() {
		return null;
	}

	@Override
	public CloudNetworkService getNetworkService() {
		return null;
	}

	@Override
	public String getVirtualServerLogs(String vsId) {
		return null;
	}

	@Override
	public Volume getVolumeById(String id) {
		return null;
	}

	@Override
	public List<Volume> getVolumes() {

		return null;
	}

	@Override
	public void updateVolume(Volume volume) {
	}

	/**
	 * Always throws a CloudException with the "not supported" message, so callers see it as a
	 * cloud error and not an UnsupportedOperationException.
	 */
	@Override
	public String createVolume(Volume volume) {
		throw new CloudException(MESSAGES, "exception.create.volume.operation.not.supported", new Object[] {BrandingInfo.getInstance().getVCenterName()});
	}

	@Override
	public void deleteVolume(String id) {
	}

	public String generateSnapShotName(String deploymentId,
			String deploymentName) {

		// nextInt(9999) gives 0 to 9998, so the random suffix is one to four digits.
		int randomInt = rand.nextInt(9999);
		String result = deploymentName + " " + "snapshot" + "_"
				+ formatter.format(new Date()) + "_" + randomInt;

		// The part after the deployment name, " snapshot_" plus the 14-digit timestamp, "_" and up
		// to four digits, is at most 29 characters. Any deployment name up to 51 characters
		// therefore fits within 80.
		int len = result.length();
		// snapShot name only max 80;
		if (len > 80) {
			result = StringUtils.left(result, 40)
					+ StringUtils.right(result, 40);
		}
		return result;
	}

	@Override
	public CloudTargetService getTargetService() {
		return targetService;
	}

    /**
     * Always throws; migration is reported as not supported, using the vCenter brand name.
     */
    @Override
    public void migrate(String vsCloudId, String targetCloudId) {
        throw new CloudException(MESSAGES, "exception.vs.migrate.operation.not.supported", new Object[] {BrandingInfo.getInstance().getVCenterName()});
    }

    @Override
    public void attachVirtualServerVolume(String cloudId, String serverId,
            Volume volume) {
        throw new UnsupportedOperationException(); 
    }

    @Override
    public void detachVirtualServerVolume(String cloudId, String serverId,
            String volume_attachmentId) {
        throw new UnsupportedOperationException(); 
    }

    @Override
    public void pauseDeployment(String deploymentId)
    {
    }

    @Override
    public void unpauseDeployment(String deploymentId)
    {
    }

    @Override
    public void registerVolumeEventListener(EventListener<VolumeEvent> listener) {
    }

    @Override
    public String getEndpoints(String cloudId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getServices(String cloudId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String sendGetRequest(String cloudId, String endpointId,  String resourceURI){
        throw new UnsupportedOperationException();
    }

    @Override
    public String sendPutRequest(String cloudId, String endpointId,  String resourceURI, String requestBody){
        throw new UnsupportedOperationException();
    }

    @Override
    public String sendPostRequest(String cloudId, String endpointId, String resourceURI, String requestBody, Map<String,List<String>> requestHeaders){
        throw new UnsupportedOperationException();
    }

    @Override
    public String sendDeleteRequest(String cloudId, String endpointId, String resourceURI){
        throw new UnsupportedOperationException();
    }

    @Override
    public void addImageToProject(String imageId, String projectId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addDeploymentToProject(String deploymentId, String projectId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerVolumeSnapshotEventListener(EventListener<VolumeSnapshotEvent> listener) {
    }

    @Override
    public VolumeSnapshot getVolumeSnapshotById(String id) {
        return null;
    }

    @Override
    public List<VolumeSnapshot> getVolumeSnapshots() {
        return null;
    }

}
