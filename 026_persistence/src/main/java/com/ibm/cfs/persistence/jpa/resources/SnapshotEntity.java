package com.ibm.cfs.persistence.jpa.resources;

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

/**
 * A persistent entity that provides information on a snapshot.
 */
@Entity
public class SnapshotEntity implements PersistenceCapable {
	/**
	 * Primary key, filled from a table-based generator when the row is first persisted; it is
	 * field number 5 and the only field copied to and from a StringId, and equals and hashCode
	 * look at it before any other field.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.TABLE)
	private String id;
	
	
	/**
	 * Second key in equality: equals and hashCode consult it only when neither side has an id.
	 */
	@Basic
	private String cloudId;
	
	@Basic
	private String name;
			
	@Basic
	private String description;
	
	@Basic
	private Long creationTime;
	

	@Basic
	private String status;
	
	@Basic
	private Long expirationTime;
	
	/**
	 * Persist, refresh and merge on a snapshot carry through to its virtual server; remove is not
	 * among the cascaded operations, so deleting a snapshot leaves the server row alone.
	 */
	@ManyToOne (cascade = {CascadeType.PERSIST, CascadeType.REFRESH, CascadeType.MERGE})
	private VirtualServerEntity vServer;
	
	/**
	 * A primitive, so an unset or cleared value reads as false rather than null.
	 */
	@Basic
	private boolean currentSnapshot;
		
	/**
	 * Default constructor
	 */
	public SnapshotEntity () {
		
	}

	/**
	 * Reads every key through the public getters, so on a managed instance each comparison can
	 * make the state manager load the field first.
	 */
	public boolean equals (Object entity) {
		//-- identity check
		if ( entity == this)
			return true;
		//-- type check and cast
		if ( entity instanceof SnapshotEntity) {
			// Only the first key that either side has set decides the result, so two snapshots
			// with the same id but different names are equal. An id on one side only gives false.
			// With no ids or cloud ids on either side, two snapshots with both names null are
			// unequal; only the identity check makes such an object equal to itself.
			SnapshotEntity that = (SnapshotEntity) entity;
			//-- compare the first key field that either side has set, as hashCode does
			if ( this.getId () != null || that.getId () != null)
				return this.getId () != null && this.getId ().equals (that.getId ());
			if ( this.getCloudId () != null || that.getCloudId () != null)
				return this.getCloudId () != null && this.getCloudId ().equals (that.getCloudId ());
			
			//-- names match only when set and equal
			return this.getName () != null && this.getName ().equals (that.getName ());
		}
		//-- fail type check
		return false;		
	}
	
	/**
	 * Mixes keys in the same order equals compares them and returns as soon as one is non-null, so
	 * objects that equals accepts hash alike.
	 */
	public int hashCode () {
		//-- stop at the first non-null key field
		int result = 17;
		// Worked example: id "a" gives 31*17 + 97 = 624, which is returned at once.
		result = 31*result + (getId () == null ? 1:getId ().hashCode ());
		if ( getId () != null )
			return result;
		
		// Reached only when id is null, which has already added 1 (17 becomes 528).
		result = 31*result + (getCloudId () == null ? 1:getCloudId ().hashCode ());
		if ( getCloudId () != null )
			return result;
		
		// With id and cloudId both null and name "x": 17 → 528 → 31*528+1 = 16369 → 31*16369 + 120
		// = 507559.
		result = 31*result + (getName () == null ? 1:getName ().hashCode ());
		return result;
	}

	/**
	 * Set unique identifier for this snapshot
	 * @param id unique identifier of this snapshot
	 */
	public void setId(String id) {
		// Every setter delegates to its pcSet* helper so that a managed instance's state manager
		// sees the old and new values; assigning the field directly would bypass change tracking.
		pcSetid (this, id);
	}

	/**
	 * Return unique identifier for this snapshot
	 * @return unique identifier of this snapshot
	 */
	public String getId() {
		// Every getter delegates to its pcGet* helper, which notifies an attached state manager
		// before reading so that an unloaded field can be fetched.
		return pcGetid (this);
	}

	/**
	 * Set cloud identifier for this snapshot
	 * @param cloudId cloud identifier of this snapshot
	 */
	public void setCloudId(String cloudId) {
		pcSetcloudId (this, cloudId);
	}

	/**
	 * Return cloud identifier for this snapshot
	 * @return cloud identifier of this snapshot
	 */
	public String getCloudId() {
		return pcGetcloudId (this);
	}

