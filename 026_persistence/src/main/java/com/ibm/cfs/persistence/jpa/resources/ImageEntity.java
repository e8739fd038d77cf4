/*
 * Stores one image record as a JPA entity: its names, descriptions, revision data, state, platform
 * attributes, the OVA path, and links to a creator, a deployment definition, a project and a cloud
 * group. When an OpenJPA StateManager is attached, reads and writes made through the public
 * accessors pass through it. Those accessors delegate to private static pcGet/pcSet helpers, which
 * use the field directly when no manager is present and otherwise notify the manager first. The
 * manager moves values in and out by index through pcReplaceField, pcProvideField and pcCopyField,
 * and the static initializer registers the matching name, type and flag tables with PCRegistry.
 * The OVA File and InputStream are never stored; only the absolute path is persisted, and getOva
 * rebuilds a File from it.
 */
package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Identifiable;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.util.Formatter;

import java.io.File;
import java.io.InputStream;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Implements PersistenceCapable directly, so the class carries its own index dispatch,
 * state-manager hooks and registration. compareTo orders images by name, falling back to
 * description, and hashCode combines id and name.
 */
@Entity
public class ImageEntity implements Comparable<ImageEntity>, Identifiable, PersistenceCapable {
  /**
   * Primary key, at local index 11 among the managed fields; pcCopyKeyFieldsFromObjectId and
   * pcNewObjectIdInstance move it into and out of a StringId.
   */
  @Id
  @GeneratedValue(strategy=GenerationType.TABLE)
  private String id;
  
  @Basic
  private String cloudId;    // store the cloud Id
  
  @Basic
  private String name;     // cache the name corresponding to the Cloud ID
  
  @Basic
  private String cloudName;     // cache the name corresponding to the Cloud ID

  @Basic
  private String description; // cache the description corresponding to the Cloud ID

  @Basic
  private String cloudDescription; // cache the description corresponding to the Cloud ID

  @Basic
  private Long changedDate;

  @Basic
  private String specificationVersion;

  @Basic
  private String revision;

  @Basic
  private String revisionComments;

  /**
   * This relation has no cascade, so persisting or removing an image does not persist or remove
   * the UserEntity it points to.
   */
  @OneToOne
  private UserEntity creator;

  /**
   * With CascadeType.ALL, the deployment definition follows the image through persist, merge,
   * remove and refresh, so removing an image also removes its definition.
   */
  @OneToOne (cascade = {CascadeType.ALL})
  private DeploymentDefinitionEntity deploymentDefinition;
  
  /**
   * Only persist cascades here: a new project is saved along with the image, but removing the
   * image leaves the project in place.
   */
  @ManyToOne (cascade = {CascadeType.PERSIST})
  private ProjectEntity project;
  
  /**
   * The only stored form of the OVA; setOva fills it with an absolute path and getOva reads it
   * back.
   */
  @Basic
  private String ovaPath;
  
  /**
   * Not stored, so after a load from the database this is null until getOva rebuilds it from
   * ovaPath.
   */
  @Transient
  private File ova;
  
  /**
   * Not a managed field: it is absent from pcFieldNames and left alone by pcClearFields, and this
   * class never opens or closes the stream.
   */
  @Transient
  private InputStream ovaInputStream;
  
  
  @Basic
  private String state;
  
  @Basic
  private String hypervisor;
  
  @Basic
  private String architecture;
  
  /**
   * Held as a String rather than a Boolean, unlike the three flags that follow.
   */
  @Basic
  private String isBackup;
  
  /**
   * The defaults true, true and false apply only to objects made by a constructor; pcClearFields
   * sets all three to null.
   */
  @Basic
  private Boolean isMaster = true;
    
  @Basic
  private Boolean isPublic = true;

  @Basic
  private Boolean isOldDefinition = false;

  @Lob
  private String creationLogs;
  
