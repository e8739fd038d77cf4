/*
 * Maps one metric record to a JPA entity and carries the OpenJPA PersistenceCapable contract so a
 * state manager can track it. The record holds the user, object and cloud identity, a start and
 * end time, a metering interval and a list of metric values. Each public getter and setter
 * delegates to a private static pcGet or pcSet helper. That helper reads or writes the field
 * directly while the instance is unmanaged, and otherwise reports the access to the attached
 * StateManager. The state manager in turn reads and writes fields by index through pcProvideField
 * and pcReplaceField, where each index is the field's position in pcFieldNames. The static block
 * registers names, types and flags with PCRegistry when the class loads, so those arrays, the
 * switch cases and the helper indices must all stay in the same order.
 */
package com.ibm.cfs.persistence.jpa.resources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Identity is a single String key, wrapped as an OpenJPA StringId for lookups; metricValues is the
 * only relationship field.
 */
@Entity
public class MetricInfoEntity implements PersistenceCapable {
	
	/**
	 * The provider assigns the key under the AUTO strategy, so a new instance holds null here
	 * until a key is assigned; pcIsDetached treats a non-empty id as a sign of a detached copy.
	 */
	@Id
    @GeneratedValue(strategy=GenerationType.AUTO)
	private String id;
	
	@Basic
	private String userId;

	@Basic
	private String globalObjectId;
	
	@Basic
	private String objectId;
	
	@Basic
	private String objectType;
	
	@Basic
	private String cloudId;
	
	@Basic
	private String cloudName;
	
	@Basic
	private String cloudType;
	
	@Basic
	private Date startDateTime;
	
	@Basic
	private Date endDateTime;
	
	/**
	 * Stored as a primitive, so an unmanaged or cleared instance reads 0 rather than null.
	 */
	@Basic
	private int meteringInterval;
	
	/**
	 * CascadeType.ALL passes every entity operation on to each contained MetricValueEntity. The
	 * initializer gives a new instance an empty list, but pcClearFields sets the field to null.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	private List<MetricValueEntity> metricValues = new ArrayList<MetricValueEntity>();

	/**
	 * This and each accessor below go through the static pc helper rather than the field, so a
	 * managed instance reports the read or write to its state manager first.
	 */
	public String getId() {return this.pcGetid(this);
	}

	public void setId(String id) {this.pcSetid(this, id);
	}

	public String getUserId() {return this.pcGetuserId(this);
	}

	public void setUserId(String userId) {this.pcSetuserId(this, userId);
	}

	public String getGlobalObjectId() {return this.pcGetglobalObjectId(this);
	}

	public void setGlobalObjectId(String globalObjectId) {this.pcSetglobalObjectId(this, globalObjectId);
	}

	public String getObjectId() {return this.pcGetobjectId(this);
	}

	public void setObjectId(String objectId) {this.pcSetobjectId(this, objectId);
	}

	public String getObjectType() {return this.pcGetobjectType(this);
	}

	public void setObjectType(String objectType) {this.pcSetobjectType(this, objectType);
	}

	public String getCloudId() {return this.pcGetcloudId(this);
	}

	public void setCloudId(String cloudId) {this.pcSetcloudId(this, cloudId);
	}

	public String getCloudName() {return this.pcGetcloudName(this);
	}

	public void setCloudName(String cloudName) {this.pcSetcloudName(this, cloudName);
	}

	public String getCloudType() {return this.pcGetcloudType(this);
	}

	public void setCloudType(String cloudType) {this.pcSetcloudType(this, cloudType);
	}

	public Date getStartDateTime() {return this.pcGetstartDateTime(this);
	}

	public void setStartDateTime(Date startDateTime) {this.pcSetstartDateTime(this, startDateTime);
	}

	public Date getEndDateTime() {return this.pcGetendDateTime(this);
	}

	public void setEndDateTime(Date endDateTime) {this.pcSetendDateTime(this, endDateTime);
	}

