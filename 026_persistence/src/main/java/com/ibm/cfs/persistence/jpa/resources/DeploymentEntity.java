/*
 * Maps one deployment record to a JPA entity managed by OpenJPA. It holds its own name, state and
 * cloud-side ids and logs, plus an owned list of virtual server entities, an optional lazily
 * loaded deployment definition, links to a project, account, creator and cloud group, and embedded
 * timestamps. Most public getters and setters go through a static pcGet/pcSet helper per field:
 * when a StateManager is attached, the helper reports the read or write to it so loading and
 * change tracking work; otherwise it uses the field directly. A static block registers field
 * names, types and flags with PCRegistry when the class loads. The pcProvideField, pcReplaceField
 * and pcCopyField switches then move values between the entity and the StateManager by field
 * index. equals and hashCode decide identity from id, then cloudId, then name.
 */
package com.ibm.cfs.persistence.jpa.resources;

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
import javax.persistence.Column;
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
 * Encapsulates information related to deployment. Essentially, deployment creates virtual servers and groups them under a vsg
 */
@Entity
public class DeploymentEntity implements Comparable<DeploymentEntity>, Identifiable, PersistenceCapable {

  /** ID of this VSG resource. */
  @Id
  @GeneratedValue(strategy = GenerationType.TABLE)
  private String id;

  /** The name of this VSG. */
  @Basic
  private String name;

  /**
   * Cloud-side name, kept apart from name; mergeName copies it only when the incoming value is
   * non-null, while name is always overwritten.
   */
  @Basic
  private String cloudName;

  /** The description of this VSG. */
  @Basic
  private String description;

  /** The description as it appears in the cloud. */
  @Basic
  private String cloudDescription;

  /** State of this Deployment. */
  @Basic
  private String state;

  /**
   * Only the definition constructor sets this to true; the other constructors leave it null, so
   * isVisible and getVisible can return null and a caller that unboxes the result must check
   * first.
   */
  @Basic
  private Boolean visible;

  /**
   * Stored independently of visible; nothing in this class derives one flag from the other, so
   * both can be true or both null at once.
   */
  @Basic
  private Boolean hidden;

  /**
   * Protected, with protected pcGetproject/pcSetproject helpers, so subclasses can reach it with
   * the same tracking; the cascade set has no REMOVE, so deleting a deployment does not delete its
   * project.
   */
  @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
  protected ProjectEntity project;

  /**
   * Cascades persist, merge and refresh but not removal; setAccount also records this deployment's
   * id on the account, but only once an id exists.
   */
  @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
  protected AccountEntity account;

  /** The virtual servers managed by this VSG. */
  @OneToMany(cascade = CascadeType.ALL)
  private List<VirtualServerEntity> virtualServers = new ArrayList<VirtualServerEntity>();

  /** Temporary storage vs target virtual servers to be deleted when deployement is updated */
  private List<VirtualServerEntity> virtualServersToDelete = new ArrayList<VirtualServerEntity>();

  /** The attached deployment definition. */
  @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
  private DeploymentDefinitionEntity deploymentDefinition;

  /** When this VSG was last deployed. May be a simulation. */
  @Basic
  private Long executionDate;

  /** The cloud-provider ID that maps to this VSG. */
  @Basic
  private String cloudId;

  /**
   * Set only through setOriginalCloudId; no method here copies it from or into cloudId, and equals
   * and hashCode ignore it.
   */
  @Basic
  private String originalCloudId;

  /** The Hypervisor */
  @Basic
  private String hypervisor;

  /** The Architecture */
  @Basic
  private String architecture;

  /** URI of the deployment in the cloud */
  @Basic
  private String jobUri;

  /** Whether this VSG is suspend Reume Capable or not. */
  @Basic
  private String suspendReumeCapable;

  /** The detailed logs this VSG was last deployed with. */
  @Lob
  private String deploymentLogs;

  /**
   * Many deployments may share one creator; toString prints the creator's username, or N/A when
   * none is set.
   */
  @ManyToOne(cascade = { CascadeType.REFRESH, CascadeType.MERGE, CascadeType.PERSIST })
  private UserEntity creator;

  /**
   * Embedded, so its columns live in this entity's table. It starts as a new object, which execute
   * needs for its executionStart call, but setTimestamps or pcClearFields can make it null.
   */
  @Embedded
  private DeploymentTimestampsEntity timestamps = new DeploymentTimestampsEntity();

  /**
   * A java.util.Date, unlike executionDate, which holds epoch milliseconds as a Long.
   */
  @Basic
  private Date expirationDate;

  /**
   * Loaded eagerly together with the deployment, and only persist cascades, so a merge or remove
   * of the deployment is not carried over to the cloud group.
   */
  @OneToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
  private CloudGroupEntity cloudGroup;

  /**
   * Discriminator column that the database fills in. Insertable and updatable are false, so JPA
   * never writes a value set on this field. No public accessor reads or writes it.
   */
  @Column(name = "DTYPE", nullable = false, insertable = false, updatable = false)
  private String DTYPE;

  /**
   * Every other constructor chains here, so each instance starts in state NEW with
   * suspendReumeCapable "false". No StateManager is attached yet, so these setters write the
   * fields directly. pcNewInstance may null them again straight away through pcClearFields.
   */
  public DeploymentEntity() {
    // Initialize defaults
    setState(Deployment.State.NEW.name());
    setSuspendReumeCapable("false");
  }

  /**
   * Copies only the name, the description and, when there is one, the project's membership. Id,
   * state, servers, logs and every other field keep the defaults from this(), so the copy is a
   * new, unsaved deployment.
   */
  public DeploymentEntity(final DeploymentEntity deployment) {
    this();
    setName(deployment.getName());
    setDescription(deployment.getDescription());

    // Copy the project
    final ProjectEntity project = deployment.getProject();
    // A source with no project gives a copy whose project stays null.
    if (project == null) {
      return;
    }

    // The copy gets a fresh ProjectEntity rather than the source's, so no project instance is
    // shared between the two deployments.
    setProject(new ProjectEntity());

    // project.getMembers() must return a non-null list or the loop throws; each member is rebuilt
    // from its id with "" as the second argument instead of being reused.
    final List<UserEntity> members = project.getMembers();
    for (final UserEntity member : members) {
      getProject().addMember(new UserEntity(member.getId(), ""));
    }
  }

  /**
   * Assigns the field directly; no StateManager is attached during construction, so this has the
   * same effect as setId.
   */
  public DeploymentEntity(final String id) {
    this();
    this.id = id;
  }

  /**
   * The only constructor that marks the deployment visible. The definition is mapped with full
   * cascade, so persisting or removing this entity does the same to the attached definition.
   */
  public DeploymentEntity(final DeploymentDefinitionEntity attached) {
    this();

    this.deploymentDefinition = attached;
    this.visible = true;
  }

  /**
   * Reads through pcGetcreator so an attached StateManager sees the access and can load the field
   * first.
   */
  public UserEntity getCreator() {
    return pcGetcreator(this);
  }

  public void setCreator(final UserEntity creator) {
    pcSetcreator(this, creator);
  }

  /**
   * @return the id
   */
  public String getId() {
    // equals, hashCode, setAccount and toString all read id through this method, so a managed
    // instance reports each of those reads to its StateManager.
    return pcGetid(this);
  }

