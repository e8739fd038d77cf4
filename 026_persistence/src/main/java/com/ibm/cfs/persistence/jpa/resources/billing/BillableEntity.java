/*
 * Maps the resource a bill is for to the database, with its name, two type texts and the buyer's
 * id, all held as Strings. It implements OpenJPA's PersistenceCapable contract so a StateManager
 * can manage it. Reads and writes pass from the public accessors to private static pcGet and pcSet
 * methods, which skip the StateManager only when none is attached. Because all five fields are
 * Strings, each index switch uses the String variants of the StateManager calls. Field indexes are
 * buyer 0, id 1, name 2, resourceType 3 and type 4; every switch, every accessor and key slot 1
 * rely on that order.
 */
package com.ibm.cfs.persistence.jpa.resources.billing;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.util.StringId;

/**
 * The resource a bill is for, with the id of the user who buys it.
 */
@Entity
public class BillableEntity implements PersistenceCapable {

    @Id
    private String id;

    @Basic
    private String name;

    @Basic
    private String type;

    /**
     * resourceType and type are stored as separate columns; nothing here ties one to the other.
     */
    @Basic
    private String resourceType;

    /**
     * Holds the buyer as plain text, not a relation, so no cascade applies to it.
     */
    @Basic
    private String buyer;

    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    public String getName() {
        return pcGetname(this);
    }

    public void setName(String name) {
        pcSetname(this, name);
    }

    public String getType() {
        return pcGettype(this);
    }

    public void setType(String type) {
        pcSettype(this, type);
    }

    public String getResourceType() {
        return pcGetresourceType(this);
    }

    public void setResourceType(String resourceType) {
        pcSetresourceType(this, resourceType);
    }

    public String getBuyer() {
        return pcGetbuyer(this);
    }

    public void setBuyer(String buyer) {
        pcSetbuyer(this, buyer);
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    /**
     * Same ordering rule as in the bill: buyer sorts first, so id sits at index 1, the slot
     * pcCopyKeyFieldsFromObjectId writes.
     */
    private static String[] pcFieldNames = { "buyer", "id", "name", "resourceType", "type" };
    /**
     * All String, matching the replaceStringField and providedStringField calls below.
     */
    private static Class[] pcFieldTypes = { String.class, String.class, String.class, String.class, String.class };
    private static byte[] pcFieldFlags = { 26, 26, 26, 26, 26 };
    private static Class pcPCSuperclass = null;
    /**
     * Null when unmanaged; the accessors then fall back to direct field access, and the status
     * queries to fixed answers.
     */
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    static {
        // Registers the metadata under alias BillableEntity when the class loads. The arrays are
        // already set by then because their declarations come first.
        PCRegistry.register(BillableEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "BillableEntity", new BillableEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Nulls all five fields. For this class that equals a new instance's state, since no field has
     * an initializer.
     */
    protected void pcClearFields() {
        this.buyer = null;
        this.id = null;
        this.name = null;
        this.resourceType = null;
        this.type = null;
    }

    /**
     * oid must be a StringId. Its value goes into id directly, without notifying sm.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        BillableEntity result = new BillableEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Leaves every field null whatever clear is, since none has an initializer.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        BillableEntity result = new BillableEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Equals the length of pcFieldNames; an index at or past it has no switch case and throws.
     */
    protected static int pcGetManagedFieldCount() {
        return 5;
    }

    /**
     * Example: index 3 minus pcInheritedFieldCount 0 gives 3, so resourceType takes the
     * StateManager's String. Index 5 or -1 throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.buyer = this.pcStateManager.replaceStringField(this, index);
            return;
        case 1:
            this.id = this.pcStateManager.replaceStringField(this, index);
            return;
        case 2:
            this.name = this.pcStateManager.replaceStringField(this, index);
            return;
        case 3:
            this.resourceType = this.pcStateManager.replaceStringField(this, index);
            return;
        case 4:
            this.type = this.pcStateManager.replaceStringField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Stops at the first bad index, keeping the fields already replaced.
     */
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);
    }

    /**
     * Sends one field's value to the StateManager; a null pcStateManager makes this throw
     * NullPointerException.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedStringField(this, index, this.buyer);
            return;
        case 1:
            this.pcStateManager.providedStringField(this, index, this.id);
            return;
        case 2:
            this.pcStateManager.providedStringField(this, index, this.name);
            return;
        case 3:
            this.pcStateManager.providedStringField(this, index, this.resourceType);
            return;
        case 4:
            this.pcStateManager.providedStringField(this, index, this.type);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcProvideField(indices[i]);
    }

    /**
     * Strings are immutable, so sharing the reference cannot let one instance change the other's
     * value.
     */
    protected void pcCopyField(BillableEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.buyer = source.buyer;
            return;
        case 1:
            this.id = source.id;
            return;
        case 2:
            this.name = source.name;
            return;
        case 3:
            this.resourceType = source.resourceType;
            return;
        case 4:
            this.type = source.type;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Same rules as in the bill: both instances need the same non-null StateManager. Otherwise it
     * throws IllegalArgumentException, or IllegalStateException when both are unmanaged.
     */
    public void pcCopyFields(Object other, int[] indices) {
        BillableEntity source = (BillableEntity) other;
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }

    /**
     * Unmanaged instances answer null or false in the status queries below; managed ones defer to
     * the StateManager.
     */
    public Object pcGetGenericContext() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isDeleted();
    }

    public boolean pcIsNew() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.serializing();
    }