	public int getMeteringInterval() {return this.pcGetmeteringInterval(this);
	}

	public void setMeteringInterval(int meteringInterval) {this.pcSetmeteringInterval(this, meteringInterval);
	}

	public List<MetricValueEntity> getMetricValues() {return this.pcGetmetricValues(this);
	}

	public void setMetricValues(List<MetricValueEntity> metricValues) {this.pcSetmetricValues(this, metricValues);
	}
	/**
	 * Appends to the list the managed getter returns, so the access is reported before the add; if
	 * the field is null, as right after pcClearFields, the add throws NullPointerException.
	 */
	public void addMetricValue(MetricValueEntity metricValue) {this.pcGetmetricValues(this).add(metricValue);
	}

	// OpenJPA enhancement metadata; field indices follow the alphabetical order of pcFieldNames
	private static int pcInheritedFieldCount = 0;
	/**
	 * These start empty and are replaced by the static block further down. Static initializers run
	 * in textual order, so these declarations must stay above that block or they would overwrite
	 * the registered arrays.
	 */
	private static String[] pcFieldNames = new String[0];
	private static Class[] pcFieldTypes = new Class[0];
	private static byte[] pcFieldFlags = new byte[0];
	/**
	 * Left null because the class has no persistent superclass, and passed as null to
	 * PCRegistry.register.
	 */
	private static Class pcPCSuperclass;
	/**
	 * Lazily filled Class caches read by the static block and the object-id factories; entityClass
	 * caches this class itself.
	 */
	static Class stringClass;
	static Class dateClass;
	static Class listClass;
	static Class entityClass;

/**
 * Returns a fixed constant that the OpenJPA runtime reads as this class's contract version.
 */
public int pcGetEnhancementContractVersion() {
    return 1468245;
}


/**
 * Loads a class by name for the Class caches; a ClassNotFoundException is rethrown as
 * NoClassDefFoundError, an Error, so a missing class fails class initialization instead of being
 * handled by callers.
 */
static Class class$(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}


/**
 * Resets every managed field to its Java default, including metricValues to null, so the instance
 * holds no values until the state manager replaces them.
 */
protected void pcClearFields() {
	this.cloudId = null;
	this.cloudName = null;
	this.cloudType = null;
	this.endDateTime = null;
	this.globalObjectId = null;
	this.id = null;
	this.meteringInterval = 0;
	this.metricValues = null;
	this.objectId = null;
	this.objectType = null;
	this.startDateTime = null;
	this.userId = null;
}


/**
 * Factory the state manager uses for a new managed copy. It clears fields if asked, attaches the
 * given manager directly without pcReplaceStateManager, then copies the key from the StringId into
 * id; a non-StringId objectId fails the cast with ClassCastException.
 */
public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
	MetricInfoEntity entity = new MetricInfoEntity();
	if (clearFields)
		entity.pcClearFields();
	entity.pcStateManager = stateManager;
	entity.pcCopyKeyFieldsFromObjectId(objectId);
	return entity;
}


/**
 * Same as above without an identity, so id stays null.
 */
public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
	MetricInfoEntity entity = new MetricInfoEntity();
	if (clearFields)
		entity.pcClearFields();
	entity.pcStateManager = stateManager;
	return entity;
}


/**
 * Must equal the length of pcFieldNames and the number of cases in each switch below.
 */
protected static int pcGetManagedFieldCount() {
	return 12;
}


/**
 * Callback from the state manager that loads a value into one field. The absolute index minus
 * pcInheritedFieldCount selects the case: for example, index 6 calls replaceIntField and stores
 * the result in meteringInterval. A negative index or one above 11 throws
 * IllegalArgumentException.
 */