  /**
   * @param id
   *            the id to set
   */
  public void setId(final String id) {
    // On a managed instance the change goes to the StateManager as field index 15. Once an id is
    // set, hashCode depends on it alone, so the hash of an entity already placed in a hash-based
    // collection changes.
    pcSetid(this, id);
  }

  /**
   * @return the name
   */
  public String getName() {
    return pcGetname(this);
  }

  /**
   * @param name
   *            the name to set
   */
  public void setName(final String name) {
    pcSetname(this, name);
  }

  /**
   * Name is copied even when null, but cloudName keeps its value when the incoming one is null.
   * E.g. merging {name=null, cloudName=null} into {name="a", cloudName="b"} leaves name null and
   * cloudName "b".
   */
  public void mergeName(final DeploymentEntity newDeployment) {
    setName(newDeployment.getName());
    if (newDeployment.getCloudName() != null) {
      setCloudName(newDeployment.getCloudName());
    }
  }

  /**
   * Unlike mergeName, both description fields are copied without a null check, so nulls on
   * newDeployment clear them here.
   */
  public void mergeDescription(final DeploymentEntity newDeployment) {
    setDescription(newDeployment.getDescription());
    setCloudDescription(newDeployment.getCloudDescription());
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return pcGetdescription(this);
  }

  /**
   * @param description
   *            the description to set
   */
  public void setDescription(final String description) {
    pcSetdescription(this, description);
  }

  /**
   * @param description
   *            the cloudDescription to set
   */
  public void setCloudDescription(final String description) {
    // Index 3 in the field tables; mergeDescription is the only other method in this class that
    // writes it.
    pcSetcloudDescription(this, description);
  }

  /**
   * @return the cloudDescription
   */
  public String getCloudDescription() {
    return pcGetcloudDescription(this);
  }

  /**
   * @return the state
   */
  public String getState() {
    // Starts as Deployment.State.NEW's name and becomes EXECUTING's name in execute; it is stored
    // as a plain string, so any text can be set here.
    return pcGetstate(this);
  }

  /**
   * @param state
   *            the state to set
   */
  public void setState(final String state) {
    pcSetstate(this, state);
  }

  /**
   * @return the virtualServers
   */
  public List<VirtualServerEntity> getVirtualServers() {
    // Returns the live list held by the entity, not a copy, so changes made by a caller go
    // straight into the mapped collection; it is null after pcClearFields until the StateManager
    // replaces it.
    return pcGetvirtualServers(this);
  }

  /**
   * Add a virtual server to list
   * 
   * @param virtualServer
   */
  public void addVirtualServer(final VirtualServerEntity virtualServer) {
    // Goes through the getter so a managed instance reports the access before the list changes;
    // because the mapping cascades all operations, the added server is persisted along with this
    // deployment.
    getVirtualServers().add(virtualServer);

  }

  /**
   * Add a virtual server to delete list
   * 
   * @param virtualServer
   */
  public void deleteVirtualServer(final VirtualServerEntity virtualServer) {
    // Only queues the server in virtualServersToDelete; it does not take it out of virtualServers.
    // That list is not one of the 25 managed fields, so it is never persisted and is read and
    // written without the StateManager.
    virtualServersToDelete.add(virtualServer);

  }

  /**
   * @return the virtualServers
   */
  public List<VirtualServerEntity> getVirtualServersToDelete() {
    // Returns the live pending-delete list; instances made by pcNewInstance start with an empty
    // one, so queued entries are not carried across a reload.
    return virtualServersToDelete;
  }

  /**
   * @return the deploymentDefinition
   */
  public DeploymentDefinitionEntity getDeploymentDefinition() {
    // The definition is mapped LAZY, so reading it through pcGetdeploymentDefinition lets an
    // attached StateManager load it on first access; isDry and setDry depend on it.
    return pcGetdeploymentDefinition(this);
  }

  /**
   * @param deploymentDefinition
   *            the deploymentDefinition to set
   */
  public void setDeploymentDefinition(final DeploymentDefinitionEntity deploymentDefinition) {
    pcSetdeploymentDefinition(this, deploymentDefinition);
  }

  /**
   * Executes this deployment.
   */
  public void execute() {
    // Sets state to EXECUTING, then executionDate to the current time in epoch milliseconds, then
    // tells the embedded timestamps that execution started; if timestamps is null the last call
    // throws after the first two changes are already made.
    setState(Deployment.State.EXECUTING.name());
    setExecutionDate(new Date().getTime());
    getTimestamps().executionStart();
  }

  /**
   * @return the timestamps
   */
  public DeploymentTimestampsEntity getTimestamps() {
    return pcGettimestamps(this);
  }

  /**
   * @param timestamps
   *            the timestamps to set
   */
  public void setTimestamps(final DeploymentTimestampsEntity timestamps) {
    pcSettimestamps(this, timestamps);
  }

  /**
   * @return the executionDate
   */
  public Long getExecutionDate() {
    // Null until execute runs or a value is set; toString prints the raw millisecond count, or N/A
    // when null.
    return pcGetexecutionDate(this);
  }

  /**
   * @param executionDate
   *            the executionDate to set
   */
  public void setExecutionDate(final Long executionDate) {
    pcSetexecutionDate(this, executionDate);
  }

  /**
   * @return the cloudId
   */
  public String getCloudId() {
    // equals and hashCode fall back to this value only when id is null.
    return pcGetcloudId(this);
  }

  /**
   * @return the originalCloudId
   */
  public String getOriginalCloudId() {
    return pcGetoriginalCloudId(this);
  }

  /**
   * @param cloudId
   *            the cloudId to set
   */
  public void setCloudId(final String cloudId) {
    pcSetcloudId(this, cloudId);
  }

  /**
   * Plain setter with no side effects, unlike setAccount; it does not touch cloudId.
   */
  public void setOriginalCloudId(final String originalCloudId) {
    pcSetoriginalCloudId(this, originalCloudId);
  }

  /**
   * @return the hypervisor
   */
  public String getHypervisor() {
    return pcGethypervisor(this);
  }

  /**
   * @param hypervisor
   *            the hypervisor to set
   */
  public void setHypervisor(final String hypervisor) {
    pcSethypervisor(this, hypervisor);
  }

  /**
   * @return the architecture
   */
  public String getArchitecture() {
    return pcGetarchitecture(this);
  }

  /**
   * @param architecture
   *            the architecture to set
   */
  public void setArchitecture(final String architecture) {
    pcSetarchitecture(this, architecture);
  }

  /**
   * @return the deploymentLogs
   */
  public String getDeploymentLogs() {
    return pcGetdeploymentLogs(this);
  }

  /**
   * @param deploymentLogs
   *            the deploymentLogs to set
   */
  public void setDeploymentLogs(final String deploymentLogs) {
    pcSetdeploymentLogs(this, deploymentLogs);
  }

