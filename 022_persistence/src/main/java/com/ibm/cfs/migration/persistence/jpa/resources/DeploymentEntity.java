/*
 * Maps a deployment record to a JPA entity and carries the OpenJPA `PersistenceCapable` members
 * that route every persistent field read and write through an optional `StateManager`. Public
 * getters and setters never touch fields directly. They call the static `pcGet*`/`pcSet*`
 * accessors, which use the raw field when no state manager is attached and otherwise report the
 * access or change to it. A deployment starts in the NEW state and moves to EXECUTING through
 * `execute()`. Ordering and equality rest on name, description, id and cloud id. Field positions
 * in `pcFieldNames` are the field numbers that every switch, accessor and key-copy method uses, so
 * those arrays and all index constants must change together.
 */
package com.ibm.cfs.migration.persistence.jpa.resources;

import com.ibm.cfs.persistence.jpa.resources.DeploymentTimestampsEntity;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Identifiable;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.util.Formatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Persistent deployment whose instances sort by name, falling back to description when both names
 * are null. Equality and hashing prefer the generated id, then the cloud id. Until a state manager
 * is attached through `pcReplaceStateManager`, instances behave as plain objects and all accessors
 * read and write fields directly.
 */
@Entity
public class DeploymentEntity implements Comparable<DeploymentEntity>, Identifiable, PersistenceCapable {

	/**
	 * Filled by JPA table-based generation, so it is null on a new instance until persisted or
	 * until a constructor or `setId` supplies it. Its field number is 14, which the object-id copy
	 * methods and `pcIsDetached` rely on.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE)
	private String id;

	@Basic 
	private String name;

	@Basic
	private String cloudName;
	
	@Basic
	private String description;

	@Basic
	private String cloudDescription;
	
	/**
	 * Holds the name of a `Deployment.State` constant rather than the enum itself. The default
	 * constructor sets NEW and `execute()` sets EXECUTING.
	 */
	@Basic
	private String state;

	/**
	 * Set to true only by the definition-taking constructor, and is null after the other
	 * constructors. `isVisible` and `getVisible` both return this same value.
	 */
	@Basic
	private Boolean visible;
	
	/**
	 * Kept apart from `visible`, and nothing in this class derives one from the other. It stays
	 * null until set.
	 */
	@Basic
	private Boolean hidden;
	
	/**
	 * Cascades persist, merge and refresh but not remove, so removing a deployment leaves its
	 * project in place. `detach()` clears this reference.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE,
			CascadeType.REFRESH })
	protected ProjectEntity project;

	/**
	 * Same cascade set as `project`. `setAccount` also registers this deployment's id with the
	 * account when both are present.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE,
			CascadeType.REFRESH })
	protected AccountEntity account;
	
	/**
	 * `CascadeType.ALL` makes persist, merge and remove of the deployment reach each listed
	 * virtual server. The list is created eagerly so `addVirtualServer` can append without a null
	 * check, but `pcClearFields` sets it back to null.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	private List<VirtualServerEntity> virtualServers = new ArrayList<VirtualServerEntity>();

	/**
	 * Has no mapping annotation and is absent from `pcFieldNames`, so the state manager never
	 * tracks it and `pcClearFields` leaves it alone. It is read and written directly rather than
	 * through a `pc` accessor.
	 */
	private List<VirtualServerEntity> virtualServersToDelete = new ArrayList<VirtualServerEntity>();
	
	/**
	 * Loaded lazily, so `isDry` and `setDry` fetch it through the accessor, which lets an attached
	 * state manager load it first.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	private DeploymentDefinitionEntity deploymentDefinition;
	
	/**
	 * Milliseconds since the epoch, stored as a `Long` so that null means never executed.
	 * `toString` prints N/A in that case.
	 */
	@Basic
	private Long executionDate;

	@Basic 
	private String cloudId;

	@Basic
	private String originalCloudId;

	@Basic
	private String hypervisor;
	
	@Basic
	private String architecture;
	
	@Basic
	private String jobUri;
	
	/**
	 * A string flag rather than a `Boolean`; the default constructor seeds it with "false".
	 */
	@Basic
	private String suspendReumeCapable;

	/**
	 * Mapped as a large object because `appendToDeploymentLogs` keeps extending it without any
	 * size limit.
	 */
	@Lob
	private String deploymentLogs;
	
	@ManyToOne(cascade = { CascadeType.REFRESH, CascadeType.MERGE, CascadeType.PERSIST })
	private UserEntity creator;	
	
	/**
	 * Created up front so `execute()` can call `executionStart()` on a fresh instance.
	 * `pcClearFields` sets it to null, and the instance then relies on the state manager to supply
	 * it.
	 */
	@Embedded
	private DeploymentTimestampsEntity timestamps = new DeploymentTimestampsEntity();
	
	@Basic
	private Date expirationDate;
	
	/**
	 * Loaded eagerly and cascades only persist, so merge and remove of the deployment do not reach
	 * the cloud group.
	 */
	@OneToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	private CloudGroupEntity cloudGroup;
	
	/**
	 * Every other constructor chains here, and `pcNewInstance` and the static registration also
	 * build instances through it. That means state NEW and suspendReumeCapable "false" hold unless
	 * `pcClearFields` runs afterwards.
	 */
	public DeploymentEntity() {
		super();
		this.state = Deployment.State.NEW.name();
		this.suspendReumeCapable = "false";
	}

	/**
	 * Copies name and description, and optionally a stripped-down project, but not the id, cloud
	 * id, state or servers. The copy therefore starts as a new NEW deployment with a null id.
	 */
	public DeploymentEntity(DeploymentEntity deployment) {
		this();
		
		this.name = deployment.getName();
		this.setDescription(deployment.getDescription());
		
		// Without a source project the copy keeps a null project and the rest of the constructor
		// is skipped.
		ProjectEntity project = deployment.getProject();
		if (project == null)
			return;
		
		// Builds a fresh project that holds only member placeholders. Each placeholder keeps the
		// member's id and passes an empty second argument, so no other project or user data is
		// shared with the source.
		this.project = new ProjectEntity();
		List<UserEntity> members = project.getMembers();
		for (UserEntity m : members) {
			this.project.addMember(new UserEntity(m.getId(), ""));
		}
	}