	/**
	 * Set name for this snapshot
	 * @param name name for this snapshot
	 */
	public void setName(String name) {
		pcSetname (this, name);
	}

	/**
	 * Return name for this snapshot
	 * @return name for this snapshot
	 */
	public String getName() {
		return pcGetname (this);
	}

	/**
	 * Set description string for this snapshot
	 * @param description snapshot description
	 */
	public void setDescription(String description) {
		pcSetdescription (this, description);
	}

	/**
	 * Return description string for this snapshot
	 * @return snapshot description
	 */
	public String getDescription() {
		return pcGetdescription (this);
	}

	/**
	 * Set creation timestamp for this snapshot
	 * @param creationTime creation timestamp of this snapshot
	 */
	public void setCreationTime(Long creationTime) {
		pcSetcreationTime (this, creationTime);
	}
	
	/**
	 * Return creation timestamp for this snapshot
	 * @return creation timestamp of this snapshot
	 */
	public Long getCreationTime () {
		return pcGetcreationTime (this);
	}

	/**
	 * Set expiration time for this snapshot
	 * @param expirationTime snapshot expiration timestamp
	 */
	public void setExpirationTime(Long expirationTime) {
		pcSetexpirationTime (this, expirationTime);
	}

	/**
	 * Return expiration time for this snapshot
	 * @return snapshot expiration timestamp
	 */
	public Long getExpirationTime() {
		return pcGetexpirationTime (this);
	}

	
	/**
	 * Return the status of the snapshot
	 * @return the status of the snapshot
	 */
	public String getStatus() {
		return pcGetstatus (this);
	}

	/**
	 * Set the status of the snapshot
	 * @param status the status of the snapshot
	 */
	public void setStatus(String status) {
		pcSetstatus (this, status);
	}

	/**
	 * Set virtual server to which this snapshot currently is attached
	 * @param vServer virtual server to which this snapshot currently is attached
	 */
	public void setVirtualServer(VirtualServerEntity vServer) {
		pcSetvServer (this, vServer);
	}

	/**
	 * Return virtual server to which this snapshot currently is attached
	 * @return the virtual server to which this snapshot currently is attached
	 */
	public VirtualServerEntity getVirtualServer() {
		return pcGetvServer (this);
	}

	/**
	 * Return whether this is a current snapshot of a virtual server or not.
	 * @return whether this snapshot is the current snapshot or not
	 */
	public boolean isCurrentSnapshot() {
		return pcGetcurrentSnapshot (this);
	}