  /**
   * Appends the new logs (from a new deployment) to the end of this VSG's {@link #getDeploymentLogs()}.
   *
   * @param newDeploymentLogs
   *            the new logs to be appended.
   */
  public void appendToDeploymentLogs(String newDeploymentLogs) {
    // A null chunk leaves the logs as they are.
    if (newDeploymentLogs == null) {
      return;
    }

    // Each chunk is newline-terminated so the next append starts on its own line; e.g. appending
    // "a" and then "b\n" gives "a\nb\n".
    if (!newDeploymentLogs.endsWith("\n")) {
      newDeploymentLogs += "\n";
    }

    // The first chunk becomes the whole value; later chunks are concatenated onto it, so the Lob
    // field keeps the text of every earlier append.
    if (getDeploymentLogs() == null) {
      setDeploymentLogs(newDeploymentLogs);
    } else {
      final String existingDeploymentLogs = getDeploymentLogs();
      setDeploymentLogs(existingDeploymentLogs + newDeploymentLogs);
    }
  }

  /**
   * Returns the Boolean wrapper, possibly null; isVisible and getVisible read the same field
   * through pcGetvisible.
   */
  public Boolean isVisible() {
    return pcGetvisible(this);
  }

  public void setVisible(final Boolean visible) {
    pcSetvisible(this, visible);
  }

  public Boolean getVisible() {
    return pcGetvisible(this);
  }

  public Boolean getHidden() {
    return pcGethidden(this);
  }

  public void setHidden(final Boolean hidden) {
    pcSethidden(this, hidden);
  }

  /**
   * Removes the project from this deployment.
   */
  public void detach() {
    // Only clears the project reference; the entity's own managed state is unchanged, and because
    // project does not cascade removal, the project row remains.
    this.setProject(null);
  }

  public ProjectEntity getProject() {
    return pcGetproject(this);
  }

  public void setProject(final ProjectEntity project) {
    pcSetproject(this, project);
  }

  /**
   * @return the account
   */
  public AccountEntity getAccount() {
    return pcGetaccount(this);
  }

  /**
   * @param account
   *            the account to set
   */
  public void setAccount(final AccountEntity account) {
    // The account is stored first. The account then records this deployment's id only when both
    // the account and this entity's id are non-null, so an unsaved deployment with no id adds
    // nothing to the account.
    pcSetaccount(this, account);
    if (account != null && getId() != null) {
      account.addDeployment(this.getId());
    }
  }

  /**
   * @return the simulated flag
   */
  public boolean isDry() {
    // The dry flag lives on the definition, so a deployment with no definition reports false.
    if (getDeploymentDefinition() != null) {
      return getDeploymentDefinition().isDry();
    } else {
      return false;
    }
  }

  /**
   * @param dry
   *            the simulated flag to set
   */
  public void setDry(final boolean dry) {
    // With no definition this call does nothing, and isDry keeps returning false.
    if (getDeploymentDefinition() != null) {
      getDeploymentDefinition().setDry(dry);
    }
  }

  /**
   * @return the cloudName
   */
  public String getCloudName() {
    return pcGetcloudName(this);
  }

  /**
   * @param cloudName
   *            the cloudName to set
   */
  public void setCloudName(final String name) {
    pcSetcloudName(this, name);
  }

  /**
   * Throws NullPointerException when the list is null, as it is after pcClearFields until the
   * StateManager fills it again.
   */
  public boolean hasVirtualServers() {
    return !getVirtualServers().isEmpty();
  }

  /**
   * @return the suspendReumeCapable
   */
  public String getSuspendReumeCapable() {
    return pcGetsuspendReumeCapable(this);
  }

  /**
   * @param suspendReumeCapable
   *            the suspendReumeCapable to set
   */
  public void setSuspendReumeCapable(final String suspendReumeCapable) {
    pcSetsuspendReumeCapable(this, suspendReumeCapable);
  }

  @Override
  public String toString() {
    // Every value is read through the getters, so printing a managed instance reports each access,
    // including to the virtual server list whose elements' own toString output is embedded between
    // dashed lines.
    final StringBuilder buffer = new StringBuilder();
    buffer.append("Deployment [" + getId() + "]\n");
    buffer.append("- Name: " + getName() + "\n");
    buffer.append("- Description: " + getDescription() + "\n");
    buffer.append("- Visibility: " + isVisible() + "\n");
    buffer.append("- State: " + getState() + "\n");
    buffer.append("- Hidden: " + getHidden() + "\n");
    // executionDate is printed as raw milliseconds, or N/A when it is null.
    final String executed = (getExecutionDate() == null) ? "N/A" : getExecutionDate().toString();
    buffer.append("- Executed: " + executed + "\n");
    buffer.append("- Virtual Server:\n-------\n" + getVirtualServers() + "\n-------\n");
    buffer.append("- Cloud ID: " + getCloudId() + "\n");
    buffer.append("- Cloud Name: " + getCloudName() + "\n");
    // Null-checks the creator before asking for its username so an unset creator prints N/A.
    buffer.append("- Creator: " + ((getCreator() == null) ? "N/A" : getCreator().getUsername()) + "\n");
    buffer.append("- Deployment Logs: \n" + getDeploymentLogs() + "\n");
    return buffer.toString();
  }

  @Override
  public int compareTo(final DeploymentEntity o) {
    // A null argument sorts before this instance, which compares greater.
    if (o == null) {
      return 1;
    }

    // Name decides unless both names are null; then description decides, and two null descriptions
    // compare equal. A name that is null on one side only still goes to Formatter.stringCompare.
    // E.g. (null,"x") against (null,null) calls stringCompare("x", null).
    if ((getName() == null) && (o.getName() == null)) {
      if ((getDescription() == null) && (o.getDescription() == null)) {
        return 0;
      } else {
        return Formatter.stringCompare(getDescription(), o.getDescription());
      }
    } else {
      return Formatter.stringCompare(getName(), o.getName());
    }
  }

  /**
   * Identity is decided by the first of these that either instance has: id, then cloudId, then equal
   * hash codes. An instance that has one of these never equals one that lacks it.
   */
  @Override
  public boolean equals(final Object obj) {

    // A same-reference check returns before any getter runs, so comparing an instance with itself
    // reads no fields.
    if (obj == this) {
      return true;
    }
    if (obj instanceof DeploymentEntity) {
      final DeploymentEntity deployment = (DeploymentEntity) obj;

      // With an id on either side, only the ids are compared with String.equals, and cloudId is
      // not looked at even when both instances have one.
      if (getId() != null || deployment.getId() != null) {
        return (getId() != null) && getId().equals(deployment.getId());
      } else {
        // Reached only when both ids are null, so cloudId takes over as the key.
        if (getCloudId() != null || deployment.getCloudId() != null) {
          return (getCloudId() != null) && getCloudId().equals(deployment.getCloudId());
        } else {
          // Both ids and both cloudIds are null here, so each hashCode is 528*31 plus the name's
          // hash (or 1 for a null name), and the result comes down to the names; two unsaved
          // instances with the same name are equal.
          if (this.hashCode() == deployment.hashCode()) {
            return true;
          }
          return false;
        }
      }

    } else {
      return false;
    }

  }

  /**
   * Built from id, then from cloudId or else name when there is no id, with 1 standing in for null.
   * With all null the result is (17*31+1)*31+1 = 528*31+1 = 16369.
   */
  @Override
  public int hashCode() {
    int hash = 17;
    // When id is set, second below is null and adds 1, so the hash depends on id alone; two
    // entities with id "a" and different names hash the same, as equals requires.
    hash = (31 * hash) + ((getId() == null) ? 1 : getId().hashCode());
    final String second = (getId() != null) ? null : ((getCloudId() != null) ? getCloudId() : getName());
    hash = (31 * hash) + ((second == null) ? 1 : second.hashCode());
    return hash;
  }

