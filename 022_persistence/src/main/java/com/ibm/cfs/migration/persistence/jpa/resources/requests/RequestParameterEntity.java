/*
 * Stores a request parameter as a name and value string pair keyed by a string id, and implements
 * OpenJPA's PersistenceCapable contract so an attached StateManager can observe and fill its
 * fields. The public getters and setters go through private static pcGet and pcSet helpers. With
 * no state manager, these helpers read or write the field directly; otherwise they report the read
 * or write to the manager first. Fields are addressed by index: 0 is id, 1 is name and 2 is value,
 * each offset by pcInheritedFieldCount. That order must match pcFieldNames, pcFieldTypes and every
 * switch below. The static initializer registers this metadata with PCRegistry when the class is
 * initialized.
 */
package com.ibm.cfs.migration.persistence.jpa.resources.requests;

import javax.persistence.Basic;
import javax.persistence.Column;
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
 * A RequestParameterEntity represents a parameter of a request resource in the datastore.
 */
@Entity
public class RequestParameterEntity implements PersistenceCapable
{

    /**
     * Primary key with GenerationType.AUTO, which leaves the generator choice to the provider;
     * pcNewObjectIdInstance wraps this value in a StringId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private String id;

    /**
     * Mapped as a non-nullable column, so a null name is rejected when the row is written.
     */
    @Basic
    @Column(nullable = false)
    private String name;

    /**
     * Non-nullable column as well, so a null value is rejected when the row is written.
     */
    @Basic
    @Column(nullable = false)
    private String value;

    public String getId() {
		// Reads through pcGetid so an attached state manager sees the access before the field is
		// returned; reading this.id directly would skip that notification.
		return pcGetid(this);
	}

	public void setId(String value) {
		// Writes through pcSetid so a managed instance hands the change to its state manager
		// instead of assigning the field unseen.
		pcSetid(this, value);
	}

	/**
     * Gets the name of the parameter.
     * @return The name of the parameter.
     */
    public String getName() {
        return pcGetname(this);
    }

    /**
     * Sets the name of the parameter.
     * @param value The name of the parameter.
     */
    public void setName(String value) {
        pcSetname(this, value);
    }

    /**
     * Gets the value of the parameter.
     * @return The value of the parameter.
     */
    public String getValue() {
        return pcGetvalue(this);
    }