public void pcReplaceField(int fieldIndex) {
	int i = fieldIndex - pcInheritedFieldCount;
	if (i < 0)
		throw new IllegalArgumentException();
	switch (i) {
	case 0:
		this.cloudId = pcStateManager.replaceStringField(this, fieldIndex);
		return;
	case 1:
		this.cloudName = pcStateManager.replaceStringField(this, fieldIndex);
		return;
	case 2:
		this.cloudType = pcStateManager.replaceStringField(this, fieldIndex);
		return;
	case 3:
		this.endDateTime = ((Date) pcStateManager.replaceObjectField(this, fieldIndex));
		return;
	case 4:
		this.globalObjectId = pcStateManager.replaceStringField(this, fieldIndex);
		return;
	case 5:
		this.id = pcStateManager.replaceStringField(this, fieldIndex);
		return;
	case 6:
		this.meteringInterval = pcStateManager.replaceIntField(this, fieldIndex);
		return;
	case 7:
		this.metricValues = ((List) pcStateManager.replaceObjectField(this,
				fieldIndex));
		return;
	case 8:
		this.objectId = pcStateManager.replaceStringField(this, fieldIndex);
		return;
	case 9:
		this.objectType = pcStateManager.replaceStringField(this, fieldIndex);
		return;
	case 10:
		this.startDateTime = ((Date) pcStateManager.replaceObjectField(this,
				fieldIndex));
		return;
	case 11:
		this.userId = pcStateManager.replaceStringField(this, fieldIndex);
		return;
	}
	throw new IllegalArgumentException();
}


/**
 * Applies pcReplaceField to each index in order; an invalid index ends the loop with the
 * exception, and the fields before it stay replaced.
 */
public void pcReplaceFields(int[] fieldIndices) {
	int i = 0;
	while (i < fieldIndices.length) {
		pcReplaceField(fieldIndices[i]);
		i++;
	}
}


/**
 * Reverse of pcReplaceField: hands the raw field value to the state manager with no access
 * tracking, through the typed provided call that matches the field type. It uses the same index
 * layout, so index 5 provides id.
 */
public void pcProvideField(int fieldIndex) {
	int i = fieldIndex - pcInheritedFieldCount;
	if (i < 0)
		throw new IllegalArgumentException();
	switch (i) {
	case 0:
		pcStateManager.providedStringField(this, fieldIndex, this.cloudId);
		return;
	case 1:
		pcStateManager.providedStringField(this, fieldIndex, this.cloudName);
		return;
	case 2:
		pcStateManager.providedStringField(this, fieldIndex, this.cloudType);
		return;
	case 3:
		pcStateManager.providedObjectField(this, fieldIndex, this.endDateTime);
		return;
	case 4:
		pcStateManager.providedStringField(this, fieldIndex,
				this.globalObjectId);
		return;
	case 5:
		pcStateManager.providedStringField(this, fieldIndex, this.id);
		return;
	case 6:
		pcStateManager.providedIntField(this, fieldIndex, this.meteringInterval);
		return;
	case 7:
		pcStateManager
				.providedObjectField(this, fieldIndex, this.metricValues);
		return;
	case 8:
		pcStateManager.providedStringField(this, fieldIndex, this.objectId);
		return;
	case 9:
		pcStateManager.providedStringField(this, fieldIndex, this.objectType);
		return;
	case 10:
		pcStateManager
				.providedObjectField(this, fieldIndex, this.startDateTime);
		return;
	case 11:
		pcStateManager.providedStringField(this, fieldIndex, this.userId);
		return;
	}
	throw new IllegalArgumentException();
}

/**
 * Stops at the first invalid index, after the earlier fields have been provided.
 */
public void pcProvideFields(int[] fieldIndices) {
	int i = 0;
	while (i < fieldIndices.length) {
		pcProvideField(fieldIndices[i]);
		i++;
	}
}


/**
 * Copies one raw field from another instance by index. References such as the Date values and the
 * metricValues list are shared, not cloned.
 */