	/**
	 * Creates an unmanaged instance that carries a known id. Because `id` is then non-empty,
	 * `pcIsDetached` reports true for it.
	 */
	public DeploymentEntity(String deploymentId) {
		this();
		this.id = deploymentId;
	}
	
	/**
	 * The only constructor that sets `visible`, here to true. The definition is stored as given
	 * and drives `isDry` and `setDry`.
	 */
	public DeploymentEntity(DeploymentDefinitionEntity deploymentDefinition) {
		this();
		this.deploymentDefinition = deploymentDefinition;
		this.visible = true;
	}

	/**
	 * This getter and the ones below go through the static `pc` accessors instead of the field.
	 * That lets an attached state manager load lazy values and record changes; direct field access
	 * would bypass it.
	 */
	public UserEntity getCreator() {
		return pcGetcreator(this);
	}

	public void setCreator(UserEntity creator) {
		pcSetcreator(this, creator);
	}

	public String getId() {
		return pcGetid(this);
	}

	public void setId(String id) {
		pcSetid(this, id);
	}

	public String getName() {
		return pcGetname(this);
	}

	public void setName(String name) {
		pcSetname(this, name);
	}
	
	/**
	 * Copies the name even when the other deployment's name is null, but copies the cloud name
	 * only when one is present.
	 */
	public void mergeName(DeploymentEntity of) {
		setName(of.getName());
		
		// Only overwrite the cloud name when one is given
		if (of.getCloudName() != null)
			setCloudName(of.getCloudName());
	}
	
	/**
	 * Unlike `mergeName`, both values are overwritten unconditionally, so null descriptions
	 * replace existing ones.
	 */
	public void mergeDescription(DeploymentEntity of) {
		setDescription(of.getDescription());
		setCloudDescription(of.getCloudDescription());
	}

	public String getDescription() {
		return pcGetdescription(this);
	}

	public void setDescription(String description) {
		pcSetdescription(this, description);
	}
	
	public void setCloudDescription(String cloudDescription){
		pcSetcloudDescription(this, cloudDescription);
	}
	
	public String getCloudDescription(){
		return pcGetcloudDescription(this);
	}

	public String getState() {
		return pcGetstate(this);
	}

	public void setState(String state) {
		pcSetstate(this, state);
	}

	/**
	 * Returns the live list, so callers' changes act on this entity's relationship directly.
	 */
	public List<VirtualServerEntity> getVirtualServers() {
		return pcGetvirtualServers(this);
	}

	/**
	 * Reads the list through the accessor so a managed instance gets its list loaded before the
	 * append.
	 */
	public void addVirtualServer(VirtualServerEntity vserver) {
		pcGetvirtualServers(this).add(vserver);
	}
	
	/**
	 * Only marks the virtual server for deletion; it is not removed from the database here.
	 */
	public void deleteVirtualServer(VirtualServerEntity vserver) {
		// The list is kept only in memory on this instance, and the state manager never sees it.
		virtualServersToDelete.add(vserver);
	}

	/**
	 * Returns the live list itself, so callers can clear or extend it.
	 */
	public List<VirtualServerEntity> getVirtualServersToDelete() {
		return virtualServersToDelete;
	}
	
	public DeploymentDefinitionEntity getDeploymentDefinition() {
		return pcGetdeploymentDefinition(this);
	}
	
	public void setDeploymentDefinition(DeploymentDefinitionEntity deploymentDefinition) {
		pcSetdeploymentDefinition(this, deploymentDefinition);
	}

	/**
	 * Sets state, execution time and the execution-start timestamp in that order, each through a
	 * `pc` accessor so a managed instance records all three changes.
	 */
	public void execute() {
		pcSetstate(this, Deployment.State.EXECUTING.name());
		// Uses the current system time in milliseconds; for example, a run at epoch second 1000
		// stores 1000000.
		pcSetexecutionDate(this, (new Date()).getTime());
		pcGettimestamps(this).executionStart();
	}
	
	public DeploymentTimestampsEntity getTimestamps() {
		return pcGettimestamps(this);
	}
	
	public void setTimestamps(DeploymentTimestampsEntity timestamps){
		pcSettimestamps(this, timestamps);
	}

	public Long getExecutionDate() {
		return pcGetexecutionDate(this);
	}

	public void setExecutionDate(Long executionDate) {
		pcSetexecutionDate(this, executionDate);
	}

	public String getCloudId() {
		return pcGetcloudId(this);
	}
	
	public String getOriginalCloudId(){
		return pcGetoriginalCloudId(this);
	}
	
	public void setCloudId(String cloudDeploymentId) {
		pcSetcloudId(this, cloudDeploymentId);
	}

	public void setOriginalCloudId(String cloudDeploymentId) {
		pcSetoriginalCloudId(this, cloudDeploymentId);
	}
	
	public String getHypervisor() {
		return pcGethypervisor(this);
	}

	public void setHypervisor(String hypervisor) {
		pcSethypervisor(this, hypervisor);
	}

	public String getArchitecture() {
		return pcGetarchitecture(this);
	}
	
	public void setArchitecture(String architecture) {
		pcSetarchitecture(this, architecture);
	}
	
	public String getDeploymentLogs() {
		return pcGetdeploymentLogs(this);
	}

	public void setDeploymentLogs(String deploymentLogs) {
		pcSetdeploymentLogs(this, deploymentLogs);
	}