    /**
     * Sets the value of the parameter.
     * @param value The value of the parameter.
     */
    public void setValue(String value) {
        pcSetvalue(this, value);
    } 
	/**
	 * Count of managed fields declared by superclasses; zero here because pcPCSuperclass is null,
	 * so absolute field indexes equal local ones.
	 */
	private static int pcInheritedFieldCount = 0;
    /**
     * Field names in index order; each position must agree with the case numbers in
     * pcReplaceField, pcProvideField and pcCopyField.
     */
    private static String[] pcFieldNames = new String[]
	{
				"id", "name", "value",
    };
    /**
     * All three entries are String, and each one reuses the cached stringClass, which loadClass
     * fills on first use.
     */
    private static Class[] pcFieldTypes = new Class[]{
        (RequestParameterEntity.stringClass != null)?RequestParameterEntity.stringClass:(RequestParameterEntity.stringClass = RequestParameterEntity.loadClass("java.lang.String")), (RequestParameterEntity.stringClass != null)?RequestParameterEntity.stringClass:(RequestParameterEntity.stringClass = RequestParameterEntity.loadClass("java.lang.String")), (RequestParameterEntity.stringClass != null)?RequestParameterEntity.stringClass:(RequestParameterEntity.stringClass = RequestParameterEntity.loadClass("java.lang.String"))
    };
    private static byte[] pcFieldFlags = new byte[]{
        26, 26, 26
    };
    private static Class pcPCSuperclass = null;
    /**
     * Null while the instance is unmanaged; most status queries then return false or null, and the
     * accessors work on the fields directly.
     */
    protected transient StateManager pcStateManager;
    static Class stringClass;
    static Class entityClass;
    static
    {
        // Hands the names, types, flags, superclass, the alias RequestParameterEntity and a
        // prototype instance to PCRegistry; entityClass is loaded here if it is not yet cached.
        PCRegistry.register((RequestParameterEntity.entityClass != null)?RequestParameterEntity.entityClass:(RequestParameterEntity.entityClass = RequestParameterEntity.loadClass("com.ibm.cfs.migration.persistence.jpa.resources.requests.RequestParameterEntity")), RequestParameterEntity.pcFieldNames, RequestParameterEntity.pcFieldTypes, RequestParameterEntity.pcFieldFlags, RequestParameterEntity.pcPCSuperclass, "RequestParameterEntity", new RequestParameterEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError, so the call can sit
     * in static initializers and field expressions that cannot throw checked exceptions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Nulls all three managed fields; the pcNewInstance methods call it only when clearFields is
     * true.
     */
    protected void pcClearFields() {
        this.id = null;
        this.name = null;
        this.value = null;
    }

    /**
     * Builds a fresh instance bound to stateManager and takes its id from objectId; objectId must
     * be a StringId, or the cast in pcCopyKeyFieldsFromObjectId throws ClassCastException.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        RequestParameterEntity entity = new RequestParameterEntity();
        if (clearFields) {
            entity.pcClearFields();
        }
        entity.pcStateManager = stateManager;
        entity.pcCopyKeyFieldsFromObjectId(objectId);
        return entity;
    }

    /**
     * Same as the overload above but leaves id untouched, so without clearFields the new instance
     * keeps its constructor defaults.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        RequestParameterEntity entity = new RequestParameterEntity();
        if (clearFields) {
            entity.pcClearFields();
        }
        entity.pcStateManager = stateManager;
        return entity;
    }

    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    /**
     * Pulls one field's value from the state manager and stores it. For example, index 1 minus the
     * inherited count of 0 gives 1, which selects name, while 3 or a negative index throws
     * IllegalArgumentException. pcStateManager must be non-null.
     */
    public void pcReplaceField(int fieldIndex) {
        int i = fieldIndex - RequestParameterEntity.pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                this.id = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 1:
                this.name = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 2:
                this.value = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Applies pcReplaceField to each index in order; an invalid index stops the loop with the
     * earlier fields already replaced.
     */
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; ++i)
            pcReplaceField(fieldIndices[i]);
    }

    /**
     * The reverse of pcReplaceField: it pushes the field's current value to the state manager,
     * using the same index mapping and the same IllegalArgumentException on bad indexes.
     */
    public void pcProvideField(int fieldIndex) {
        int i = fieldIndex - RequestParameterEntity.pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                this.pcStateManager.providedStringField(this, fieldIndex, this.id);
                return;
            case 1:
                this.pcStateManager.providedStringField(this, fieldIndex, this.name);
                return;
            case 2:
                this.pcStateManager.providedStringField(this, fieldIndex, this.value);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; ++i)
            pcProvideField(fieldIndices[i]);
    }