protected void pcCopyField(MetricInfoEntity source,
		int fieldIndex) {
	int i = fieldIndex - pcInheritedFieldCount;
	if (i < 0)
		throw new IllegalArgumentException();
	switch (i) {
	case 0:
		this.cloudId = source.cloudId;
		return;
	case 1:
		this.cloudName = source.cloudName;
		return;
	case 2:
		this.cloudType = source.cloudType;
		return;
	case 3:
		this.endDateTime = source.endDateTime;
		return;
	case 4:
		this.globalObjectId = source.globalObjectId;
		return;
	case 5:
		this.id = source.id;
		return;
	case 6:
		this.meteringInterval = source.meteringInterval;
		return;
	case 7:
		this.metricValues = source.metricValues;
		return;
	case 8:
		this.objectId = source.objectId;
		return;
	case 9:
		this.objectType = source.objectType;
		return;
	case 10:
		this.startDateTime = source.startDateTime;
		return;
	case 11:
		this.userId = source.userId;
		return;
	}
	throw new IllegalArgumentException();
}


/**
 * Both instances must share one state manager, else IllegalArgumentException, and that manager
 * must be non-null, else IllegalStateException. So two unmanaged instances pass the first check
 * and then fail the second. A non-MetricInfoEntity argument fails the cast.
 */
public void pcCopyFields(Object other, int[] fieldIndices) {
	MetricInfoEntity entity = (MetricInfoEntity) other;
	if (entity.pcStateManager != pcStateManager)
		throw new IllegalArgumentException();
	if (pcStateManager == null)
		throw new IllegalStateException();
	int i = 0;
	while (i < fieldIndices.length) {
		pcCopyField(entity, fieldIndices[i]);
		i++;
	}
}


/**
 * Returns null when unmanaged, otherwise the state manager's context object.
 */
public Object pcGetGenericContext()
{
    StateManager stateManager = this.pcStateManager;
    if (stateManager == null)
        return null;
    return stateManager.getGenericContext();
}


/**
 * Null when unmanaged, since no state manager holds an identity yet.
 */
public Object pcFetchObjectId() {
	return pcStateManager == null ? null : pcStateManager.fetchObjectId();
}


/**
 * This and the status queries below answer false when no state manager is attached. An unmanaged
 * instance therefore reports neither deleted, new, persistent, transactional nor serializing.
 */
public boolean pcIsDeleted() {
	return pcStateManager == null ? false : pcStateManager.isDeleted();
}


/**
 * Calls RedefinitionHelper.dirtyCheck on the manager before asking isDirty; an unmanaged instance
 * answers false.
 */
public boolean pcIsDirty() {
	if (this.pcStateManager == null) {
		return false;
	}
	StateManager stateManager = this.pcStateManager;
	RedefinitionHelper.dirtyCheck(stateManager);
	return stateManager.isDirty();
}


public boolean pcIsNew() {
	return pcStateManager == null ? false : pcStateManager.isNew();
}


public boolean pcIsPersistent() {
	return pcStateManager == null ? false : pcStateManager.isPersistent();
}


public boolean pcIsTransactional() {
	return pcStateManager == null ? false : pcStateManager.isTransactional();
}


public boolean pcSerializing() {
	return pcStateManager == null ? false : pcStateManager.serializing();
}


/**
 * Marks a field dirty by name; does nothing when unmanaged.
 */
public void pcDirty(String fieldName) {
	if (pcStateManager == null)
		return;
	pcStateManager.dirty(fieldName);
}


public StateManager pcGetStateManager() {
	return pcStateManager;
}


/**
 * The version comes from the state manager, or null when unmanaged.
 */
public Object pcGetVersion() {
	return pcStateManager == null ? null : pcStateManager.getVersion();
}


/**
 * When a manager is already attached, it is asked for the replacement and its return value is
 * stored. Only an unmanaged instance takes the argument as given.
 */
public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
	StateManager current = this.pcStateManager;
	if (current != null) {
		this.pcStateManager = current
				.replaceStateManager(stateManager);
		return;
	}
	this.pcStateManager = stateManager;
}