	/**
	 * Ignores a null log. Otherwise it ensures each appended entry ends with a newline: appending
	 * "a" and then "b\n" gives "a\nb\n". When no logs exist yet, the entry becomes the whole log
	 * instead of being appended to the text "null".
	 */
	public void appendToDeploymentLogs(String log) {
		if (log == null)
			return;
		if (!log.endsWith("\n"))
			log = log + "\n";
		if (pcGetdeploymentLogs(this) == null)
			pcSetdeploymentLogs(this, log);
		else
			pcSetdeploymentLogs(this, pcGetdeploymentLogs(this) + log);
	}
	
	/**
	 * Same value as `getVisible`; both exist as accessor names for the one `Boolean` field, and
	 * either may return null.
	 */
	public Boolean isVisible() {
		return pcGetvisible(this);
	}
	
	public void setVisible(Boolean visible) {
		pcSetvisible(this, visible);
	}
	
	public Boolean getVisible(){
		return pcGetvisible(this);
	}
	
	public Boolean getHidden() {
		return pcGethidden(this);
	}

	public void setHidden(Boolean hidde) {
		pcSethidden(this, hidde);
	}
	
	/**
	 * Clears only the project link, and only through `setProject`, so a managed instance records
	 * the change. It does not detach the entity from any persistence context.
	 */
	public void detach() {
		setProject(null);
	}
	
	public ProjectEntity getProject() {
		return pcGetproject(this);
	}

	public void setProject(ProjectEntity project) {
		pcSetproject(this, project);
	}
	
	public AccountEntity getAccount() {
		return pcGetaccount(this);
	}
	
	/**
	 * Stores the account first and then registers this deployment's id with it. When the id is
	 * still null, such as before persisting, the account is linked but not told about the
	 * deployment.
	 */
	public void setAccount(AccountEntity account) {
		pcSetaccount(this, account);
		if (account != null && this.getId() != null)
			account.addDeployment(getId());
	}
	
	/**
	 * Falls back to false when no definition is attached, so a deployment without a definition
	 * never counts as dry.
	 */
	public boolean isDry() {
		if (pcGetdeploymentDefinition(this) != null)
			return pcGetdeploymentDefinition(this).isDry();
		else
			return false;
	}
	
	/**
	 * Does nothing when no definition is attached, so the flag is lost rather than stored here.
	 */
	public void setDry(boolean dry) {
		if (pcGetdeploymentDefinition(this) != null)
			pcGetdeploymentDefinition(this).setDry(dry);
	}
	
	public String getCloudName() {
		return pcGetcloudName(this);
	}
	
	public void setCloudName(String name) {
		pcSetcloudName(this, name);
	}
	
	/**
	 * Reads the list through the accessor, so a managed instance loads it before the emptiness
	 * check.
	 */
	public boolean hasVirtualServers() {
		return !pcGetvirtualServers(this).isEmpty();
	}
	
	public String getSuspendReumeCapable()
	{
		return pcGetsuspendReumeCapable(this);
	}
	
	public void setSuspendReumeCapable(String suspendReumeCapable) {
		pcSetsuspendReumeCapable(this, suspendReumeCapable);
	}
	
	/**
	 * Builds a multi-line summary. Null string fields print as "null", while a missing execution
	 * date or creator prints "N/A". The virtual servers appear through the list's own `toString`.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Deployment [" + this.getId() + "]\n");
		buffer.append("- Name: " + this.getName() + "\n");
		buffer.append("- Description: " + this.getDescription() + "\n");
		buffer.append("- Visibility: " + this.isVisible() + "\n");
		buffer.append("- State: " + this.getState() + "\n");
		buffer.append("- Hidden: " + this.getHidden() + "\n");
		String executed = (this.getExecutionDate() == null) ? "N/A" : this.getExecutionDate().toString();
		buffer.append("- Executed: " + executed + "\n");
		buffer.append("- Virtual Server:\n-------\n" + this.getVirtualServers() + "\n-------\n");
		buffer.append("- Cloud ID: " + this.getCloudId() + "\n");
		buffer.append("- Cloud Name: " + this.getCloudName() + "\n");
		String creator = (this.getCreator() == null) ? "N/A" : this.getCreator().getUsername();
		buffer.append("- Creator: " + creator + "\n");
		buffer.append("- Deployment Logs: \n" + this.getDeploymentLogs() + "\n");
		return buffer.toString();
	}

	/**
	 * A null other sorts before this instance, which returns 1. Description decides only when both
	 * names are null, and two null descriptions compare equal. For example, names null and null
	 * with descriptions "a" and "b" delegate to `Formatter.stringCompare("a", "b")`. Any other
	 * case, including exactly one null name, delegates to `Formatter.stringCompare` on the names.
	 */
	@Override
	public int compareTo(DeploymentEntity other) {
		if (other == null)
			return 1;
		if (this.getName() == null && other.getName() == null) {
			if (this.getDescription() == null && other.getDescription() == null)
				return 0;
			return Formatter.stringCompare(this.getDescription(), other.getDescription());
		}
		return Formatter.stringCompare(this.getName(), other.getName());
	}

	/**
	 * Tries three tiers in order. If either id is set, both ids must be equal and non-null.
	 * Otherwise, if either cloud id is set, both cloud ids must be equal. Otherwise the result
	 * follows `hashCode`, which then depends only on the names. For example, a persisted instance
	 * with id "x" never equals an unsaved copy with a null id, even when their cloud ids match.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof DeploymentEntity) {
			DeploymentEntity other = (DeploymentEntity) o;
			if (this.getId() != null || other.getId() != null)
				return this.getId() != null && this.getId().equals(other.getId());
			else if (this.getCloudId() != null || other.getCloudId() != null)
				return this.getCloudId() != null && this.getCloudId().equals(other.getCloudId());
			else if (this.hashCode() == other.hashCode())
				return true;
		}
		return false;
	}

	public String getResourceType() {
		return ResourceType.DEPLOYMENT.toString();
	}

	public void setExpirationDate(Date expirationDate) {
		pcSetexpirationDate(this, expirationDate);
	}

	/**
	 * @return the expirationDate
	 */
	public Date getExpirationDate() {
		return pcGetexpirationDate(this);
	}

