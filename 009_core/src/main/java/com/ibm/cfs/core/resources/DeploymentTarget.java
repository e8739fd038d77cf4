package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A place a deployment can go to: a host, a pool, a cluster or a whole cloud. It carries the
 * target's capacity, the deployment properties it offers and the targets below it.
 */
public class DeploymentTarget implements CloudResource, Comparable<DeploymentTarget>, Cloneable {

	/**
	 * The states a target can be in.
	 */
	public enum ResourceState implements Localizable {
		ACTIVE,
		STOPPED,
		WARNING,
		ERROR,
		NOT_AVAILABLE;

		@Override
		public String toString() {
			return toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {
			// Message key such as "ResourceState.ACTIVE".
			String key = this.getClass().getSimpleName() + "." + name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	/**
	 * The kinds of targets of the supported clouds, by constant name, as a target type filter
	 * names them.
	 */
	public enum TargetType {
		HOST,
		CLUSTER,
		RESOURCE_POOL,
		SYSTEM_POOL,
		VIRTUAL_SERVER,
		AVAILABILITY_ZONE,
		CLOUD;
	}

	/**
	 * The attributes a list of targets can be filtered on.
	 */
	public enum TargetFilter {
		CLOUDGROUPID,
		ARCHITECTURE,
		TARGETTYPE,
		HYPERVISOR,
		PARENTTARGETID,
		VIRTUALSERVERID,
		TARGETID,
		INCLUDEUNDEPLOYABLE;
	}

	/**
	 * The attributes a list of targets can be sorted by.
	 */
	public enum SortAttribute {
		NAME,
		ID,
		CLOUDGROUPID,
		ARCHITECTURE,
		TARGETTYPE,
		HYPERVISOR,
		USEDCPU,
		USEDMEM,
		USEDDISK,
		TOTALCPU,
		TOTALMEM,
		TOTALDISK;
	}

	private String id;
	private String name;
	private DeploymentTargetType type;
	private CloudGroup cloudInfo;
	private DeploymentTarget parent;
	private List<DeploymentTarget> children = new ArrayList<DeploymentTarget>();
	private List<String> virtualServers = new ArrayList<String>();
	private List<DeploymentProperty> availableDeploymentProperties = new ArrayList<DeploymentProperty>();
	private List<Metric> metrics = new ArrayList<Metric>();
	private Date timeStamp;
	private Deployable.Hypervisor hypervisorType;
	private String hypervisorVersion;
	private VirtualServer.Architecture architecture;
	private ResourceState state;
	private boolean deployable = true;
	private String serviceHostName;
	private float totalCPU;
	private float usedCPU;
	private float physicalCPU;
	private float totalMEM;
	private float usedMEM;
	private float physicalMEM;
	private float totalDISK;
	private float usedDISK;
	private float physicalDISK;

	public DeploymentTarget() {
	}

	public DeploymentTarget(String id) {
		this.id = id;
	}

	public DeploymentTarget(CloudGroup cloudInfo, String id) {
		this.cloudInfo = cloudInfo;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DeploymentTargetType getType() {
		return type;
	}

	public void setType(DeploymentTargetType type) {
		this.type = type;
	}

	/**
	 * The target's id is its id in the cloud.
	 */
	@Override
	public String getCloudId() {
		return id;
	}

	@Override
	public CloudGroup getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(CloudGroup cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	/**
	 * @return the id of the cloud group of this target, or null when it has none
	 */
	public String getCloudGroupId() {
		return cloudInfo == null ? null : cloudInfo.getId();
	}

	public DeploymentTarget getParent() {
		return parent;
	}

	public void setParent(DeploymentTarget parent) {
		this.parent = parent;
	}

	/**
	 * Returns the live list of the targets below this one.
	 */
	public List<DeploymentTarget> getChildrenList() {
		return children;
	}

	/**
	 * Rejects a child already present by equals.
	 */
	public boolean addChild(DeploymentTarget child) {
		if (children.contains(child))
			return false;
		return children.add(child);
	}

	public boolean deleteChild(DeploymentTarget child) {
		return children.remove(child);
	}

	/**
	 * @return the cloud ids of the virtual servers on this target
	 */
	public List<String> getVirtualServers() {
		return virtualServers;
	}

	public void setVirtualServers(List<String> virtualServers) {
		this.virtualServers = virtualServers;
	}

	public void addVirtualServer(String virtualServerId) {
		if (!virtualServers.contains(virtualServerId))
			virtualServers.add(virtualServerId);
	}

	public void clearVirtualServer() {
		virtualServers.clear();
	}

	/**
	 * Returns the live list of the deployment properties this target offers.
	 */
	public List<DeploymentProperty> getAvailableDeploymentProperties() {
		return availableDeploymentProperties;
	}

	public void setDeploymentProperties(List<DeploymentProperty> deploymentProperties) {
		this.availableDeploymentProperties = deploymentProperties;
	}

	public List<Metric> getMetrics() {
		return metrics;
	}

	public void setMetrics(List<Metric> metrics) {
		this.metrics = metrics;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Deployable.Hypervisor getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(Deployable.Hypervisor hypervisorType) {
		this.hypervisorType = hypervisorType;
	}

	public String getHypervisorVersion() {
		return hypervisorVersion;
	}

	public void setHypervisorVersion(String hypervisorVersion) {
		this.hypervisorVersion = hypervisorVersion;
	}

	public VirtualServer.Architecture getArchitecture() {
		return architecture;
	}

	public void setArchitecture(VirtualServer.Architecture architecture) {
		this.architecture = architecture;
	}

	public ResourceState getState() {
		return state;
	}

	public void setState(ResourceState state) {
		this.state = state;
	}

	/**
	 * @return false when deployments cannot be placed on this target, e.g. a host in maintenance
	 */
	public boolean isDeployable() {
		return deployable;
	}

	public void setDeployable(boolean deployable) {
		this.deployable = deployable;
	}

	/**
	 * @return the host name the cloud's compute service knows this target by
	 */
	public String getServiceHostName() {
		return serviceHostName;
	}

	public void setServiceHostName(String serviceHostName) {
		this.serviceHostName = serviceHostName;
	}

	public float getTotalCPU() {
		return totalCPU;
	}

	public void setTotalCPU(float totalCPU) {
		this.totalCPU = totalCPU;
	}

	public float getUsedCPU() {
		return usedCPU;
	}

	public void setUsedCPU(float usedCPU) {
		this.usedCPU = usedCPU;
	}

	public float getPhysicalCPU() {
		return physicalCPU;
	}

	public void setPhysicalCPU(float physicalCPU) {
		this.physicalCPU = physicalCPU;
	}

	public float getTotalMEM() {
		return totalMEM;
	}

	public void setTotalMEM(float totalMEM) {
		this.totalMEM = totalMEM;
	}

	public float getUsedMEM() {
		return usedMEM;
	}

	public void setUsedMEM(float usedMEM) {
		this.usedMEM = usedMEM;
	}

	public float getPhysicalMEM() {
		return physicalMEM;
	}

	public void setPhysicalMEM(float physicalMEM) {
		this.physicalMEM = physicalMEM;
	}

	public float getTotalDISK() {
		return totalDISK;
	}

	public void setTotalDISK(float totalDISK) {
		this.totalDISK = totalDISK;
	}

	public float getUsedDISK() {
		return usedDISK;
	}

	public void setUsedDISK(float usedDISK) {
		this.usedDISK = usedDISK;
	}

	public float getPhysicalDISK() {
		return physicalDISK;
	}

	public void setPhysicalDISK(float physicalDISK) {
		this.physicalDISK = physicalDISK;
	}

	@Override
	public String getResourceType() {
		return ResourceType.DEPLOYMENT_TARGET.toString();
	}

	/**
	 * A copy whose lists, parent and children are new, so that changing them (their ids too)
	 * leaves this target and the targets linked to it as they are.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy(new IdentityHashMap<DeploymentTarget, DeploymentTarget>());
	}

	private DeploymentTarget copy(Map<DeploymentTarget, DeploymentTarget> copies) throws CloneNotSupportedException {
		DeploymentTarget copy = copies.get(this);
		if (copy != null)
			return copy;
		copy = (DeploymentTarget) super.clone();
		copies.put(this, copy);
		copy.parent = (parent == null) ? null : parent.copy(copies);
		copy.children = new ArrayList<DeploymentTarget>();
		for (DeploymentTarget child : children)
			copy.children.add(child.copy(copies));
		copy.virtualServers = new ArrayList<String>(virtualServers);
		copy.availableDeploymentProperties = new ArrayList<DeploymentProperty>(availableDeploymentProperties);
		copy.metrics = new ArrayList<Metric>(metrics);
		return copy;
	}

	/**
	 * Targets sort by name, ignoring case, then by id; null names and ids sort first.
	 */
	@Override
	public int compareTo(DeploymentTarget other) {
		int result = compare(this.name, other.name);
		return result != 0 ? result : compare(this.id, other.id);
	}

	private static int compare(String a, String b) {
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareToIgnoreCase(b);
	}

	/**
	 * Targets are the same when they have the same id.
	 */
	@Override
	public int hashCode() {
		return 31 + ((id == null) ? 0 : id.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DeploymentTarget))
			return false;
		DeploymentTarget other = (DeploymentTarget) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public String toString() {
		return "Deployment Target [" + id + "] " + name + " (" + (type == null ? null : type.typeName()) + ")";
	}
}