  /**
   * Loaded eagerly together with the image; a new group is persisted with it, but a group is not
   * removed when the image is removed.
   */
  @OneToOne(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST})
  private CloudGroupEntity cloudGroup;
  
  /**
   * Required by JPA for instantiating this object.
   */
  public ImageEntity()
  {
  }
  
  /**
   * The application may provide the UUID for this entity
   * 
   * @param id
   */
  public ImageEntity(final String id)
  {
    // The id is assigned directly because no state manager can be attached yet during
    // construction, so no change is reported for it.
    this();
    this.id = id;
  }
  
  /**
   * Like every persistent accessor here, this goes through its pc helper so that a managed
   * instance reports the write to its state manager and does not assign the field unnoticed.
   */
  public void setCloudName(String name) {
    this.pcSetcloudName(this,name);
  }
  
  public String getCloudName() {
    return this.pcGetcloudName(this);
  }
  
  public void setCloudDescription(String cloudDescription) {
    this.pcSetcloudDescription(this,cloudDescription);
  }
  
  public String getCloudDescription() {
    return this.pcGetcloudDescription(this);
  }
  
  /**
   * Reading through pcGetid lets a managed instance load the key first; pcNewObjectIdInstance()
   * reads the raw field instead.
   */
  public String getId() {
    return this.pcGetid(this);
  }
  
  public void setId(String id) {
    this.pcSetid(this,id);
  }
  
  public String getName() {
    return this.pcGetname(this);
  }
  
  public void setName(String name) {
    this.pcSetname(this,name);
  }
  

  public String getDescription() {
    return this.pcGetdescription(this);
  }

  public void setDescription(String description) {
    this.pcSetdescription(this,description);
  }

  /**
   * Copies both the local name and the cloud name from the other image through the setters, so a
   * managed instance records both changes. A null argument throws NullPointerException.
   */
  public void mergeName(ImageEntity image){
    this.setName(image.getName());
    this.setCloudName(image.getCloudName());
  }
  
  /**
   * Same as mergeName but for the two descriptions; the names are left untouched.
   */
  public void mergeDescription(ImageEntity image){
    this.setDescription(image.getDescription());
    this.setCloudDescription(image.getCloudDescription());
  }

  public Long getChangedDate() {
    return this.pcGetchangedDate(this);
  }

  public void setChangedDate(Long changedDate) {
    this.pcSetchangedDate(this,changedDate);
  }

  public String getSpecificationVersion() {
    return this.pcGetspecificationVersion(this);
  }

  public void setSpecificationVersion(String specificationVersion) {
    this.pcSetspecificationVersion(this,specificationVersion);
  }

  public String getRevision() {
    return this.pcGetrevision(this);
  }

  public void setRevision(String revision) {
    this.pcSetrevision(this, revision);
  }
  
  public String getRevisionComments() {
    return this.pcGetrevisionComments(this);
  }

  public void setRevisionComments(String revisionComments) {
    this.pcSetrevisionComments(this, revisionComments);
  }
  
  public DeploymentDefinitionEntity getDeploymentDefinition() {
    return this.pcGetdeploymentDefinition(this);
  }

  public void setDeploymentDefinition(DeploymentDefinitionEntity deploymentDefinition) {
    this.pcSetdeploymentDefinition(this, deploymentDefinition);
  }
  
  public ProjectEntity getProject() {
    return this.pcGetproject(this);
  }
  
  public void setProject(ProjectEntity project) {
    this.pcSetproject(this, project);
  }
  
  public String getCloudId() {
    return this.pcGetcloudId(this);
  }
  
  public void setCloudId(String cloudId) {
    this.pcSetcloudId(this,cloudId);
  }

  public String getIsBackup() {
    return this.pcGetisBackup(this);
  }

  public void setIsBackup(String isBackup) {
    this.pcSetisBackup(this,isBackup);
  }

  /**
   * When ovaPath is set, a fresh File is built from it on each call and cached in ova; otherwise
   * the result is whatever setOva last stored. On a managed instance the path is read twice,
   * giving two access notifications. Example: ovaPath "/images/a.ova" returns new
   * File("/images/a.ova").
   */
  public File getOva() {
    if(this.pcGetovaPath(this)!=null)
      this.ova = new File(this.pcGetovaPath(this));
    return this.ova;
  }
  
  /**
   * A null argument clears the transient file but leaves ovaPath unchanged, so the next getOva
   * again returns a File built from the earlier path. A relative file such as "a.ova" is stored
   * resolved against the working directory.
   */
  public void setOva(File ova) {
    this.ova = ova;
    if(ova!=null){
      this.pcSetovaPath(this,ova.getAbsolutePath());
    }
  }
  
  /**
   * Returns only what setOVAInputStream last stored on this object; nothing is loaded from the
   * database.
   */
  public InputStream getOvaInputStream() {
    return this.ovaInputStream;
  }

  public void setOVAInputStream(InputStream ovaStream) {
    this.ovaInputStream = ovaStream;
  }
  
  public String getState(){
    return this.pcGetstate(this);
  }
  
  public void setState(String state){
    this.pcSetstate(this,state);
  }

  
  public String getHypervisor(){
    return this.pcGethypervisor(this);
  }
  
  public void setHypervisor(String hypervisor){
    this.pcSethypervisor(this,hypervisor);
  }
  
  public String getArchitecture(){
    return this.pcGetarchitecture(this);
  }
  
  public void setArchitecture(String architecture){
    this.pcSetarchitecture(this,architecture);
  }
  
  public String getCreationLogs() {
    return this.pcGetcreationLogs(this);
  }
  
  public void setCreationLogs(String creationLogs) {
    this.pcSetcreationLogs(this,creationLogs);
  }
  
  

  /**
   * A null other makes this image sort after it (returns 1). Names decide unless both are null,
   * and only then do descriptions decide, with two null descriptions counting as equal. Example:
   * names null and null with descriptions "a" and "b" goes to Formatter.stringCompare("a", "b").
   * If just one name is null, that null is passed to stringCompare along with the other name.
   */
  @Override
  public int compareTo(final ImageEntity o)
  {
    if (o == null)
    {
      return 1;
    }
    if(this.getName()==null && o.getName()==null)
    {
      if(this.getDescription()==null && o.getDescription()==null)
        return 0;
      else return Formatter.stringCompare(this.getDescription(), o.getDescription());
    }
    else return Formatter.stringCompare(this.getName(), o.getName());
  }
  
  /**
   * Example: id "7" and name "web" give "Virtual appliance [7]: web"; a null id or name is
   * appended as the text null.
   */
  @Override
  public String toString()
  {
    return new StringBuilder("Virtual appliance [").
    append(this.getId()).
    append("]: ").
    append(this.getName()).
    toString();
  }
  
  /**
   * Every instance returns the same string, taken from ResourceType.IMAGE.
   */
  public String getResourceType()
  {
    return ResourceType.IMAGE.toString();
  }

  /**
   * Combines the id and then the name with multiplier 31, using 1 for a null part. Example: with
   * both null, 31*17+1 = 528, then 31*528+1 = 16369. The result changes whenever setId or setName
   * does, so change neither while the image is held in a hash-based collection.
   */
  @Override
  public int hashCode()
  {
    int code = 17;
    
    code = (31 * code) + (this.getId() == null ? 1 : this.getId().hashCode());
    code = (31 * code) + (this.getName() == null ? 1 : this.getName().hashCode());
    
    return code;
  }
  
  public void setCloudGroup(CloudGroupEntity cloudGroup) {
    this.pcSetcloudGroup(this, cloudGroup);
  }
  
  public CloudGroupEntity getCloudGroup() {
    return this.pcGetcloudGroup(this);
  }
  
  
  /**
   * The image is the "master" image of the volume replica set
   * 
   * @param isMaster
   */
  public void setIsMaster(Boolean isMaster) {
    this.pcSetisMaster(this, isMaster);
  }

  /**
   * The image is the "master" image of the volume replica set
   * 
   * @return
   */
  public Boolean getIsMaster() {    
    return this.pcGetisMaster(this);
  }

  /**
   * The image is public
   * 
   * @param isPublic
   */
  public void setIsPublic(Boolean isPublic) {
    this.pcSetisPublic(this, isPublic);
  }

  /**
   * The image is public
   * 
   * @return
   */
  public Boolean getIsPublic() {    
    return this.pcGetisPublic(this);
  }

  /**
   * The image is based on an old definition
   * 
   * @param isOldDefinition
   */
  public void setIsOldDefinition(Boolean isOldDefinition) {
    this.pcSetisOldDefinition(this, isOldDefinition);
  }

  /**
   * The image is based on an old definition
   * 
   * @return
   */
  public Boolean getIsOldDefinition() {    
    return this.pcGetisOldDefinition(this);
  }

  /**
   * Sets the creator of the image
   * 
   * @param creator
   */
  public void setCreator (final UserEntity creator)
  {
    this.pcSetcreator(this, creator);
  }

  /**
   * Gets the creator of this image
   * 
   * @return
   */
  public UserEntity getCreator ()
  {
    return this.pcGetcreator(this);
  }
  /**
   * Returns a fixed value that the persistence runtime queries on the class; it does not depend on
   * any field.
   */
  public int pcGetEnhancementContractVersion(){return 1468245;}