	/**
	 * Built from id, then from cloudId or else name when there is no id; a null contributes 1.
	 * With all null, the result is 31*(31*17+1)+1 = 16369. The hash changes once the id is
	 * generated, so an instance stored in a hash-based collection before persisting will not be
	 * found there afterwards.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		result = prime * result + ((getId() == null) ? 1 : getId().hashCode());
		// When an id exists this term is null and contributes 1. For id "x" (hash 120), the result
		// is 31*(31*17+120)+1 = 20058, whatever the name or cloud id.
		final String second = (getId() != null) ? null : ((getCloudId() != null) ? getCloudId() : getName());
		result = prime * result + ((second == null) ? 1 : second.hashCode());
		return result;
	}
		
	public void setCloudGroup(CloudGroupEntity cloudGroup) {
		pcSetcloudGroup(this, cloudGroup);
	}
	
	public CloudGroupEntity getCloudGroup() {
		return pcGetcloudGroup(this);
	}

	public String getJobUri() {
		return pcGetjobUri(this);
	}

	public void setJobUri(String jobUri) {
		pcSetjobUri(this, jobUri);
	}

	// OpenJPA enhancement members
	private static int pcInheritedFieldCount = 0;

	/**
	 * Alphabetical order, and each position is the field number used by every `pcReplaceField`,
	 * `pcProvideField` and `pcCopyField` case and by each accessor's index constant. Inserting a
	 * name here shifts all of them.
	 */
	private static String[] pcFieldNames = new String [] {
		"account", "architecture", "cloudDescription"
		, "cloudGroup", "cloudId", "cloudName"
		, "creator", "deploymentDefinition", "deploymentLogs"
		, "description", "executionDate", "expirationDate"
		, "hidden", "hypervisor", "id"
		, "jobUri", "name", "originalCloudId"
		, "project", "state", "suspendReumeCapable"
		, "timestamps", "virtualServers", "visible"
		};

