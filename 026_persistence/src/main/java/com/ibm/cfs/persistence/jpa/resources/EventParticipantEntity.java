/*
 * Maps a participant resource, identified by the pair of resource id and type plus a display name,
 * to an OpenJPA persistent entity. Application code reads and writes the three fields through the
 * Resource getters and the setters. These touch the fields directly while no StateManager is
 * attached, and otherwise route every read and write through it so the persistence layer sees each
 * access. The runtime drives everything else by field index, with 0 for name, 1 for resourceId and
 * 2 for type, the order of pcFieldNames: it supplies, replaces and copies values, and moves the
 * two key fields into and out of an ObjectId wrapping an EventParticipantPrimaryKey. Equality and
 * hashing use all three fields, and loading the class registers it with PCRegistry.
 */
package com.ibm.cfs.persistence.jpa.resources;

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
 * A representation of the event participant information. The EventParticipant
 * is the Entity representation of the Resource object
 */
@Entity
@IdClass(EventParticipantPrimaryKey.class)
public class EventParticipantEntity implements Resource, PersistenceCapable {

    /**
     * resourceId and type together form the composite key; the pcCopyKeyFields methods look up
     * fields named resourceId and type on EventParticipantPrimaryKey by reflection, so the key
     * class must keep those names.
     */
    @Id
    @Basic
    private String resourceId;

    @Id
    @Basic
    private String type;

    /**
     * name is not part of the key, so the same resourceId and type pair cannot appear twice even
     * with different names.
     */
    @Basic
    @Column (length=256)
    private String name;

    /**
     * Empty constructor for JPA
     */
    public EventParticipantEntity() {
        // Leaves all three fields null; pcNewInstance and pcRegisterClass also rely on this
        // constructor.
        super();
    }

    /**
     * Constructor initializes all of the properties
     * @param type
     * @param name
     * @param id
     */
    public EventParticipantEntity(String type, String name, String id) {
        // Fields are assigned directly because a new object has no state manager yet; note the
        // argument order is type, name, id.
        this.type = type;
        this.name = name;
        this.resourceId = id;

    }

    /**
     * Copies type, name and id from any Resource; a null participant throws NullPointerException.
     */
    public EventParticipantEntity(Resource participant) {
        this.type = participant.getResourceType();
        this.name = participant.getName();
        this.resourceId = participant.getId();
    }