public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier,
        Object objectId)
{
    throw new InternalException();
}


public void pcCopyKeyFieldsToObjectId(Object objectId) {
	throw new InternalException();
}


/**
 * Stores the StringId key into the consumer under index 5 plus the inherited count, which is the
 * slot of id in pcFieldNames; moving id in that array means changing this 5 as well.
 */
public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer,
		Object objectId) {
	StringId stringId = (StringId) objectId;
	consumer.storeStringField(
			5 + pcInheritedFieldCount, stringId.getId());
}


/**
 * Writes the StringId key straight into id without notifying any state manager.
 */
public void pcCopyKeyFieldsFromObjectId(Object objectId) {
	StringId stringId = (StringId) objectId;
	this.id = stringId.getId();
}


/**
 * Builds a StringId for this class from a key that must be a String, caching the Class in
 * entityClass on first use.
 */
public Object pcNewObjectIdInstance(Object key) {
	return new StringId(
			(com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity.entityClass != null ? com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity.entityClass
					: (com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity.entityClass = class$("com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity"))),
			(String) key);
}


/**
 * Passes the raw id, which is null on an instance whose key has not yet been assigned.
 */
public Object pcNewObjectIdInstance() {
	return new StringId(
			(com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity.entityClass != null ? com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity.entityClass
					: (com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity.entityClass = class$("com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity"))),
			this.id);
}


/**
 * Getter helper pattern shared by every field. Unmanaged, it returns the field as is. Managed, it
 * first calls accessingField with the absolute index, here 0 + 0 = 0, the cloudId slot, and then
 * returns the field.
 */
private static final String pcGetcloudId(MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.cloudId;
	}
	int i = pcInheritedFieldCount + 0;
	stateManager.accessingField(i);
	return entity.cloudId;
}


/**
 * Setter helper pattern. Unmanaged, it assigns directly. Managed, it passes the old and new values
 * to settingStringField and assigns nothing here, so the field changes only through the state
 * manager. The trailing 0 is the same in every setter.
 */
private static final void pcSetcloudId(MetricInfoEntity entity,
		String value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.cloudId = value;
		return;
	}
	stateManager.settingStringField(entity,
			pcInheritedFieldCount + 0, entity.cloudId,
			value, 0);
}


/**
 * Index 1 maps to cloudName in pcFieldNames.
 */
private static final String pcGetcloudName(
		MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.cloudName;
	}
	int i = pcInheritedFieldCount + 1;
	stateManager.accessingField(i);
	return entity.cloudName;
}


private static final void pcSetcloudName(
		MetricInfoEntity entity, String value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.cloudName = value;
		return;
	}
	stateManager.settingStringField(entity,
			pcInheritedFieldCount + 1, entity.cloudName,
			value, 0);
}


/**
 * Index 2 maps to cloudType.
 */
private static final String pcGetcloudType(
		MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.cloudType;
	}
	int i = pcInheritedFieldCount + 2;
	stateManager.accessingField(i);
	return entity.cloudType;
}


private static final void pcSetcloudType(
		MetricInfoEntity entity, String value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.cloudType = value;
		return;
	}
	stateManager.settingStringField(entity,
			pcInheritedFieldCount + 2, entity.cloudType,
			value, 0);
}


/**
 * The Date fields follow the same read pattern; index 3 is endDateTime.
 */
private static final Date pcGetendDateTime(
		MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.endDateTime;
	}
	int i = pcInheritedFieldCount + 3;
	stateManager.accessingField(i);
	return entity.endDateTime;
}


/**
 * Date values go through settingObjectField, and the reference is passed on as given, not copied
 * here.
 */
private static final void pcSetendDateTime(
		MetricInfoEntity entity, Date value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.endDateTime = value;
		return;
	}
	stateManager.settingObjectField(entity,
			pcInheritedFieldCount + 3, entity.endDateTime,
			value, 0);
}