    /**
     * Copies one field straight from source without notifying any state manager, using the same
     * index mapping as pcReplaceField.
     */
    protected void pcCopyField(RequestParameterEntity source, int fieldIndex) {
        int i = fieldIndex - RequestParameterEntity.pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                this.id = source.id;
                return;
            case 1:
                this.name = source.name;
                return;
            case 2:
                this.value = source.value;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Copies only between instances that share one non-null state manager; a source of another
     * class fails the cast with ClassCastException before the checks run.
     */
    public void pcCopyFields(Object sourceObject, int[] fieldIndices) {
        RequestParameterEntity source = (RequestParameterEntity)sourceObject;
        if (source.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; ++i)
            pcCopyField(source, fieldIndices[i]);
    }

    public Object pcGetGenericContext() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        }
        StateManager stateManager = this.pcStateManager;
        // dirtyCheck is run on the manager before isDirty is read, so the answer reflects that
        // check.
        RedefinitionHelper.dirtyCheck(stateManager);
        return stateManager.isDirty();
    }

    public boolean pcIsNew() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.serializing();
    }

    public void pcDirty(String fieldName) {
        if (this.pcStateManager == null) {
            return;
        }
        this.pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getVersion();
    }

    /**
     * An instance that is already managed asks its current manager which manager to keep; only an
     * unmanaged instance takes the argument directly.
     */
    public void pcReplaceStateManager(StateManager stateManager)
            throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
        }
        else {
            this.pcStateManager = stateManager;
        }
    }

    /**
     * Both overloads that copy the key into an object id throw InternalException;
     * pcNewObjectIdInstance builds the StringId from this.id on its own.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object objectId) {
        throw new InternalException();
    }

    /**
     * Hands the StringId's string to the consumer as field index 0, the id slot.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
        StringId stringId = (StringId)objectId;
        consumer.storeStringField(0 + RequestParameterEntity.pcInheritedFieldCount, stringId.getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object objectId) {
        this.id = ((StringId)objectId).getId();
    }

    /**
     * Wraps an external key in a StringId for this class; the key must be a String or the cast
     * fails.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new StringId((RequestParameterEntity.entityClass != null)?RequestParameterEntity.entityClass:(RequestParameterEntity.entityClass = RequestParameterEntity.loadClass("com.ibm.cfs.migration.persistence.jpa.resources.requests.RequestParameterEntity")), (String)key);
    }

    public Object pcNewObjectIdInstance() {
        return new StringId((RequestParameterEntity.entityClass != null)?RequestParameterEntity.entityClass:(RequestParameterEntity.entityClass = RequestParameterEntity.loadClass("com.ibm.cfs.migration.persistence.jpa.resources.requests.RequestParameterEntity")), this.id);
    }

    private static final String pcGetid(RequestParameterEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.id;
        }
        // Index 0 plus the inherited count addresses id; accessingField is called before the field
        // is returned, so the manager sees each managed read.
        int i = 0 + RequestParameterEntity.pcInheritedFieldCount;
        entity.pcStateManager.accessingField(i);
        return entity.id;
    }

    private static final void pcSetid(RequestParameterEntity entity, String newValue) {
        if (entity.pcStateManager == null) {
            entity.id = newValue;
            return;
        }
        // When managed, the old and new values go to the manager and this method does not assign
        // entity.id itself.
        entity.pcStateManager.settingStringField(entity, 0 + RequestParameterEntity.pcInheritedFieldCount, entity.id, newValue, 0);
    }

    private static final String pcGetname(RequestParameterEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.name;
        }
        // Index 1 addresses name, matching pcFieldNames and the switch cases.
        int i = 1 + RequestParameterEntity.pcInheritedFieldCount;
        entity.pcStateManager.accessingField(i);
        return entity.name;
    }

    private static final void pcSetname(RequestParameterEntity entity, String newValue) {
        if (entity.pcStateManager == null) {
            entity.name = newValue;
            return;
        }
        // When managed, the field assignment is left to the manager, as in pcSetid.
        entity.pcStateManager.settingStringField(entity, 1 + RequestParameterEntity.pcInheritedFieldCount, entity.name, newValue, 0);
    }

    private static final String pcGetvalue(RequestParameterEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.value;
        }
        // Index 2 addresses value, matching pcFieldNames and the switch cases.
        int i = 2 + RequestParameterEntity.pcInheritedFieldCount;
        entity.pcStateManager.accessingField(i);
        return entity.value;
    }

    private static final void pcSetvalue(RequestParameterEntity entity, String newValue) {
        if (entity.pcStateManager == null) {
            entity.value = newValue;
            return;
        }
        // When managed, the field assignment is left to the manager, as in pcSetid.
        entity.pcStateManager.settingStringField(entity, 2 + RequestParameterEntity.pcInheritedFieldCount, entity.value, newValue, 0);
    }

    /**
     * Without a manager, two things count as detached: a stored detached state other than
     * DESERIALIZED, or a non-empty id. For example, an id of null or an empty string with no
     * detached state yields null, meaning unknown, because pcisDetachedStateDefinitive returns
     * false.
     */
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            if (this.pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        if ((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
        {
            return Boolean.TRUE;
        }
        if ((this.id != null) && (!"".equals(this.id)))
        {
            return Boolean.TRUE;
        }
        if (!(pcisDetachedStateDefinitive())) {
            return null;
        }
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
    /**
     * Holds the object returned by pcGetDetachedState and checked in pcIsDetached; it is
     * transient, so Java serialization does not write it.
     */
    private transient Object pcDetachedState;
}