/**
 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so this can be called from
 * static field initializers and conditional expressions that cannot throw checked exceptions.
 */
static Class loadClass(String s) {
	try {
		return Class.forName(s);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

/**
 * Nulls all 23 managed fields, including the id and the three flags that have constructor
 * defaults; ova and ovaInputStream are not touched. pcNewInstance calls this when clear is true,
 * so only the values the manager later loads are set.
 */
protected void pcClearFields() {
	this.architecture = null;
	this.changedDate = null;
	this.cloudDescription = null;
	this.cloudGroup = null;
	this.cloudId = null;
	this.cloudName = null;
	this.creationLogs = null;
	this.creator = null;
	this.deploymentDefinition = null;
	this.description = null;
	this.hypervisor = null;
	this.id = null;
	this.isBackup = null;
	this.isMaster = null;
	this.isOldDefinition = null;
	this.isPublic = null;
	this.name = null;
	this.ovaPath = null;
	this.project = null;
	this.revision = null;
	this.revisionComments = null;
	this.specificationVersion = null;
	this.state = null;
}
/**
 * Builds the instance through the no-arg constructor, optionally clears it, attaches the manager,
 * then takes the key from oid. The oid must be a StringId, or a ClassCastException is thrown. The
 * key is copied into the field directly, so attaching the manager first does not cause a change to
 * be reported.
 */
public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object oid, boolean clear) {
	final ImageEntity result = new ImageEntity();
	if (clear) {
		result.pcClearFields();
	}
	result.pcStateManager = pcStateManager;
	result.pcCopyKeyFieldsFromObjectId(oid);
	return (PersistenceCapable)result;
}
/**
 * Same as the overload above but with no object id, so the id stays null until the manager
 * supplies one.
 */
public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clear) {
	final ImageEntity result = new ImageEntity();
	if (clear) {
		result.pcClearFields();
	}
	result.pcStateManager = pcStateManager;
	return (PersistenceCapable)result;
}
/**
 * Must equal the lengths of pcFieldNames, pcFieldTypes and pcFieldFlags and the number of cases in
 * each switch; adding a persistent field means changing all of them together.
 */
