/*
 * Persists a storage volume record through JPA: a cloud id, a name, an integer size,
 * thin-provisioning and external flags, and many-to-one links to a virtual server and an owning
 * user. Every public getter and setter goes through a private static pc accessor. Once an OpenJPA
 * StateManager is attached, that accessor reports the read or write by field index; with no
 * manager it touches the field directly. The manager moves values in and out by the same indexes
 * through pcProvideField and pcReplaceField, which follow the order of pcFieldNames. The static
 * block registers this metadata with PCRegistry when the class loads, and equality and hashing
 * rely on the id, falling back to the cloud id and the name before an id exists.
 */
package com.ibm.cfs.migration.persistence.jpa.resources;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

@Entity
public class StorageEntity implements PersistenceCapable {

  /**
   * Primary key, filled from a table-backed generator; it sits at local index 2, which the
   * StringId key methods and the accessors use.
   */
  @Id
  @GeneratedValue(strategy=GenerationType.TABLE)
  private String id;
  
  @Basic
  private String cloudId;
  
  @Basic
  private String name;
  
  @Basic
  private int size;
  
  @Basic
  private boolean thinProvisioned;
  
  @Basic
  private boolean external;

  /**
   * Merge, persist and refresh cascade to the linked virtual server, so persisting a new storage
   * record also persists an unsaved server; removal is not in the cascade list.
   */
  @ManyToOne(cascade={CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH})
  private VirtualServerEntity vs;
  
  @ManyToOne(cascade={CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH})
  private UserEntity owner;
  
  /**
   * JPA needs this no-argument constructor; pcNewInstance and the static registration both use it.
   */
  public StorageEntity() { }
  
