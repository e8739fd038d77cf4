/*
 * Models a deployment of virtual servers in a cloud: its lifecycle state, ownership, logs, cloud
 * identifiers and the definition it was built from. Most members are plain accessors. The
 * behaviour lies in state predicates such as isStillLocal and isRunning, in moving removed servers
 * onto a pending-delete list, in log appending, and in duplicate, which builds a new DRAFT
 * deployment from a copy of the DeploymentDefinition. equals and hashCode go by id, while
 * compareTo orders by name. For billing, the creator is the buyer, and the deployment becomes
 * chargeable once its first virtual server reaches one of a listed set of states.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.util.Formatter;
import com.ibm.cfs.util.nls.DetailedIllegalArgumentException;
import com.ibm.cfs.util.nls.Localizable;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Deployment implements Deployable, Comparable<Deployment>, CloudResource, Billable {

	/**
	 * Lifecycle states of a deployment; each renders through localized messages rather than its
	 * constant name.
	 */
	public enum State implements Localizable {
		NEW, DRAFT, PENDING, CANCELED, ATTEMPTED, EXECUTING, FAILED, OK, UNKNOWN, BANNED, STOPPED, DELETING, RESIZING, ERROR, SHOW, REJECTED, EXPIRED, RESTORING, SUSPENDED, RESUMED,PAUSED,UNPAUSED,PIN,UNPIN,UPDATE_PRIORITY,MIGRATING,SUSPENDING;

		@Override
		public String toString() {
			// A null locale leaves the choice of locale to Messages.
			return this.toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {
			// The key is the enum's simple name plus the constant, so NEW looks up "State.NEW".
			String key = this.getClass().getSimpleName() + "." + name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private static final String POEWRHYPERVISOR = "PowerVM";

	private static final String VMCCLOUD = "VMControl";
	
	/**
	 * Names of VirtualServer states in which the first server lets isReadytoCharge report true;
	 * the set holds name() strings, so matching is by name.
	 */
	private static final Set<String> READY_BILLING_STATE_SET = new HashSet<String>(Arrays.asList(
			VirtualServer.State.RUNNING.name(), VirtualServer.State.STOPPED.name(), VirtualServer.State.SUSPENDED.name(),
			VirtualServer.State.ERROR.name(), VirtualServer.State.MIGRATING.name(),
			VirtualServer.State.PAUSED.name()));

	/**
	 * Pairs each attribute with a field path, dotted where it reaches into a related object, such
	 * as OWNER giving "creator.username"; toString returns that path.
	 */
	public enum Attribute {
		EXECUTION_DATE("executionDate"),
		NAME("name"),
		DESCRIPTION("description"),
		STATE("state"),
		ARCHITECTURE("architecture"),
		PROJECTNAME("project.name"),
		CLOUDGROUPID("cloudGroup.id"),
		CLOUDGROUPNAME("cloudGroup.cloudGroupName"),
		HIDDEN("hidden"),
		HYPERVISOR("hypervisor"),
		ID("id"),
		CLOUDID("cloudId"),
		OWNER("creator.username"),
		DOMAINNAME("project.domain.name"),
		DOMAINID("project.domain.id");

		private String attribute;

		Attribute(String attribute) {
			this.attribute = attribute;
		}

		public String toString() {
			return attribute;
		}
	}

	private String id;

	private String name;

	private String cloudName;

	private String description;

	private String cloudDescription;

	private State state;

	private Boolean visible;

	protected Project project;

	private Boolean hidden;

	protected Account account;

	/**
	 * Live server list; getVirtualServers hands it out directly, so a caller's changes affect this
	 * deployment.
	 */
	private final List<VirtualServer> virtualServers = new ArrayList<VirtualServer>();

	/**
	 * Servers removed through deleteVirtualServer wait here; nothing in this class clears the
	 * list.
	 */
	private final List<VirtualServer> virtualServersToDelete = new ArrayList<VirtualServer>();

	private DeploymentDefinition deploymentDefinition;

	private Long executionDate;

	private String cloudId;

	private String originalCloudId;

	private String deploymentLogs;

	private User creator;
	
	private DeploymentTimestamps timestamps = new DeploymentTimestamps();

	private String hypervisor;

	private String architecture;

	private CloudGroup cloudInfo;

	private Date expiredAfter;
	
	private boolean suspendCapable;
	
	private String priority;

	private boolean resilient;

	private String jobUri;
	/**
	 * New deployments start in NEW, with an unknown hypervisor, not hidden and not
	 * suspend-capable; every other constructor calls this one first.
	 */
	public Deployment() {
		super();
		state = State.NEW;
		hypervisor = Deployable.Hypervisor.UNKNOWN.name();
		hidden = false;
		suspendCapable=false;
	}

	/**
	 * Copies only name, description, hypervisor and project membership; id, state, servers,
	 * definition and cloud data keep the defaults from this().
	 */
	public Deployment(Deployment base) {
		this();
		// Create a new instance based on an earlier instance.
		// Do not copy the project!
		name = base.getName();
		description = base.getDescription();
		hypervisor = base.getHypervisor();
		Project baseProject = base.getProject();
		if (baseProject == null) {
			// Without a base project, the copy has no project at all.
			return;
		}
		project = new Project();
		List<User> members = baseProject.getMembers();
		// Copy the User's. Make a new reference.
		for(User user : members) {
			// Each member becomes a new User holding only the id and an empty second argument, so
			// the copy's project shares no User objects with the base.
			project.addMember(new User(user.getId(), ""));
		}
		suspendCapable=false;
	}

	/**
	 * Builds an empty NEW deployment known only by its id, which is all equals and hashCode read.
	 */
	public Deployment(String id) {
		this();
		this.id = id;
		hypervisor = Deployable.Hypervisor.UNKNOWN.name();
		suspendCapable=false;
	}

	/**
	 * The definition is stored, not copied, so later changes to it show through this deployment.
	 */
	public Deployment(DeploymentDefinition deploymentDefinition) {
		this();
		this.deploymentDefinition = deploymentDefinition;
		suspendCapable=false;
	}

	/**
	 * Returns the first deployment whose cloud id equals cloudId, or null if none does. cloudId
	 * must not be null because equals is called on it; deployments without a cloud id are simply
	 * passed over.
	 */
	public static Deployment findByCloudId(List<Deployment> deployments, String cloudId) {
		for (Deployment deployment : deployments) {
			if (cloudId.equals(deployment.getCloudId())) {
				return deployment;
			}
		}
		return null;
	}

	public User getCreator() {
		return creator;
	}

	public void setCreator(User user) {
		this.creator = user;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Takes both the display name and the cloud-side name from the other deployment, overwriting
	 * even with nulls.
	 */
	public void mergeNames(Deployment deployment) {
		setName(deployment.getName());
		setCloudName(deployment.getCloudName());
	}
	
	public void mergeDescriptions(Deployment deployment) {
		setDescription(deployment.getDescription());
		setCloudDescription(deployment.getCloudDescription());
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCloudDescription(String cloudDescription) {
		this.cloudDescription = cloudDescription;
	}
	
	public String getCloudDescription() {
		return this.cloudDescription;
	}
	
	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public List<VirtualServer> getVirtualServers() {
		return virtualServers;
	}

	/**
	 * Linear search by id; each listed server must have a non-null id, since equals is called on
	 * it.
	 */
	public VirtualServer getVirtualServer(String vsId) {
		for (VirtualServer vs : virtualServers) {
			if (vs.getId().equals(vsId)) {
				return vs;
			}
		}
		return null;
	}

	public VirtualServer getVirtualServerByCloudId(String vsCloudId) {
		for (VirtualServer vs : virtualServers) {
			// Servers not yet given a cloud id are skipped, so a null vsCloudId never matches.
			if (vs.getCloudId() != null && vs.getCloudId().equals(vsCloudId)) {
				return vs;
			}
		}
		return null;
	}

	public void addVirtualServer(VirtualServer virtualServer) {
		virtualServers.add(virtualServer);
	}

	public void deleteVirtualServer(VirtualServer virtualServer) {
		// Only a server actually present is queued for deletion; calling again once it is gone
		// adds no second entry.
		if (virtualServers.remove(virtualServer)) {
			virtualServersToDelete.add(virtualServer);
		}
	}

	public List<VirtualServer> getVirtualServersToDelete() {
		return virtualServersToDelete;
	}

	@Override
	public DeploymentDefinition getDeploymentDefinition() {
		return deploymentDefinition;
	}

	public void setDeploymentDefinition(DeploymentDefinition deploymentDefinition) {
		this.deploymentDefinition = deploymentDefinition;
	}

	/**
	 * Marks the start of execution: the state becomes EXECUTING, executionDate becomes
	 * milliseconds since the epoch, and the start is recorded in timestamps.
	 */
	public void execute() {
		state = State.EXECUTING;
		executionDate = (new Date()).getTime();
		timestamps.executionStart();
	}
	
	public DeploymentTimestamps getTimestamps() {
		return timestamps;
	}

	public void setTimestamps(DeploymentTimestamps timestamp) {
		this.timestamps = timestamp;
	}
	public Long getExecutionDate() {
		return executionDate;
	}

	public void setExecutionDate(Long date) {
		this.executionDate = date;
	}

	/**
	 * True for DRAFT, ATTEMPTED, NEW, CANCELED, PENDING and REJECTED; toString reports the
	 * negation as whether the deployment was executed.
	 */
	public boolean isStillLocal() {
		if (state == State.DRAFT || state == State.ATTEMPTED || state == State.NEW || state == State.CANCELED
				|| state == State.PENDING || state == State.REJECTED) {
			return true;
		}
		return false;
	}

	/**
	 * Only EXECUTING, OK and RESIZING count as running; states such as STOPPED or SUSPENDED do
	 * not.
	 */
	public boolean isRunning() {
		if (state == State.EXECUTING || state == State.OK || state == State.RESIZING) {
			return true;
		}
		return false;
	}

	/**
	 * A deployment can be destroyed unless it is hidden or already being deleted.
	 */
	public boolean isDestroyable() {
		if (!hidden && state != State.DELETING) {
			return true;
		}
		return false;
	}

	@Override
	public String getCloudId() {
		return cloudId;
	}

	public String getOriginalCloudId() {
		return originalCloudId;
	}

	public void setCloudId(String cloudDeploymentId) {
		this.cloudId = cloudDeploymentId;
	}

	public void setOriginalCloudId(String cloudDeploymentId) {
		this.originalCloudId = cloudDeploymentId;
	}

	public String getDeploymentLogs() {
		return deploymentLogs;
	}

	public void setDeploymentLogs(String logs) {
		this.deploymentLogs = logs;
	}

	/**
	 * Null input is ignored, and each appended chunk is made to end with a newline, so appending
	 * "a" and then "b\n" yields "a\nb\n".
	 */
	public void appendToDeploymentLogs(String logs) {
		if (logs == null) {
			return;
		}
		if (!logs.endsWith("\n")) {
			logs = logs + "\n";
		}
		if (this.deploymentLogs == null) {
			this.deploymentLogs = logs;
		} else {
			this.deploymentLogs = this.deploymentLogs + logs;
		}
	}

	/**
	 * An explicit visible value wins; when unset, a NEW or hidden deployment is invisible and any
	 * other is visible.
	 */
	public boolean isVisible() {
		if (visible == null) {
			// In case the visible attribute is not set yet.
			if (getState() == State.NEW) {
				return false;
			}
			if (isHidden()) {
				return false;
			}
			return true;
		}
		return visible;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public Boolean getVisible() {
		return visible;
	}

	/**
	 * Unlike getHidden, this writes false back into the field when it is unset, so getHidden
	 * returns false afterwards.
	 */
	public Boolean isHidden() {
		if (hidden == null) {
			// Default to not hidden when the value is unset.
			hidden = false;
		}
		return hidden;
	}

	public Boolean getHidden() {
		return hidden;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public void detach() {
		setProject(null);
	}

	/**
	 * Builds a DRAFT deployment for redeployment. The definition is copied through its copy
	 * constructor, and the name comes from the localized "deployment.copy" message applied to the
	 * current name. Description, project, hypervisor, architecture and cloud info carry over. The
	 * result has no id, cloud id or servers.
	 */
	public Deployment duplicate(Locale locale) throws DetailedIllegalArgumentException {
		// An empty property list is rejected just like a missing definition.
		if (deploymentDefinition == null || deploymentDefinition.getDeploymentProperties().isEmpty()) {
			// Without a deployment definition, a deployment cannot be recreated.
			throw new DetailedIllegalArgumentException(MESSAGES, "illegal.state.exception.no.deployment.definition",
					getName(), ProductInfo.getInstance().getShortname());
		}
		DeploymentDefinition reDefinition = new DeploymentDefinition(deploymentDefinition);
		Deployment reDeployment = new Deployment(reDefinition);
		reDeployment.setName(MESSAGES.getString(locale, "deployment.copy", getName()));
		reDeployment.setDescription(getDescription());
		// The project object is shared with the original, not copied as in the copy constructor.
		reDeployment.setProject(getProject());
		reDeployment.setState(State.DRAFT);
		reDeployment.setHypervisor(getHypervisor());
		reDeployment.setArchitecture(getArchitecture());
		reDeployment.setCloudInfo(getCloudInfo());
		return reDeployment;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public Account getAccount() {
		return account;
	}

	/**
	 * Also registers this deployment with the new account; a null account just clears the link.
	 */
	public void setAccount(Account account) {
		this.account = account;
		if (account != null) {
			account.addDeployment(this);
		}
	}

	/**
	 * The dry flag lives in the definition; without one, the deployment is never dry and setDry
	 * does nothing.
	 */
	public boolean isDry() {
		if (deploymentDefinition != null) {
			return deploymentDefinition.isDry();
		}
		return false;
	}

	public void setDry(boolean dry) {
		if (deploymentDefinition != null) {
			deploymentDefinition.setDry(dry);
		}
	}

	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String name) {
		this.cloudName = name;
	}

	public boolean hasVirtualServers() {
		return !virtualServers.isEmpty();
	}

	/**
	 * Multi-line dump; visibility may be derived through isVisible, and the Hidden line appears
	 * only when the field is set.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Deployment [" + getId() + "]\n");
		buffer.append("- Name: " + getName() + "\n");
		buffer.append("- Description: " + getDescription() + "\n");
		buffer.append("- Visibility: " + isVisible() + "\n");
		buffer.append("- State: " + getState() + "\n");
		if (getHidden() != null) {
			buffer.append("- Hidden: " + (isHidden()) + "\n");
		}
		String executedOn = (getExecutionDate() == null) ? "N/A" : getExecutionDate().toString();
		buffer.append("- Executed: " + !isStillLocal() + " @ " + executedOn + "\n");
		buffer.append("- Virtual Server:\n-------\n" + getVirtualServers() + "\n-------\n");
		buffer.append("- Cloud ID: " + getCloudId() + "\n");
		buffer.append("- Cloud Name: " + getCloudName() + "\n");
		buffer.append("- Creator: " + (getCreator() == null ? "N/A" : getCreator().getUsername()) + "\n");
		buffer.append("- Deployment Logs: \n" + getDeploymentLogs() + "\n");
		return buffer.toString();
	}

	/**
	 * Orders by name; only when both names are null does it compare descriptions, and two null
	 * descriptions give 0. This ordering is independent of equals, which goes by id.
	 */
	@Override
	public int compareTo(Deployment o) {
		if (o == null) {
			// A null argument raises IllegalArgumentException with a localized message instead of
			// being sorted.
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.null.compare.parameter"));
		}
		if (getName() == null && o.getName() == null) {
			if (getDescription() == null && o.getDescription() == null) {
				return 0;
			}
			return Formatter.stringCompare(getDescription(), o.getDescription());
		}
		return Formatter.stringCompare(getName(), o.getName());
	}

	/**
	 * Equality is by id alone, matching hashCode; this deployment's id must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof Deployment) {
			Deployment deployment = (Deployment) o;
			return this.getId().equals(deployment.getId());
		}
		return false;
	}

	@Override
	public String getResourceType() {
		return ResourceType.DEPLOYMENT.toString();
	}

	@Override
	public String getHypervisor() {
		return hypervisor;
	}

	public void setHypervisor(String hypervisor) {
		this.hypervisor = hypervisor;
	}

	/**
	 * For billing, the buyer is the creator.
	 */
	@Override
	public User getBuyer() {
		return getCreator();
	}
	
	@Override
	public String getType() {
		// Uses the runtime class, so a subclass reports its own canonical name.
		return this.getClass().getCanonicalName();
	}

	@Override
	public int hashCode() {
		// A null id counts as 1. With a null id the result is 31 * 17 + 1 = 528.
		int code = 17;
		code = 31 * code + (getId() == null ? 1 : getId().hashCode());
		return code;
	}

	@Override
	public CloudGroup getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(CloudGroup cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}

	public String getArchitecture() {
		return architecture;
	}

	public void setExpiredAfter(Date expiredDate) {
		this.expiredAfter = expiredDate;
	}

	public Date getExpiredAfter() {
		return this.expiredAfter;
	}
	public boolean isSuspendCapable() {
		return suspendCapable;
	}

	public void setSuspendCapable(boolean suspendCapable) {
		this.suspendCapable = suspendCapable;
	}
	
	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public boolean isResilient() {
		return resilient;
	}
	
	public void setResilient(boolean resilient){
		this.resilient = resilient;
	}

	/**
	 * @return the jobUri
	 */
	public String getJobUri() {
		return jobUri;
	}

	/**
	 * @param jobUri the jobUri to set
	 */
	public void setJobUri(String jobUri) {
		this.jobUri = jobUri;
	}
	
	/**
	 * True only when cloud info is present, its cloud type is "VMControl" and the hypervisor is
	 * "PowerVM".
	 */
	public boolean isInVMCPower() {
		if (getCloudInfo() == null)
			return false;
		if (VMCCLOUD.equals(getCloudInfo().getCloudType())&& POEWRHYPERVISOR.equals(getHypervisor()))
			return true;
		else
			return false;
	}

	/**
	 * Cloud info must be set before this is called, since its cloud type is read without a null
	 * check.
	 */
	@Override
	public Map<String, String> getFilterMap() {
		Map<String, String> filterMap = new HashMap<String, String>();
		filterMap.put(Filter.CLOUDTYPE.toString(), getCloudInfo().getCloudType());
		filterMap.put(Filter.OBJECTTYPE.toString(), ObjectType.DEPLOYMENT.toString());
		return filterMap;
	}

	@Override
	public String getConsumerId() {
		return getId();
	}

	@Override
	public boolean isReadytoCharge() {
		// Chargeable only once the first virtual server is in a billable state.
		if(virtualServers.size() < 1) {
			return false;
		}
		VirtualServer vs = virtualServers.get(0);
		// The server's state is compared by enum name against the string set.
		return READY_BILLING_STATE_SET.contains(vs.getState().name());
	}
}