protected static int pcGetManagedFieldCount() {
	return 23;
}

/**
 * Subtracts pcInheritedFieldCount from the absolute index to get the local one; this class never
 * assigns that count, so it stays 0. A negative or out-of-range index throws
 * IllegalArgumentException. Each case asks the manager for the new value and assigns the field
 * directly. Example: fieldIndex 16 replaces name.
 */
public void pcReplaceField(int fieldIndex) {
	int i = fieldIndex - ImageEntity.pcInheritedFieldCount;
	if (i < 0) {
		throw new IllegalArgumentException();
	} else {
		switch (i) {
			case 0:
				this.architecture = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 1:
				this.changedDate = (java.lang.Long)this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 2:
				this.cloudDescription = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 3:
				this.cloudGroup = (com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity)this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 4:
				this.cloudId = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 5:
				this.cloudName = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 6:
				this.creationLogs = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 7:
				this.creator = (com.ibm.cfs.persistence.jpa.resources.UserEntity)this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 8:
				this.deploymentDefinition = (com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity)this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 9:
				this.description = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 10:
				this.hypervisor = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 11:
				this.id = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 12:
				this.isBackup = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 13:
				this.isMaster = (java.lang.Boolean)this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 14:
				this.isOldDefinition = (java.lang.Boolean)this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 15:
				this.isPublic = (java.lang.Boolean)this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 16:
				this.name = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 17:
				this.ovaPath = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 18:
				this.project = (com.ibm.cfs.persistence.jpa.resources.ProjectEntity)this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 19:
				this.revision = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 20:
				this.revisionComments = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 21:
				this.specificationVersion = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 22:
				this.state = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			default:
				throw new IllegalArgumentException();
		}
	}
}
/**
 * Indices are handled in array order, so an invalid index throws after the earlier fields have
 * already been replaced; an empty array does nothing.
 */
public void pcReplaceFields(final int[] fields) {
	for (int i = 0; i < fields.length; i++) {
		pcReplaceField(fields[i]);
	}
}
/**
 * The reverse of pcReplaceField: it hands the raw field value to the manager without an
 * accessingField notification, using the same index mapping.
 */
public void pcProvideField(int fieldIndex) {
	int i = fieldIndex - ImageEntity.pcInheritedFieldCount;
	if (i < 0) {
		throw new IllegalArgumentException();
	} else {
		switch (i) {
			case 0:
				this.pcStateManager.providedStringField(this, fieldIndex, this.architecture);
				return;
			case 1:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.changedDate);
				return;
			case 2:
				this.pcStateManager.providedStringField(this, fieldIndex, this.cloudDescription);
				return;
			case 3:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.cloudGroup);
				return;
			case 4:
				this.pcStateManager.providedStringField(this, fieldIndex, this.cloudId);
				return;
			case 5:
				this.pcStateManager.providedStringField(this, fieldIndex, this.cloudName);
				return;
			case 6:
				this.pcStateManager.providedStringField(this, fieldIndex, this.creationLogs);
				return;
			case 7:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.creator);
				return;
			case 8:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.deploymentDefinition);
				return;
			case 9:
				this.pcStateManager.providedStringField(this, fieldIndex, this.description);
				return;
			case 10:
				this.pcStateManager.providedStringField(this, fieldIndex, this.hypervisor);
				return;
			case 11:
				this.pcStateManager.providedStringField(this, fieldIndex, this.id);
				return;
			case 12:
				this.pcStateManager.providedStringField(this, fieldIndex, this.isBackup);
				return;
			case 13:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.isMaster);
				return;
			case 14:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.isOldDefinition);
				return;
			case 15:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.isPublic);
				return;
			case 16:
				this.pcStateManager.providedStringField(this, fieldIndex, this.name);
				return;
			case 17:
				this.pcStateManager.providedStringField(this, fieldIndex, this.ovaPath);
				return;
			case 18:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.project);
				return;
			case 19:
				this.pcStateManager.providedStringField(this, fieldIndex, this.revision);
				return;
			case 20:
				this.pcStateManager.providedStringField(this, fieldIndex, this.revisionComments);
				return;
			case 21:
				this.pcStateManager.providedStringField(this, fieldIndex, this.specificationVersion);
				return;
			case 22:
				this.pcStateManager.providedStringField(this, fieldIndex, this.state);
				return;
			default:
				throw new IllegalArgumentException();
		}
	}
}
/**
 * Indices are processed in array order, with the same partial-progress behaviour on an invalid
 * index as pcReplaceFields.
 */
public void pcProvideFields(final int[] fields) {
	for (int i = 0; i < fields.length; i++) {
		pcProvideField(fields[i]);
	}
}
/**
 * Copies the raw value by reference, so after copying, both images point to the same related
 * entities, such as the same CloudGroupEntity.
 */
