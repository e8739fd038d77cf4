/*
 * Persists one IP address record (address text, in-use and blocked flags, optional hostname and a
 * string id) through JPA and OpenJPA's PersistenceCapable contract. The public getters and setters
 * never touch fields directly. They go through the static pcGet/pcSet helpers, which read or write
 * the field plainly when no StateManager is attached and otherwise report each access or change to
 * the manager by field index. Those indices (address 0, blocked 1, hostname 2, id 3, used 4, plus
 * pcInheritedFieldCount) are shared by the registration arrays, the replace/provide/copy switches
 * and the helpers, so all of them must keep the same order. Equality, hashing and ordering depend
 * on the address alone.
 */
package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.core.resources.IPAddress;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Implements the core IPAddress view and Comparable, so collections of these entities sort by
 * address text.
 */
@Entity
public class IPAddressEntity implements IPAddress, Comparable<IPAddress>, PersistenceCapable {
	/**
	 * Primary key assigned by the provider with the AUTO strategy; its value also backs the
	 * StringId object id built in pcNewObjectIdInstance.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO) 
	private String id;
	
	@Basic
	private String address;
	
	@Basic
	private boolean used;
	
	@Basic
	private String hostname;
	
	@Basic
	private boolean blocked;
	
	//Required by JPA and by the enhancement registration
	public IPAddressEntity() {
		
	}
	
	/**
	 * Leaves hostname null and blocked false; used is set to false explicitly, which matches its
	 * default.
	 */
	public IPAddressEntity(String address) {
		this.address = address;
		used = false;
	}
	
	public IPAddressEntity(String address, boolean used) {
		this.address = address;
		this.used = used;
	}
	
	public IPAddressEntity(String address, boolean used, String hostname) {
		this.address = address;
		this.used = used;
		this.hostname = hostname;
	}
	
	public IPAddressEntity(String address, boolean used, String hostname, boolean blocked) {
		this.address = address;
		this.used = used;
		this.hostname = hostname;
		this.blocked = blocked;
	}
	
	@Override
	public String getAddress() {
		return pcGetaddress(this);
	}
	
	public void setAddress(String address) {
		pcSetaddress(this, address);
	}
	
	@Override
	public boolean isUsed() {
		return pcGetused(this);
	}
	
	@Override
	public void setUsed(boolean used) {
		pcSetused(this, used);
	}
	
	/**
	 * Returns only the address, so this is null when no address is set.
	 */
	@Override
	public String toString() {
		return pcGetaddress(this);
	}

	@Override
	public int compareTo(IPAddress o) {
		return getAddress().compareTo(o.getAddress());
	}

	/**
	 * Two entities are equal when their addresses match, with both null counting as equal; id,
	 * hostname and flags are ignored, so an unsaved entity equals a stored one with the same
	 * address.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		
		if (object instanceof IPAddressEntity) {
			IPAddressEntity ip = (IPAddressEntity) object;
			
			return getAddress() == null ? ip.getAddress() == null : getAddress().equals(ip.getAddress());
		}
		
		return false;
	}

	
	
	/**
	 * Hashes the address only, giving 0 for null, which keeps it consistent with equals.
	 */
	@Override
	public int hashCode() {
		String address = getAddress();
		return address == null ? 0 : address.hashCode();
	}
	
	public static boolean isValidIP(String ip) {
		if (ip == null)
			return false;
		ip = ip.trim();
		
		// The limit of -1 keeps trailing empty parts, so "1.2.3.4." splits into five parts and is
		// rejected, where a plain split would drop the empty tail and accept it.
		String[] split = ip.split("\\.", -1); //Split is RegEx. Split by any period character.
		
		if (split.length != 4) {
			//Not exactly four parts, so not a dotted IPv4 address.
			return false;
		}
		
		for (String part : split) {
			int ipart;
			try {
				// Any non-numeric part fails here, including the empty part produced by "1..2.3".
				ipart = Integer.parseInt(part);
			} catch (NumberFormatException e) {
				return false;
			}
			
			if (ipart < 0 || ipart > 255)
				return false;
		}
		
		return true;
	}

	@Override
	public String getHostname() {
		return pcGethostname(this);
	}
	
	public void setHostname(String hostname) {
		pcSethostname(this, hostname);
	}

	@Override
	public boolean isBlocked() {
		return pcGetblocked(this);
	}

	@Override
	public void setBlocked(boolean blocked) {
		pcSetblocked(this, blocked);
	}

	public void setId(String id) {
		pcSetid(this, id);
	}
	
	public String getId() {
		return pcGetid(this);
	}
	
