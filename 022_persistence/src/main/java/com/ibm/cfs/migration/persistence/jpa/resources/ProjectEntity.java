package com.ibm.cfs.migration.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.util.IdentifiableFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Two projects may share a name only when they belong to different domains, because name and
 * domain_id are unique together.
 */
@Entity
@Table(uniqueConstraints = {@UniqueConstraint(columnNames = {"name", "domain_id"})})
public class ProjectEntity implements Resource, Comparable<ProjectEntity>, PersistenceCapable {
    @Id
    @GeneratedValue(strategy=GenerationType.AUTO)
    private String id;

    @Basic
    @Column( length = 256  )
    private String name;
    
    
    @Basic
    @Column(  length = 1024 )
    private String description;
    
    // This side owns the join. Only merge and refresh cascade, so a new UserEntity must be
    // persisted on its own.
    @ManyToMany(cascade = {CascadeType.MERGE, CascadeType.REFRESH})
    private List<UserEntity> members;
    
    // Mapped by DeploymentEntity.project, so only that side's value is written. Adding to or
    // removing from this list alone changes nothing in the database.
    @OneToMany(mappedBy="project", fetch = FetchType.LAZY)
    private List<DeploymentEntity> deployments;

    // Mapped by ImageEntity.project; the same rule as deployments applies.
    @OneToMany(mappedBy="project")
    private List<ImageEntity> images;

    @Basic 
    private boolean publicProject;

    @Basic 
    private boolean stagingProject;
    
    // Persisting a project also persists a new domain it points to.
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    protected DomainEntity domain;
    
    // Maps a member's username to a role name. Role values are stored in a 512-character column.
    @ElementCollection
    @Column(length=512)
    private Map<String, String> roles;
    
    @Basic
    private boolean useCloudExpirationPolicy;
    
    @Basic
    private boolean useCloudApprovalPolicy;
    
    @Basic
    private String cloudId;
    
    @OneToOne(cascade=CascadeType.PERSIST, fetch = FetchType.EAGER)
    private CloudGroupEntity cloudGroup;

    // Starts every collection empty so the helper methods can run on an instance that has not yet
    // been loaded.
    public ProjectEntity() {
        roles = new HashMap<String, String>();
        members = new ArrayList<UserEntity>();
        deployments = new ArrayList<DeploymentEntity>();
        images = new ArrayList<ImageEntity>();
    }
    
    // Returns the first member, in list order, whose role entry equals the OWNER role name, or
    // null if there is none. Roles are looked up by username, so a member with no entry is never
    // the owner.
    public UserEntity getOwner() {
        // The accessor returns a raw List, so each item is cast.
        for (Object item: pcGetmembers(this)) {
            UserEntity member = (UserEntity) item;
            if (Role.OWNER.name().equals(pcGetroles(this).get(member.getUsername()))) {
                return member;
            }
        }
        return null;
    }
    
    @Override
    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    @Override
    public String getName() {
        return pcGetname(this);
    }
    
    public Map<String, String> getRoles() {
        return pcGetroles(this);
    }

    public void setName(String name) {
        pcSetname(this, name);
    }

    public String getDescription() {
        return pcGetdescription(this);
    }

    public void setDescription(String description) {
        pcSetdescription(this, description);
    }

    public List<UserEntity> getMembers() {
        return pcGetmembers(this);
    }

    // Returns false for a member already in the list. A new member also gets this project added on
    // the user's side, so both ends of the link agree.
    public boolean addMember(UserEntity member) {
        if (pcGetmembers(this).contains(member)) {
            return false;
        }
        if (pcGetmembers(this).add(member)) {
            member.addProject(this);
            return true;
        }
        return false;
    }

    // The role is written only when the member is newly added. An existing member's role stays as
    // it was; use updateProjectUserRole to change it.
    public boolean addMember(UserEntity member, String userRole) {
        if (addMember(member)) {
            pcGetroles(this).put(member.getUsername(), userRole);
            return true;
        }
        return false;
    }
    