protected void pcCopyField(ImageEntity that, int fieldIndex) {
	int i = fieldIndex - ImageEntity.pcInheritedFieldCount;
	if (i < 0) {
		throw new IllegalArgumentException();
	} else {
		switch (i) {
			case 0:
				this.architecture = that.architecture;
				return;
			case 1:
				this.changedDate = that.changedDate;
				return;
			case 2:
				this.cloudDescription = that.cloudDescription;
				return;
			case 3:
				this.cloudGroup = that.cloudGroup;
				return;
			case 4:
				this.cloudId = that.cloudId;
				return;
			case 5:
				this.cloudName = that.cloudName;
				return;
			case 6:
				this.creationLogs = that.creationLogs;
				return;
			case 7:
				this.creator = that.creator;
				return;
			case 8:
				this.deploymentDefinition = that.deploymentDefinition;
				return;
			case 9:
				this.description = that.description;
				return;
			case 10:
				this.hypervisor = that.hypervisor;
				return;
			case 11:
				this.id = that.id;
				return;
			case 12:
				this.isBackup = that.isBackup;
				return;
			case 13:
				this.isMaster = that.isMaster;
				return;
			case 14:
				this.isOldDefinition = that.isOldDefinition;
				return;
			case 15:
				this.isPublic = that.isPublic;
				return;
			case 16:
				this.name = that.name;
				return;
			case 17:
				this.ovaPath = that.ovaPath;
				return;
			case 18:
				this.project = that.project;
				return;
			case 19:
				this.revision = that.revision;
				return;
			case 20:
				this.revisionComments = that.revisionComments;
				return;
			case 21:
				this.specificationVersion = that.specificationVersion;
				return;
			case 22:
				this.state = that.state;
				return;
			default:
				throw new IllegalArgumentException();
		}
	}
}
/**
 * A source that is not an ImageEntity fails the cast. Both objects must share one manager
 * (otherwise IllegalArgumentException) and it must be non-null (otherwise IllegalStateException).
 * Both checks run before any field is copied, so a rejected call changes nothing.
 */
public void pcCopyFields(Object fromObject, final int[] fields) {
	final ImageEntity that = (ImageEntity)fromObject;
	if (that.pcStateManager != this.pcStateManager) {
		throw new IllegalArgumentException();
	}
	if (this.pcStateManager == null) {
		throw new IllegalStateException();
	}
	for (int i = 0; i < fields.length; i++) {
		pcCopyField(that, fields[i]);
	}
}
/**
 * This and the status queries that follow ask the attached manager; an unmanaged instance, such as
 * a freshly constructed one, gets null or false.
 */
public Object pcGetGenericContext() {
	if (this.pcStateManager == null) {
		return null;
	} else {
		return this.pcStateManager.getGenericContext();
	}
}
public Object pcFetchObjectId() {
	if (this.pcStateManager == null) {
		return null;
	} else {
		return this.pcStateManager.fetchObjectId();
	}
}
public boolean pcIsDeleted() {
	if (this.pcStateManager == null) {
		return false;
	} else {
		return this.pcStateManager.isDeleted();
	}
}
/**
 * The manager is read once into a local, and RedefinitionHelper.dirtyCheck runs on it before the
 * manager is asked whether the instance is dirty.
 */
public boolean pcIsDirty() {
	if (this.pcStateManager == null) {
		return false;
	} else {
		final StateManager tmpSM = this.pcStateManager;
		RedefinitionHelper.dirtyCheck(tmpSM);
		return tmpSM.isDirty();
	}
}
public boolean pcIsNew() {
	if (this.pcStateManager == null) {
		return false;
	} else {
		return this.pcStateManager.isNew();
	}
}
public boolean pcIsPersistent() {
	if (this.pcStateManager == null) {
		return false;
	} else {
		return this.pcStateManager.isPersistent();
	}
}
public boolean pcIsTransactional() {
	if (this.pcStateManager == null) {
		return false;
	} else {
		return this.pcStateManager.isTransactional();
	}
}
public boolean pcSerializing() {
	if (this.pcStateManager == null) {
		return false;
	} else {
		return this.pcStateManager.serializing();
	}
}
/**
 * Without a manager the request is dropped, so nothing is recorded for changes made while the
 * instance is unmanaged.
 */
public void pcDirty(String fieldName) {
	if (this.pcStateManager == null) {
		return;
	} else {
		this.pcStateManager.dirty(fieldName);
	}
}
public StateManager pcGetStateManager() {
	return this.pcStateManager;
}
public Object pcGetVersion() {
	if (this.pcStateManager == null) {
		return null;
	} else {
		return this.pcStateManager.getVersion();
	}
}
/**
 * If a manager is already attached, it decides what replaces it and its return value is kept; sm
 * is taken as given only when no manager is attached.
 */
public void pcReplaceStateManager(StateManager sm) throws SecurityException {
	if (this.pcStateManager != null) {
		this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
	} else {
		this.pcStateManager = sm;
	}
}
/**
 * Both overloads throw InternalException; key values reach object ids only through
 * pcNewObjectIdInstance, which creates a new StringId.
 */
