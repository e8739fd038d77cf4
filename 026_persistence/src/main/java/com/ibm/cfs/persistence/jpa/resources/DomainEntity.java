/*
 * Maps a domain record, whose name is unique, to the OpenJPA runtime, together with its users,
 * projects, enabled and default flags, cloud id and cloud group. Each public accessor goes through
 * a private static pc get or set helper. With no StateManager attached, the helper reads or writes
 * the field directly. Once a manager is attached, reads first call accessingField and writes go
 * through a settingXField call. The manager addresses fields by their position in pcFieldNames
 * plus pcInheritedFieldCount, the same numbering that pcReplaceField, pcProvideField, pcCopyField
 * and the helpers switch on. The static initializer registers the class with PCRegistry when it
 * loads.
 */
package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.util.IdentifiableFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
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
 * The database enforces unique names, and compareTo, hashCode and equals all fall back on the
 * name.
 */
@Entity
@Table(uniqueConstraints = { @UniqueConstraint(columnNames="name") })
public class DomainEntity
implements Resource, Comparable<DomainEntity>, PersistenceCapable
{

	// Local field index 5; equals and hashCode treat a null id as a separate case from a set one.
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private String id;

	@Basic
	@Column(length=256)
	private String name;

	@Basic
	@Column(length=1024)
	private String description;


	// Being the mappedBy side of the JPA relation, the domain field on UserEntity owns the link,
	// so addUser and removeUser change only this in-memory list. The list starts empty so an
	// unmanaged object can add users at once, but pcClearFields sets it to null.
	@OneToMany(mappedBy = "domain", fetch=FetchType.LAZY)
	private List<UserEntity> users = new ArrayList<>();

	
	// Mapped the same way as users, with the domain field on ProjectEntity owning the link.
	@OneToMany(mappedBy = "domain", fetch=FetchType.LAZY)
	private List<ProjectEntity> projects = new ArrayList<>();


	@Basic
	private boolean enabled;

	@Basic
	private String cloudId;

	// Persisting a domain cascades the persist to its CloudGroupEntity, which is loaded together
	// with the domain.
	@OneToOne(cascade=CascadeType.PERSIST, fetch = FetchType.EAGER)
	private CloudGroupEntity cloudInfo;

	
	@Override
	public String getId()
	{
		return pcGetid(this);
	}

	public void setId( String id )
	{
		pcSetid(this, id);
	}


	@Override
	public String getName()
	{
		return pcGetname(this);
	}

	public void setName( String name )
	{
		pcSetname( this, name );
	}


	public String getDescription()
	{
		return pcGetdescription(this);
	}

	public void setDescription( String description )
	{
		pcSetdescription(this, description);
	}


	// Sorts the live list in place by ProjectEntity's natural order and returns that same list, so
	// a caller's changes reach this entity's field. Each read goes through pcGetprojects, which
	// reports the access to any attached manager first.
	public List<ProjectEntity> getProjects()
	{
		Collections.sort( pcGetprojects(this) );

		return pcGetprojects(this);
	}


	// Uses ProjectEntity.equals to turn away duplicates, so the list holds each project once and a
	// repeat add returns false.
	public boolean addProject( ProjectEntity project )
	{
		if (pcGetprojects(this).contains( project ))
		{
			return false;
		}

		return pcGetprojects(this).add(project);
	}

	// Returns false for a project that is absent instead of calling remove.
	public boolean removeProject( ProjectEntity project )
	{
		if (pcGetprojects(this).contains( project ) == false)
		{
			return false;
		}

		return pcGetprojects(this).remove( project );
	}

	
	// Same in-place sort and live return as getProjects, using UserEntity's natural order.
	public List<UserEntity> getUsers()
	{
		Collections.sort( pcGetusers(this) );

		return pcGetusers(this);
	}

	// Turns away duplicates by UserEntity.equals, returning false.
	public boolean addUser( UserEntity user )
	{
		if (pcGetusers(this).contains( user ))
		{
			return false;
		}

		return pcGetusers(this).add(user);
	}

	public boolean removeUser( UserEntity user )
	{
		if (pcGetusers(this).contains( user ) == false)
		{
			return false;
		}

		return pcGetusers(this).remove( user );
	}


	public boolean isEnabled()
	{
		return pcGetenabled(this);
	}

	public void setEnabled( boolean enabled )
	{
		pcSetenabled( this, enabled );
	}



	// Display name and name are always the same value.
	public String getDisplayName()
	{
		return getName();
	}

	@Override
	public String getResourceType()
	{
		return ResourceType.DOMAIN.toString();
	}




	// Compares names case-insensitively and puts null names last. "Beta" against "alpha" is
	// positive, "alpha" against a null name gives -1, and a null name gives 1 against anything,
	// including another null name.
	@Override
	public int compareTo( DomainEntity o )
	{
		if (getName() != null)
		{
			return o.getName() == null ? -1 : getName().compareToIgnoreCase( o.getName() );
		}
		
		return 1;
	}


	// Names count toward the hash only while the id is null, matching equals. With both id and
	// name null: 17*31+1 = 528, then 528*31+1 = 16369. With id "d1", the second term is always 1,
	// whatever the name.
	@Override
	public int hashCode()
	{
		int code = 17;

		code = (code * 31) + (getId() == null ? 1 : getId().hashCode());
		code = (code * 31) + (getId() != null || getName() == null ? 1 : getName().hashCode());

		return code;
	}


	// Once this object has an id, only ids decide equality and names are ignored; names decide
	// only while both ids are null, and the hash decides only when this id and name are null.
	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}

		if (o instanceof DomainEntity)
		{
			if (getId() != null)
			{
				return getId().equals( ((DomainEntity) o).getId() );
			}

			else if (getName() != null)
			{
				return ((DomainEntity) o).getId() == null && getName().equals( ((DomainEntity) o).getName() );
			}

			else if (hashCode() == o.hashCode())
			{
				return true;
			}

			else
			{
				return false;
			}
		}

		return false;
	}


	// getUsers and getProjects sort both lists in place as a side effect of printing.
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();

		buffer.append( new StringBuilder("Domain [").append( getId() ).append( "]\n" ).toString() );
		buffer.append( new StringBuilder("- Name: ").append( getName() ).append( "\n" ).toString() );
		buffer.append( new StringBuilder("- Description: ").append( getDescription() ).append( "\n" ).toString() );
		buffer.append( new StringBuilder("- CloudId: ").append( getCloudId() ).append( "\n" ).toString() );
		buffer.append( new StringBuilder("- Enabled: ").append( isEnabled() ).append( "\n" ).toString() );
		buffer.append( new StringBuilder("- Users: ").append( IdentifiableFormatter.toStringOfIDs( getUsers() ) ).append( "\n" ).toString() );
		buffer.append( new StringBuilder("- Projects: ").append( IdentifiableFormatter.toStringOfIDs( getProjects() ) ).append( "\n" ).toString() );

		return buffer.toString();
	}

	// The no-arg constructor is called by pcNewInstance and by the static registration below.
	public DomainEntity()
	{
	}

	public String getCloudId()
	{
		return pcGetcloudId(this);
	}

	public void setCloudId(String cloudId)
	{
		pcSetcloudId(this, cloudId);
	}


	// Local field index 2, placed with the other fields in alphabetical order despite where it is
	// declared.
	@Basic
	private boolean defaultDomain;

	public boolean isDefaultDomain() 
	{	
		return pcGetdefaultDomain(this);
	}

	public void setDefaultDomain(boolean defaultDomain) 
	{
		pcSetdefaultDomain(this, defaultDomain);
	}

	public CloudGroupEntity getCloudInfo()
	{
		return pcGetcloudInfo(this);
	}

	public void setCloudInfo(CloudGroupEntity cloudInfo)
	{
		pcSetcloudInfo(this, cloudInfo);
	}


	public int pcGetEnhancementContractVersion()
	{
		return 1468245;
	}
	// Null while unmanaged; every pc helper checks it first. Being transient, it is not
	// serialized.
	transient protected StateManager pcStateManager;
	// Never assigned in this class, so PCRegistry.register receives null for it.
	private static Class pcPCSuperclass;
	// Class caches filled on first use by the pattern "cache != null ? cache : (cache =
	// loadClass(...))".
	static Class stringClass;

	static Class cloudGroupEntityClass;

	static Class listClass;

	static Class domainEntityClass;
	// Alphabetical; each name's position is its local field index. Adding a field means updating
	// this array, pcFieldTypes, pcFieldFlags, the count in pcGetManagedFieldCount, the three
	// switches, pcClearFields and a new helper pair.
	private static String[] pcFieldNames = new String[] {
			"cloudId",
			"cloudInfo",
			"defaultDomain",
			"description",
			"enabled",
			"id",
			"name",
			"projects",
			"users"
	};
	// Parallel to pcFieldNames. The first String entry loads the class, and later entries reuse
	// the cached value during the same static initialization.
	private static Class[] pcFieldTypes = new Class[] {
			(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")),
					(cloudGroupEntityClass != null) ? cloudGroupEntityClass : (cloudGroupEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity")),
							boolean.class,
							(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")),
									boolean.class,
									(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")),
											(stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")),
													(listClass != null) ? listClass : (listClass = loadClass("java.util.List")),
															(listClass != null) ? listClass : (listClass = loadClass("java.util.List"))
	};
	// Parallel to pcFieldNames and passed unchanged to PCRegistry.register.
	private static byte[] pcFieldFlags = new byte[] {
			26,
			10,
			26,
			26,
			26,
			26,
			26,
			5,
			5
	};
	// Transient; set through pcSetDetachedState and read by pcIsDetached.
	transient private Object pcDetachedState;
	// Never assigned in this class, so it is 0 and absolute indexes equal local ones.
	private static int pcInheritedFieldCount;




	// While managed, the old and new values go to the manager and the field is not assigned here.
	private static final void pcSetcloudInfo(DomainEntity paramDomainEntity, CloudGroupEntity paramCloudGroupEntity) {
		if (paramDomainEntity.pcStateManager == null) {
			paramDomainEntity.cloudInfo = paramCloudGroupEntity;
			return;
		} 
		paramDomainEntity.pcStateManager.settingObjectField(paramDomainEntity, pcInheritedFieldCount + 1, paramDomainEntity.cloudInfo, paramCloudGroupEntity, 0);
	}

	// Must equal the length of the three field arrays.
	protected static int pcGetManagedFieldCount() {        return 9;    }

	// Turns the checked ClassNotFoundException into an Error so the loader can be used inside
	// static field initializers.
	static Class loadClass(String paramString) {
		try {
			return Class.forName(paramString);
		} catch (ClassNotFoundException localClassNotFoundException)
		{
			throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
		}
	}

	// Resets every field to its Java default, including the two lists that the field initializers
	// had set to empty.
	protected void pcClearFields() {
		this.cloudId = null;
		this.cloudInfo = null;
		this.defaultDomain = false;
		this.description = null;
		this.enabled = false;
		this.id = null;
		this.name = null;
		this.projects = null;
		this.users = null;
	}

	// The order matters: optionally clear, attach the manager, then copy the key. paramObject must
	// be a StringId or the cast throws ClassCastException.
	public PersistenceCapable pcNewInstance(StateManager paramStateManager, Object paramObject, boolean paramBoolean) {
		DomainEntity localDomainEntity = new DomainEntity();
		if (paramBoolean)
			localDomainEntity.pcClearFields();
		localDomainEntity.pcStateManager = paramStateManager;
		localDomainEntity.pcCopyKeyFieldsFromObjectId(paramObject);
		return localDomainEntity;
	}

	public PersistenceCapable pcNewInstance(StateManager paramStateManager, boolean paramBoolean) {
		DomainEntity localDomainEntity = new DomainEntity();
		if (paramBoolean)
			localDomainEntity.pcClearFields();
		localDomainEntity.pcStateManager = paramStateManager;
		return localDomainEntity;
	}

	// Pulls a new value from the manager into one field. An index below pcInheritedFieldCount, or
	// a local index above 8, throws IllegalArgumentException.
	public void pcReplaceField(int paramInt) {
		int i = paramInt - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();
		}
		switch (i) {
		case 0:
			this.cloudId = this.pcStateManager.replaceStringField(this, paramInt);
			break;
		case 1:
			this.cloudInfo = ((CloudGroupEntity)this.pcStateManager.replaceObjectField(this, paramInt));
			break;
		case 2:
			this.defaultDomain = this.pcStateManager.replaceBooleanField(this, paramInt);
			break;
		case 3:
			this.description = this.pcStateManager.replaceStringField(this, paramInt);
			break;
		case 4:
			this.enabled = this.pcStateManager.replaceBooleanField(this, paramInt);
			break;
		case 5:
			this.id = this.pcStateManager.replaceStringField(this, paramInt);
			break;
		case 6:
			this.name = this.pcStateManager.replaceStringField(this, paramInt);
			break;
		case 7:
			this.projects = ((List)this.pcStateManager.replaceObjectField(this, paramInt));
			break;
		case 8:
			this.users = ((List)this.pcStateManager.replaceObjectField(this, paramInt));
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	// Applies indexes in array order; a bad index throws after the earlier fields have already
	// been replaced.
	public void pcReplaceFields(int[] paramArrayOfInt) {
		for (int j : paramArrayOfInt)
			pcReplaceField(j);
	}

	// The reverse of pcReplaceField: pushes the current field value to the manager under the same
	// index rules.
	public void pcProvideField(int paramInt) {
		int i = paramInt - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();
		}
		switch (i) {
		case 0:
			this.pcStateManager.providedStringField(this, paramInt, this.cloudId);
			break;
		case 1:
			this.pcStateManager.providedObjectField(this, paramInt, this.cloudInfo);
			break;
		case 2:
			this.pcStateManager.providedBooleanField(this, paramInt, this.defaultDomain);
			break;
		case 3:
			this.pcStateManager.providedStringField(this, paramInt, this.description);
			break;
		case 4:
			this.pcStateManager.providedBooleanField(this, paramInt, this.enabled);
			break;
		case 5:
			this.pcStateManager.providedStringField(this, paramInt, this.id);
			break;
		case 6:
			this.pcStateManager.providedStringField(this, paramInt, this.name);
			break;
		case 7:
			this.pcStateManager.providedObjectField(this, paramInt, this.projects);
			break;
		case 8:
			this.pcStateManager.providedObjectField(this, paramInt, this.users);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcProvideFields(int[] paramArrayOfInt) {
		for (int j : paramArrayOfInt)
			pcProvideField(j);
	}

	// Copies references, so after copying index 7 or 8 both objects share the same list instance.
	protected void pcCopyField(DomainEntity paramDomainEntity, int paramInt) {
		int i = paramInt - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();
		}
		switch (i) {
		case 0:
			this.cloudId = paramDomainEntity.cloudId;
			break;
		case 1:
			this.cloudInfo = paramDomainEntity.cloudInfo;
			break;
		case 2:
			this.defaultDomain = paramDomainEntity.defaultDomain;
			break;
		case 3:
			this.description = paramDomainEntity.description;
			break;
		case 4:
			this.enabled = paramDomainEntity.enabled;
			break;
		case 5:
			this.id = paramDomainEntity.id;
			break;
		case 6:
			this.name = paramDomainEntity.name;
			break;
		case 7:
			this.projects = paramDomainEntity.projects;
			break;
		case 8:
			this.users = paramDomainEntity.users;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	// The manager identity check runs first, so two unmanaged objects pass it and then fail with
	// IllegalStateException. An argument that is not a DomainEntity fails the cast.
	public void pcCopyFields(Object paramObject, int[] paramArrayOfInt) {
		DomainEntity localDomainEntity = (DomainEntity)paramObject;
		if (localDomainEntity.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		}
		StateManager localStateManager = this.pcStateManager;
		if (localStateManager == null) {
			throw new IllegalStateException();
		}
		for (int j : paramArrayOfInt)
			pcCopyField(localDomainEntity, j);
	}

	public Object pcGetGenericContext() {
		StateManager localStateManager = this.pcStateManager;
		if (localStateManager == null)
			return null;
		return localStateManager.getGenericContext();
	}

	// When unmanaged, this and the status queries below return null or false instead of consulting
	// a manager.
	public Object pcFetchObjectId() {
		return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() { return this.pcStateManager == null ? false : this.pcStateManager.isDeleted(); }

	// Calls RedefinitionHelper.dirtyCheck on the manager before asking whether it is dirty.
	public boolean pcIsDirty()
	{
		if (this.pcStateManager == null) return false;

		StateManager localStateManager = this.pcStateManager;
		RedefinitionHelper.dirtyCheck(localStateManager);
		return localStateManager.isDirty(); 
	}

	public boolean pcIsNew() { return this.pcStateManager == null ? false : this.pcStateManager.isNew(); }

	public boolean pcIsPersistent() { return this.pcStateManager == null ? false : this.pcStateManager.isPersistent(); }

	public boolean pcIsTransactional() { return this.pcStateManager == null ? false : this.pcStateManager.isTransactional(); }

	public boolean pcSerializing() { return this.pcStateManager == null ? false : this.pcStateManager.serializing(); }

	public void pcDirty(String paramString) {
		if (this.pcStateManager == null)
			return;
		this.pcStateManager.dirty(paramString);
	}

	public StateManager pcGetStateManager() { return this.pcStateManager; }

	public Object pcGetVersion() {
		return this.pcStateManager == null ? null : this.pcStateManager.getVersion();
	}

	// If a manager is already attached, it decides what replaces it; only an unmanaged object
	// takes the argument directly.
	public void pcReplaceStateManager(StateManager paramStateManager) throws SecurityException {
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(paramStateManager);
			return;
		}
		this.pcStateManager = paramStateManager;
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier paramFieldSupplier, Object paramObject) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object paramObject) {
		throw new InternalException();
	}

	// Hands the StringId's value to the consumer as field 5, the id.
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer paramFieldConsumer, Object paramObject) {
		StringId localStringId = (StringId)paramObject;
		paramFieldConsumer.storeStringField(5 + pcInheritedFieldCount, localStringId.getId());
	}

	// Writes id directly, without notifying any manager.
	public void pcCopyKeyFieldsFromObjectId(Object paramObject) {
		StringId localStringId = (StringId)paramObject;
		this.id = localStringId.getId();
	}

	// Wraps the given string as the id, under this class.
	public Object pcNewObjectIdInstance(Object paramObject) {
		return new StringId((domainEntityClass != null) ? domainEntityClass : (domainEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.DomainEntity")), (String)paramObject);
	}

	// Reads the id field directly, without calling accessingField.
	public Object pcNewObjectIdInstance()
	{
		return new StringId((domainEntityClass != null) ? domainEntityClass : (domainEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.DomainEntity")), this.id);
	}

	// Each getter below follows this pattern: read directly when unmanaged; otherwise report the
	// local index plus the inherited count to accessingField, then return the field.
	private static final String pcGetcloudId(DomainEntity paramDomainEntity)
	{
		if (paramDomainEntity.pcStateManager == null) {
			return paramDomainEntity.cloudId;
		}
		int j = pcInheritedFieldCount + 0;
		int i = j;
		paramDomainEntity.pcStateManager.accessingField(i);
		return paramDomainEntity.cloudId;
	}

	// Each setter below follows this pattern: assign directly when unmanaged; otherwise pass the
	// index, old value and new value to the manager.
	private static final void pcSetcloudId(DomainEntity paramDomainEntity, String paramString) {
		if (paramDomainEntity.pcStateManager == null) {
			paramDomainEntity.cloudId = paramString;
			return;
		} 
		paramDomainEntity.pcStateManager.settingStringField(paramDomainEntity, pcInheritedFieldCount + 0, paramDomainEntity.cloudId, paramString, 0);
	}

	private static final CloudGroupEntity pcGetcloudInfo(DomainEntity paramDomainEntity) {
		if (paramDomainEntity.pcStateManager == null) {
			return paramDomainEntity.cloudInfo;
		}
		int j = pcInheritedFieldCount + 1;
		int i = j;
		paramDomainEntity.pcStateManager.accessingField(i);
		return paramDomainEntity.cloudInfo;
	}

	private static final boolean pcGetdefaultDomain(DomainEntity paramDomainEntity) {
		if (paramDomainEntity.pcStateManager == null) {
			return paramDomainEntity.defaultDomain;
		}
		int j = pcInheritedFieldCount + 2;
		int i = j;
		paramDomainEntity.pcStateManager.accessingField(i);
		return paramDomainEntity.defaultDomain;
	}

	private static final void pcSetdefaultDomain(DomainEntity paramDomainEntity, boolean paramBoolean) {
		if (paramDomainEntity.pcStateManager == null) {
			paramDomainEntity.defaultDomain = paramBoolean;
			return;
		} 
		paramDomainEntity.pcStateManager.settingBooleanField(paramDomainEntity, pcInheritedFieldCount + 2, paramDomainEntity.defaultDomain, paramBoolean, 0);
	}

	private static final String pcGetdescription(DomainEntity paramDomainEntity) {
		if (paramDomainEntity.pcStateManager == null) {
			return paramDomainEntity.description;
		}
		int j = pcInheritedFieldCount + 3;
		int i = j;
		paramDomainEntity.pcStateManager.accessingField(i);
		return paramDomainEntity.description;
	}

	private static final void pcSetdescription(DomainEntity paramDomainEntity, String paramString) {
		if (paramDomainEntity.pcStateManager == null) {
			paramDomainEntity.description = paramString;
			return;
		} 
		paramDomainEntity.pcStateManager.settingStringField(paramDomainEntity, pcInheritedFieldCount + 3, paramDomainEntity.description, paramString, 0);
	}

	private static final boolean pcGetenabled(DomainEntity paramDomainEntity) {
		if (paramDomainEntity.pcStateManager == null) {
			return paramDomainEntity.enabled;
		}
		int j = pcInheritedFieldCount + 4;
		int i = j;
		paramDomainEntity.pcStateManager.accessingField(i);
		return paramDomainEntity.enabled;
	}

	private static final void pcSetenabled(DomainEntity paramDomainEntity, boolean paramBoolean) {
		if (paramDomainEntity.pcStateManager == null) {
			paramDomainEntity.enabled = paramBoolean;
			return;
		} 
		paramDomainEntity.pcStateManager.settingBooleanField(paramDomainEntity, pcInheritedFieldCount + 4, paramDomainEntity.enabled, paramBoolean, 0);
	}

	// Index 5 here must match case 5 in the switches and the 5 in pcCopyKeyFieldsFromObjectId.
	private static final String pcGetid(DomainEntity paramDomainEntity) {
		if (paramDomainEntity.pcStateManager == null) {
			return paramDomainEntity.id;
		}
		int j = pcInheritedFieldCount + 5;
		int i = j;
		paramDomainEntity.pcStateManager.accessingField(i);
		return paramDomainEntity.id;
	}

	private static final void pcSetid(DomainEntity paramDomainEntity, String paramString) {
		if (paramDomainEntity.pcStateManager == null) {
			paramDomainEntity.id = paramString;
			return;
		} 
		paramDomainEntity.pcStateManager.settingStringField(paramDomainEntity, pcInheritedFieldCount + 5, paramDomainEntity.id, paramString, 0);
	}

	private static final String pcGetname(DomainEntity paramDomainEntity) {
		if (paramDomainEntity.pcStateManager == null) {
			return paramDomainEntity.name;
		}
		int j = pcInheritedFieldCount + 6;
		int i = j;
		paramDomainEntity.pcStateManager.accessingField(i);
		return paramDomainEntity.name;
	}

	private static final void pcSetname(DomainEntity paramDomainEntity, String paramString) {
		if (paramDomainEntity.pcStateManager == null) {
			paramDomainEntity.name = paramString;
			return;
		} 
		paramDomainEntity.pcStateManager.settingStringField(paramDomainEntity, pcInheritedFieldCount + 6, paramDomainEntity.name, paramString, 0);
	}

	// Index 7, the projects list, which is loaded lazily.
	private static final List pcGetprojects(DomainEntity paramDomainEntity) {
		if (paramDomainEntity.pcStateManager == null) {
			return paramDomainEntity.projects;
		}
		int j = pcInheritedFieldCount + 7;
		int i = j;
		paramDomainEntity.pcStateManager.accessingField(i);
		return paramDomainEntity.projects;
	}

	private static final void pcSetprojects(DomainEntity paramDomainEntity, List paramList) {
		if (paramDomainEntity.pcStateManager == null) {
			paramDomainEntity.projects = paramList;
			return;
		} 
		paramDomainEntity.pcStateManager.settingObjectField(paramDomainEntity, pcInheritedFieldCount + 7, paramDomainEntity.projects, paramList, 0);
	}

	// Index 8, the users list, which is loaded lazily.
	private static final List pcGetusers(DomainEntity paramDomainEntity) {
		if (paramDomainEntity.pcStateManager == null) {
			return paramDomainEntity.users;
		}
		int j = pcInheritedFieldCount + 8;
		int i = j;
		paramDomainEntity.pcStateManager.accessingField(i);
		return paramDomainEntity.users;
	}

	private static final void pcSetusers(DomainEntity paramDomainEntity, List paramList) {
		if (paramDomainEntity.pcStateManager == null) {
			paramDomainEntity.users = paramList;
			return;
		} 
		paramDomainEntity.pcStateManager.settingObjectField(paramDomainEntity, pcInheritedFieldCount + 8, paramDomainEntity.users, paramList, 0);
	}

	// Runs when the class loads and builds one DomainEntity, so the constructor runs during class
	// initialization.
	static
	{
		PCRegistry.register((domainEntityClass != null) ? domainEntityClass : (domainEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.DomainEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "DomainEntity", new DomainEntity());
	}

	// Returns TRUE, FALSE or null. A manager's answer wins; otherwise stored detached state other
	// than DESERIALIZED means TRUE, then a non-empty id means TRUE. A new unmanaged object with no
	// id gets null because pcisDetachedStateDefinitive returns false, and after setId("d1") it
	// gets TRUE.
	public Boolean pcIsDetached() {
		if (this.pcStateManager != null) {
			if (this.pcStateManager.isDetached())
				return Boolean.TRUE;
			return Boolean.FALSE;
		}if ((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
		{
			return Boolean.TRUE;
		}
		if ((this.id != null) && (!(("".equals(this.id))))) {
			return Boolean.TRUE;
		}
		if (!(pcisDetachedStateDefinitive()))
			return null;
		return Boolean.FALSE;
	}

	private boolean pcisDetachedStateDefinitive()
	{
		return false;
	}

	// Plain accessor pair for pcDetachedState, with no manager involved.
	public Object pcGetDetachedState() {
		return this.pcDetachedState;
	}

	public void pcSetDetachedState(Object paramObject) {
		this.pcDetachedState = paramObject;
	}
}