  /**
   * Compares by id once this record has one; before that it falls back to comparing hash codes,
   * which hashCode builds from the cloud id or the name.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) { return true; }
    if (obj instanceof StorageEntity) {
      StorageEntity other = (StorageEntity)obj;
      if (pcGetid(this) != null) {
        // If the other record has no id yet, String.equals gets null and returns false.
        return this.pcGetid(this).equals(other.getId());
      } else {
        return (this.hashCode() == other.hashCode()) ? true : false;
      }
    } else {
      return false;
    }
  }
  
  public String getId() {
    return this.pcGetid(this);
  }
  
  public void setId(String id) {
    this.pcSetid(this, id);
  }
  
  public UserEntity getOwner() {
    return this.pcGetowner(this);
  }
  
  public void setOwner(UserEntity owner) {
    this.pcSetowner(this, owner);
  }
  
  public VirtualServerEntity getVirtualServer() {
    return this.pcGetvs(this);
  }
  
  public void setVirtualServer(VirtualServerEntity vs) {
    this.pcSetvs(this,  vs);
  }
  
  public String getCloudId() {
    return this.pcGetcloudId(this);
  }
  
  public void setCloudId(String cloudId) {
    this.pcSetcloudId(this,  cloudId);
  }

  public String getName() {
    return this.pcGetname(this);
  }
  
  public void setName(String name) {
    this.pcSetname(this, name);
  }
  
  public int getSize() {
    return this.pcGetsize(this);
  }
  
  public void setSize(int size) {
    this.pcSetsize(this, size);
  }
  
  public boolean isThinProvisioned() {
    return this.pcGetthinProvisioned(this);
  }
  
  public void setThinProvisioned(boolean val) {
    this.pcSetthinProvisioned(this, val);
  }
  
  public boolean isExternal() {
    return this.pcGetexternal(this);
  }
  
  public void setExternal(boolean val) {
    this.pcSetexternal(this, val);
  }
  
  /**
   * Hashes the first non-null of id, cloud id and name, starting at 17, multiplying by 31 at each
   * step and adding 1 for each null field it passes over. For example, a null id with cloud id "c"
   * gives 31*(31*17+1)+99 = 16467, and all three null gives 507440.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (( this.getId() == null) ? 1 : this.getId().hashCode());
    if (this.getId() != null) {
      return result;
    }
    result = 31 * result + ((this.getCloudId() == null) ? 1 : this.getCloudId().hashCode());
    if (this.getCloudId() != null) {
      return result;
    }
    result = 31 * result + ((this.getName() == null) ? 1 : this.getName().hashCode());
    return result;
  }
  
  /**
   * Loads a class by name for the metadata arrays and the registration, and turns
   * ClassNotFoundException into NoClassDefFoundError, an unchecked error that static initialisers
   * can throw.
   */
  static Class class$(String className) { try { return Class.forName(className); 
    } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
  
  /**
   * Resets all eight managed fields to Java defaults; pcNewInstance calls this when the manager
   * asks for cleared fields.
   */
  protected void pcClearFields()
  {
    this.cloudId = null;
    this.external = false;
    this.id = null;
    this.name = null;
    this.owner = null;
    this.size = 0;
    this.thinProvisioned = false;
    this.vs = null;
  }
  
  /**
   * Creates an instance bound to the given manager and seeds its id from the object id, which must
   * be a StringId or the cast in pcCopyKeyFieldsFromObjectId throws ClassCastException.
   */
  public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields)
  {
    StorageEntity entity = new StorageEntity();
    if (clearFields) {
      entity.pcClearFields();
    }
    entity.pcStateManager = stateManager;
    entity.pcCopyKeyFieldsFromObjectId(objectId);
    return entity;
  }
  
  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields)
  {
    StorageEntity entity = new StorageEntity();
    if (clearFields) {
      entity.pcClearFields();
    }
    entity.pcStateManager = stateManager;
    return entity;
  }
  
  /**
   * Must match the length of pcFieldNames and the cases 0 to 7 in every switch below.
   */
  protected static int pcGetManagedFieldCount()
  {
    return 8;
  }
  
  /**
   * Takes an absolute field index and subtracts pcInheritedFieldCount, which is zero here, to get
   * the local case, then stores the value the manager supplies. A negative result or a value above
   * 7 throws IllegalArgumentException.
   */
  public void pcReplaceField(int field)
  {
    int i = field - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i)
    {
    case 0: 
      this.cloudId = this.pcStateManager.replaceStringField(this, field);
      return;
    case 1: 
      this.external = this.pcStateManager.replaceBooleanField(this, field);
      return;
    case 2: 
      this.id = this.pcStateManager.replaceStringField(this, field);
      return;
    case 3: 
      this.name = this.pcStateManager.replaceStringField(this, field);
      return;
    case 4: 
      this.owner = ((UserEntity)this.pcStateManager.replaceObjectField(this, field));
      return;
    case 5: 
      this.size = this.pcStateManager.replaceIntField(this, field);
      return;
    case 6: 
      this.thinProvisioned = this.pcStateManager.replaceBooleanField(this, field);
      return;
    case 7: 
      this.vs = ((VirtualServerEntity)this.pcStateManager.replaceObjectField(this, field));
      return;
    }
    throw new IllegalArgumentException();
  }
  
  public void pcReplaceFields(int[] fields)
  {
    // Runs in array order, so one bad index stops the loop after the earlier fields have already
    // been replaced.
    for (int field : fields) {
      pcReplaceField(field);
    }
  }
  
  /**
   * The reverse of pcReplaceField: it hands the current value of one field to the manager, with
   * the same index mapping and the same exception for an index out of range.
   */
  public void pcProvideField(int field)
  {
    int i = field - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i)
    {
    case 0: 
      this.pcStateManager.providedStringField(this, field, this.cloudId);
      return;
    case 1: 
      this.pcStateManager.providedBooleanField(this, field, this.external);
      return;
    case 2: 
      this.pcStateManager.providedStringField(this, field, this.id);
      return;
    case 3: 
      this.pcStateManager.providedStringField(this, field, this.name);
      return;
    case 4: 
      this.pcStateManager.providedObjectField(this, field, this.owner);
      return;
    case 5: 
      this.pcStateManager.providedIntField(this, field, this.size);
      return;
    case 6: 
      this.pcStateManager.providedBooleanField(this, field, this.thinProvisioned);
      return;
    case 7: 
      this.pcStateManager.providedObjectField(this, field, this.vs);
      return;
    }
    throw new IllegalArgumentException();
  }
  
  public void pcProvideFields(int[] fields)
  {
    for (int field : fields) {
      pcProvideField(field);
    }
  }
  
  /**
   * Copies one field directly from the other instance without notifying any manager; relations are
   * copied by reference.
   */
  protected void pcCopyField(StorageEntity other, int field)
  {
    int i = field - pcInheritedFieldCount;
    if (i < 0) {
      throw new IllegalArgumentException();
    }
    switch (i)
    {
    case 0: 
      this.cloudId = other.cloudId;
      return;
    case 1: 
      this.external = other.external;
      return;
    case 2: 
      this.id = other.id;
      return;
    case 3: 
      this.name = other.name;
      return;
    case 4: 
      this.owner = other.owner;
      return;
    case 5: 
      this.size = other.size;
      return;
    case 6: 
      this.thinProvisioned = other.thinProvisioned;
      return;
    case 7: 
      this.vs = other.vs;
      return;
    }
    throw new IllegalArgumentException();
  }
  
  /**
   * The source must be a StorageEntity and must share this instance's manager, or
   * IllegalArgumentException is thrown; two unmanaged instances pass that check but then hit
   * IllegalStateException.
   */
  public void pcCopyFields(Object source, int[] fields)
  {
    StorageEntity other = (StorageEntity)source;
    if (other.pcStateManager != this.pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (this.pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int field : fields) {
      pcCopyField(other, field);
    }
  }
  
  /**
   * Without a manager the instance is treated as transient, so this and the lifecycle queries
   * below answer null or false.
   */
  public Object pcGetGenericContext()
  {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.getGenericContext();
  }
  
  public Object pcFetchObjectId()
  {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.fetchObjectId();
  }
  
  public boolean pcIsDeleted()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isDeleted();
  }
  
  public boolean pcIsDirty()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    StateManager stateManager = this.pcStateManager;
    // The redefinition helper's dirty check runs against the manager before isDirty is read.
    RedefinitionHelper.dirtyCheck(stateManager);
    return stateManager.isDirty();
  }
  
  public boolean pcIsNew()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isNew();
  }
  
  public boolean pcIsPersistent()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isPersistent();
  }
  
  public boolean pcIsTransactional()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.isTransactional();
  }
  
  public boolean pcSerializing()
  {
    if (this.pcStateManager == null) {
      return false;
    }
    return this.pcStateManager.serializing();
  }
  
  public void pcDirty(String fieldName)
  {
    if (this.pcStateManager == null) {
      return;
    }
    this.pcStateManager.dirty(fieldName);
  }
  
  public StateManager pcGetStateManager()
  {
    return this.pcStateManager;
  }
  
  public Object pcGetVersion()
  {
    if (this.pcStateManager == null) {
      return null;
    }
    return this.pcStateManager.getVersion();
  }
  
  /**
   * An attached manager decides on its own replacement through replaceStateManager; with none
   * attached, the given manager is taken as it is.
   */
  public void pcReplaceStateManager(StateManager stateManager)
    throws SecurityException
  {
    if (this.pcStateManager != null) {
      this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
    } else {
      this.pcStateManager = stateManager;
    }
  }
  
  /**
   * Both overloads that write the key into an object id throw InternalException on every call.
   */
  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId)
  {
    throw new InternalException();
  }
  
  public void pcCopyKeyFieldsToObjectId(Object objectId)
  {
    throw new InternalException();
  }
  
  /**
   * Reads the key from a StringId and hands it to the consumer at the id field's absolute index,
   * base plus 2.
   */
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId)
  {
    StringId stringId = (StringId)objectId;
    consumer.storeStringField(pcInheritedFieldCount + 2, stringId.getId());
  }
  
  public void pcCopyKeyFieldsFromObjectId(Object objectId)
  {
    StringId stringId = (StringId)objectId;
    this.id = stringId.getId();
  }
  
  /**
   * Wraps an external key in a StringId for this class; a key that is not a String throws
   * ClassCastException.
   */
  public Object pcNewObjectIdInstance(Object key)
  {
    return new StringId(class$("com.ibm.cfs.migration.persistence.jpa.resources.StorageEntity"), (String)key);
  }
  
  /**
   * Uses the current id, which is null until one is set or generated.
   */
  public Object pcNewObjectIdInstance()
  {
    return new StringId(class$("com.ibm.cfs.migration.persistence.jpa.resources.StorageEntity"), this.id);
  }
  
  /**
   * With a manager attached, accessingField is called before the value is returned, so the manager
   * learns of the read by index.
   */
  private static final String pcGetcloudId(StorageEntity entity)
  {
    if (entity.pcStateManager == null) {
      return entity.cloudId;
    }
    int i = pcInheritedFieldCount + 0;
    entity.pcStateManager.accessingField(i);
    return entity.cloudId;
  }
  
  /**
   * With a manager attached, the old and new values go to settingStringField and the field is not
   * assigned here, so the manager sets the stored value.
   */
  private static final void pcSetcloudId(StorageEntity entity, String value)
  {
    if (entity.pcStateManager == null)
    {
      entity.cloudId = value;
      return;
    }
    entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 0, entity.cloudId, value, 0);
  }
  
  private static final boolean pcGetexternal(StorageEntity entity)
  {
    if (entity.pcStateManager == null) {
      return entity.external;
    }
    int i = pcInheritedFieldCount + 1;
    entity.pcStateManager.accessingField(i);
    return entity.external;
  }
  
  private static final void pcSetexternal(StorageEntity entity, boolean value)
  {
    if (entity.pcStateManager == null)
    {
      entity.external = value;
      return;
    }
    entity.pcStateManager.settingBooleanField(entity, pcInheritedFieldCount + 1, entity.external, value, 0);
  }
  
  /**
   * Besides getId, equals calls this directly.
   */
  private static final String pcGetid(StorageEntity entity)
  {
    if (entity.pcStateManager == null) {
      return entity.id;
    }
    int i = pcInheritedFieldCount + 2;
    entity.pcStateManager.accessingField(i);
    return entity.id;
  }
  
  /**
   * The id write follows the same rule as the other setters: the manager is told of the change and
   * the field is not assigned here.
   */
  private static final void pcSetid(StorageEntity entity, String value)
  {
    if (entity.pcStateManager == null)
    {
      entity.id = value;
      return;
    }
    entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 2, entity.id, value, 0);
  }
  
  private static final String pcGetname(StorageEntity entity)
  {
    if (entity.pcStateManager == null) {
      return entity.name;
    }
    int i = pcInheritedFieldCount + 3;
    entity.pcStateManager.accessingField(i);
    return entity.name;
  }
  
  private static final void pcSetname(StorageEntity entity, String value)
  {
    if (entity.pcStateManager == null)
    {
      entity.name = value;
      return;
    }
    entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 3, entity.name, value, 0);
  }
  
  private static final UserEntity pcGetowner(StorageEntity entity)
  {
    if (entity.pcStateManager == null) {
      return entity.owner;
    }
    int i = pcInheritedFieldCount + 4;
    entity.pcStateManager.accessingField(i);
    return entity.owner;
  }
  
  private static final void pcSetowner(StorageEntity entity, UserEntity value)
  {
    if (entity.pcStateManager == null)
    {
      entity.owner = value;
      return;
    }
    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 4, entity.owner, value, 0);
  }
  
  private static final int pcGetsize(StorageEntity entity)
  {
    if (entity.pcStateManager == null) {
      return entity.size;
    }
    int i = pcInheritedFieldCount + 5;
    entity.pcStateManager.accessingField(i);
    return entity.size;
  }
  
  private static final void pcSetsize(StorageEntity entity, int value)
  {
    if (entity.pcStateManager == null)
    {
      entity.size = value;
      return;
    }
    entity.pcStateManager.settingIntField(entity, pcInheritedFieldCount + 5, entity.size, value, 0);
  }
  
  private static final boolean pcGetthinProvisioned(StorageEntity entity)
  {
    if (entity.pcStateManager == null) {
      return entity.thinProvisioned;
    }
    int i = pcInheritedFieldCount + 6;
    entity.pcStateManager.accessingField(i);
    return entity.thinProvisioned;
  }
  
  private static final void pcSetthinProvisioned(StorageEntity entity, boolean value)
  {
    if (entity.pcStateManager == null)
    {
      entity.thinProvisioned = value;
      return;
    }
    entity.pcStateManager.settingBooleanField(entity, pcInheritedFieldCount + 6, entity.thinProvisioned, value, 0);
  }
  
  private static final VirtualServerEntity pcGetvs(StorageEntity entity)
  {
    if (entity.pcStateManager == null) {
      return entity.vs;
    }
    int i = pcInheritedFieldCount + 7;
    entity.pcStateManager.accessingField(i);
    return entity.vs;
  }
  
  private static final void pcSetvs(StorageEntity entity, VirtualServerEntity value)
  {
    if (entity.pcStateManager == null)
    {
      entity.vs = value;
      return;
    }
    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 7, entity.vs, value, 0);
  }
  
  // OpenJPA metadata; field indexes follow the order of pcFieldNames.
  private static int pcInheritedFieldCount = 0;
  /**
   * The names are in alphabetical order and each position is the local index used by every switch
   * and accessor, so adding or reordering a field means changing all of them together.
   */
  private static String[] pcFieldNames = { "cloudId", "external", "id", "name", "owner", "size", "thinProvisioned", "vs" };
  /**
   * Types in the same order as pcFieldNames; primitive fields use their TYPE classes.
   */
  private static Class[] pcFieldTypes = { class$("java.lang.String"), Boolean.TYPE, class$("java.lang.String"), class$("java.lang.String"), class$("com.ibm.cfs.migration.persistence.jpa.resources.UserEntity"), Integer.TYPE, Boolean.TYPE, class$("com.ibm.cfs.migration.persistence.jpa.resources.VirtualServerEntity") };
  /**
   * One flag byte per field, in pcFieldNames order.
   */
  private static byte[] pcFieldFlags = { 26, 26, 26, 26, 10, 26, 26, 10 };
  /**
   * No persistent superclass, which matches pcInheritedFieldCount being zero.
   */
  private static Class pcPCSuperclass = null;
  /**
   * Set while the instance is managed; a null value makes every accessor act on the fields
   * directly, and being transient it is left out of Java serialization.
   */
  protected transient StateManager pcStateManager;
  
  /**
   * Must follow the metadata arrays: static initialisers run in textual order, so a registration
   * placed earlier would pass nulls.
   */
  static
  {
    PCRegistry.register(class$("com.ibm.cfs.migration.persistence.jpa.resources.StorageEntity"), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "StorageEntity", new StorageEntity());
  }
  
  public int pcGetEnhancementContractVersion()
  {
    return 1468245;
  }
  
  /**
   * Decides detachment in this order: the manager's answer if one is attached; otherwise true when
   * a stored detached state is not the DESERIALIZED marker; otherwise true when the id is neither
   * null nor empty. Because pcisDetachedStateDefinitive returns false, an unmanaged record with no
   * id and no detached state gets null, meaning undecided.
   */
  public Boolean pcIsDetached()
  {
    if (this.pcStateManager != null)
    {
      if (this.pcStateManager.isDetached()) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
    if ((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED)) {
      return Boolean.TRUE;
    }
    if ((this.id != null) && (!"".equals(this.id))) {
      return Boolean.TRUE;
    }
    if (!pcisDetachedStateDefinitive()) {
      return null;
    }
    return Boolean.FALSE;
  }
  
  /**
   * Returning false here makes pcIsDetached give null rather than FALSE when no other test decides
   * the case.
   */
  private boolean pcisDetachedStateDefinitive()
  {
    return false;
  }
  
  /**
   * Holds detached state while no manager is attached; being transient, Java serialization leaves
   * it out.
   */
  private transient Object pcDetachedState;
  
  public Object pcGetDetachedState()
  {
    return this.pcDetachedState;
  }
  
  public void pcSetDetachedState(Object detachedState)
  {
    this.pcDetachedState = detachedState;
  }
}