	/**
	 * Parallel to `pcFieldNames`, holding one `Class` per field in the same order. Each entry
	 * resolves through `class$` and caches the result in the static `Class` fields below so each
	 * name is looked up once.
	 */
	private static Class[] pcFieldTypes = new Class[] {
		DeploymentEntity.accountEntityClass != null ? DeploymentEntity.accountEntityClass : (DeploymentEntity.accountEntityClass = class$("com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity")), DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), 
		DeploymentEntity.cloudGroupEntityClass != null ? DeploymentEntity.cloudGroupEntityClass : (DeploymentEntity.cloudGroupEntityClass = class$("com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity")), DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), 
		DeploymentEntity.userEntityClass != null ? DeploymentEntity.userEntityClass : (DeploymentEntity.userEntityClass = class$("com.ibm.cfs.migration.persistence.jpa.resources.UserEntity")), DeploymentEntity.deploymentDefinitionEntityClass != null ? DeploymentEntity.deploymentDefinitionEntityClass : (DeploymentEntity.deploymentDefinitionEntityClass = class$("com.ibm.cfs.migration.persistence.jpa.resources.DeploymentDefinitionEntity")), DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), 
		DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), DeploymentEntity.longClass != null ? DeploymentEntity.longClass : (DeploymentEntity.longClass = class$("java.lang.Long")), DeploymentEntity.dateClass != null ? DeploymentEntity.dateClass : (DeploymentEntity.dateClass = class$("java.util.Date")), 
		DeploymentEntity.booleanClass != null ? DeploymentEntity.booleanClass : (DeploymentEntity.booleanClass = class$("java.lang.Boolean")), DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), 
		DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), 
		DeploymentEntity.projectEntityClass != null ? DeploymentEntity.projectEntityClass : (DeploymentEntity.projectEntityClass = class$("com.ibm.cfs.migration.persistence.jpa.resources.ProjectEntity")), DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), DeploymentEntity.stringClass != null ? DeploymentEntity.stringClass : (DeploymentEntity.stringClass = class$("java.lang.String")), 
		DeploymentEntity.deploymentTimestampsEntityClass != null ? DeploymentEntity.deploymentTimestampsEntityClass : (DeploymentEntity.deploymentTimestampsEntityClass = class$("com.ibm.cfs.persistence.jpa.resources.DeploymentTimestampsEntity")), DeploymentEntity.listClass != null ? DeploymentEntity.listClass : (DeploymentEntity.listClass = class$("java.util.List")), DeploymentEntity.booleanClass != null ? DeploymentEntity.booleanClass : (DeploymentEntity.booleanClass = class$("java.lang.Boolean")),
		};

	/**
	 * One byte per field in the same order as `pcFieldNames`, handed to the registry together with
	 * names and types.
	 */
	private static byte[] pcFieldFlags = new byte[] {
		10, 26, 26, 10, 26, 26
		, 10, 5, 26, 26, 26, 26, 26
		, 26, 26, 26, 26, 26, 10, 26
		, 26, 10, 5, 26
		};

	/**
	 * Never assigned, so it is passed to the registry as null, which matches the zero
	 * inherited-field count.
	 */
	private static Class pcPCSuperclass;

	/**
	 * Null while the instance is unmanaged. Every `pc` accessor and state query checks it and
	 * falls back to plain field access or a default answer. It is transient, so Java serialization
	 * does not carry it.
	 */
	protected transient StateManager pcStateManager;

	/**
	 * This and the following `Class` fields are filled lazily the first time a conditional
	 * expression finds them null, and they are reused afterwards.
	 */
	static Class accountEntityClass;

	static Class stringClass;

	static Class cloudGroupEntityClass;

	static Class userEntityClass;

	static Class deploymentDefinitionEntityClass;

	static Class longClass;

	static Class dateClass;

	static Class booleanClass;

	static Class projectEntityClass;

	static Class deploymentTimestampsEntityClass;

	static Class listClass;

	static Class deploymentEntityClass;

	static {
		// Runs once at class load and registers field metadata plus a prototype instance built by
		// the default constructor. Constructing that prototype means the default constructor must
		// be safe to call during class initialization.
		PCRegistry.register(deploymentEntityClass == null ? (deploymentEntityClass = class$("com.ibm.cfs.migration.persistence.jpa.resources.DeploymentEntity")) : deploymentEntityClass
			, pcFieldNames, pcFieldTypes, pcFieldFlags
			, pcPCSuperclass, "DeploymentEntity"
			, new DeploymentEntity());
	}

	/**
	 * Turns a missing class into `NoClassDefFoundError` so the static initializers can call it
	 * without a checked exception.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}

	/**
	 * Nulls all 24 managed fields, including the defaults the constructor set for `state`,
	 * `suspendReumeCapable`, `timestamps` and `virtualServers`. `virtualServersToDelete` and
	 * `pcDetachedState` are left as they are.
	 */
	protected void pcClearFields() {
		account = null;
		architecture = null;
		cloudDescription = null;
		cloudGroup = null;
		cloudId = null;
		cloudName = null;
		creator = null;
		deploymentDefinition = null;
		deploymentLogs = null;
		description = null;
		executionDate = null;
		expirationDate = null;
		hidden = null;
		hypervisor = null;
		id = null;
		jobUri = null;
		name = null;
		originalCloudId = null;
		project = null;
		state = null;
		suspendReumeCapable = null;
		timestamps = null;
		virtualServers = null;
		visible = null;
	}

	/**
	 * Builds through the default constructor, optionally wipes the fields, attaches the given
	 * manager and then loads the id from `oid`. `oid` must be a `StringId`, or the cast fails.
	 */
	public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object oid, boolean clear) {
		DeploymentEntity result = new DeploymentEntity();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = pcStateManager;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	/**
	 * Same as the other variant but leaves `id` as the default constructor set it, which is null.
	 */
	public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clear) {
		DeploymentEntity result = new DeploymentEntity();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = pcStateManager;
		return result;
	}

	/**
	 * Matches the 24 entries of `pcFieldNames`; the switches throw for any local index outside 0
	 * to 23.
	 */
	protected static int pcGetManagedFieldCount() {
		return 24;
	}

	/**
	 * Converts the absolute field number to a local index and assigns the value the state manager
	 * returns. For example, 14 reloads `id` through `replaceStringField`. A negative or unknown
	 * index throws `IllegalArgumentException`, and a null state manager causes a
	 * `NullPointerException` on the first call.
	 */
	public void pcReplaceField(int index) {
		index = index - pcInheritedFieldCount;
		if (index < 0) throw new IllegalArgumentException();
		switch (index) {
			case 0: 
				account = (AccountEntity)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount);
				break;
			case 1: 
				architecture = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 2: 
				cloudDescription = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 3: 
				cloudGroup = (CloudGroupEntity)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount);
				break;
			case 4: 
				cloudId = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 5: 
				cloudName = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 6: 
				creator = (UserEntity)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount);
				break;
			case 7: 
				deploymentDefinition = (DeploymentDefinitionEntity)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount);
				break;
			case 8: 
				deploymentLogs = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 9: 
				description = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 10: 
				executionDate = (Long)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount);
				break;
			case 11: 
				expirationDate = (Date)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount);
				break;
			case 12: 
				hidden = (Boolean)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount);
				break;
			case 13: 
				hypervisor = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 14: 
				id = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 15: 
				jobUri = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 16: 
				name = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 17: 
				originalCloudId = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 18: 
				project = (ProjectEntity)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount);
				break;
			case 19: 
				state = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 20: 
				suspendReumeCapable = pcStateManager.replaceStringField(this, index + pcInheritedFieldCount);
				break;
			case 21: 
				timestamps = (DeploymentTimestampsEntity)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount);
				break;
			case 22: 
				virtualServers = (List)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount);
				break;
			case 23: 
				visible = (Boolean)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount);
				break;
			default: throw new IllegalArgumentException();
		}
	}

	/**
	 * Applies `pcReplaceField` to each number in order. An invalid number throws partway through,
	 * leaving earlier fields already replaced.
	 */
	public void pcReplaceFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; ++i) {
			pcReplaceField(fieldNumbers[i]);
		}
	}

	/**
	 * The reverse of `pcReplaceField`: it hands the current raw field value to the state manager
	 * instead of receiving one, with the same index checks.
	 */
	public void pcProvideField(int index) {
		index = index - pcInheritedFieldCount;
		if (index < 0) throw new IllegalArgumentException();
		switch (index) {
			case 0: 
				pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, account);
				break;
			case 1: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, architecture);
				break;
			case 2: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, cloudDescription);
				break;
			case 3: 
				pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, cloudGroup);
				break;
			case 4: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, cloudId);
				break;
			case 5: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, cloudName);
				break;
			case 6: 
				pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, creator);
				break;
			case 7: 
				pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, deploymentDefinition);
				break;
			case 8: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, deploymentLogs);
				break;
			case 9: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, description);
				break;
			case 10: 
				pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, executionDate);
				break;
			case 11: 
				pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, expirationDate);
				break;
			case 12: 
				pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, hidden);
				break;
			case 13: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, hypervisor);
				break;
			case 14: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, id);
				break;
			case 15: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, jobUri);
				break;
			case 16: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, name);
				break;
			case 17: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, originalCloudId);
				break;
			case 18: 
				pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, project);
				break;
			case 19: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, state);
				break;
			case 20: 
				pcStateManager.providedStringField(this, index + pcInheritedFieldCount, suspendReumeCapable);
				break;
			case 21: 
				pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, timestamps);
				break;
			case 22: 
				pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, virtualServers);
				break;
			case 23: 
				pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, visible);
				break;
			default: throw new IllegalArgumentException();
		}
	}

	/**
	 * Provides each listed field in array order and stops at the first invalid number.
	 */
	public void pcProvideFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; ++i) {
			pcProvideField(fieldNumbers[i]);
		}
	}

	/**
	 * Copies raw references without notifying any state manager. The `virtualServers` case makes
	 * both instances share one list object.
	 */
	protected void pcCopyField(DeploymentEntity from, int index) {
		index = index - pcInheritedFieldCount;
		if (index < 0) throw new IllegalArgumentException();
		switch (index) {
			case 0: 
				account = from.account;
				break;
			case 1: 
				architecture = from.architecture;
				break;
			case 2: 
				cloudDescription = from.cloudDescription;
				break;
			case 3: 
				cloudGroup = from.cloudGroup;
				break;
			case 4: 
				cloudId = from.cloudId;
				break;
			case 5: 
				cloudName = from.cloudName;
				break;
			case 6: 
				creator = from.creator;
				break;
			case 7: 
				deploymentDefinition = from.deploymentDefinition;
				break;
			case 8: 
				deploymentLogs = from.deploymentLogs;
				break;
			case 9: 
				description = from.description;
				break;
			case 10: 
				executionDate = from.executionDate;
				break;
			case 11: 
				expirationDate = from.expirationDate;
				break;
			case 12: 
				hidden = from.hidden;
				break;
			case 13: 
				hypervisor = from.hypervisor;
				break;
			case 14: 
				id = from.id;
				break;
			case 15: 
				jobUri = from.jobUri;
				break;
			case 16: 
				name = from.name;
				break;
			case 17: 
				originalCloudId = from.originalCloudId;
				break;
			case 18: 
				project = from.project;
				break;
			case 19: 
				state = from.state;
				break;
			case 20: 
				suspendReumeCapable = from.suspendReumeCapable;
				break;
			case 21: 
				timestamps = from.timestamps;
				break;
			case 22: 
				virtualServers = from.virtualServers;
				break;
			case 23: 
				visible = from.visible;
				break;
			default: throw new IllegalArgumentException();
		}
	}

	/**
	 * Both instances must share the same non-null state manager; otherwise the method throws
	 * before any field is copied. A source that is not a `DeploymentEntity` fails at the cast.
	 */
	public void pcCopyFields(Object fromObject, int[] fieldNumbers) {
		DeploymentEntity sm = (DeploymentEntity) fromObject;
		if (sm.pcStateManager != pcStateManager) throw new IllegalArgumentException();
		if (pcStateManager == null) throw new IllegalStateException();
		for (int i = 0; i < fieldNumbers.length; ++i) {
			pcCopyField(sm, fieldNumbers[i]);
		}
	}

	/**
	 * This query and the similar ones below answer with a neutral default, either null or false,
	 * when unmanaged, and otherwise defer to the state manager.
	 */
	public Object pcGetGenericContext() {
		if (pcStateManager == null) {
			return null;
		} else {
			return pcStateManager.getGenericContext();
		}
	}

	public Object pcFetchObjectId() {
		if (pcStateManager == null) {
			return null;
		} else {
			return pcStateManager.fetchObjectId();
		}
	}

	public boolean pcIsDeleted() {
		if (pcStateManager == null) {
			return false;
		} else {
			return pcStateManager.isDeleted();
		}
	}

	/**
	 * Calls `RedefinitionHelper.dirtyCheck` on the manager before asking `isDirty`, so that check
	 * runs before the dirty state is read.
	 */
	public boolean pcIsDirty() {
		if (pcStateManager == null) {
			return false;
		} else {
			StateManager tempSm = pcStateManager;
			RedefinitionHelper.dirtyCheck(tempSm);
			return tempSm.isDirty();
		}
	}

	public boolean pcIsNew() {
		if (pcStateManager == null) {
			return false;
		} else {
			return pcStateManager.isNew();
		}
	}

	public boolean pcIsPersistent() {
		if (pcStateManager == null) {
			return false;
		} else {
			return pcStateManager.isPersistent();
		}
	}

	public boolean pcIsTransactional() {
		if (pcStateManager == null) {
			return false;
		} else {
			return pcStateManager.isTransactional();
		}
	}

	public boolean pcSerializing() {
		if (pcStateManager == null) {
			return false;
		} else {
			return pcStateManager.serializing();
		}
	}

	/**
	 * Silently ignored on an unmanaged instance.
	 */
	public void pcDirty(String fieldName) {
		if (pcStateManager == null) return;
		pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	public Object pcGetVersion() {
		if (pcStateManager == null) {
			return null;
		} else {
			return pcStateManager.getVersion();
		}
	}

	/**
	 * When a manager is already attached, it decides which manager takes its place. Otherwise the
	 * given one is attached directly.
	 */
	public void pcReplaceStateManager(StateManager state)
		throws SecurityException {
		if (pcStateManager != null) {
			pcStateManager = pcStateManager.replaceStateManager(state);
		} else {
			pcStateManager = state;
		}
	}

	/**
	 * Both variants that write key fields into an object id throw `InternalException` on every
	 * call.
	 */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	/**
	 * Pushes the id out of the `StringId` into the consumer as field 14, the position of `id` in
	 * `pcFieldNames`.
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
		StringId o = (StringId)oid;
		consumer.storeStringField(14 + pcInheritedFieldCount, o.getId());
	}

	/**
	 * Assigns `id` directly with no state-manager notification; `pcNewInstance` relies on this
	 * when it builds an instance for a known object id.
	 */
	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		StringId o = (StringId)oid;
		id = o.getId();
	}

	/**
	 * Wraps the given string as this class's `StringId`. A non-`String` argument fails at the
	 * cast.
	 */
	public Object pcNewObjectIdInstance(Object oid) {
		return new StringId(deploymentEntityClass == null ? (deploymentEntityClass = class$("com.ibm.cfs.migration.persistence.jpa.resources.DeploymentEntity")) : deploymentEntityClass, (String)oid);
	}

	/**
	 * Builds the object id from the current `id`, which is null before generation.
	 */
	public Object pcNewObjectIdInstance() {
		return new StringId(deploymentEntityClass == null ? (deploymentEntityClass = class$("com.ibm.cfs.migration.persistence.jpa.resources.DeploymentEntity")) : deploymentEntityClass, id);
	}

	/**
	 * Pattern for every getter accessor: when unmanaged it returns the field. Otherwise it first
	 * calls `accessingField` with the field number so the manager can load the value, then returns
	 * the field. It is protected, like the project accessors, unlike the private ones for other
	 * fields.
	 */
	protected static final AccountEntity pcGetaccount(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.account;
		int idx = pcInheritedFieldCount + 0;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.account;
	}

	/**
	 * Pattern for every setter accessor: when unmanaged it assigns directly. Otherwise it passes
	 * both the old and the new value to the state manager and does not assign the field itself
	 * here.
	 */
	protected static final void pcSetaccount(DeploymentEntity objectRef, AccountEntity val) {
		if (objectRef.pcStateManager == null) {
			objectRef.account = val;
		} else {
			objectRef.pcStateManager.settingObjectField(objectRef, pcInheritedFieldCount + 0, objectRef.account, val, 0);
		}
	}

	private static final String pcGetarchitecture(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.architecture;
		int idx = pcInheritedFieldCount + 1;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.architecture;
	}

	private static final void pcSetarchitecture(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.architecture = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 1, objectRef.architecture, val, 0);
		}
	}

	private static final String pcGetcloudDescription(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.cloudDescription;
		int idx = pcInheritedFieldCount + 2;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.cloudDescription;
	}

	private static final void pcSetcloudDescription(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.cloudDescription = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 2, objectRef.cloudDescription, val, 0);
		}
	}

	private static final CloudGroupEntity pcGetcloudGroup(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.cloudGroup;
		int idx = pcInheritedFieldCount + 3;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.cloudGroup;
	}

	private static final void pcSetcloudGroup(DeploymentEntity objectRef, CloudGroupEntity val) {
		if (objectRef.pcStateManager == null) {
			objectRef.cloudGroup = val;
		} else {
			objectRef.pcStateManager.settingObjectField(objectRef, pcInheritedFieldCount + 3, objectRef.cloudGroup, val, 0);
		}
	}

	private static final String pcGetcloudId(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.cloudId;
		int idx = pcInheritedFieldCount + 4;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.cloudId;
	}

	private static final void pcSetcloudId(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.cloudId = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 4, objectRef.cloudId, val, 0);
		}
	}

	private static final String pcGetcloudName(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.cloudName;
		int idx = pcInheritedFieldCount + 5;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.cloudName;
	}

	private static final void pcSetcloudName(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.cloudName = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 5, objectRef.cloudName, val, 0);
		}
	}

	private static final UserEntity pcGetcreator(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.creator;
		int idx = pcInheritedFieldCount + 6;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.creator;
	}

	private static final void pcSetcreator(DeploymentEntity objectRef, UserEntity val) {
		if (objectRef.pcStateManager == null) {
			objectRef.creator = val;
		} else {
			objectRef.pcStateManager.settingObjectField(objectRef, pcInheritedFieldCount + 6, objectRef.creator, val, 0);
		}
	}

	private static final DeploymentDefinitionEntity pcGetdeploymentDefinition(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.deploymentDefinition;
		int idx = pcInheritedFieldCount + 7;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.deploymentDefinition;
	}

	private static final void pcSetdeploymentDefinition(DeploymentEntity objectRef, DeploymentDefinitionEntity val) {
		if (objectRef.pcStateManager == null) {
			objectRef.deploymentDefinition = val;
		} else {
			objectRef.pcStateManager.settingObjectField(objectRef, pcInheritedFieldCount + 7, objectRef.deploymentDefinition, val, 0);
		}
	}

	private static final String pcGetdeploymentLogs(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.deploymentLogs;
		int idx = pcInheritedFieldCount + 8;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.deploymentLogs;
	}

	private static final void pcSetdeploymentLogs(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.deploymentLogs = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 8, objectRef.deploymentLogs, val, 0);
		}
	}

	private static final String pcGetdescription(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.description;
		int idx = pcInheritedFieldCount + 9;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.description;
	}

	private static final void pcSetdescription(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.description = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 9, objectRef.description, val, 0);
		}
	}

	private static final Long pcGetexecutionDate(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.executionDate;
		int idx = pcInheritedFieldCount + 10;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.executionDate;
	}

	private static final void pcSetexecutionDate(DeploymentEntity objectRef, Long val) {
		if (objectRef.pcStateManager == null) {
			objectRef.executionDate = val;
		} else {
			objectRef.pcStateManager.settingObjectField(objectRef, pcInheritedFieldCount + 10, objectRef.executionDate, val, 0);
		}
	}

	private static final Date pcGetexpirationDate(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.expirationDate;
		int idx = pcInheritedFieldCount + 11;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.expirationDate;
	}

	private static final void pcSetexpirationDate(DeploymentEntity objectRef, Date val) {
		if (objectRef.pcStateManager == null) {
			objectRef.expirationDate = val;
		} else {
			objectRef.pcStateManager.settingObjectField(objectRef, pcInheritedFieldCount + 11, objectRef.expirationDate, val, 0);
		}
	}

	private static final Boolean pcGethidden(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.hidden;
		int idx = pcInheritedFieldCount + 12;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.hidden;
	}

	private static final void pcSethidden(DeploymentEntity objectRef, Boolean val) {
		if (objectRef.pcStateManager == null) {
			objectRef.hidden = val;
		} else {
			objectRef.pcStateManager.settingObjectField(objectRef, pcInheritedFieldCount + 12, objectRef.hidden, val, 0);
		}
	}

	private static final String pcGethypervisor(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.hypervisor;
		int idx = pcInheritedFieldCount + 13;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.hypervisor;
	}

	private static final void pcSethypervisor(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.hypervisor = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 13, objectRef.hypervisor, val, 0);
		}
	}

	/**
	 * Index 14 must stay in step with the key-copy methods, which also address `id` as field 14.
	 */
	private static final String pcGetid(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.id;
		int idx = pcInheritedFieldCount + 14;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.id;
	}

	private static final void pcSetid(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.id = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 14, objectRef.id, val, 0);
		}
	}

	private static final String pcGetjobUri(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.jobUri;
		int idx = pcInheritedFieldCount + 15;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.jobUri;
	}

	private static final void pcSetjobUri(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.jobUri = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 15, objectRef.jobUri, val, 0);
		}
	}

	private static final String pcGetname(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.name;
		int idx = pcInheritedFieldCount + 16;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.name;
	}

	private static final void pcSetname(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.name = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 16, objectRef.name, val, 0);
		}
	}

	private static final String pcGetoriginalCloudId(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.originalCloudId;
		int idx = pcInheritedFieldCount + 17;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.originalCloudId;
	}

	private static final void pcSetoriginalCloudId(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.originalCloudId = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 17, objectRef.originalCloudId, val, 0);
		}
	}

	protected static final ProjectEntity pcGetproject(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.project;
		int idx = pcInheritedFieldCount + 18;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.project;
	}

	/**
	 * Used by `setProject` and so by `detach()`; a managed instance reports the null through
	 * `settingObjectField`.
	 */
	protected static final void pcSetproject(DeploymentEntity objectRef, ProjectEntity val) {
		if (objectRef.pcStateManager == null) {
			objectRef.project = val;
		} else {
			objectRef.pcStateManager.settingObjectField(objectRef, pcInheritedFieldCount + 18, objectRef.project, val, 0);
		}
	}

	private static final String pcGetstate(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.state;
		int idx = pcInheritedFieldCount + 19;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.state;
	}

	private static final void pcSetstate(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.state = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 19, objectRef.state, val, 0);
		}
	}

	private static final String pcGetsuspendReumeCapable(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.suspendReumeCapable;
		int idx = pcInheritedFieldCount + 20;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.suspendReumeCapable;
	}

	private static final void pcSetsuspendReumeCapable(DeploymentEntity objectRef, String val) {
		if (objectRef.pcStateManager == null) {
			objectRef.suspendReumeCapable = val;
		} else {
			objectRef.pcStateManager.settingStringField(objectRef, pcInheritedFieldCount + 20, objectRef.suspendReumeCapable, val, 0);
		}
	}

	private static final DeploymentTimestampsEntity pcGettimestamps(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.timestamps;
		int idx = pcInheritedFieldCount + 21;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.timestamps;
	}

	private static final void pcSettimestamps(DeploymentEntity objectRef, DeploymentTimestampsEntity val) {
		if (objectRef.pcStateManager == null) {
			objectRef.timestamps = val;
		} else {
			objectRef.pcStateManager.settingObjectField(objectRef, pcInheritedFieldCount + 21, objectRef.timestamps, val, 0);
		}
	}

	/**
	 * Returns a raw `List`, which `getVirtualServers` exposes as a `List<VirtualServerEntity>`
	 * without a check.
	 */
	private static final List pcGetvirtualServers(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.virtualServers;
		int idx = pcInheritedFieldCount + 22;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.virtualServers;
	}

	private static final void pcSetvirtualServers(DeploymentEntity objectRef, List val) {
		if (objectRef.pcStateManager == null) {
			objectRef.virtualServers = val;
		} else {
			objectRef.pcStateManager.settingObjectField(objectRef, pcInheritedFieldCount + 22, objectRef.virtualServers, val, 0);
		}
	}

	private static final Boolean pcGetvisible(DeploymentEntity objectRef) {
		if (objectRef.pcStateManager == null) return objectRef.visible;
		int idx = pcInheritedFieldCount + 23;
		objectRef.pcStateManager.accessingField(idx);
		return objectRef.visible;
	}

	private static final void pcSetvisible(DeploymentEntity objectRef, Boolean val) {
		if (objectRef.pcStateManager == null) {
			objectRef.visible = val;
		} else {
			objectRef.pcStateManager.settingObjectField(objectRef, pcInheritedFieldCount + 23, objectRef.visible, val, 0);
		}
	}

	/**
	 * Answers in order. An attached manager decides directly. Otherwise, any stored detached state
	 * other than `DESERIALIZED` means detached. Otherwise, a non-empty id means detached. For
	 * example, an unmanaged instance built with `new DeploymentEntity("d1")` yields TRUE, while
	 * one built with the default constructor yields null, meaning undetermined.
	 */
	public Boolean pcIsDetached() {
		if (pcStateManager != null) {
			if (pcStateManager.isDetached()) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} else if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
			return Boolean.TRUE;
		} else if (id != null && !"".equals(id)) {
			return Boolean.TRUE;
		} else if (pcisDetachedStateDefinitive()) {
			return Boolean.FALSE;
		}
		return null;
	}

	/**
	 * Transient, so Java serialization does not carry it; `pcIsDetached` compares it against
	 * `PersistenceCapable.DESERIALIZED`.
	 */
	private transient Object pcDetachedState;

	/**
	 * Always false, so the branch that would return FALSE never runs and undetermined instances
	 * get null.
	 */
	private boolean pcisDetachedStateDefinitive() {return false;}

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	/**
	 * Stores the given object as is; `pcIsDetached` reads it through `pcGetDetachedState` whenever
	 * no manager is attached.
	 */
	public void pcSetDetachedState(Object state) {
		pcDetachedState = state;
	}

}