  /**
   * @return the resourceType
   */
  public String getResourceType() {
    // Returns the same constant for every instance; it reads no stored field.
    return ResourceType.DEPLOYMENT.toString();
  }

  public void setExpirationDate(final Date date) {
    pcSetexpirationDate(this, date);

  }

  /**
   * @param cloudGroup
   *            the cloud group to set
   */
  public void setCloudGroup(final CloudGroupEntity cloudGroup) {
    // Only persist cascades through this link, as its mapping shows.
    pcSetcloudGroup(this, cloudGroup);
  }

  public CloudGroupEntity getCloudGroup() {
    return pcGetcloudGroup(this);
  }

  /**
   * @return the expirationDate
   */
  public Date getExpirationDate() {
    return pcGetexpirationDate(this);
  }

  /**
   * @return the jobUri
   */
  public String getJobUri() {
    return pcGetjobUri(this);
  }

  /**
   * @param jobUri
   *            the jobUri to set
   */
  public void setJobUri(final String jobUri) {
    pcSetjobUri(this, jobUri);
  }

  /**
   * Returns the context the attached StateManager reports, or null for an unmanaged instance.
   */
  public Object pcGetGenericContext()
  {
    return (pcStateManager == null) ? null : pcStateManager.getGenericContext();
  }

  /**
   * Constant read by the OpenJPA runtime through the PersistenceCapable interface; it is the same
   * for every instance.
   */
  public int pcGetEnhancementContractVersion()
  {
    return 1468245;
  }


/* Enhanced */