/**
 * Index 4 maps to globalObjectId.
 */
private static final String pcGetglobalObjectId(
		MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.globalObjectId;
	}
	int i = pcInheritedFieldCount + 4;
	stateManager.accessingField(i);
	return entity.globalObjectId;
}


private static final void pcSetglobalObjectId(
		MetricInfoEntity entity, String value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.globalObjectId = value;
		return;
	}
	stateManager.settingStringField(entity,
			pcInheritedFieldCount + 4, entity.globalObjectId,
			value, 0);
}


/**
 * Index 5 is the key slot, the same one pcCopyKeyFieldsFromObjectId uses.
 */
private static final String pcGetid(MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.id;
	}
	int i = pcInheritedFieldCount + 5;
	stateManager.accessingField(i);
	return entity.id;
}


/**
 * Changing the key of a managed instance goes through the state manager like any other field.
 */
private static final void pcSetid(MetricInfoEntity entity,
		String value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.id = value;
		return;
	}
	stateManager.settingStringField(entity,
			pcInheritedFieldCount + 5, entity.id, value,
			0);
}


/**
 * Index 6 is the only primitive field.
 */
private static final int pcGetmeteringInterval(
		MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.meteringInterval;
	}
	int i = pcInheritedFieldCount + 6;
	stateManager.accessingField(i);
	return entity.meteringInterval;
}


/**
 * Uses settingIntField with the int old and new values.
 */
private static final void pcSetmeteringInterval(
		MetricInfoEntity entity, int value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.meteringInterval = value;
		return;
	}
	stateManager.settingIntField(entity,
			pcInheritedFieldCount + 6, entity.meteringInterval,
			value, 0);
}


/**
 * Returns the list reference itself, which callers may change in place, as addMetricValue does.
 */
private static final List pcGetmetricValues(
		MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.metricValues;
	}
	int i = pcInheritedFieldCount + 7;
	stateManager.accessingField(i);
	return entity.metricValues;
}


/**
 * Replacing the whole list goes through settingObjectField at index 7; changing the old list in
 * place does not pass through here.
 */
private static final void pcSetmetricValues(
		MetricInfoEntity entity, List value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.metricValues = value;
		return;
	}
	stateManager.settingObjectField(entity,
			pcInheritedFieldCount + 7, entity.metricValues,
			value, 0);
}


/**
 * Index 8 maps to objectId.
 */
private static final String pcGetobjectId(
		MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.objectId;
	}
	int i = pcInheritedFieldCount + 8;
	stateManager.accessingField(i);
	return entity.objectId;
}


private static final void pcSetobjectId(
		MetricInfoEntity entity, String value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.objectId = value;
		return;
	}
	stateManager.settingStringField(entity,
			pcInheritedFieldCount + 8, entity.objectId,
			value, 0);
}


/**
 * Index 9 maps to objectType.
 */
private static final String pcGetobjectType(
		MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.objectType;
	}
	int i = pcInheritedFieldCount + 9;
	stateManager.accessingField(i);
	return entity.objectType;
}


private static final void pcSetobjectType(
		MetricInfoEntity entity, String value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.objectType = value;
		return;
	}
	stateManager.settingStringField(entity,
			pcInheritedFieldCount + 9, entity.objectType,
			value, 0);
}


/**
 * Index 10 maps to startDateTime.
 */
private static final Date pcGetstartDateTime(
		MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.startDateTime;
	}
	int i = pcInheritedFieldCount + 10;
	stateManager.accessingField(i);
	return entity.startDateTime;
}


private static final void pcSetstartDateTime(
		MetricInfoEntity entity, Date value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.startDateTime = value;
		return;
	}
	stateManager.settingObjectField(entity,
			pcInheritedFieldCount + 10, entity.startDateTime,
			value, 0);
}


/**
 * Index 11, the last slot, maps to userId.
 */