    // Writes the entry whether or not userName belongs to a current member.
    public void updateProjectUserRole(String userName, String userRole) {
        pcGetroles(this).put(userName, userRole);
    }
    
    // Removing a member also drops its project link and its role entry, so a later re-add starts
    // with no role.
    public boolean removeMember(UserEntity member) {
        if (!pcGetmembers(this).contains(member)) {
            return false;
        } 
        if (pcGetmembers(this).remove(member)) {
            member.removeProject(this);
            pcGetroles(this).remove(member.getUsername());
            return true;
        }
        return false;
    }

    // Sorts the stored list in place, so every call reorders the persistent collection itself, not
    // a copy.
    public List<DeploymentEntity> getDeployments() {
        Collections.sort(pcGetdeployments(this));
        return pcGetdeployments(this);
    }

    
    // Skips duplicates. The deployment's own project link is not set here.
    public boolean addDeployment(DeploymentEntity deployment) {
        if (pcGetdeployments(this).contains(deployment)) {
            return false;
        } else {
            return pcGetdeployments(this).add(deployment);
        }
    }

    
    public boolean removeDeployment(DeploymentEntity deployment) {
        if (!pcGetdeployments(this).contains(deployment)) {
            return false;
        } else {
            return pcGetdeployments(this).remove(deployment);
        }
    }

    // Sorts the stored image list in place, just as getDeployments does.
    public List<ImageEntity> getImages() {
        Collections.sort(pcGetimages(this));
        return pcGetimages(this);
    }

    
    public boolean addImage(ImageEntity image) {
        if (pcGetimages(this).contains(image)) {
            return false;
        } else {
            return pcGetimages(this).add(image);
        }
    }

    
    public boolean removeImage(ImageEntity image) {
        if (!pcGetimages(this).contains(image)) {
            return false;
        } else {
            return pcGetimages(this).remove(image);
        }
    }
    
    public boolean isPublicProject() {
        return pcGetpublicProject(this);
    }
    
    
    public void setPublicProject(boolean b) {
        pcSetpublicProject(this, b);
    }

    
    public boolean isStagingProject() {
        return pcGetstagingProject(this);
    }
    
    
    public void setStagingProject(boolean b) {
        pcSetstagingProject(this, b);
    }

    
    public String getDisplayName() {
        return getName();
    }

    
    @Override
    public String getResourceType() {
        return ResourceType.PROJECT.toString();
    }

    public boolean isUseCloudExpirationPolicy() {
        return pcGetuseCloudExpirationPolicy(this);
    }

    public void setUseCloudExpirationPolicy(boolean useCloudExpirationPolicy) {
        pcSetuseCloudExpirationPolicy(this, useCloudExpirationPolicy);
    }

    // Orders projects by name, ignoring case.
    @Override
    public int compareTo(ProjectEntity other) {
        return getName().compareToIgnoreCase(other.getName());
    }

    
    @Override
    public int hashCode() {
        // Built from the id, or from the name when the id is null, as equals compares them. With
        // both null: 17 * 31 + 1 = 528, then 528 * 31 + 1 = 16369.
        int result = 17;
        result = 31 * result + ((getId() == null) ? 1 : getId().hashCode());
        if (getId() == null)
            result = 31 * result + ((getName() == null) ? 1 : getName().hashCode());
        
        return result;
    }

    // TODO: hashCode() and equals() methods should use the same attributes
    @Override
    public boolean equals(Object rhs) 
    {
        if (rhs == this) 
            return true;
        if (rhs instanceof ProjectEntity) { 
             // A non-null id on either side decides the result on its own. The name is compared
             // only when both ids are null.
             if(getId() != null || ((ProjectEntity) rhs).getId() != null)
                 return getId() != null && getId().equals(((ProjectEntity) rhs).getId()); 
             if(getName() != null)
                 return getName().equals(((ProjectEntity) rhs).getName());
             return ((ProjectEntity) rhs).getName() == null;
        }       
        return false;
    }
    