    private static int pcInheritedFieldCount = 0;
    /**
     * Managed field names sorted by name, uppercase first. Each position is the field index used
     * by every switch and pcGet/pcSet helper below, e.g. id is 15 and visible is 24, so
     * pcFieldTypes, pcFieldFlags and all case numbers must stay in this order.
     * virtualServersToDelete is absent and so unmanaged.
     */
    private static String [] pcFieldNames =
        new String [] { "DTYPE", "account", "architecture", "cloudDescription", 
            "cloudGroup", "cloudId", "cloudName", "creator", "deploymentDefinition", 
            "deploymentLogs", "description", "executionDate", "expirationDate", 
            "hidden", "hypervisor", "id", "jobUri", "name", "originalCloudId", 
            "project", "state", "suspendReumeCapable", "timestamps", "virtualServers", 
            "visible" };
    /**
     * Declared type of each managed field, in pcFieldNames order. Each entry resolves its Class
     * through class$ only when its cached static class$ field is still null, then reuses that
     * cache; String, which appears many times, is looked up only once.
     */
    private static Class [] pcFieldTypes =
        new Class [] { 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$billing$AccountEntity == null) ? 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$billing$AccountEntity = 
          class$("com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity") : 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$billing$AccountEntity, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$CloudGroupEntity == null) ? 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$CloudGroupEntity = 
          class$("com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity") : 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$CloudGroupEntity, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$UserEntity == null) ? 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$UserEntity = 
          class$("com.ibm.cfs.persistence.jpa.resources.UserEntity") : 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$UserEntity, 
        (DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$DeploymentDefinitionEntity == null) ? 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$DeploymentDefinitionEntity = 
          class$("com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity") : 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$DeploymentDefinitionEntity, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$java$lang$Long == null) ? 
          DeploymentEntity.class$java$lang$Long = 
          class$("java.lang.Long") : 
          DeploymentEntity.class$java$lang$Long, 
        (DeploymentEntity.class$java$util$Date == null) ? 
          DeploymentEntity.class$java$util$Date = 
          class$("java.util.Date") : 
          DeploymentEntity.class$java$util$Date, 
        (DeploymentEntity.class$java$lang$Boolean == null) ? 
          DeploymentEntity.class$java$lang$Boolean = 
          class$("java.lang.Boolean") : 
          DeploymentEntity.class$java$lang$Boolean, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity == null) ? 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity = 
          class$("com.ibm.cfs.persistence.jpa.resources.ProjectEntity") : 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$java$lang$String == null) ? 
          DeploymentEntity.class$java$lang$String = 
          class$("java.lang.String") : 
          DeploymentEntity.class$java$lang$String, 
        (DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$DeploymentTimestampsEntity == null) ? 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$DeploymentTimestampsEntity = 
          class$("com.ibm.cfs.persistence.jpa.resources.DeploymentTimestampsEntity") : 
          DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$DeploymentTimestampsEntity, 
        (DeploymentEntity.class$java$util$List == null) ? 
          DeploymentEntity.class$java$util$List = 
          class$("java.util.List") : 
          DeploymentEntity.class$java$util$List, 
        (DeploymentEntity.class$java$lang$Boolean == null) ? 
          DeploymentEntity.class$java$lang$Boolean = 
          class$("java.lang.Boolean") : 
          DeploymentEntity.class$java$lang$Boolean };
    /**
     * One flag byte per managed field, also in pcFieldNames order; the array goes to PCRegistry
     * unchanged.
     */
    private static byte[] pcFieldFlags =
        new byte[] { 26, 10, 26, 26, 10, 26, 26, 10, 5, 26, 26, 26, 26, 26, 26, 
            26, 26, 26, 26, 10, 26, 26, 10, 5, 26 };
    /**
     * Null because this entity has no persistence-capable superclass; together with
     * pcInheritedFieldCount being 0, local and absolute field indexes are the same.
     */
    private static Class pcPCSuperclass = null;
    /**
     * The attached StateManager, or null for an unmanaged instance; every pcGet/pcSet helper
     * branches on it. Marked transient so Java serialization does not write it.
     */
    protected transient StateManager pcStateManager;
    /**
     * Token exposed through pcGetDetachedState and pcSetDetachedState; pcIsDetached counts any
     * non-null value other than PersistenceCapable.DESERIALIZED as detached.
     */
    private transient Object pcDetachedState;

    /**
     * Registers the class with the PCRegistry at class load time.
     */
    static {
        // Passes, with the three metadata arrays, an instance built by the no-arg constructor, so
        // loading the class runs that constructor once and sets its defaults on that registry
        // instance.
        PCRegistry.register((DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$DeploymentEntity == null) ? 
            DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$DeploymentEntity = 
            class$("com.ibm.cfs.persistence.jpa.resources.DeploymentEntity") : 
            DeploymentEntity.class$com$ibm$cfs$persistence$jpa$resources$DeploymentEntity, pcFieldNames, pcFieldTypes, pcFieldFlags, 
            pcPCSuperclass, "DeploymentEntity", new DeploymentEntity());
    }

    /**
     * Resolves a class by name for the cached Class fields; a missing class becomes a
     * NoClassDefFoundError, an Error, so it can leave a static initializer without a checked
     * exception.
     */
    static Class class$(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Nulls all 25 managed fields, including virtualServers and timestamps that the field
     * initializers had set; virtualServersToDelete is not managed and keeps its empty list.
     */
    protected void pcClearFields() {
        DTYPE = null;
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
     * Builds a fresh instance, clears it when asked, attaches sm directly without going through
     * pcReplaceStateManager, and then copies the key from oid, which must be a StringId or the
     * cast in pcCopyKeyFieldsFromObjectId throws ClassCastException.
     */
    public PersistenceCapable pcNewInstance(final StateManager sm, final Object oid, final boolean clear) {
        final DeploymentEntity deploymentEntity = new DeploymentEntity();
        if (clear) {
            deploymentEntity.pcClearFields();
        }
        deploymentEntity.pcStateManager = sm;
        // Writes id directly even though a StateManager is already attached, so this key load is
        // not reported as a change.
        deploymentEntity.pcCopyKeyFieldsFromObjectId(oid);
        return deploymentEntity;
    }

    /**
     * Same as the overload above but with no object id, so id stays null; with clear false the
     * constructor defaults, such as state NEW, remain.
     */
    public PersistenceCapable pcNewInstance(final StateManager sm, final boolean clear) {
        final DeploymentEntity deploymentEntity = new DeploymentEntity();
        if (clear) {
            deploymentEntity.pcClearFields();
        }
        deploymentEntity.pcStateManager = sm;
        return deploymentEntity;
    }

    /**
     * Must equal the length of pcFieldNames; every switch below accepts local indexes 0 to 24
     * only.
     */
    protected static int pcGetManagedFieldCount() {
        return 25;
    }

    /**
     * Copies one field by index from another instance by reference, so lists and embedded
     * timestamps are shared, not cloned; any other index throws IllegalArgumentException.
     */
    protected void pcCopyField(final DeploymentEntity deploymentEntity, final int field) {
        // Subtracting pcInheritedFieldCount, which is 0 here, turns an absolute field index into
        // this class's local case number.
        switch (field - pcInheritedFieldCount) {
        case 0:
            this.DTYPE
                = deploymentEntity.DTYPE;
            break;
        case 1:
            this.account
                = deploymentEntity.account;
            break;
        case 2:
            this.architecture
                = deploymentEntity.architecture;
            break;
        case 3:
            this.cloudDescription
                = deploymentEntity.cloudDescription;
            break;
        case 4:
            this.cloudGroup
                = deploymentEntity.cloudGroup;
            break;
        case 5:
            this.cloudId
                = deploymentEntity.cloudId;
            break;
        case 6:
            this.cloudName
                = deploymentEntity.cloudName;
            break;
        case 7:
            this.creator
                = deploymentEntity.creator;
            break;
        case 8:
            this.deploymentDefinition
                = deploymentEntity.deploymentDefinition;
            break;
        case 9:
            this.deploymentLogs
                = deploymentEntity.deploymentLogs;
            break;
        case 10:
            this.description
                = deploymentEntity.description;
            break;
        case 11:
            this.executionDate
                = deploymentEntity.executionDate;
            break;
        case 12:
            this.expirationDate
                = deploymentEntity.expirationDate;
            break;
        case 13:
            this.hidden
                = deploymentEntity.hidden;
            break;
        case 14:
            this.hypervisor
                = deploymentEntity.hypervisor;
            break;
        case 15:
            this.id
                = deploymentEntity.id;
            break;
        case 16:
            this.jobUri
                = deploymentEntity.jobUri;
            break;
        case 17:
            this.name
                = deploymentEntity.name;
            break;
        case 18:
            this.originalCloudId
                = deploymentEntity.originalCloudId;
            break;
        case 19:
            this.project
                = deploymentEntity.project;
            break;
        case 20:
            this.state
                = deploymentEntity.state;
            break;
        case 21:
            this.suspendReumeCapable
                = deploymentEntity.suspendReumeCapable;
            break;
        case 22:
            this.timestamps
                = deploymentEntity.timestamps;
            break;
        case 23:
            this.virtualServers
                = deploymentEntity.virtualServers;
            break;
        case 24:
            this.visible
                = deploymentEntity.visible;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Hands one field's current value to the StateManager, using providedStringField for String
     * fields and providedObjectField for all others, including the Long, Date and Boolean
     * wrappers; pcStateManager must not be null.
     */
    @Override
    public void pcProvideField(final int field) {
        switch (field - pcInheritedFieldCount) {
        case 0:
            pcStateManager.providedStringField(this, field, this.DTYPE);
            break;
        case 1:
            pcStateManager.providedObjectField(this, field, this.account);
            break;
        case 2:
            pcStateManager.providedStringField(this, field, this.architecture);
            break;
        case 3:
            pcStateManager.providedStringField(this, field, this.cloudDescription);
            break;
        case 4:
            pcStateManager.providedObjectField(this, field, this.cloudGroup);
            break;
        case 5:
            pcStateManager.providedStringField(this, field, this.cloudId);
            break;
        case 6:
            pcStateManager.providedStringField(this, field, this.cloudName);
            break;
        case 7:
            pcStateManager.providedObjectField(this, field, this.creator);
            break;
        case 8:
            pcStateManager.providedObjectField(this, field, this.deploymentDefinition);
            break;
        case 9:
            pcStateManager.providedStringField(this, field, this.deploymentLogs);
            break;
        case 10:
            pcStateManager.providedStringField(this, field, this.description);
            break;
        case 11:
            pcStateManager.providedObjectField(this, field, this.executionDate);
            break;
        case 12:
            pcStateManager.providedObjectField(this, field, this.expirationDate);
            break;
        case 13:
            pcStateManager.providedObjectField(this, field, this.hidden);
            break;
        case 14:
            pcStateManager.providedStringField(this, field, this.hypervisor);
            break;
        case 15:
            pcStateManager.providedStringField(this, field, this.id);
            break;
        case 16:
            pcStateManager.providedStringField(this, field, this.jobUri);
            break;
        case 17:
            pcStateManager.providedStringField(this, field, this.name);
            break;
        case 18:
            pcStateManager.providedStringField(this, field, this.originalCloudId);
            break;
        case 19:
            pcStateManager.providedObjectField(this, field, this.project);
            break;
        case 20:
            pcStateManager.providedStringField(this, field, this.state);
            break;
        case 21:
            pcStateManager.providedStringField(this, field, this.suspendReumeCapable);
            break;
        case 22:
            pcStateManager.providedObjectField(this, field, this.timestamps);
            break;
        case 23:
            pcStateManager.providedObjectField(this, field, this.virtualServers);
            break;
        case 24:
            pcStateManager.providedObjectField(this, field, this.visible);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Provides each listed index in array order; an empty array does nothing, and an invalid index
     * throws after the earlier fields were already provided.
     */
    public void pcProvideFields(final int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Pulls one field's value from the StateManager and casts it to the declared type, e.g. index
     * 23 comes back as a raw List; a value of another type fails with ClassCastException.
     */
    public void pcReplaceField(final int field) {
        switch (field - pcInheritedFieldCount) {
        case 0:
            this.DTYPE
                = pcStateManager.replaceStringField(this, field);
            break;
        case 1:
            this.account
                = (AccountEntity)pcStateManager.replaceObjectField(this, field);
            break;
        case 2:
            this.architecture
                = pcStateManager.replaceStringField(this, field);
            break;
        case 3:
            this.cloudDescription
                = pcStateManager.replaceStringField(this, field);
            break;
        case 4:
            this.cloudGroup
                = (CloudGroupEntity)pcStateManager.replaceObjectField(this, field);
            break;
        case 5:
            this.cloudId
                = pcStateManager.replaceStringField(this, field);
            break;
        case 6:
            this.cloudName
                = pcStateManager.replaceStringField(this, field);
            break;
        case 7:
            this.creator
                = (UserEntity)pcStateManager.replaceObjectField(this, field);
            break;
        case 8:
            this.deploymentDefinition
                = (DeploymentDefinitionEntity)pcStateManager.replaceObjectField(this, field);
            break;
        case 9:
            this.deploymentLogs
                = pcStateManager.replaceStringField(this, field);
            break;
        case 10:
            this.description
                = pcStateManager.replaceStringField(this, field);
            break;
        case 11:
            this.executionDate
                = (Long)pcStateManager.replaceObjectField(this, field);
            break;
        case 12:
            this.expirationDate
                = (Date)pcStateManager.replaceObjectField(this, field);
            break;
        case 13:
            this.hidden
                = (Boolean)pcStateManager.replaceObjectField(this, field);
            break;
        case 14:
            this.hypervisor
                = pcStateManager.replaceStringField(this, field);
            break;
        case 15:
            this.id
                = pcStateManager.replaceStringField(this, field);
            break;
        case 16:
            this.jobUri
                = pcStateManager.replaceStringField(this, field);
            break;
        case 17:
            this.name
                = pcStateManager.replaceStringField(this, field);
            break;
        case 18:
            this.originalCloudId
                = pcStateManager.replaceStringField(this, field);
            break;
        case 19:
            this.project
                = (ProjectEntity)pcStateManager.replaceObjectField(this, field);
            break;
        case 20:
            this.state
                = pcStateManager.replaceStringField(this, field);
            break;
        case 21:
            this.suspendReumeCapable
                = pcStateManager.replaceStringField(this, field);
            break;
        case 22:
            this.timestamps
                = (DeploymentTimestampsEntity)pcStateManager.replaceObjectField(this, field);
            break;
        case 23:
            this.virtualServers
                = (List)pcStateManager.replaceObjectField(this, field);
            break;
        case 24:
            this.visible
                = (Boolean)pcStateManager.replaceObjectField(this, field);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Replaces each listed index in array order; as with pcProvideFields, a bad index stops the
     * loop part way.
     */
    public void pcReplaceFields(final int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * When a StateManager is already attached, the current one decides what replaces it through
     * replaceStateManager; only an unmanaged instance takes sm as given.
     */
    public void pcReplaceStateManager(final StateManager sm) {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        }
        else {
            pcStateManager = sm;
        }
    }

    /**
     * Null for an unmanaged instance; otherwise whatever object id the StateManager holds.
     */
    public Object pcFetchObjectId() {
        return (pcStateManager == null) ? null : pcStateManager.fetchObjectId();
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    /**
     * Like pcIsNew, pcIsPersistent and pcIsTransactional below, this reports false whenever no
     * StateManager is attached.
     */
    public boolean pcIsDeleted() {
        return (pcStateManager == null) ? false : pcStateManager.isDeleted();
    }

    /**
     * Copies the StateManager into a local and runs RedefinitionHelper.dirtyCheck on it before
     * asking isDirty; unmanaged instances report false.
     */
    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        }
        final StateManager sm = pcStateManager;
        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    public boolean pcIsNew() {
        return (pcStateManager == null) ? false : pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        return (pcStateManager == null) ? false : pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        return (pcStateManager == null) ? false : pcStateManager.isTransactional();
    }

    /**
     * Decides in order: an attached StateManager answers; otherwise a detached-state token other
     * than DESERIALIZED means true; otherwise a non-empty id means true; otherwise null. E.g. new
     * DeploymentEntity("x") gives TRUE, new DeploymentEntity() gives null.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        if (id != null && !"".equals(id)) {
            return Boolean.TRUE;
        }
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        return Boolean.FALSE;
    }

    /**
     * Returns false, so pcIsDetached ends with null, meaning undetermined, when none of its
     * earlier checks decides.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(final Object state) {
        pcDetachedState = state;
    }

    /**
     * Both instances must share one non-null StateManager: a different one throws
     * IllegalArgumentException and a shared null throws IllegalStateException. The listed fields
     * are then copied by reference through pcCopyField.
     */
    public void pcCopyFields(final Object obj, final int[] fieldStateArray) {
        final DeploymentEntity o = (DeploymentEntity)obj;
        if (o.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldStateArray.length; i++) {
            pcCopyField(o, fieldStateArray[i]);
        }
    }

    /**
     * Null when unmanaged; otherwise the version value the StateManager tracks for this entity.
     */
    public Object pcGetVersion() {
        return (pcStateManager == null) ? null : pcStateManager.getVersion();
    }

    public boolean pcSerializing() {
        return (pcStateManager == null) ? false : pcStateManager.serializing();
    }

    /**
     * Marks the named field dirty through the StateManager; unmanaged instances ignore the call.
     */
    public void pcDirty(final String s) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(s);
    }

    /**
     * Pattern of every pcGet helper: an unmanaged instance returns the field at once; a managed
     * one first calls accessingField with the field's index (0 here) so the StateManager can load
     * the value, then returns the field.
     */
    private static final String pcGetDTYPE(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.DTYPE;
        }
        deploymentEntity.pcStateManager.accessingField(0 + pcInheritedFieldCount);
        return deploymentEntity.DTYPE;
    }

    /**
     * Pattern of every pcSet helper: an unmanaged instance assigns the field directly; a managed
     * one passes the old and new values with the index to the StateManager's typed setting method,
     * and this method itself does not write the field.
     */
    private static final void pcSetDTYPE(final DeploymentEntity deploymentEntity, final String DTYPE) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.DTYPE = DTYPE;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 0,
            deploymentEntity.DTYPE, DTYPE, 0);
    }

    /**
     * Protected, like pcSetaccount and the project helpers, while the other helpers are private;
     * index 1 in the field tables.
     */
    protected static final AccountEntity pcGetaccount(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.account;
        }
        deploymentEntity.pcStateManager.accessingField(1 + pcInheritedFieldCount);
        return deploymentEntity.account;
    }

    /**
     * setAccount calls this before it adds the back-reference on the account, so the account is
     * stored even when no id exists yet.
     */
    protected static final void pcSetaccount(final DeploymentEntity deploymentEntity, final AccountEntity account) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.account = account;
            return;
        }
        deploymentEntity.pcStateManager.settingObjectField(deploymentEntity, pcInheritedFieldCount + 1,
            deploymentEntity.account, account, 0);
    }

    private static final String pcGetarchitecture(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.architecture;
        }
        deploymentEntity.pcStateManager.accessingField(2 + pcInheritedFieldCount);
        return deploymentEntity.architecture;
    }

    private static final void pcSetarchitecture(final DeploymentEntity deploymentEntity, final String architecture) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.architecture = architecture;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 2,
            deploymentEntity.architecture, architecture, 0);
    }

    private static final String pcGetcloudDescription(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.cloudDescription;
        }
        deploymentEntity.pcStateManager.accessingField(3 + pcInheritedFieldCount);
        return deploymentEntity.cloudDescription;
    }

    private static final void pcSetcloudDescription(final DeploymentEntity deploymentEntity,
        final String cloudDescription) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.cloudDescription = cloudDescription;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 3,
            deploymentEntity.cloudDescription, cloudDescription, 0);
    }

    private static final CloudGroupEntity pcGetcloudGroup(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.cloudGroup;
        }
        deploymentEntity.pcStateManager.accessingField(4 + pcInheritedFieldCount);
        return deploymentEntity.cloudGroup;
    }

    private static final void pcSetcloudGroup(final DeploymentEntity deploymentEntity,
        final CloudGroupEntity cloudGroup) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.cloudGroup = cloudGroup;
            return;
        }
        deploymentEntity.pcStateManager.settingObjectField(deploymentEntity, pcInheritedFieldCount + 4,
            deploymentEntity.cloudGroup, cloudGroup, 0);
    }

    /**
     * Index 5; equals and hashCode read cloudId through this helper whenever id is null.
     */
    private static final String pcGetcloudId(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.cloudId;
        }
        deploymentEntity.pcStateManager.accessingField(5 + pcInheritedFieldCount);
        return deploymentEntity.cloudId;
    }

    private static final void pcSetcloudId(final DeploymentEntity deploymentEntity, final String cloudId) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.cloudId = cloudId;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 5,
            deploymentEntity.cloudId, cloudId, 0);
    }

    private static final String pcGetcloudName(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.cloudName;
        }
        deploymentEntity.pcStateManager.accessingField(6 + pcInheritedFieldCount);
        return deploymentEntity.cloudName;
    }

    private static final void pcSetcloudName(final DeploymentEntity deploymentEntity, final String cloudName) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.cloudName = cloudName;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 6,
            deploymentEntity.cloudName, cloudName, 0);
    }

    private static final UserEntity pcGetcreator(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.creator;
        }
        deploymentEntity.pcStateManager.accessingField(7 + pcInheritedFieldCount);
        return deploymentEntity.creator;
    }

    private static final void pcSetcreator(final DeploymentEntity deploymentEntity, final UserEntity creator) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.creator = creator;
            return;
        }
        deploymentEntity.pcStateManager.settingObjectField(deploymentEntity, pcInheritedFieldCount + 7,
            deploymentEntity.creator, creator, 0);
    }

    /**
     * Index 8; for this lazily mapped field the accessingField call is what gives the StateManager
     * a chance to load the definition before it is returned.
     */
    private static final DeploymentDefinitionEntity pcGetdeploymentDefinition(
        final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.deploymentDefinition;
        }
        deploymentEntity.pcStateManager.accessingField(8 + pcInheritedFieldCount);
        return deploymentEntity.deploymentDefinition;
    }

    private static final void pcSetdeploymentDefinition(final DeploymentEntity deploymentEntity,
        final DeploymentDefinitionEntity deploymentDefinition) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.deploymentDefinition = deploymentDefinition;
            return;
        }
        deploymentEntity.pcStateManager.settingObjectField(deploymentEntity, pcInheritedFieldCount + 8,
            deploymentEntity.deploymentDefinition, deploymentDefinition, 0);
    }

    /**
     * Index 9; appendToDeploymentLogs reads through this helper twice per call, once for the null
     * check and once for the concatenation.
     */
    private static final String pcGetdeploymentLogs(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.deploymentLogs;
        }
        deploymentEntity.pcStateManager.accessingField(9 + pcInheritedFieldCount);
        return deploymentEntity.deploymentLogs;
    }

    private static final void pcSetdeploymentLogs(final DeploymentEntity deploymentEntity,
        final String deploymentLogs) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.deploymentLogs = deploymentLogs;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 9,
            deploymentEntity.deploymentLogs, deploymentLogs, 0);
    }

    private static final String pcGetdescription(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.description;
        }
        deploymentEntity.pcStateManager.accessingField(10 + pcInheritedFieldCount);
        return deploymentEntity.description;
    }

    private static final void pcSetdescription(final DeploymentEntity deploymentEntity, final String description) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.description = description;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 10,
            deploymentEntity.description, description, 0);
    }

    private static final Long pcGetexecutionDate(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.executionDate;
        }
        deploymentEntity.pcStateManager.accessingField(11 + pcInheritedFieldCount);
        return deploymentEntity.executionDate;
    }

    private static final void pcSetexecutionDate(final DeploymentEntity deploymentEntity, final Long executionDate) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.executionDate = executionDate;
            return;
        }
        deploymentEntity.pcStateManager.settingObjectField(deploymentEntity, pcInheritedFieldCount + 11,
            deploymentEntity.executionDate, executionDate, 0);
    }

    private static final Date pcGetexpirationDate(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.expirationDate;
        }
        deploymentEntity.pcStateManager.accessingField(12 + pcInheritedFieldCount);
        return deploymentEntity.expirationDate;
    }

    private static final void pcSetexpirationDate(final DeploymentEntity deploymentEntity,
        final Date expirationDate) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.expirationDate = expirationDate;
            return;
        }
        deploymentEntity.pcStateManager.settingObjectField(deploymentEntity, pcInheritedFieldCount + 12,
            deploymentEntity.expirationDate, expirationDate, 0);
    }

    private static final Boolean pcGethidden(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.hidden;
        }
        deploymentEntity.pcStateManager.accessingField(13 + pcInheritedFieldCount);
        return deploymentEntity.hidden;
    }

    private static final void pcSethidden(final DeploymentEntity deploymentEntity, final Boolean hidden) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.hidden = hidden;
            return;
        }
        deploymentEntity.pcStateManager.settingObjectField(deploymentEntity, pcInheritedFieldCount + 13,
            deploymentEntity.hidden, hidden, 0);
    }

    private static final String pcGethypervisor(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.hypervisor;
        }
        deploymentEntity.pcStateManager.accessingField(14 + pcInheritedFieldCount);
        return deploymentEntity.hypervisor;
    }

    private static final void pcSethypervisor(final DeploymentEntity deploymentEntity, final String hypervisor) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.hypervisor = hypervisor;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 14,
            deploymentEntity.hypervisor, hypervisor, 0);
    }

    /**
     * Index 15, the key field; pcCopyKeyFieldsFromObjectId fills the same slot from a StringId.
     */
    private static final String pcGetid(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.id;
        }
        deploymentEntity.pcStateManager.accessingField(15 + pcInheritedFieldCount);
        return deploymentEntity.id;
    }

    /**
     * A change on a managed instance is reported as a String field change at index 15, the same
     * slot the object id maps to.
     */
    private static final void pcSetid(final DeploymentEntity deploymentEntity, final String id) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.id = id;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 15,
            deploymentEntity.id, id, 0);
    }

    private static final String pcGetjobUri(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.jobUri;
        }
        deploymentEntity.pcStateManager.accessingField(16 + pcInheritedFieldCount);
        return deploymentEntity.jobUri;
    }

    private static final void pcSetjobUri(final DeploymentEntity deploymentEntity, final String jobUri) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.jobUri = jobUri;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 16,
            deploymentEntity.jobUri, jobUri, 0);
    }

    /**
     * Index 17; compareTo and, when id and cloudId are null, equals and hashCode read name through
     * here.
     */
    private static final String pcGetname(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.name;
        }
        deploymentEntity.pcStateManager.accessingField(17 + pcInheritedFieldCount);
        return deploymentEntity.name;
    }

    private static final void pcSetname(final DeploymentEntity deploymentEntity, final String name) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.name = name;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 17,
            deploymentEntity.name, name, 0);
    }

    private static final String pcGetoriginalCloudId(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.originalCloudId;
        }
        deploymentEntity.pcStateManager.accessingField(18 + pcInheritedFieldCount);
        return deploymentEntity.originalCloudId;
    }

    private static final void pcSetoriginalCloudId(final DeploymentEntity deploymentEntity,
        final String originalCloudId) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.originalCloudId = originalCloudId;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 18,
            deploymentEntity.originalCloudId, originalCloudId, 0);
    }

    protected static final ProjectEntity pcGetproject(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.project;
        }
        deploymentEntity.pcStateManager.accessingField(19 + pcInheritedFieldCount);
        return deploymentEntity.project;
    }

    protected static final void pcSetproject(final DeploymentEntity deploymentEntity, final ProjectEntity project) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.project = project;
            return;
        }
        deploymentEntity.pcStateManager.settingObjectField(deploymentEntity, pcInheritedFieldCount + 19,
            deploymentEntity.project, project, 0);
    }

    /**
     * Index 20; execute and the no-arg constructor both write state through pcSetstate.
     */
    private static final String pcGetstate(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.state;
        }
        deploymentEntity.pcStateManager.accessingField(20 + pcInheritedFieldCount);
        return deploymentEntity.state;
    }

    private static final void pcSetstate(final DeploymentEntity deploymentEntity, final String state) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.state = state;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 20,
            deploymentEntity.state, state, 0);
    }

    private static final String pcGetsuspendReumeCapable(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.suspendReumeCapable;
        }
        deploymentEntity.pcStateManager.accessingField(21 + pcInheritedFieldCount);
        return deploymentEntity.suspendReumeCapable;
    }

    private static final void pcSetsuspendReumeCapable(final DeploymentEntity deploymentEntity,
        final String suspendReumeCapable) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.suspendReumeCapable = suspendReumeCapable;
            return;
        }
        deploymentEntity.pcStateManager.settingStringField(deploymentEntity, pcInheritedFieldCount + 21,
            deploymentEntity.suspendReumeCapable, suspendReumeCapable, 0);
    }

    /**
     * Index 22; execute reads timestamps through this helper before calling executionStart on the
     * result.
     */
    private static final DeploymentTimestampsEntity pcGettimestamps(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.timestamps;
        }
        deploymentEntity.pcStateManager.accessingField(22 + pcInheritedFieldCount);
        return deploymentEntity.timestamps;
    }

    private static final void pcSettimestamps(final DeploymentEntity deploymentEntity,
        final DeploymentTimestampsEntity timestamps) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.timestamps = timestamps;
            return;
        }
        deploymentEntity.pcStateManager.settingObjectField(deploymentEntity, pcInheritedFieldCount + 22,
            deploymentEntity.timestamps, timestamps, 0);
    }

    /**
     * Returns the raw List; getVirtualServers passes it on as List<VirtualServerEntity> without a
     * check on the element type.
     */
    private static final List pcGetvirtualServers(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.virtualServers;
        }
        deploymentEntity.pcStateManager.accessingField(23 + pcInheritedFieldCount);
        return deploymentEntity.virtualServers;
    }

    private static final void pcSetvirtualServers(final DeploymentEntity deploymentEntity,
        final List virtualServers) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.virtualServers = virtualServers;
            return;
        }
        deploymentEntity.pcStateManager.settingObjectField(deploymentEntity, pcInheritedFieldCount + 23,
            deploymentEntity.virtualServers, virtualServers, 0);
    }

    /**
     * Shared by isVisible and getVisible, so both report the same access at index 24.
     */
    private static final Boolean pcGetvisible(final DeploymentEntity deploymentEntity) {
        if (deploymentEntity.pcStateManager == null) {
            return deploymentEntity.visible;
        }
        deploymentEntity.pcStateManager.accessingField(24 + pcInheritedFieldCount);
        return deploymentEntity.visible;
    }

    private static final void pcSetvisible(final DeploymentEntity deploymentEntity, final Boolean visible) {
        if (deploymentEntity.pcStateManager == null) {
            deploymentEntity.visible = visible;
            return;
        }
        deploymentEntity.pcStateManager.settingObjectField(deploymentEntity, pcInheritedFieldCount + 24,
            deploymentEntity.visible, visible, 0);
    }

    /**
     * Builds a StringId from this class and the id field read directly, passing it on as is, null
     * included.
     */
    public Object pcNewObjectIdInstance() {
        return new StringId((class$com$ibm$cfs$persistence$jpa$resources$DeploymentEntity == null) ? 
            class$com$ibm$cfs$persistence$jpa$resources$DeploymentEntity = 
            class$("com.ibm.cfs.persistence.jpa.resources.DeploymentEntity") : 
            class$com$ibm$cfs$persistence$jpa$resources$DeploymentEntity, id);
    }

    /**
     * Casts the given key to String; a key of any other type throws ClassCastException.
     */
    public Object pcNewObjectIdInstance(final Object o) {
        return new StringId((class$com$ibm$cfs$persistence$jpa$resources$DeploymentEntity == null) ? 
            class$com$ibm$cfs$persistence$jpa$resources$DeploymentEntity = 
            class$("com.ibm.cfs.persistence.jpa.resources.DeploymentEntity") : 
            class$com$ibm$cfs$persistence$jpa$resources$DeploymentEntity, (String)o);
    }

    /**
     * Both overloads of pcCopyKeyFieldsToObjectId throw InternalException for any input; object
     * ids for this class come from the pcNewObjectIdInstance methods.
     */
    public void pcCopyKeyFieldsToObjectId(final FieldSupplier fs, final Object o) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(final Object o) {
        throw new InternalException();
    }

    /**
     * Pushes the StringId's key into field 15, the id, through the consumer rather than by a field
     * write; o must be a StringId.
     */
    public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fm, final Object o) {
        final StringId id = (StringId)o;
        fm.storeStringField(15 + pcInheritedFieldCount, id.getId());
    }

    /**
     * Writes id directly without notifying any StateManager; pcNewInstance uses this to seed the
     * key of a new instance.
     */
    public void pcCopyKeyFieldsFromObjectId(final Object o) {
        final StringId id = (StringId)o;
        this.id = id.getId();
    }

    /**
     * Cached Class for String; like the other class$ fields here, it starts null and is filled by
     * class$ on first use during static setup.
     */
    static Class class$java$lang$String;

    static Class class$java$util$List;

    static Class class$java$util$Date;

    static Class class$java$lang$Long;

    static Class class$java$lang$Boolean;

    static Class class$com$ibm$cfs$persistence$jpa$resources$DeploymentTimestampsEntity;

    static Class class$com$ibm$cfs$persistence$jpa$resources$CloudGroupEntity;

    static Class class$com$ibm$cfs$persistence$jpa$resources$UserEntity;

    static Class class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity;

    static Class class$com$ibm$cfs$persistence$jpa$resources$billing$AccountEntity;

    static Class class$com$ibm$cfs$persistence$jpa$resources$DeploymentDefinitionEntity;

    /**
     * Cache for this class itself, used by the static block and by both pcNewObjectIdInstance
     * methods.
     */
    static Class class$com$ibm$cfs$persistence$jpa$resources$DeploymentEntity;
}