	/**
	 * Set whether this is a current active snapshot or not
	 * @param currentSnapshot whether this instance is a current active snapshot or not
	 */
	public void setCurrentSnapshot(boolean currentSnapshot) {
		pcSetcurrentSnapshot (this, currentSnapshot);
	}

public int pcGetEnhancementContractVersion() {

return 1468245;
}

/**
 * Wraps a checked ClassNotFoundException in NoClassDefFoundError, so a missing class fails the
 * static initializer or caller with an error rather than a checked exception.
 */
static Class loadClass(String s) {

try {
return Class.forName(s);
}
catch(ClassNotFoundException classnotfoundexception) {
throw new NoClassDefFoundError(classnotfoundexception.getMessage());
}}

/**
 * Resets all nine fields to their Java defaults without notifying any state manager.
 */
protected void pcClearFields()  {

cloudId = null;
creationTime = null;
currentSnapshot = false;
description = null;
expirationTime = null;
id = null;
name = null;
status = null;
vServer = null;
}

/**
 * Builds a fresh instance for the runtime. When flag is set, its fields are first cleared. It then
 * attaches the given state manager and sets id from the identity object, which must be a StringId
 * or the cast fails.
 */
public PersistenceCapable pcNewInstance(StateManager statemanager, Object obj, boolean flag) {

SnapshotEntity snapshotentity = new SnapshotEntity();
if(flag)
snapshotentity.pcClearFields();
snapshotentity.pcStateManager = statemanager;
snapshotentity.pcCopyKeyFieldsFromObjectId(obj);
return snapshotentity;
}

/**
 * Same as the variant above but leaves id untouched, so the new instance carries whatever the
 * constructor left.
 */
public PersistenceCapable pcNewInstance(StateManager statemanager, boolean flag) {

SnapshotEntity snapshotentity = new SnapshotEntity();
if(flag)
snapshotentity.pcClearFields();
snapshotentity.pcStateManager = statemanager;
return snapshotentity;
}

/**
 * Nine own persistent fields; with no inherited fields this returns 9, and valid absolute field
 * numbers are 0 to 8.
 */
protected static int pcGetManagedFieldCount() {
return pcInheritedFieldCount + 9;
}

/**
 * Takes an absolute field number, subtracts the inherited count to pick the local slot, and asks
 * the state manager for the new value. With the inherited count at 0, pcReplaceField(5) stores the
 * returned string into id.
 */
public void pcReplaceField(int i)  {

i -= pcInheritedFieldCount;
switch (i) {
case 0:
cloudId = pcStateManager.replaceStringField(this, i + pcInheritedFieldCount);
return;
case 1:
creationTime = (Long)pcStateManager.replaceObjectField(this, i + pcInheritedFieldCount);
return;
case 2:
currentSnapshot = pcStateManager.replaceBooleanField(this, i + pcInheritedFieldCount);
return;
case 3:
description = pcStateManager.replaceStringField(this, i + pcInheritedFieldCount);
return;
case 4:
expirationTime = (Long)pcStateManager.replaceObjectField(this, i + pcInheritedFieldCount);
return;
case 5:
id = pcStateManager.replaceStringField(this, i + pcInheritedFieldCount);
return;
case 6:
name = pcStateManager.replaceStringField(this, i + pcInheritedFieldCount);
return;
case 7:
status = pcStateManager.replaceStringField(this, i + pcInheritedFieldCount);
return;
case 8:
vServer = (VirtualServerEntity)pcStateManager.replaceObjectField(this, i + pcInheritedFieldCount);
return;
}
// Any number outside 0..8 after the subtraction ends here rather than being ignored.
throw new IllegalArgumentException();
}

/**
 * Replaces fields in array order; one bad number throws part way through, leaving earlier fields
 * already replaced.
 */
public void pcReplaceFields(int ai[])  {

for(int i = 0; i < ai.length; i++)
pcReplaceField(ai[i]);

}

/**
 * Mirror of pcReplaceField: hands the current value of the numbered field to the state manager
 * through the typed provided* call that matches the field's slot in pcFieldTypes.
 */
public void pcProvideField(int i)  {

i -= pcInheritedFieldCount;
switch (i) {
case 0:
pcStateManager.providedStringField(this, i + pcInheritedFieldCount, cloudId);
return;
case 1:
pcStateManager.providedObjectField(this, i + pcInheritedFieldCount, creationTime);
return;
case 2:
pcStateManager.providedBooleanField(this, i + pcInheritedFieldCount, currentSnapshot);
return;
case 3:
pcStateManager.providedStringField(this, i + pcInheritedFieldCount, description);
return;
case 4:
pcStateManager.providedObjectField(this, i + pcInheritedFieldCount, expirationTime);
return;
case 5:
pcStateManager.providedStringField(this, i + pcInheritedFieldCount, id);
return;
case 6:
pcStateManager.providedStringField(this, i + pcInheritedFieldCount, name);
return;
case 7:
pcStateManager.providedStringField(this, i + pcInheritedFieldCount, status);
return;
case 8:
pcStateManager.providedObjectField(this, i + pcInheritedFieldCount, vServer);
return;
}
throw new IllegalArgumentException();
}

public void pcProvideFields(int ai[])  {

for(int i = 0; i < ai.length; i++)
pcProvideField(ai[i]);

}

/**
 * Copies a field straight from another instance, with no state manager notified; only pcCopyFields
 * calls it, after its checks.
 */
protected void pcCopyField(SnapshotEntity snapshotentity, int i)  {

i -= pcInheritedFieldCount;
switch (i) {
case 0:
cloudId = snapshotentity.cloudId;
return;
case 1:
creationTime = snapshotentity.creationTime;
return;
case 2:
currentSnapshot = snapshotentity.currentSnapshot;
return;
case 3:
description = snapshotentity.description;
return;
case 4:
expirationTime = snapshotentity.expirationTime;
return;
case 5:
id = snapshotentity.id;
return;
case 6:
name = snapshotentity.name;
return;
case 7:
status = snapshotentity.status;
return;
case 8:
vServer = snapshotentity.vServer;
return;
}
throw new IllegalArgumentException();
}

/**
 * Both instances must share one non-null state manager; the shared-manager test runs first, so two
 * unmanaged instances pass it and then fail with IllegalStateException.
 */
public void pcCopyFields(Object obj, int ai[])  {

SnapshotEntity snapshotentity = (SnapshotEntity)obj;
if(snapshotentity.pcStateManager != pcStateManager)
throw new IllegalArgumentException();
if(pcStateManager == null)
throw new IllegalStateException();
for(int i = 0; i < ai.length; i++)
pcCopyField(snapshotentity, ai[i]);

}

public Object pcGetGenericContext() {

if(pcStateManager == null)
return null;
else
return pcStateManager.getGenericContext();
}

public Object pcFetchObjectId() {

if(pcStateManager == null)
return null;
else
return pcStateManager.fetchObjectId();
}

public boolean pcIsDeleted() {

if(pcStateManager == null)
return false;
else
return pcStateManager.isDeleted();
}

/**
 * Returns false when unmanaged. Otherwise it passes the state manager to
 * RedefinitionHelper.dirtyCheck before reading isDirty.
 */
public boolean pcIsDirty() {

if(pcStateManager == null)
return false;
StateManager statemanager = pcStateManager;
RedefinitionHelper.dirtyCheck(statemanager);
return statemanager.isDirty();
}

public boolean pcIsNew() {

if(pcStateManager == null)
return false;
else
return pcStateManager.isNew();
}

public boolean pcIsPersistent() {

if(pcStateManager == null)
return false;
else
return pcStateManager.isPersistent();
}

public boolean pcIsTransactional() {

if(pcStateManager == null)
return false;
else
return pcStateManager.isTransactional();
}

public boolean pcSerializing() {

if(pcStateManager == null)
return false;
else
return pcStateManager.serializing();
}

/**
 * Marks the named field dirty through the state manager; a no-op when unmanaged.
 */
public void pcDirty(String s)  {

if(pcStateManager == null)
return;
else
pcStateManager.dirty(s);
return;
}

public StateManager pcGetStateManager() {
return pcStateManager;
}

public Object pcGetVersion() {

if(pcStateManager == null)
return null;
else
return pcStateManager.getVersion();
}

/**
 * When a manager is already attached, that manager decides what replaces it through
 * replaceStateManager; only an unmanaged instance takes the argument as is.
 */
public void pcReplaceStateManager(StateManager statemanager)  throws SecurityException {

if(pcStateManager != null)
pcStateManager = pcStateManager.replaceStateManager(statemanager);
else
pcStateManager = statemanager;
}

/**
 * Both variants that copy key fields into an object id throw InternalException for this class.
 */
public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldsupplier, Object obj) {
throw new InternalException();
}