public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
	throw new InternalException();
}
public void pcCopyKeyFieldsToObjectId(Object oid) {
	throw new InternalException();
}
/**
 * Index 11 is the local index of id in every switch, so this number must change if the field order
 * changes.
 */
public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fc, Object oid) {
	final StringId tmp = (StringId)oid;
	fc.storeStringField(11 + ImageEntity.pcInheritedFieldCount, tmp.getId());
}
/**
 * Writes the id field directly, bypassing pcSetid, so no change is reported to the manager.
 */
public void pcCopyKeyFieldsFromObjectId(Object oid) {
	final StringId tmp = (StringId)oid;
	this.id = tmp.getId();
}
/**
 * The oid is cast to String, so any other type throws ClassCastException. The class object is
 * looked up on first use and cached in imageEntityClass.
 */
public Object pcNewObjectIdInstance(Object oid) {
	return new StringId(ImageEntity.imageEntityClass != null ? ImageEntity.imageEntityClass : (ImageEntity.imageEntityClass = ImageEntity.loadClass("com.ibm.cfs.persistence.jpa.resources.ImageEntity")), (java.lang.String)oid);
}
/**
 * Uses the raw id field rather than pcGetid, so a key that has not been loaded is not fetched
 * first; a null id yields a StringId holding null.
 */
public Object pcNewObjectIdInstance() {
	return new StringId(ImageEntity.imageEntityClass != null ? ImageEntity.imageEntityClass : (ImageEntity.imageEntityClass = ImageEntity.loadClass("com.ibm.cfs.persistence.jpa.resources.ImageEntity")), this.id);
}
/**
 * Getter pattern shared by every pcGet helper: when unmanaged, the field is read directly;
 * otherwise accessingField is called with the field's index (0 here) so the manager can load the
 * value before it is returned.
 */
private final static java.lang.String pcGetarchitecture(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.architecture;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 0;
		that.pcStateManager.accessingField(fieldIndex);
		return that.architecture;
	}
}
/**
 * Setter pattern shared by every pcSet helper: when managed, the field is not assigned here. The
 * manager receives the index together with the old and new values and is responsible for applying
 * and recording the change.
 */
private final static void pcSetarchitecture(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.architecture = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 0, that.architecture, value, 0);
	}
}
private final static java.lang.Long pcGetchangedDate(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.changedDate;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 1;
		that.pcStateManager.accessingField(fieldIndex);
		return that.changedDate;
	}
}
private final static void pcSetchangedDate(final ImageEntity that, java.lang.Long value) {
	if (that.pcStateManager == null) {
		that.changedDate = value;
	} else {
		that.pcStateManager.settingObjectField(that, ImageEntity.pcInheritedFieldCount + 1, that.changedDate, value, 0);
	}
}
private final static java.lang.String pcGetcloudDescription(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.cloudDescription;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 2;
		that.pcStateManager.accessingField(fieldIndex);
		return that.cloudDescription;
	}
}
private final static void pcSetcloudDescription(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.cloudDescription = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 2, that.cloudDescription, value, 0);
	}
}
private final static CloudGroupEntity pcGetcloudGroup(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.cloudGroup;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 3;
		that.pcStateManager.accessingField(fieldIndex);
		return that.cloudGroup;
	}
}
private final static void pcSetcloudGroup(final ImageEntity that, CloudGroupEntity value) {
	if (that.pcStateManager == null) {
		that.cloudGroup = value;
	} else {
		that.pcStateManager.settingObjectField(that, ImageEntity.pcInheritedFieldCount + 3, that.cloudGroup, value, 0);
	}
}
private final static java.lang.String pcGetcloudId(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.cloudId;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 4;
		that.pcStateManager.accessingField(fieldIndex);
		return that.cloudId;
	}
}
private final static void pcSetcloudId(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.cloudId = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 4, that.cloudId, value, 0);
	}
}
private final static java.lang.String pcGetcloudName(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.cloudName;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 5;
		that.pcStateManager.accessingField(fieldIndex);
		return that.cloudName;
	}
}
private final static void pcSetcloudName(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.cloudName = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 5, that.cloudName, value, 0);
	}
}
private final static java.lang.String pcGetcreationLogs(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.creationLogs;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 6;
		that.pcStateManager.accessingField(fieldIndex);
		return that.creationLogs;
	}
}
private final static void pcSetcreationLogs(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.creationLogs = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 6, that.creationLogs, value, 0);
	}
}
private final static UserEntity pcGetcreator(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.creator;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 7;
		that.pcStateManager.accessingField(fieldIndex);
		return that.creator;
	}
}
private final static void pcSetcreator(final ImageEntity that, UserEntity value) {
	if (that.pcStateManager == null) {
		that.creator = value;
	} else {
		that.pcStateManager.settingObjectField(that, ImageEntity.pcInheritedFieldCount + 7, that.creator, value, 0);
	}
}
private final static DeploymentDefinitionEntity pcGetdeploymentDefinition(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.deploymentDefinition;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 8;
		that.pcStateManager.accessingField(fieldIndex);
		return that.deploymentDefinition;
	}
}
private final static void pcSetdeploymentDefinition(final ImageEntity that, DeploymentDefinitionEntity value) {
	if (that.pcStateManager == null) {
		that.deploymentDefinition = value;
	} else {
		that.pcStateManager.settingObjectField(that, ImageEntity.pcInheritedFieldCount + 8, that.deploymentDefinition, value, 0);
	}
}
private final static java.lang.String pcGetdescription(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.description;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 9;
		that.pcStateManager.accessingField(fieldIndex);
		return that.description;
	}
}
private final static void pcSetdescription(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.description = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 9, that.description, value, 0);
	}
}
private final static java.lang.String pcGethypervisor(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.hypervisor;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 10;
		that.pcStateManager.accessingField(fieldIndex);
		return that.hypervisor;
	}
}
private final static void pcSethypervisor(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.hypervisor = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 10, that.hypervisor, value, 0);
	}
}
/**
 * Index 11 here must match the index used in pcCopyKeyFieldsFromObjectId.
 */