    public void setId(String id) {
        // Routed through pcSetresourceId so that on a managed entity the change is reported to the
        // state manager instead of written straight to the field.
        pcSetresourceId(this, id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {
        // On a managed entity the read first notifies the state manager through pcGetresourceId.
        return pcGetresourceId(this);
    }

    public void setName(String name) {
        pcSetname(this, name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return pcGetname(this);
    }


    @Override
    public String getResourceType() {
        return pcGettype(this);
    }

    public void setResourceType(String type) {
        pcSettype(this, type);
    }

    /**
     * Determine if the resource and participant specify the same underlying resource
     * @param participant
     */
    public boolean equals(EventParticipantEntity participant) {

        // Compares type, name and id in that order. Any null value on this entity, or a null
        // participant, throws NullPointerException. equals(Object) below hands other entities here.
        boolean same = false;
        // Are these two entities pointing at the same resource
        if ((this.getResourceType().equals(participant.getResourceType())) &&
        (this.getName().equals(participant.getName())) &&
        (this.getId().equals(participant.getId()))) {
            same = true;
        }
        return same;
    }

    @Override
    public boolean equals(Object other) {
        // A null or non-entity argument yields false without reaching the typed overload; an
        // entity argument with null fields can still throw there.
        return other instanceof EventParticipantEntity && equals((EventParticipantEntity) other);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping equal entities at equal hashes; for type
        // room, name Lobby and id r1 it hashes the string room|Lobby|r1, and null fields become
        // the text null rather than throwing.
        return (getResourceType() + "|" + getName() + "|" + getId()).hashCode();
    }

    /**
     * Builds a string from the id, type and name of this participant.
     */
    @Override
    public String toString() {

        // Null fields print as null because string concatenation converts them.
        return "[id=" + this.getId() + " type=" + this.getResourceType() +
                     " name=" + this.getName() + "]";
    }




    /**
     * These Class references start null and are filled on first use by the null-check-then-assign
     * pattern around classForName, then reused.
     */
    static Class stringClass;
    static Class entityClass;
    static Class primaryKeyClass;
    /**
     * Null means the entity is unmanaged, in which case every accessor reads or writes the raw
     * field; transient keeps it out of Java serialization.
     */
    protected transient StateManager pcStateManager;
    /**
     * Never assigned here, so it keeps its default of zero and absolute field indexes equal the
     * relative ones.
     */
    private static int pcInheritedFieldCount;
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    /**
     * Stays null, so registration passes no persistent superclass.
     */
    private static Class pcPCSuperclass;
    /**
     * Read by pcIsDetached when no state manager is attached; transient like the state manager.
     */
    private transient Object pcDetachedState;

    static void pcRegisterClass() {
        // Needs pcFieldNames, pcFieldTypes and pcFieldFlags already filled, which the static
        // initializer guarantees by calling this last.
        PCRegistry.register(entityClass != null ? entityClass : (entityClass = classForName("com.ibm.cfs.persistence.jpa.resources.EventParticipantEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "EventParticipantEntity", new EventParticipantEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so static initializers and the inline
            // class lookups need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Runs only when a caller of pcNewInstance passes clearFields as true.
     */
    protected void pcClearFields() {
        this.name = null;
        this.resourceId = null;
        this.type = null;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        EventParticipantEntity entity = new EventParticipantEntity();
        if(clearFields) {
            entity.pcClearFields();
        }

        entity.pcStateManager = stateManager;
        // Runs after the state manager is set, so resourceId and type come from the id while name
        // stays as the constructor left it.
        entity.pcCopyKeyFieldsFromObjectId(objectId);
        return entity;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        EventParticipantEntity entity = new EventParticipantEntity();
        if(clearFields) {
            entity.pcClearFields();
        }

        entity.pcStateManager = stateManager;
        return entity;
    }

    protected static int pcGetManagedFieldCount() {
        // Must match the length of pcFieldNames and the cases 0 to 2 in the index switches.
        return 3;
    }

    public void pcReplaceField(int fieldIndex) {
        // Example: fieldIndex 2 with zero inherited fields gives relative index 2, the type field;
        // a negative index or one above 2 throws IllegalArgumentException.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if(relativeIndex < 0) {
            throw new IllegalArgumentException();
        } else {
            switch(relativeIndex) {
                case 0:
                    // The state manager supplies the new value; this callback is how values passed
                    // to settingStringField by the setters reach the field.
                    this.name = this.pcStateManager.replaceStringField(this, fieldIndex);
                    return;
                case 1:
                    this.resourceId = this.pcStateManager.replaceStringField(this, fieldIndex);
                    return;
                case 2:
                    this.type = this.pcStateManager.replaceStringField(this, fieldIndex);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public void pcReplaceFields(int[] fieldIndices) {
        int i = 0;

        // An invalid index throws partway through, leaving the earlier fields already replaced.
        while(i < fieldIndices.length) {
            this.pcReplaceField(fieldIndices[i]);
            ++i;
        }

    }

    public void pcProvideField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if(relativeIndex < 0) {
            throw new IllegalArgumentException();
        } else {
            switch(relativeIndex) {
                case 0:
                    // Hands the raw field value to the state manager without calling
                    // accessingField, unlike the getters.
                    this.pcStateManager.providedStringField(this, fieldIndex, this.name);
                    return;
                case 1:
                    this.pcStateManager.providedStringField(this, fieldIndex, this.resourceId);
                    return;
                case 2:
                    this.pcStateManager.providedStringField(this, fieldIndex, this.type);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public void pcProvideFields(int[] fieldIndices) {
        int i = 0;

        while(i < fieldIndices.length) {
            this.pcProvideField(fieldIndices[i]);
            ++i;
        }

    }

    protected void pcCopyField(EventParticipantEntity source, int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if(relativeIndex < 0) {
            throw new IllegalArgumentException();
        } else {
            switch(relativeIndex) {
                case 0:
                    // Copies the raw field of another instance with no state manager notification.
                    this.name = source.name;
                    return;
                case 1:
                    this.resourceId = source.resourceId;
                    return;
                case 2:
                    this.type = source.type;
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public void pcCopyFields(Object other, int[] fieldIndices) {
        // A non-entity argument fails here with ClassCastException before the state manager checks
        // run.
        EventParticipantEntity source = (EventParticipantEntity)other;
        // Both instances must share one state manager, and it must not be null, before any field
        // is copied.
        if(source.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        } else if(this.pcStateManager == null) {
            throw new IllegalStateException();
        } else {
            for(int i = 0; i < fieldIndices.length; ++i) {
                this.pcCopyField(source, fieldIndices[i]);
            }

        }
    }

    public Object pcGetGenericContext() {
        // This and the following state queries answer null or false when the entity is unmanaged.
        return this.pcStateManager == null?null:this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        return this.pcStateManager == null?null:this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        return this.pcStateManager == null?false:this.pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        if(this.pcStateManager == null) {
            return false;
        } else {
            StateManager stateManager = this.pcStateManager;
            // dirtyCheck runs before asking isDirty so the answer reflects current field values.
            RedefinitionHelper.dirtyCheck(stateManager);
            return stateManager.isDirty();
        }
    }

    public boolean pcIsNew() {
        return this.pcStateManager == null?false:this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        return this.pcStateManager == null?false:this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        return this.pcStateManager == null?false:this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        return this.pcStateManager == null?false:this.pcStateManager.serializing();
    }

    public void pcDirty(String fieldName) {
        // Does nothing when unmanaged.
        if(this.pcStateManager != null) {
            this.pcStateManager.dirty(fieldName);
        }
    }

    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        return this.pcStateManager == null?null:this.pcStateManager.getVersion();
    }

    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
        if(this.pcStateManager != null) {
            // An existing manager decides what replaces it; only an unmanaged entity takes the new
            // one directly.
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
        } else {
            this.pcStateManager = stateManager;
        }
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
        // The id must be an ObjectId wrapping an EventParticipantPrimaryKey, or the casts throw
        // ClassCastException; name, index 0, is never copied.
        EventParticipantPrimaryKey key = (EventParticipantPrimaryKey)((ObjectId)objectId).getId();
        int inheritedFieldCount = pcInheritedFieldCount;
        // Index offset 1 is resourceId and offset 2 is type, matching the order in pcFieldNames.
        Reflection.set(key, Reflection.findField(primaryKeyClass != null ? primaryKeyClass : (primaryKeyClass = classForName("com.ibm.cfs.persistence.jpa.resources.EventParticipantPrimaryKey")), "resourceId", true), supplier.fetchStringField(inheritedFieldCount + 1));
        Reflection.set(key, Reflection.findField(primaryKeyClass != null?primaryKeyClass:(primaryKeyClass = classForName("com.ibm.cfs.persistence.jpa.resources.EventParticipantPrimaryKey")), "type", true), supplier.fetchStringField(inheritedFieldCount + 2));
    }

    public void pcCopyKeyFieldsToObjectId(Object objectId) {
        EventParticipantPrimaryKey key = (EventParticipantPrimaryKey)((ObjectId)objectId).getId();
        // Reads this entity's raw fields directly, so no access is reported to the state manager.
        Reflection.set(key, Reflection.findField(primaryKeyClass != null ? primaryKeyClass : (primaryKeyClass = classForName("com.ibm.cfs.persistence.jpa.resources.EventParticipantPrimaryKey")), "resourceId", true), this.resourceId);
        Reflection.set(key, Reflection.findField(primaryKeyClass != null?primaryKeyClass:(primaryKeyClass = classForName("com.ibm.cfs.persistence.jpa.resources.EventParticipantPrimaryKey")), "type", true), this.type);
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
        EventParticipantPrimaryKey key = (EventParticipantPrimaryKey)((ObjectId)objectId).getId();
        // The consumer receives the key values at the same indices 1 and 2 that pcReplaceField
        // uses for resourceId and type.
        consumer.storeStringField(pcInheritedFieldCount + 1, (String)Reflection.get(key, Reflection.findField(primaryKeyClass != null ? primaryKeyClass : (primaryKeyClass = classForName("com.ibm.cfs.persistence.jpa.resources.EventParticipantPrimaryKey")), "resourceId", true)));
        consumer.storeStringField(pcInheritedFieldCount + 2, (String)Reflection.get(key, Reflection.findField(primaryKeyClass != null ? primaryKeyClass : (primaryKeyClass = classForName("com.ibm.cfs.persistence.jpa.resources.EventParticipantPrimaryKey")), "type", true)));
    }

    public void pcCopyKeyFieldsFromObjectId(Object objectId) {
        EventParticipantPrimaryKey key = (EventParticipantPrimaryKey)((ObjectId)objectId).getId();
        // Assigns the fields directly, bypassing the state manager; pcNewInstance calls this right
        // after setting it.
        this.resourceId = (String)Reflection.get(key, Reflection.findField(primaryKeyClass != null ? primaryKeyClass : (primaryKeyClass = classForName("com.ibm.cfs.persistence.jpa.resources.EventParticipantPrimaryKey")), "resourceId", true));
        this.type = (String)Reflection.get(key, Reflection.findField(primaryKeyClass != null?primaryKeyClass:(primaryKeyClass = classForName("com.ibm.cfs.persistence.jpa.resources.EventParticipantPrimaryKey")), "type", true));
    }

    public Object pcNewObjectIdInstance(Object objectId) {
        // Throws for any argument, so an id can be made only through the no-argument overload.
        throw new IllegalArgumentException("The id type \"class com.ibm.cfs.persistence.jpa.resources.EventParticipantPrimaryKey\" specified by persistent type \"class com.ibm.cfs.persistence.jpa.resources.EventParticipantEntity\" does not have a public class com.ibm.cfs.persistence.jpa.resources.EventParticipantPrimaryKey(String) or class com.ibm.cfs.persistence.jpa.resources.EventParticipantPrimaryKey(Class, String) constructor.");
    }

    public Object pcNewObjectIdInstance() {
        // Wraps an empty primary key whose fields are filled afterwards by
        // pcCopyKeyFieldsToObjectId.
        return new ObjectId(entityClass != null ? entityClass : (entityClass = classForName("com.ibm.cfs.persistence.jpa.resources.EventParticipantEntity")), new EventParticipantPrimaryKey());
    }

    private static final String pcGetname(EventParticipantEntity entity) {
        if(entity.pcStateManager == null) {
            return entity.name;
        } else {
            int fieldIndex = pcInheritedFieldCount + 0;
            // Notifies the state manager before the field is returned, giving it the chance to
            // load the value first.
            entity.pcStateManager.accessingField(fieldIndex);
            return entity.name;
        }
    }

    private static final void pcSetname(EventParticipantEntity entity, String name) {
        if(entity.pcStateManager == null) {
            entity.name = name;
        } else {
            // Passes both old and new value; the field is not assigned here, and the new value
            // arrives through pcReplaceField.
            entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 0, entity.name, name, 0);
        }
    }

    private static final String pcGetresourceId(EventParticipantEntity entity) {
        if(entity.pcStateManager == null) {
            return entity.resourceId;
        } else {
            int fieldIndex = pcInheritedFieldCount + 1;
            entity.pcStateManager.accessingField(fieldIndex);
            return entity.resourceId;
        }
    }

    private static final void pcSetresourceId(EventParticipantEntity entity, String resourceId) {
        if(entity.pcStateManager == null) {
            entity.resourceId = resourceId;
        } else {
            entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 1, entity.resourceId, resourceId, 0);
        }
    }

    private static final String pcGettype(EventParticipantEntity entity) {
        if(entity.pcStateManager == null) {
            return entity.type;
        } else {
            int fieldIndex = pcInheritedFieldCount + 2;
            entity.pcStateManager.accessingField(fieldIndex);
            return entity.type;
        }
    }

    private static final void pcSettype(EventParticipantEntity entity, String type) {
        if(entity.pcStateManager == null) {
            entity.type = type;
        } else {
            entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 2, entity.type, type, 0);
        }
    }

    /**
     * Answers in three steps: the state manager decides if present; otherwise a non-null detached
     * state other than DESERIALIZED means TRUE; otherwise the result is null, since
     * pcisDetachedStateDefinitive returns false, so a freshly constructed entity reports null
     * rather than FALSE.
     */
    public Boolean pcIsDetached() {
        if(this.pcStateManager != null) {
            return this.pcStateManager.isDetached()?Boolean.TRUE:Boolean.FALSE;
        } else if(this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        } else {
            return !this.pcisDetachedStateDefinitive()?null:Boolean.FALSE;
        }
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

    static {
        // Array positions define the field indexes used throughout: name 0, resourceId 1, type 2.
        pcFieldNames = new String[]{"name", "resourceId", "type"};
        pcFieldTypes = new Class[]{stringClass != null?stringClass:(stringClass = classForName("java.lang.String")), stringClass != null?stringClass:(stringClass = classForName("java.lang.String")), stringClass != null?stringClass:(stringClass = classForName("java.lang.String"))};
        pcFieldFlags = new byte[]{26, 26, 26};
        // Registration runs last because it reads the arrays filled above.
        pcRegisterClass();
    }
}