    @Override
    public String toString() {
        // Reading the owner, members, deployments and images goes through the state manager and
        // can load them. The deployment and image lists also get sorted in place.
        StringBuilder buffer = new StringBuilder();

        buffer.append(String.format("Project [%s]\n", getId()));
        buffer.append(String.format("- Name: %s\n", getName()));
        buffer.append(String.format("- Description: %s\n", getDescription()));
        buffer.append(String.format("- Owner: %s\n", getOwner()));
        buffer.append(String.format("- Members: %s\n", IdentifiableFormatter.toStringOfIDs(getMembers())));
        buffer.append(String.format("- Deployments: %s\n", IdentifiableFormatter.toStringOfIDs(getDeployments())));
        buffer.append(String.format("- Images: %s\n", IdentifiableFormatter.toStringOfIDs(getImages())));
        
        return buffer.toString();
    }

    public boolean isUseCloudApprovalPolicy() {
        return pcGetuseCloudApprovalPolicy(this);
    }

    public void setUseCloudApprovalPolicy(boolean useCloudApproval) {
        pcSetuseCloudApprovalPolicy(this, useCloudApproval);
    }

    public String getCloudId() {
        return pcGetcloudId(this);
    }

    public void setCloudId(String cloudId) {
        pcSetcloudId(this, cloudId);
    }

    public void setCloudGroup(CloudGroupEntity cloudGroup) {
        pcSetcloudGroup(this, cloudGroup);
    }

    public CloudGroupEntity getCloudGroup() {
        return pcGetcloudGroup(this);
    }

    public DomainEntity getDomain() {
        return pcGetdomain(this);
        
    }