public void pcCopyKeyFieldsToObjectId(Object obj) {
throw new InternalException();
}

/**
 * Reads the string key out of a StringId and stores it through the consumer at field number 5, the
 * id slot.
 */
public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldconsumer, Object obj) {

StringId stringid = (StringId)obj;
fieldconsumer.storeStringField(5 + pcInheritedFieldCount, stringid.getId());
return;
}

/**
 * Sets id directly from the StringId without notifying any state manager; pcNewInstance relies on
 * this before the instance is in use.
 */
public void pcCopyKeyFieldsFromObjectId(Object obj) {

StringId stringid = (StringId)obj;
id = stringid.getId();
return;
}

/**
 * Pairs this class with the given string, which must be a String or the cast fails; the class
 * object is looked up once and cached in snapshotEntityClass.
 */
public Object pcNewObjectIdInstance(Object obj) {
return new StringId(snapshotEntityClass != null ? snapshotEntityClass : (snapshotEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.SnapshotEntity")), (String)obj);
}

/**
 * Same identity built from the current id field, read directly rather than through the getter.
 */
public Object pcNewObjectIdInstance() {
return new StringId(snapshotEntityClass != null ? snapshotEntityClass : (snapshotEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.SnapshotEntity")), id);
}

/**
 * Pattern shared by all nine getters: return the field at once when unmanaged, otherwise report
 * the absolute field number (inherited count plus the slot, 0 here for cloudId) to accessingField
 * before reading.
 */
private static final String pcGetcloudId(SnapshotEntity snapshotentity)  {

if(snapshotentity.pcStateManager == null)
return snapshotentity.cloudId;
int i = pcInheritedFieldCount + 0;
snapshotentity.pcStateManager.accessingField(i);
return snapshotentity.cloudId;
}

/**
 * Pattern shared by all nine setters: write the field when unmanaged, otherwise pass field number,
 * current value and new value to the typed setting* call instead of assigning.
 */
private static final void pcSetcloudId(SnapshotEntity snapshotentity, String s)  {

if(snapshotentity.pcStateManager == null) {
snapshotentity.cloudId = s;
return;
} else {
snapshotentity.pcStateManager.settingStringField(snapshotentity, pcInheritedFieldCount + 0, snapshotentity.cloudId, s, 0);
return;
}
}

private static final Long pcGetcreationTime(SnapshotEntity snapshotentity)  {

if(snapshotentity.pcStateManager == null)
return snapshotentity.creationTime;
int i = pcInheritedFieldCount + 1;
snapshotentity.pcStateManager.accessingField(i);
return snapshotentity.creationTime;
}

private static final void pcSetcreationTime(SnapshotEntity snapshotentity, Long long1)  {

if(snapshotentity.pcStateManager == null) {
snapshotentity.creationTime = long1;
return;
} else {
snapshotentity.pcStateManager.settingObjectField(snapshotentity, pcInheritedFieldCount + 1, snapshotentity.creationTime, long1, 0);
return;
}
}

private static final boolean pcGetcurrentSnapshot(SnapshotEntity snapshotentity)  {

if(snapshotentity.pcStateManager == null)
return snapshotentity.currentSnapshot;
int i = pcInheritedFieldCount + 2;
snapshotentity.pcStateManager.accessingField(i);
return snapshotentity.currentSnapshot;
}

private static final void pcSetcurrentSnapshot(SnapshotEntity snapshotentity, boolean flag)  {

if(snapshotentity.pcStateManager == null) {
snapshotentity.currentSnapshot = flag;
return;
} else {
snapshotentity.pcStateManager.settingBooleanField(snapshotentity, pcInheritedFieldCount + 2, snapshotentity.currentSnapshot, flag, 0);
return;
}
}

private static final String pcGetdescription(SnapshotEntity snapshotentity)  {

if(snapshotentity.pcStateManager == null)
return snapshotentity.description;
int i = pcInheritedFieldCount + 3;
snapshotentity.pcStateManager.accessingField(i);
return snapshotentity.description;
}

private static final void pcSetdescription(SnapshotEntity snapshotentity, String s)  {

if(snapshotentity.pcStateManager == null) {
snapshotentity.description = s;
return;
} else {
snapshotentity.pcStateManager.settingStringField(snapshotentity, pcInheritedFieldCount + 3, snapshotentity.description, s, 0);
return;
}
}

private static final Long pcGetexpirationTime(SnapshotEntity snapshotentity)  {

if(snapshotentity.pcStateManager == null)
return snapshotentity.expirationTime;
int i = pcInheritedFieldCount + 4;
snapshotentity.pcStateManager.accessingField(i);
return snapshotentity.expirationTime;
}

private static final void pcSetexpirationTime(SnapshotEntity snapshotentity, Long long1)  {

if(snapshotentity.pcStateManager == null) {
snapshotentity.expirationTime = long1;
return;
} else {
snapshotentity.pcStateManager.settingObjectField(snapshotentity, pcInheritedFieldCount + 4, snapshotentity.expirationTime, long1, 0);
return;
}
}

private static final String pcGetid(SnapshotEntity snapshotentity)  {

if(snapshotentity.pcStateManager == null)
return snapshotentity.id;
int i = pcInheritedFieldCount + 5;
snapshotentity.pcStateManager.accessingField(i);
return snapshotentity.id;
}

private static final void pcSetid(SnapshotEntity snapshotentity, String s)  {

if(snapshotentity.pcStateManager == null) {
snapshotentity.id = s;
return;
} else {
snapshotentity.pcStateManager.settingStringField(snapshotentity, pcInheritedFieldCount + 5, snapshotentity.id, s, 0);
return;
}
}

private static final String pcGetname(SnapshotEntity snapshotentity)  {

if(snapshotentity.pcStateManager == null)
return snapshotentity.name;
int i = pcInheritedFieldCount + 6;
snapshotentity.pcStateManager.accessingField(i);
return snapshotentity.name;
}

private static final void pcSetname(SnapshotEntity snapshotentity, String s)  {

if(snapshotentity.pcStateManager == null) {
snapshotentity.name = s;
return;
} else {
snapshotentity.pcStateManager.settingStringField(snapshotentity, pcInheritedFieldCount + 6, snapshotentity.name, s, 0);
return;
}
}

private static final String pcGetstatus(SnapshotEntity snapshotentity)  {

if(snapshotentity.pcStateManager == null)
return snapshotentity.status;
int i = pcInheritedFieldCount + 7;
snapshotentity.pcStateManager.accessingField(i);
return snapshotentity.status;
}

private static final void pcSetstatus(SnapshotEntity snapshotentity, String s)  {

if(snapshotentity.pcStateManager == null) {
snapshotentity.status = s;
return;
} else {
snapshotentity.pcStateManager.settingStringField(snapshotentity, pcInheritedFieldCount + 7, snapshotentity.status, s, 0);
return;
}
}

private static final VirtualServerEntity pcGetvServer(SnapshotEntity snapshotentity)  {

if(snapshotentity.pcStateManager == null)
return snapshotentity.vServer;
int i = pcInheritedFieldCount + 8;
snapshotentity.pcStateManager.accessingField(i);
return snapshotentity.vServer;
}

private static final void pcSetvServer(SnapshotEntity snapshotentity, VirtualServerEntity virtualserverentity)  {

if(snapshotentity.pcStateManager == null) {
snapshotentity.vServer = virtualserverentity;
return;
} else {
snapshotentity.pcStateManager.settingObjectField(snapshotentity, pcInheritedFieldCount + 8, snapshotentity.vServer, virtualserverentity, 0);
return;
}
}

/**
 * Zero because pcPCSuperclass stays null; every field number in the switches is offset by this
 * value.
 */
private static int pcInheritedFieldCount = 0;
/**
 * Sorted by name; a field's position here is its local field number in every switch, getter and
 * setter, and pcFieldTypes and pcFieldFlags follow the same order.
 */
private static String pcFieldNames[] = {
"cloudId", "creationTime", "currentSnapshot", "description", "expirationTime", "id", "name", "status", "vServer"
};
private static Class pcFieldTypes[];
private static byte pcFieldFlags[];
private static Class pcPCSuperclass;
/**
 * Transient, so the link to the state manager is not serialized; null means the instance is
 * unmanaged and all accessors work on the raw fields.
 */
protected transient StateManager pcStateManager;
/**
 * Lazily filled class caches used by the static block and the object-id builders, so each class is
 * looked up through loadClass at most once.
 */
static Class stringClass;
static Class longClass;
static Class virtualServerEntityClass;
static Class snapshotEntityClass;
static  {
// One type per entry of pcFieldNames, in the same order: String, Long, boolean, String, Long,
// String, String, String and VirtualServerEntity.
pcFieldTypes = (
(new Class[] {
stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), longClass != null ? longClass : (longClass = loadClass("java.lang.Long")), Boolean.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), longClass != null ? longClass : (longClass = loadClass("java.lang.Long")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), virtualServerEntityClass != null ? virtualServerEntityClass : (virtualServerEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity"))
}));
pcFieldFlags = new byte[] {
26, 26, 26, 26, 26, 26, 26, 26, 10
};
// Registers the parallel metadata arrays and a prototype instance with PCRegistry under the alias
// "SnapshotEntity"; this runs when the class is initialized.
PCRegistry.register(snapshotEntityClass != null ? snapshotEntityClass : (snapshotEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.SnapshotEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "SnapshotEntity", new SnapshotEntity());
}

/**
 * An attached state manager answers directly. Otherwise any stored detached state other than the
 * DESERIALIZED marker means detached.
 */
public Boolean pcIsDetached() {
if(pcStateManager != null) {
if(pcStateManager.isDetached())
return Boolean.TRUE;
else
return Boolean.FALSE;
}
if(pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
return Boolean.TRUE;
// With no detached state and an id that is null or empty, pcisDetachedStateDefinitive returns
// false, so this yields null, meaning unknown; any other id counts as detached.
if(id == null || "".equals(id))
return !pcisDetachedStateDefinitive() ? null : Boolean.FALSE;
else
return Boolean.TRUE;
}

/**
 * Transient detached-state object read and written only through pcGetDetachedState and
 * pcSetDetachedState.
 */
private transient Object pcDetachedState;

private boolean pcisDetachedStateDefinitive() {
return false;
}

public Object pcGetDetachedState() {
return pcDetachedState;
}

public void pcSetDetachedState(Object obj) {
pcDetachedState = obj;
}


}
