/*
 * Holds one named string parameter, keyed by a string id, as a JPA entity, and implements
 * OpenJPA's PersistenceCapable contract so the persistence runtime can read, write and track its
 * three fields. The public getters and setters go through static pc accessors: with no
 * StateManager attached they touch the fields directly, otherwise they report each read and write
 * to that StateManager. The runtime addresses fields by index, where id, name and value are 0, 1
 * and 2 plus pcInheritedFieldCount, and the replace, provide and copy switches all use that order.
 * When the class loads, a static block registers the field metadata and an instance with
 * PCRegistry.
 */
package com.ibm.cfs.persistence.jpa.resources.requests;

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

@Entity
public class RequestParameterEntity implements PersistenceCapable {
    /**
     * The generated key is the value that pcNewObjectIdInstance wraps in a StringId and that
     * pcCopyKeyFieldsFromObjectId reads back.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private String id;

    /**
     * Reads go through pcGetid, so a managed instance tells its state manager before the field is
     * returned.
     */
    public String getId() {
        return pcGetid(this);
    }

    /**
     * Writes go through pcSetid; once managed, the change is handed to the state manager instead
     * of being assigned here.
     */
    public void setId(String id) {
        pcSetid(this, id);
    }

    /**
     * Managed field index 1; the column rejects null.
     */
    @Basic
    @Column(nullable = false)
    private String name;

    public String getName() {
        return pcGetname(this);
    }

    public void setName(String name) {
        pcSetname(this, name);
    }

    /**
     * Managed field index 2; the column rejects null.
     */
    @Basic
    @Column(nullable = false)
    private String value;

    public String getValue() {
        return pcGetvalue(this);
    }

    public void setValue(String value) {
        pcSetvalue(this, value);
    }

    /**
     * Class caches filled on first use by classForName; static initializers run in textual order,
     * so the first pcFieldTypes element loads String and the other two reuse the cached value.
     */
    static java.lang.Class stringClass;

    static java.lang.Class requestParameterEntityClass;

    /**
     * Zero because pcPCSuperclass is null, so local and absolute field indices are the same.
     */
    private static int pcInheritedFieldCount = 0;
    /**
     * The position of each name must match the case numbers in the switches and the offsets used
     * by the pc accessors.
     */
    private static java.lang.String[] pcFieldNames = { "id", "name", "value" };
    private static java.lang.Class[] pcFieldTypes = { (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) };
    private static byte[] pcFieldFlags = { 26, 26, 26 };
    private static java.lang.Class pcPCSuperclass = null;