private final static java.lang.String pcGetid(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.id;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 11;
		that.pcStateManager.accessingField(fieldIndex);
		return that.id;
	}
}
private final static void pcSetid(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.id = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 11, that.id, value, 0);
	}
}
private final static java.lang.String pcGetisBackup(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.isBackup;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 12;
		that.pcStateManager.accessingField(fieldIndex);
		return that.isBackup;
	}
}
private final static void pcSetisBackup(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.isBackup = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 12, that.isBackup, value, 0);
	}
}
private final static java.lang.Boolean pcGetisMaster(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.isMaster;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 13;
		that.pcStateManager.accessingField(fieldIndex);
		return that.isMaster;
	}
}
private final static void pcSetisMaster(final ImageEntity that, java.lang.Boolean value) {
	if (that.pcStateManager == null) {
		that.isMaster = value;
	} else {
		that.pcStateManager.settingObjectField(that, ImageEntity.pcInheritedFieldCount + 13, that.isMaster, value, 0);
	}
}
private final static java.lang.Boolean pcGetisOldDefinition(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.isOldDefinition;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 14;
		that.pcStateManager.accessingField(fieldIndex);
		return that.isOldDefinition;
	}
}
private final static void pcSetisOldDefinition(final ImageEntity that, java.lang.Boolean value) {
	if (that.pcStateManager == null) {
		that.isOldDefinition = value;
	} else {
		that.pcStateManager.settingObjectField(that, ImageEntity.pcInheritedFieldCount + 14, that.isOldDefinition, value, 0);
	}
}
private final static java.lang.Boolean pcGetisPublic(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.isPublic;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 15;
		that.pcStateManager.accessingField(fieldIndex);
		return that.isPublic;
	}
}
private final static void pcSetisPublic(final ImageEntity that, java.lang.Boolean value) {
	if (that.pcStateManager == null) {
		that.isPublic = value;
	} else {
		that.pcStateManager.settingObjectField(that, ImageEntity.pcInheritedFieldCount + 15, that.isPublic, value, 0);
	}
}
private final static java.lang.String pcGetname(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.name;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 16;
		that.pcStateManager.accessingField(fieldIndex);
		return that.name;
	}
}
private final static void pcSetname(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.name = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 16, that.name, value, 0);
	}
}
/**
 * getOva calls this twice per invocation, once to test for null and once to build the File.
 */
private final static java.lang.String pcGetovaPath(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.ovaPath;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 17;
		that.pcStateManager.accessingField(fieldIndex);
		return that.ovaPath;
	}
}
private final static void pcSetovaPath(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.ovaPath = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 17, that.ovaPath, value, 0);
	}
}
private final static ProjectEntity pcGetproject(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.project;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 18;
		that.pcStateManager.accessingField(fieldIndex);
		return that.project;
	}
}
private final static void pcSetproject(final ImageEntity that, ProjectEntity value) {
	if (that.pcStateManager == null) {
		that.project = value;
	} else {
		that.pcStateManager.settingObjectField(that, ImageEntity.pcInheritedFieldCount + 18, that.project, value, 0);
	}
}
private final static java.lang.String pcGetrevision(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.revision;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 19;
		that.pcStateManager.accessingField(fieldIndex);
		return that.revision;
	}
}
private final static void pcSetrevision(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.revision = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 19, that.revision, value, 0);
	}
}
private final static java.lang.String pcGetrevisionComments(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.revisionComments;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 20;
		that.pcStateManager.accessingField(fieldIndex);
		return that.revisionComments;
	}
}
private final static void pcSetrevisionComments(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.revisionComments = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 20, that.revisionComments, value, 0);
	}
}
private final static java.lang.String pcGetspecificationVersion(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.specificationVersion;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 21;
		that.pcStateManager.accessingField(fieldIndex);
		return that.specificationVersion;
	}
}
private final static void pcSetspecificationVersion(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.specificationVersion = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 21, that.specificationVersion, value, 0);
	}
}
private final static java.lang.String pcGetstate(final ImageEntity that) {
	if (that.pcStateManager == null) {
		return that.state;
	} else {
		final int fieldIndex = ImageEntity.pcInheritedFieldCount + 22;
		that.pcStateManager.accessingField(fieldIndex);
		return that.state;
	}
}
private final static void pcSetstate(final ImageEntity that, java.lang.String value) {
	if (that.pcStateManager == null) {
		that.state = value;
	} else {
		that.pcStateManager.settingStringField(that, ImageEntity.pcInheritedFieldCount + 22, that.state, value, 0);
	}
}
/**
 * With a manager attached, its answer is returned. Otherwise any detached state other than
 * DESERIALIZED means detached, and so does a non-null, non-empty id. Failing those, the result
 * depends on pcisDetachedStateDefinitive, which returns false, so null comes back. Example: new
 * ImageEntity() gives null, while new ImageEntity("x") with no manager gives TRUE.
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
	} else {
		if ((this.id != null && !"".equals(this.id)) ) {
			return Boolean.TRUE;
		} else if (!pcisDetachedStateDefinitive()) {
			return null;
		} else {
			return Boolean.FALSE;
		}
	}
}
/**
 * Returning false makes pcIsDetached report null, meaning undetermined, when neither the detached
 * state nor the id settles the question.
 */
