/*
 * Stores a resource that takes part in an event as a JPA entity. The entity has a composite key of
 * type and resource id, plus a non-key name of up to 256 characters, and is exposed through the
 * Resource interface. The public getters and setters never touch the fields directly. They go
 * through static pcGet/pcSet helpers, which defer to an attached OpenJPA StateManager so that
 * reads and writes are tracked, and use plain field access when none is attached. The pc methods
 * implement OpenJPA's PersistenceCapable contract: moving fields by index, lifecycle queries
 * delegated to the StateManager, copying the two key fields to and from an ObjectId that wraps
 * EventParticipantPrimaryKey, and detached-state bookkeeping.
 */
package com.ibm.cfs.migration.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Resource;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.Reflection;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.ObjectId;

/**
 * A resource taking part in an event, identified by its type and id.
 */

@Entity
@IdClass(EventParticipantPrimaryKey.class)
public class EventParticipantEntity implements Resource, PersistenceCapable {


	/**
	 * Key part; it must match a field of the same name on EventParticipantPrimaryKey, because the
	 * key-copy methods look that field up by name through reflection.
	 */
	@Id @Basic
	private String type;

	/**
	 * Not part of the key, yet equals and hashCode both compare it.
	 */
	@Basic @Column(length=256)
	private String name;

	@Id @Basic	
	private String resourceId;

	/**
	 * Used by pcNewInstance and by the static registration below, which both need an empty
	 * instance.
	 */
	public  EventParticipantEntity() {}

	/**
	 * Assigns fields directly rather than through the pcSet helpers; a new object has no
	 * StateManager yet, so nothing needs to be told.
	 */
	public EventParticipantEntity(String type, String name, String resourceId) {
		this.type = type;
		this.name = name;
		this.resourceId = resourceId;
	}

	/**
	 * Copies the three values from any Resource, so the argument must be non-null.
	 */
	public EventParticipantEntity(Resource resource) {
		this.type = resource.getResourceType();
		this.name = resource.getName();
		this.resourceId = resource.getId();
	}

	/**
	 * Writes resourceId, which is a key field, through the StateManager when one is attached.
	 */
	public void setId(String participantId){
		pcSetresourceId(this, participantId);
	}


	public String getId(){
		return pcGetresourceId(this);
	}

	public void setName(String name){
		pcSetname(this, name);
	}

	public String getName(){
		return pcGetname(this);
	}

	public String getResourceType() {
		return pcGettype(this);
	}
	
	public void setResourceType(String type) {
		pcSettype(this, type);
	}

	/**
	 * All three values must match, name included; for example ("vm","web","7") and ("vm","db","7")
	 * share a key but are not equal.
	 */
	public boolean equals(EventParticipantEntity otherResource) {
		if (getResourceType().equals(otherResource.getResourceType()) && getName().equals(otherResource.getName()) && getId().equals(otherResource.getId()))
			return true;
		return false;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof EventParticipantEntity && equals((EventParticipantEntity) other);
	}

	@Override
	public int hashCode() {
		// Joins the same three values equals compares, so equal objects hash alike;
		// ("vm","web","7") hashes the string "vm|web|7".
		return (getResourceType() + "|" + getName() + "|" + getId()).hashCode();
	}

	public String toString() {
		return new StringBuilder().append("[")
				.append("id=").append(getId())
				.append(" type=").append(getResourceType())
				.append(" name=").append(getName())
				.append("]").toString();
	}

// ---- OpenJPA enhanced -----

	static Class stringClass;

	/**
	 * Zero because pcPCSuperclass is null, so a field number equals its local index in the
	 * switches below.
	 */
	private static int pcInheritedFieldCount = 0;

	/**
	 * Index order name=0, resourceId=1, type=2; every switch, accessor offset and key-copy index
	 * (1 and 2) depends on this order.
	 */
	private static String[] pcFieldNames = new String[] 
	{
		"name", "resourceId", "type"
	};

	/**
	 * Relies on stringClass being declared above, since static initializers run in textual order;
	 * each entry reuses the first lookup.
	 */
	private static Class[] pcFieldTypes = new Class[] 
	{
		(stringClass != null)? stringClass : (stringClass = loadClass("java.lang.String")),(stringClass != null)? stringClass : (stringClass = loadClass("java.lang.String")),(stringClass != null)? stringClass : (stringClass = loadClass("java.lang.String"))
	};