    public void setDomain(DomainEntity domain) {
        pcSetdomain(this, domain);
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    // --- static metadata ---

    // Cached class literals, resolved lazily through classForName
    static Class class$com$ibm$cfs$persistence$jpa$resources$CloudGroupEntity;
    static Class class$java$lang$String;
    static Class class$java$util$List;
    static Class class$com$ibm$cfs$persistence$jpa$resources$DomainEntity;
    static Class class$java$util$Map;
    static Class class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity;

    // Left at 0 because pcPCSuperclass is null. Every field index below is offset by it, so field
    // 5 is always id.
    private static int pcInheritedFieldCount;
    
    // Managed field names in alphabetical order. A field's position here is its index in the
    // switches of pcReplaceField, pcProvideField and pcCopyField, in the offsets used by the pc
    // accessors, and in pcFieldTypes and pcFieldFlags. Reordering one of these without the others
    // sends values to the wrong field.
    private static String[] pcFieldNames = new String[] { "cloudGroup", "cloudId", "deployments", "description", "domain", "id", "images", "members", "name", "publicProject", "roles", "stagingProject", "useCloudApprovalPolicy", "useCloudExpirationPolicy" };
    
    // Must line up position by position with pcFieldNames. Booleans use the primitive
    // Boolean.TYPE, which matches the replaceBooleanField and providedBooleanField calls.
    private static Class[] pcFieldTypes = new Class[] {
        (class$com$ibm$cfs$persistence$jpa$resources$CloudGroupEntity != null ? class$com$ibm$cfs$persistence$jpa$resources$CloudGroupEntity : (class$com$ibm$cfs$persistence$jpa$resources$CloudGroupEntity = classForName("com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity"))), 
        (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))), 
        (class$java$util$List != null ? class$java$util$List : (class$java$util$List = classForName("java.util.List"))), 
        (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))), 
        (class$com$ibm$cfs$persistence$jpa$resources$DomainEntity != null ? class$com$ibm$cfs$persistence$jpa$resources$DomainEntity : (class$com$ibm$cfs$persistence$jpa$resources$DomainEntity = classForName("com.ibm.cfs.migration.persistence.jpa.resources.DomainEntity"))), 
        (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))), 
        (class$java$util$List != null ? class$java$util$List : (class$java$util$List = classForName("java.util.List"))), 
        (class$java$util$List != null ? class$java$util$List : (class$java$util$List = classForName("java.util.List"))), 
        (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))), 
        Boolean.TYPE, 
        (class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = classForName("java.util.Map"))), 
        Boolean.TYPE, 
        Boolean.TYPE, 
        Boolean.TYPE 
    };
    
    private static byte[] pcFieldFlags = new byte[] { 10, 26, 5, 26, 10, 26, 5, 5, 26, 26, 5, 26, 26, 26 };
    
    private static Class pcPCSuperclass;
    
   
    // Transient, so neither the state manager nor the detached state is written out when the
    // entity is serialized.
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;
    
    static {
        // Registers the field metadata with OpenJPA's PCRegistry, along with a prototype instance
        // that pcNewInstance is called on. This block must stay below the static arrays it passes,
        // or it registers them while they are still null.
        PCRegistry.register((class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity != null ? class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity : (class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity = classForName("com.ibm.cfs.migration.persistence.jpa.resources.ProjectEntity"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ProjectEntity", new ProjectEntity());
    }
    
    // Turns the checked ClassNotFoundException into an unchecked error so the class literal caches
    // can be filled inside static field initialisers.
    static Class classForName(String className) {
    try {
        return Class.forName(className);
    } catch (ClassNotFoundException x) {
        throw new NoClassDefFoundError(x.getMessage());
    } 
  }
    
    // Nulls the collections that the constructor sets up, so an instance created with clearFields
    // has null members, deployments, images and roles until the state manager fills them.
    protected void pcClearFields() {
      this.cloudGroup = null;
      this.cloudId = null;
      this.deployments = null;
      this.description = null;
      this.domain = null;
      this.id = null;
      this.images = null;
      this.members = null;
      this.name = null;
      this.publicProject = false;
      this.roles = null;
      this.stagingProject = false;
      this.useCloudApprovalPolicy = false;
      this.useCloudExpirationPolicy = false;
    }
    
    // Implements PersistenceCapable.pcNewInstance
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
      ProjectEntity projectEntity = new ProjectEntity();
      if (clearFields)
        projectEntity.pcClearFields(); 
      projectEntity.pcStateManager = stateManager;
      projectEntity.pcCopyKeyFieldsFromObjectId(objectId);
      return projectEntity;
    }
    
    // Implements PersistenceCapable.pcNewInstance
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
      ProjectEntity projectEntity = new ProjectEntity();
      if (clearFields)
        projectEntity.pcClearFields(); 
      projectEntity.pcStateManager = stateManager;
      return projectEntity;
    }
    
    // Must equal the length of pcFieldNames. The switches below handle only indices 0 to 13.
    protected static int pcGetManagedFieldCount() {
      return 14;
    }
    
    // Implements PersistenceCapable.pcReplaceField(int index)
    public void pcReplaceField(int fieldIndex) {
      // Converts the absolute index to this class's own slot. A negative slot, or one above 13,
      // throws IllegalArgumentException.
      int i = fieldIndex - pcInheritedFieldCount;
      if (i < 0)
        throw new IllegalArgumentException(); 
      switch (i) {
        case 0:
          // Stores whatever the state manager hands back. Nothing here checks it beyond the cast.
          this.cloudGroup = (CloudGroupEntity)this.pcStateManager.replaceObjectField(this, fieldIndex);
          return;
        case 1:
          this.cloudId = this.pcStateManager.replaceStringField(this, fieldIndex);
          return;
        case 2:
          this.deployments = (List)this.pcStateManager.replaceObjectField(this, fieldIndex);
          return;
        case 3:
          this.description = this.pcStateManager.replaceStringField(this, fieldIndex);
          return;
        case 4:
          this.domain = (DomainEntity)this.pcStateManager.replaceObjectField(this, fieldIndex);
          return;
        case 5:
          this.id = this.pcStateManager.replaceStringField(this, fieldIndex);
          return;
        case 6:
          this.images = (List)this.pcStateManager.replaceObjectField(this, fieldIndex);
          return;
        case 7:
          this.members = (List)this.pcStateManager.replaceObjectField(this, fieldIndex);
          return;
        case 8:
          this.name = this.pcStateManager.replaceStringField(this, fieldIndex);
          return;
        case 9:
          this.publicProject = this.pcStateManager.replaceBooleanField(this, fieldIndex);
          return;
        case 10:
          this.roles = (Map<String, String>)this.pcStateManager.replaceObjectField(this, fieldIndex);
          return;
        case 11:
          this.stagingProject = this.pcStateManager.replaceBooleanField(this, fieldIndex);
          return;
        case 12:
          this.useCloudApprovalPolicy = this.pcStateManager.replaceBooleanField(this, fieldIndex);
          return;
        case 13:
          this.useCloudExpirationPolicy = this.pcStateManager.replaceBooleanField(this, fieldIndex);
          return;
      } 
      throw new IllegalArgumentException();
    }
    
    // Implements PersistenceCapable.pcReplaceFields
    public void pcReplaceFields(int[] fieldIndices) {
      for (int i = 0; i < fieldIndices.length; i++)
        pcReplaceField(fieldIndices[i]); 
    }
    
    // Implements PersistenceCapable.pcProvideField(int index)
    public void pcProvideField(int fieldIndex) {
      int i = fieldIndex - pcInheritedFieldCount;
      if (i < 0)
        throw new IllegalArgumentException(); 
      switch (i) {
        case 0:
          this.pcStateManager.providedObjectField(this, fieldIndex, this.cloudGroup);
          return;
        case 1:
          this.pcStateManager.providedStringField(this, fieldIndex, this.cloudId);
          return;
        case 2:
          this.pcStateManager.providedObjectField(this, fieldIndex, this.deployments);
          return;
        case 3:
          this.pcStateManager.providedStringField(this, fieldIndex, this.description);
          return;
        case 4:
          this.pcStateManager.providedObjectField(this, fieldIndex, this.domain);
          return;
        case 5:
          this.pcStateManager.providedStringField(this, fieldIndex, this.id);
          return;
        case 6:
          this.pcStateManager.providedObjectField(this, fieldIndex, this.images);
          return;
        case 7:
          this.pcStateManager.providedObjectField(this, fieldIndex, this.members);
          return;
        case 8:
          this.pcStateManager.providedStringField(this, fieldIndex, this.name);
          return;
        case 9:
          this.pcStateManager.providedBooleanField(this, fieldIndex, this.publicProject);
          return;
        case 10:
          this.pcStateManager.providedObjectField(this, fieldIndex, this.roles);
          return;
        case 11:
          this.pcStateManager.providedBooleanField(this, fieldIndex, this.stagingProject);
          return;
        case 12:
          this.pcStateManager.providedBooleanField(this, fieldIndex, this.useCloudApprovalPolicy);
          return;
        case 13:
          this.pcStateManager.providedBooleanField(this, fieldIndex, this.useCloudExpirationPolicy);
          return;
      } 
      throw new IllegalArgumentException();
    }
    
    // Implements PersistenceCapable.pcProvideFields
    public void pcProvideFields(int[] fieldIndices) {
      for (int i = 0; i < fieldIndices.length; i++)
        pcProvideField(fieldIndices[i]); 
    }
    
    // Copies references, not contents, so both instances end up sharing the same member,
    // deployment, image and role collections.
    protected void pcCopyField(ProjectEntity source, int fieldIndex) {
      int i = fieldIndex - pcInheritedFieldCount;
      if (i < 0)
        throw new IllegalArgumentException(); 
      switch (i) {
        case 0:
          this.cloudGroup = source.cloudGroup;
          return;
        case 1:
          this.cloudId = source.cloudId;
          return;
        case 2:
          this.deployments = source.deployments;
          return;
        case 3:
          this.description = source.description;
          return;
        case 4:
          this.domain = source.domain;
          return;
        case 5:
          this.id = source.id;
          return;
        case 6:
          this.images = source.images;
          return;
        case 7:
          this.members = source.members;
          return;
        case 8:
          this.name = source.name;
          return;
        case 9:
          this.publicProject = source.publicProject;
          return;
        case 10:
          this.roles = source.roles;
          return;
        case 11:
          this.stagingProject = source.stagingProject;
          return;
        case 12:
          this.useCloudApprovalPolicy = source.useCloudApprovalPolicy;
          return;
        case 13:
          this.useCloudExpirationPolicy = source.useCloudExpirationPolicy;
          return;
      } 
      throw new IllegalArgumentException();
    }
    
    // Implements PersistenceCapable.pcCopyFields
    public void pcCopyFields(Object source, int[] fieldIndices) {
      // The source must be a ProjectEntity, or the cast throws. It must also share this instance's
      // state manager, and that manager must not be null.
      ProjectEntity projectEntity = (ProjectEntity)source;
      if (projectEntity.pcStateManager != this.pcStateManager)
        throw new IllegalArgumentException(); 
      if (this.pcStateManager == null)
        throw new IllegalStateException(); 
      for (int i = 0; i < fieldIndices.length; i++)
        pcCopyField(projectEntity, fieldIndices[i]); 
    }
    
    // Implements PersistenceCapable.pcGetGenericContext
    public Object pcGetGenericContext() {
      // Without a state manager, each of these queries returns null or false instead of throwing.
      if (this.pcStateManager == null)
        return null; 
      return this.pcStateManager.getGenericContext();
    }
    
    // Implements PersistenceCapable.pcFetchObjectId
    public Object pcFetchObjectId() {
      if (this.pcStateManager == null)
        return null; 
      return this.pcStateManager.fetchObjectId();
    }
    
    // Implements PersistenceCapable.pcIsDeleted
    public boolean pcIsDeleted() {
      if (this.pcStateManager == null)
        return false; 
      return this.pcStateManager.isDeleted();
    }
    
    // Implements PersistenceCapable.pcIsDirty
    public boolean pcIsDirty() {
      // Without a state manager the entity is never reported dirty.
      if (this.pcStateManager == null)
        return false; 
      StateManager stateManager = this.pcStateManager;
      // Lets OpenJPA compare field values for changes that did not go through the setters before
      // it answers.
      RedefinitionHelper.dirtyCheck(stateManager);
      return stateManager.isDirty();
    }
    
    // Implements PersistenceCapable.pcIsNew
    public boolean pcIsNew() {
      if (this.pcStateManager == null)
        return false; 
      return this.pcStateManager.isNew();
    }
    
    // Implements PersistenceCapable.pcIsPersistent
    public boolean pcIsPersistent() {
      if (this.pcStateManager == null)
        return false; 
      return this.pcStateManager.isPersistent();
    }
    
    // Implements PersistenceCapable.pcIsTransactional
    public boolean pcIsTransactional() {
      if (this.pcStateManager == null)
        return false; 
      return this.pcStateManager.isTransactional();
    }
    
    public boolean pcSerializing() {
      if (this.pcStateManager == null)
        return false; 
      return this.pcStateManager.serializing();
    }
    
    // Implements PersistenceCapable.pcDirty
    public void pcDirty(String fieldName) {
      if (this.pcStateManager == null)
        return; 
      this.pcStateManager.dirty(fieldName);
    }
    
    // Implements PersistenceCapable.pcGetStateManager
    public StateManager pcGetStateManager() {
      return this.pcStateManager;
    }
    
    // Implements PersistenceCapable.pcGetVersion
    public Object pcGetVersion() {
      if (this.pcStateManager == null)
        return null; 
      return this.pcStateManager.getVersion();
    }
    
    // Implements PersistenceCapable.pcReplaceStateManager
    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
      // An attached state manager decides what replaces it. The new one is stored directly only
      // when none is attached.
      if (this.pcStateManager != null) {
        this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
        return;
      } 
      this.pcStateManager = stateManager;
    }
    
    // Implements PersistenceCapable.pcCopyKeyFieldsToObjectId(FieldSupplier, Object)
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
      // Building an object id from the key fields is not supported here; both of these overloads
      // always throw.
      throw new InternalException();
    }
    
    // Implements PersistenceCapable.pcCopyKeyFieldsToObjectId(Object)
    public void pcCopyKeyFieldsToObjectId(Object objectId) {
      throw new InternalException();
    }
    
    // Implements PersistenceCapable.pcCopyKeyFieldsFromObjectId(FieldConsumer, Object)
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
      // objectId must be a StringId, or the cast throws. Index 5 plus the inherited count is the
      // id slot in pcFieldNames.
      StringId stringId = (StringId)objectId;
      consumer.storeStringField(5 + pcInheritedFieldCount, stringId.getId());
    }
    
    // Implements PersistenceCapable.pcCopyKeyFieldsFromObjectId(Object)
    public void pcCopyKeyFieldsFromObjectId(Object objectId) {
      StringId stringId = (StringId)objectId;
      // Writes the field directly, with no state-manager notification, since this runs while the
      // instance is being set up.
      this.id = stringId.getId();
    }
    
    // Implements PersistenceCapable.pcNewObjectIdInstance(Object)
    public Object pcNewObjectIdInstance(Object key) {
      // The key must be a String, or the cast throws ClassCastException.
      return new StringId((class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity != null) ? class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity : (class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity = classForName("com.ibm.cfs.migration.persistence.jpa.resources.ProjectEntity")), (String)key);
    }
    
    // Implements PersistenceCapable.pcNewObjectIdInstance()
    public Object pcNewObjectIdInstance() {
      return new StringId((class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity != null) ? class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity : (class$com$ibm$cfs$persistence$jpa$resources$ProjectEntity = classForName("com.ibm.cfs.migration.persistence.jpa.resources.ProjectEntity")), this.id);
    }
    
    // Accessor pattern used for every managed field. With no state manager the field is read
    // plainly. Otherwise the manager is told which index is being read first, so it can load the
    // value, such as a lazy collection, before it is returned.
    private static final CloudGroupEntity pcGetcloudGroup(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.cloudGroup; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 0);
      return entity.cloudGroup;
    }
    
    private static final void pcSetcloudGroup(ProjectEntity entity, CloudGroupEntity value) {
      if (entity.pcStateManager == null) {
        entity.cloudGroup = value;
        return;
      } 
      // With a state manager attached, the field is not assigned here. The manager receives the
      // old and new values and applies the change, which is how the write gets tracked. Assigning
      // the field directly skips that.
      entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 0, entity.cloudGroup, value, 0);
    }
    
    private static final String pcGetcloudId(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.cloudId; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 1);
      return entity.cloudId;
    }
    
    private static final void pcSetcloudId(ProjectEntity entity, String value) {
      if (entity.pcStateManager == null) {
        entity.cloudId = value;
        return;
      } 
      entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 1, entity.cloudId, value, 0);
    }
    
    private static final List pcGetdeployments(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.deployments; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 2);
      return entity.deployments;
    }
    
    private static final void pcSetdeployments(ProjectEntity entity, List value) {
      if (entity.pcStateManager == null) {
        entity.deployments = value;
        return;
      } 
      entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 2, entity.deployments, value, 0);
    }
    
    private static final String pcGetdescription(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.description; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 3);
      return entity.description;
    }
    
    private static final void pcSetdescription(ProjectEntity entity, String value) {
      if (entity.pcStateManager == null) {
        entity.description = value;
        return;
      } 
      entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 3, entity.description, value, 0);
    }
    
    protected static final DomainEntity pcGetdomain(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.domain; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 4);
      return entity.domain;
    }
    
    protected static final void pcSetdomain(ProjectEntity entity, DomainEntity value) {
      if (entity.pcStateManager == null) {
        entity.domain = value;
        return;
      } 
      entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 4, entity.domain, value, 0);
    }
    
    private static final String pcGetid(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.id; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 5);
      return entity.id;
    }
    
    private static final void pcSetid(ProjectEntity entity, String value) {
      if (entity.pcStateManager == null) {
        entity.id = value;
        return;
      } 
      entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 5, entity.id, value, 0);
    }
    
    private static final List pcGetimages(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.images; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 6);
      return entity.images;
    }
    
    private static final void pcSetimages(ProjectEntity entity, List value) {
      if (entity.pcStateManager == null) {
        entity.images = value;
        return;
      } 
      entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 6, entity.images, value, 0);
    }
    
    private static final List pcGetmembers(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.members; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 7);
      return entity.members;
    }
    
    private static final void pcSetmembers(ProjectEntity entity, List value) {
      if (entity.pcStateManager == null) {
        entity.members = value;
        return;
      } 
      entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 7, entity.members, value, 0);
    }
    
    private static final String pcGetname(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.name; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 8);
      return entity.name;
    }
    
    private static final void pcSetname(ProjectEntity entity, String value) {
      if (entity.pcStateManager == null) {
        entity.name = value;
        return;
      } 
      entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 8, entity.name, value, 0);
    }
    
    private static final boolean pcGetpublicProject(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.publicProject; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 9);
      return entity.publicProject;
    }
    
    private static final void pcSetpublicProject(ProjectEntity entity, boolean value) {
      if (entity.pcStateManager == null) {
        entity.publicProject = value;
        return;
      } 
      entity.pcStateManager.settingBooleanField(entity, pcInheritedFieldCount + 9, entity.publicProject, value, 0);
    }
    
    private static final Map pcGetroles(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.roles; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 10);
      return entity.roles;
    }
    
    private static final void pcSetroles(ProjectEntity entity, Map value) {
      if (entity.pcStateManager == null) {
        entity.roles = value;
        return;
      } 
      entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 10, entity.roles, value, 0);
    }
    
    private static final boolean pcGetstagingProject(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.stagingProject; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 11);
      return entity.stagingProject;
    }
    
    private static final void pcSetstagingProject(ProjectEntity entity, boolean value) {
      if (entity.pcStateManager == null) {
        entity.stagingProject = value;
        return;
      } 
      entity.pcStateManager.settingBooleanField(entity, pcInheritedFieldCount + 11, entity.stagingProject, value, 0);
    }
    
    private static final boolean pcGetuseCloudApprovalPolicy(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.useCloudApprovalPolicy; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 12);
      return entity.useCloudApprovalPolicy;
    }
    
    private static final void pcSetuseCloudApprovalPolicy(ProjectEntity entity, boolean value) {
      if (entity.pcStateManager == null) {
        entity.useCloudApprovalPolicy = value;
        return;
      } 
      entity.pcStateManager.settingBooleanField(entity, pcInheritedFieldCount + 12, entity.useCloudApprovalPolicy, value, 0);
    }
    
    private static final boolean pcGetuseCloudExpirationPolicy(ProjectEntity entity) {
      if (entity.pcStateManager == null)
        return entity.useCloudExpirationPolicy; 
      entity.pcStateManager.accessingField(pcInheritedFieldCount + 13);
      return entity.useCloudExpirationPolicy;
    }
    
    private static final void pcSetuseCloudExpirationPolicy(ProjectEntity entity, boolean value) {
      if (entity.pcStateManager == null) {
        entity.useCloudExpirationPolicy = value;
        return;
      } 
      entity.pcStateManager.settingBooleanField(entity, pcInheritedFieldCount + 13, entity.useCloudExpirationPolicy, value, 0);
    }
    
    // Returns TRUE, FALSE or null, checked in order: the state manager's own answer; then a stored
    // detached state other than DESERIALIZED; then a non-empty id. Null means undecided, because
    // pcisDetachedStateDefinitive always returns false.
    public Boolean pcIsDetached() {
      if (this.pcStateManager != null) {
        if (this.pcStateManager.isDetached())
          return Boolean.TRUE; 
        return Boolean.FALSE;
      } 
      if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
        return Boolean.TRUE; 
      // Reads the field directly, so this check never goes through the state manager.
      if (id != null && !"".equals(id))
        return Boolean.TRUE; 
      if (!pcisDetachedStateDefinitive())
        return null; 
      return Boolean.FALSE;
    }
    
    private boolean pcisDetachedStateDefinitive() {
      return false;
    }
    
    public Object pcGetDetachedState() {
      return this.pcDetachedState;
    }
    
    public void pcSetDetachedState(Object detachedState) {
      this.pcDetachedState = detachedState;
    }
}