	/**
	 * Both flags are reported as explicitly set, whatever values they hold.
	 */
	@Override
	public Boolean explicitlySetUsed() {
		return true;
	}
	
	@Override
	public Boolean explicitlySetBlocked() {
		return true;
	}

	public int getIPVersion() {
		if (pcGetaddress(this) != null && pcGetaddress(this).contains(":"))
			return 6;
		return 4;
	}
	public int pcGetEnhancementContractVersion()
{
return 1468245;
}
/**
 * Offset added to every local field index; this class never assigns it, so it keeps its default of
 * 0, and pcPCSuperclass likewise stays null.
 */
private static int pcInheritedFieldCount;
/**
 * Names, types and flags are parallel arrays indexed by local field number in alphabetical order,
 * and they must line up with the switch cases and the accessor indices.
 */
private static String[] pcFieldNames = new String[]{
"address",
"blocked",
"hostname",
"id",
"used",
};
private static Class[] pcFieldTypes = new Class[]{
java.lang.String.class,
boolean.class,
java.lang.String.class,
java.lang.String.class,
boolean.class,
};
private static byte[] pcFieldFlags = new byte[]{
26,26,26,26,26,
};
private static Class pcPCSuperclass;
/**
 * Registers the metadata arrays with PCRegistry when the class initialises; the sample instance
 * passed in relies on the public no-arg constructor.
 */
static
{
    
PCRegistry.register(
com.ibm.cfs.persistence.jpa.resources.IPAddressEntity.class,
pcFieldNames,
pcFieldTypes,
pcFieldFlags,
pcPCSuperclass,
"IPAddressEntity",
new com.ibm.cfs.persistence.jpa.resources.IPAddressEntity());
}

/**
 * Null while the object is unmanaged; every pc method checks it to choose between direct field
 * access and routing through the manager.
 */
protected transient StateManager pcStateManager;
/**
 * Detached-state marker that pcIsDetached consults when no manager is attached.
 */
private transient Object pcDetachedState;
/**
 * Resets every persistent field to its Java default so a manager can load values into a blank
 * instance.
 */
protected void pcClearFields()
{
this.address = null;
this.blocked = false;
this.hostname = null;
this.id = null;
this.used = false;
}
public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
{
com.ibm.cfs.persistence.jpa.resources.IPAddressEntity result = new com.ibm.cfs.persistence.jpa.resources.IPAddressEntity();
if (clear) result.pcClearFields();
result.pcStateManager = sm;
return result;
}
/**
 * Works like the two-argument form, then copies the key from the StringId oid into id so the
 * instance starts with its identity.
 */
public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear)
{
com.ibm.cfs.persistence.jpa.resources.IPAddressEntity result = new com.ibm.cfs.persistence.jpa.resources.IPAddressEntity();
if (clear) result.pcClearFields();
result.pcStateManager = sm;
result.pcCopyKeyFieldsFromObjectId(oid);
return result;
}
/**
 * Must equal the length of pcFieldNames; local indices 0 to 4 are the only valid ones.
 */
protected static int pcGetManagedFieldCount()
{
return 5;
}
/**
 * Pulls the value for one absolute field index from the state manager into the matching field; for
 * example, field 3 with no inherited fields loads id. Indices that fall outside 0 to 4 after the
 * offset throw IllegalArgumentException.
 */
public void pcReplaceField(int field)
{
int idx = field - pcInheritedFieldCount;
if (idx < 0)
throw new IllegalArgumentException();
switch (idx)
{
case 0:
this.address = pcStateManager.replaceStringField(this,field);
return;
case 1:
this.blocked = pcStateManager.replaceBooleanField(this,field);
return;
case 2:
this.hostname = pcStateManager.replaceStringField(this,field);
return;
case 3:
this.id = pcStateManager.replaceStringField(this,field);
return;
case 4:
this.used = pcStateManager.replaceBooleanField(this,field);
return;
}
throw new IllegalArgumentException();
}
public void pcReplaceFields(int[] fields)
{
for (int i = 0; i < fields.length; i++){
pcReplaceField(fields[i]);
}
}
/**
 * The reverse of pcReplaceField: hands the current field value to the manager using the same index
 * mapping.
 */
public void pcProvideField(int field)
{
int idx = field - pcInheritedFieldCount;
if (idx < 0)
throw new IllegalArgumentException();
switch (idx)
{
case 0:
pcStateManager.providedStringField(this,field,this.address);
return;
case 1:
pcStateManager.providedBooleanField(this,field,this.blocked);
return;
case 2:
pcStateManager.providedStringField(this,field,this.hostname);
return;
case 3:
pcStateManager.providedStringField(this,field,this.id);
return;
case 4:
pcStateManager.providedBooleanField(this,field,this.used);
return;
}
throw new IllegalArgumentException();
}
public void pcProvideFields(int[] fields)
{
for (int i = 0; i < fields.length; i++){
pcProvideField(fields[i]);
}
}
/**
 * Copies one field straight from another instance, bypassing both managers.
 */