private static final String pcGetuserId(MetricInfoEntity entity) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		return entity.userId;
	}
	int i = pcInheritedFieldCount + 11;
	stateManager.accessingField(i);
	return entity.userId;
}


private static final void pcSetuserId(MetricInfoEntity entity,
		String value) {
	StateManager stateManager = entity.pcStateManager;
	if (stateManager == null) {
		entity.userId = value;
		return;
	}
	stateManager.settingStringField(entity,
			pcInheritedFieldCount + 11, entity.userId,
			value, 0);
}


/**
 * Three-valued answer. A managed instance returns its manager's isDetached. An unmanaged one
 * returns TRUE when it holds a detached state other than DESERIALIZED, or TRUE when id is non-null
 * and non-empty. Otherwise it returns null, because pcisDetachedStateDefinitive returns false. For
 * example, an unmanaged instance with id "a1" and no detached state gives TRUE; one with a null id
 * gives null.
 */
public Boolean pcIsDetached()
{
    if (this.pcStateManager != null)
    {
        if (this.pcStateManager.isDetached())
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
    if ((pcGetDetachedState() != null)
            && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
        return Boolean.TRUE;
    if (this.id != null && !"".equals(this.id))
    {
        return Boolean.TRUE;
    }
    if (!pcisDetachedStateDefinitive())
        return null;
    return Boolean.FALSE;
}


private boolean pcisDetachedStateDefinitive()
{
    return false;
}


/**
 * Raw holder for the detached state, read by pcIsDetached through this getter.
 */
public Object pcGetDetachedState()
{
    return this.pcDetachedState;
}


public void pcSetDetachedState(Object detachedState)
{
    this.pcDetachedState = detachedState;
}
// Registers the field metadata of this class with OpenJPA
static
{
	// This order fixes the index of every field used by the switches and helpers above; for
	// example meteringInterval sits at index 6.
	pcFieldNames = new String[] { "cloudId", "cloudName", "cloudType",
			"endDateTime", "globalObjectId", "id", "meteringInterval",
			"metricValues", "objectId", "objectType", "startDateTime",
			"userId" };

	// One type per name in the same order; Integer.TYPE is int.class, for meteringInterval.
	pcFieldTypes = new Class[] {
			stringClass != null ? stringClass
					: (stringClass = class$("java.lang.String")),
			stringClass != null ? stringClass
					: (stringClass = class$("java.lang.String")),
			stringClass != null ? stringClass
					: (stringClass = class$("java.lang.String")),
			dateClass != null ? dateClass
					: (dateClass = class$("java.util.Date")),
			stringClass != null ? stringClass
					: (stringClass = class$("java.lang.String")),
			stringClass != null ? stringClass
					: (stringClass = class$("java.lang.String")),
			Integer.TYPE,
			listClass != null ? listClass
					: (listClass = class$("java.util.List")),
			stringClass != null ? stringClass
					: (stringClass = class$("java.lang.String")),
			stringClass != null ? stringClass
					: (stringClass = class$("java.lang.String")),
			dateClass != null ? dateClass
					: (dateClass = class$("java.util.Date")),
			stringClass != null ? stringClass
					: (stringClass = class$("java.lang.String")) };

	// One flag per field in the same order; only the metricValues entry differs from the rest.
	pcFieldFlags = new byte[] { 26, 26, 26, 26, 26, 26, 26, 5, 26, 26, 26, 26 };

	// Registers this class along with a prototype instance built while the class initializes. The
	// prototype runs the field initializer, so its metricValues is an empty list.
	PCRegistry.register(
			(com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity.entityClass != null ? com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity.entityClass
					: (com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity.entityClass = class$("com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity"))),
			pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
			"MetricInfoEntity", new MetricInfoEntity());
}
/**
 * Transient, so neither the attached manager nor the detached state is part of Java serialization;
 * a null manager means unmanaged throughout this class.
 */
protected transient StateManager pcStateManager;
private transient Object pcDetachedState;
	
}