    static {
        // Runs after the field initializers above it, so the name, type and flag arrays are
        // already filled when they are registered.
        PCRegistry.register((requestParameterEntityClass != null) ? requestParameterEntityClass : (requestParameterEntityClass = classForName("com.ibm.cfs.persistence.jpa.resources.requests.RequestParameterEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RequestParameterEntity", new RequestParameterEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can be used
     * inside static field initializers.
     */
    static java.lang.Class classForName(java.lang.String pcClassName) {
        try {
            return java.lang.Class.forName(pcClassName);
        } catch (java.lang.ClassNotFoundException pcClassNotFound) {
            throw new java.lang.NoClassDefFoundError(pcClassNotFound.getMessage());
        }
    }

    /**
     * Resets all three managed fields to null; pcNewInstance calls it when clearFields is true.
     */
    protected void pcClearFields() {
        id = null;
        name = null;
        value = null;
    }

    /**
     * Transient so it is not serialized; null means the instance is unmanaged, and every pc method
     * checks for that case.
     */
    protected transient StateManager pcStateManager;

    /**
     * pcOID must be a StringId, otherwise pcCopyKeyFieldsFromObjectId throws ClassCastException;
     * the key is copied only after the state manager is attached.
     */
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object pcOID, boolean clearFields) {
        RequestParameterEntity result = new RequestParameterEntity();
        if (clearFields) result.pcClearFields();
        result.pcStateManager = pcStateManager;
        result.pcCopyKeyFieldsFromObjectId(pcOID);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clearFields) {
        RequestParameterEntity result = new RequestParameterEntity();
        if (clearFields) result.pcClearFields();
        result.pcStateManager = pcStateManager;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    /**
     * Pulls the field's new value from the state manager. index is absolute: with no inherited
     * fields, index 1 gives i = 1 and sets name; a negative result or anything above 2 throws
     * IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) throw new java.lang.IllegalArgumentException();
        switch (i) {
            case 0:
                this.id = this.pcStateManager.replaceStringField(this, index);
                return;
            case 1:
                this.name = this.pcStateManager.replaceStringField(this, index);
                return;
            case 2:
                this.value = this.pcStateManager.replaceStringField(this, index);
                return;
            default:
                throw new java.lang.IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) pcReplaceField(indices[i]);
    }

    /**
     * The reverse of pcReplaceField: pushes the current value of the indexed field to the state
     * manager, with the same index rules.
     */
    public void pcProvideField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) throw new java.lang.IllegalArgumentException();
        switch (i) {
            case 0:
                pcStateManager.providedStringField(this, index, this.id);
                return;
            case 1:
                pcStateManager.providedStringField(this, index, this.name);
                return;
            case 2:
                pcStateManager.providedStringField(this, index, this.value);
                return;
            default:
                throw new java.lang.IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) pcProvideField(indices[i]);
    }

    /**
     * Copies the raw field from the source without notifying any state manager.
     */
    protected void pcCopyField(RequestParameterEntity pcSourceObject, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) throw new java.lang.IllegalArgumentException();
        switch (i) {
            case 0:
                this.id = pcSourceObject.id;
                return;
            case 1:
                this.name = pcSourceObject.name;
                return;
            case 2:
                this.value = pcSourceObject.value;
                return;
            default:
                throw new java.lang.IllegalArgumentException();
        }
    }

    /**
     * Both instances must share the same state manager and it must not be null; the mismatch check
     * comes first, so two unmanaged instances pass it and then fail with IllegalStateException.
     */
    public void pcCopyFields(Object pcObject, int[] indices) {
        RequestParameterEntity pcSourceObject = (RequestParameterEntity) pcObject;
        if (pcSourceObject.pcStateManager != pcStateManager) throw new java.lang.IllegalArgumentException();
        if (pcStateManager == null) throw new java.lang.IllegalStateException();
        for (int i = 0; i < indices.length; i++) pcCopyField(pcSourceObject, indices[i]);
    }

    /**
     * Like the state queries below, this returns null or false for an unmanaged instance instead
     * of failing.
     */
    public Object pcGetGenericContext() {
        if (pcStateManager == null)
            return null;
        else
            return pcStateManager.getGenericContext();
    }

    public java.lang.Object pcFetchObjectId() {
        if (pcStateManager == null)
            return null;
        else
            return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null)
            return false;
        else
            return pcStateManager.isDeleted();
    }

    /**
     * dirtyCheck runs before isDirty is read, so that the answer reflects the current field
     * values.
     */
    public boolean pcIsDirty() {
        if (pcStateManager == null)
            return false;
        else {
            StateManager pcSM = pcStateManager;
            RedefinitionHelper.dirtyCheck(pcSM);
            return pcSM.isDirty();
        }
    }