protected void pcCopyField(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity from, int field)
{
int idx = field - pcInheritedFieldCount;
if (idx < 0)
throw new IllegalArgumentException();
switch (idx)
{
case 0:
this.address = from.address;
return;
case 1:
this.blocked = from.blocked;
return;
case 2:
this.hostname = from.hostname;
return;
case 3:
this.id = from.id;
return;
case 4:
this.used = from.used;
return;
}
throw new IllegalArgumentException();
}
/**
 * Copying is allowed only between instances under the same non-null manager; because of the check
 * order, mismatched managers throw IllegalArgumentException before the null check is reached.
 */
public void pcCopyFields(Object fromObject, int[] fields)
{
com.ibm.cfs.persistence.jpa.resources.IPAddressEntity from = (com.ibm.cfs.persistence.jpa.resources.IPAddressEntity) fromObject;
if (from.pcStateManager != pcStateManager)
throw new IllegalArgumentException();
if (pcStateManager == null)
throw new IllegalStateException();
for (int i = 0; i < fields.length; i++){
pcCopyField(from, fields[i]);
}
}
public Object pcGetGenericContext()
{
if (pcStateManager == null)
return null;
return pcStateManager.getGenericContext();
}
public Object pcFetchObjectId()
{
if (pcStateManager == null)
return null;
return pcStateManager.fetchObjectId();
}
public boolean pcIsDeleted()
{
if (pcStateManager == null)
return false;
return pcStateManager.isDeleted();
}
/**
 * Gives RedefinitionHelper a chance to check the instance before the manager's dirty state is
 * read.
 */
public boolean pcIsDirty()
{
if (pcStateManager == null)
return false;
else {
    StateManager sm = pcStateManager;
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
}
}
public boolean pcIsNew()
{
if (pcStateManager == null)
return false;
return pcStateManager.isNew();
}
public boolean pcIsPersistent()
{
if (pcStateManager == null)
return false;
return pcStateManager.isPersistent();
}
public boolean pcIsTransactional()
{
if (pcStateManager == null)
return false;
return pcStateManager.isTransactional();
}
public boolean pcSerializing()
{
if (pcStateManager == null)
return false;
return pcStateManager.serializing();
}
public void pcDirty(String fieldName)
{
if (pcStateManager == null)
return;
pcStateManager.dirty(fieldName);
}
public StateManager pcGetStateManager()
{
return pcStateManager;
}
public Object pcGetVersion()
{
if (pcStateManager == null)
return null;
return pcStateManager.getVersion();
}
/**
 * An attached manager chooses its own replacement and returns the one to keep; otherwise the new
 * manager is installed directly.
 */
public void pcReplaceStateManager(StateManager sm)
throws SecurityException
{
if (pcStateManager != null)
pcStateManager = pcStateManager.replaceStateManager(sm);
else
pcStateManager = sm;
}
public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid)
{
throw new InternalException();
}
public void pcCopyKeyFieldsToObjectId(Object oid)
{
throw new InternalException();
}
/**
 * Writes the StringId's value into the consumer at the id's absolute slot, pcInheritedFieldCount +
 * 3.
 */
public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid)
{
StringId o = (StringId) oid;
fc.storeStringField(pcInheritedFieldCount+3, o.getId());
}
public void pcCopyKeyFieldsFromObjectId(Object oid)
{
StringId o = (StringId) oid;
this.id = o.getId();
}
public Object pcNewObjectIdInstance(Object o)
{
return new StringId(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity.class, (String) o);
}
/**
 * Builds the object id from the id field directly, without notifying the manager as getId would.
 */
public Object pcNewObjectIdInstance()
{
return new StringId(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity.class, id);
}
/**
 * With no manager the field is returned as-is; otherwise accessingField is called first so the
 * manager can act on the field before it is read. The other getters follow the same pattern, each
 * with its own index.
 */
private final static String pcGetaddress(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity objectPassedIn){
if (objectPassedIn.pcStateManager == null)
return objectPassedIn.address;
int inheritedFieldCount = pcInheritedFieldCount;
int fieldIndex = inheritedFieldCount + 0;
objectPassedIn.pcStateManager.accessingField(fieldIndex);
return objectPassedIn.address;
}

