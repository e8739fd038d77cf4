/*
 * Holds a cloud group id, type and version as three strings and exposes them to OpenJPA through
 * the PersistenceCapable contract. Public getters and setters go through private static
 * pcGet/pcSet helpers. With no state manager these use the field directly; once one is attached,
 * reads are reported with accessingField and writes are handed over with settingStringField. The
 * state manager moves values by field index through pcReplaceField and pcProvideField, where 0, 1
 * and 2 stand for cloudGroupId, type and version.
 */
package com.ibm.cfs.persistence.jpa.resources;

import javax.persistence.Basic;
import javax.persistence.Embeddable;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;

/**
 * Cloud group id, type and version, embedded in the entity that holds it.
 */
@Embeddable
public class CloudInfoEntity implements PersistenceCapable {

    @Basic
    private String cloudGroupId;

    @Basic
    private String type;

    @Basic
    private String version;

    public String getCloudGroupId() {
        // Reading through the helper lets an attached state manager load the value before it is
        // returned.
        return pcGetcloudGroupId(this);
    }

    public void setCloudGroupId(String cloudGroupId) {
        // On a managed instance the field is not changed here; the state manager receives the old
        // and new values.
        pcSetcloudGroupId(this, cloudGroupId);
    }

    public String getType() {
        return pcGettype(this);
    }

    public void setType(String type) {
        pcSettype(this, type);
    }

    public String getVersion() {
        return pcGetversion(this);
    }

    public void setVersion(String version) {
        pcSetversion(this, version);
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    /**
     * A field's index is its position here, and pcFieldTypes and pcFieldFlags must stay parallel.
     * Every switch, every pcGet/pcSet helper and pcGetManagedFieldCount hardcode these positions,
     * so adding or renaming a field means updating all of them together.
     */
    private static String[] pcFieldNames = { "cloudGroupId", "type", "version" };
    private static Class[] pcFieldTypes = { String.class, String.class, String.class };
    private static byte[] pcFieldFlags = { 26, 26, 26 };
    /**
     * There is no persistent superclass, so pcInheritedFieldCount stays 0 and an absolute index
     * equals the local one.
     */
    private static Class pcPCSuperclass = null;
    /**
     * Null while the instance is unmanaged; as a transient field it is skipped by Java
     * serialization.
     */
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    static {
        // Runs once at class initialization and builds one instance through the implicit no-arg
        // constructor.
        PCRegistry.register(CloudInfoEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "CloudInfoEntity", new CloudInfoEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Nulls every field; pcNewInstance calls this when clear is true.
     */
    protected void pcClearFields() {
        this.cloudGroupId = null;
        this.type = null;
        this.version = null;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        CloudInfoEntity result = new CloudInfoEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        // Does nothing in this class, so oid leaves the new instance unchanged.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        CloudInfoEntity result = new CloudInfoEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Must equal pcFieldNames.length.
        return 3;
    }

    public void pcReplaceField(int index) {
        // Example: index 2 gives relative 2 and replaces version, while -1 or 3 throws
        // IllegalArgumentException. A valid index with no state manager attached throws
        // NullPointerException.
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.cloudGroupId = this.pcStateManager.replaceStringField(this, index);
            return;
        case 1:
            this.type = this.pcStateManager.replaceStringField(this, index);
            return;
        case 2:
            this.version = this.pcStateManager.replaceStringField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] indices) {
        // Indexes are handled in array order. An empty array does nothing, and a bad index throws
        // after the earlier fields were already replaced.
        for (int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);
    }

    /**
     * The reverse of pcReplaceField: the current value is passed to the state manager rather than
     * returned.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedStringField(this, index, this.cloudGroupId);
            return;
        case 1:
            this.pcStateManager.providedStringField(this, index, this.type);
            return;
        case 2:
            this.pcStateManager.providedStringField(this, index, this.version);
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
     * Copies the raw field from source without notifying any state manager; indexes outside 0..2
     * throw IllegalArgumentException.
     */
    protected void pcCopyField(CloudInfoEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.cloudGroupId = source.cloudGroupId;
            return;
        case 1:
            this.type = source.type;
            return;
        case 2:
            this.version = source.version;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object other, int[] indices) {
        // An argument of another type throws ClassCastException. Both objects must then share one
        // non-null state manager.
        CloudInfoEntity source = (CloudInfoEntity) other;
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }

    /**
     * For an unmanaged instance, this and the status queries below answer null or false.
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
        // RedefinitionHelper checks for changes before the state manager reports whether the
        // instance is dirty.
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

    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        // An existing manager chooses its replacement, and its return value is kept; only an
        // unmanaged instance takes sm directly.
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    public Boolean pcIsDetached() {
        // There are three results: the manager's answer when one is attached; TRUE when unmanaged
        // with detached state other than the DESERIALIZED marker; null otherwise.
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
     * No key fields are declared, so the four key-copy methods do nothing and both
     * pcNewObjectIdInstance forms return null.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
    }

    public Object pcNewObjectIdInstance(Object key) {
        return null;
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    private static final String pcGetcloudGroupId(CloudInfoEntity instance) {
        if (instance.pcStateManager == null)
            return instance.cloudGroupId;
        // Reported before the read so the state manager can load cloudGroupId first.
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.cloudGroupId;
    }

    private static final void pcSetcloudGroupId(CloudInfoEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.cloudGroupId = value;
            return;
        }
        // Passes the old and new values under index 0; the assignment itself is left to the state
        // manager.
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 0, instance.cloudGroupId, value, 0);
    }

    private static final String pcGettype(CloudInfoEntity instance) {
        if (instance.pcStateManager == null)
            return instance.type;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.type;
    }

    private static final void pcSettype(CloudInfoEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.type = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 1, instance.type, value, 0);
    }

    private static final String pcGetversion(CloudInfoEntity instance) {
        if (instance.pcStateManager == null)
            return instance.version;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.version;
    }

    private static final void pcSetversion(CloudInfoEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.version = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 2, instance.version, value, 0);
    }
}