	private static byte[] pcFieldFlags = new byte[] 
	{
		26, 26, 26
	};

	private static Class pcPCSuperclass = null;
	protected transient StateManager pcStateManager;


	static Class entityClass;

	static Class primaryKeyClass;

	/**
	 * Runs after the metadata arrays above are set, then registers them with a prototype instance
	 * so OpenJPA can create instances of this type.
	 */
	static 
	{
		PCRegistry.register((entityClass != null)? entityClass : (entityClass = loadClass("com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "EventParticipantEntity", new EventParticipantEntity());
	}

	private transient Object pcDetachedState;

	public int pcGetEnhancementContractVersion() 
	{
		return 1468245;
	}           

	protected void pcClearFields() 
	{
		name = null;
		resourceId = null;
		type = null;
	}

	/**
	 * Builds a managed copy bound to stateManager and fills type and resourceId from oid; name
	 * stays null whether or not clearFields is set.
	 */
	public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields) 
	{
		EventParticipantEntity entity = new EventParticipantEntity();
		if (clearFields) 
		{
			entity.pcClearFields();
		}
		entity.pcStateManager = stateManager;
		entity.pcCopyKeyFieldsFromObjectId(oid);
		return entity;
	}

	public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) 
	{
		EventParticipantEntity entity = new EventParticipantEntity();
		if (clearFields) 
		{
			entity.pcClearFields();
		}
		entity.pcStateManager = stateManager;
		return entity;
	}

	protected static int pcGetManagedFieldCount() 
	{
		return 3;
	}

	/**
	 * Pulls a fresh value from the StateManager into one field; field 1 sets resourceId, while a
	 * negative field or one above 2 throws IllegalArgumentException. A StateManager must be
	 * attached.
	 */
	public void pcReplaceField(int field) {
		int i = field - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();
		}
		switch (i) 
		{
		case 0:
			name = this.pcStateManager.replaceStringField(this, field);
			return;
		case 1:
			resourceId = this.pcStateManager.replaceStringField(this, field);
			return;
		case 2:
			type = this.pcStateManager.replaceStringField(this, field);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int[] fields) 
	{
		for (int i = 0; i < fields.length; i++) 
		{
			pcReplaceField(fields[i]);
		}
	}

	/**
	 * Pushes the current raw value of one field to the StateManager, with the same index rules as
	 * pcReplaceField.
	 */
	public void pcProvideField(int field) 
	{
		int i = field - pcInheritedFieldCount;
		if (i < 0) 
		{
			throw new IllegalArgumentException();
		}
		switch (i)
		{
		case 0:
			this.pcStateManager.providedStringField(this, field, this.name);
			return;
		case 1:
			this.pcStateManager.providedStringField(this, field, this.resourceId);
			return;
		case 2:
			this.pcStateManager.providedStringField(this, field, this.type);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] fields) 
	{
		for (int i = 0; i < fields.length; i++) 
		{
			pcProvideField(fields[i]);
		}
	}

	/**
	 * Raw field copy with no StateManager calls; only pcCopyFields uses it.
	 */
	protected void pcCopyField(EventParticipantEntity other, int field) {
		int i = field - pcInheritedFieldCount;
		if (i < 0) 
		{
			throw new IllegalArgumentException();
		}
		switch (i) 
		{
		case 0:
			this.name = other.name;
			return;
		case 1:
			this.resourceId = other.resourceId;
			return;
		case 2:
			this.type = other.type;
			return;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Both objects must share the same non-null StateManager; two unmanaged objects pass the first
	 * check and then hit IllegalStateException.
	 */
	public void pcCopyFields(Object source, int[] fields) 
	{
		EventParticipantEntity other = (EventParticipantEntity)source;
		if (other.pcStateManager != this.pcStateManager) 
		{
			throw new IllegalArgumentException();
		}
		if (this.pcStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fields.length; i++) 
		{
			pcCopyField(other, fields[i]);
		}
	}

	public Object pcGetGenericContext() 
	{
		return this.pcStateManager == null ? null : this.pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() 
	{
		return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		return this.pcStateManager == null ? false : this.pcStateManager.isDeleted();
	}

	/**
	 * RedefinitionHelper.dirtyCheck runs before isDirty so the StateManager has a chance to update
	 * its dirty state first.
	 */
	public boolean pcIsDirty() {
		if (this.pcStateManager == null) 
		{
			return false;
		}
		RedefinitionHelper.dirtyCheck(this.pcStateManager);
		return this.pcStateManager.isDirty();
	}

	public boolean pcIsNew() {
		return this.pcStateManager == null ? false : this.pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		return this.pcStateManager == null ? false : this.pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		return this.pcStateManager == null ? false : this.pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		return this.pcStateManager == null ? false : this.pcStateManager.serializing();
	}

	public void pcDirty(String fieldName) {
		if (this.pcStateManager == null) 
		{
			return;
		}
		this.pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() 
	{
		return this.pcStateManager;
	}

	public Object pcGetVersion() {
		return this.pcStateManager == null ? null : this.pcStateManager.getVersion();
	}

	/**
	 * When a manager is already attached, the current manager decides the result of the swap
	 * instead of the new one being stored directly.
	 */
	public void pcReplaceStateManager(StateManager stateManager) throws SecurityException 
	{
		if (this.pcStateManager != null) 
		{
			this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
			return;
		}
		this.pcStateManager = stateManager;
	}

	/**
	 * oid must be an ObjectId wrapping EventParticipantPrimaryKey, or the cast fails; the supplier
	 * is read at indices 1 and 2, meaning resourceId and type.
	 */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid)
	{
		EventParticipantPrimaryKey id = (EventParticipantPrimaryKey)((ObjectId)oid).getId();
		int i = pcInheritedFieldCount;
		Reflection.set(id, 
				Reflection.findField((primaryKeyClass != null)? primaryKeyClass : (primaryKeyClass = loadClass("com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantPrimaryKey")), "resourceId",true), supplier.fetchStringField(1 + i));
		Reflection.set(id, 
				Reflection.findField((primaryKeyClass != null)? primaryKeyClass : (primaryKeyClass = loadClass("com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantPrimaryKey")), "type",true), supplier.fetchStringField(2 + i));
	}

	/**
	 * Same as the supplier form, but reads this object's raw key fields.
	 */
	public void pcCopyKeyFieldsToObjectId(Object oid) 
	{
		EventParticipantPrimaryKey id = (EventParticipantPrimaryKey)((ObjectId)oid).getId();
		Reflection.set(id, Reflection.findField((primaryKeyClass != null)? primaryKeyClass : (primaryKeyClass = loadClass("com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantPrimaryKey")), "resourceId",true), resourceId);
		Reflection.set(id, Reflection.findField((primaryKeyClass != null)? primaryKeyClass : (primaryKeyClass = loadClass("com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantPrimaryKey")), "type",true), type);
	}

	/**
	 * Reverse of pcCopyKeyFieldsToObjectId: hands the key's resourceId and type to the consumer as
	 * fields 1 and 2.
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) 
	{
		EventParticipantPrimaryKey id = (EventParticipantPrimaryKey)((ObjectId)oid).getId();
		int i = pcInheritedFieldCount;
		consumer.storeStringField(1 + i, (String)Reflection.get(id, 
				Reflection.findField((primaryKeyClass != null)? primaryKeyClass : (primaryKeyClass = loadClass("com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantPrimaryKey")), "resourceId",true)));
		consumer.storeStringField(2 + i, (String)Reflection.get(id, 
				Reflection.findField((primaryKeyClass != null)? primaryKeyClass : (primaryKeyClass = loadClass("com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantPrimaryKey")), "type",true)));
	}

	/**
	 * Sets the key fields directly, bypassing the StateManager; pcNewInstance calls this while
	 * building a managed copy.
	 */
	public void pcCopyKeyFieldsFromObjectId(Object oid)
	{
		EventParticipantPrimaryKey id = (EventParticipantPrimaryKey)((ObjectId)oid).getId();
		this.resourceId = (String)Reflection.get(id, 
				Reflection.findField((primaryKeyClass != null)? primaryKeyClass : (primaryKeyClass = loadClass("com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantPrimaryKey")), "resourceId",true));
		this.type = ((String)Reflection.get(id, 
				Reflection.findField((primaryKeyClass != null)? primaryKeyClass : (primaryKeyClass = loadClass("com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantPrimaryKey")), "type",true)));
	}

	/**
	 * Always throws, so ids come from pcNewObjectIdInstance() filled by the key-copy methods,
	 * never from a single key value.
	 */
	public Object pcNewObjectIdInstance(Object key)
	{
		throw new IllegalArgumentException(
				"The id type \"class com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantPrimaryKey\" specified by persistent type \"class com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantEntity\" does not have a public class com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantPrimaryKey(String) or class com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantPrimaryKey(Class, String) constructor.");
	}

	/**
	 * Returns an ObjectId around an empty EventParticipantPrimaryKey, to be filled by
	 * pcCopyKeyFieldsToObjectId.
	 */
	public Object pcNewObjectIdInstance()
	{
		return new ObjectId((entityClass != null)? entityClass : (entityClass = loadClass("com.ibm.cfs.migration.persistence.jpa.resources.EventParticipantEntity")), new EventParticipantPrimaryKey());
	}

	/**
	 * Turns a checked ClassNotFoundException into NoClassDefFoundError so the lazy class lookups
	 * can run inside field and static initializers.
	 */
	static Class loadClass(String className) 
	{
		try 
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * accessingField lets the StateManager load the field before its raw value is returned.
	 */
	private static final String pcGetname(EventParticipantEntity entity) 
	{
		if (entity.pcStateManager == null) 
		{
			return entity.name;
		}
		int field = pcInheritedFieldCount + 0;
		entity.pcStateManager.accessingField(field);
		return entity.name;
	}

	private static final void pcSetname(EventParticipantEntity entity, String value) 
	{
		if (entity.pcStateManager == null) 
		{
			entity.name = value;
			return;
		}
		// Passes old and new values to the StateManager and does not assign the field here,
		// leaving the write to the manager.
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 0, entity.name, value, 0);
	}

	private static final String pcGetresourceId(EventParticipantEntity entity) 
	{
		if (entity.pcStateManager == null) 
		{
			return entity.resourceId;
		}
		int field = pcInheritedFieldCount + 1;
		entity.pcStateManager.accessingField(field);
		return entity.resourceId;
	}

	private static final void pcSetresourceId(EventParticipantEntity entity, String value)
	{
		if (entity.pcStateManager == null) 
		{
			entity.resourceId = value;
			return;
		}
		// Same protocol as pcSetname, for key field 1; the StateManager decides how a key change
		// is handled.
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 1, entity.resourceId, value, 0);
	}

	private static final String pcGettype(EventParticipantEntity entity) 
	{
		if (entity.pcStateManager == null) 
		{
			return entity.type;
		}
		int field = pcInheritedFieldCount + 2;
		entity.pcStateManager.accessingField(field);
		return entity.type;
	}

	private static final void pcSettype(EventParticipantEntity entity, String value) 
	{
		if (entity.pcStateManager == null) 
		{
			entity.type = value;
			return;
		}
		// Same protocol as pcSetname, for key field 2.
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 2, entity.type, value, 0);
	}

	/**
	 * Returns one of three states: the manager's answer when attached, TRUE when a detached state
	 * is held, otherwise FALSE or null (unknown).
	 */
	public Boolean pcIsDetached() 
	{
		if (this.pcStateManager != null) 
		{
			if (this.pcStateManager.isDetached()) 
			{
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		// A null or DESERIALIZED detached state means the object may be new or may have been
		// detached, so the outcome depends on pcisDetachedStateDefinitive.
		if ((pcGetDetachedState() == null) || (pcGetDetachedState() == PersistenceCapable.DESERIALIZED)) 
		{
			if (!pcisDetachedStateDefinitive()) 
			{
				return null;
			}
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * Always false, so an unmanaged instance without detached state reports null from
	 * pcIsDetached.
	 */
	private boolean pcisDetachedStateDefinitive() 
	{
		return false;
	}

	public Object pcGetDetachedState()
	{
		return this.pcDetachedState;
	}

	/**
	 * Stores whatever object OpenJPA hands over, DESERIALIZED included; pcIsDetached reads it
	 * back.
	 */
	public void pcSetDetachedState(Object detachedState)
	{
		this.pcDetachedState = detachedState;
	}

}