/**
 * Under a manager this method does not assign the field itself; it passes the index, the old value
 * and the new value to settingStringField. The other setters follow the same pattern.
 */
private final static void pcSetaddress(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity objectPassedIn, java.lang.String valuePassedIn){
if (objectPassedIn.pcStateManager == null)
{objectPassedIn.address = valuePassedIn;
return;
}
objectPassedIn.pcStateManager.settingStringField(objectPassedIn, pcInheritedFieldCount + 0, objectPassedIn.address, valuePassedIn, 0);
}

private final static boolean pcGetblocked(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity objectPassedIn){
if (objectPassedIn.pcStateManager == null)
return objectPassedIn.blocked;
int inheritedFieldCount = pcInheritedFieldCount;
int fieldIndex = inheritedFieldCount + 1;
objectPassedIn.pcStateManager.accessingField(fieldIndex);
return objectPassedIn.blocked;
}

private final static void pcSetblocked(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity objectPassedIn, boolean valuePassedIn){
if (objectPassedIn.pcStateManager == null)
{objectPassedIn.blocked = valuePassedIn;
return;
}
objectPassedIn.pcStateManager.settingBooleanField(objectPassedIn, pcInheritedFieldCount + 1, objectPassedIn.blocked, valuePassedIn, 0);
}

private final static java.lang.String pcGethostname(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity objectPassedIn){
if (objectPassedIn.pcStateManager == null)
return objectPassedIn.hostname;
int inheritedFieldCount = pcInheritedFieldCount;
int fieldIndex = inheritedFieldCount + 2;
objectPassedIn.pcStateManager.accessingField(fieldIndex);
return objectPassedIn.hostname;
}

private final static void pcSethostname(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity objectPassedIn, java.lang.String valuePassedIn){
if (objectPassedIn.pcStateManager == null)
{objectPassedIn.hostname = valuePassedIn;
return;
}
objectPassedIn.pcStateManager.settingStringField(objectPassedIn, pcInheritedFieldCount + 2, objectPassedIn.hostname, valuePassedIn, 0);
}

private final static java.lang.String pcGetid(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity objectPassedIn){
if (objectPassedIn.pcStateManager == null)
return objectPassedIn.id;
int inheritedFieldCount = pcInheritedFieldCount;
int fieldIndex = inheritedFieldCount + 3;
objectPassedIn.pcStateManager.accessingField(fieldIndex);
return objectPassedIn.id;
}

private final static void pcSetid(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity objectPassedIn, java.lang.String valuePassedIn){
if (objectPassedIn.pcStateManager == null)
{objectPassedIn.id = valuePassedIn;
return;
}
objectPassedIn.pcStateManager.settingStringField(objectPassedIn, pcInheritedFieldCount + 3, objectPassedIn.id, valuePassedIn, 0);
}

private final static boolean pcGetused(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity objectPassedIn){
if (objectPassedIn.pcStateManager == null)
return objectPassedIn.used;
int inheritedFieldCount = pcInheritedFieldCount;
int fieldIndex = inheritedFieldCount + 4;
objectPassedIn.pcStateManager.accessingField(fieldIndex);
return objectPassedIn.used;
}

private final static void pcSetused(com.ibm.cfs.persistence.jpa.resources.IPAddressEntity objectPassedIn, boolean valuePassedIn){
if (objectPassedIn.pcStateManager == null)
{objectPassedIn.used = valuePassedIn;
return;
}
objectPassedIn.pcStateManager.settingBooleanField(objectPassedIn, pcInheritedFieldCount + 4, objectPassedIn.used, valuePassedIn, 0);
}
/**
 * Returns the manager's view when one is attached. Without a manager, a detached-state marker
 * other than null or DESERIALIZED means detached. Otherwise a non-empty id means detached, and a
 * null or empty id returns null, leaving the answer undetermined.
 */
public Boolean pcIsDetached()
{
  if (pcStateManager != null)
  {
    if (pcStateManager.isDetached())
    {
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }
  if ((pcGetDetachedState() == null) || (pcGetDetachedState() == PersistenceCapable.DESERIALIZED))
  {
    if ((this.id == null) || "".equals(this.id)) {
      return pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
    }
    return Boolean.TRUE;
  }
  return Boolean.TRUE;
}

/**
 * Always false, which makes pcIsDetached return null rather than FALSE for an unmanaged instance
 * without an id.
 */
private boolean pcisDetachedStateDefinitive()
{
  return false; }

public Object pcGetDetachedState() {
  return pcDetachedState; }

public void pcSetDetachedState(Object paramObject) {
  pcDetachedState = paramObject;
}
}