    public Object pcGetVersion() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getVersion();
    }

    public boolean pcIsDirty() {
        if (pcStateManager == null)
            return false;
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager != null)
            pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    /**
     * Replacement is decided by the current StateManager when there is one; only an unmanaged
     * instance takes sm as given.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    /**
     * Returns null when neither a StateManager nor a usable detached state says which way it is.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null)
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        if (pcDetachedState != null && pcDetachedState != PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;
        return null;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    /**
     * Neither overload fills an object id; both throw InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    /**
     * The id slot here is pcInheritedFieldCount + 1, not + 3 as in the bill, because buyer sorts
     * first.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        consumer.storeStringField(pcInheritedFieldCount + 1, ((StringId) oid).getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        this.id = ((StringId) oid).getId();
    }

    public Object pcNewObjectIdInstance(Object key) {
        return new StringId(BillableEntity.class, (String) key);
    }

    /**
     * Builds a StringId for BillableEntity.class from the current id, null included.
     */
    public Object pcNewObjectIdInstance() {
        return new StringId(BillableEntity.class, this.id);
    }

    /**
     * As in each pcGet method here, accessingField with index 0 lets a managed instance load buyer
     * before the read.
     */
    private static final String pcGetbuyer(BillableEntity instance) {
        if (instance.pcStateManager == null)
            return instance.buyer;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.buyer;
    }

    private static final void pcSetbuyer(BillableEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.buyer = value;
            return;
        }
        // The old buyer and the new value go to settingStringField; the field itself is not
        // assigned on this path.
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 0, instance.buyer, value, 0);
    }

    private static final String pcGetid(BillableEntity instance) {
        if (instance.pcStateManager == null)
            return instance.id;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.id;
    }

    private static final void pcSetid(BillableEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.id = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 1, instance.id, value, 0);
    }

    private static final String pcGetname(BillableEntity instance) {
        if (instance.pcStateManager == null)
            return instance.name;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.name;
    }

    private static final void pcSetname(BillableEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.name = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 2, instance.name, value, 0);
    }

    private static final String pcGetresourceType(BillableEntity instance) {
        if (instance.pcStateManager == null)
            return instance.resourceType;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.resourceType;
    }

    private static final void pcSetresourceType(BillableEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.resourceType = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 3, instance.resourceType, value, 0);
    }

    private static final String pcGettype(BillableEntity instance) {
        if (instance.pcStateManager == null)
            return instance.type;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return instance.type;
    }

    private static final void pcSettype(BillableEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.type = value;
            return;
        }
        // type is index 4, the last slot. Its accessors and case 4 of each switch must move
        // together if fields are added.
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 4, instance.type, value, 0);
    }
}