    public boolean pcIsNew() {
        if (pcStateManager == null)
            return false;
        else
            return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null)
            return false;
        else
            return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null)
            return false;
        else
            return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null)
            return false;
        else
            return pcStateManager.serializing();
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager == null) return;
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null)
            return null;
        else
            return pcStateManager.getVersion();
    }

    /**
     * An existing manager decides what replaces it through replaceStateManager; only an unmanaged
     * instance takes sm directly.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    /**
     * Copying key fields into an object id is not supported by this entity; both overloads always
     * throw InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object pcObject) {
        throw new InternalException();
    }

    /**
     * Stores the id carried by the StringId into the consumer at the id's absolute index.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object pcObject) {
        StringId pcOid = (StringId) pcObject;
        consumer.storeStringField(0 + pcInheritedFieldCount, pcOid.getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object pcObject) {
        StringId pcOid = (StringId) pcObject;
        this.id = pcOid.getId();
    }

    /**
     * pcKey must be a String, or the cast fails.
     */
    public Object pcNewObjectIdInstance(Object pcKey) {
        return new StringId((requestParameterEntityClass != null) ? requestParameterEntityClass : (requestParameterEntityClass = classForName("com.ibm.cfs.persistence.jpa.resources.requests.RequestParameterEntity")), (String) pcKey);
    }

    public Object pcNewObjectIdInstance() {
        return new StringId((requestParameterEntityClass != null) ? requestParameterEntityClass : (requestParameterEntityClass = classForName("com.ibm.cfs.persistence.jpa.resources.requests.RequestParameterEntity")), this.id);
    }

    /**
     * Calls accessingField before reading inst.id, so the state manager can act on the read first.
     */
    private static final String pcGetid(RequestParameterEntity inst) {
        if (inst.pcStateManager == null)
            return inst.id;
        int i = pcInheritedFieldCount + 0;
        inst.pcStateManager.accessingField(i);
        return inst.id;
    }

    /**
     * When managed, the field is not written here; the state manager receives the old value and
     * val together.
     */
    private static final void pcSetid(RequestParameterEntity inst, String val) {
        if (inst.pcStateManager == null) {
            inst.id = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 0, inst.id, val, 0);
    }

    /**
     * Same read path as pcGetid, for field index 1.
     */
    private static final String pcGetname(RequestParameterEntity inst) {
        if (inst.pcStateManager == null)
            return inst.name;
        int i = pcInheritedFieldCount + 1;
        inst.pcStateManager.accessingField(i);
        return inst.name;
    }

    /**
     * Same write path as pcSetid, for field index 1.
     */
    private static final void pcSetname(RequestParameterEntity inst, String val) {
        if (inst.pcStateManager == null) {
            inst.name = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 1, inst.name, val, 0);
    }

    /**
     * Same read path as pcGetid, for field index 2.
     */
    private static final String pcGetvalue(RequestParameterEntity inst) {
        if (inst.pcStateManager == null)
            return inst.value;
        int i = pcInheritedFieldCount + 2;
        inst.pcStateManager.accessingField(i);
        return inst.value;
    }

    /**
     * Same write path as pcSetid, for field index 2.
     */
    private static final void pcSetvalue(RequestParameterEntity inst, String val) {
        if (inst.pcStateManager == null) {
            inst.value = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 2, inst.value, val, 0);
    }

    /**
     * Unmanaged: TRUE if a detached state other than the DESERIALIZED marker is set or id is
     * non-null and non-empty. Otherwise the answer is null, since pcisDetachedStateDefinitive
     * returns false. A new instance with no id and no detached state gives null. Managed: the
     * state manager decides.
     */
    public java.lang.Boolean pcIsDetached() {
        if (pcStateManager == null) {
            if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
                return Boolean.TRUE;
            if (id != null && !"".equals(id))
                return Boolean.TRUE;
            else if (pcisDetachedStateDefinitive())
                return Boolean.FALSE;
            else
                return null;
        } else if (pcStateManager.isDetached())
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    /**
     * Always false, so an undecided unmanaged instance reports null instead of FALSE.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public java.lang.Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(java.lang.Object state) {
        pcDetachedState = state;
    }

    /**
     * Transient, so it is not serialized; it is read and written only through pcGetDetachedState
     * and pcSetDetachedState.
     */
    private transient java.lang.Object pcDetachedState;
}