private boolean pcisDetachedStateDefinitive() {
	return false;
}
/**
 * An opaque object; the only use here is the comparison against PersistenceCapable.DESERIALIZED in
 * pcIsDetached.
 */
public Object pcGetDetachedState() {
	return this.pcDetachedState;
}
public void pcSetDetachedState(Object state) {
	this.pcDetachedState = state;
}
/**
 * Declared transient, so Java serialization drops the manager; a deserialized copy starts
 * unmanaged, and its accessors then act on the fields directly.
 */
protected transient StateManager pcStateManager;
/**
 * These Class caches have no initializer, so the values assigned while pcFieldTypes and the static
 * block are built are kept, and later uses reuse the cached Class.
 */
static Class stringClass;
static Class longClass;
static Class cloudGroupEntityClass;
static Class userEntityClass;
static Class deploymentDefinitionEntityClass;
static Class booleanClass;
static Class projectEntityClass;
static Class imageEntityClass;
/**
 * Alphabetical order; a name's position is the local index used in every switch and pc helper. The
 * transient ova and ovaInputStream are absent.
 */
private static java.lang.String [] pcFieldNames = new java.lang.String[] {"architecture", "changedDate", "cloudDescription", "cloudGroup", "cloudId", "cloudName", "creationLogs", "creator", "deploymentDefinition", "description", "hypervisor", "id", "isBackup", "isMaster", "isOldDefinition", "isPublic", "name", "ovaPath", "project", "revision", "revisionComments", "specificationVersion", "state"};
/**
 * Parallel to pcFieldNames; for example, position 1 is Long for changedDate and position 3 is
 * CloudGroupEntity for cloudGroup.
 */
private static Class[] pcFieldTypes = new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), longClass != null ? longClass : (longClass = loadClass("java.lang.Long")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), cloudGroupEntityClass != null ? cloudGroupEntityClass : (cloudGroupEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), userEntityClass != null ? userEntityClass : (userEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.UserEntity")), deploymentDefinitionEntityClass != null ? deploymentDefinitionEntityClass : (deploymentDefinitionEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), booleanClass != null ? booleanClass : (booleanClass = loadClass("java.lang.Boolean")), booleanClass != null ? booleanClass : (booleanClass = loadClass("java.lang.Boolean")), booleanClass != null ? booleanClass : (booleanClass = loadClass("java.lang.Boolean")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), projectEntityClass != null ? projectEntityClass : (projectEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.ProjectEntity")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))};
/**
 * One entry per managed field, in pcFieldNames order, passed unchanged to PCRegistry.
 */
private static byte[] pcFieldFlags = new byte[] {26, 26, 26, 10, 26, 26, 26, 10, 10, 26, 26, 26, 26, 26, 26, 26, 26, 26, 10, 26, 26, 26, 26};
/**
 * Neither this nor pcInheritedFieldCount is assigned in the class, so registration receives null
 * and index arithmetic uses 0.
 */
private static Class pcPCSuperclass;
private static int pcInheritedFieldCount;
static {
	// Static initializers run in textual order, so the name, type and flag arrays are already
	// built when registration happens here. The prototype instance is made with the no-arg
	// constructor, so it carries the constructor defaults for the three flags.
	PCRegistry.register(ImageEntity.imageEntityClass != null ? ImageEntity.imageEntityClass : (ImageEntity.imageEntityClass = ImageEntity.loadClass("com.ibm.cfs.persistence.jpa.resources.ImageEntity")),
		ImageEntity.pcFieldNames,
		ImageEntity.pcFieldTypes,
		ImageEntity.pcFieldFlags,
		ImageEntity.pcPCSuperclass,
		"ImageEntity",
		(PersistenceCapable)new ImageEntity());
}
/**
 * Declared transient like the manager, so it is not written by Java serialization.
 */
private transient Object pcDetachedState;
}
